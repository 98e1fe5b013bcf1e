/*
 * Lets a user pick one of their bound heating accounts and then submit a stop or resume-heating
 * request for it. Tapping the house row posts the stored user ID to fetch the bound-account list.
 * callBack turns that list into id/name maps and opens Activity_Select_List for a result.
 * onActivityResult stores the chosen id and shows its label. Commit checks the verification status
 * packed into that id, then posts the account for a server check, whose reply either shows a toast
 * or opens Activity_ReportStop. listData and position link the list response to the check
 * response, so the list must have loaded before commit.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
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

public class Activity_Online_Handle_Stop extends Activity implements View.OnClickListener, NetWorkCallBack {
    /**
     * Slide-in animation, run right after starting another page.
     */
    public void activity_drawing_enter() {
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Reverse slide, run right after finish() when leaving this page.
     */
    public void activity_drawing_exit() {
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    private ImageButton ib_goback;

    //选择户号
    private RelativeLayout ll_chooseHouse;
    private TextView tv_showHouse;
    private DialogLoading dialogloading = null;
    private Button btn_commit;
    /**
     * Taken from the launching intent: "stop" picks the stop heading, and the value is passed
     * unchanged to the report page.
     */
    private String kind;
    /**
     * Holds the id returned by the selection page, built in callBack as "index_status", e.g. "2_1"
     * for entry 2 with status "1".
     */
    private String yhkh;
    /**
     * Index into listData, parsed from yhkh at commit and read again when the check response
     * arrives.
     */
    private int position;
    /**
     * Entries from the last successful bound-list response; the indexes packed into yhkh refer to
     * this list.
     */
    private List<HandleOnlineBean.DataBean> listData;
    private TextView tv_YWKind;
    /**
     * The "HX" preferences supply the user ID and the server base URL.
     */
    private SharedPreferences sharedpreferences = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handle_online);
        MyApplication.getInstance().addActivity(this);

        tv_YWKind = (TextView) findViewById(R.id.tv_YWKind);
        kind = getIntent().getStringExtra("kind");
        // Any other kind, including a missing extra, gets the resume-heating heading.
        if ("stop".equals(kind)) {
            tv_YWKind.setText("申请停热业务概述");
        } else {
            tv_YWKind.setText("恢复供热业务概述");
        }
        sharedpreferences = getSharedPreferences("HX", MODE_PRIVATE);

        ib_goback = (ImageButton) findViewById(R.id.ib_goback);
        ib_goback.setOnClickListener(this);

        ll_chooseHouse = (RelativeLayout) findViewById(R.id.ll_chooseHouse);
        ll_chooseHouse.setOnClickListener(this);

        tv_showHouse = (TextView) findViewById(R.id.tv_showHouse);

        btn_commit = (Button) findViewById(R.id.btn_commit);
        btn_commit.setOnClickListener(this);
    }

    /**
     * 返回按钮 实现的接口
     *
     * @param v
     */
    public void activity_binding_imagebutton_top_back(View v) {
        activityback();
    }

    /**
     * 返回键 实现的接口
     */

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

    /**
     * 后退键
     */
    public void activityback() {
        // Drops this page from the application's activity registry before finishing.
        MyApplication.getInstance().removeActivity(Activity_Online_Handle_Stop.this);
        finish();
        activity_drawing_exit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // A cancelled result or missing data always ends in the retry toast.
        if (data != null && resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                if (data == null) {
                    Toast.makeText(Activity_Online_Handle_Stop.this, "选取失败请重试", Toast.LENGTH_SHORT).show();
                } else {
                    String selected = data.getStringExtra("select");
                    // A selection of one character or fewer, such as the empty string the
                    // selection page was started with, leaves the previous choice in place.
                    if (selected.length() > 1) {
                        yhkh = selected;
                        String show = data.getStringExtra("show");

                        // Keeps only the text before the full-width parenthesis, dropping the
                        // status suffix added in callBack, e.g. "1001 X（已验证）" shows as "1001 X ".
                        tv_showHouse.setText(show.split("（")[0]);
                    }
                }
            }
        } else {
            Toast.makeText(Activity_Online_Handle_Stop.this, "选取失败请重试", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        Map<String, String> map;
        switch (view.getId()) {
            case R.id.btn_commit:
                if ("".equals(yhkh) || yhkh == null) {
                    Toast.makeText(Activity_Online_Handle_Stop.this, "请选择您要停供你的用户", Toast.LENGTH_SHORT).show();
                } else {
                    //详细信息查看
                    String[] yhBind = yhkh.split("_");
                    //"0"、"3"未验证；"2"验证中
                    if ("0".equals(yhBind[1]) || "3".equals(yhBind[1])) {
                        Toast.makeText(Activity_Online_Handle_Stop.this, "该用户还未进行过二次验证，无法办理停供", Toast.LENGTH_SHORT).show();
                    } else if ("2".equals(yhBind[1])) {
                        Toast.makeText(Activity_Online_Handle_Stop.this, "该用户二次验证正在审理中，无法办理停供", Toast.LENGTH_SHORT).show();
                    } else {
                        // Only statuses other than "0", "2" and "3" reach this point; the index
                        // part selects the entry in listData.
                        position = Integer.parseInt(yhBind[0]);
                        dialogloading = new DialogLoading(Activity_Online_Handle_Stop.this);
                        dialogloading.setCancelable(false);
                        dialogloading.setCanceledOnTouchOutside(false);
                        dialogloading.show();

                        map = new HashMap<String, String>();
                        // Sends the chosen entry's account number, with business type fixed at "1"
                        // for both stop and resume.
                        map.put("yhkh", listData.get(position).getYhkh());
                        map.put("ywlx", "1");

                        // The base URL is the stored ServerURL or the built-in default, plus the
                        // check path. The reply comes back through callBack as a
                        // CheckInformationBean.
                        NetworkUtils.getNetWorkDataPostNotChange(Activity_Online_Handle_Stop.this, getSharedPreferences("HX", MODE_PRIVATE).getString("ServerURL", "http://203.0.113.10:7788/system-charge") + Config.WEB_MOBILE_CHECKINFORMATION, CheckInformationBean.class, Activity_Online_Handle_Stop.this, map);
                    }
                }
                break;
            case R.id.ib_goback:
                activityback();
                break;
            case R.id.ll_chooseHouse:
                // A new dialog is created on each tap and replaces the field, so callBack
                // dismisses the latest one.
                dialogloading = new DialogLoading(Activity_Online_Handle_Stop.this);
                dialogloading.setCancelable(false);
                dialogloading.setCanceledOnTouchOutside(false);
                dialogloading.show();

                map = new HashMap<String, String>();
                // Sends the stored user ID, or an empty string if none is saved.
                map.put("appUserId", sharedpreferences.getString("ID", ""));
                NetworkUtils.getNetWorkDataPostNotChange(Activity_Online_Handle_Stop.this, getSharedPreferences("HX", MODE_PRIVATE).getString("ServerURL", "http://203.0.113.10:7788/system-charge") + Config.WEB_MOBILE_BINDING_LIST, HandleOnlineBean.class, Activity_Online_Handle_Stop.this, map);
                break;
        }
    }

    @Override
    public void callBack(Object obj) {
        // Both requests share this callback, so the loading dialog is closed first, whichever
        // request finished.
        if (dialogloading.isShowing()) {
            dialogloading.dismiss();
        }
        if (obj instanceof HandleOnlineBean) {
            HandleOnlineBean handleOnlineBean = (HandleOnlineBean) obj;
            if (handleOnlineBean.isSuccess()) {
                listData = handleOnlineBean.getData();
                List<Map<String, String>> listSave = new ArrayList<Map<String, String>>();
                // Builds one map per bound entry, in list order, so each map's index matches
                // listData.
                for (int i = 0; i < handleOnlineBean.getData().size(); i++) {
                    // Stays empty for any status other than "0" to "3", so the label then ends in
                    // empty parentheses.
                    String isBind = "";//"0"、"3"未验证；"1"已验证；"2"验证中
                    if ("0".equals(handleOnlineBean.getData().get(i).getIsbind()) || "3".equals(handleOnlineBean.getData().get(i).getIsbind())) {
                        isBind = "未验证";
                    } else if ("1".equals(handleOnlineBean.getData().get(i).getIsbind())) {
                        isBind = "已验证";
                    } else if ("2".equals(handleOnlineBean.getData().get(i).getIsbind())) {
                        isBind = "验证中";
                    }
                    Map<String, String> map = new HashMap<String, String>();
                    // The id packs the list index and raw status, separated by an underscore,
                    // which onClick splits to recover both. Both values are wrapped in literal
                    // double quotes before the list is turned into text.
                    map.put("id", "\"" + i + "_" + handleOnlineBean.getData().get(i).getIsbind() + "\"");
                    map.put("name", "\"" + handleOnlineBean.getData().get(i).getYhkh() + " " + handleOnlineBean.getData().get(i).getYhmc() + "（" + isBind + "）\"");
                    listSave.add(map);
                }
                //启动本地选取户号页面
                Intent intent = new Intent();
                intent.setClass(Activity_Online_Handle_Stop.this, Activity_Select_List.class);
                intent.putExtra("select", "");
                intent.putExtra("show", "");
                // The whole list is sent as its toString text. The "id" and "name" extras tell the
                // selection page which map keys to use.
                intent.putExtra("list", String.valueOf(listSave));
                intent.putExtra("id", "id");
                intent.putExtra("name", "name");
                // Request code 0 is the one onActivityResult handles.
                startActivityForResult(intent, 0);
                activity_drawing_enter();
            } else {
                Toast.makeText(Activity_Online_Handle_Stop.this, handleOnlineBean.getMessage(), Toast.LENGTH_SHORT).show();
            }

        } else if (obj instanceof CheckInformationBean) {
            CheckInformationBean handleOnlineStopBean = (CheckInformationBean) obj;
            // A check result of "2" or "5" only shows the server message. Any other result opens
            // the report page with the entry's details from listData, the kind, the success flag
            // and the message.
            if ("2".equals(handleOnlineStopBean.getData()) || "5".equals(handleOnlineStopBean.getData())) {
                Toast.makeText(Activity_Online_Handle_Stop.this, handleOnlineStopBean.getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, Activity_ReportStop.class);

                intent.putExtra("id", listData.get(position).getYhkh());
                intent.putExtra("name", listData.get(position).getYhmc());
                intent.putExtra("yrdz", listData.get(position).getYrdz());
                intent.putExtra("housebh", listData.get(position).getHousebh());
                intent.putExtra("cardbh", listData.get(position).getCardbh());
                intent.putExtra("kind", kind);
                intent.putExtra("success", handleOnlineStopBean.isSuccess());
                // String.valueOf turns a null message into the text "null" rather than passing
                // null.
                intent.putExtra("message", String.valueOf(handleOnlineStopBean.getMessage()));
                startActivity(intent);
                activity_drawing_enter();
            }
        }
    }

    @Override
    public void callBackWithException(Exception e, String message) {
        if (dialogloading.isShowing()) {
            dialogloading.dismiss();
        }
        // On a network failure, the toast shows the exception's string form.
        Toast.makeText(Activity_Online_Handle_Stop.this, String.valueOf(e), Toast.LENGTH_SHORT).show();
    }
}
