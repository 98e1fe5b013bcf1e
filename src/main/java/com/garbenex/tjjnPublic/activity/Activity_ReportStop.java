/*
 * Shows the entry page for stopping or resuming heating, set up entirely from the caller's Intent
 * extras. The "success" extra decides whether the online-application row or the hint panel is
 * shown, and "kind" picks the title: "stop" gives the stop title and any other value, null
 * included, gives the resume title. The online row forwards the account extras to
 * Activity_Stop_Heat_Addition, while the notice row passes only kind and id to
 * Activity_Handle_Notice. The activity adds itself to MyApplication on create and removes itself
 * in activityback, which the back key and both back buttons call.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenex.tjjnPublic.MyApplication;
import com.garbenex.tjjnPublic.R;


public class Activity_ReportStop extends Activity {

	//供热报停
    private ImageButton ib_goback;
    private RelativeLayout rl_yyzbl,rl_zxbl;
    private LinearLayout ll_applyHint;
    private TextView tv_Title,tv_Online_Line,tv_message;
	/**
	 * Values copied from Intent extras in onCreate. yhkh is read from the "id" extra and address
	 * from "yrdz"; the others use their own names as keys.
	 */
	private String kind,yhkh,name,address,message,cardbh,housebh;
	/**
	 * False when the caller did not pass "success".
	 */
	private boolean success;
	
	@SuppressWarnings("static-access")
	public void activity_drawing_enter() {
		// 进入动画
		overridePendingTransition(R.anim.in_from_right,
                R.anim.out_to_left);
	}
	
	@SuppressWarnings("static-access")
	public void activity_drawing_exit() {
		// 退出动画
		overridePendingTransition(R.anim.in_from_left,
                R.anim.out_to_right);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reportstop);
        
        //放入activity
        MyApplication.getInstance().addActivity(this);

        //供热报停、恢复供热
 		Intent intent=getIntent();
 		kind=intent.getStringExtra("kind");
 		yhkh=intent.getStringExtra("id");
 		name=intent.getStringExtra("name");
 		housebh=intent.getStringExtra("housebh");
 		cardbh=intent.getStringExtra("cardbh");
 		address=intent.getStringExtra("yrdz");
 		message=intent.getStringExtra("message");
 		success=intent.getBooleanExtra("success", false);
 		
	   	ll_applyHint = (LinearLayout) findViewById(R.id.ll_applyHint);
	   	rl_zxbl = (RelativeLayout) findViewById(R.id.rl_zxbl);
	   	tv_Online_Line = (TextView) findViewById(R.id.tv_Online_Line);
	   	tv_message = (TextView) findViewById(R.id.tv_message);
 		// On success the online row and its divider line are shown and the hint is hidden;
 		// otherwise the reverse.
 		if(success){
 			ll_applyHint.setVisibility(View.GONE);
 			rl_zxbl.setVisibility(View.VISIBLE);
 			tv_Online_Line.setVisibility(View.VISIBLE);
 		}else{
 			ll_applyHint.setVisibility(View.VISIBLE);
 			rl_zxbl.setVisibility(View.GONE);
 			tv_Online_Line.setVisibility(View.GONE);
 		}

    	tv_Title = (TextView) findViewById(R.id.tv_Title);
 		if("stop".equals(kind)){
		    tv_Title.setText("供热报停");
 		}else{
 			tv_Title.setText("恢复供热");
 		}
	    
 		tv_message.setText(message);
 		
    	ib_goback = (ImageButton) findViewById(R.id.ib_goback);
		ib_goback.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
		 		activityback();
				activity_drawing_exit();
			}
		 }
		);
		//路由到线上报停
 		rl_zxbl.setOnClickListener(new View.OnClickListener()
		  {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Activity_ReportStop.this, Activity_Stop_Heat_Addition.class);
                
                // The extras are forwarded under the same keys this screen read them from, so the
                // next screen receives the same values.
                intent.putExtra("id", yhkh);
	  	        intent.putExtra("name", name);
	  	        intent.putExtra("yrdz", address);
	  	        intent.putExtra("kind", kind);
	  	        intent.putExtra("housebh", housebh);
	  	        intent.putExtra("cardbh", cardbh);
                
                startActivity(intent);
                activity_drawing_enter();
			}

	  	  }
	  	);
		//路由到办理须知页面
 		rl_yyzbl = (RelativeLayout) findViewById(R.id.rl_yyzbl);
 		rl_yyzbl.setOnClickListener(new View.OnClickListener()
		  {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Activity_ReportStop.this, Activity_Handle_Notice.class);
                intent.putExtra("kind", kind);
                intent.putExtra("id", yhkh);
                startActivity(intent);
                activity_drawing_enter();
			}

	  	  }
	  	);
    }
    
    
	public void activity_binding_imagebutton_top_back(View v) {
		activityback();
	}
	
	@Override
	public void onBackPressed() {
    	activityback();
	}
	
	public void activityback(){
		// Removed from the application's activity list before finishing so that list does not keep
		// a finished activity.
		MyApplication.getInstance().removeActivity(this);
		this.finish();
		activity_drawing_exit();
	}
	
}
