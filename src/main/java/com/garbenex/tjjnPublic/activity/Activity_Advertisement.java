/*
 * Shows one announcement fetched by id: onCreate reads the server base URL from preferences and
 * the id from the launching intent, queues a show-loading message and starts a background thread
 * that posts the id to the server. The thread hands the response body or an error to MHandler on
 * the main thread. MHandler closes the loading dialog, parses the JSON, converts full-width
 * characters in the title, time and content, and renders them through getHtml into the WebView.
 * Back navigation is ignored until the handler has processed a response, via clickfilter.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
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

public class Activity_Advertisement extends Activity {

	private WebView webview;
	private String id = "";
	private String title = null;		// 标题
	private String createTime = null;	// 时间
	private String cotent = null;		// 内容
	private String htmlStr = null;
	private String htmlStr2 = null;
	private String ServerURL = "";
	private String ServletURL = "";
	/**
	 * Stays false until MHandler handles a success, failure or error message, so back does nothing
	 * while the request is in flight.
	 */
	private boolean clickfilter = false;
	private SharedPreferences sharedpreferences = null;
	private DialogLoading dialogloading = null;
	
    /**
     * Message codes: SHOW creates the loading dialog, and both HIDDEN codes dismiss it.
     */
    private static final int MSG_HIDDEN_LOADING       = 0;
    private static final int MSG_SHOW_LOADING         = 1;
    private static final int MSG_HIDDEN_LOADING_ERROR = 2;
    
    /**
     * Created with the activity on the main thread, so handleMessage runs on the UI thread even
     * when the request thread sends.
     */
    private MHandler handler = new MHandler(this);

	public void activity_drawing_enter() {
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public void activity_drawing_exit() {
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertisement);
		webview = (WebView) findViewById(R.id.activity_advertisement_webview);
		
		sharedpreferences = getSharedPreferences("HX", Context.MODE_PRIVATE); //私有数据
		// Used when no "ServerURL" preference is stored; the request URL is this plus
		// Config.WEB_MOBILE_ADVERTISEMENT.
		ServerURL = sharedpreferences.getString("ServerURL", "http://203.0.113.10:7788/system-charge");
		ServletURL = "" + ServerURL;
		id = getIntent().getStringExtra("id");   //获得公告ID
		
		// Queued before the request thread starts, so on the same looper it is handled first and
		// dialogloading exists before either HIDDEN message dismisses it.
		Message msg = new Message();
		msg.what = MSG_SHOW_LOADING;
		handler.sendMessage(msg);
		
		new advertisement().start();

	}

	public void activity_advertisement_imagebutton_top_back(View v) {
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
	
	public void activityback() {
		// Does nothing until a response was handled; the flag is cleared while finishing and set
		// again afterwards.
		if(clickfilter){
			clickfilter = false;
			finish();
			activity_drawing_exit();
			clickfilter = true;
		}
	}

	public void activity_advertisement_button(View v) {
	}
	
	/**
	 * 获取HTML
	 */
	public String getHtml(){
		// Template from the assets; if reading fails it is the empty string.
		htmlStr = readFileData();
		
		// Fills the template's format specifiers in order with title, time and content; title and
		// time are HTML-escaped, while content is inserted as raw HTML.
		htmlStr2 = String.format(htmlStr, TextUtils.htmlEncode(title), TextUtils.htmlEncode(createTime), cotent);
	    			
		String regEx = "g.*?style=\".*?\"";			//匹配style=""=";
		Pattern p = Pattern.compile(regEx);			 
		Matcher m = p.matcher(htmlStr2);
		m.find();		
		String regEx1 = "width=\"\\d+\" height=\"\\d+\"";//匹配width="数字" height="数字"
		Pattern p1 = Pattern.compile(regEx1);			 
		Matcher m1 = p1.matcher(htmlStr2);
		// Removes fixed size pairs, e.g. width="640" height="480" disappears so the image can be
		// resized below.
		if(m1.find()){
			htmlStr2 = htmlStr2.replaceAll("width=\"\\d+\" height=\"\\d+\"","");	
		}
		String regEx2 = "<img";				//匹配<img
		Pattern p2 = Pattern.compile(regEx2);			 
		Matcher m2 = p2.matcher(htmlStr2);
		// Every <img gains width="80%", so images scale with the WebView.
		if(m2.find()){
			htmlStr2 = htmlStr2.replaceAll("<img","<img width=\"80%\"");	
		}
		p2 = Pattern.compile(regEx2);			 
		m2 = p2.matcher(htmlStr2);
		// Only when an <img is present: every style="..." in the whole page, template included,
		// becomes line-height 150%; the lazy .*? stops at the first closing quote.
		if(m2.find()){
			htmlStr2 = htmlStr2.replaceAll("style=\".*?\"","style=\"line-height:150%\"");	
		}
		p2 = Pattern.compile(regEx2);			 
		m2 = p2.matcher(htmlStr2);
		// Also only with an image present, font size 1 is raised to 4.
		if(m2.find()){
			htmlStr2 = htmlStr2.replaceAll("size=\"1\"","size=\"4\"");	
		}
		
		return htmlStr2;
	}
	
	public  String readFileData(){  

		String result = "";  
        try{  
            // Sizes the buffer from available() and decodes it as UTF-8; any exception leaves the
            // result empty.
            InputStream in = getResources().getAssets().open("index.html");     
            //获取文件的字节数  
            int lenght = in.available();   
            //创建byte数组  
            byte[]  buffer = new byte[lenght];    
            //将文件中的数据读到byte数组中  
            in.read(buffer);    
            in.close();
            result = EncodingUtils.getString(buffer, "UTF-8");  
        } catch(Exception e){    
            e.printStackTrace();    
        }   
        
        return result;    
		  
	}

	/** 
	 * 全角转换为半角 
	 *  
	 * @param input 
	 * @return 
	 */  
	public static String ToDBC(String input) {  
	    // Full-width forms map to ASCII: 12288 (U+3000) becomes a space, and 65281..65374 shift
	    // down by 65248, e.g. 'Ａ' 65313 becomes 'A' 65; other characters are unchanged. A null
	    // input throws.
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
    
	private class advertisement extends Thread {

		@Override
		public void run() {

			HttpPost httppost;
			HttpResponse httpresponse;
			DefaultHttpClient httpclient;
			List<NameValuePair> params;

			// Form POST with the single field id, UTF-8 encoded, with a 30 s connect and 60 s read
			// timeout.
			httppost = new HttpPost(ServletURL + Config.WEB_MOBILE_ADVERTISEMENT);
			params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("id", id));

			try {
				// 设置请求参数及超时
				httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				httppost.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httppost.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 60000);
				httpclient = new DefaultHttpClient();
				httpresponse = httpclient.execute(httppost);
				// Only status 200 counts as success; its body travels in the bundle under
				// "result". Any other status or any exception sends MSG_HIDDEN_LOADING_ERROR.
				if (200 == httpresponse.getStatusLine().getStatusCode()) {
					String result = EntityUtils.toString(
							httpresponse.getEntity());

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
				Message msg = new Message();
				msg.what = MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(msg);
			}
		}

	}
	
    static class MHandler extends Handler {
  	
  	/**
  	 * Weak so a pending message does not keep a destroyed activity alive; such messages are
  	 * dropped.
  	 */
  	WeakReference<Activity_Advertisement> outerClass;
  	
  		MHandler(Activity_Advertisement activity){
  		outerClass = new WeakReference<Activity_Advertisement>(activity);
  	}
  	
		@Override
		public void handleMessage(Message msg) {

			Activity_Advertisement activity = outerClass.get();//获取引用
			if (activity == null) {
				return; // 页面已被回收
			}
			Bundle bundle = new Bundle();
			JSONObject jsonObject = new JSONObject();
			JSONArray jsonArray = new JSONArray(); 

			String success = "";
			String message = "";
			switch (msg.what) {
			case MSG_HIDDEN_LOADING:
				
				activity.dialogloading.dismiss();
				String result = msg.getData().getString("result");
				try {
					jsonObject = new JSONObject(result);
					// Expects a JSON object with a "success" string "true", a "message" and a
					// "data" object.
					success = jsonObject.optString("success");
					message = jsonObject.optString("message");
					if ("true".equals(success)) {
						jsonObject = jsonObject.optJSONObject("data");
						// optString turns a JSON null into the text "null", which is replaced by
						// an empty string before conversion.
						activity.title = ToDBC((jsonObject.optString("title").equals("null")?"":jsonObject.optString("title")));
						activity.createTime = ToDBC((jsonObject.optString("czsjDisp").equals("null")?"":jsonObject.optString("czsjDisp")));
						activity.cotent = ToDBC((jsonObject.optString("content").equals("null")?"":jsonObject.optString("content")));
						activity.webview.loadDataWithBaseURL(null, activity.getHtml(), "text/html", "utf-8", null);

						activity.clickfilter = true;
					} else {
						// On a non-true success flag the server's message is shown as is.
						Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
						activity.clickfilter = true;
					}
				} catch (JSONException e) {
					Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT).show();
					activity.clickfilter = true;
				} catch (Exception e) {
					Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
					activity.clickfilter = true;
				}
				break;
				
			case MSG_SHOW_LOADING:
				
				// Neither back nor an outside touch closes it; only a HIDDEN message or onDestroy
				// does.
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

}
