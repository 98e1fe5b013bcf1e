/*
 * Loads the contract text chosen by the "yhkh" and "htlx" extras through NetworkUtils, which
 * reports back through the NetWorkCallBack methods, and shows it as HTML with clickable links.
 * onCreate shows a loading dialog before the request, and both callbacks dismiss it. Each way of
 * leaving returns RESULT_OK with an "isTrue" extra: true from the commit button and false from the
 * back arrow or the back key, so the caller tells acceptance apart by that flag alone.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.beans.GetContractBean;
import com.garbenex.tjjnPublic.config.Config;
import com.garbenex.tjjnPublic.config.DialogLoading;
import com.garbenex.tjjnPublic.interfaces.NetWorkCallBack;
import com.garbenex.tjjnPublic.utils.NetworkUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 合同详情界面
 */
public class Activity_Contract extends Activity implements NetWorkCallBack {

	private TextView tv_showContract;
	private Button btn_commit;
	private ImageButton ib_goback;
	private String htlx;
	private String yhkh;
	// Dialog
	private DialogLoading dialogloading = null;

	/**
	 * 动画
	 */
	public void activity_drawing_enter() {
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public void activity_drawing_exit() {
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contract);
		Intent intent = getIntent();
		htlx = intent.getStringExtra("htlx");
		yhkh = intent.getStringExtra("yhkh");
		ib_goback = (ImageButton) findViewById(R.id.ib_goback);
		ib_goback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The result code is RESULT_OK even for a refusal; only isTrue carries the user's
				// choice.
				intent.putExtra("isTrue", false);
				setResult(RESULT_OK, intent);
				finish();
				activity_drawing_exit();
			}
		});

		tv_showContract = (TextView) findViewById(R.id.tv_showContract);

		btn_commit = (Button) findViewById(R.id.btn_commit);
		btn_commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("isTrue", true);
				setResult(RESULT_OK, intent);
				finish();
				activity_drawing_exit();
			}
		});

		// 加载显示合同内容
		dialogloading = new DialogLoading(Activity_Contract.this);
		dialogloading.setCancelable(false);
		dialogloading.setCanceledOnTouchOutside(false);
		dialogloading.show();
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("yhkh",yhkh);
		map.put("htlx",htlx);
		// The URL joins the saved "ServerURL" preference, or its default, with the contract
		// endpoint, and the response is mapped into a GetContractBean and delivered to callBack.
		NetworkUtils.getNetWorkDataPostNotChange(Activity_Contract.this, getSharedPreferences("HX", MODE_PRIVATE).getString("ServerURL", "http://203.0.113.10:7788/system-charge") + Config.WEB_MOBILE_GET_CONTRACT, GetContractBean.class,this,map);
		
	}

	/**
	 * Back handler wired from the layout; it declines the contract in the same way as the back
	 * key.
	 */
	public void activity_binding_imagebutton_top_back(View v) {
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
		Intent intent = new Intent();
		intent.putExtra("isTrue", false);
		setResult(RESULT_OK, intent);
		finish();
		activity_drawing_exit();
	}

	@Override
	public void callBack(Object obj) {
		// Dismisses the dialog that onCreate showed before the request.
		dialogloading.dismiss();
		if (obj instanceof GetContractBean) {
			GetContractBean getSaleBean = (GetContractBean) obj; 
			if (getSaleBean.isSuccess()) {
				List<GetContractBean.DataBean> data = getSaleBean.getData();
				// Only the first data entry is shown; String.valueOf turns a null htnr into the
				// text "null", which is then rendered.
				tv_showContract.setText(Html.fromHtml(String.valueOf(data.get(0).getHtnr())));
				// 使内容中的链接可点击
				tv_showContract.setMovementMethod(LinkMovementMethod.getInstance());
			}else{
				Toast.makeText(this, getSaleBean.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
		
		
	}

	@Override
	public void callBackWithException(Exception ex, String message) {
		dialogloading.dismiss();
		// Shows the exception's toString form instead of the message argument.
		Toast.makeText(this, String.valueOf(ex), Toast.LENGTH_SHORT).show();
	}
}
