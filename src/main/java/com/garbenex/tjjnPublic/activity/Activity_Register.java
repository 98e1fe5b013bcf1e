/*
 * Runs a registration screen that talks to a server whose base URL is read from the "HX"
 * preferences. On creation it fetches a picture check code, and tapping the image fetches a new
 * one. The SMS button checks the phone number, starts a 180-second countdown thread and requests
 * an SMS code. The register button checks the form and posts it. Every request runs on its own
 * thread and reports back through MHandler, which updates views on the main thread; the
 * clickfilter flag is cleared while a registration is pending and set again when the handler gets
 * any result or error.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.config.Code;
import com.garbenex.tjjnPublic.config.Config;
import com.garbenex.tjjnPublic.config.DialogLoading;
import com.garbenex.tjjnPublic.utils.HXUtils;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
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
 * 注册界面
 */

public class Activity_Register extends Activity {
	/**
	 * Views bound in onCreate; the worker threads read the form fields' text when they build their
	 * request parameters.
	 */
	private EditText edittext_name;
	private EditText edittext_number;
	private EditText et_jym;
	private EditText edittext_verification;
	private Button button_verification;
	private EditText edittext_password;
	private EditText edittext_password2;
	private EditText edittext_user;
	private RadioGroup radiogroup_sex;
	private RadioButton radiobutton_male;
	private RadioButton radiobutton_female;
	private EditText edittext_email;
	private EditText edittext_address;
	private TextView textview_certificate;
	private EditText edittext_certificate;
	private ImageView iv_showCode;
	
	/**
	 * Read once in onCreate from HXUtils and sent as "MACAddress" with each of the three requests.
	 */
	private String macAddress;

	private String string_xxx = "";
	// 倒计时
	private count_down thread = null;
	/**
	 * Comes from the "ServerURL" preference, or the built-in default when the key is absent;
	 * ServletURL holds the same text and is the prefix each request joins to a Config path.
	 */
	private String ServerURL = "";
	private String ServletURL = "";
	private Code code;
	/**
	 * True lets register and back actions run; register clears it while its request is pending,
	 * and every handler branch that ends a request sets it true again.
	 */
	private boolean clickfilter = false;

	/**
	 * Message codes for MHandler: SHOW_LOADING opens the dialog, COUNT_DOWN updates the SMS
	 * button, and the rest carry a request's result or failure and dismiss the dialog.
	 */
	private static final int MSG_HIDDEN_LOADING = 0;
	private static final int MSG_SHOW_LOADING = 1;
	private static final int MSG_HIDDEN_LOADING_ERROR = 2;
	private static final int MSG_COUNT_DOWN = 3;
	private static final int MSG_GET_PIC_CHECKCODE = 4;
	private static final int MSG_GET_TEXT_CHECKCODE = 5;

	private SharedPreferences sharedpreferences = null;

	/**
	 * Null until the first MSG_SHOW_LOADING is handled; each such message replaces it with a new
	 * dialog.
	 */
	private DialogLoading dialogloading = null;

	/**
	 * Built during construction on the main thread, so its messages are handled there, and the
	 * worker threads post results to it.
	 */
	private MHandler handler = new MHandler(this);

	/* 创建一个静态类，静态类不会导致内存泄露 */
	static class MHandler extends Handler {
		/**
		 * A weak reference lets the activity be collected while messages are still queued;
		 * handleMessage then returns early.
		 */
		WeakReference<Activity_Register> outerClass;

		MHandler(Activity_Register activity) {
			outerClass = new WeakReference<Activity_Register>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			Activity_Register activity = outerClass.get();
			if (activity == null) return; // 页面已回收
			Bundle bundle = new Bundle();
			JSONObject jsonObject = new JSONObject();
			JSONArray jsonarray = new JSONArray();
			String result = "";
			// Results arrive in the Bundle under "result" as the raw response body (or the
			// countdown value), and each branch parses it only as far as it needs.
			switch (msg.what) {
			// Registration result: success shows a toast and leaves the screen; otherwise the
			// server's "message" is shown.
			case MSG_HIDDEN_LOADING:
				activity.dialogloading.dismiss();
				result = msg.getData().getString("result");
				try {
					jsonObject = new JSONObject(result);
					// optString yields "" for a missing key, so a body without "success" counts as
					// failure and the toast text can be empty.
					String success = jsonObject.optString("success");
					String message = jsonObject.optString("message");
					if ("true".equals(success)) {
						Toast.makeText(activity, "注册成功！",
								Toast.LENGTH_SHORT).show();
						// Must be set before activityback(), which does nothing while clickfilter
						// is false; without it the screen would stay open after a successful
						// registration.
						activity.clickfilter = true;
						activity.activityback();
					} else {
						Toast.makeText(activity, message, Toast.LENGTH_SHORT)
								.show();
						activity.clickfilter = true;
					}
				} catch (JSONException e) {

					// Reached when the body is not valid JSON, for example an HTML error page
					// returned with status 200.
					Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT).show();
					activity.clickfilter = true;
				} catch (Exception e) {

					Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
					activity.clickfilter = true;
				}
				
				break;
			// Sent by all three workers on a non-200 status or any exception.
			case MSG_HIDDEN_LOADING_ERROR:
				activity.dialogloading.dismiss();
				Toast.makeText(activity, "连接失败，请重试！", Toast.LENGTH_SHORT)
						.show();
				activity.clickfilter = true;
				break;
			// The dialog cannot be cancelled, so the user waits for the request to end before the
			// screen responds again.
			case MSG_SHOW_LOADING:
				activity.dialogloading = new DialogLoading(activity);
				activity.dialogloading.setCancelable(false);
				activity.dialogloading.setCanceledOnTouchOutside(false);
				activity.dialogloading.show();
				break;
			// SMS request result; on success the countdown keeps running, on failure it is stopped
			// and the button is re-enabled.
			case MSG_GET_TEXT_CHECKCODE:
				activity.dialogloading.dismiss();
				result = msg.getData().getString("result");
				try {
					jsonObject = new JSONObject(result);
					String success = jsonObject.optString("success");
					String message = jsonObject.optString("message");
					if ("true".equals(success)) {
						activity.clickfilter = true;
					} else {
						Toast.makeText(activity, message, Toast.LENGTH_SHORT)
								.show();
						// 发送失败，停止倒计时，可重新获取
						activity.thread.close();
						activity.thread.interrupt();
						activity.button_verification.setText("重新获取");
						activity.button_verification.setClickable(true);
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
			// The value is the seconds left as text; "0" re-enables the button, and for example
			// "179" shows "179s后重新获取".
			case MSG_COUNT_DOWN:
				result = msg.getData().getString("result");
				if ("0".equals(result)) {
					activity.button_verification.setText("重新获取");
					activity.button_verification.setClickable(true);
				} else {
					activity.button_verification.setText(result + "s"
							+ "后重新获取");
				}
				break;
			// Picture check code result: "data" holds a Base64 image that stringtoBitmap decodes,
			// giving null if decoding fails.
			case MSG_GET_PIC_CHECKCODE:
				activity.dialogloading.dismiss();
				result = msg.getData().getString("result");
				try {
					jsonObject = new JSONObject(result);
					String success = jsonObject.optString("success");
					String message = jsonObject.optString("message");
					if ("true".equals(success)) {
						String picString = jsonObject.optString("data");
						Bitmap bitmap=activity.stringtoBitmap(picString);
						activity.iv_showCode.setImageBitmap(bitmap);
						activity.clickfilter = true;
					} else {
						Toast.makeText(activity, message, Toast.LENGTH_SHORT)
								.show();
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
	 * Slide-in transition for opening a screen; activity_drawing_exit is its mirror for closing.
	 */
	public void activity_drawing_enter(){
		this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * Called right after finish() in activityback so the override applies to the closing
	 * transition.
	 */
	public void activity_drawing_exit(){
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		edittext_name = (EditText) findViewById(R.id.activity_register_edittext_name);
		edittext_number = (EditText) findViewById(R.id.activity_register_edittext_number);
		et_jym = (EditText) findViewById(R.id.et_jym);
		edittext_verification = (EditText) findViewById(R.id.activity_register_edittext_verification);
		button_verification = (Button) findViewById(R.id.activity_register_button_verification);
		edittext_password = (EditText) findViewById(R.id.activity_register_edittext_password);
		edittext_password2 = (EditText) findViewById(R.id.activity_register_edittext_password2);
		edittext_user = (EditText) findViewById(R.id.activity_register_edittext_user);
		radiogroup_sex = (RadioGroup) findViewById(R.id.activity_register_radiogroup_sex);
		radiobutton_male = (RadioButton) findViewById(R.id.activity_register_radiobutton_male);
		radiobutton_female = (RadioButton) findViewById(R.id.activity_register_radiobutton_female);
		edittext_email = (EditText) findViewById(R.id.activity_register_edittext_email);
		edittext_address = (EditText) findViewById(R.id.activity_register_edittext_address);
		textview_certificate = (TextView) findViewById(R.id.activity_register_textview_certificate);
		edittext_certificate = (EditText) findViewById(R.id.activity_register_edittext_certificate);
		// Private preferences file "HX", also read for the server URL.
		sharedpreferences = getSharedPreferences("HX", Context.MODE_PRIVATE);
		ServerURL = sharedpreferences.getString("ServerURL",
				"http://203.0.113.10:7788/system-charge");
		// Each request appends its Config path to this value.
		ServletURL = "" + ServerURL;
		macAddress = new HXUtils().getLocalMacAddressFromIp();
		iv_showCode=(ImageView) findViewById(R.id.iv_showCode);
		// Tapping the image fetches a new picture code, with the loading dialog shown while it
		// runs.
		iv_showCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = MSG_SHOW_LOADING;
				handler.sendMessage(msg);
				new getPicCheckCode().start();
			}
		});
		// The show message is queued before the worker starts, so through the same ordered queue
		// the dialog exists before the worker's result message dismisses it.
		Message msg = new Message();
		msg.what = MSG_SHOW_LOADING;
		handler.sendMessage(msg);
		new getPicCheckCode().start();
		// Set here so back and register work while the first picture request is still running.
		clickfilter = true;
	}
	
	/**
	 * Back button handler taking a View; it behaves the same as the system back key.
	 */
	public void activity_register_imagebutton_top_back(View view) {
		activityback();
	}

	@Override
	public void onBackPressed() {
		// Routes through activityback instead of the default behaviour, so back is ignored while a
		// registration request is pending.
		activityback();
	}

	// 页面销毁时关闭加载对话框
	@Override
	protected void onDestroy() {
		// Still null if no loading message was ever handled.
		if (dialogloading != null) {
			dialogloading.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Stops any countdown thread, then closes the screen with the exit animation; the flag guards
	 * against running twice.
	 */
	public void activityback() {
		if(clickfilter){
			clickfilter = false;
			// thread exists only after the SMS button has been used, hence the null checks.
			if(thread!= null){
				thread.close();
			}
			if (thread != null) {
				thread.interrupt();
			}
			finish();
			activity_drawing_exit();
			clickfilter = true;
		}
	}

	/**
	 * The button is made unclickable while a countdown runs, so this check also blocks repeat
	 * requests until the count reaches zero or the SMS request fails.
	 */
	public void activity_register_button_verification(View view) {
		if (button_verification.isClickable()) {
			if ("".equals(edittext_number.getText().toString())
					|| edittext_number.getText().toString() == null) {
				Toast.makeText(this, "请填写您的手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			String data = edittext_number.getText().toString();
			if (!checkPhoneNumber(data)) {
				Toast.makeText(this, "手机号码输入错误,请核实", Toast.LENGTH_SHORT).show();
			} else {
				// The countdown starts before the SMS response arrives; no loading dialog is shown
				// for this request.
				button_verification.setClickable(false);
				thread = new count_down();
				thread.start();
				new getTextCheckCode().start();
			}
		}
	}

	/**
	 * Trims the input, then requires a full match of a listed three-digit prefix plus eight
	 * digits, 11 digits in total; "13812345678" matches via "138", while "12012345678" fails
	 * because no prefix starts with "12".
	 */
	private boolean checkPhoneNumber(String data) {

		// 15 excludes 154, and 14 allows only 145, 147 and 149.
		String number = "^((13[0-9])|(14[579])|(15([0-3]|[5-9]))|(16[2567])|(17[0-35-8])|(18[0-9])|(19[0-35-9]))\\d{8}$";
		Pattern p = Pattern.compile(number);
		Matcher m = p.matcher(data.trim());
		return m.matches();
	}

	/**
	 * Ticks once a second, posting the remaining seconds to the handler each time.
	 */
	private class count_down extends Thread {
		/**
		 * volatile so close(), called on the main thread, is seen by the loop in this thread.
		 */
		private volatile boolean isRun = true;
		/**
		 * Decremented before each post, so messages carry 179 down to 0: 180 ticks, about three
		 * minutes, after which the loop ends.
		 */
		int count = 180;

		@Override
		public void run() {
			System.out.println("倒计时开始");
			while (isRun) {
				try {
					if (count > 0) {
						count--;
						System.out.println("计数=" + count);

						Message msg = new Message();
						msg.what = MSG_COUNT_DOWN;
						Bundle data = new Bundle();
						data.putString("result", String.valueOf(count));
						msg.setData(data);
						handler.sendMessage(msg);
						Thread.sleep(1000);
					} else {
						isRun = false;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					isRun = false;
				}

			}

		}

		public void close() {
			this.isRun = false;
		}
	}

	/**
	 * Shows a certificate-type picker at the bottom of the screen and dims the window while it is
	 * open; the chosen label is what the registration sends as "certificateType".
	 */
	public void activity_register_textview_certificate(View view) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.activity_register_alert, null);
		final PopupWindow menuWindow = new PopupWindow(layout,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		menuWindow.setFocusable(true); // 使其聚集
		menuWindow.setOutsideTouchable(true); // 设置系统允许外部区域可点击
		menuWindow.update(); // 刷新状态
		menuWindow.setBackgroundDrawable(new BitmapDrawable());

		menuWindow.showAtLocation((View) findViewById(R.id.activity_register_scrollview),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 在页面底部居中显示

		// Paired with the dismiss listener below, which restores full opacity however the popup
		// closes.
		backgroundAlpha(0.5f);// 透明设置
		
		menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){

			@Override
			public void onDismiss() {
				backgroundAlpha(1.0f);
				
			}
		});

		Button button_id = (Button) layout
				.findViewById(R.id.activity_register_alert_id);
		Button button_passport = (Button) layout
				.findViewById(R.id.activity_register_alert_passport);
		Button button_driving = (Button) layout
				.findViewById(R.id.activity_register_alert_driving);
		Button button_officer = (Button) layout
				.findViewById(R.id.activity_register_alert_officer);
		Button button_cancel = (Button) layout
				.findViewById(R.id.activity_register_alert_close);

		button_id.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Dismissing first triggers the opacity restore, then the label is updated; the
				// other options do the same.
				menuWindow.dismiss();
				textview_certificate.setText("身份证");
			}
		});
		
		

		button_passport.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				menuWindow.dismiss();
				textview_certificate.setText("护照");
			}
		});
		

		button_driving.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				menuWindow.dismiss();
				textview_certificate.setText("驾驶证");
			}
		});
		

		button_officer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				menuWindow.dismiss();
				textview_certificate.setText("军官证");
			}
		});

		button_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				menuWindow.dismiss();
			}
		});
	}

	/**
	 * Changes the whole window's alpha through its layout attributes; 0.5 dims it, 1.0 restores
	 * it.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * Checks, in order, nickname, phone present, phone format, picture code, SMS code, both
	 * passwords, and that they match; email, user name, address and certificate are not checked.
	 */
	public void activity_register_button_register(View view) {
		if (clickfilter) {
			// Each failing branch sets the flag back to true; only the branch that sends the
			// request leaves it false until the handler gets the result.
			clickfilter = false;
			if ("".equals(edittext_name.getText().toString()))
			{
				
				Toast.makeText(getApplicationContext(), "用户昵称不能为空！", Toast.LENGTH_SHORT)
						.show();
				clickfilter = true;
			} else if ("".equals(edittext_number.getText().toString())) {
				
				Toast.makeText(getApplicationContext(), "手机号码不能为空！", Toast.LENGTH_SHORT)
						.show();
				clickfilter = true;
			} else if (!checkPhoneNumber(edittext_number.getText().toString())) {
				
				Toast.makeText(getApplicationContext(), "手机号码格式不正确！",
						Toast.LENGTH_SHORT).show();
				clickfilter = true;
			} else if ("".equals(et_jym.getText().toString())) {
				
				Toast.makeText(getApplicationContext(), "校验码不能为空！", Toast.LENGTH_SHORT)
						.show();
				clickfilter = true;
			} else if ("".equals(edittext_verification.getText().toString())) {
				
				Toast.makeText(getApplicationContext(), "验证码不能为空！", Toast.LENGTH_SHORT)
						.show();
				clickfilter = true;
			} else if ("".equals(edittext_password.getText().toString())) {
				
				Toast.makeText(getApplicationContext(), "设置密码不能为空！",
						Toast.LENGTH_SHORT).show();
				clickfilter = true;
			} else if ("".equals(edittext_password2.getText().toString())) {
				
				Toast.makeText(getApplicationContext(), "确认密码不能为空！",
						Toast.LENGTH_SHORT).show();
				clickfilter = true;
			} else if (!edittext_password.getText().toString()
					.equals(edittext_password2.getText().toString())) {
				
				Toast.makeText(getApplicationContext(), "两次输入的密码不一致！",
						Toast.LENGTH_SHORT).show();
				clickfilter = true;
			} else {
				// Dialog first, worker second, the same queue order used in onCreate.
				Message msg = new Message();
				msg.what = MSG_SHOW_LOADING;
				handler.sendMessage(msg);
				new web_mobile_register().start();
			}
		}

	}

	/*
	 * 获取ip地址
	 */
	private String get_ip() {
		// Walks every interface and address and keeps the last non-loopback one found, which may
		// be IPv6; returns "" when none exists or enumeration throws SocketException.
		String ip = "";
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();

				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						ip = inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			System.out.println("SocketException=" + ex.toString());
		}
		return ip;

	}

	// 创建一个六位数值
	private String six() {
		// Math.random()+1 lies in [1,2), so times 1000000 gives [1000000,2000000), printed in
		// plain decimal form; dropping the leading "1" leaves six digits, for example 1234567.89
		// gives "234567".
		return String.valueOf((Math.random() + 1) * 1000000).substring(1,
				7);
	}

	// 提交注册信息
	private class web_mobile_register extends Thread {

		@Override
		public void run() {
			// Builds the registration form from the current view text; the password is taken from
			// the confirmation field, which validation has already made equal to the first.
			HttpPost httppost = new HttpPost(ServletURL + Config.WEB_MOBILE_REGISTER);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("ipAddress", get_ip()));
			params.add(new BasicNameValuePair("mobile", edittext_number
					.getText().toString()));
			params.add(new BasicNameValuePair("password", edittext_password2
					.getText().toString()));
			params.add(new BasicNameValuePair("nickname", edittext_name
					.getText().toString()));
			params.add(new BasicNameValuePair("registerType", "手机"));
			params.add(new BasicNameValuePair("email", edittext_email.getText()
					.toString()));
			params.add(new BasicNameValuePair("userName", edittext_user
					.getText().toString()));
			// With neither button checked this also sends "女".
			if (radiobutton_male.isChecked()) {
				params.add(new BasicNameValuePair("sex", "男"));
			} else {
				params.add(new BasicNameValuePair("sex", "女"));
			}
			params.add(new BasicNameValuePair("address", edittext_address
					.getText().toString()));
			params.add(new BasicNameValuePair("certificateType",
					textview_certificate.getText().toString()));
			params.add(new BasicNameValuePair("certificate",
					edittext_certificate.getText().toString()));
			params.add(new BasicNameValuePair("smsCheckCode",
					edittext_verification.getText().toString()));
			params.add(new BasicNameValuePair("vCode", et_jym.getText().toString()));
			params.add(new BasicNameValuePair("MACAddress",macAddress));

			try {
				// UTF-8 form encoding keeps Chinese values such as the sex and certificate labels
				// intact.
				httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				// Up to 30 seconds to connect and 60 seconds waiting for data, after which the
				// exception path reports failure.
				httppost.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httppost.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 60000);
				httppost.setHeader("sessionid", Config.SESSIONID);
				HttpResponse httpresponse = new DefaultHttpClient()
						.execute(httppost);
				// Any status other than 200, including other 2xx codes, is reported as a
				// connection failure.
				if (200 == httpresponse.getStatusLine().getStatusCode()) {
					String result = EntityUtils.toString(httpresponse
							.getEntity());
					Message msg = new Message();
					msg.what = MSG_HIDDEN_LOADING;
					Bundle data = new Bundle();
					data.putString("result", result);
					msg.setData(data);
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

	// 获取短信验证码
	private class getTextCheckCode extends Thread {

		@Override
		public void run() {

			// Requests an SMS code for the entered phone, sending the picture code from et_jym
			// along with the fixed kind "2".
			HttpPost httppost = new HttpPost(ServletURL+Config.WEB_MOBILE_TEXTCHECKCODE);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("ipAddress", get_ip()));
			params.add(new BasicNameValuePair("phone", edittext_number.getText().toString()));
            params.add(new BasicNameValuePair("MACAddress",macAddress));
            params.add(new BasicNameValuePair("kind", "2"));
            params.add(new BasicNameValuePair("vCode",et_jym.getText().toString()));
			try {
				httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

				httppost.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httppost.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 60000);
				httppost.setHeader("sessionid", Config.SESSIONID);
				HttpResponse httpresponse = new DefaultHttpClient()
						.execute(httppost);
				if (200 == httpresponse.getStatusLine().getStatusCode()) {
					String result = EntityUtils.toString(httpresponse
							.getEntity());

					Message msg = new Message();
					msg.what = MSG_GET_TEXT_CHECKCODE;
					Bundle data = new Bundle();
					data.putString("result", result);
					msg.setData(data);
					handler.sendMessage(msg);
				} else {
					System.out.println("失败如404");
					Message msg = new Message();
					// Failure here goes to the generic error branch, which does not stop the
					// countdown, so the button stays disabled until the count ends.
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
	
	

	// 获取图片验证码
	private class getPicCheckCode extends Thread {

		@Override
		public void run() {

			// Requests a new picture code, identified only by IP and MAC; the handler reads the
			// Base64 image from the reply's "data" field.
			HttpPost httppost = new HttpPost(ServletURL+Config.WEB_MOBILE_CHECKCODE);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("ipAddress", get_ip()));
            params.add(new BasicNameValuePair("MACAddress",macAddress));
			try {
				httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

				httppost.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httppost.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 60000);
				httppost.setHeader("sessionid", Config.SESSIONID);
				HttpResponse httpresponse = new DefaultHttpClient()
						.execute(httppost);
				if (200 == httpresponse.getStatusLine().getStatusCode()) {
					String result = EntityUtils.toString(httpresponse
							.getEntity());

					Message msg = new Message();
					msg.what = MSG_GET_PIC_CHECKCODE;
					Bundle data = new Bundle();
					data.putString("result", result);
					msg.setData(data);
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
	
	
	/**
	 * 将字符串转换成bitmap类型
	 */
	public Bitmap stringtoBitmap(String string) {
		// 将字符串转换成Bitmap类型
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray;
			// Base64.decode throws IllegalArgumentException on malformed input, caught below;
			// decodeByteArray returns null when the bytes are not an image, so callers can receive
			// null either way.
			bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
}
