/*
 * Sends a title and body from two text fields as a form post to the server base plus
 * Config.WEB_MOBILE_FEEDBACK, along with the user id kept in the "HX" preferences. A submit click
 * checks both fields, sends MSG_SHOW_LOADING to the handler and then starts a worker thread for
 * the request. The thread reports back only through handler messages, so dialog and toast work
 * stays on the UI thread that built the handler. The clickfilter flag is false while a submit is
 * in flight and is set again on each result path, which blocks repeat submits and back presses in
 * the meantime.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.config.Config;
import com.garbenex.tjjnPublic.config.DialogLoading;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线留言
 * 
 */
public class Activity_Feedback extends Activity {
	/**
	 * Message codes for MHandler: 0 carries a server reply to parse, 1 opens the loading dialog
	 * and 2 reports a failed request.
	 */
	private static final int MSG_HIDDEN_LOADING = 0;
	private static final int MSG_SHOW_LOADING = 1;
	private static final int MSG_HIDDEN_LOADING_ERROR = 2;
	private EditText edittext_title, edittext_text;// 标题，内容
	private String string_xxx = "";
	private String ServerURL = "";// 请求服务地址
	private String ServletURL = "";// 请求地址
	/**
	 * False while a click is being handled or a request is pending. onCreate sets it to true, so
	 * no click passes before the views are found.
	 */
	private boolean clickfilter = false;
	private SharedPreferences sharedpreferences = null;
	private DialogLoading dialogloading = null;
	/**
	 * The handler holds the activity only weakly, so a pending message or a late worker thread
	 * does not keep a finished screen in memory.
	 */
	private MHandler handler = new MHandler(this);

	// 进入动画
	public void activity_drawing_enter() {
		this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	// 退出动画
	public void activity_drawing_exit() {
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		edittext_title = (EditText) this
				.findViewById(R.id.activity_feedback_edittext_title);
		edittext_text = (EditText) this
				.findViewById(R.id.activity_feedback_edittext_text);
		sharedpreferences = getSharedPreferences("HX",
				Activity.MODE_PRIVATE);
		ServerURL = sharedpreferences.getString("ServerURL",
				"http://203.0.113.10:7788/system-charge");
		// The request base is the stored server address itself. The endpoint path is appended when
		// each request is built.
		ServletURL = "" + ServerURL;
		clickfilter = true;
	}

	// 返回键
	public void activity_feedback_imagebutton_top_back(View v) {
		this.activityback();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 页面销毁时关掉加载框，以免请求返回时再去关闭已随页面销毁的窗口
		if (dialogloading != null) {
			dialogloading.dismiss();
		}
	}

	public void onBackPressed() {
		this.activityback();
	}

	public void activityback() {
		// While a submit is pending the flag is false, so back presses are ignored until the
		// handler restores it.
		if (clickfilter) {
			clickfilter = false;
			this.finish();
			activity_drawing_exit();
			clickfilter = true;
		}
	}

	public void activity_feedback_button(View v) {
		if (clickfilter) {
			clickfilter = false;
			// Only an empty field is rejected. A field of only spaces passes this check. The flag
			// is reset at once on rejection so the user can try again.
			if ("".equals(edittext_title.getText().toString())) {
				Toast.makeText(getApplicationContext(), "请填写标题！",
						Toast.LENGTH_SHORT).show();
				clickfilter = true;
			} else if ("".equals(edittext_text.getText().toString())) {
				Toast.makeText(getApplicationContext(), "请填写内容！",
						Toast.LENGTH_SHORT).show();
				clickfilter = true;
			} else {
				// Both this message and the thread's result go to the same queue, with the result
				// sent later. So MSG_SHOW_LOADING is handled first and dialogloading is set before
				// a result is processed.
				Message msg = new Message();
				msg.what = MSG_SHOW_LOADING;
				handler.sendMessage(msg);
				new web_mobile_feedback().start();
			}
		}
	}

	// 提交线程开始 /////////////////////////
	private class web_mobile_feedback extends Thread {
		public void run() {
			HttpPost httppost = new HttpPost(ServletURL
					+ Config.WEB_MOBILE_FEEDBACK);
			List<NameValuePair> params = new ArrayList<NameValuePair>();// 设置post参数
			// appUserId is the "ID" preference, or an empty string if none is stored. Title and
			// content are read from the fields on this worker thread.
			params.add(new BasicNameValuePair("appUserId", sharedpreferences.getString(
					"ID", "")));
			params.add(new BasicNameValuePair("title", edittext_title.getText().toString()));
			params.add(new BasicNameValuePair("content", edittext_text.getText().toString()));
			try {
				// The form fields are UTF-8 encoded. The connect timeout is 30 seconds and the
				// read timeout 60 seconds.
				httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

				// set timeout
				httppost.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);

				httppost.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 60000);

				DefaultHttpClient httpclient = new DefaultHttpClient();
				final HttpResponse httpresponse = httpclient.execute(httppost);
				// Only status 200 passes the body on. Any other status, or any exception while
				// building, sending or reading, sends MSG_HIDDEN_LOADING_ERROR so the dialog
				// closes and the flag is restored.
				if (HttpStatus.SC_OK == httpresponse.getStatusLine()
						.getStatusCode()) {
					String result = EntityUtils
							.toString(httpresponse.getEntity());
					Message msg = new Message();
					msg.what = MSG_HIDDEN_LOADING;
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					msg.setData(bundle);
					handler.sendMessage(msg);
				} else {
					System.out.println("失败如" + HttpStatus.SC_NOT_FOUND);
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

	// 提交线程结束 /////////////////////////

	/*************************************** handle函数开始 ***************************************/
	static class MHandler extends Handler {
		WeakReference<Activity_Feedback> outerClass;

		MHandler(Activity_Feedback activity) {
			outerClass = new WeakReference<Activity_Feedback>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final Activity_Feedback activity = outerClass.get();
			if (activity == null) {
				return; // 页面已被回收
			}
			Bundle b = null;
			JSONObject json = new JSONObject();
			JSONArray array = new JSONArray();
			switch (msg.what) {
			// 隐藏等待框信息
			case MSG_HIDDEN_LOADING:
				// The dialog is dismissed first, then the reply is parsed. A success field equal
				// to the string true closes the screen; anything else shows the server's message.
				activity.dialogloading.dismiss();
				b = msg.getData();
				String result = b.getString("result");
				try {
					json = new JSONObject(result);
					String success = json.optString("success");
					String message = json.optString("message");
					// For {"success":true} optString gives "true" and the screen closes. For
					// {"success":false,"message":"x"} the toast shows x.
					if ("true".equals(success)) {
						Toast.makeText(activity, "提交成功！",
								Toast.LENGTH_SHORT).show();
						// The flag must be true before activityback, which does nothing while it
						// is false.
						activity.clickfilter = true;
						activity.activityback();// 关闭当前activity
					} else {
						Toast.makeText(activity, message,
								Toast.LENGTH_SHORT).show();
						activity.clickfilter = true;
					}
				} catch (JSONException e) {
					Toast.makeText(activity, "解析失败！",
							Toast.LENGTH_SHORT).show();
					activity.clickfilter = true;
				} catch (Exception e) {
					Toast.makeText(activity, "解析错误！",
							Toast.LENGTH_SHORT).show();
					activity.clickfilter = true;
				}
				break;
			// 显示等待框信息
			case MSG_SHOW_LOADING:
				// A new dialog is made for each submit. It cannot be cancelled, so only a result
				// or error message, or the screen's destroy, closes it.
				activity.dialogloading = new DialogLoading(activity);
				activity.dialogloading.setCancelable(false);// 不能使用返回键取消
				activity.dialogloading.setCanceledOnTouchOutside(false);// 不能使用点击外部取消
				activity.dialogloading.show();
				break;
			// 隐藏等待信息，发生网络连接错误
			case MSG_HIDDEN_LOADING_ERROR:
				activity.dialogloading.dismiss();
				Toast.makeText(activity, "连接失败，请重试！",
						Toast.LENGTH_SHORT).show();
				activity.clickfilter = true;
				break;
			}
		}
	}

	/*************************************** handle函数结束 ***************************************/
}
