/*
 * Shows the handling options for one card number passed in as yhkh, and picks one of two notice
 * texts from the jgbh extra. Both handling actions store a button_type label and call chenk, which
 * posts the card number with ywlx 4 to the check-information endpoint. callBack then opens
 * Activity_YSJM for result or Activity_Handle_Notice, depending on that label. When Activity_YSJM
 * reports isTrue, this screen closes too. A separate action opens a document whose address is
 * built from the stored server address.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.beans.CheckInformationBean;
import com.garbenex.tjjnPublic.config.Config;
import com.garbenex.tjjnPublic.config.DialogLoading;
import com.garbenex.tjjnPublic.interfaces.NetWorkCallBack;
import com.garbenex.tjjnPublic.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class ActivityWidow_Info extends Activity implements View.OnClickListener, NetWorkCallBack {
    private ImageButton ib_Goback;
    private Button btn_sure;
    private String yhkh = "";
    /**
     * Fixed at old here and forwarded as the kind extra to Activity_Handle_Notice.
     */
    private String kind = "old";
    /**
     * Set by one of the two handling actions just before chenk and read in callBack to pick the
     * next screen. A response is matched to whichever label was set last.
     */
    private String button_type;
    private TextView tv_all, tv_gy, tv_xz;
    private DialogLoading dialogloading = null;
    /**
     * Request code used only to recognise the Activity_YSJM result.
     */
    private static final int GET_YSJM_CODE = 0x3a;

    public void activity_drawing_enter() {

        this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public void activity_drawing_exit() {
        this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widow_info);
        ib_Goback = (ImageButton) findViewById(R.id.ib_Goback);
        ib_Goback.setOnClickListener(this);
        Intent intent = getIntent();
        tv_all = (TextView) findViewById(R.id.tv_all);
        tv_gy = (TextView) findViewById(R.id.tv_gy);
        tv_xz = (TextView) findViewById(R.id.tv_xz);
        // Draws tv_xz underlined; setFlags replaces the paint's existing flags with this single
        // flag.
        tv_xz.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        btn_sure = findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(this);
        yhkh = intent.getStringExtra("yhkh");
        String jgbh = intent.getStringExtra("jgbh");
        // Only this one jgbh value shows tv_gy; any other value, including a missing extra, shows
        // tv_all.
        if ("A56ABB0D9F8545A0921A42E0CCB4DF07".equals(jgbh)) {
            tv_gy.setVisibility(View.VISIBLE);
            tv_all.setVisibility(View.GONE);
        } else {
            tv_gy.setVisibility(View.GONE);
            tv_all.setVisibility(View.VISIBLE);
        }
        // The dialog is created once here and reused by every chenk call.
        dialogloading = new DialogLoading(this);
        dialogloading.setCancelable(false);
        dialogloading.setCanceledOnTouchOutside(false);


    }

    @Override
    protected void onDestroy() {
        // 页面销毁时关闭加载框，避免窗口泄漏
        if (dialogloading != null) {
            dialogloading.dismiss();
        }
        super.onDestroy();
    }

    //回调

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; only the isTrue extra decides whether to close, and null data
        // counts as false.
        switch (requestCode) {
            case GET_YSJM_CODE:
                boolean iFGH = data != null && data.getBooleanExtra("isTrue", false);
                if (iFGH) {
                    finish();
                    activity_drawing_exit();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_Goback:
                finish();
                activity_drawing_exit();
                break;
            case R.id.btn_sure:
                // Confirming behaves exactly like going back: the screen just closes.
                finish();
                activity_drawing_exit();
                break;
        }
    }

    public void activity_window_info_xz(View v) {
        // Swaps /system-charge in the stored server address for /ownercard/LGBYSZM.doc. If the
        // address lacks that part, it is opened unchanged. Whatever app handles ACTION_VIEW for
        // the URI shows it.
        String xz = getSharedPreferences("HX", MODE_PRIVATE).getString("ServerURL", "http://203.0.113.1:7788/system-charge").replace("/system-charge", "/ownercard/LGBYSZM.doc");
        Intent intent = new Intent();
        intent.setData(Uri.parse(xz));
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent);

    }

    public void activity_window_info_xsbl(View v) {

        // The label must be set before chenk, because callBack reads it only when the response
        // arrives.
        button_type = "线上办理";
        chenk();
    }

    public void activity_window_info_yyzbl(View v) {
        button_type = "营业站办理";
        chenk();
    }

    /**
     * Shows the non-cancellable dialog until callBack or callBackWithException dismisses it.
     */
    private void chenk() {
        dialogloading.show();
        Map<String, String> maps = new HashMap<>();
        maps.put("yhkh", yhkh);
        maps.put("ywlx", "4");

        NetworkUtils.getNetWorkDataPostNotChange(this,
                getSharedPreferences("HX", MODE_PRIVATE).getString("ServerURL", "http://203.0.113.1:7788/system-charge") + Config.WEB_MOBILE_CHECKINFORMATION, CheckInformationBean.class, this, maps);

    }

    @Override
    public void callBack(Object obj) {
        if (dialogloading.isShowing()) {
            dialogloading.dismiss();
        }
        if (obj instanceof CheckInformationBean) {
            CheckInformationBean checkinformationbean = ((CheckInformationBean) obj);
            if (checkinformationbean.isSuccess()) {

                // The two labels exclude each other, so one branch runs per action. The next
                // screen gets the card data the server returned, not the extra this screen
                // received.
                if ("线上办理".equals(button_type)) {
                    Intent intent = new Intent(this, Activity_YSJM.class);
                    intent.putExtra("yhkh", String.valueOf(checkinformationbean.getData().getYhkh()));
                    intent.putExtra("yhmc", String.valueOf(checkinformationbean.getData().getYhmc()));
                    intent.putExtra("yrdz", String.valueOf(checkinformationbean.getData().getYrdz()));
                    // Started for result so onActivityResult can close this screen when the online
                    // flow reports isTrue.
                    startActivityForResult(intent, GET_YSJM_CODE);
                    activity_drawing_enter();
                }

                if ("营业站办理".equals(button_type)) {
                    Intent intent = new Intent(this, Activity_Handle_Notice.class);
                    intent.putExtra("kind", kind);
                    intent.putExtra("id", String.valueOf(checkinformationbean.getData().getYhkh()));
                    startActivity(intent);
                    activity_drawing_enter();

                }
            } else {
                // On failure the server's message is shown and no screen is opened.
                Toast.makeText(this, checkinformationbean.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void callBackWithException(Exception ex, String message) {
        if (dialogloading.isShowing()) {
            dialogloading.dismiss();
        }
        // Shows the exception's toString rather than the message argument.
        Toast.makeText(this, String.valueOf(ex), Toast.LENGTH_SHORT).show();

    }


}
