/*
 * Shows a paged list of frequently asked questions that the server returns and opens the detail
 * screen for a tapped row. The list view asks for data through onRefresh, which restarts at page
 * 1, and onLoad, which moves to the next page; both go through loadData. loadData closes the
 * clickfilter gate, queues a show-loading message and starts a mobile_faq thread that POSTs a JSON
 * body. The thread sends exactly one message back to MHandler, either the response text or an
 * error. On the main thread the handler turns the "rows" array into maps in listItem, updates the
 * adapter and reopens the gate. clickfilter is shared state: taps, back presses and new requests
 * are ignored while it is false, and it is false while a request runs or the detail screen is
 * open.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.adapter.ShowNoticeAdapter;
import com.garbenex.tjjnPublic.config.Config;
import com.garbenex.tjjnPublic.config.CustomListView;
import com.garbenex.tjjnPublic.config.DialogLoading;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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
 * ****************************************
 * 功能说明：常见问题activity
 * <p/>
 * *****************************************
 */
public class Activity_FAQ extends Activity implements CustomListView.OnRefreshListener, CustomListView.OnLoadListener {
    // 定义全局变量

    private static final int MSG_HIDDEN_LOADING = 0x000;
    /**
     * loadData posts MSG_SHOW_LOADING before it starts the thread. The thread answers with
     * MSG_HIDDEN_LOADING_FAQ on HTTP 200 and with MSG_HIDDEN_LOADING_ERROR otherwise.
     */
    private static final int MSG_SHOW_LOADING = 0x001;
    private static final int MSG_HIDDEN_LOADING_ERROR = 0x002;
    private static final int MSG_HIDDEN_LOADING_FAQ = 0x003;

    private CustomListView autolistview;
    private ShowNoticeAdapter listItemAdapter; // 适配器
    /**
     * The adapter is built on this list instance, and the handler clears and fills it in place
     * before notifyDataSetChanged, so replacing the list object would cut it off from the adapter.
     */
    private ArrayList<HashMap<String, Object>> listItem = new ArrayList<>();// 列表数据
    /**
     * The 1-based page that is requested next. onLoad raises it, onRefresh and initData set it to
     * 1, and loadFailed rolls it back to loadedPage.
     */
    private int page = 1;
    /**
     * The last page shown; a failed request sets page back to it.
     */
    private int loadedPage = 1;
    /**
     * The page size. It is sent as "rows" in every request and also given to the list view in
     * onCreate.
     */
    private int rows = 20;
    /**
     * The request body is reused across requests. loadData writes page and rows, and the thread
     * writes every key again just before it serializes the body.
     */
    private JSONObject jsonobject_web = new JSONObject();
    private String ServerURL = "";
    private String ServletURL = "";
    /**
     * The gate that stops overlapping work. Taps, back presses and loadData act only while it is
     * true. Every handler result path sets it back to true, and so does onActivityResult.
     */
    private boolean clickfilter = false;
    private SharedPreferences sharedpreferences = null;
    private DialogLoading dialogloading = null;
    private String homeId;
    /**
     * The handler is created on the main thread together with the activity, so handleMessage runs
     * there, and the background thread may only reach the views through it.
     */
    private MHandler handler = new MHandler(this);
    /**
     * Holds the activity through a WeakReference, so a message still queued does not keep a
     * finished activity alive.
     */
    static class MHandler extends Handler{
        WeakReference<Activity_FAQ> outerClass;
        MHandler(Activity_FAQ activity){
            outerClass = new WeakReference<Activity_FAQ>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            Activity_FAQ activity_faq = outerClass.get();
            if (activity_faq == null) {
                return; // 页面已被回收
            }
            Bundle bundle1 = new Bundle();
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            switch (msg.what) {
                case MSG_SHOW_LOADING:// 显示对话框，阻止用户操作
                    // A new dialog is made for each request and stored, so the result message and
                    // onDestroy can dismiss it.
                    activity_faq.dialogloading = new DialogLoading(activity_faq);
                    activity_faq.dialogloading.setCancelable(false);
                    activity_faq.dialogloading.setCanceledOnTouchOutside(false);
                    activity_faq.dialogloading.show();
                    break;
                case MSG_HIDDEN_LOADING_FAQ:// 隐藏对话框，允许用户操作
                    // The show message is always queued before the thread starts, so it has
                    // already run and dialogloading is set by the time this dismiss runs.
                    activity_faq.dialogloading.dismiss();
                    String result = msg.getData().getString("result");
                    System.out.println(result);
                    try {
                        jsonObject = new JSONObject(result);
                        // A missing "rows" key throws here, before the old items are dropped, and
                        // ends in the "解析失败" catch.
                        jsonArray = jsonObject.getJSONArray("rows");

						// A page-1 result ends the pull-down refresh and drops the old items; later
						// pages are appended. A failure ends the refresh in loadFailed.
						if (activity_faq.page == 1) {
							activity_faq.autolistview.onRefreshComplete();
							activity_faq.listItem.clear();
						}
						activity_faq.autolistview.onLoadComplete();
						activity_faq.autolistview.setResultSize(jsonArray.length());

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // optJSONObject gives null for an array element that is not an object.
                            // The optString call after it then throws, and the "解析错误" catch
                            // handles it.
                            JSONObject j = jsonArray.optJSONObject(i);
                            HashMap<String, Object> map = new HashMap<>();
                            // optString gives "" for a missing key and the text "null" for a JSON
                            // null; both end up as "". The server field czsjDisp is stored under
                            // the key "time".
                            map.put("id", j.optString("id").equals("null") ? "" : j.optString("id"));
                            map.put("title", j.optString("title").equals("null") ? "" : j.optString("title"));
                            map.put("img", j.optString("img").equals("null") ? "" : j.optString("img"));
                            map.put("time", j.optString("czsjDisp").equals("null") ? "" : j.optString("czsjDisp"));
                            map.put("content", j.optString("content").equals("null") ? "" : j.optString("content"));
                            activity_faq.listItem.add(map);
                        }
                        // 通知listView刷新数据
                        activity_faq.listItemAdapter.notifyDataSetChanged();
                        // Recorded only after a page parses. For example, if page 3 fails,
                        // loadFailed sets page back to 2, and the next load-more asks for page 3
                        // again.
                        activity_faq.loadedPage = activity_faq.page;
                        activity_faq.clickfilter = true;

                    } catch (JSONException e) {
                        Toast.makeText(activity_faq, "解析失败！", Toast.LENGTH_SHORT).show();
                        activity_faq.loadFailed();
                        activity_faq.clickfilter = true;
                    } catch (Exception e) {
                        Toast.makeText(activity_faq, "解析错误！", Toast.LENGTH_SHORT).show();
                        activity_faq.loadFailed();
                        activity_faq.clickfilter = true;
                    }
                    break;
                case MSG_HIDDEN_LOADING_ERROR:
                    activity_faq.dialogloading.dismiss();
                    Toast.makeText(activity_faq, "连接失败，请重试！", Toast.LENGTH_SHORT).show();
                    activity_faq.loadFailed();
                    activity_faq.clickfilter = true;
                    break;
            }
        }
    }

    // 转场动画（从右进入）
    public void activity_drawing_enter() {
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    // 转场动画（从左出去）
    public void activity_drawing_exit() {
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        // listview自定义下拉刷新控件
        autolistview = (CustomListView) findViewById(R.id.activity_faq_listview);
        autolistview.setAdapter(listItemAdapter);
        autolistview.setOnRefreshListener(this);
        autolistview.setOnLoadListener(this);
        // Matches the rows count sent in each request.
        autolistview.setPageSize(rows);
        // 填充数据
        listItemAdapter = new ShowNoticeAdapter(listItem, this);
        autolistview.setAdapter(listItemAdapter);

        autolistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView) parent;
                // The row's data map from listItem. Its "id" is "" when the server sent none.
                HashMap<String, String> map = (HashMap<String, String>) listView
                        .getItemAtPosition(position);
                // Blocks taps while a request is running and also blocks a second tap before the
                // detail screen opens. onActivityResult reopens the gate when that screen returns.
                if (clickfilter) {
                    clickfilter = false;
                    view.setSelected(true);

                    Intent intent = new Intent();
                    intent.setClass(Activity_FAQ.this, Activity_FAQ_Info.class);
                    intent.putExtra("id", map.get("id").toString());
                    // Request code 0 is the one that onActivityResult checks to reopen the gate.
                    startActivityForResult(intent, 0);
                    activity_drawing_enter();
                }
            }
        });

        sharedpreferences = getSharedPreferences("HX", Context.MODE_PRIVATE);
        // The base address comes from the "HX" preferences, with a built-in fallback. The thread
        // appends the Config path to ServletURL.
        ServerURL = sharedpreferences.getString("ServerURL", "http://203.0.113.10:7788/system-charge");
        ServletURL = ServerURL + "";

        initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code counts, including a plain back press on the detail screen.
        if (requestCode == 0) {
            clickfilter = true;
        }
    }

    // 按下左上角图标（返回）
    public void activity_faq_imagebutton_top_back(View v) {
        activityback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 页面销毁时关掉加载框，以免请求返回时再去关闭已随页面销毁的窗口
        if (dialogloading != null) {
            dialogloading.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        activityback();
    }

    // finish
    public void activityback() {
        // Back is ignored while a request runs. The gate is set to true again after finish,
        // because finish does not end the activity at once.
        if (clickfilter) {
            clickfilter = false;
            finish();
            activity_drawing_exit();
            clickfilter = true;
        }
    }

    private void initData() {
        // Forces the gate open so that the first loadData call always sends its request.
        clickfilter = true;
        page = 1;
        loadData();
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        // Refresh restarts at page 1, so the result replaces the list instead of appending to it.
        // While a request is running the page stays, as loadData then skips this refresh.
        if (clickfilter) {
            page = 1;
        }
        loadData();
    }

    // 底部加载更多
    @Override
    public void onLoad() {
        // The page number is raised only when loadData will send the request, that is when none is
        // already running.
        if (clickfilter) {
            page = page + 1;
        }
        loadData();
    }

    // 请求失败：页数退回到已加载的页，结束下拉刷新和加载更多
    private void loadFailed() {
        // Drops any page advance that did not load and ends both list-view progress states, so
        // that pulling down or scrolling can try again.
        page = loadedPage;
        autolistview.onRefreshComplete();
        autolistview.onLoadComplete();
    }

    private void loadData() {
        // The gate closes here and is reopened only by the handler, on success, parse failure and
        // connection error alike, or by the catches below if the thread never started.
        if (clickfilter) {
            clickfilter = false;

            try {
                jsonobject_web.put("page", page);
                jsonobject_web.put("rows", rows);

                Message msg = new Message();
                msg.what = MSG_SHOW_LOADING;
                // Queued before the thread starts, so the dialog is shown before any result
                // message can arrive.
                handler.sendMessage(msg);

                // 创建一个线程
                new mobile_faq()
                        .start();

            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), "解析失败！", Toast.LENGTH_SHORT).show();
                clickfilter = true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "解析错误！",
                        Toast.LENGTH_SHORT).show();
                clickfilter = true;
            }
        }
    }

    /**
     * Runs off the main thread and touches no views. Each run sends exactly one message to the
     * handler: the response body on HTTP 200, and otherwise an error.
     */
    private class mobile_faq extends Thread {
        @Override
        public void run() {
            // 创建HttpPost对象
            HttpPost httppost = new HttpPost(ServletURL + Config.WEB_MOBILE_FAQ);
            try {
                JSONObject jObject = new JSONObject();
                // The type id that, per its comment, selects the FAQ notices on the server.
                jObject.put("ggTypeId", "b843c4ba9f744206b729598952198072");// 常见问题
                jsonobject_web.put("params", jObject);
                jsonobject_web.put("page", page);
                jsonobject_web.put("rows", rows);
                // Newest first: sorted by the field czsj, descending.
                jsonobject_web.put("sort", "czsj");
                jsonobject_web.put("order", "desc");

                // 设置请求参数项
                StringEntity s = new StringEntity(jsonobject_web.toString(), "UTF-8");
                s.setContentEncoding("UTF-8");
                s.setContentType("application/json");
                httppost.setEntity(s);

                // 设置超时时间
                httppost.getParams().setParameter(
                        CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);// 连接超时(单位：ms)
                httppost.getParams().setParameter(
                        CoreConnectionPNames.SO_TIMEOUT, 60000);// 响应超时(单位：ms)

                // 取得HttpClient对象
                HttpClient httpclient = new DefaultHttpClient();
                // 请求HttpClient，取得HttpResponse
                HttpResponse httpresponse = httpclient.execute(httppost);
                // Only status 200 counts as success. Any other status, and any exception such as a
                // timeout or a refused connection, takes the error path.
                if (HttpStatus.SC_OK == httpresponse.getStatusLine()
                        .getStatusCode()) {
                    // 请求成功
                    // 取得返回的数据
                    String result = EntityUtils.toString(httpresponse.getEntity());
                    Message msg = new Message();
                    msg.what = MSG_HIDDEN_LOADING_FAQ;
                    Bundle bundle = new Bundle();
                    bundle.putString("result", result);
                    msg.setData(bundle);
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


    public void activity_faq_button(View v) {
    }
}
