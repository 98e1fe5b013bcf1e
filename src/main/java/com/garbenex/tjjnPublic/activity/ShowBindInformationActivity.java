/*
 * Shows the details of one binding, where the card number, name and address come from the
 * launching Intent. It then fetches the binding's two house photos and two card photos from the
 * server. onCreate fills in the text, shows a modal loading dialog and asks NetworkUtils to POST
 * the id. NetworkUtils reports back through callBack or callBackWithException, and each of them
 * dismisses the dialog. A successful callBack stores the four image URLs and loads them with
 * Picasso. Tapping a thumbnail opens ShowImageActivity with that URL.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.beans.BindInformationBean;
import com.garbenex.tjjnPublic.config.Config;
import com.garbenex.tjjnPublic.config.DialogLoading;
import com.garbenex.tjjnPublic.interfaces.NetWorkCallBack;
import com.garbenex.tjjnPublic.utils.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class ShowBindInformationActivity extends Activity implements View.OnClickListener, NetWorkCallBack {

    private ImageButton ib_GoBack;
    private TextView tv_yhkh, tv_yhxm, tv_address;
    private ImageView iv_HousePic1, iv_HousePic2, iv_CardPic1, iv_CardPic2;
    /**
     * Set only by a successful callBack; until then they are null, and a tap passes a null
     * "imgUrl".
     */
    private String housePic1, housePic2, cardPic1, cardPic2;
    private DialogLoading dialogloading = null;
    private String id;
    private String yhkh;
    private String yrdz;
    private String yhxm;

    /**
     * 调用该函数实现窗体切换动画
     **/
    public void activity_drawing_enter() {
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * 调用该函数实现窗体切换动画
     **/
    public void activity_drawing_exit() {
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_bind_information);
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        yhkh = intent.getStringExtra("yhkh");
        yrdz = intent.getStringExtra("yrdz");
        // The name arrives under the "yhmc" extra but is stored in yhxm.
        yhxm = intent.getStringExtra("yhmc");

        initView();
        tv_yhkh.setText(yhkh);
        tv_yhxm.setText(yhxm);
        tv_address.setText(yrdz);
        // Created before the request is issued, so both callback methods can dismiss it without a
        // null check.
        dialogloading = new DialogLoading(ShowBindInformationActivity.this);
        dialogloading.setCancelable(false);
        dialogloading.setCanceledOnTouchOutside(false);
        dialogloading.show();
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        // The request goes to the saved server URL (or the built-in default) plus the
        // bind-information path, and the reply is mapped to BindInformationBean with this activity
        // as the callback.
        NetworkUtils.getNetWorkDataPostNotChange(ShowBindInformationActivity.this, getSharedPreferences("HX", MODE_PRIVATE).getString("ServerURL", "http://203.0.113.10:7788/system-charge") + Config.WEB_MOBILE_GET_BINDINFORMATION, BindInformationBean.class, this, map);
    }

    private void initView() {
        ib_GoBack = (ImageButton) findViewById(R.id.ib_GoBack);
        ib_GoBack.setOnClickListener(this);
        tv_yhkh = (TextView) findViewById(R.id.tv_yhkh);
        tv_yhxm = (TextView) findViewById(R.id.tv_yhxm);
        tv_address = (TextView) findViewById(R.id.tv_address);
        iv_HousePic1 = (ImageView) findViewById(R.id.iv_HousePic1);
        iv_HousePic2 = (ImageView) findViewById(R.id.iv_HousePic2);
        iv_CardPic1 = (ImageView) findViewById(R.id.iv_CardPic1);
        iv_CardPic2 = (ImageView) findViewById(R.id.iv_CardPic2);
        iv_HousePic1.setOnClickListener(this);
        iv_HousePic2.setOnClickListener(this);
        iv_CardPic1.setOnClickListener(this);
        iv_CardPic2.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // 页面销毁时关闭加载框，避免窗口泄漏
        if (dialogloading != null) {
            dialogloading.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
        activity_drawing_exit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_GoBack:
                finish();
                activity_drawing_exit();
                break;
            case R.id.iv_HousePic1:
                // Each thumbnail opens the full-screen viewer with its own stored URL.
                Intent intentHousePic1 = new Intent(this, ShowImageActivity.class);
                intentHousePic1.putExtra("imgUrl", housePic1);
                startActivity(intentHousePic1);
                activity_drawing_enter();
                break;
            case R.id.iv_HousePic2:
                Intent intentHousePic2 = new Intent(this, ShowImageActivity.class);
                intentHousePic2.putExtra("imgUrl", housePic2);
                startActivity(intentHousePic2);
                activity_drawing_enter();
                break;
            case R.id.iv_CardPic1:
                Intent intentCardPic1 = new Intent(this, ShowImageActivity.class);
                intentCardPic1.putExtra("imgUrl", cardPic1);
                startActivity(intentCardPic1);
                activity_drawing_enter();
                break;
            case R.id.iv_CardPic2:
                Intent intentCardPic2 = new Intent(this, ShowImageActivity.class);
                intentCardPic2.putExtra("imgUrl", cardPic2);
                startActivity(intentCardPic2);
                activity_drawing_enter();
                break;
            default:
                break;
        }
    }

    @Override
    public void callBack(Object obj) {
        dialogloading.dismiss();
        if (obj instanceof BindInformationBean) {
            BindInformationBean getSaleBean = (BindInformationBean) obj;
            boolean isSuccess = getSaleBean.isSuccess();
            if (isSuccess) {
                // Only the first data entry is read, and String.valueOf turns a null field into
                // the text "null", which Picasso then tries to load.
                housePic1 = String.valueOf(getSaleBean.getData().get(0).getHousePic1());
                housePic2 = String.valueOf(getSaleBean.getData().get(0).getHousePic2());
                cardPic1 = String.valueOf(getSaleBean.getData().get(0).getCardPic1());
                cardPic2 = String.valueOf(getSaleBean.getData().get(0).getCardPic2());
                Log.i("error", housePic1);
                Log.i("error1", housePic2);
                Log.i("error2", cardPic1);
                Log.i("error3", cardPic2);
                Picasso.with(this).load(housePic1).into(iv_HousePic1);
                Picasso.with(this).load(housePic2).into(iv_HousePic2);
                Picasso.with(this).load(cardPic1).into(iv_CardPic1);
                Picasso.with(this).load(cardPic2).into(iv_CardPic2);
            } else {
                // On failure, the server's message is shown instead of the images.
                Toast.makeText(this, getSaleBean.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void callBackWithException(Exception ex, String message) {
        // Shows the exception's own text, because the message argument is not used.
        dialogloading.dismiss();
        Toast.makeText(this, String.valueOf(ex), Toast.LENGTH_SHORT).show();
    }


}
