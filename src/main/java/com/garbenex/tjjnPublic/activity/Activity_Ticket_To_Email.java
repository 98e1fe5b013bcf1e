/*
 * Sends an electronic ticket to an email address the user types. A button handler checks the
 * address and asks for confirmation, then a worker thread POSTs a JSON request to the server and
 * reports back through a main-thread Handler. That Handler shows or dismisses the loading dialog,
 * toasts the server's reply, and closes the screen on success. The clickfilter flag is shared
 * across all these steps so only one action runs at a time; every finishing path sets it back to
 * true.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.config.Config;
import com.garbenex.tjjnPublic.config.DialogLoading;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Ticket_To_Email extends Activity {

	/**
	 * Ticket URL passed in through the launching intent's "url" extra; sent to the server
	 * unchanged.
	 */
	private String string_url="";
	private String ServerURL = "";
	private String ServletURL = "";

	/**
	 * Request body, rebuilt on each send so fields from an earlier attempt are not carried over.
	 */
	private JSONObject jsonobject_web = new JSONObject();

	private static final int MSG_HIDDEN_LOADING = 0;
	private static final int MSG_SHOW_LOADING = 1;
	private static final int MSG_HIDDEN_LOADING_ERROR = 2;
	private static final int MSG_HIDDEN_MO_LOGIN = 6;

	/**
	 * Gate against repeated taps: false while a send or exit is running, and true again once it
	 * ends.
	 */
	private boolean clickfilter = false;
	private SharedPreferences sharedpreferences = null;

	private EditText edittext_dz;

	/**
	 * Created only when MSG_SHOW_LOADING is handled; it stays null until the first confirmed send.
	 */
	private DialogLoading dialogloading = null;


	/**
	 * Slide-in animation pair; activity_drawing_exit plays the reverse.
	 */
	public void activity_drawing_enter() {
        this.overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

	public void activity_drawing_exit() {
        this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_to_email);


		edittext_dz = (EditText) this.findViewById(R.id.activity_ticket_to_email_edittext_dz);


		// The server base address can be overridden in the "HX" preferences; otherwise the
		// built-in default is used.
		sharedpreferences = getSharedPreferences("HX", MODE_PRIVATE);
		ServerURL = sharedpreferences.getString("ServerURL",
				"http://203.0.113.1:7788/system-charge");
		ServletURL = "" + ServerURL;
		// May be null if the launcher set no extra; JSONObject.put with a null value drops the
		// key, so the body would then have no "url" field.
		string_url=this.getIntent().getStringExtra("url");


		// Taps are accepted only after setup has finished.
		clickfilter = true;
	}

	public void activity_ticket_to_email_imagebutton_top_back(View v) {
		activityback();
	}

	public void onBackPressed() {
		activityback();
	}

	@Override
	protected void onDestroy() {
		// 页面销毁时关闭加载框，避免窗口泄漏
		if (dialogloading != null) {
			dialogloading.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Guarded by clickfilter so a double back-tap calls finish only once; the flag is reopened
	 * afterwards because the same instance can still receive events.
	 */
	public void activityback() {
		if (clickfilter) {
			clickfilter = false;
			Activity_Ticket_To_Email.this.finish();
			activity_drawing_exit();
			clickfilter = true;
		}
	}


	// 发送电子票到邮箱
	public void activity_ticket_to_email_button(View v) {
		// Every rejected path puts clickfilter back to true, so the user can correct the address
		// and try again.
		if (clickfilter) {
			clickfilter = false;
			if (edittext_dz.getText().toString().length() == 0) {
				Toast.makeText(getApplicationContext(), "邮箱地址不能为空！",
						Toast.LENGTH_SHORT).show();
				clickfilter = true;

			} else if (checkEmail(edittext_dz.getText().toString())==false) {
				// Covers input that is not empty but fails checkEmail, such as "a@b".
				Toast.makeText(getApplicationContext(), "邮箱地址格式不正确！",
						Toast.LENGTH_SHORT).show();
				clickfilter = true;

			} else {

				LayoutInflater inflater = LayoutInflater.from(Activity_Ticket_To_Email.this);
				final View view = inflater.inflate(R.layout.activity_dialog, null);
				// Custom confirmation dialog. It cannot be dismissed by tapping outside or by the
				// back key, so Yes or No is the only way out, and each of them decides what
				// happens to clickfilter.
				final Dialog alertdialog = new Dialog(Activity_Ticket_To_Email.this, R.style.dialog);
				alertdialog.setContentView(view);
				Window window = alertdialog.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				// 设置透明度
				lp.alpha = 0.9f;
				window.setAttributes(lp);
				alertdialog.setCanceledOnTouchOutside(false);
				alertdialog.setCancelable(false);
				alertdialog.show();


				((TextView)view.findViewById(R.id.activity_dialog_textview_title)).setText("提示");
				((TextView)view.findViewById(R.id.activity_dialog_textview_message)).setText("确定要发送邮件吗？");


				Button button_yes=(Button) view.findViewById(R.id.activity_dialog_button_yes);
				button_yes.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						alertdialog.dismiss();


						// MSG_SHOW_LOADING is queued before the thread starts, so the main looper
						// creates dialogloading before any result message from the thread is
						// handled.
						Message message = new Message();
						message.what = MSG_SHOW_LOADING;
						handler.sendMessage(message);
						new to_email().start();

					}
				});


				Button Button_no=(Button) view.findViewById(R.id.activity_dialog_button_no);
				Button_no.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						alertdialog.dismiss();
						// Cancelling reopens the gate; on Yes it stays closed until the Handler
						// reports a result.
						clickfilter = true;
					}
				});

			}
		}
	}

	public static boolean checkEmail(String email) {
		String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		return Pattern.matches(regex, email);
	}

	private class to_email extends Thread {
		@Override
		public void run() {

			// Runs off the main thread; every outcome ends with exactly one message to handler,
			// either MSG_HIDDEN_LOADING or MSG_HIDDEN_LOADING_ERROR.
			jsonobject_web = new JSONObject();

			String link = ServletURL + Config.WEB_MOBILE_TICKET_TO_EMAIL;
			HttpPost httppost = new HttpPost(link);
			try {
				// dz is the recipient address; bt, nr and mc are fixed texts. Going by their
				// values, they look like the mail subject, the body note and the attachment file
				// name.
				jsonobject_web.put("url", string_url);
				jsonobject_web.put("dz", edittext_dz.getText().toString());
				jsonobject_web.put("bt", "示例公司");
				jsonobject_web.put("nr", "提示：电子票为PDF文件附件");
				jsonobject_web.put("mc", "电子票.pdf");
				StringEntity se = new StringEntity(jsonobject_web.toString(),"UTF-8");
				se.setContentEncoding("UTF-8");//解决传中文参数是的乱码
				se.setContentType("application/json");//设置通过application/json方式提交
				httppost.setEntity(se);
				// The connection has 30 s to open and 60 s to wait for data; a timeout is thrown
				// and ends up in the catch below as an error message.
				httppost.getParams().setParameter(
					     HttpConnectionParams.CONNECTION_TIMEOUT, 30 * 1000);
				httppost.getParams().setParameter(
					     HttpConnectionParams.SO_TIMEOUT, 60 * 1000);
				HttpClient httpclient = new DefaultHttpClient();
				// 发起请求并得到响应对象
				HttpResponse httpresponse = httpclient.execute(httppost);
				// Only HTTP 200 forwards the body; any other status is reported as a connection
				// failure without reading the body.
				if (HttpStatus.SC_OK == httpresponse.getStatusLine()
						.getStatusCode()) {
					String result = EntityUtils.toString(httpresponse
							.getEntity());
					Message message = new Message();
					message.what = MSG_HIDDEN_LOADING;
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					message.setData(bundle);
					handler.sendMessage(message);
				} else {
					// 服务器响应错误
					System.out.println("失败如404");
					Message msg = new Message();
					msg.what = MSG_HIDDEN_LOADING_ERROR;
					handler.sendMessage(msg);
				}
				httpclient.getConnectionManager().shutdown();
			} catch (Exception e) {
				System.out.println("网络连接异常");
				e.printStackTrace();
				Message msg = new Message();
				msg.what = MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(msg);
			}
		}
	}

	private class to_email_test extends Thread {
		@Override
		public void run() {
			String link = ServletURL + Config.WEB_MOBILE_TICKET_TO_EMAIL;
			HttpPost httppost = new HttpPost(link);

			List<NameValuePair> list = new ArrayList<NameValuePair>();// NameValuePair用来存储欲传递的参数

			list.add(new BasicNameValuePair("url",string_url));
			list.add(new BasicNameValuePair("dz",edittext_dz.getText().toString()));
			try {
				httppost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));

				httppost.getParams().setParameter(
					     HttpConnectionParams.CONNECTION_TIMEOUT, 30 * 1000);
				httppost.getParams().setParameter(
					     HttpConnectionParams.SO_TIMEOUT, 60 * 1000);
				HttpClient httpclient = new DefaultHttpClient();
				// 发起请求并得到响应对象
				HttpResponse httpresponse = httpclient.execute(httppost);
				if (HttpStatus.SC_OK == httpresponse.getStatusLine()
						.getStatusCode()) {
					String result = EntityUtils.toString(httpresponse
							.getEntity());
					Message message = new Message();
					message.what = MSG_HIDDEN_LOADING;
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					message.setData(bundle);
					handler.sendMessage(message);
				} else {
					// 服务器响应错误
					System.out.println("失败如404");
					Message msg = new Message();
					msg.what = MSG_HIDDEN_LOADING_ERROR;
					handler.sendMessage(msg);
				}
				httpclient.getConnectionManager().shutdown();
			} catch (Exception e) {
				System.out.println("网络连接异常");
				e.printStackTrace();
				Message msg = new Message();
				msg.what = MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(msg);
			}
		}
	}


	/**
	 * Created on the main thread, so it is tied to the main looper and every UI change below runs
	 * there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = new Bundle();
			JSONObject jsonobject = new JSONObject();
			JSONArray jsonarray = new JSONArray();

			switch (msg.what) {

			case MSG_HIDDEN_LOADING:
				// Dismissed before parsing, so the loading dialog closes even when the reply
				// cannot be parsed.
				dialogloading.dismiss();
				bundle = msg.getData();
				String result = bundle.getString("result");
				try {
					jsonobject = new JSONObject(result);
					String success = jsonobject.optString("success");
					String message = jsonobject.optString("message");
					// optString returns "" when the key is missing, so a reply without "success"
					// is treated as a failure and shows its message, which may be empty.
					if ("true".equals(success)) {
						Toast.makeText(
								getApplicationContext(),
								message,
								Toast.LENGTH_SHORT).show();

						// Must be set true before activityback, because activityback does nothing
						// while the gate is closed.
						clickfilter = true;

						activityback();

					} else {

						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();

						clickfilter = true;
					}
				} catch (JSONException ex) {

					Toast.makeText(getApplicationContext(), "解析失败！",
							Toast.LENGTH_SHORT).show();

					clickfilter = true;
				} catch (Exception ex) {

					Toast.makeText(getApplicationContext(), "解析错误！",
							Toast.LENGTH_SHORT).show();

					clickfilter = true;
				}
				break;

			case MSG_SHOW_LOADING:
				// A new dialog is made for each send and stored in the field so the result
				// branches and onDestroy can dismiss it.
				dialogloading = new DialogLoading(Activity_Ticket_To_Email.this);
				dialogloading.setCancelable(false);
				dialogloading.setCanceledOnTouchOutside(false);
				dialogloading.show();
				break;

			case MSG_HIDDEN_LOADING_ERROR:
				dialogloading.dismiss();

				Toast.makeText(getApplicationContext(), "连接失败，请重试！",
						Toast.LENGTH_SHORT).show();

				clickfilter = true;
				break;
			}
		}
	};
}
