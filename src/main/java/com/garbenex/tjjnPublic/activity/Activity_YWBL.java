/*
 * Shows a menu of six entries that open other activities, plus a back button that closes this one.
 * onClick dispatches on the view id. Each entry starts its target activity and then applies the
 * right-to-left enter animation, and the back button finishes with the matching exit animation.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garbenex.tjjnPublic.R;

public class Activity_YWBL extends Activity implements View.OnClickListener
{

	private ImageButton ib_goBack;
	private TextView tv_grbt, tv_hfgr, tv_rfjm, tv_ghyw, tv_ysjm,tv_blbj;
	
	public void activity_drawing_enter() {
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public void activity_drawing_exit() {
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ywbl);
		ib_goBack = (ImageButton) findViewById(R.id.ib_goBack);
		ib_goBack.setOnClickListener(this);
		tv_grbt = (TextView) findViewById(R.id.tv_grbt);
		tv_grbt.setOnClickListener(this);
		tv_hfgr = (TextView) findViewById(R.id.tv_hfgr);
		tv_hfgr.setOnClickListener(this);
		tv_rfjm = (TextView) findViewById(R.id.tv_rfjm);
		tv_rfjm.setOnClickListener(this);
		tv_ghyw = (TextView) findViewById(R.id.tv_ghyw);
		tv_ghyw.setOnClickListener(this);
		tv_ysjm = (TextView) findViewById(R.id.tv_ysjm);
		tv_ysjm.setOnClickListener(this);
		tv_blbj= (TextView) findViewById(R.id.tv_blbj);
		tv_blbj.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		Intent intent = null;
		switch (v.getId())
		{
		case R.id.ib_goBack:
			this.finish();
			activity_drawing_exit();
			break;
		case R.id.tv_grbt://个人暂停
			intent = new Intent(Activity_YWBL.this,Activity_Online_Handle_Stop.class);
			// Only this entry and the restart entry below add a "kind" extra ("stop" here,
			// "restart" there). The other entries start their screens with no extras.
			intent.putExtra("kind","stop");
			startActivity(intent);	
			// The transition must be overridden right after startActivity so that it applies to
			// this launch.
			activity_drawing_enter();
			break;
		case R.id.tv_hfgr://个人恢复暂停
			intent=new Intent(Activity_YWBL.this,Activity_Online_Handle_Recover.class);
			intent.putExtra("kind", "restart");
			startActivity(intent);
			activity_drawing_enter();
			break;
		case R.id.tv_rfjm://个人热费减免
			intent=new Intent(Activity_YWBL.this,Activity_Derate.class);
			startActivity(intent);
			activity_drawing_enter();
			break;
		case R.id.tv_ghyw://个人过户
			intent=new Intent(Activity_YWBL.this,ActivityTransfer.class);
			startActivity(intent);
			activity_drawing_enter();
			break;
		case R.id.tv_ysjm:
			intent=new Intent(Activity_YWBL.this,ActivityWidow.class);
			startActivity(intent);
			activity_drawing_enter();
			break;
		case R.id.tv_blbj:
			intent=new Intent(Activity_YWBL.this,ActivityRepair.class);
			startActivity(intent);
			activity_drawing_enter();
			break;
			default:
				break;
		}
	}

}
