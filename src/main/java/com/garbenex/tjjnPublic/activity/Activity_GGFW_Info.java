/*
 * Shows one article list in a WebView, chosen by the "type" extra that Activity_GGFW sets. Each of
 * the values 1 to 4 sets a title and loads a fixed page with its own typeid. Links tapped in the
 * page load in the same WebView, and the back key walks that history before it leaves the screen.
 * Like its caller, it reads the server base from the "HX" preferences and keeps a weakly held
 * handler for loading and error messages.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.config.DialogLoading;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 热点问题 用热常识 故障信息 政策法规 页面
 */
public class Activity_GGFW_Info extends Activity implements View.OnClickListener {
	private static final int MSG_HIDDEN_LOADING_ADVERTISEMENTPICTURE = 0;
	private static final int MSG_SHOW_LOADING = 1;
	private static final int MSG_HIDDEN_LOADING_ERROR = 2;
	private String ServerURL = "";// 请求服务地址
	private String ServletURL = "";// 请求地址
	private boolean clickfilter = false;
	private SharedPreferences sharedpreferences = null;
	private DialogLoading dialogloading = null;
	private MHandler handler = new MHandler(this);
	private TextView tv_top;
	private WebView wv_wv;
	private ImageButton ib_goBack;// 返回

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
		setContentView(R.layout.activity_ggfw_info);
		ib_goBack = (ImageButton) findViewById(R.id.ib_goBack);
		ib_goBack.setOnClickListener(this);
		tv_top = (TextView) findViewById(R.id.activity_ggfw_info);
		wv_wv = (WebView) findViewById(R.id.activity_ggfw_info_wv);
		// Returning true after loadUrl keeps every link inside this WebView instead of handing it
		// to another app.
		wv_wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		WebSettings webSettings = wv_wv.getSettings();
		// Scripts, app cache and DOM storage are on for the loaded pages. LOAD_DEFAULT uses cached
		// pages while they are valid and the network otherwise.
		webSettings.setJavaScriptEnabled(true);// 设置支持Javascript
		webSettings.setAppCacheEnabled(true);// 设置启用缓存
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDomStorageEnabled(true); // 开启DOM
		sharedpreferences = getSharedPreferences("HX",
				MODE_PRIVATE);
		// The base is read from the "HX" preferences, with a built-in default.
		ServerURL = sharedpreferences.getString("ServerURL", "http://203.0.113.10:7788/system-charge");
		ServletURL = "" + ServerURL;
		// Types 1, 2, 3 and 4 load typeid 1, 3, 4 and 5 in that order. A missing or unknown type
		// matches no branch, so the title stays as laid out and the WebView stays blank.
		String type = getIntent().getStringExtra("type");
		if ("1".equals(type)) {// 热点问题
			tv_top.setText("热点问题");
			wv_wv.loadUrl("http://portal.example/tpl/article.php?typeid=1");
		}
		if ("2".equals(type)) {// 用热常识
			tv_top.setText("用热常识");
			wv_wv.loadUrl("http://portal.example/tpl/article.php?typeid=3");
		}
		if ("3".equals(type)) {// 故障信息
			tv_top.setText("故障信息");
			wv_wv.loadUrl("http://portal.example/tpl/article.php?typeid=4");
		}
		if ("4".equals(type)) { // 政策法规
			tv_top.setText("政策法规");
			wv_wv.loadUrl("http://portal.example/tpl/article.php?typeid=5");
		}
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_goBack:
			// The reverse slide is applied right after finish.
			this.finish();
			activity_drawing_exit();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Example: the start page plus two followed links gives a three-page history. Two back
		// presses return to the start page, and the third has no history left, so it goes to the
		// default handling and leaves the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv_wv.canGoBack()) {
			wv_wv.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/*************************************** handle函数开始 ***************************************/
	static class MHandler extends Handler {
		WeakReference<Activity_GGFW_Info> outerClass;

		MHandler(Activity_GGFW_Info activity) {
			outerClass = new WeakReference<Activity_GGFW_Info>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final Activity_GGFW_Info activity = outerClass.get();
			if (activity == null) return;//页面已回收
			Bundle b = null;
			JSONObject json = new JSONObject();
			JSONArray array = new JSONArray();
			switch (msg.what) {
			// 显示等待框信息
			case MSG_SHOW_LOADING:
				activity.dialogloading = new DialogLoading(activity);
				activity.dialogloading.setCancelable(false);// 不能使用返回键取消
				activity.dialogloading.setCanceledOnTouchOutside(false);// 不能使用点击外部取消
				activity.dialogloading.show();
				break;
			case MSG_HIDDEN_LOADING_ERROR:
				// The dismiss relies on a loading message having set dialogloading first.
				activity.dialogloading.dismiss();
				Toast.makeText(activity, "连接失败，请重试！", Toast.LENGTH_SHORT)
						.show();
				activity.clickfilter = true;
				break;
			}
		}
	}
}
