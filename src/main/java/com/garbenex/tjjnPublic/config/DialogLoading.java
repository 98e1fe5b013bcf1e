/*
 * Shows a dimmed, slightly see-through loading dialog whose image spins without end once the
 * dialog appears. onCreate sets the layout and the window look, then registers a show listener, so
 * the spin starts each time the dialog is shown rather than when it is built.
 */
package com.garbenex.tjjnPublic.config;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenex.tjjnPublic.R;

public class DialogLoading extends Dialog {

    private static TextView textview;
    private static ImageView imageview;
    private static Context context;

    private static String msg;


    public DialogLoading(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_loading);
        setScreenBrightness();

        // dialog 打开的时候
        this.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ImageView image = (ImageView) findViewById(R.id.dialog_loading_imageview);
                // Both pivots are 0.5 relative to the image, so it turns about its own center from
                // 0 to 360 degrees.
                Animation mRotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);//Animation.RELATIVE_TO_SELF是指旋转中心轴是相对于自身
                mRotate.setRepeatCount(Animation.INFINITE);//设置无限循环
                // With linear timing each full turn takes 1000 ms, a steady 0.36 degrees per
                // millisecond.
                mRotate.setDuration(1000);
                mRotate.setInterpolator(new LinearInterpolator());//让匀速动起来，否则是缓慢开始->加速->缓慢的效果
                image.startAnimation(mRotate);
            }
        });
    }

    private void setScreenBrightness() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.5f;
        // An alpha of 0.9 draws the window at 90 percent opacity, while a dimAmount of 0.5 darkens
        // what lies behind it.
        lp.alpha = 0.9f;
        window.setAttributes(lp);
    }

    public static void setContext(Context c) {
        context = c;
    }

    public static String getMsg() {
        return msg;
    }

    public static void setMsg(String str_msg) {
        msg = str_msg;
    }

}
