/*
 * Shows the step-by-step progress of one business item. onCreate reads ywlx, ywzt and, when ywlx
 * is "1", id from the launching intent. It then shows a loading dialog the user cannot cancel,
 * posts ywlx (and id) to the flow-detail endpoint through NetworkUtils with this activity as the
 * callback, and sets the title from ywlx. callBack draws the steps: the first entry fills
 * tv_start, middle entries are inflated into ll_viewHolder as reached or not reached, and the last
 * two entries set the end label and icon. clickfilter stays false until onCreate finishes, so back
 * presses before then are ignored.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.beans.MyFlowDetailBean;
import com.garbenex.tjjnPublic.config.Config;
import com.garbenex.tjjnPublic.config.DialogLoading;
import com.garbenex.tjjnPublic.interfaces.NetWorkCallBack;
import com.garbenex.tjjnPublic.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class Activity_MyFlow_Info extends Activity implements NetWorkCallBack{
	
	private TextView tv_start;
	
	private TextView tv_end;
	
	private LinearLayout ll_viewHolder;
	
	private ImageView iv_showJD;
	
	private TextView tv_title;
	
	private String ywzt;
	
	private String ywlx;
	
	private boolean clickfilter=false;
	
	private DialogLoading dialogloading = null;
	
	private String id="";
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myflow_info);
		tv_start=(TextView) findViewById(R.id.tv_start);
		tv_end=(TextView) findViewById(R.id.tv_end);
		ll_viewHolder=(LinearLayout) findViewById(R.id.ll_viewHolder);
		iv_showJD=(ImageView) findViewById(R.id.iv_showJD);
		Intent intent=getIntent();
		ywlx=intent.getStringExtra("ywlx");
		ywzt=intent.getStringExtra("ywzt");
		// id is read only for ywlx "1" and is sent only in that case.
		if("1".equals(ywlx)){
			id=intent.getStringExtra("id");
		}
		dialogloading = new DialogLoading(this);
		dialogloading.setCancelable(false);
		dialogloading.setCanceledOnTouchOutside(false);
		dialogloading.show();
		Map <String, String> maps = new HashMap<String, String>();
		maps.put("ywlx", ywlx);
		if("1".equals(ywlx)){
			maps.put("id", id);
		}
		// The base address comes from the "HX" preferences with a fallback and has the endpoint
		// path appended; the parsed MyFlowDetailBean arrives in callBack, and failures arrive in
		// callBackWithException.
		NetworkUtils.getNetWorkDataPostNotChange(this, getSharedPreferences("HX", MODE_PRIVATE).getString("ServerURL", "http://203.0.113.10:7788/system-charge")+Config.WEB_MOBILE_GET_MYFLOWDETAIL, MyFlowDetailBean.class, this,maps);
		tv_title=(TextView) findViewById(R.id.tv_title);
		if("0".equals(ywlx)){
			tv_title.setText("二次验证");
		}else if ("1".equals(ywlx)) {
			tv_title.setText("停供申请");
		}else if ("2".equals(ywlx)) {
			tv_title.setText("恢复供热申请");
		}else if ("3".equals(ywlx)) {
			tv_title.setText("减免申请");
		}else if ("4".equals(ywlx)) {
			tv_title.setText("遗孀减免申请");
		}else if ("5".equals(ywlx)) {
			tv_title.setText("过户申请");
		}
		clickfilter=true;
	}

	/**
	 * activity启动进入动画
	 */
	public void activity_drawing_enter(){
		// Called right after finish() or startActivity so that it sets the animation for that
		// transition.
		this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * activity关闭退出动画
	 */
	public void activity_drawing_exit(){
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	/**
	 * 返回
	 */
	public void activity_mymessage_info_imagebutton_top_back(View view){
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
	
	/**
	 * 启动返回方法
	 */
	public void activityback(){
		// finish() does not stop this method, so the flag is set back at once; it only blocks
		// calls made before onCreate sets it to true.
		if(clickfilter){
			clickfilter=false;
			finish();
			activity_drawing_exit();
			clickfilter=true;
		}
	}
	
	
	public void activity_mymessage_info_button(View v) {
	}

	@Override
	public void callBack(Object obj) {
		if(dialogloading.isShowing()){
			dialogloading.dismiss();
		}
		if(obj instanceof MyFlowDetailBean){
			MyFlowDetailBean myFlowDetailBean=(MyFlowDetailBean)obj;
			if(myFlowDetailBean.isSuccess()){
				// 当前业务状态对应的序号
				int truelength=1;
				for(int i=0;i<myFlowDetailBean.getData().size();i++){
					if(ywzt.equals(String.valueOf(myFlowDetailBean.getData().get(i).getYWZT()))){
						truelength=Integer.parseInt(myFlowDetailBean.getData().get(i).getXH());
					}
				}
				// For five entries, index 0 fills tv_start, indices 1 and 2 become rows, and index
				// 3 handles the end using entries 3 and 4, then the loop breaks. With two entries
				// the i==0 branch wins at index 0, so the end label is set only when there are
				// three or more entries.
				for(int i=0;i<myFlowDetailBean.getData().size();i++){
					// XH must parse as an integer for every entry visited; otherwise
					// NumberFormatException leaves callBack.
					int xh=Integer.parseInt(myFlowDetailBean.getData().get(i).getXH());
					if(i==0){
						tv_start.setText(String.valueOf(myFlowDetailBean.getData().get(i).getNR()));
					}else if(i>0&&i<myFlowDetailBean.getData().size()-2){
						// With truelength 3, rows with XH 2 and 3 use the chosen layout and a row
						// with XH 4 uses the unchosen one.
						if(xh>truelength){
							View unchooseitemview=LayoutInflater.from(this).inflate(R.layout.flow_item_unchoose_layout,null);
							TextView tv_nr=(TextView) unchooseitemview.findViewById(R.id.tv_nr);
							tv_nr.setText(String.valueOf(myFlowDetailBean.getData().get(i).getNR()));
							ll_viewHolder.addView(unchooseitemview);
						}else {
							View chooseitemview=LayoutInflater.from(this).inflate(R.layout.flow_item_choose_layout,null);
							TextView tv_nr=(TextView) chooseitemview.findViewById(R.id.tv_nr);
							tv_nr.setText(String.valueOf(myFlowDetailBean.getData().get(i).getNR()));
							ll_viewHolder.addView(chooseitemview);
						}
					}else if(i==myFlowDetailBean.getData().size()-2){
						// When the last entry is the current step, the end shows the last entry's
						// NR in red with the reached icon.
						int curxh=Integer.parseInt(myFlowDetailBean.getData().get(myFlowDetailBean.getData().size()-1).getXH());
						if(curxh==truelength){
							tv_end.setText(String.valueOf(myFlowDetailBean.getData().get(i+1).getNR()));
							iv_showJD.setImageResource(R.mipmap.endtouchflow);
							tv_end.setTextColor(Color.RED);
						}else{
							// Otherwise the second-to-last entry is shown: dark text with the
							// reached icon if it is the current step, and light text with the
							// not-reached icon if it is not.
							int notendxh=Integer.parseInt(myFlowDetailBean.getData().get(myFlowDetailBean.getData().size()-2).getXH());
							if(notendxh==truelength){
								tv_end.setText(String.valueOf(myFlowDetailBean.getData().get(i).getNR()));
								tv_end.setTextColor(Color.parseColor("#333333"));
								iv_showJD.setImageResource(R.mipmap.endtouchflow);
							}else {
								tv_end.setText(String.valueOf(myFlowDetailBean.getData().get(i).getNR()));
								tv_end.setTextColor(Color.parseColor("#999999"));
								iv_showJD.setImageResource(R.mipmap.enduntouchflow);
							}
						}
						break;
					}
				}
			}else{
				Toast.makeText(this, myFlowDetailBean.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void callBackWithException(Exception ex, String message) {
		if(dialogloading.isShowing()){
			dialogloading.dismiss();
		}
		// Shows the exception's toString text.
		Toast.makeText(this, String.valueOf(ex), Toast.LENGTH_SHORT).show();
	}

}
