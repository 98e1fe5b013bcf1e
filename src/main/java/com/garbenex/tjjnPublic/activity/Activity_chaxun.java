/*
 * Shows a query menu that, on each tap, fetches either account information or billing records for
 * the user saved under "ID" in the "HX" preferences. It opens the matching result screen with the
 * server's JSON. A tap sends a show-loading message to MHandler and starts a worker thread. The
 * thread POSTs to the stored server URL plus a Config path and posts the response body or an error
 * back to the handler. The handler runs on the main thread: it dismisses the dialog, parses the
 * reply, and either launches Activity_Query or Activity_Bill or shows a toast. The clickfilter
 * flag is shared by the click handler and MHandler, so only one request runs at a time.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.config.Config;
import com.garbenex.tjjnPublic.config.DialogLoading;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_chaxun extends Activity implements View.OnClickListener {

    private TextView tv_xxcx,tv_zdcx;
    private ImageButton ib_goBack;
    /**
     * ServletURL is filled in onCreate, and each worker thread appends a Config path to it to form
     * the request address.
     */
    private String ServerURL = "",ServletURL = "";                             //后台服务器URL,Servlet跟路径


    /**
     * The message ids tell MHandler which branch to run: the click sends the show-loading id, and
     * the worker threads send the query, bill or error id.
     */
    private static final int MSG_HIDDEN_LOADING_ADVERTISEMENTPICTURE = 0,MSG_SHOW_LOADING = 1,MSG_HIDDEN_LOADING_QUERY = 5,MSG_HIDDEN_LOADING_BILL = 7,MSG_HIDDEN_LOADING_ERROR = 2;           //消息的识别标记常量
    /**
     * True only while no request is in flight: set in onCreate, cleared when a query starts, and
     * set again by every MHandler branch that ends a request.
     */
    private boolean clickfilter = false;

    private SharedPreferences sharedpreferences = null;
    private DialogLoading dialogloading = null;                                       //加载对话框

    /**
     * Built during field initialization, so it binds to the main thread's Looper; messages sent
     * from the worker threads are therefore handled on the UI thread.
     */
    private MHandler handler = new MHandler(this);

    /** 调用该函数实现窗体切换动画 **/
    public void activity_drawing_enter(){
        // Call right after startActivity or startActivityForResult so the new screen slides in
        // from the right.
        overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
    }
    /** 调用该函数实现窗体切换动画 **/
    public void activity_drawing_exit(){
        // Call right after finish() so this screen slides out to the right.
        overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chaxun);

        ib_goBack = (ImageButton)findViewById(R.id.ib_goBack);
        ib_goBack.setOnClickListener(this);
        tv_xxcx = (TextView)findViewById(R.id.tv_xxcx);
        tv_xxcx.setOnClickListener(this);
        tv_zdcx = (TextView)findViewById(R.id.tv_zdcx);
        tv_zdcx.setOnClickListener(this);

        sharedpreferences = getSharedPreferences("HX", Context.MODE_PRIVATE);   //登录信息持久化
        // Falls back to the built-in default address when no ServerURL has been saved under "HX".
        ServerURL = getSharedPreferences("HX", Context.MODE_PRIVATE).getString("ServerURL", "http://203.0.113.10:7788/system-charge");
        // ServletURL ends up equal to ServerURL.
        ServletURL = "" + ServerURL ;                         //拼接出servlet访问路径
        // Clicks are accepted only after the URLs above are set.
        clickfilter = true;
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
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_goBack:
                // finish() comes first so that the overridden transition applies to this screen's
                // exit.
                finish();
                activity_drawing_exit();
                break;
            case R.id.tv_xxcx:
                if (!clickfilter) break;                          //查询进行中，防止重复点击
                clickfilter = false;
                // The show-loading message is queued before the thread starts, so it is always
                // handled before that thread's result or error message, and the dialog exists when
                // those branches dismiss it.
                Message msg = new Message();
                msg.what = MSG_SHOW_LOADING;
                handler.sendMessage(msg);
                mobile_query mobile_query = new mobile_query();
                mobile_query.start();
                break;
            case R.id.tv_zdcx:
                if (!clickfilter) break;                          //查询进行中，防止重复点击
                clickfilter = false;
                Message msg1 = new Message();
                msg1.what = MSG_SHOW_LOADING;
                handler.sendMessage(msg1);
                mobile_bill mobile_bill = new mobile_bill();
                mobile_bill.start();
                break;
            default:break;
        }
    }

    /**
     *查询缴费账单
     */
    private class mobile_bill extends Thread
    {
        /**
         * Runs off the UI thread; it never touches views and reports only through handler messages
         * carrying the raw response string.
         */
        public void run()
        {
            HttpPost httppost = new HttpPost(ServletURL + Config.WEB_MOBILE_BILL);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The bill endpoint takes the user id as "yhId"; if no ID is saved the value sent is
            // an empty string.
            params.add(new BasicNameValuePair("yhId",sharedpreferences.getString("ID", "")));//用户名
            try
            {
                httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

                // Timeouts are in milliseconds: 30 s to connect and 60 s waiting for data.
                httppost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
                httppost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);

                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse httpresponse = httpclient.execute(httppost);
                // Only status 200 forwards a body; any other status becomes the generic error
                // message, and the body is not read.
                if (HttpStatus.SC_OK == httpresponse.getStatusLine().getStatusCode()) // 如果状态码为200
                {
                    String result = EntityUtils.toString(httpresponse.getEntity());
                    Message msg = new Message();
                    msg.what = MSG_HIDDEN_LOADING_BILL;
                    Bundle bundle = new Bundle();
                    bundle.putString("result", result);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
                else
                {
                    System.out.println("失败如404");
                    Message msg = new Message();
                    msg.what = MSG_HIDDEN_LOADING_ERROR;
                    handler.sendMessage(msg);
                }
                httpclient.getConnectionManager().shutdown();
            }
            catch (Exception e)
            {
                System.out.println("网络连接异常");
                e.printStackTrace();
                Message msg = new Message();
                msg.what = MSG_HIDDEN_LOADING_ERROR;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * 查询信息
     */
    private class mobile_query extends Thread
    {
        /**
         * Same flow as mobile_bill, but it uses the query path, sends the id as "id", and reports
         * with the query message id.
         */
        public void run()
        {
            HttpPost httppost = new HttpPost(ServletURL + Config.WEB_MOBILE_QUERY);

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("id",sharedpreferences.getString("ID", "")));//用户名
            try
            {
                httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                httppost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
                httppost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);

                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse httpresponse = httpclient.execute(httppost);
                if (HttpStatus.SC_OK == httpresponse.getStatusLine().getStatusCode()) // 如果状态码为200
                {
                    String result = EntityUtils.toString(httpresponse.getEntity());
                    Message msg = new Message();
                    msg.what = MSG_HIDDEN_LOADING_QUERY;
                    Bundle bundle = new Bundle();
                    bundle.putString("result", result);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
                else
                {
                    System.out.println("失败如404");
                    Message msg = new Message();
                    msg.what = MSG_HIDDEN_LOADING_ERROR;
                    handler.sendMessage(msg);
                }
                httpclient.getConnectionManager().shutdown();
            }
            catch (Exception e)
            {
                System.out.println("网络连接异常");
                e.printStackTrace();
                Message msg = new Message();
                msg.what = MSG_HIDDEN_LOADING_ERROR;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Holds the activity only weakly, so a pending message doesn't keep a destroyed screen in
     * memory. Each branch that ends a request dismisses the loading dialog and sets clickfilter
     * back to true.
     */
    static class MHandler extends Handler {

        WeakReference<Activity_chaxun> outerClass;

        MHandler(Activity_chaxun activity) {
            outerClass = new WeakReference<Activity_chaxun>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity_chaxun activity = outerClass.get();
            // The activity may be collected before a worker thread's message arrives; the message
            // is then dropped.
            if (activity == null) return;//页面已回收

            Bundle bundle = new Bundle();
            JSONObject jsonobj = new JSONObject();							//根节点
            JSONArray jsonarray = new JSONArray();
            String status = "",results = "";
            String param = "";

            switch (msg.what)
            {
                case MSG_SHOW_LOADING:
                    // A new dialog is created for every request; it can't be cancelled by back or
                    // an outside touch, so it stays up until a result or error branch dismisses
                    // it.
                    activity.dialogloading = new DialogLoading(activity);
                    activity.dialogloading.setCancelable(false);
                    activity.dialogloading.setCanceledOnTouchOutside(false);
                    activity.dialogloading.show();
                    break;
                case MSG_HIDDEN_LOADING_BILL:
                    activity.dialogloading.dismiss();
                    param = msg.getData().getString("result");
                    try
                    {
                        //根节点解析
                        jsonobj = new JSONObject(param);
                        // optString returns "" for a missing key and "true" for a JSON boolean
                        // true, so both a string and a boolean success field pass, and a missing
                        // one counts as failure.
                        status = jsonobj.optString("success");
                        results = jsonobj.optString("message");
                        if("true".equals(status))//如果返回成功
                        {
                            // If "data" is missing or not an array, optJSONArray gives null, and
                            // toString then throws; the generic catch below reports that as a
                            // parse error.
                            jsonarray = jsonobj.optJSONArray("data");
                            Intent intent = new Intent();
                            intent.setClass(activity, Activity_Bill.class);
                            intent.putExtra("json", jsonarray.toString());
                            activity.startActivityForResult(intent, 0);
                            activity.activity_drawing_enter();
                            activity.clickfilter = true;
                        }
                        else
                        {
                            // On a failure reply, the server's "message" text is shown as-is.
                            Toast.makeText(activity, results, Toast.LENGTH_SHORT).show();
                            activity.clickfilter = true;
                        }
                    }
                    catch (JSONException e)
                    {
                        Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT).show();
                        activity.clickfilter = true;
                    }
                    catch (Exception e)
                    {
                        Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
                        activity.clickfilter = true;
                    }
                    break;
                case MSG_HIDDEN_LOADING_QUERY:
                    activity.dialogloading.dismiss();
                    param = msg.getData().getString("result");
                    try
                    {
                        //根节点解析
                        jsonobj = new JSONObject(param);
                        status = jsonobj.optString("success");
                        results = jsonobj.optString("message");
                        if("true".equals(status))//如果返回成功
                        {
                            // Here "data" must be an object; a missing or non-object value becomes
                            // null and ends in the generic catch, just like the bill branch.
                            jsonobj = jsonobj.optJSONObject("data");
                            Intent intent = new Intent();
                            intent.setClass(activity, Activity_Query.class);
                            intent.putExtra("json", jsonobj.toString());
                            activity.startActivityForResult(intent, 0);
                            activity.activity_drawing_enter();
                            activity.clickfilter = true;

                        }
                        else
                        {
                            Toast.makeText(activity.getApplicationContext(), results, Toast.LENGTH_SHORT).show();
                            activity.clickfilter = true;
                        }
                    }
                    catch (JSONException e)
                    {
                        Toast.makeText(activity.getApplicationContext(), "解析失败！", Toast.LENGTH_SHORT).show();
                        activity.clickfilter = true;
                    }
                    catch (Exception e)
                    {
                        Toast.makeText(activity.getApplicationContext(), "解析错误！", Toast.LENGTH_SHORT).show();
                        activity.clickfilter = true;
                    }

                    break;
                case MSG_HIDDEN_LOADING_ERROR:
                    // Reached on a non-200 status or a network exception from either thread.
                    activity.dialogloading.dismiss();
                    Toast.makeText(activity, "连接失败，请重试！", Toast.LENGTH_SHORT).show();
                    activity.clickfilter = true;
                    break;
                default:
                    break;
            }
        }
    }
}
