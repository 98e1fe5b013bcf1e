/*
 * Shows one message whose title, time and HTML content arrive as intent extras, after full-width
 * characters in them are turned into half-width ones by ToDBC. onCreate fills the three text views
 * and starts a background thread that POSTs to the message-info endpoint with the id appended to
 * the path; that thread only prints the response or the failure to standard output. MHandler runs
 * loading-dialog and result messages on the UI thread and reaches the activity through a weak
 * reference. clickfilter is shared by back navigation and the handler branches. getHtml fills the
 * asset template from readFileData with the same three strings and rewrites image, line-height and
 * font-size attributes.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.config.Config;
import com.garbenex.tjjnPublic.config.DialogLoading;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_MyMessage_Info extends Activity{

	/**
	 * Used as the last path segment of the request URL, so an id of "42" ends the URL with "/42".
	 */
	private String id = "";
	private String sfck = "";
	private String title = null;
	private String createTime = null;
	private String cotent = null;

	private TextView tv_title;
	private TextView tv_time;
	private TextView tv_content;

	private String htmlStr = null;
	private String htmlStr2 = null;

	// Web数据
	private String ServerURL = "";
	private String ServletURL = "";

	/**
	 * True means idle; activityback acts only while it is true, and each handler branch sets it
	 * back to true when it finishes.
	 */
	private boolean clickfilter = false;

	private SharedPreferences sharedpreferences = null;

	private DialogLoading dialogloading = null;

	/**
	 * Built during field initialisation on the main thread, so messages sent to it from any thread
	 * are handled on the UI thread.
	 */
	private MHandler handler = new MHandler(this);

	public void activity_drawing_enter() {
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public void activity_drawing_exit() {
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	private static final int MSG_HIDDEN_LOADING = 0;
	private static final int MSG_SHOW_LOADING = 1;
	private static final int MSG_HIDDEN_LOADING_ERROR = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mymessage_info);
		sharedpreferences = getSharedPreferences("HX", Context.MODE_PRIVATE);
		ServerURL = sharedpreferences.getString("ServerURL", "http://203.0.113.10:7788/system-charge");
		// Base for the request URL; the preference value wins over the built-in default when it
		// has been saved under "HX".
		ServletURL = "" + ServerURL;

		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		// ToDBC calls toCharArray, so a missing "title", "time" or "content" extra throws
		// NullPointerException here.
		title = ToDBC(intent.getStringExtra("title"));
		createTime = ToDBC(intent.getStringExtra("time"));
		cotent = ToDBC(intent.getStringExtra("content"));
		sfck = intent.getStringExtra("sfck");

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_content = (TextView) findViewById(R.id.tv_content);

		tv_title.setText(title);
		tv_time.setText(createTime);
		tv_content.setText(Html.fromHtml(cotent));
		// Without LinkMovementMethod the links parsed by Html.fromHtml would render but not
		// respond to taps.
		tv_content.setMovementMethod(LinkMovementMethod.getInstance());

		// Set before the thread starts so the back button works while the request is still
		// pending.
		clickfilter = true;
		new mobile_mymessage_info().start();
	}

	public void activity_mymessage_info_button(View view) {
		
	}
	
	public void activity_mymessage_info_imagebutton_top_back(View view) {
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

	@Override
	public void onBackPressed() {
		activityback();
	}

	public void activityback() {
		if (clickfilter) {
			clickfilter = false;
			
			finish();
			activity_drawing_exit();
			clickfilter = true;
		}
	}

	// 与服务器交互
	private class mobile_mymessage_info extends Thread {
		public void run() {
			// The request has no body parameters; the id travels only in the path.
			HttpPost httppost = new HttpPost(ServletURL + Config.WEB_MOBILE_MYMESSAGE_INFO + "/" + id);

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			try {
				httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				// 30 s to connect and 60 s waiting for data; a timeout lands in the catch block.
				httppost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httppost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
				HttpResponse httpresponse = new DefaultHttpClient().execute(httppost);
				if (200 == httpresponse.getStatusLine().getStatusCode()) {
					String result = EntityUtils.toString(httpresponse.getEntity());
					System.out.println(result);
				} else {
					System.out.println("失败如404");
				}
			} catch (Exception e) {
				System.out.println("网络连接异常");
			}
		}
	}

	static class MHandler extends Handler {
		/**
		 * Weak so a queued message does not keep a finished activity alive; handleMessage returns
		 * early once it has been collected.
		 */
		WeakReference<Activity_MyMessage_Info> outerClass;

		MHandler(Activity_MyMessage_Info activity) {
			outerClass = new WeakReference<Activity_MyMessage_Info>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			Activity_MyMessage_Info activity = outerClass.get();
			if (activity == null) return;//页面已回收

			Bundle bundle = new Bundle();
			JSONObject jsonObject = new JSONObject();
			JSONArray jsonArray = new JSONArray();

			switch (msg.what) {
			case MSG_SHOW_LOADING:
				activity.dialogloading = new DialogLoading(activity);
				activity.dialogloading.setCancelable(false);
				activity.dialogloading.setCanceledOnTouchOutside(false);
				activity.dialogloading.show();
				break;
			case MSG_HIDDEN_LOADING_ERROR:
				// Depends on an earlier MSG_SHOW_LOADING having created dialogloading.
				activity.dialogloading.dismiss();
				Toast.makeText(activity, "连接失败，请重试！", Toast.LENGTH_SHORT).show();
				activity.clickfilter = true;
				break;
			case MSG_HIDDEN_LOADING:
				activity.dialogloading.dismiss();

				// 解析
				String result = msg.getData().getString("result");

				try {
					jsonObject = new JSONObject(result);

					// optString gives "" for a missing key and "true" for both a JSON boolean true
					// and the string "true", so either form counts as success.
					String success = jsonObject.optString("success");
					String message = jsonObject.optString("message");

					if ("true".equals(success)) {
						Toast.makeText(activity, "成功！", Toast.LENGTH_SHORT).show();
						// Must be true before activityback, which finishes the page only while the
						// flag is set.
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
			default:
				break;
			}
		}
	}

	public String getHtml() {
		/** 直接读取asset文件夹下的html文件 **/
		htmlStr = readFileData();

		// The asset is expected to hold three %s slots, filled in the order title, time, content.
		htmlStr2 = String.format(htmlStr, title, createTime, cotent);

		String regEx = "g.*?style=\".*?\"";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(htmlStr2);

		m.find();

		// 修改图片显示大小
		String regEx2 = "width=\"\\d+\" height=\"\\d+\"";
		Pattern p2 = Pattern.compile(regEx2);
		Matcher m2 = p2.matcher(htmlStr2);
		if (m2.find()) {
			// Removes every width/height pair, e.g. <img width="640" height="480" src="a.png">
			// becomes <img  src="a.png">.
			htmlStr2 = htmlStr2.replaceAll("width=\"\\d+\" height=\"\\d+\"", "");
		}

		String regEx3 = "<img";
		Pattern p3 = Pattern.compile(regEx3);
		Matcher m3 = p3.matcher(htmlStr2);
		if (m3.find()) {
			// Every image is then given a width of 80% of its container.
			htmlStr2 = htmlStr2.replaceAll("<img", "<img width=\"80%\"");
		}

		// 统一行高
		p3 = Pattern.compile(regEx3);
		m3 = p3.matcher(htmlStr2);
		// This rewrite, and the font-size one below, run only when the page contains an <img>;
		// then every style attribute on the page, not only those on images, becomes line-height
		// 150%.
		if (m3.find()) {
			htmlStr2 = htmlStr2.replaceAll("style=\".*?\"", "style=\"line-height:150%\"");
		}

		// 增大字体
		p3 = Pattern.compile(regEx3);
		m3 = p3.matcher(htmlStr2);
		if (m3.find()) {
			htmlStr2 = htmlStr2.replaceAll("size=\"1\"", "size=\"4\"");
		}

		return htmlStr2;
	}

	// 读取index.html方法
	public String readFileData() {
		String result = "";
		try {
			InputStream in = getResources().getAssets().open("index.html");
			// available() is taken as the whole file length and the bytes are read in one call; on
			// any exception the method returns "".
			int lenght = in.available();
			byte[] buffer = new byte[lenght];
			in.read(buffer);
			in.close();
			result = EncodingUtils.getString(buffer, HTTP.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 转半角的函数(DBC case) 全角空格为12288，半角空格为32 其他字符半角(33-126)与全角(65281-65374)的对应关系是：均相差65248
	 * 
	 * @param input
	 *            任意字符串
	 * @return 半角字符串
	 * 
	 */
	public static String ToDBC(String input) {
		// Maps the full-width space 12288 to 32 and shifts 65281–65374 down by 65248, e.g. '！'
		// (65281) becomes '!' (33); all other characters are left unchanged.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}
}
