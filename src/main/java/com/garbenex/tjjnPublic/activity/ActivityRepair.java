/*
 * Screen where the user picks a company and then a residential area before choosing online or
 * service-station handling. activity_repair_textview_gs posts for the company list and callBack
 * opens Activity_Select_List with the results. activity_repair_textview_xq opens ActivityRepair_XQ
 * with the chosen company id. Both pickers return through onActivityResult, which keeps the ids in
 * select_gs and select_xq and shows the names in the two text views. chenk then checks both fields
 * and opens Activity_Handle_Notice or Activity_BLBJ, depending on which handling button set
 * button_type.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.beans.RepairGSBean;
import com.garbenex.tjjnPublic.config.Config;
import com.garbenex.tjjnPublic.config.DialogLoading;
import com.garbenex.tjjnPublic.interfaces.NetWorkCallBack;
import com.garbenex.tjjnPublic.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 功能：选择公司和小区后办理业务
 */
public class ActivityRepair extends Activity implements View.OnClickListener, NetWorkCallBack {


    /**
     * Slide-in transition; called right after starting another screen.
     */
    public void activity_drawing_enter() {
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
    /**
     * Reverse transition; called right after finish().
     */
    public void activity_drawing_exit() {
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    private ImageButton ib_Goback;
    private Button btn_sure;
    private TextView tv_gs;
    private TextView tv_xq;

    /**
     * Sent as the "kind" extra to Activity_Handle_Notice; ActivityTransfer sends "user" in the
     * same extra.
     */
    private String kind="rep";

    /**
     * Cancelable is off for both Back and outside touches, so the dialog stays until a network
     * callback or onDestroy dismisses it.
     */
    private DialogLoading dialogloading=null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair);
        ib_Goback = (ImageButton) findViewById(R.id.ib_Goback);
        ib_Goback.setOnClickListener(this);
        btn_sure=(Button)findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(this);

        tv_gs=(TextView)findViewById(R.id.activity_repair_textview_gs);
        tv_xq=(TextView)findViewById(R.id.activity_repair_textview_xq);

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
     * These two codes let onActivityResult tell the company picker result apart from the area
     * picker result.
     */
    private final int REQUESTCODE_GS=10;
    private final int REQUESTCODE_XQ=20;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // resultCode is not checked here; only whether result data came back decides what happens.
        switch (requestCode) {
            case REQUESTCODE_GS:
                if (resultData!=null) {
                    // The id and name change only when a different company comes back, and the
                    // area is then cleared because it was chosen under the old company. For
                    // example, picking the same company again keeps the chosen area.
                    if (!select_gs.equals(resultData.getStringExtra("select"))) {
                        select_gs = resultData.getStringExtra("select");
                        String show = resultData.getStringExtra("show");
                        tv_gs.setText(show);
                        select_xq="";
                        tv_xq.setText("");
                    }
                }
                System.out.println("公司="+select_gs);
                break;

            case REQUESTCODE_XQ:
                // ActivityRepair_XQ always returns "select" and "name". The name is empty when the
                // user left without tapping an item, and then the previous area stays.
                if (resultData!=null && resultData.getExtras()!=null) {
                    Bundle b=resultData.getExtras();

                    String select = b.getString("select");
                    String name = b.getString("name");
                    if (name.length()!= 0){
                        select_xq=select;
                        tv_xq.setText(name);
                    }
                }
                System.out.println("小区="+select_xq);
                break;
        }
    }
    @Override
    public void onClick(View v) {
        // The back button and the confirm button both just close this screen with the exit
        // transition.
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
     * The request carries an empty parameter map. The URL is the "ServerURL" value from the "HX"
     * preferences (or a fallback) plus Config.WEB_MOBILE_GET_FGSLIST. The response arrives in
     * callBack as a RepairGSBean.
     */
    public void activity_repair_textview_gs(View v) {
        dialogloading.show();
        Map<String,String> maps=new HashMap<String,String>();
        NetworkUtils.getNetWorkDataPostNotChange(this, getSharedPreferences("HX", MODE_PRIVATE).getString("ServerURL", "http://203.0.113.10:7788/system-charge") + Config.WEB_MOBILE_GET_FGSLIST, RepairGSBean.class,this,maps);
    }
    public void activity_repair_textview_xq(View v) {
        // Needs both a shown company name and a stored company id, because the area search sends
        // that id as "gs".
        if (tv_gs.getText().toString().length()!=0 && select_gs.length()!=0) {
            Intent intent = new Intent(this, ActivityRepair_XQ.class);
            intent.putExtra("gs", select_gs);
            startActivityForResult(intent, REQUESTCODE_XQ);
            activity_drawing_enter();
        }else {
            Toast.makeText(this, "请先选择公司！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Set by the two handling buttons before calling chenk, which reads it to pick the target
     * screen.
     */
    private String button_type;

    //线上办理
    public void activity_repair_button_xsbl(View v) {
        button_type = "线上办理";
        chenk();
    }
    //营业站办理
    public void activity_repair_button_yyzbl(View v) {
        button_type = "营业站办理";
        chenk();
    }

    /**
     * Stops at the first empty field with a toast, checking the company before the area. It only
     * looks at the shown text, not at the stored ids.
     */
    private void chenk() {
        if (tv_gs.getText().toString().length() == 0) {
            Toast.makeText(this, "请选择公司！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (tv_xq.getText().toString().length() == 0) {
            Toast.makeText(this, "请选择小区！", Toast.LENGTH_SHORT).show();
            return;
        }

        // Station handling passes kind and the area id as "grs". Online handling passes the
        // company id as "gs" and the area id as "grs".
        if ("营业站办理".equals(button_type)) {
            Intent intent = new Intent(this, Activity_Handle_Notice.class);
            intent.putExtra("kind", kind);
            intent.putExtra("grs", select_xq);
            startActivity(intent);
            activity_drawing_enter();
        } else if ("线上办理".equals(button_type)) {
            Intent intent = new Intent(this, Activity_BLBJ.class);
            intent.putExtra("gs", select_gs);
            intent.putExtra("grs", select_xq);
            startActivity(intent);
            activity_drawing_enter();
        }
    }

    //获取公司ListView的选项数据
    private String select_gs="";
    /**
     * select_gs and select_xq start as "" rather than null. select_xq is emptied whenever a
     * different company is picked.
     */
    private String select_xq="";
    /**
     * Rebuilt from scratch on each successful company response, so entries from earlier requests
     * never pile up.
     */
    private JSONArray arr_gs=new JSONArray();
    @Override
    public void callBack(Object obj) {
        // The dialog is dismissed first, so a failed or unexpected response never leaves it on
        // screen.
        if (dialogloading.isShowing()){
            dialogloading.dismiss();
        }

        if (obj instanceof RepairGSBean) {
            RepairGSBean repairgsbean=(RepairGSBean)obj;
            if (repairgsbean.isSuccess()) {

                arr_gs=new JSONArray();
                // Each company becomes {"id": jgbh, "name": jgmc}. If put throws for one entry,
                // that entry is skipped and the loop goes on.
                for(int i=0;i<repairgsbean.getData().size();i++){
                    JSONObject temp=new JSONObject();
                    try {
                        temp.put("id", repairgsbean.getData().get(i).getJgbh());
                        temp.put("name", repairgsbean.getData().get(i).getJgmc());
                        arr_gs.put(temp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                //跳转到公司列表
                Intent intent = new Intent();
                // Passes the current id, the shown name, the JSON list and the key names "id" and
                // "name" used in each entry; the result comes back under REQUESTCODE_GS.
                intent.setClass(this, Activity_Select_List.class);

                intent.putExtra("select",select_gs);
                intent.putExtra("show", tv_gs.getText().toString());
                intent.putExtra("list", arr_gs.toString());
                intent.putExtra("id", "id");
                intent.putExtra("name", "name");

                startActivityForResult(intent, REQUESTCODE_GS);
                activity_drawing_enter();
            }else{
                // On a server-side failure the bean's message is shown and no picker opens.
                Toast.makeText(this, repairgsbean.getMessage(), Toast.LENGTH_SHORT).show();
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
