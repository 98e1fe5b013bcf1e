/*
 * Lets a user pick one of their bound houses and carry its card number and jgbh on to
 * ActivityWidow_Info. Tapping ll_chooseHouse shows a blocking loading dialog and posts the stored
 * user ID to the binding-list endpoint. callBack turns the response into a quoted id/name list and
 * opens Activity_Select_List for result with request code 0. onActivityResult reads the chosen row
 * index back and fills the four TextViews from listData, so listData must still hold the response
 * the list was built from. btn_sure then passes the shown yhkh and the kept jgbh onward.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.beans.HandleOnlineBean;
import com.garbenex.tjjnPublic.config.Config;
import com.garbenex.tjjnPublic.config.DialogLoading;
import com.garbenex.tjjnPublic.interfaces.NetWorkCallBack;
import com.garbenex.tjjnPublic.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityWidow extends Activity implements View.OnClickListener, NetWorkCallBack {
    private ImageButton ib_Goback;
    private Button btn_sure;
    private RelativeLayout ll_chooseHouse;
    private TextView tv_yhkh, tv_hzxm, tv_yrdz, tv_yzzt;
    private DialogLoading dialogloading = null;
    private SharedPreferences sharedpreferences = null;
    /**
     * Set only by a successful callBack and indexed by the row number returned from the select
     * screen. Both come from the same response, which keeps the index in range.
     */
    private List<HandleOnlineBean.DataBean> listData;
    /**
     * Null until a house has been chosen; btn_sure forwards it as it is, so pressing it first
     * sends a null jgbh extra.
     */
    private String jgbh;

    /**
     * Called straight after startActivity so the next screen slides in from the right;
     * overridePendingTransition affects only the transition just started or finished.
     */
    public void activity_drawing_enter() {

        this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Paired with finish() to slide this screen out to the right, reversing the enter animation.
     */
    public void activity_drawing_exit() {
        this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widow);
        // All reads use the private HX preferences file: ID supplies appUserId and ServerURL the
        // base address of requests.
        sharedpreferences = getSharedPreferences("HX", Context.MODE_PRIVATE);


        initView();
    }

    @Override
    protected void onDestroy() {
        // 页面销毁时关闭加载框，避免窗口泄漏
        if (dialogloading != null) {
            dialogloading.dismiss();
        }
        super.onDestroy();
    }

    private void initView() {

        ib_Goback = findViewById(R.id.ib_Goback);
        ib_Goback.setOnClickListener(this);
        btn_sure = findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(this);
        ll_chooseHouse = findViewById(R.id.ll_chooseHouse);
        ll_chooseHouse.setOnClickListener(this);
        tv_yhkh = findViewById(R.id.tv_yhkh);
        tv_hzxm = findViewById(R.id.tv_hzxm);
        tv_yrdz = findViewById(R.id.tv_yrdz);
        tv_yzzt = findViewById(R.id.tv_yzzt);

    }

    //回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result without data or not RESULT_OK, including the user backing out of the list,
        // shows the retry toast.
        if (data != null && resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    if (data == null) {
                        Toast.makeText(this, "选取失败请重试", Toast.LENGTH_SHORT).show();
                    } else {
                        // The select screen hands back an id such as 2_1, meaning row 2 with
                        // isbind 1; the part before the underscore is the row index into listData.
                        String da = data.getStringExtra("select");
                        // Strings of length 0 or 1 are ignored and leave the fields as they were.
                        if (da.length() > 1) {
                            int position = Integer.parseInt(da.split("_")[0]);
                            tv_yhkh.setText(String.valueOf(listData.get(position).getYhkh()));
                            tv_hzxm.setText(String.valueOf(listData.get(position).getYhmc()));
                            tv_yrdz.setText(String.valueOf(listData.get(position).getYrdz()));
                            jgbh = String.valueOf(listData.get(position).getJgbh());
                            // isbind 0 or 3 shows as 未验证, 1 as 已验证 and 2 as 验证中; any other value
                            // leaves the status blank. callBack uses the same mapping for the list
                            // labels.
                            String isBind = "";
                            if ("0".equals(listData.get(position).getIsbind()) || "3".equals(listData.get(position).getIsbind())) {
                                isBind = "未验证";
                            } else if ("1".equals(listData.get(position).getIsbind())) {
                                isBind = "已验证";
                            } else if ("2".equals(listData.get(position).getIsbind())) {
                                isBind = "验证中";
                            }
                            tv_yzzt.setText(isBind);

                        }
                    }
                    break;
            }
        } else {
            Toast.makeText(this, "选取失败请重试", Toast.LENGTH_SHORT).show();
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
                // Forwards the card-number field's current text, so with no house chosen this
                // sends whatever the field already shows.
                Intent intent = new Intent(this, ActivityWidow_Info.class);
                intent.putExtra("yhkh", tv_yhkh.getText().toString());

                intent.putExtra("jgbh", jgbh);
                startActivity(intent);
                activity_drawing_enter();
                break;
            case R.id.ll_chooseHouse:
                // A new dialog is made for each request so callBack can dismiss it; it cannot be
                // cancelled, which blocks further taps while waiting.
                dialogloading = new DialogLoading(this);
                dialogloading.setCancelable(false);
                dialogloading.setCanceledOnTouchOutside(false);
                dialogloading.show();
                Map<String, String> map = new HashMap<>();
                map.put("appUserId", sharedpreferences.getString("ID", ""));
                // Falls back to the default base address when ServerURL was never saved; the
                // response is parsed into HandleOnlineBean and delivered to callBack or
                // callBackWithException.
                NetworkUtils.getNetWorkDataPostNotChange(this,
                        getSharedPreferences("HX", Context.MODE_PRIVATE).getString("ServerURL", "http://203.0.113.1:7788/system-charge") + Config.WEB_MOBILE_BINDING_LIST, HandleOnlineBean.class, this, map);
                break;
        }
    }

    @Override
    public void callBack(Object obj) {
        if (dialogloading.isShowing()) {
            dialogloading.dismiss();
        }
        if (obj instanceof HandleOnlineBean) {
            final HandleOnlineBean getSaleBean = (HandleOnlineBean) obj;
            if (getSaleBean.isSuccess()) {
                listData = getSaleBean.getData();
                // Each row becomes a map whose values carry literal double quotes. For example,
                // row 2 with isbind 1 gets id "2_1" and a name of card number, holder name and
                // （已验证）. The whole list is sent as its toString text.
                List<Map<String, String>> listSave = new ArrayList<Map<String, String>>();
                for (int i = 0; i < getSaleBean.getData().size(); i++) {
                    String isBind = "";
                    if ("0".equals(getSaleBean.getData().get(i).getIsbind()) || "3".equals(getSaleBean.getData().get(i).getIsbind())) {
                        isBind = "未验证";
                    } else if ("1".equals(getSaleBean.getData().get(i).getIsbind())) {
                        isBind = "已验证";
                    } else if ("2".equals(getSaleBean.getData().get(i).getIsbind())) {
                        isBind = "验证中";
                    }
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("id", "\"" + i + "_" + getSaleBean.getData().get(i).getIsbind() + "\"");
                    map.put("name", "\"" + getSaleBean.getData().get(i).getYhkh() + " " + getSaleBean.getData().get(i).getYhmc() +
                            "（" + isBind + "）" + "\"");
                    listSave.add(map);
                }
                Intent intent = new Intent();
                intent.setClass(this, Activity_Select_List.class);
                intent.putExtra("select", "");
                intent.putExtra("show", "");
                intent.putExtra("list", String.valueOf(listSave));
                // id and name are passed as the key names used in each row map.
                intent.putExtra("id", "id");
                intent.putExtra("name", "name");
                // Request code 0 is the only case onActivityResult handles.
                startActivityForResult(intent, 0);
                activity_drawing_enter();

            } else {
                // A failed response only shows the server's message; listData keeps its earlier
                // value.
                Toast.makeText(this, getSaleBean.getMessage(), Toast.LENGTH_SHORT).show();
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
