/*
 * Fetches an about-us notice from the server and shows its title, time and HTML content. onCreate
 * queues a show-loading message on MHandler and starts the about thread. That thread posts a fixed
 * ggTypeId and sends either the raw response or an error back as a message. MHandler runs on the
 * main thread, so all dialog and view work happens there. It also sets clickfilter once any
 * outcome arrives, and that is what lets back leave the screen. getHtml, readFileData and ToDBC
 * are stand-alone helpers that reformat a bundled HTML template and full-width text.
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
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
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

public class Activity_About extends Activity {

    /**
     * Message codes: 0 carries a response body, 1 creates and shows the dialog, and 2 reports a
     * failed request.
     */
    private static final int MSG_HIDDEN_LOADING = 0;
    private static final int MSG_SHOW_LOADING = 1;
    private static final int MSG_HIDDEN_LOADING_ERROR = 2;

    private TextView tv_title, tv_time, tv_content;

    private String string_xxx = "";
    private String cotent = null;

    private String htmlStr = null;

    private String htmlStr2 = null;

    private String ServerURL = "";
    private String ServletURL = "";

    /**
     * False while the request is in flight, so activityback ignores back presses until MHandler
     * sets it after a response or failure.
     */
    private boolean clickfilter = false;

    private SharedPreferences sharedpreferences = null;

    private DialogLoading dialogloading = null;

    /**
     * Built while the activity is constructed on the main thread, so its messages are handled on
     * the main looper.
     */
    private MHandler handler = new MHandler(this);

    public void activity_drawing_enter() {

        this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public void activity_drawing_exit() {
        this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_content = (TextView) findViewById(R.id.tv_content);
        sharedpreferences = getSharedPreferences("HX", Context.MODE_PRIVATE);
        this.ServerURL = sharedpreferences.getString("ServerURL", "http://203.0.113.1:7788/system-charge");
        // ServletURL starts empty, so it ends up equal to the stored server address or the
        // default.
        this.ServletURL += this.ServerURL;
        Message msg = new Message();
        msg.what = MSG_SHOW_LOADING;
        // Queued before the thread starts. The main queue is handled in order, so the dialog
        // exists before any later dismiss message runs.
        handler.sendMessage(msg);


        new about().start();
    }


    public void activity_about_imagebutton_top_back(View v) {
        activityback();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed here so it does not outlive the destroyed window.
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

    /**
     * Clears the flag while finishing and sets it again afterwards. While the request runs, the
     * flag is false and back does nothing.
     */
    public void activityback() {
        if (clickfilter) {
            clickfilter = false;
            finish();

            activity_drawing_exit();
            clickfilter = true;
        }
    }


    public void activity_about_button(View v) {

    }

    public String getHtml() {
        htmlStr = readFileData();
        // The template's first two %s slots get empty strings and the third gets cotent. Extra
        // arguments are ignored, but a template with more than three slots makes format throw.
        htmlStr2 = String.format(htmlStr, "", "", cotent);


        String regEx = "g.*?style=\".*?\"";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(htmlStr2);
        m.find();
        String regEx2 = "width=\"\\d+\" height=\"\\d+\"";
        Pattern p2 = Pattern.compile(regEx2);
        Matcher m2 = p2.matcher(htmlStr2);
        if (m2.find()) {
            // Removes every width/height pair, such as width="640" height="480", so images keep
            // only the width added below.
            htmlStr2 = htmlStr2.replaceAll("width=\"\\d+\" height=\"\\d+\"", "");

        }
        String regEx3 = "<img";
        Pattern p3 = Pattern.compile(regEx3);
        Matcher m3 = p3.matcher(htmlStr2);
        if (m3.find()) {
            // Every <img tag gets width="80%" so images scale to the text width.
            htmlStr2 = htmlStr2.replaceAll("<img", "<img width=\"80%\"");
        }

        p3 = Pattern.compile(regEx3);
        m3 = p3.matcher(htmlStr2);
        if (m3.find()) {
            // Runs only if the page has an image. It replaces every style attribute in the whole
            // page, not just on images, with line-height:150%.
            htmlStr2 = htmlStr2.replaceAll("style=\".*?\"", "style=\"line-height:150%\"");
        }


        p3 = Pattern.compile(regEx3);
        m3 = p3.matcher(htmlStr2);
        if (m3.find()) {
            // Likewise rewrites every size="1" in the page to size="4".
            htmlStr2 = htmlStr2.replaceAll("size=\"1\"", "size=\"4\"");
        }


        return htmlStr2;
    }

    public String readFileData() {
        String result = "";
        try {
            // Reads all of aboutus.html from assets, taking available() as the file size and
            // filling the buffer with one read. On any exception the empty string is returned.
            InputStream in = getResources().getAssets().open("aboutus.html");
            //获取文件的字节数
            int lenght = in.available();
            //创建byte数组
            byte[] buffer = new byte[lenght];
            //将文件中的数据读到byte数组中
            in.read(buffer);
            in.close();

            result = EncodingUtils.getString(buffer, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    static class MHandler extends Handler {

        /**
         * The weak reference lets the activity be collected while messages are still queued;
         * messages that arrive after that are dropped.
         */
        WeakReference<Activity_About> outerClass;

        MHandler(Activity_About activity) {
            outerClass = new WeakReference<Activity_About>(activity);

        }

        @Override
        public void handleMessage(Message msg) {

            Activity_About activity = outerClass.get();
            if (activity == null) {
                return; // 页面已被回收
            }
            Bundle bundle = new Bundle();
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            switch (msg.what) {
                case MSG_HIDDEN_LOADING:
                    // Relies on MSG_SHOW_LOADING having been handled first, which its earlier
                    // place in the queue ensures.
                    activity.dialogloading.dismiss();
                    String result = msg.getData().getString("result");

                    try {
                        // A response is shown only if its success field is the string true;
                        // data.title, data.czsjDisp and data.content fill the three views.
                        jsonObject = new JSONObject(result);
                        String success = jsonObject.optString("success");
                        if ("true".equals(success)) {
                            jsonObject = jsonObject.optJSONObject("data");
                            activity.tv_title.setText(jsonObject.optString("title"));
                            activity.tv_time.setText(jsonObject.optString("czsjDisp"));

                            // content is rendered as HTML, and LinkMovementMethod makes its links
                            // clickable.
                            activity.tv_content.setText(Html.fromHtml(jsonObject.optString("content")));
                            activity.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
                        } else {
                            Toast.makeText(activity, "无此内容", Toast.LENGTH_SHORT).show();
                        }
                        // Every outcome, including both parse-failure branches, re-enables back.
                        activity.clickfilter = true;
                    } catch (JSONException e) {
                        Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT).show();
                        activity.clickfilter = true;
                    } catch (Exception e) {
                        Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
                        activity.clickfilter = true;
                    }

                    break;
                case MSG_SHOW_LOADING:
                    activity.dialogloading = new DialogLoading(activity);
                    activity.dialogloading.setCancelable(false);
                    activity.dialogloading.setCanceledOnTouchOutside(false);
                    activity.dialogloading.show();

                    break;
                case MSG_HIDDEN_LOADING_ERROR:
                    activity.dialogloading.dismiss();
                    Toast.makeText(activity, "连接失败，请重试！", Toast.LENGTH_SHORT).show();
                    activity.clickfilter = true;
                    break;
            }
        }

    }

    private class about extends Thread {
        public void run() {
            // Runs off the main thread and reaches the activity only through handler messages.
            HttpPost httppost = new HttpPost(ServletURL + Config.WEB_MOBILE_ABOUT);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Fixed notice type id, sent as a UTF-8 encoded form field.
            params.add(new BasicNameValuePair("ggTypeId", "9e3abb1b0e7d4794aaa5b0a7dbe8e8a9"));
            try {
                httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                // Connection timeout is 30 s and read timeout is 60 s; a timeout lands in the
                // catch and reports an error.
                httppost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
                httppost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse httpresponse = httpclient.execute(httppost);
                // Only status 200 counts as success; any other status, such as 404, sends
                // MSG_HIDDEN_LOADING_ERROR.
                if (200 == httpresponse.getStatusLine().getStatusCode()) {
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
            } catch (Exception e) {
                System.out.println("网络连接异常");
                e.printStackTrace();

                // Network and encoding exceptions end the same way as a bad status, so the dialog
                // is always dismissed.
                Message msg = new Message();
                msg.what = MSG_HIDDEN_LOADING_ERROR;
                handler.sendMessage(msg);

            }
        }
    }

    // 全角转半角
    public static String ToDBC(String input) {
        // Turns the full-width space 12288 (U+3000) into an ASCII space. Full-width characters
        // 65281 to 65374 (U+FF01 to U+FF5E) shift down by 65248 to ASCII 33 to 126, so Ａ (65313)
        // becomes A (65). All other characters are kept.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

}
