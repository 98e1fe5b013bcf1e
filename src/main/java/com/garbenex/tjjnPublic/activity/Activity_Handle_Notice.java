/*
 * Shows what to bring for a service request and which office handles it. The "kind" extra picks
 * the notice text: restart replaces it, old appends to the laid-out text and rep keeps it. It also
 * decides whether the lookup is keyed by the "grs" extra or by the "id" extra sent as yhkh.
 * onCreate shows a non-cancelable loading dialog and posts the lookup through NetworkUtils. As the
 * NetWorkCallBack, this activity closes the dialog in either callback, then fills in the office
 * name, address and phone or shows a toast.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.beans.StationInformationBean;
import com.garbenex.tjjnPublic.config.Config;
import com.garbenex.tjjnPublic.config.DialogLoading;
import com.garbenex.tjjnPublic.interfaces.NetWorkCallBack;
import com.garbenex.tjjnPublic.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 办理须知页
 */

public class Activity_Handle_Notice extends Activity implements NetWorkCallBack {


    /**
     * Intent extras read in onCreate. kind must be present, since the lookup below calls
     * kind.equals.
     */
    private String kind,yhkh,grs;
    private TextView tv_companyName,tv_address ,tv_phone  ,content;
    private ImageButton ib_goback;
    private DialogLoading dialogloading = null;

    // 进入动画
    public void activity_drawing_enter() {
        this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    // 退出动画
    public void activity_drawing_exit() {
        this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }




    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handle_notice);
        Intent intent = getIntent();
        kind = intent.getStringExtra("kind");
        yhkh = intent.getStringExtra("id");
        grs = intent.getStringExtra("grs");
        tv_companyName = (TextView) findViewById(R.id.tv_companyName);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_phone  = (TextView) findViewById(R.id.tv_phone);
        content  = (TextView) findViewById(R.id.content);
        // The constant comes first in each comparison, so a null kind matches no branch here
        // without throwing.
        if(("restart").equals(kind)){
            content.setText("办理恢复供热房屋的产权证明原件，房主有效身份证明原件；委托他人办理的，还需提供房主出具的授权委托书，受托人的有效身份证件原件。");
        }else if(("old").equals(kind)){
            // The last character of the laid-out text is cut and a clause naming the application
            // form is added. A text ending in 。 therefore ends in ，申请表。 instead. An empty text
            // would make substring throw.
            String s  = content.getText().toString();
            content.setText(s.substring(0, s.length() - 1) + "，申请表。");
        }else if(("rep").equals(kind)){

        }

        ib_goback = (ImageButton) findViewById(R.id.ib_goback);
        ib_goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                activityback();
                activity_drawing_exit();
            }
        });

        // 显示loading
        dialogloading = new DialogLoading(this);
        dialogloading.setCancelable(false);
        dialogloading.setCanceledOnTouchOutside(false);
        dialogloading.show();
        Map<String, String> maps = new HashMap<String, String>();
        // rep keys the lookup by grs; every other kind sends the id extra as yhkh.
        if(kind.equals("rep")){
            maps.put("grs", grs);
        }else{
            maps.put("yhkh", yhkh);
        }
        // This posts to the server base plus Config.WEB_MOBILE_STATIONINFORMATION and expects a
        // StationInformationBean back through callBack or callBackWithException.
        NetworkUtils.getNetWorkDataPostNotChange(Activity_Handle_Notice.this, getSharedPreferences("HX", MODE_PRIVATE).getString("ServerURL", "http://203.0.113.10:7788/system-charge")
                        + Config.WEB_MOBILE_STATIONINFORMATION, StationInformationBean.class,
                this, maps);
    }


    public void activity_binding_imagebutton_top_back(View v) {
        this.activityback();
    }

    @Override
    protected void onDestroy() {
        // 页面销毁时关闭加载框，避免窗口泄漏
        if (dialogloading != null) {
            dialogloading.dismiss();
        }
        super.onDestroy();
    }

    public void onBackPressed() {
        this.activityback();
    }

    /**
     * This screen has no click filter, so each call finishes the activity and plays the exit
     * slide.
     */
    public void activityback() {
            this.finish();
            activity_drawing_exit();
    }
    @Override
    public void callBack(Object obj) {
        // The dialog is closed for any result. A result of another type is then ignored.
        if (dialogloading.isShowing()) {
            dialogloading.dismiss() ;
        }
        if (obj instanceof  StationInformationBean){
            StationInformationBean stationInformationBean = (StationInformationBean) obj;
            // Address and phone pass through String.valueOf, and the name is joined to its suffix,
            // so a null field shows as the text null.
            if (stationInformationBean.isSuccess()) {
                tv_companyName.setText(stationInformationBean.getData().getJgmc() + "办理业务");
                tv_address.setText(String.valueOf(stationInformationBean.getData().getJgdz()));
                tv_phone.setText(String.valueOf(stationInformationBean.getData().getJgdh()));
            }else{
                Toast.makeText(Activity_Handle_Notice.this,stationInformationBean.getMessage(),Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void callBackWithException(Exception ex, String message) {
        if (dialogloading.isShowing()) {
            dialogloading.dismiss() ;
        }
        // The toast shows the exception's string form. The message argument is not displayed.
        Toast.makeText(Activity_Handle_Notice.this,String.valueOf(ex),Toast.LENGTH_SHORT).show();
    }
}
