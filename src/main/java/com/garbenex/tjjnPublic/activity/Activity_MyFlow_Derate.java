/*
 * Shows one derate record for the yhkh passed in the intent. On creation it posts yhkh and the
 * stored user id, and the BindDerateBean reply sets jmid, loads an image from fjxddz into
 * ib_derate and fills the xsbz note. The user can accept or reject the result. Each choice asks
 * for confirmation in a custom dialog, then posts jmid, ywlx "3" and a note to the commit
 * endpoint. A successful BindAgainBean reply closes the screen. Both requests report to the same
 * callBack, which tells them apart by bean type. ib_derate(View) saves the shown image to the
 * media store once and opens it in a viewer.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.beans.BindAgainBean;
import com.garbenex.tjjnPublic.beans.BindDerateBean;
import com.garbenex.tjjnPublic.config.Config;
import com.garbenex.tjjnPublic.config.DialogLoading;
import com.garbenex.tjjnPublic.interfaces.NetWorkCallBack;
import com.garbenex.tjjnPublic.utils.NetworkUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class Activity_MyFlow_Derate extends Activity implements View.OnClickListener ,NetWorkCallBack{

    //自定义动画，Activity切换效果
    public void activity_drawing_enter(){
        overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
    }
    public void activity_drawing_exit(){
        overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
    }
    private ImageButton activity_khfw_imagebutton_top_back;
    private Button activity_khfw_button;
    private TextView tv_yhkh;
    private LinearLayout layout_derate;
    private ImageButton ib_derate;
    private EditText et_xsbz;
    /**
     * Set from the first reply and sent with either commit; it stays "" if that reply failed.
     */
    private String jmid = "";
    private String fjxddz = "";
    /**
     * Holds the server's note, with a null value turned into "".
     */
    private String xsbz = "";
    private DialogLoading dialogloading = null;
    private SharedPreferences sharedpreferences = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myflow_derate);
        activity_khfw_imagebutton_top_back = (ImageButton) findViewById(R.id.activity_khfw_imagebutton_top_back);
        activity_khfw_button = (Button) findViewById(R.id.activity_khfw_button);
        tv_yhkh = (TextView)findViewById(R.id.tv_yhkh);
        layout_derate = (LinearLayout)findViewById(R.id.layout_derate);
        ib_derate = (ImageButton)findViewById(R.id.ib_derate);
        et_xsbz = (EditText)findViewById(R.id.et_xsbz);
        activity_khfw_imagebutton_top_back.setOnClickListener(this);
        activity_khfw_button.setOnClickListener(this);

        sharedpreferences = getSharedPreferences("HX", Context.MODE_PRIVATE);
        Intent intent = getIntent();
        // getDeratePicture reads yhkh back from this TextView, so setText must run before the
        // request.
        tv_yhkh.setText(intent.getStringExtra("yhkh"));
        getDeratePicture();
    }

    @Override
    protected void onDestroy() {
        // 页面销毁时关闭加载框，避免窗口泄漏
        if (dialogloading != null) {
            dialogloading.dismiss();
        }
        super.onDestroy();
    }
    private void getDeratePicture(){
        // The dialog is created here before the first request. callBack and callBackWithException
        // call isShowing on this field. Each commit replaces the field with a fresh dialog.
        dialogloading = new DialogLoading(Activity_MyFlow_Derate.this);
        dialogloading.setCancelable(false);
        dialogloading.setCanceledOnTouchOutside(false);
        dialogloading.show();
        Map<String,String> map = new HashMap<String,String>();
        map.put("yhkh",tv_yhkh.getText().toString());
        map.put("userid",sharedpreferences.getString("ID",""));
        // Uses the JSON post variant; the commit requests below use getNetWorkDataPostNotChange.
        NetworkUtils.getNetWorkDataPostJson(Activity_MyFlow_Derate.this, getSharedPreferences("HX", Context.MODE_PRIVATE).getString("ServerURL", "http://203.0.113.1:7788/system-charge") + Config.WEB_MOBILE_GET_DERATE_PICTURE,
                BindDerateBean.class,Activity_MyFlow_Derate.this, map);
    }
    @Override
    public void onClick(View v) {
        // Back finishes the screen without a result.
        if (v.getId() == R.id.activity_khfw_imagebutton_top_back) {
            finish();
            activity_drawing_exit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void callBack(Object obj) {
        // The dialog is dismissed only if it is still showing, so a callback never dismisses it
        // twice.
        if (dialogloading.isShowing()){
            dialogloading.dismiss();
        }
        if (obj instanceof BindDerateBean){
            BindDerateBean bindDerateBean = (BindDerateBean)obj;
            if (bindDerateBean.isSuccess()){
                jmid = bindDerateBean.getData().getJmid();
                fjxddz = bindDerateBean.getData().getFjxddz();
                // Concatenating "" turns a null note into the text "null", which the next check
                // maps back to "". For example: null → "null" → "".
                xsbz = bindDerateBean.getData().getXsbz() + "";
                if (xsbz.equals("null")){
                    xsbz = "";
                }
                et_xsbz.setText(xsbz);
                // layout_derate is shown only when the note is empty and hidden when the server
                // returned text.
                if (xsbz.length() == 0){
                    layout_derate.setVisibility(View.VISIBLE);
                }else {
                    layout_derate.setVisibility(View.GONE);
                }
                // Shows nophoto while the image loads and if loading fails. NO_CACHE and NO_STORE
                // stop Picasso from reading or writing its memory cache for this image.
                Picasso.with(this).load(fjxddz)
                        .placeholder(R.drawable.nophoto)
                        .error(R.drawable.nophoto)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(ib_derate);

            }else {
                Toast.makeText(Activity_MyFlow_Derate.this, bindDerateBean.getMessage(), Toast.LENGTH_SHORT).show();
            }

        }else if (obj instanceof BindAgainBean){
            BindAgainBean bindAgainBean = (BindAgainBean)obj;
            if (bindAgainBean.isSuccess()){
                Toast.makeText(Activity_MyFlow_Derate.this, bindAgainBean.getMessage(), Toast.LENGTH_SHORT).show();
                finish();
                activity_drawing_exit();
            }else {
                Toast.makeText(Activity_MyFlow_Derate.this, bindAgainBean.getMessage(), Toast.LENGTH_SHORT).show();
            }

        }

    }

    @Override
    public void callBackWithException(Exception e, String err) {
        if (dialogloading.isShowing()){
            dialogloading.dismiss();
        }
        // Shows a fixed message; the exception text is not displayed.
        Toast.makeText(Activity_MyFlow_Derate.this, "服务器连接异常", Toast.LENGTH_SHORT).show();
    }

    /**
     * Remembers the last bitmap inserted into the media store and its uri, so repeated taps on the
     * same image reuse the uri.
     */
    private Bitmap savedBitmap;//已存入相册的申请表图片
    private Uri savedUri;
    public void ib_derate(View view){
        System.out.println("申请表");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // ib_derate's drawable must be a BitmapDrawable for this cast to succeed.
        Bitmap	bitmap = ((BitmapDrawable)ib_derate.getDrawable()).getBitmap();
        // Compared by object identity: the same Bitmap reuses savedUri, while a newly loaded image
        // is a different object and is inserted again.
        if (bitmap != savedBitmap) {//同一张图只存一次
            // insertImage returns the new entry's uri as text, or null on failure. On null nothing
            // is opened and the saved pair stays unchanged.
            String url = MediaStore.Images.Media.insertImage(this.getContentResolver(), bitmap, null, null);
            if (url == null) {
                Toast.makeText(Activity_MyFlow_Derate.this, "图片保存失败", Toast.LENGTH_SHORT).show();
                return;
            }
            savedBitmap = bitmap;
            savedUri = Uri.parse(url);
        }
        // ACTION_VIEW with an image MIME type lets the system choose the viewer.
        intent.setDataAndType(savedUri, "image/*");
        startActivity(intent);
    }

    /**
     * Accepting needs only confirmation. The commit sends an empty xsbz whatever the note field
     * holds.
     */
    public void activity_myflow_derate_yes(View view){
        System.out.println("认可结果");
        final View dialogview = LayoutInflater.from(this).inflate(R.layout.activity_dialog, null);
        final Dialog alertdialog = new Dialog(Activity_MyFlow_Derate.this,R.style.dialog);
        alertdialog.setContentView(dialogview);
        Window dialogwindow = alertdialog.getWindow();
        WindowManager.LayoutParams dialoglayoutParams = dialogwindow.getAttributes();
        // An alpha of 0.9 makes the whole dialog window slightly translucent.
        dialoglayoutParams.alpha=0.9f;
        dialogwindow.setAttributes(dialoglayoutParams);
        // The dialog can be closed only with its own buttons.
        alertdialog.setCanceledOnTouchOutside(false);
        alertdialog.setCancelable(false);
        alertdialog.show();
        TextView textview_dialogtitle = (TextView) dialogview.findViewById(R.id.activity_dialog_textview_title);
        textview_dialogtitle.setText("提示");
        TextView textview_message = (TextView) dialogview.findViewById(R.id.activity_dialog_textview_message);
        textview_message.setText("确定认可结果吗？");
        Button button_yes = (Button) dialogview.findViewById(R.id.activity_dialog_button_yes);
        button_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertdialog.dismiss();
                dialogloading = new DialogLoading(Activity_MyFlow_Derate.this);
                dialogloading.setCancelable(false);
                dialogloading.setCanceledOnTouchOutside(false);
                dialogloading.show();
                Map<String,String> map = new HashMap<String,String>();
                map.put("jmid",jmid);
                // Every commit from this screen sends ywlx "3" and the same ywly. The two commits
                // differ only in xsbz.
                map.put("ywlx","3");
                map.put("ywly","掌上用热");
                map.put("xsbz","");
                NetworkUtils.getNetWorkDataPostNotChange(Activity_MyFlow_Derate.this,
                        getSharedPreferences("HX", Context.MODE_PRIVATE).getString("ServerURL", "http://203.0.113.1:7788/system-charge") + Config.WEB_MOBILE_YWBLCOMMIT, BindAgainBean.class,
                        Activity_MyFlow_Derate.this,map);
            }
        });
        Button Button_no = (Button) dialogview.findViewById(R.id.activity_dialog_button_no);
        Button_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertdialog.dismiss();
            }
        });
    }

    public void activity_myflow_derate_no(View view){
        System.out.println("不认可结果");
        // Rejecting requires a note. For example, an empty field only shows a toast and sends
        // nothing.
        if (et_xsbz.getText().toString().length() == 0){
            Toast.makeText(Activity_MyFlow_Derate.this, "请填写协商备注！", Toast.LENGTH_SHORT).show();
        }else {
            final View dialogview = LayoutInflater.from(this).inflate(R.layout.activity_dialog, null);
            final Dialog alertdialog = new Dialog(Activity_MyFlow_Derate.this,R.style.dialog);
            alertdialog.setContentView(dialogview);
            Window dialogwindow = alertdialog.getWindow();
            WindowManager.LayoutParams dialoglayoutParams = dialogwindow.getAttributes();
            dialoglayoutParams.alpha=0.9f;
            dialogwindow.setAttributes(dialoglayoutParams);
            alertdialog.setCanceledOnTouchOutside(false);
            alertdialog.setCancelable(false);
            alertdialog.show();
            TextView textview_dialogtitle = (TextView) dialogview.findViewById(R.id.activity_dialog_textview_title);
            textview_dialogtitle.setText("提示");
            TextView textview_message = (TextView) dialogview.findViewById(R.id.activity_dialog_textview_message);
            textview_message.setText("确定不认可结果吗？");
            Button button_yes = (Button) dialogview.findViewById(R.id.activity_dialog_button_yes);
            button_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the field; the request takes the note from et_xsbz instead.
                    xsbz = "";
                    alertdialog.dismiss();
                    dialogloading = new DialogLoading(Activity_MyFlow_Derate.this);
                    dialogloading.setCancelable(false);
                    dialogloading.setCanceledOnTouchOutside(false);
                    dialogloading.show();
                    Map<String,String> map = new HashMap<String,String>();
                    map.put("jmid",jmid);
                    map.put("ywlx","3");
                    map.put("ywly","掌上用热");
                    // The typed note is read when "yes" is tapped, so edits made while the dialog
                    // was open are included.
                    map.put("xsbz",et_xsbz.getText().toString());
                    NetworkUtils.getNetWorkDataPostNotChange(Activity_MyFlow_Derate.this,
                            getSharedPreferences("HX", Context.MODE_PRIVATE).getString("ServerURL", "http://203.0.113.1:7788/system-charge") + Config.WEB_MOBILE_YWBLCOMMIT, BindAgainBean.class,
                            Activity_MyFlow_Derate.this,map);
                }
            });
            Button Button_no = (Button) dialogview.findViewById(R.id.activity_dialog_button_no);
            Button_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertdialog.dismiss();
                }
            });
        }
    }
}
