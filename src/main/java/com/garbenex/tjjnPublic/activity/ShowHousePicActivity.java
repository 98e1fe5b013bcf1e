/*
 * Shows three fixed guide images, each loaded with Picasso from a fixed path under the saved
 * server URL (or the built-in default), with a back button that ends the screen with the exit
 * animation.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.garbenex.tjjnPublic.R;
import com.squareup.picasso.Picasso;

public class ShowHousePicActivity extends Activity {

    private ImageView iv_picOne,iv_picTwo,iv_picThree;
    private ImageButton ib_goback;

    /** 调用该函数实现窗体切换动画 */
    public void activity_drawing_enter(){
        overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
    }
    /** 调用该函数实现窗体切换动画 */
    public void activity_drawing_exit(){
        overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_house_pic);
        initView();
        // Each image path is appended to this base, so a stored base URL must not end with a
        // slash.
        String base = getSharedPreferences("HX", MODE_PRIVATE).getString("ServerURL", "http://203.0.113.10:7788/system-charge");
        Picasso.with(this).load(base + "/templates/jsp/apk/houseBase.jpg").into(iv_picOne);
        Picasso.with(this).load(base + "/templates/jsp/apk/owner.jpg").into(iv_picTwo);
        Picasso.with(this).load(base + "/templates/jsp/apk/baseInfo.png").into(iv_picThree);
    }

    private void initView() {
        iv_picOne = (ImageView) findViewById(R.id.iv_picOne);
        iv_picTwo = (ImageView) findViewById(R.id.iv_picTwo);
        iv_picThree = (ImageView) findViewById(R.id.iv_picThree);
        ib_goback = (ImageButton) findViewById(R.id.ib_goback);
        ib_goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() comes before the transition override so that the exit animation
                // applies.
                finish();
                activity_drawing_exit();
            }
        });
    }
}
