/*
 * Shows three values passed in the launching intent: yhkh, yhmc and yrdz. The screen closes from
 * the back or confirm button with the exit animation. activity_sqgh_button_ok opens
 * Activity_SQGH_Info with yhkh for a result, and this screen closes itself only when that result
 * carries "isTrue" set to true.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.config.DialogLoading;

public class Activity_SQGH extends Activity implements View.OnClickListener {
	private ImageButton ib_Goback;//返回
	private Button btn_sure;
	private TextView tv_yhkh;
	private TextView tv_yhmc;
	private TextView tv_yrdz;
	/**
	 * Request code that ties onActivityResult to the Activity_SQGH_Info launch.
	 */
	private final static int GET_GH_CODE=0x39;
//-------------------------------------------------------------------------------------------
	
    private DialogLoading dialogloading =null;//加载动画
    
  //-------------------------------------------------------------------------------------------
    //动画方法，界面进入动画
    public void activity_drawing_enter(){
    	overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
    //动画方法，界面退出动画
    public void activity_drawing_exit(){
    	overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
  //-------------------------------------------------------------------------------------------
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sqgh);
    	//界面初始化
        ib_Goback = (ImageButton)findViewById(R.id.activity_sqgh_imagebutton);
        ib_Goback.setOnClickListener(this);
        btn_sure = (Button) findViewById(R.id.activity_sqgh_button);
        btn_sure.setOnClickListener(this);
        tv_yhkh = (TextView) findViewById(R.id.activity_sqgh_button_textview_yhkh);
        tv_yhmc = (TextView) findViewById(R.id.activity_sqgh_button_textview_yhmc);
        tv_yrdz = (TextView) findViewById(R.id.activity_sqgh_button_textview_yrdz);
        // The dialog is configured here so that the user cannot dismiss it, but it is never shown.
        dialogloading = new DialogLoading(this);// 加载动画
        dialogloading.setCancelable(false);
        dialogloading.setCanceledOnTouchOutside(false);
        
        // Any missing extra gives null, which setText shows as an empty view.
        Intent intent=getIntent();
        tv_yhkh.setText(intent.getStringExtra("yhkh"));
        tv_yhmc.setText(intent.getStringExtra("yhmc"));
        tv_yrdz.setText(intent.getStringExtra("yrdz"));
	}
	@Override
	public void onClick(View v) {
		// Both buttons simply close the screen with the exit animation, and no result is set.
		switch(v.getId()){
			case R.id.activity_sqgh_imagebutton:
				finish();
				activity_drawing_exit();
			break;
			case R.id.activity_sqgh_button:
				finish();
				activity_drawing_exit();
			default:
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case GET_GH_CODE:
			// A missing "isTrue" extra counts as false, so the screen stays open.
			Boolean IFGH=data.getBooleanExtra("isTrue", false);
			if (IFGH) {//如果验证成功
				finish();
				activity_drawing_exit();
			}
			break;
		default:
			break;
		}
	}
	public void activity_sqgh_button_ok(View view){
		// Only the card value yhkh is forwarded. The screen's closing then depends on the result
		// delivered to onActivityResult.
		Intent intent = new Intent(Activity_SQGH.this, Activity_SQGH_Info.class);
		intent.putExtra("yhkh", tv_yhkh.getText().toString());
		startActivityForResult(intent, GET_GH_CODE);
		activity_drawing_enter();
	}
}
