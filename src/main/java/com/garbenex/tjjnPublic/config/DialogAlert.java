/*
 * Shows an alert whose title and message come from static fields, so callers set them with
 * setTitleValue and setMsgValue before showing it, and the values stay in place for the next
 * alert. The text is copied into the views each time the dialog is shown, and the window is sized
 * to three quarters of the display width with the background dimmed.
 */
package com.garbenex.tjjnPublic.config;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garbenex.tjjnPublic.R;

public class DialogAlert extends Dialog {

    /**
     * Static view references are filled again on each show, so they point at whichever instance
     * was shown last.
     */
    private static TextView textview_title;
    private static TextView textview_message;
    private static Context context;

    private static String msg_title = "";
    private static String msg_message = "";

    public DialogAlert(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_alert);
        setScreenBrightness();

        // dialog 打开的时候
        this.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                textview_title = (TextView) findViewById(R.id.activity_alert_textview_title);
                textview_message = (TextView) findViewById(R.id.activity_alert_textview_message);

                textview_title.setText(msg_title);
                textview_message.setText(msg_message);
            }
        });
    }

    private void setScreenBrightness() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // Integer math multiplies before dividing, so a 1080-pixel-wide display gives 3240 / 4 =
        // 810.
        lp.width = width * 3 / 4;
        lp.dimAmount = 0.5f;
        window.setAttributes(lp);
    }

    public static void setContext(Context c) {
        context = c;
    }

    public static String getTitleValue() {
        return msg_title;
    }

    public static void setTitleValue(String str_msg) {
        msg_title = str_msg;
    }

    public static String getMsgValue() {
        return msg_message;
    }

    public static void setMsgValue(String str_msg) {
        msg_message = str_msg;
    }

}
