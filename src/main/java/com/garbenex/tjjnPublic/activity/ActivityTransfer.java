/*
 * Screen where the user enters a card number and picks online or service-station handling. Both
 * buttons store button_type and call chenk. chenk posts the card number with ywlx "5" to the
 * check-information endpoint. On success, callBack uses the stored button_type to open
 * Activity_SQGH with the returned card number, name and address, or Activity_Handle_Notice with
 * kind "user" and the card number as "id". On a server failure or network error it shows a toast.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.beans.CheckInformationBean;
import com.garbenex.tjjnPublic.config.Config;
import com.garbenex.tjjnPublic.config.DialogLoading;
import com.garbenex.tjjnPublic.interfaces.NetWorkCallBack;
import com.garbenex.tjjnPublic.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

/*
 * 功能：按用户卡号核对信息后办理业务
 */
public class ActivityTransfer extends Activity implements View.OnClickListener,NetWorkCallBack {


    /**
     * Slide-in transition, applied after starting the next screen.
     */
    public void activity_drawing_enter() {
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
    /**
     * Reverse transition, applied after finish().
     */
    public void activity_drawing_exit() {
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    private ImageButton ib_Goback;
    private Button btn_sure; 




    private EditText et_yhkh;

    /**
     * Sent as "kind" to Activity_Handle_Notice; ActivityRepair sends "rep" in the same extra.
     */
    private String kind="user";

    /**
     * Made non-cancelable below, so it stays until a callback or onDestroy dismisses it.
     */
    private DialogLoading dialogloading=null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);
        ib_Goback = (ImageButton) findViewById(R.id.ib_Goback);
        ib_Goback.setOnClickListener(this);
        btn_sure=(Button)findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(this);

        et_yhkh=(EditText)findViewById(R.id.activity_transfer_button_edittext_yhkh);

        dialogloading=new DialogLoading(this);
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

    /**
     * The back button and the confirm button both just close this screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_Goback:
                finish();
                activity_drawing_exit();
                break;
            case R.id.btn_sure:
                finish();
                activity_drawing_exit();
                break;

            default:
                break;
        }
    }



    /**
     * Holds the last handling button tapped; callBack reads it when the check result arrives.
     */
    private String button_type;

    //线上办理
    public void activity_transfer_button_xsbl(View v) {
        button_type = "线上办理";
        chenk();
    }
    //营业站办理
    public void activity_transfer_button_yyzbl(View v) {
        button_type = "营业站办理";
        chenk();
    }

    /**
     * An empty card number stops here with a toast, before any dialog or request.
     */
    private void chenk() {
        if (et_yhkh.getText().toString().length() == 0) {
            Toast.makeText(this, "请填写用户卡号！", Toast.LENGTH_SHORT).show();
            return;
        }
        dialogloading.show();
        Map<String,String> maps=new HashMap<String,String>();
        maps.put("yhkh", et_yhkh.getText().toString());
        maps.put("ywlx", "5");
        // The URL is the "ServerURL" value from the "HX" preferences (or a fallback) plus
        // Config.WEB_MOBILE_CHECKINFORMATION; the response arrives as a CheckInformationBean.
        NetworkUtils.getNetWorkDataPostNotChange(this, getSharedPreferences("HX", MODE_PRIVATE).getString("ServerURL", "http://203.0.113.10:7788/system-charge") + Config.WEB_MOBILE_CHECKINFORMATION, CheckInformationBean.class,this,maps);
    }
    @Override
    public void callBack(Object obj) {
        if (dialogloading.isShowing()){
            dialogloading.dismiss();
        }


        // Responses of any other type only close the dialog.
        if (obj instanceof CheckInformationBean) {
            CheckInformationBean checkinformationbean=(CheckInformationBean)obj;
            if (checkinformationbean.isSuccess()) {

                // The two ifs are independent, but button_type holds one value at a time, so at
                // most one screen opens.
                if ("线上办理".equals(button_type)) {
                    Intent intent = new Intent(this, Activity_SQGH.class);
                    // Appending "" turns each value into a String, so a null field is sent as the
                    // text "null".
                    intent.putExtra("yhkh", checkinformationbean.getData().getYhkh()+"");
                    intent.putExtra("yhmc", checkinformationbean.getData().getYhmc()+"");
                    intent.putExtra("yrdz", checkinformationbean.getData().getYrdz()+"");
                    startActivity(intent);
                    activity_drawing_enter();
                }
                if ("营业站办理".equals(button_type)) {
                    Intent intent = new Intent(this, Activity_Handle_Notice.class);
                    intent.putExtra("kind", kind);
                    // Station handling sends only the card number returned by the server, not the
                    // typed text.
                    intent.putExtra("id", checkinformationbean.getData().getYhkh()+"");
                    startActivity(intent);
                    activity_drawing_enter();
                }
            }else{
                // On a server-side failure the bean's message is shown and the user stays on this
                // screen.
                Toast.makeText(this, checkinformationbean.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void callBackWithException(Exception ex,String message) {
        if (dialogloading.isShowing()){
            dialogloading.dismiss();
        }
        Toast.makeText(this, String.valueOf(ex), Toast.LENGTH_SHORT).show();
    }
}
