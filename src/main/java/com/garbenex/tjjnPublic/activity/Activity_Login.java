/*
 * Runs a login screen. On start it restores the saved phone number, and the password too if it was
 * remembered, from a private preference store. On a valid tap it posts the credentials and the
 * device IP from a background thread. Results come back as messages to a weakly held UI handler,
 * which hides the loading dialog, stores the returned user fields and registers a push alias. The
 * clickfilter flag is shared by every button handler: it is cleared when an action starts and set
 * again when that action ends, fails, or a started child screen returns.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.config.Config;
import com.garbenex.tjjnPublic.config.DialogLoading;
import com.garbenex.tjjnPublic.jpush.ExampleUtil;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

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

public class Activity_Login extends Activity {

	/**
	 * MHandler message codes. The login button sends 1 before starting the thread. The thread then
	 * sends 0 with the response body on HTTP 200, or 2 for any other status or exception.
	 */
	private static final int MSG_HIDDEN_LOADING = 0;
	private static final int MSG_SHOW_LOADING = 1;
	private static final int MSG_HIDDEN_LOADING_ERROR = 2;
	private String xxx = "";
	private String ServerURL = "";
	private String ServletURL = "";
	/**
	 * While false, repeated taps on login, register, retrieve and back are ignored; onCreate sets
	 * it true.
	 */
	private boolean clickfilter = false;
	private EditText edittext_name;
	private EditText edittext_password;
	private CheckBox checkbox;
	private SharedPreferences sharedpreferences = null;
	private DialogLoading dialogloading = null;
	/**
	 * Created while the activity is constructed on the main thread, so messages posted from the
	 * login thread are handled on the UI thread.
	 */
	private MHandler handler = new MHandler(this);

	// Activity切换动画
	public void activity_drawing_enter() {
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public void activity_drawing_exit() {
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		edittext_name = (EditText) this.findViewById(R.id.activity_login_edittext_number);
		edittext_password = (EditText) this.findViewById(R.id.activity_login_edittext_password);
		checkbox = (CheckBox) this.findViewById(R.id.activity_login_checkbox);
		sharedpreferences = this.getSharedPreferences("HX", MODE_PRIVATE);
		// A stored "ServerURL" overrides the built-in default; ServletURL is the base that
		// endpoint paths from Config are appended to.
		ServerURL = sharedpreferences.getString("ServerURL", "http://203.0.113.1:7788/system-charge");
		ServletURL = "" + ServerURL;
		clickfilter = true;
		edittext_name.setText(sharedpreferences.getString("LoginName", ""));
		// The name is always restored, but the password only when the remember flag was saved
		// true; otherwise the field and box start empty and unchecked.
		if (sharedpreferences.getBoolean("RememberPassWord", false)) {
			edittext_password.setText(sharedpreferences.getString("LoginPassWord", ""));
			checkbox.setChecked(true);
		} else {
			edittext_password.setText("");
			checkbox.setChecked(false);
		}

		// Each toggle writes the current fields at once, so checking saves whatever is typed at
		// that moment and unchecking blanks the stored password.
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				rememberpassword();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both child screens are started with clickfilter cleared, so returning from either, with
		// any result, re-enables the buttons; other request codes leave the flag unchanged.
		switch (requestCode) {
		case Config.RequestCode_Login_TO_RetrievePassword:
			clickfilter = true;
			break;
		case Config.RequestCode_Login_TO_Register:
			clickfilter = true;
			break;
		default:
			break;
		}
	}

	public void activity_login_imagebutton_top_back(View v) {
		activityback();
	}

	@Override
	public void onBackPressed() {
		activityback();
	}

	//页面销毁时关闭加载对话框
	@Override
	protected void onDestroy() {
		if (dialogloading != null) {
			dialogloading.dismiss();
		}
		super.onDestroy();
	}

	public void activityback() {
		// finish() only schedules the close and this method keeps running, so the flag is reset
		// afterwards; the exit transition is applied after finish() so that it applies to this
		// screen's closing.
		if (clickfilter) {
			clickfilter = false;
			finish();
			activity_drawing_exit();
			clickfilter = true;
		}
	}

	/**
	 * Each branch writes through three separate apply() calls; the name is saved in both branches,
	 * and the password is saved only when checked, otherwise stored as "".
	 */
	public void rememberpassword() {
		if (checkbox.isChecked()) {
			sharedpreferences.edit().putBoolean("RememberPassWord", true).apply();
			sharedpreferences.edit().putString("LoginName", edittext_name.getText().toString()).apply();
			sharedpreferences.edit().putString("LoginPassWord", edittext_password.getText().toString()).apply();
		} else {
			sharedpreferences.edit().putBoolean("RememberPassWord", false).apply();
			sharedpreferences.edit().putString("LoginName", edittext_name.getText().toString()).apply();
			sharedpreferences.edit().putString("LoginPassWord", "").apply();
		}
	}

	public void activity_login_button_login(View v) {
		if (clickfilter) {
			clickfilter = false;
			// A length below 1 means the field is empty, so whitespace alone passes. Each early
			// exit restores clickfilter itself because no thread will run to do it.
			if (1 > edittext_name.getText().toString().length()) {
				Toast.makeText(getApplicationContext(), "手机号码不能为空！", Toast.LENGTH_SHORT).show();
				clickfilter = true;
			} else if (1 > edittext_password.getText().toString().length()) {
				Toast.makeText(getApplicationContext(), "密码不能为空！", Toast.LENGTH_SHORT).show();
				clickfilter = true;
			} else {
				// The typed values are saved before the request, so they persist even when login
				// fails. The show-loading message is queued before the thread starts, so it is
				// handled before any result message and dialogloading exists when it is dismissed.
				rememberpassword();
				Message msg = new Message();
				msg.what = MSG_SHOW_LOADING;
				handler.sendMessage(msg);
				mobile_login t = new mobile_login();
				t.start();
			}
		}
	}

	public void activity_login_button_register(View v) {
		if (clickfilter) {
			clickfilter = false;
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), Activity_Register.class);
			startActivityForResult(intent, Config.RequestCode_Login_TO_Register);
			activity_drawing_enter();
		}
	}

	public void activity_login_button_retrievepassword(View v) {
		if (clickfilter) {
			clickfilter = false;
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), Activity_RetrievePassword.class);
			startActivityForResult(intent, Config.RequestCode_Login_TO_RetrievePassword);
			activity_drawing_enter();
		}
	}

	/**
	 * Holds the activity weakly so queued messages don't keep a finished screen alive; once it is
	 * collected, every message is dropped.
	 */
	static class MHandler extends Handler {
		WeakReference<Activity_Login> outerClass;

		MHandler(Activity_Login activity) {
			outerClass = new WeakReference<Activity_Login>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			Activity_Login activity = outerClass.get();
			if (activity == null) return;//页面已回收
			Bundle bundle = new Bundle();
			String string = new String();
			JSONObject jsonobject = new JSONObject();
			JSONArray jsonarray = new JSONArray();
			switch (msg.what) {
			case MSG_HIDDEN_LOADING:
				activity.dialogloading.dismiss();
				string = msg.getData().getString("result");
				try {
					jsonobject = new JSONObject(string);
					// optString turns a JSON boolean true into "true", so both true and "true"
					// count as success; any other value or a missing key shows the
					// wrong-credentials toast.
					if ("true".equals(jsonobject.optString("success"))) {
						Toast.makeText(activity, "登录成功！", Toast.LENGTH_SHORT).show();
						activity.clickfilter = true;
						// If "data" is absent, optJSONObject gives null and the next call throws
						// NullPointerException, which lands in the generic catch below with its
						// own toast.
						jsonobject = jsonobject.optJSONObject("data");
						// optString returns "null" for a JSON null, so each such field is stored
						// as ""; a missing key already yields "".
						activity.sharedpreferences.edit()
								.putString("ID", jsonobject.optString("id").equals("null") ? "" : jsonobject.optString("id")).apply();
						activity.sharedpreferences.edit().putString("LoginMobile", jsonobject.optString("mobile").equals("null") ? "" : jsonobject.optString("mobile")).apply();
						activity.sharedpreferences.edit().putString("LoginuserName", jsonobject.optString("userName").equals("null") ? "" : jsonobject.optString("userName")).apply();
						activity.sharedpreferences.edit()
								.putString("LoginnickName", jsonobject.optString("nickname").equals("null") ? "" : jsonobject.optString("nickname")).apply();
						// The user id becomes the push alias before the screen closes through
						// activityback, which the flag set above allows to run.
						activity.setAlias(jsonobject.optString("id"));// 极光推送
						activity.activityback();
					} else {
						Toast.makeText(activity, "手机号码或密码错误！", Toast.LENGTH_SHORT).show();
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
				// The dialog can't be cancelled by back or outside touches, so only message 0 or 2
				// closes it.
				activity.dialogloading = new DialogLoading(activity);
				activity.dialogloading.setCancelable(false);
				activity.dialogloading.setCanceledOnTouchOutside(false);
				activity.dialogloading.show();
				break;
			case MSG_HIDDEN_LOADING_ERROR:
				activity.dialogloading.dismiss();
				Toast.makeText(activity, "连接失败，请重试！", Toast.LENGTH_SHORT).show();
				activity.clickfilter = true;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Builds a form POST of mobile, password and ipAddress, encoded as UTF-8. An HTTP 200 forwards
	 * the body under "result", and every other outcome sends message 2.
	 */
	private class mobile_login extends Thread {

		@Override
		public void run() {
			HttpPost httppost = new HttpPost(ServletURL + Config.WEB_MOBILE_LOGIN);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile", edittext_name.getText().toString()));
			params.add(new BasicNameValuePair("password", edittext_password.getText().toString()));
			params.add(new BasicNameValuePair("ipAddress", get_ip()));
			try {
				httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8)); // 设置请求参数
				// The client waits up to 30 s to connect and 60 s for data; exceeding either
				// throws into the catch below, which shows the connection-failure toast.
				httppost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httppost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
				HttpResponse httpresponse = new DefaultHttpClient().execute(httppost); // 返回HTTP响应
				if (HttpStatus.SC_OK == httpresponse.getStatusLine().getStatusCode()) // 服务器响应成功
				{
					String result = EntityUtils.toString(httpresponse.getEntity());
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
			} catch (Exception e) {
				System.out.println("网络连接异常");
				e.printStackTrace();
				Message msg = new Message();
				msg.what = MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(msg);
			}
		}
	}

	// 获取手机内外网IP地址
	public static String get_ip() {
		// Returns the first address, in interface enumeration order, that is neither loopback nor
		// link-local, which may be IPv4 or IPv6; returns "" when none is found or the interfaces
		// can't be listed.
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en
					.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& !inetAddress.isLinkLocalAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
		}
		return "";
	}

	// 极光推送基本设置
	private static final String TAG = "JPush";
	/**
	 * The only code SHandler acts on; it carries the alias string in msg.obj.
	 */
	private static final int MSG_SET_ALIAS = 1001;

	private void init() {
		JPushInterface.init(getApplicationContext());
	}

	private void setAlias(String alias) {
		// The alias is trimmed, then rejected with a toast if empty or if ExampleUtil refuses it;
		// otherwise it is queued to SHandler, which makes the JPush call on the UI thread.
		String tag = alias.trim();
		if (TextUtils.isEmpty(tag)) {
			Toast.makeText(getApplicationContext(), R.string.error_alias_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!ExampleUtil.isValidTagAndAlias(tag)) {
			Toast.makeText(getApplicationContext(), R.string.error_tag_gs_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		// 调用JPush API设置Alias
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, tag));
	}

	/**
	 * Code 0 logs success. Code 6002 re-queues the same alias after 1000 * 60 = 60000 ms when the
	 * network is connected, and this repeats for as long as 6002 keeps coming back. Any other code
	 * is only logged.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				if (ExampleUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
				} else {
					Log.i(TAG, "No network");
				}
				break;
			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}

		}
	};

	/**
	 * Same weak-reference pattern as MHandler, so delayed alias retries are dropped once the
	 * screen is collected.
	 */
	static class SHandler extends Handler {
		WeakReference<Activity_Login> outerClass;

		SHandler(Activity_Login activity) {
			outerClass = new WeakReference<Activity_Login>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			Activity_Login activity = outerClass.get();
			if (activity == null) return;//页面已回收
			switch (msg.what) {
			case MSG_SET_ALIAS:
				Log.d(TAG, "Set alias in handler." + msg);

				JPushInterface.setAliasAndTags(activity, (String) msg.obj, null,
						activity.mAliasCallback);
				break;
			default:
				Log.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	}
	/**
	 * Declared last, but field initializers all run during construction, before setAlias can be
	 * called.
	 */
	private SHandler mHandler = new SHandler(this);
}
