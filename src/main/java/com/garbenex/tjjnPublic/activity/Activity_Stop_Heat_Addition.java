/*
 * Registers a heating stop or restart request for one user card, reached from either a stop or a
 * restart screen as the intent's kind extra says. onCreate reads the card details from the
 * launching intent, shows them, and maps kind to the contract type sent on later requests. The
 * contract screen is opened for a result, and a positive answer ticks the agreement box.
 * Submitting checks the phone and agreement, shows a blocking loading dialog and posts the form;
 * the network callbacks close the dialog, and a successful reply closes the page.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenex.tjjnPublic.MyApplication;
import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.beans.BindAgainBean;
import com.garbenex.tjjnPublic.config.Config;
import com.garbenex.tjjnPublic.config.DialogLoading;
import com.garbenex.tjjnPublic.interfaces.NetWorkCallBack;
import com.garbenex.tjjnPublic.utils.AppUtils;
import com.garbenex.tjjnPublic.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

//业务补录，登记
public class Activity_Stop_Heat_Addition extends Activity implements NetWorkCallBack {
    private SharedPreferences sharedpreferences;
    private ImageButton ib_goback;
    private String yhkh;
    private String name;
    private String address;
    private TextView tv_yhkh;
    private TextView tv_name;
    private TextView tv_yrdz;
    private TextView tv_Contract;
    /**
     * Request code passed to startActivityForResult for the contract screen and matched again in
     * onActivityResult.
     */
    private static final int GET_CONTRACT_CODE = 12;
    /**
     * Stays null until the first valid submit, and a new dialog replaces it on each submit.
     */
    private DialogLoading dialogloading = null;
    private EditText et_phone;//联系方式
    //合同类型,1-停止供热;2-开始供热
    private String htlx;
    private EditText et_time;
    private CheckBox cb_at;
    private Button btn_commit;
    private TextView tv_time;
    /**
     * Null when the launching intent carries no kind extra, so neither branch in onCreate runs.
     */
    private String kind;//"stop":从停止供热过来的,"restart":从开始供热过来的;
    private String housebh;
    private String cardbh;

    /**
     * 平移进入效果
     */
    public void activity_drawing_enter() {
        // Called just after starting the contract screen, so the slide applies to that transition.
        this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * 平移结束效果
     */
    public void activity_drawing_exit() {
        this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop_heat_addition);
        MyApplication.getInstance().addActivity(this);
        // The same "HX" preferences supply the user ID and server URL at submit time.
        sharedpreferences = getSharedPreferences("HX", MODE_PRIVATE);
        Intent intent = getIntent();
        yhkh = intent.getStringExtra("id");
        name = intent.getStringExtra("name");
        address = intent.getStringExtra("yrdz");
        kind = intent.getStringExtra("kind");
        housebh = intent.getStringExtra("housebh");
        cardbh = intent.getStringExtra("cardbh");
        tv_time = (TextView) findViewById(R.id.tv_time);
        if ("stop".equals(kind)) {
            htlx = "1";
        } else if ("restart".equals(kind)) {
            htlx = "2";
            // Only restart replaces the period text; stop keeps whatever the layout defines.
            tv_time.setText("2018年6月1号-2018年9月30日");
        }
        ib_goback = (ImageButton) findViewById(R.id.ib_goback);
        ib_goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//返回点击事件
                activityback();
            }
        });
        tv_yhkh = (TextView) findViewById(R.id.tv_yhkh);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_yrdz = (TextView) findViewById(R.id.tv_yrdz);
        tv_yhkh.setText(yhkh);
        tv_name.setText(name);
        tv_yrdz.setText(address);
        tv_Contract = (TextView) findViewById(R.id.tv_Contract);
        tv_Contract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Activity_Stop_Heat_Addition.this, Activity_Contract.class);
                intent.putExtra("htlx", htlx);//1-停止供热;2-开始供热
                intent.putExtra("yhkh", yhkh);
                // The answer arrives in onActivityResult, which can tick cb_at.
                startActivityForResult(intent, GET_CONTRACT_CODE);
                activity_drawing_enter();
            }
        });
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_time = (EditText) findViewById(R.id.et_time);
        cb_at = (CheckBox) findViewById(R.id.cb_at);
        btn_commit = (Button) findViewById(R.id.btn_commit);
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order (empty, then format, then agreement), and the first failure
                // shows a toast and sends nothing; the number passes if either the mobile or the
                // landline check accepts it.
                if ("".equals(et_phone.getText().toString())) {
                    Toast.makeText(Activity_Stop_Heat_Addition.this, "请填写联系方式", Toast.LENGTH_SHORT).show();
                } else if (!AppUtils.checkPhoneNumber(et_phone.getText().toString()) && !AppUtils.checkZJNumber(et_phone.getText().toString())) {
                    Toast.makeText(Activity_Stop_Heat_Addition.this, "联系方式填写有误，请核实", Toast.LENGTH_SHORT).show();
                } else if (!cb_at.isChecked()) {
                    Toast.makeText(Activity_Stop_Heat_Addition.this, "请阅读合同并确认", Toast.LENGTH_SHORT).show();
                } else {
                    // Not cancelable and not closable by touch, so the form can't be resubmitted
                    // while the request is pending; only the two callbacks dismiss it.
                    dialogloading = new DialogLoading(Activity_Stop_Heat_Addition.this);
                    dialogloading.setCancelable(false);
                    dialogloading.setCanceledOnTouchOutside(false);
                    dialogloading.show();
                    Map<String, String> maps = new HashMap<String, String>();
                    maps.put("yhkh", yhkh);
                    // Sends an empty userid when no ID has been stored.
                    maps.put("userid", sharedpreferences.getString("ID", ""));
                    maps.put("ywly", "掌上用热");
                    maps.put("ywlx", htlx);//1-停止供热;2-开始供热
                    maps.put("lxdh", et_phone.getText().toString());//联系电话
                    maps.put("bz", et_time.getText().toString());//备注
                    maps.put("housebh", housebh);
                    maps.put("cardbh", cardbh);
                    // The base URL comes from the stored ServerURL or the built-in default, with
                    // the commit path appended; the reply is parsed into BindAgainBean and handed
                    // back to this activity as the callback.
                    NetworkUtils.getNetWorkDataPostNotChange(Activity_Stop_Heat_Addition.this, getSharedPreferences("HX", MODE_PRIVATE).getString("ServerURL", "http://203.0.113.10:7788/system-charge") + Config.WEB_MOBILE_YWBLCOMMIT, BindAgainBean.class, Activity_Stop_Heat_Addition.this, maps);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or empty return shows the retry toast for any request code. A result only
        // ever ticks the box; nothing here clears it.
        if (data != null && resultCode == RESULT_OK) {
            if (requestCode == GET_CONTRACT_CODE) {
                boolean isTrue = data.getBooleanExtra("isTrue", false);
                if (isTrue) {
                    cb_at.setChecked(true);
                }
            }
        } else {
            Toast.makeText(Activity_Stop_Heat_Addition.this, "选取失败请重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @param v 由top的左图标启动，返回页面
     */
    public void activity_binding_imagebutton_top_back(View v) {
        // Same exit path as the back key and the top back button.
        activityback();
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
    public void onBackPressed() {//重写返回按钮
        // Routes the system back key through activityback, so the page is unregistered and slides
        // out the same way.
        activityback();
    }

    /**
     * Removes the page from the application's activity list before finishing, and the exit
     * animation is set after finish so it applies to this close.
     */
    public void activityback() {
        MyApplication.getInstance().removeActivity(this);
        this.finish();
        activity_drawing_exit();
    }

    @Override
    public void callBack(Object obj) {
        // Runs only after a submit, which is what creates the dialog.
        if (dialogloading.isShowing()) {
            dialogloading.dismiss();
        }
        if (obj instanceof BindAgainBean) {
            BindAgainBean bindAgainBean = (BindAgainBean) obj;
            // Both outcomes show the server's message, but only success closes the page; on
            // failure the form stays filled for another try.
            if (bindAgainBean.isSuccess()) {
                Toast.makeText(Activity_Stop_Heat_Addition.this, bindAgainBean.getMessage(), Toast.LENGTH_SHORT).show();
                activityback();
            } else {
                Toast.makeText(Activity_Stop_Heat_Addition.this, bindAgainBean.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void callBackWithException(Exception ex, String message) {
        // Only hides the dialog and shows no message, leaving the form as it was.
        if (dialogloading.isShowing()) {
            dialogloading.dismiss();
        }
    }
}
