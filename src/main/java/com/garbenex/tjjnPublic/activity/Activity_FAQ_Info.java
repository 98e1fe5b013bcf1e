/*
 * Loads one FAQ entry by the id it receives from the list screen and shows its title, time and
 * rich-text content. onCreate reads the "id" extra, queues a show-loading message and starts a
 * mobile_faq_info thread that POSTs the id as a form field. The thread sends one message to
 * MHandler. The handler checks the "success" flag of the JSON reply and fills the three TextViews
 * from its "data" object, or it shows the server's message. clickfilter starts false and is set
 * true by every handler result, so back is ignored until the request has finished. The class also
 * holds helpers for filling an HTML template from assets, converting full-width characters and
 * formatting timestamps.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.config.Config;
import com.garbenex.tjjnPublic.config.DialogLoading;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ****************************************
 * 功能说明：常见问题详情activity
 * <p/>
 * *****************************************
 */
public class Activity_FAQ_Info extends Activity {
    // 定义全局变量

    private static final int MSG_HIDDEN_LOADING = 0x000;
    /**
     * onCreate posts MSG_SHOW_LOADING. The thread answers with MSG_HIDDEN_LOADING, which carries
     * the response in "result", on HTTP 200 and with MSG_HIDDEN_LOADING_ERROR otherwise.
     */
    private static final int MSG_SHOW_LOADING = 0x001;
    private static final int MSG_HIDDEN_LOADING_ERROR = 0x002;

    /**
     * Set in onCreate from the "id" extra that the list screen puts in the intent, and sent to the
     * server as the form field "id".
     */
    private String id = "";   //此处id只表示消息id
    private String title = null;
    private String createTime = null;
    private String cotent = null;
    private String htmlStr = null;
    private String htmlStr2 = null;
    private String ServerURL = "";
    private String ServletURL = "";
    /**
     * False until the first response or error arrives, so activityback ignores back presses while
     * the request is still running.
     */
    private boolean clickfilter = false;
    private SharedPreferences sharedpreferences = null;
    private DialogLoading dialogloading = null;
    private MHandler handler = new MHandler(this);
    /**
     * Holds the activity weakly, so a late response after the screen closes is dropped by the null
     * check.
     */
    static class MHandler extends Handler{
        WeakReference<Activity_FAQ_Info> outerClass;
        MHandler(Activity_FAQ_Info activity){
            outerClass = new WeakReference<Activity_FAQ_Info>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            Activity_FAQ_Info activity_faq_info = outerClass.get();
            if (activity_faq_info == null) {
                return; // 页面已被回收
            }
            Bundle bundle = new Bundle();
            JSONObject success = new JSONObject();
            JSONArray rows = new JSONArray();
            switch (msg.what) {
                case MSG_HIDDEN_LOADING:// 隐藏对话框，允许用户操作
                    activity_faq_info.dialogloading.dismiss();
                    String result = msg.getData().getString("result");

                    try {
                        success = new JSONObject(result);
                        // The flag is compared as text. A JSON boolean true reads as "true". A
                        // missing key reads as "", which falls to the else branch and shows the
                        // possibly empty message.
                        String type = success.optString("success");
                        String message = success.optString("message");
                        if ("true".equals(type)) {
                            // The reply's "data" object. If it is missing, this gives null and the
                            // next optString throws, which ends in the "解析错误" catch.
                            success = success.optJSONObject("data");
                            activity_faq_info.tv_title.setText(success.optString("title"));
                            activity_faq_info.tv_time.setText(success.optString("czsjDisp"));
                            // The content is parsed as HTML into styled text. The
                            // LinkMovementMethod on the next line makes the links in that text
                            // respond to taps.
                            activity_faq_info.tv_content.setText(Html.fromHtml(success.optString("content")));// 富文本格式
                            activity_faq_info.tv_content.setMovementMethod(LinkMovementMethod.getInstance());

                            activity_faq_info.clickfilter = true;
                        } else {
                            Toast.makeText(activity_faq_info, message, Toast.LENGTH_SHORT).show();
                            activity_faq_info.clickfilter = true;
                        }
                    } catch (JSONException e) {
                        Toast.makeText(activity_faq_info, "解析失败！", Toast.LENGTH_SHORT).show();
                        activity_faq_info.clickfilter = true;
                    } catch (Exception e) {
                        Toast.makeText(activity_faq_info, "解析错误！", Toast.LENGTH_SHORT).show();
                        activity_faq_info.clickfilter = true;
                    }
                    break;
                case MSG_HIDDEN_LOADING_ERROR:
                    activity_faq_info.dialogloading.dismiss();
                    Toast.makeText(activity_faq_info, "连接失败，请重试！", Toast.LENGTH_SHORT).show();
                    activity_faq_info.clickfilter = true;
                    break;
                // The show message is queued before the thread starts, so this case runs before
                // either dismiss case above.
                case MSG_SHOW_LOADING:
                    activity_faq_info.dialogloading = new DialogLoading(activity_faq_info);
                    activity_faq_info.dialogloading.setCancelable(false);
                    activity_faq_info.dialogloading.setCanceledOnTouchOutside(false);
                    activity_faq_info.dialogloading.show();
            }
        }
    }
    /**
     * Assigned in onCreate before the show message is posted, so they are set before any handler
     * case can reach them.
     */
    private TextView tv_title;
    private TextView tv_time;
    private TextView tv_content;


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
        setContentView(R.layout.activity_faq_info);
        // 获取ID
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_content = (TextView) findViewById(R.id.tv_content);

        sharedpreferences = getSharedPreferences("HX", Context.MODE_PRIVATE);
        ServerURL = sharedpreferences.getString("ServerURL", "http://203.0.113.10:7788/system-charge");
        ServletURL = ServerURL + "";

        // Passed on unchanged to the form field that mobile_faq_info sends.
        id = getIntent().getStringExtra("id");

        Message msg = new Message();
        msg.what = MSG_SHOW_LOADING;
        handler.sendMessage(msg);
        // 创建一个线程
        new mobile_faq_info().start();
    }

    // 按下左上角图标（返回）
    public void activity_faq_info_imagebutton_top_back(View v) {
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
        // Back is ignored until a response or error has arrived. The gate is restored after
        // finish, because finish does not end the activity at once.
        if (clickfilter) {
            clickfilter = false;
            finish();
            activity_drawing_exit();
            clickfilter = true;
        }
    }

    public void activity_faq_info_button(View v) {
    }

    /**
     * Treats the value as milliseconds since the epoch and formats it in the default time zone as
     * "yyyy-MM-dd HH:mm:ss". A value of 0 gives "".
     */
    private String timestampFormat(long timestamp) {
        if (timestamp == 0) {
            return "";
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String date = dateFormat.format(new Date(timestamp));
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return dateFormat.format(new Date(timestamp));
        }
    }


    /**
     * Fills the assets template with title, createTime and cotent through String.format, where its
     * format specifiers take the values in that order. It then rewrites the HTML with regular
     * expressions. An empty template, as when reading fails, gives "".
     */
    public String getHtml() {
        htmlStr = readFileData();
        htmlStr2 = String.format(htmlStr, title, createTime, cotent);
        String regEx = "g.*?style=\".*?\"";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(htmlStr2);

        final boolean rs1 = m.find();
        String regEx1 = "width=\"\\d+\" height=\"\\d+\"";
        Pattern p1 = Pattern.compile(regEx1);
        Matcher m1 = p1.matcher(htmlStr2);

        if (m1.find()) {
            // Removes every width/height pair. For example, <img width="640" height="480" src=...>
            // becomes <img  src=...> before the next step adds a relative width.
            htmlStr2 = htmlStr2.replaceAll("width=\"\\d+\" height=\"\\d+\"", "");
        }
        String regEx2 = "<img";
        Pattern p2 = Pattern.compile(regEx2);
        Matcher m2 = p2.matcher(htmlStr2);

        if (m2.find()) {
            // Gives every image tag a width of 80% of its container in place of the fixed sizes
            // removed above.
            htmlStr2 = htmlStr2.replaceAll("<img", "<img width=\"80%\"");
        }
        Pattern p3 = Pattern.compile(regEx2);
        Matcher m3 = p3.matcher(htmlStr2);
        // This test looks for "<img" again, so the style and font-size rewrites apply to the whole
        // page only when it holds at least one image. Every style attribute is then replaced by a
        // 150% line height.
        if (m3.find()) {
            htmlStr2 = htmlStr2.replaceAll("style=\".*?\"", "style=\"line-height:150%\"");
        }

        Pattern p4 = Pattern.compile(regEx2);
        Matcher m4 = p4.matcher(htmlStr2);
        if (m4.find()) {
            // Every font size of 1 becomes 4 across the page.
            htmlStr2 = htmlStr2.replaceAll("size=\"1\"", "size=\"4\"");
        }

        return htmlStr2;
    }

    //读取网页文件index.html
    public String readFileData() {
        String result = "";
        try {
            //得到assets中的数据流
            InputStream in = getResources().getAssets().open("index.html");
            //得到数据的大小
            int lenght = in.available();

            byte[] buffer = new byte[lenght];
            //读取数据
            in.read(buffer);
            in.close();
            result = EncodingUtils.getString(buffer, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 全角转换为半角
     */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // 12288 is U+3000, the ideographic space, which becomes the ASCII space (32).
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            // Covers 65281 to 65374 (U+FF01 to U+FF5E), the full-width forms of ASCII 33 to 126.
            // Subtracting 65248 maps, for example, 'Ａ' (65313) to 'A' (65).
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    /**
     * Runs off the main thread and touches no views. Each run sends one message: the response body
     * on HTTP 200, and otherwise an error, including when an exception is thrown.
     */
    private class mobile_faq_info extends Thread {
        @Override
        public void run() {
            // 创建HttpPost对象
            HttpPost httppost = new HttpPost(ServletURL + Config.WEB_MOBILE_FAQ_INFO);

            // 设置请求参数项
            List<NameValuePair> params = new ArrayList<>();
            // The only request parameter, sent form-encoded in UTF-8.
            params.add(new BasicNameValuePair("id", id));

            try {
                httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

                // 设置超时时间
                httppost.getParams().setParameter(
                        CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);// 连接超时(单位：ms)
                httppost.getParams().setParameter(
                        CoreConnectionPNames.SO_TIMEOUT, 60000);// 响应超时(单位：ms)

                // 取得HttpClient对象
                HttpClient httpclient = new DefaultHttpClient();
                // 请求HttpClient，取得HttpResponse
                HttpResponse httpresponse = httpclient.execute(httppost);
                if (HttpStatus.SC_OK == httpresponse.getStatusLine()
                        .getStatusCode()) {
                    // 请求成功
                    // 取得返回的数据
                    String result = EntityUtils.toString(httpresponse.getEntity());
                    Message msg = new Message();
                    msg.what = MSG_HIDDEN_LOADING;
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
                // Releases the client's connections once the response has been read and the
                // message sent.
                httpclient.getConnectionManager().shutdown();
            } catch (Exception e) {
                System.out.println("网络连接异常");
                e.printStackTrace();
                Message msg = new Message();
                msg.what = MSG_HIDDEN_LOADING_ERROR;
                handler.sendMessage(msg);
            }
        }
    }
}
