/*
 * Displays one image from the "imgUrl" extra, with a top bar that hides on its own. A tap on the
 * image toggles between the bar shown with a normal window and a fullscreen window without the
 * bar. hideTitle keeps a single pending hide task on a lazily built main-thread Handler. It
 * restarts the 5-second countdown each time the bar is shown.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garbenex.tjjnPublic.R;
import com.squareup.picasso.Picasso;

public class ShowImageActivity extends Activity {

    private ImageView iv;
    private ImageButton ib_GoBack;
    private RelativeLayout rl_top;
    private Handler handler;

    /**
     * 调用该函数实现窗体切换动画
     */
    public void activity_drawing_enter() {
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * 调用该函数实现窗体切换动画
     */
    public void activity_drawing_exit() {
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        // The screen starts with the window not fullscreen so the top bar is visible until the
        // first auto-hide.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        iv = (ImageView) findViewById(R.id.iv);
        ib_GoBack = (ImageButton) findViewById(R.id.ib_GoBack);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        ib_GoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                activity_drawing_exit();
            }
        });
        Intent intent = getIntent();
        String url = intent.getStringExtra("imgUrl");
        Picasso.with(this).load(url).into(iv);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The auto-hide sets the bar to INVISIBLE, not VISIBLE, so a tap after it shows
                // the bar again, as does a tap after the tap-hide sets it to GONE.
                if (rl_top.getVisibility() == View.VISIBLE) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    rl_top.setVisibility(View.GONE);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    rl_top.setVisibility(View.VISIBLE);
                    // Showing the bar schedules a new auto-hide; hiding it by tap leaves any
                    // pending hide in place, and that hide then just repeats the same hidden
                    // state.
                    hideTitle();
                }
            }
        });
        hideTitle();
    }

    /**
     * Hides the bar and switches to fullscreen; it runs on the main thread through handler.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            rl_top.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Each call cancels any pending hide and schedules a new one, so at most one is pending. For
     * example, after opening at t=0 and showing the bar again at t=3 s, it hides at t=8 s, not t=5
     * s.
     */
    private void hideTitle() {
        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 5000);
    }

    @Override
    public void onBackPressed() {
        // The exit animation applies to this screen's finish, just as with the back button.
        finish();
        activity_drawing_exit();
    }
}
