/*
 * A menu screen for invoice tasks that opens the invoice-apply or invoice-download screen, or
 * closes itself. The card number and name it receives in the intent are passed on only to the
 * apply screen. One onClick method handles all three views by their id, and each listener is
 * registered in onCreate.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garbenex.tjjnPublic.R;

/**
*@Description：发票业务界面
*/
public class Activity_FPYW extends Activity implements View.OnClickListener{
    /**
     * Read in onCreate from the "yhkh" and "name" extras and passed on under the same keys when
     * the apply screen starts.
     */
    private String yhkh;
    private String yhmc;
    private TextView tv_fpxz;
    private TextView tv_fpsq;
    private ImageButton ib_goBack;
    //点击事件
    @Override
    public void onClick(View v) {
        // Dispatches by the id of the view that was clicked. Each screen is started first, and the
        // transition is set right after, so that it applies to that change of screen.
        switch (v.getId()) {
            case R.id.tv_fpsq:
                Intent intentApply = new Intent();
                intentApply.setClass(Activity_FPYW.this, Activity_Ticket_Apply.class);
                intentApply.putExtra("name",yhmc);
                intentApply.putExtra("yhkh",yhkh);
                startActivity(intentApply);
                activity_drawing_enter();
                break;
            case R.id.tv_fpxz:
                Intent intentDownload = new Intent();
                intentDownload.setClass(Activity_FPYW.this, Activity_Ticket_Download.class);
                startActivity(intentDownload);
                activity_drawing_enter();
                break;
            case R.id.ib_goBack:
                finish();
                // Called after finish, so the left-to-right animation applies to this screen
                // closing.
                activity_drawing_exit();
        }
    }

    // 转场动画（从右进入）
    public void activity_drawing_enter() {
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    // 转场动画（从左出去）
    public void activity_drawing_exit() {
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fpyw);
        //返回按钮
        ib_goBack = findViewById(R.id.ib_goBack);
        ib_goBack.setOnClickListener(this);
        Intent intent = getIntent();
        yhkh = intent.getStringExtra("yhkh");
        yhmc = intent.getStringExtra("name");

        tv_fpsq = findViewById(R.id.tv_fpsq);
        tv_fpsq.setOnClickListener(this);
        tv_fpxz = findViewById(R.id.tv_fpxz);
        tv_fpxz.setOnClickListener(this);
        
    }



}
