/*
 * Lets the user pick one of their linked heating accounts and start a request to restore heating,
 * or to stop it when the intent's kind is "stop". Tapping the house row loads the account list
 * from the server and hands it to Activity_Select_List, and onActivityResult stores the picked
 * "index_status" value in yhkh. Submitting checks that status, records the index in position and
 * asks the server to check the account; callBack then opens Activity_ReportStop with that
 * account's details. listData and position are shared between the click handler and callBack, and
 * both requests go through NetworkUtils with this activity as the callback.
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

import com.garbenex.tjjnPublic.MyApplication;
import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.beans.CheckInformationBean;
import com.garbenex.tjjnPublic.beans.HandleOnlineBean;
import com.garbenex.tjjnPublic.config.Config;
import com.garbenex.tjjnPublic.config.DialogLoading;
import com.garbenex.tjjnPublic.interfaces.NetWorkCallBack;
import com.garbenex.tjjnPublic.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 恢复供热业务
 */

public class Activity_Online_Handle_Recover extends Activity implements View.OnClickListener, NetWorkCallBack {

    /**
     * Holds the picker's selection as "index_status", for example "2_1"; it stays null until a
     * choice longer than one character comes back.
     */
    private String yhkh;
    private String kind;
    /**
     * Index into listData of the submitted account; it is set just before the check request and
     * read again when that reply arrives.
     */
    private int position;
    /**
     * Filled from the last successful list reply before the picker opens, so it is always set
     * whenever yhkh is.
     */
    private List<HandleOnlineBean.DataBean> listData;
    private TextView tv_YWKind, tv_showHouse;
    private RelativeLayout ll_chooseHouse;
    private ImageButton ib_goback;
    private Button btn_commit;
    private DialogLoading dialogloading = null;
    private SharedPreferences sharedpreferences = null;

    // activity切换效果
    public void activity_drawing_enter() {
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    // activity切换效果
    public void activity_drawing_exit() {
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handle_online_recover);
        // Registers in the app-wide activity stack; activityback removes it again.
        MyApplication.getInstance().addActivity(this);
        tv_YWKind = (TextView) findViewById(R.id.tv_YWKind);
        kind = getIntent().getStringExtra("kind");
        // Only the exact string "stop" switches the heading; any other or missing kind shows the
        // restore heading.
        if ("stop".equals(kind)) {
            tv_YWKind.setText("申请停热业务概述");
        } else {
            tv_YWKind.setText("恢复供热业务概述");
        }
        //初始化 loaclStroage
        sharedpreferences = getSharedPreferences("HX", Context.MODE_PRIVATE);
        ib_goback = (ImageButton) findViewById(R.id.ib_goback);
        ib_goback.setOnClickListener(this);
        ll_chooseHouse = (RelativeLayout) findViewById(R.id.ll_chooseHouse);
        ll_chooseHouse.setOnClickListener(this);
        tv_showHouse = (TextView) findViewById(R.id.tv_showHouse);
        btn_commit = (Button) findViewById(R.id.btn_commit);
        btn_commit.setOnClickListener(this);
    }

    //通用自定义鼠标事件
    public void activity_binding_imagebutton_top_back(View view) {
        activityback();

    }

    //重写返回键事件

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
        activityback();

    }

    //返回java处理类
    public void activityback() {
        // 从activity堆中移除自己
        MyApplication.getInstance().removeActivity(this);
        finish();
        activity_drawing_exit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker, or one that returns no intent, only shows a retry toast, and yhkh
        // keeps its previous value.
        if (data == null || resultCode != Activity.RESULT_OK) {
            Toast.makeText(this, "选取失败请重试", Toast.LENGTH_SHORT).show();
        } else {
            switch (requestCode) {
                case 0:
                    if (data == null) {
                        Toast.makeText(this, "选取失败请重试", Toast.LENGTH_SHORT).show();
                    } else {
                        String da = data.getStringExtra("select");
                        // Empty or one-character values are ignored, so a usable pair such as
                        // "0_1" must come back.
                        if (da.length() > 1) {
                            yhkh = da;
                            String s = data.getStringExtra("show");
                            // The display text is cut at the first full-width bracket, which drops
                            // the verification status from the label.
                            tv_showHouse.setText(s.split("（")[0]);
                        }
                    }
                    break;
            }

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_goback:
                activityback();
                break;
            case R.id.ll_chooseHouse:
                dialogloading = new DialogLoading(this);
                dialogloading.setCancelable(false);
                dialogloading.setCanceledOnTouchOutside(false);
                dialogloading.show();

                // The list request sends the stored user ID, or an empty string if none is saved,
                // and its reply reaches callBack as a HandleOnlineBean.
                Map<String, String> map = new HashMap<String, String>();
                String id = sharedpreferences.getString("ID", "");
                map.put("appUserId", id);
                NetworkUtils.getNetWorkDataPostNotChange(Activity_Online_Handle_Recover.this, getSharedPreferences("HX", Context.MODE_PRIVATE).getString("ServerURL", "http://203.0.113.1:7788/system-charge") + Config.WEB_MOBILE_BINDING_LIST,
                        HandleOnlineBean.class, Activity_Online_Handle_Recover.this, map);
                break;
            case R.id.btn_commit:
                // Because equals is called on the literal, this check also works when yhkh is
                // null.
                if ("".equals(yhkh) || yhkh == null) {
                    Toast.makeText(this, "请选择您要恢复供热你的用户", Toast.LENGTH_SHORT).show();
                } else {
                    // The first part is the list index and the second the binding status. 0 or 3
                    // means not yet verified and 2 means under review; any other value, such as 1,
                    // lets the request go ahead. For example, "2_1" uses listData entry 2.
                    String[] yhBind = yhkh.split("_");
                    if (!"0".equals(yhBind[1]) && !"3".equals(yhBind[1])) {
                        if ("2".equals(yhBind[1])) {
                            Toast.makeText(this, "该用户二次验证正在审理中，无法办理恢复供热", Toast.LENGTH_SHORT).show();
                        } else {
                            // 记录用户
                            position = Integer.parseInt(yhBind[0]);
                            dialogloading = new DialogLoading(this);
                            dialogloading.setCancelable(false);
                            dialogloading.setCanceledOnTouchOutside(false);
                            dialogloading.show();
                            Map<String, String> maps = new HashMap<String, String>();
                            // The account number is sent with ywlx "2", and the reply comes back
                            // as a CheckInformationBean.
                            maps.put("yhkh", listData.get(position).getYhkh());
                            maps.put("ywlx", "2");
                            NetworkUtils.getNetWorkDataPostNotChange(Activity_Online_Handle_Recover.this, getSharedPreferences("HX", Context.MODE_PRIVATE).getString("ServerURL", "http://203.0.113.1:7788/system-charge") + Config.WEB_MOBILE_CHECKINFORMATION,
                                    CheckInformationBean.class, Activity_Online_Handle_Recover.this, maps);
                        }
                    } else {
                        Toast.makeText(this, "该用户还未进行过二次验证，无法办理恢复供热", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    @Override
    public void callBack(Object obj) {
        // Every request path creates the dialog before calling NetworkUtils, so it is non-null
        // when a reply arrives.
        if (dialogloading.isShowing())
            dialogloading.dismiss();
        if (obj instanceof HandleOnlineBean) {
            HandleOnlineBean getSaleBean = (HandleOnlineBean) obj;
            if (getSaleBean.isSuccess()) {
                listData = getSaleBean.getData();
                List<Map<String, String>> listSave = new ArrayList<>();
                for (int i = 0; i < getSaleBean.getData().size(); i++) {
                    String isBind = "";
                    // 0 and 3 both show as unverified, 1 as verified and 2 as in review; any other
                    // value leaves the label empty.
                    if ("0".equals(getSaleBean.getData().get(i).getIsbind()) || "3".equals(getSaleBean.getData().get(i).getIsbind())) {
                        isBind = "未验证";
                    } else if ("1".equals(getSaleBean.getData().get(i).getIsbind())) {
                        isBind = "已验证";
                    } else if ("2".equals(getSaleBean.getData().get(i).getIsbind())) {
                        isBind = "验证中";
                    }
                    Map<String, String> map = new HashMap<>();
                    // Each entry's id packs the row index and the raw binding status; for example,
                    // row 2 with status 1 gives "2_1". Both id and name are wrapped in double
                    // quotes.
                    map.put("id", "\"" + i + "_" + getSaleBean.getData().get(i).getIsbind() + "\"");
                    map.put("name", "\"" + getSaleBean.getData().get(i).getYhkh() + " " + getSaleBean.getData().get(i).getYhmc() + "（" + isBind + "）\"");
                    listSave.add(map);
                }
                Intent intent = new Intent();
                intent.setClass(Activity_Online_Handle_Recover.this, Activity_Select_List.class);
                intent.putExtra("select", "");
                intent.putExtra("show", "");
                // The list is passed as the text of List.toString, and the "id" and "name" extras
                // carry the key names used in each map.
                intent.putExtra("list", String.valueOf(listSave));
                intent.putExtra("id", "id");
                intent.putExtra("name", "name");
                // Request code 0 matches the only case that onActivityResult handles.
                startActivityForResult(intent, 0);
                activity_drawing_enter();
            } else {
                Toast.makeText(this, getSaleBean.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if (obj instanceof CheckInformationBean) {
            CheckInformationBean handleOnlineStopBean = (CheckInformationBean) obj;
            // A data value of "2" stops the flow with the server message; any other value opens
            // the report screen, passing along the success flag and the message.
            if (!"2".equals(handleOnlineStopBean.getData())) {
                Intent intent = new Intent(Activity_Online_Handle_Recover.this, Activity_ReportStop.class);
                // The account details come from listData at the position recorded on submit.
                intent.putExtra("id", listData.get(position).getYhkh());
                intent.putExtra("name", listData.get(position).getYhmc());
                intent.putExtra("yrdz", listData.get(position).getYrdz());
                intent.putExtra("housebh", listData.get(position).getHousebh());
                intent.putExtra("cardbh", listData.get(position).getCardbh());
                intent.putExtra("kind", kind);
                intent.putExtra("success", handleOnlineStopBean.isSuccess());
                intent.putExtra("message", String.valueOf(handleOnlineStopBean.getMessage()));
                startActivity(intent);
                activity_drawing_enter();
            } else {
                Toast.makeText(this, handleOnlineStopBean.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void callBackWithException(Exception ex, String message) {
        if (dialogloading.isShowing())
            dialogloading.dismiss();
        // The dialog is closed first, then the exception's text is shown, so the screen is usable
        // again.
        Toast.makeText(this, String.valueOf(ex), Toast.LENGTH_SHORT).show();
    }
}
