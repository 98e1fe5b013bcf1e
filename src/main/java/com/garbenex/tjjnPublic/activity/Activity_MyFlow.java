/*
 * Shows the current user's submitted business records in one list. init posts the stored user id,
 * and callBack rebuilds the rows from five lists in the MyFlowBean reply. A loading dialog blocks
 * the screen from init until callBack or callBackWithException dismisses it. Tapping a row opens
 * Activity_MyFlow_Info, and a button inside a row (reported through click) opens
 * Activity_MyFlow_Derate for that row's yhkh. Both screens are started with request code 0, so
 * returning from either one reloads the list. The clickfilter flag is shared by row taps and back
 * navigation and stops a second action while a screen change is pending.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.adapter.ShowMyFlowAdapter;
import com.garbenex.tjjnPublic.beans.MyFlowBean;
import com.garbenex.tjjnPublic.config.Config;
import com.garbenex.tjjnPublic.config.DialogLoading;
import com.garbenex.tjjnPublic.interfaces.AdapterCallBack;
import com.garbenex.tjjnPublic.interfaces.NetWorkCallBack;
import com.garbenex.tjjnPublic.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements NetWorkCallBack to receive the server reply and AdapterCallBack to receive taps on
 * views inside list rows.
 */
public class Activity_MyFlow extends Activity implements NetWorkCallBack,AdapterCallBack {

    //自定义动画，Activity切换效果
    public void activity_drawing_enter(){
        overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
    }
    public void activity_drawing_exit(){
        overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
    }

    /**
     * Each row is a map with keys yhkh, yrdz, ywlx, ywzt, time and, for heat-list rows only, id.
     * This instance is passed to the adapter's constructor, and callBack clears and refills it in
     * place.
     */
    private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
    private ListView autolistview = null;
    private ShowMyFlowAdapter listItemAdapter = null;
    /**
     * Cleared when a row opens the detail screen, so a second tap cannot start another one. It is
     * set true again when that screen returns and whenever a reply arrives.
     */
    private boolean clickfilter = false;
    private SharedPreferences sharedpreferences = null;
    private DialogLoading dialogloading = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myflow);

        autolistview = (ListView) findViewById(R.id.activity_mymessage_listview);
        autolistview.setAdapter(listItemAdapter);

        // This activity is passed both as the context and as the AdapterCallBack whose click
        // method handles taps inside rows.
        listItemAdapter = new ShowMyFlowAdapter(listItem, this,this);
        autolistview.setAdapter(listItemAdapter);

        autolistview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView) parent;
                HashMap<String, String> map = (HashMap<String, String>) listView.getItemAtPosition(position);

                // The flag is cleared before the new screen starts, so a quick second tap, or a
                // back press handled by activityback, does nothing until onActivityResult restores
                // it.
                if(clickfilter){
                    clickfilter = false;
                    view.setSelected(true);

                    Intent intent = new Intent();
                    intent.setClass(Activity_MyFlow.this, Activity_MyFlow_Info.class);
                    // Only rows whose ywlx is "1" pass the id extra. String.valueOf turns the
                    // stored Object into text; for example, 1 becomes "1".
                    if("1".equals(String.valueOf(map.get("ywlx")))){
                        intent.putExtra("ywlx", String.valueOf(map.get("ywlx")));
                        intent.putExtra("ywzt", String.valueOf(map.get("ywzt")));
                        intent.putExtra("id", String.valueOf(map.get("id")));
                    }else {
                        intent.putExtra("ywlx", String.valueOf(map.get("ywlx")));
                        intent.putExtra("ywzt", String.valueOf(map.get("ywzt")));
                    }
                    // Request code 0 is the value onActivityResult checks before re-enabling
                    // clicks and reloading.
                    startActivityForResult(intent,0);
                    activity_drawing_enter();
                }
            }
        });

        // The "HX" preferences supply both the user id (key ID) sent with each request and the
        // server base URL (key ServerURL).
        sharedpreferences = getSharedPreferences("HX", Context.MODE_PRIVATE);
        dialogloading = new DialogLoading(Activity_MyFlow.this);
        // The dialog cannot be dismissed by back or by an outside touch, so it stays up until one
        // of the network callbacks dismisses it.
        dialogloading.setCancelable(false);
        dialogloading.setCanceledOnTouchOutside(false);

        // Enables row taps and back navigation before the first load.
        clickfilter = true;
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any return with code 0 reloads the list, whatever the resultCode, so changes made on the
        // info or derate screen are shown. Both child screens are started with code 0.
        if (requestCode == 0) {
            clickfilter=true;
            init();
        }
    }

    public void activity_mymessage_imagebutton_top_back(View view){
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

    public void onBackPressed() {
        activityback();
    }

    /**
     * Back navigation is ignored while a row tap is pending. finish() does not return early, so
     * the flag is set back to true after the exit animation is chosen.
     */
    public void activityback(){
        if(clickfilter){
            clickfilter = false;
            this.finish();
            activity_drawing_exit();
            clickfilter = true;
        }
    }

    private void init(){
        dialogloading.show();
        Map<String,String> map = new HashMap<String,String>();
        // If "ID" is missing, an empty appUserId is sent.
        map.put("appUserId",sharedpreferences.getString("ID",""));
        // The URL is the stored ServerURL, or the built-in default, with
        // Config.WEB_MOBILE_GET_MYFLOW appended. The reply is parsed as MyFlowBean and delivered
        // to callBack.
        NetworkUtils.getNetWorkDataPostNotChange(Activity_MyFlow.this, getSharedPreferences("HX", Context.MODE_PRIVATE).getString("ServerURL", "http://203.0.113.1:7788/system-charge") + Config.WEB_MOBILE_GET_MYFLOW,
                MyFlowBean.class,Activity_MyFlow.this,map);
    }

    @Override
    public void callBack(Object obj) {
        dialogloading.dismiss();
        if (obj instanceof MyFlowBean) {
            MyFlowBean getSaleBean = (MyFlowBean) obj;
            if (getSaleBean.isSuccess()) {
                // Clearing first keeps a reload from duplicating rows.
                listItem.clear();

                // Rows are appended in a fixed order: the jm, heat, authentication, lgbys and gh
                // lists. For example, 2 jm entries and 3 heat entries give rows 0–1 from jm and
                // rows 2–4 from heat. A row's index in listItem is the value click reads from a
                // view's tag.
                List<MyFlowBean.DataBean.JmListBean> jmList = getSaleBean.getData().getJmList();
                for (int i = 0; i < jmList.size(); i++) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("yhkh", jmList.get(i).getYHKH());
                    map.put("yrdz", jmList.get(i).getYRDZ());
                    map.put("ywlx", jmList.get(i).getYWLX());
                    map.put("ywzt", jmList.get(i).getYWZT());
                    map.put("time", jmList.get(i).getSQSJ());
                    listItem.add(map);
                }

                List<MyFlowBean.DataBean.HeatListBean> heatList = getSaleBean.getData().getHeatList();
                for (int i = 0; i < heatList.size(); i++) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("yhkh", heatList.get(i).getYHKH());
                    map.put("yrdz", heatList.get(i).getYRDZ());
                    map.put("ywlx", heatList.get(i).getYWLX());
                    map.put("ywzt", heatList.get(i).getYWZT());
                    map.put("time", heatList.get(i).getSQSJ());
                    // Only heat-list rows store "id", which the row-tap handler forwards when ywlx
                    // is "1".
                    map.put("id", heatList.get(i).getID());
                    listItem.add(map);
                }

                List<MyFlowBean.DataBean.AuthenticationListBean> authenticationList = getSaleBean.getData().getAuthenticationList();
                for (int i = 0; i < authenticationList.size(); i++) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("yhkh", authenticationList.get(i).getYHKH());
                    map.put("yrdz", authenticationList.get(i).getYRDZ());
                    map.put("ywlx", authenticationList.get(i).getYWLX());
                    map.put("ywzt", authenticationList.get(i).getYWZT());
                    map.put("time", authenticationList.get(i).getSQSJ());
                    listItem.add(map);
                }

                List<MyFlowBean.DataBean.LgbysListBean> lgbysList = getSaleBean.getData().getLgbysList();
                for (int i = 0; i < lgbysList.size(); i++) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("yhkh", lgbysList.get(i).getYHKH());
                    map.put("yrdz", lgbysList.get(i).getYRDZ());
                    map.put("ywlx", lgbysList.get(i).getYWLX());
                    map.put("ywzt", lgbysList.get(i).getYWZT());
                    map.put("time", lgbysList.get(i).getSQSJ());
                    listItem.add(map);
                }

                List<MyFlowBean.DataBean.GhListBean> ghList = getSaleBean.getData().getGhList();
                for (int i = 0; i < ghList.size(); i++) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("yhkh", ghList.get(i).getYHKH());
                    map.put("yrdz", ghList.get(i).getYRDZ());
                    map.put("ywlx", ghList.get(i).getYWLX());
                    map.put("ywzt", ghList.get(i).getYWZT());
                    map.put("time", ghList.get(i).getSQSJ());
                    listItem.add(map);
                }

                listItemAdapter.notifyDataSetChanged();
                clickfilter = true;
            }else {
                // On failure the server message is shown and the earlier rows stay in place.
                Toast.makeText(Activity_MyFlow.this, getSaleBean.getMessage(), Toast.LENGTH_SHORT).show();
                clickfilter = true;
            }
        }
    }

    @Override
    public void callBackWithException(Exception e, String err) {
        dialogloading.dismiss();
        // Shows the exception's text form; the list keeps its previous rows.
        Toast.makeText(Activity_MyFlow.this, String.valueOf(e), Toast.LENGTH_SHORT).show();
        clickfilter = true;
    }

    @Override
    public void click(View view){
        if(view.getId() == R.id.activity_textview_operation){
            Intent intent = new Intent();
            intent.setClass(Activity_MyFlow.this, Activity_MyFlow_Derate.class);
            intent.putExtra("yhkh", listItem.get(Integer.parseInt(view.getTag().toString())).get("yhkh").toString());
            startActivityForResult(intent,0);
            activity_drawing_enter();
        }
    }
}
