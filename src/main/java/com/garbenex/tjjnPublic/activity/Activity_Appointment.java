/*
 * Sends a request to the server's order address, as typed text or as a short voice recording, for
 * the record whose fields arrive in the launching intent's "json" extra. On creation it shows
 * those fields, then fetches a contact phone number on a worker thread. Worker threads never touch
 * views: they post messages to the static MHandler, which dismisses the loading dialog, parses the
 * JSON reply and updates the screen on the main thread. The clickfilter flag gates every button
 * and the back action. It starts false, so nothing responds until the phone reply or error
 * arrives, and each upload keeps it false until its own reply is handled.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.config.Config;
import com.garbenex.tjjnPublic.config.DialogLoading;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Appointment extends Activity {
	private TextView textview_name, textview_jgjc, textview_tel, textview_address;
	private RelativeLayout relativelayout_text, relativelayout_sound;
	private EditText edittext_content;
	private Button button_sound;
	private String string_xxx = "";
	/**
	 * Coordinates from the intent's X and Y extras. They stay 0 if the json extra fails to parse,
	 * because they are read after it inside the same try.
	 */
	private double m_X = 0, m_Y = 0;
	/**
	 * m_id holds WXY_ID from the json extra and is sent as wxyId; m_Address comes from the dizhi
	 * extra and is sent as yyAddress.
	 */
	private String m_Address = "", m_id = "";
	/**
	 * Countdown thread of the current recording; a new one is made for each recording and
	 * animation_close stops it.
	 */
	private count_down thread = null;
	private TextView textview_count;
	private Dialog dialog_animation = null;
	/**
	 * True only between a successful recorder start and stop_recording; the touch listener uses it
	 * to decide whether releasing the button ends a recording.
	 */
	private boolean isRecording = false;
	private MediaRecorder mRecorder = null;
	private MediaPlayer mPlayer = null;
	/**
	 * "0" sends edittext_content as text and "1" sends the recorded file. The two OK buttons set
	 * it just before order_upload starts, and that thread reads it.
	 */
	private String order_type = "";
	/**
	 * Single shared recording file: start_recording overwrites it, play_sound reads it, the sound
	 * OK button requires it to exist and order_upload attaches it.
	 */
	private File file_temp_amr = new File(Config.File_TempAMR);

	private String ServerURL = "", ServletURL = "";

	/**
	 * Reentry gate for the buttons and back; false while a request is in flight. Each guarded
	 * action clears it first and sets it back when done, except uploads, where MHandler sets it
	 * back once the reply or error is handled.
	 */
	private boolean clickfilter = false;

	private SharedPreferences sharedpreferences = null;

	/**
	 * Replaced with a new dialog on each MSG_SHOW_LOADING; the hide messages dismiss whichever one
	 * is current.
	 */
	private DialogLoading dialogloading = null;

	/**
	 * Message codes handled by MHandler. Workers end every request with one of the hide codes, and
	 * on success they carry the reply text under "result".
	 */
	private static final int MSG_HIDDEN_LOADING = 0;
	private static final int MSG_SHOW_LOADING = 1;
	private static final int MSG_HIDDEN_LOADING_ERROR = 2;
	private static final int MSG_COUNT_DOWN = 3;
	private static final int MSG_HIDDEN_LOADING_COMPANY_PHONE = 4;

	// 想另一个Activity跳转的特效
	public void activity_drawing_enter() {
		// 动画
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	// 返回时，想另一个Activity跳转的特效
	public void activity_drawing_exit() {
		// 动画
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_appointment);
		textview_name = (TextView) findViewById(R.id.activity_appointment_textview_name);
		textview_jgjc = (TextView) findViewById(R.id.activity_appointment_textview_jgjc);
		textview_tel = (TextView) findViewById(R.id.activity_appointment_textview_tel);
		textview_address = (TextView) findViewById(R.id.activity_appointment_textview_address);
		relativelayout_text = (RelativeLayout) findViewById(R.id.activity_appointment_relativelayout_text);
		edittext_content = (EditText) findViewById(R.id.activity_appointment_edittext_content);
		relativelayout_sound = (RelativeLayout) findViewById(R.id.activity_appointment_relativelayout_sound);
		button_sound = (Button) findViewById(R.id.activity_appointment_button_sound);

		// The server base address comes from the "HX" preferences, with a built-in fallback when
		// no ServerURL has been saved; request paths from Config are appended to it.
		sharedpreferences = getSharedPreferences("HX", Activity.MODE_PRIVATE);
		ServerURL = sharedpreferences.getString("ServerURL", "http://203.0.113.10:7788/system-charge");
		ServletURL = ServerURL + "";

		try {
			Intent intent = getIntent();
			String json = intent.getStringExtra("json");
			JSONObject jObject = new JSONObject(json);
			// optString gives the text "null" for a JSON null value, so that text is mapped to an
			// empty field, here and for WXY_ID.
			textview_name.setText(jObject.optString("NICKNAME", "").equals("null") ? "" : jObject.optString("NICKNAME", ""));
			textview_jgjc.setText(jObject.optString("JGJC", "").equals("null") ? "" : jObject.optString("JGJC", ""));
			textview_address.setText(jObject.optString("ADDRESS", "").equals("null") ? "" : jObject.optString("ADDRESS", ""));
			m_id = jObject.optString("WXY_ID", "").equals("null") ? "" : jObject.optString("WXY_ID", "");
			m_X = intent.getDoubleExtra("X", 0);
			m_Y = intent.getDoubleExtra("Y", 0);
			m_Address = intent.getStringExtra("dizhi");
		} catch (JSONException e) {
			e.printStackTrace();
			textview_name.setText("");
			textview_jgjc.setText("");
			textview_address.setText("");
		}

		relativelayout_text.setVisibility(View.VISIBLE);
		relativelayout_sound.setVisibility(View.GONE);

		// Returning true consumes the long press, so the click listener does not also fire on
		// release. A press while playback has made the button unclickable starts nothing.
		button_sound.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (button_sound.isClickable()) {
					start_recording();
				}
				return true;
			}
		});

		// A short tap replays the recording only once a file exists and no playback is running,
		// since play_sound makes the button unclickable until completion.
		button_sound.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (file_temp_amr.exists() && button_sound.isClickable()) {
					play_sound();
				}
			}
		});
		// Release ends a recording. Returning false lets the view still run its own click and
		// long-press handling for the same touch.
		button_sound.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					if (isRecording) {
						stop_recording();
					}
					break;
				}
				return false;
			}
		});

		// A file left from an earlier visit is deleted so the sound OK button cannot send an old
		// recording.
		if (file_temp_amr.exists()) {
			file_temp_amr.delete();
		}

		// 倒计时动画层
		View view = LayoutInflater.from(this).inflate(R.layout.animation_count, null);
		// The countdown dialog is built once here and reused by animation_show and animation_close
		// for every recording.
		dialog_animation = new Dialog(this, R.style.dialog);
		dialog_animation.setContentView(view);
		textview_count = (TextView) view.findViewById(R.id.animation_count_textview);
		textview_count.setText("");

		// 显示加载动画
		Message msg = new Message();
		// The loading dialog is shown through the handler, like the workers' replies, and then the
		// phone lookup starts. Its reply or error is what first sets clickfilter to true.
		msg.what = MSG_SHOW_LOADING;
		handler.sendMessage(msg);
		(new company_phone()).start();
	}

	@Override
	protected void onDestroy() {
		// A loading dialog still showing is closed with the screen, so a later message does not
		// dismiss a dialog whose window is gone.
		if (dialogloading != null) {
			dialogloading.dismiss();
		}
		super.onDestroy();
	}

	// 返回
	public void activity_appointment_imagebutton_top_back(View v) {
		activityback();
	}

	public void onBackPressed() {
		activityback();
	}

	/**
	 * Shared by the top back button, the device back key and a successful upload; it stops any
	 * playback still running before finishing. Like the buttons, it does nothing while clickfilter
	 * is false, which includes the time before the phone reply arrives.
	 */
	public void activityback() {
		if (clickfilter) {
			clickfilter = false;
			if (file_temp_amr.exists() && mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.stop();
			}
			finish();
			activity_drawing_exit();
			clickfilter = true;
		}
	}

	/**
	 * Switches from the text panel to the voice panel; onCreate starts with the text panel
	 * visible.
	 */
	public void activity_appointment_button_text_switch(View v) {
		if (clickfilter) {
			clickfilter = false;
			relativelayout_text.setVisibility(View.GONE);
			relativelayout_sound.setVisibility(View.VISIBLE);
			clickfilter = true;
		}
	}

	public void activity_appointment_button_sound_switch(View v) {
		if (clickfilter) {
			clickfilter = false;
			relativelayout_text.setVisibility(View.VISIBLE);
			relativelayout_sound.setVisibility(View.GONE);
			clickfilter = true;
		}
	}

	public void activity_appointment_button_text_ok(View v) {
		if (clickfilter) {
			clickfilter = false;
			// An empty box is refused and the gate is reopened at once. Otherwise clickfilter
			// stays false until MHandler handles the upload's reply, which blocks a second submit.
			if (edittext_content.getText().length() == 0) {
				Toast.makeText(getApplicationContext(), "请输入预约内容！", Toast.LENGTH_SHORT).show();
				clickfilter = true;
			} else {
				order_type = "0";
				Message msg = new Message();
				msg.what = MSG_SHOW_LOADING;
				handler.sendMessage(msg);
				(new order_upload()).start();
			}
		}
	}

	public void activity_appointment_button_sound_ok(View v) {
		if (clickfilter) {
			clickfilter = false;
			// Requires a recording file. stop_recording deletes the file when no audio was
			// captured, so a press that was too short also lands here.
			if (!file_temp_amr.exists()) {
				Toast.makeText(getApplicationContext(), "请录音！", Toast.LENGTH_SHORT).show();
				clickfilter = true;
			} else {
				order_type = "1";
				Message msg = new Message();
				msg.what = MSG_SHOW_LOADING;
				handler.sendMessage(msg);
				(new order_upload()).start();
			}
		}
	}

	/**
	 * Each recording replaces the previous file. The recorder is set up in the order MediaRecorder
	 * requires: source, then output format, then encoder and file, then prepare and start.
	 */
	private void start_recording() {
		if (file_temp_amr.exists()) {
			file_temp_amr.delete();
		}

		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(file_temp_amr.getAbsolutePath());
		try {
			mRecorder.prepare();
			mRecorder.start();
			isRecording = true;

			button_sound.setText("正在录音...");
			// The countdown dialog and thread start only after a successful start, so a failed
			// start leaves nothing for animation_close to stop.
			animation_show();

		} catch (IOException | RuntimeException e) {
			// Released here, so stop_recording must never be reached for this recorder. Clearing
			// isRecording ensures that.
			isRecording = false;
			mRecorder.release();
			mRecorder = null;

			button_sound.setText("按住录音");
		}
	}

	/**
	 * Called on button release and by MHandler when the countdown reaches 0. It needs the live
	 * recorder from start_recording, and it closes the countdown, so a recording runs at most
	 * about 59 seconds.
	 */
	private void stop_recording() {
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stop throws when no audio was captured yet; that file holds no recording.
			file_temp_amr.delete();
		}
		isRecording = false;
		mRecorder.release();
		mRecorder = null;

		animation_close();

		button_sound.setText("短按回放，按住录音");
	}

	/**
	 * A new player is made per replay. The button stays unclickable from start until the
	 * completion listener restores it, which blocks overlapping replays and new recordings.
	 */
	private void play_sound() {
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				button_sound.setClickable(true);

				button_sound.setText("短按回放，按住录音");
			}
		});

		try {
			mPlayer.setDataSource(file_temp_amr.getAbsolutePath());
			mPlayer.prepare();
			mPlayer.start();
			button_sound.setText("正在播放...");
			button_sound.setClickable(false);

		} catch (IOException e1) {
			// Only IOException is caught here; on it the label returns to the recording prompt.
			Toast.makeText(getApplicationContext(), "播放录音失败！", Toast.LENGTH_SHORT).show();

			button_sound.setText("按住录音");
		}
	}

	/**
	 * Fetches the contact phone number shown in textview_tel, with the reply sent under
	 * MSG_HIDDEN_LOADING_COMPANY_PHONE. A non-200 status or any exception sends
	 * MSG_HIDDEN_LOADING_ERROR, so the loading dialog is dismissed in every case.
	 */
	private class company_phone extends Thread {
		public void run() {
			HttpGet httpget = new HttpGet(ServletURL + Config.WEB_MOBILE_COMPANY_PHONE);
			try {
				httpget.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);// 设置连接超时
				httpget.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);// 设置请求超时
				HttpResponse httpresponse = new DefaultHttpClient().execute(httpget);
				if (200 == httpresponse.getStatusLine().getStatusCode()) {
					String result = EntityUtils.toString(httpresponse.getEntity());
					// 返回结果显示在界面上
					Message msg = new Message();
					msg.what = MSG_HIDDEN_LOADING_COMPANY_PHONE;
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					msg.setData(bundle);
					handler.sendMessage(msg);
				} else {
					System.out.println("失败如404");
					// 发送报错消息
					Message msg = new Message();
					msg.what = MSG_HIDDEN_LOADING_ERROR;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				System.out.println("网络连接异常");
				e.printStackTrace();
				// 发送报错消息
				Message msg = new Message();
				msg.what = MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(msg);
			}
		}
	}

	private class order extends Thread {
		public void run() {
			HttpPost httppost = new HttpPost(ServletURL + Config.WEB_MOBILE_ORDER);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userId", sharedpreferences.getString("ID", "")));
			params.add(new BasicNameValuePair("yAxis", String.valueOf(m_X)));
			params.add(new BasicNameValuePair("xAxis", String.valueOf(m_Y)));
			params.add(new BasicNameValuePair("yyAddress", m_Address));
			params.add(new BasicNameValuePair("wxyId", m_id));
			if ("0".equals(order_type)) {
				params.add(new BasicNameValuePair("content", edittext_content.getText().toString()));
			}
			if ("1".equals(order_type)) {
			}
			try {
				httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				httppost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);// 设置连接超时
				httppost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);// 设置请求超时
				HttpResponse httpresponse = new DefaultHttpClient().execute(httppost);
				if (200 == httpresponse.getStatusLine().getStatusCode()) {
					String result = EntityUtils.toString(httpresponse.getEntity());
					// 返回结果显示在界面上
					Message msg = new Message();
					msg.what = MSG_HIDDEN_LOADING;
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					msg.setData(bundle);
					handler.sendMessage(msg);
				} else {
					System.out.println("失败如404");
					// 发送报错消息
					Message msg = new Message();
					msg.what = MSG_HIDDEN_LOADING_ERROR;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				System.out.println("网络连接异常");
				e.printStackTrace();
				// 发送报错消息
				Message msg = new Message();
				msg.what = MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Sends the request as a multipart POST to the order address, with string parts encoded as
	 * UTF-8. Both forms carry userId, the two coordinates, the address and wxyId; type "0" adds
	 * the content text and type "1" adds the recording as the fjid file part. The yAxis part
	 * carries m_X and the xAxis part carries m_Y.
	 */
	private class order_upload extends Thread {
		public void run() {
			try {
				HttpClient client = new HttpClient();
				PostMethod mPost = new PostMethod(ServletURL + Config.WEB_MOBILE_ORDER);
				if ("0".equals(order_type)) {
					Part[] parts = { new StringPart("userId", sharedpreferences.getString("ID", ""), "UTF-8"), new StringPart("yAxis", String.valueOf(m_X), "UTF-8"),
							new StringPart("xAxis", String.valueOf(m_Y), "UTF-8"), new StringPart("yyAddress", m_Address, "UTF-8"), new StringPart("wxyId", m_id, "UTF-8"),
							new StringPart("content", edittext_content.getText().toString(), "UTF-8") };
					mPost.setRequestEntity(new MultipartRequestEntity(parts, mPost.getParams()));
				}
				if ("1".equals(order_type)) {
					Part[] parts = { new StringPart("userId", sharedpreferences.getString("ID", ""), "UTF-8"), new StringPart("yAxis", String.valueOf(m_X), "UTF-8"),
							new StringPart("xAxis", String.valueOf(m_Y), "UTF-8"), new StringPart("yyAddress", m_Address, "UTF-8"), new StringPart("wxyId", m_id, "UTF-8"),
							new FilePart("fjid", file_temp_amr) };
					mPost.setRequestEntity(new MultipartRequestEntity(parts, mPost.getParams()));
				}
				int statusInt = client.executeMethod(mPost);
				if (200 == statusInt) {
					InputStream inputStream = mPost.getResponseBodyAsStream();
					BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
					StringBuffer stringBuffer = new StringBuffer();
					String line = null;
					// Lines are joined without their line breaks before the text is handed to
					// MHandler as JSON.
					while ((line = br.readLine()) != null) {
						stringBuffer.append(line);
					}

					// 返回结果显示在界面上
					String result = stringBuffer.toString();
					Message msg = new Message();
					msg.what = MSG_HIDDEN_LOADING;
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					msg.setData(bundle);
					handler.sendMessage(msg);
				} else {
					System.out.println("失败如404");
					Message msg = new Message();
					msg.what = MSG_HIDDEN_LOADING_ERROR;
					handler.sendMessage(msg);
				}
				mPost.releaseConnection();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				System.out.println("异常1");
				e.printStackTrace();

				Message msg = new Message();
				msg.what = MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(msg);
			} catch (HttpException e) {
				e.printStackTrace();
				System.out.println("异常2");
				e.printStackTrace();

				Message msg = new Message();
				msg.what = MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(msg);
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println("异常3");
				e.printStackTrace();

				Message msg = new Message();
				msg.what = MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Shows the countdown dialog and starts a fresh countdown thread, replacing the previous
	 * thread reference.
	 */
	private void animation_show() {
		dialog_animation.show();

		thread = new count_down();
		thread.start();
	}

	/**
	 * close clears the loop flag, and interrupt wakes the thread from its one-second sleep so it
	 * ends at once rather than after that sleep. hide keeps the dialog for reuse.
	 */
	private void animation_close() {
		dialog_animation.hide();

		if (thread != null) {
			thread.close();
		}
		if (thread != null) {
			thread.interrupt();
		}
	}

	// 倒计时
	private class count_down extends Thread {
		/**
		 * volatile because close runs on the main thread while run reads the flag on the worker.
		 */
		private volatile boolean isRun = true;
		/**
		 * Decremented before each send, so the first message says 59 and the last says 0. With a
		 * one-second sleep after each, 0 arrives about 59 seconds after the start, and MHandler
		 * then stops the recording.
		 */
		int count = 60;

		public void run() {
			System.out.println("倒计时开始");
			while (isRun) {
				try {
					if (count > 0) {
						count--;

						Message msg = new Message();
						msg.what = MSG_COUNT_DOWN;
						Bundle bundle = new Bundle();
						bundle.putString("result", String.valueOf(count));
						msg.setData(bundle);
						handler.sendMessage(msg);
						Thread.sleep(1000);// 休眠一秒
					} else {
						// After the 0 message, the next pass finds count at 0 and ends the loop.
						isRun = false;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					isRun = false;
				}
			}
		}

		public void close() {
			isRun = false;
		}
	}

	/**
	 * Static, and it holds the activity only through a WeakReference, so queued messages do not
	 * keep the activity alive; a message arriving after the activity is collected is dropped. It
	 * runs on the main thread, because the field is created with the activity on that thread.
	 */
	static class MHandler extends Handler {
		WeakReference<Activity_Appointment> outerClass;

		MHandler(Activity_Appointment activity) {
			outerClass = new WeakReference<Activity_Appointment>(activity);
		}

		public void handleMessage(Message msg) {
			final Activity_Appointment activity = outerClass.get();
			if (activity == null) {
				return;
			}
			Bundle bundle = new Bundle();
			JSONObject jsonObject = new JSONObject();
			JSONArray jsonarray = new JSONArray();

			String result, success, message, data;
			JSONObject jsonobject;

			switch (msg.what) {
			case MSG_HIDDEN_LOADING:
				// dialogloading already exists here, because each MSG_SHOW_LOADING is queued on
				// this handler before its worker starts and so is handled first.
				activity.dialogloading.dismiss();
				result = msg.getData().getString("result");
				try {
					jsonobject = new JSONObject(result);
					success = jsonobject.optString("success");
					message = jsonobject.optString("message");
					// On success it shows a toast and leaves the screen. clickfilter is set to
					// true first because activityback does nothing while it is false. Any other
					// reply shows the server's message and reopens the buttons.
					if ("true".equals(success)) {
						Toast.makeText(activity, "预约成功！", Toast.LENGTH_SHORT).show();

						activity.clickfilter = true;
						activity.activityback();
					} else {
						Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

						activity.clickfilter = true;
					}
				} catch (JSONException e) {
					Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT).show();

					activity.clickfilter = true;
				} catch (Exception e) {
					Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();

					activity.clickfilter = true;
				}
				break;
			case MSG_SHOW_LOADING:
				// A new dialog is made per request. With Back and outside touch both unable to
				// cancel it, it stays until a reply, an error or onDestroy closes it.
				activity.dialogloading = new DialogLoading(activity);
				activity.dialogloading.setCancelable(false);// 不能使用用户点击Back按钮取消
				activity.dialogloading.setCanceledOnTouchOutside(false);// 设置窗口外触碰不消失
				activity.dialogloading.show();
				break;
			case MSG_HIDDEN_LOADING_ERROR:
				activity.dialogloading.dismiss();
				Toast.makeText(activity, "连接失败，请重试！", Toast.LENGTH_SHORT).show();

				activity.clickfilter = true;
				break;
			case MSG_COUNT_DOWN:
				result = msg.getData().getString("result");
				// The countdown's final "0" ends the recording; other values are shown in the
				// dialog.
				if ("0".equals(result)) {
					activity.stop_recording();
				} else {
					activity.textview_count.setText(result);
				}
				break;
			case MSG_HIDDEN_LOADING_COMPANY_PHONE:
				activity.dialogloading.dismiss();
				result = msg.getData().getString("result");
				try {
					jsonobject = new JSONObject(result);
					success = jsonobject.optString("success");
					message = jsonobject.optString("message");
					if ("true".equals(success)) {
						// The phone number is the reply's data field, with the text "null" shown
						// as empty. Every branch of this case sets clickfilter, which is what
						// first enables the screen's buttons after onCreate.
						data = jsonobject.optString("data").equals("null") ? "" : jsonobject.optString("data");
						activity.textview_tel.setText(data);
						activity.clickfilter = true;
					} else {
						Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

						activity.clickfilter = true;
					}
				} catch (JSONException e) {
					Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT).show();

					activity.clickfilter = true;
				} catch (Exception e) {
					Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();

					activity.clickfilter = true;
				}
				break;
			}
		}
	}

	/**
	 * Created with the instance, before onCreate runs, so the message sent there already has a
	 * handler.
	 */
	private MHandler handler = new MHandler(this);
}
