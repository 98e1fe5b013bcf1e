/*
 * Shows a menu of four text entries and a back button. Each entry opens Activity_GGFW_Info with a
 * "type" extra from "1" to "4" that picks the page shown there. The activity is its own click
 * listener and dispatches on the view id. It also reads the server base from the "HX" preferences.
 * Its weakly held handler opens a loading dialog or, on an error message, closes it with a toast.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.config.DialogLoading;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 便民服务
 */
public class Activity_GGFW extends Activity implements View.OnClickListener {
	/**
	 * Handler codes: 1 opens the loading dialog, and 2 closes it with a connection-failure toast.
	 */
	private static final int MSG_HIDDEN_LOADING_ADVERTISEMENTPICTURE = 0;
	private static final int MSG_SHOW_LOADING = 1;
	private static final int MSG_HIDDEN_LOADING_ERROR = 2;
	private String ServerURL = "";// 请求服务地址
	private String ServletURL = "";// 请求地址
	private boolean clickfilter = false;
	private SharedPreferences sharedpreferences = null;
	private DialogLoading dialogloading = null;
	private MHandler handler = new MHandler(this);
	private ImageButton ib_goBack;// 返回
	private TextView tv_rdwt, tv_yrcs, tv_gzxx, tv_zcfg;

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
		setContentView(R.layout.activity_ggfw);
		ib_goBack = (ImageButton) findViewById(R.id.ib_goBack);
		// Each clickable view registers this activity as its listener, so every tap goes through
		// onClick.
		ib_goBack.setOnClickListener(this);
		tv_rdwt = (TextView) findViewById(R.id.tv_rdwt);
		tv_rdwt.setOnClickListener(this);
		tv_yrcs = (TextView) findViewById(R.id.tv_yrcs);
		tv_yrcs.setOnClickListener(this);
		tv_gzxx = (TextView) findViewById(R.id.tv_gzxx);
		tv_gzxx.setOnClickListener(this);
		tv_zcfg = (TextView) findViewById(R.id.tv_zcfg);
		tv_zcfg.setOnClickListener(this);
		sharedpreferences = getSharedPreferences("HX",
				MODE_PRIVATE);
		// The server base is read from the "HX" preferences.
		ServerURL = sharedpreferences.getString("ServerURL", "http://203.0.113.10:7788/system-charge");
		ServletURL = "" + ServerURL;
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
		Intent intent = null;
		// The four entries differ only in the type string. Activity_GGFW_Info maps 1 to 4 to a
		// title and article page; any other value would leave its web view empty.
		switch (v.getId()) {
		case R.id.ib_goBack:
			// The exit slide is set right after finish so the reverse animation plays as this
			// screen closes.
			this.finish();
			activity_drawing_exit();
			break;
		case R.id.tv_rdwt:// 热点问题
			intent = new Intent();
			intent.setClass(this, Activity_GGFW_Info.class);
			intent.putExtra("type", "1");
			startActivity(intent);
			// The slide-in must be overridden right after startActivity to apply to this launch.
			activity_drawing_enter();
			break;
		case R.id.tv_yrcs:// 用热常识
			intent = new Intent();
			intent.setClass(this, Activity_GGFW_Info.class);
			intent.putExtra("type", "2");
			startActivity(intent);
			activity_drawing_enter();
			break;
		case R.id.tv_gzxx:// 故障信息
			intent = new Intent();
			intent.setClass(this, Activity_GGFW_Info.class);
			intent.putExtra("type", "3");
			startActivity(intent);
			activity_drawing_enter();
			break;
		case R.id.tv_zcfg:// 政策法规
			intent = new Intent();
			intent.setClass(this, Activity_GGFW_Info.class);
			intent.putExtra("type", "4");
			startActivity(intent);
			activity_drawing_enter();
			break;
		default:
			break;
		}
	}

	/*************************************** handle函数开始 ***************************************/
	static class MHandler extends Handler {
		WeakReference<Activity_GGFW> outerClass;

		MHandler(Activity_GGFW activity) {
			outerClass = new WeakReference<Activity_GGFW>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final Activity_GGFW activity = outerClass.get();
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
				// The dismiss relies on MSG_SHOW_LOADING having been handled first to set
				// dialogloading.
				activity.dialogloading.dismiss();
				Toast.makeText(activity, "连接失败，请重试！", Toast.LENGTH_SHORT)
						.show();
				activity.clickfilter = true;
				break;
			}
		}
	}
}
