/*
 * Lets a user look up the repair history for a card number and opens a detail screen for a chosen
 * entry. The main path starts at onClick, which posts the card number through NetworkUtils;
 * callBack then turns each GetBXHistoryBean result into a row map in `list` and refreshes the
 * adapter. A second path runs on worker threads and a Handler: mobile_login stores `key` and
 * `token` and posts its result; on success MHandler starts mobile_get_history, which sends those
 * values as headers and posts the raw JSON back for MHandler to parse into the same `list`.
 * Tapping a row passes its repair type and raw status JSON to Activity_KHFW_History_Flow.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.adapter.ShowBXHistoryAdapter;
import com.garbenex.tjjnPublic.beans.GetBXHistoryBean;
import com.garbenex.tjjnPublic.config.Config;
import com.garbenex.tjjnPublic.config.DialogLoading;
import com.garbenex.tjjnPublic.interfaces.NetWorkCallBack;
import com.garbenex.tjjnPublic.utils.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the back and query buttons, and as the NetWorkCallBack that
 * receives the parsed query result.
 */
public class Activity_KHFW_History extends Activity implements android.view.View.OnClickListener, NetWorkCallBack {

    private ImageButton activity_khfw_imagebutton_top_back;
    private TextView tv_nothing;
    private Button activity_khfw_button;
    private EditText et_yhbh;
    private ListView lv;
    //加载样式的遮罩层
    private DialogLoading dialogloading = null;
    /**
     * Request body shared by both worker threads; each thread builds a fresh object here before
     * posting it.
     */
    private JSONObject jsonobject_web;
    /**
     * Row data. Each entry maps short keys (xm, time, yhbh, zt, lxdh, dz, bxlx, bxnr, plus zt2
     * from callBack or hzxx from the Handler path) to display strings. The adapter is built on
     * this list, so every refresh changes it in place and then calls notifyDataSetChanged.
     */
    private List<Map<String, String>> list;
    private ShowBXHistoryAdapter adapter;
    /**
     * Created during field initialisation on the main thread, so handleMessage runs on the UI
     * thread even when worker threads send the messages.
     */
    private MHandler handler = new MHandler(this);
    /**
     * A static class holding only a WeakReference, so queued messages do not keep a finished
     * activity in memory.
     */
    static class MHandler extends Handler {
        WeakReference<Activity_KHFW_History> outerClass;
        MHandler(Activity_KHFW_History activity) {
            outerClass = new WeakReference<Activity_KHFW_History>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            final Activity_KHFW_History activity = outerClass.get();
            if (activity == null) return;//页面已回收

            Bundle b = new Bundle();
            JSONObject response = new JSONObject();
            JSONArray jta = new JSONArray();
            Map<String, String> map;
            switch (msg.what) {

                // Builds a new dialog each time and replaces the field, so later dismiss calls
                // only reach the most recent dialog.
                case MSG_SHOW_LOADING: //显示正在加载
                    activity.dialogloading = new DialogLoading(activity);
                    activity.dialogloading.setCancelable(false);
                    activity.dialogloading.setCanceledOnTouchOutside(false);
                    activity.dialogloading.show();
                    break;

                // Parses the body posted by mobile_get_history and fills the list from its "data"
                // array.
                case MSG_HIDDEN_LOADING_MAINTAIN_KIND: //报修历史
                    //隐藏加载样式的遮罩
                    activity.dialogloading.dismiss();
                    String result = msg.getData().getString("result");
                    try {
                        response = new JSONObject(result);
                        String successGetHistory = response.optString("success");
                        String message = response.optString("message");
                        // optString turns a JSON boolean true into "true", so both a boolean and
                        // the string "true" count as success.
                        if ("true".equals(successGetHistory)) {
                            // The old rows are cleared only on success; a failure message leaves
                            // the previous results on screen.
                            activity.list.clear();
                            // If "data" is missing or not an array, jta is null and the length
                            // call below throws, which ends in the generic catch ("解析错误！").
                            jta = response.optJSONArray("data");

                            if (jta.length() > 0) {
                                for (int i = 0; i < jta.length(); i++) {
                                    JSONObject jo = jta.getJSONObject(i);
                                    map = new HashMap<String, String>();
                                    // Copies server field names into the row keys the adapter
                                    // reads, so the history rows from both paths share the same
                                    // keys.
                                    map.put("xm", jo.optString("mLinkman"));
                                    map.put("time", jo.optString("mdispatchtimeDisp"));
                                    map.put("yhbh", jo.optString("mYhkh"));
                                    map.put("zt", jo.optString("mStatus"));
                                    map.put("lxdh", jo.optString("mLinktel"));
                                    map.put("dz", jo.optString("mAddress"));
                                    map.put("bxlx", jo.optString("mRwlb"));
                                    map.put("bxnr", jo.optString("mDispatchcontent"));
                                    map.put("hzxx", jo.optString("mDealcontent"));
                                    activity.list.add(map);
                                }
                            } else {
                                Toast.makeText(activity, "该卡号下无历史数据", Toast.LENGTH_SHORT).show();
                            }
                            // Called after an empty result as well, so the cleared list shows the
                            // empty view.
                            activity.adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
                    }

                    break;

                // Reached only after mobile_login has stored key and token. The history thread is
                // started only when the login response reports success.
                case MSG_HIDDEN_MO_LOGIN://登陆成功后获取报修历史
                    result = msg.getData().getString("result");
                    try {
                        response = new JSONObject(result);
                        String successLogin = response.optString("success");
                        String message = response.optString("message");
                        if ("true".equals(successLogin)) {
                            new mobile_get_history(activity).start();
                        } else {
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Shared failure path for non-200 replies and exceptions in either worker thread.
                case MSG_HIDDEN_LOADING_ERROR:
                    activity.dialogloading.dismiss();
                    Toast.makeText(activity, "连接失败，请重试！", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    //Handler 消息类型
    private static final int MSG_SHOW_LOADING = 0x1;
    /**
     * Values posted by the worker threads in msg.what and dispatched in MHandler's switch.
     */
    private static final int MSG_HIDDEN_MO_LOGIN = 0x2;
    private static final int MSG_HIDDEN_LOADING_MAINTAIN_KIND = 0x3;

    private static final int MSG_HIDDEN_LOADING_ERROR = 0x14;
    private static final int MSG_HIDDEN_LOADING_ORDER = 0x15;
    private static final int MSG_HIDDEN_LOADING_GETORDER = 0x16;
    /**
     * Written by mobile_login from its server reply and read by mobile_get_history as the __k__
     * and __token__ headers, so login must finish first.
     */
    private String key, token;


    /**
     * Called immediately after startActivity so the slide animation applies to that transition.
     */
    public void activity_drawing_enter() {//显示进入动画
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public void activity_drawing_exit() {//显示退出动画
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }


    /**
     * Binds the views, attaches the list to the adapter with tv_nothing as the empty view, and
     * pre-fills the card number from the "yhkh" extra.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_khfw_history);
        //顶头
        activity_khfw_imagebutton_top_back = (ImageButton) findViewById(R.id.activity_khfw_imagebutton_top_back);
        activity_khfw_button = (Button) findViewById(R.id.activity_khfw_button);
        et_yhbh = (EditText) findViewById(R.id.et_yhbh);
        lv = (ListView) findViewById(R.id.lv);
        tv_nothing = (TextView) findViewById(R.id.tv_nothing);
        activity_khfw_imagebutton_top_back.setOnClickListener(this);
        activity_khfw_button.setOnClickListener(this);
        list = new ArrayList<Map<String, String>>();
        adapter = new ShowBXHistoryAdapter(list, this);
        lv.setAdapter(adapter);
        lv.setEmptyView(tv_nothing);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Activity_KHFW_History.this, Activity_KHFW_History_Flow.class);
                // "jd" carries the raw status JSON (zt2), which the detail screen parses to choose
                // its step icons.
                intent.putExtra("title", list.get(position).get("bxlx"));
                intent.putExtra("jd", list.get(position).get("zt2"));

                startActivity(intent);
                activity_drawing_enter();
            }
        });
        Intent i = getIntent();
        et_yhbh.setText(i.getStringExtra("yhkh"));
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_khfw_imagebutton_top_back:
                finish();
                activity_drawing_exit();
                break;
            case R.id.activity_khfw_button:
                //查询报修历史
                if (!"".equals(et_yhbh.getText().toString()) && et_yhbh.getText().toString() != null) {
                    Map<String, String> map = new HashMap<>();
                    // Posts OType A03 and the card number. NetworkUtils parses the reply into
                    // GetBXHistoryBean and delivers it to callBack, or calls callBackWithException
                    // on failure.
                    map.put("OType", "A03");
                    map.put("yhbh", et_yhbh.getText().toString());
                    NetworkUtils.getNetWorkDataPost(this, Config.WEB_MOBILE_GET_BX_KIND, GetBXHistoryBean.class, this, map);
                } else {
                    Toast.makeText(Activity_KHFW_History.this, "请填写用户卡号", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * A code of "001" means success. Both success branches clear the list first, and any other
     * code shows the server's msg.
     */
    @Override
    public void callBack(Object bean) {
        if (bean instanceof GetBXHistoryBean) {
            GetBXHistoryBean getSaleBean = (GetBXHistoryBean) bean;
            if ("001".equals(getSaleBean.getCode())) {
                if (getSaleBean.getResults().size() > 0) {
                    list.clear();
                    for (int i = 0; i < getSaleBean.getResults().size(); i++) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("xm", String.valueOf(getSaleBean.getResults().get(i).getXm()));
                        map.put("time", String.valueOf(getSaleBean.getResults().get(i).getBxsj()));
                        map.put("yhbh", String.valueOf(getSaleBean.getResults().get(i).getYhbh()));
                        System.out.println("getSaleBean.getResults().get(i).getZt()==============" + getSaleBean.getResults().get(i).getZt());
                        //替换等号
                        String zt2 =getSaleBean.getResults().get(i).getZt().toString().replace("=", ":").replace("wxdh:,","wxdh:无,");

                        System.out.println("zt2zt2zt2zt2zt2zt2zt2zt2zt2zt2zt2=" + zt2);
                        // The full converted status history is kept so a tap can pass it to the
                        // detail screen.
                        map.put("zt2", zt2);
                        String zt3 = "";
                        try {
                            JSONArray jsona = new JSONArray(zt2);
                            // The last array entry is the current status. For an empty array
                            // optJSONObject(-1) returns null, and zt stays "".
                            JSONObject jsonObject = jsona.optJSONObject(jsona.length()-1);

                            if (jsonObject != null) {
                                zt3 = jsonObject.optString("ztmc");
                            }
                        } catch (JSONException e) {
                            // If parsing fails, the row is still added, with an empty status.
                            e.printStackTrace();
                        }
                        map.put("zt", zt3);
                        map.put("lxdh", String.valueOf(getSaleBean.getResults().get(i).getLxdh()));
                        map.put("dz", String.valueOf(getSaleBean.getResults().get(i).getDz()));
                        map.put("bxlx", String.valueOf(getSaleBean.getResults().get(i).getBxlx()));
                        map.put("bxnr", String.valueOf(getSaleBean.getResults().get(i).getBxnr()));
                        list.add(map);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    list.clear();
                    adapter.notifyDataSetChanged();
                    Toast.makeText(this, "该卡号下无历史数据,请核实用户卡号", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, getSaleBean.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void callBackWithException(Exception e, String s) {
        Toast.makeText(Activity_KHFW_History.this, "服务器连接异常", Toast.LENGTH_SHORT).show();
    }

    //用户登陆，获取 __k__ 与 __token__
    private class mobile_login extends Thread {
        @Override
        public void run() {
            HttpClient httpClient = new DefaultHttpClient();
            JSONObject response = new JSONObject();
            HttpPost httppost = new HttpPost(getSharedPreferences("HX", MODE_PRIVATE).getString("ServerURL", "http://203.0.113.10:7788/system-charge") + "/login");


            try {
                //登陆
                jsonobject_web = new JSONObject();
                jsonobject_web.put("name", "YOUR_USERNAME");
                jsonobject_web.put("pass", "YOUR_PASSWORD");

                StringEntity s = new StringEntity(jsonobject_web.toString(), "UTF-8");
                s.setContentEncoding("UTF-8");
                s.setContentType("application/json");
                httppost.setEntity(s);
                // 30 s to connect and 60 s to wait for data; a timeout throws and ends in the
                // error message.
                httppost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30 * 1000);
                httppost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60 * 1000);
                HttpResponse httpresponse = httpClient.execute(httppost);
                if (httpresponse.getStatusLine().getStatusCode() == 200) {
                    HttpEntity entity = httpresponse.getEntity();
                    //获得正常返回的数据
                    response = new JSONObject(EntityUtils.toString(entity));
                    // A missing "data" defaults to "{}", so key and token become empty strings
                    // instead of throwing.
                    JSONObject jo = new JSONObject(response.optString("data", "{}"));
                    key = jo.optString("__k__");
                    token = jo.optString("__token__");
                    // The message is sent after key and token are assigned, so the history thread
                    // started from the Handler sees both values.
                    Message msg = new Message();
                    msg.what = MSG_HIDDEN_MO_LOGIN;
                    Bundle b = new Bundle();
                    b.putString("result", response.toString());
                    msg.setData(b);
                    handler.sendMessage(msg);
                } else {
                    System.out.println("失败如404");
                    Message msg = new Message();
                    msg.what = MSG_HIDDEN_LOADING_ERROR;
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                System.out.println("网络连接异常");
                e.printStackTrace();
                Message msg = new Message();
                msg.what = MSG_HIDDEN_LOADING_ERROR;
                handler.sendMessage(msg);
            }
        }
    }

    //后台请求用户卡号下的报修历史
    static class mobile_get_history extends Thread {
        WeakReference<Activity_KHFW_History> outerClass;

        mobile_get_history(Activity_KHFW_History activity) {
            outerClass = new WeakReference<Activity_KHFW_History>(activity);
        }

        @Override
        public void run() {
            final Activity_KHFW_History activity = outerClass.get();
            activity.jsonobject_web = new JSONObject();
            // The base URL comes from the same preference as login, with Config.ServerDefaultURL
            // as the fallback, plus the history path.
            HttpPost httppost = new HttpPost(activity.getSharedPreferences("HX", MODE_PRIVATE).getString("ServerURL", Config.ServerDefaultURL) + Config.WEB_MOBILE_GET_HISTORY);
            try {
                activity.jsonobject_web.put("yhkh", activity.et_yhbh.getText().toString());

                StringEntity s = new StringEntity(activity.jsonobject_web.toString(), "UTF-8");
                s.setContentEncoding("UTF-8");
                s.setContentType("application/json");
                httppost.setEntity(s);
                // Authenticates the request with the values saved by mobile_login; before any
                // login they are null.
                httppost.setHeader("__k__", activity.key);
                httppost.setHeader("__token__", activity.token);
                httppost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30 * 1000);
                httppost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60 * 1000);
                HttpClient httpClient;
                httpClient = new DefaultHttpClient();
                HttpResponse httpresponse = httpClient.execute(httppost);
                if (httpresponse.getStatusLine().getStatusCode() == 200) {
                    HttpEntity entity = httpresponse.getEntity();
                    //获得正常返回的数据
                    String result = EntityUtils.toString(entity);
                    Message msg = new Message();
                    msg.what = MSG_HIDDEN_LOADING_MAINTAIN_KIND;
                    Bundle b = new Bundle();
                    // The body is passed unparsed; all JSON handling happens on the UI thread in
                    // MHandler.
                    b.putString("result", result);
                    msg.setData(b);
                    activity.handler.sendMessage(msg);
                } else {
                    System.out.println("失败如404");
                    Message msg = new Message();
                    msg.what = MSG_HIDDEN_LOADING_ERROR;
                    activity.handler.sendMessage(msg);
                }
            } catch (Exception e) {
                System.out.println("网络连接异常");
                e.printStackTrace();
                Message msg = new Message();
                msg.what = MSG_HIDDEN_LOADING_ERROR;
                activity.handler.sendMessage(msg);
            }
        }
    }


}
