/*
 * Shows one notice fetched from the server by the id passed in the launching intent. onCreate
 * queues a show-loading message and starts a background thread that POSTs the id. The thread hands
 * the raw response body, or a failure signal, back to the handler, which fills the title, time and
 * HTML content views. The clickfilter flag becomes true once a reply or failure has been handled,
 * and the back paths finish the activity only after that. Separate helpers fill an asset HTML
 * template, format timestamps and convert full-width characters.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Notice_Info extends Activity
{
	/**
	 * Handler message codes: 0 carries the server reply as the "result" bundle string, 1 creates
	 * and shows the loading dialog, and 2 closes it after a failed request.
	 */
	private static final int MSG_HIDDEN_LOADING=0;	
	private static final int MSG_SHOW_LOADING=1;	// 显示加载框	
	private static final int MSG_HIDDEN_LOADING_ERROR=2;	
	
	private TextView tv_title,tv_time,tv_content;
	private String id="";
	/**
	 * title, createTime and cotent are the three values getHtml formats into the template; htmlStr
	 * holds the raw template and htmlStr2 the rewritten result.
	 */
	private String title = null;
	private String createTime = null;	
	private String cotent = null;
	private String htmlStr = null;
	private String htmlStr2 = null;
	private String ServerURL="";
	private String ServletURL="";
	/**
	 * Stays false until the handler has processed a reply or a failure, so activityback ignores
	 * back presses while loading.
	 */
	private boolean clickfilter=false;//状态按钮标志
	private SharedPreferences sharedpreferences = null;
	private DialogLoading dialogloading=null;
	/*
	 * 数据加载Handle
	 */
	private Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Bundle b=new Bundle();
			JSONObject o=new JSONObject();
			JSONArray a=new JSONArray();		
			switch(msg.what)
			{
				case MSG_HIDDEN_LOADING:// 取消加载框
					// onCreate queues the message that creates this dialog before it starts the
					// thread, so the dialog already exists when this later message is handled.
					dialogloading.dismiss();
					String result = msg.getData().getString("result");
					try {
						JSONObject jsonObject=new JSONObject(result);
						String success=jsonObject.optString("success");
						String message=jsonObject.optString("message");
						
						// success is compared as text, so a JSON boolean true passes as well as
						// the string "true", because optString returns the value's string form.
						if("true".equals(success)){
							// If the reply has no data object, optJSONObject returns null and the
							// next call throws; the general catch below handles that and shows the
							// parse-error toast.
							jsonObject=jsonObject.optJSONObject("data");
							tv_title.setText(jsonObject.optString("title"));
							tv_time.setText(jsonObject.optString("czsjDisp"));
							// The content is HTML rendered through Html.fromHtml, and the
							// LinkMovementMethod makes links inside it tappable.
							tv_content.setText(Html.fromHtml(jsonObject.optString("content")));
							tv_content.setMovementMethod(LinkMovementMethod.getInstance());
							clickfilter=true;
						}else{
							Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
							clickfilter=true;
						}
					} catch (JSONException e2) {
						Toast.makeText(getApplicationContext(), "解析失败！", Toast.LENGTH_SHORT).show();
						clickfilter=true;
					}catch (Exception e) {
						Toast.makeText(getApplicationContext(), "解析错误！", Toast.LENGTH_SHORT).show();
						clickfilter=true;
					}
		
				break;
				
			case MSG_SHOW_LOADING:
				// A new dialog is built for each request; onDestroy dismisses it if the activity
				// goes away before the reply arrives.
				dialogloading=new DialogLoading(Activity_Notice_Info.this);				
				dialogloading.setCancelable(false);
				dialogloading.setCanceledOnTouchOutside(false);
				dialogloading.show();
			break;
			case MSG_HIDDEN_LOADING_ERROR:				
					dialogloading.dismiss();							
				
				Toast.makeText(getApplicationContext(), "连接失败，请重试！", Toast.LENGTH_SHORT).show();
				clickfilter=true;
			break;		
			}
			
			
			
		}
	};

	// activity切换效果
	public void activity_drawing_enter()
	{
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	// activity切换效果
	public void activity_drawing_exit()
	{
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);		
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_info);
		
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_time=(TextView) findViewById(R.id.tv_time);
		tv_content=(TextView) findViewById(R.id.tv_content);
		

		sharedpreferences=getSharedPreferences("HX", Context.MODE_PRIVATE);
		// The server base address comes from the shared "HX" preferences, with a built-in default
		// when none is saved, and it becomes the request URL prefix.
		ServerURL=sharedpreferences.getString("ServerURL", "http://203.0.113.1:7788/system-charge");
		
		ServletURL=ServerURL;
		
		// The notice id arrives as the "id" intent extra and is sent as the only form field.
		id=getIntent().getStringExtra("id");

		// The show message is queued before the thread starts, which keeps dialog creation ahead
		// of the thread's dismiss message in the handler queue.
		Message msg = new Message();
		msg.what=MSG_SHOW_LOADING;
		handler.sendMessage(msg);
		new mobile_notice_info().start();
	}

	//返回按钮点击事件
	public void activity_notice_info_imagebutton_top_back(View view)
	{	
		activityback();	

	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// 页面销毁时关掉加载框，以免请求返回时再去关闭已随页面销毁的窗口
		if (dialogloading != null) {
			dialogloading.dismiss();
		}
	}
	//重写返回键事件
	@Override
	public void onBackPressed()
	{
		activityback();	

	}

	//通用自定义鼠标事件
	public void activity_notice_info_button(View view)
	{

	}
	
	
		
	//返回java处理类
	public void activityback()
	{	
		// While clickfilter is false this does nothing; after the reply it calls finish and
		// applies the exit slide animation.
		if(clickfilter)
		{
			clickfilter=false;	
			finish();
			activity_drawing_exit();
			clickfilter=true;

		}		
	}
	/**
	 * 时间戳转换为日期
	 * 
	 * @param timestamp
	 *            时间戳
	 * @return 格式化之后的时间字符串
	 */
	private String timestampFormat(long timestamp) {
		String date = "";
		// Zero is treated as no time and gives an empty string. The second format overwrites the
		// first, so the result always includes hours, minutes and seconds.
		if (timestamp == 0) {
			return "";
		}
		date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(timestamp));
		date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(
				timestamp));
		return date;
	}
	/**
	 * 给获取的html格式化
	 * 
	 * @return
	 */
	public String getHtml() {
		htmlStr = readFileData();
		// The template's format specifiers are filled in order with title, createTime and cotent.
		htmlStr2 = String.format(htmlStr, title, createTime, cotent);
		String regEx = "g.*?style=\".*?\"";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(htmlStr2);
		m.find();
		// 去除width height的正则表达式
		String regEx2 = "width=\"\\d+\" height=\"\\d+\"";
		Pattern p2 = Pattern.compile(regEx2);
		Matcher m2 = p2.matcher(htmlStr2);
		if (m2.find()) {
			htmlStr2 = htmlStr2.replaceAll("width=\"\\d+\" height=\"\\d+\"", "");
		}
		// 把img设置成80%的正则表达式
		String regEx3 = "<img";	
		Pattern p3 = Pattern.compile(regEx3);
		Matcher m3 = p3.matcher(htmlStr2);
		if (m3.find()) {
			// Every <img tag gains a width of 80%; for example, <img src="a"> becomes <img
			// width="80%" src="a">.
			htmlStr2 = htmlStr2.replaceAll("<img", "<img width=\"80%\"");
		}
		// 把style转换成自定义行距Tag<p style="*"/></p>
		p3 = Pattern.compile(regEx3);
		Matcher m4 = p3.matcher(htmlStr2);
		if (m4.find()) {
			htmlStr2 = htmlStr2.replaceAll("style=\".*?\"",
					"style=\"line-height:150%\"");
		}
		// 把<font size="1">转换为4号字体
		p3 = Pattern.compile(regEx3);
		Matcher m5 = p3.matcher(htmlStr2);
		if (m5.find()) {
			htmlStr2 = htmlStr2.replaceAll("size=\"1\"", "size=\"4\"");
		}
		return htmlStr2;
	}
	/**
	 * 读取本地的html文件
	 * 
	 * @return String
	 */
	public String readFileData() {
		String result = "";
		try {

			InputStream in = getResources().getAssets().open("index.html");		
			// 获取文件的字节数
			int lenght = in.available();
			// 创建byte数组
			byte[] buffer = new byte[lenght];
			// 将文件中的数据读到byte数组中
			in.read(buffer);
			in.close();
			result = EncodingUtils.getString(buffer, HTTP.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 将内容中的全角转码为半角
	 * @param input 输入的全角字符串  
	 * @return 转码后半角
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// 12288 is the full-width space and maps to an ASCII space. Characters from 65281 to
			// 65374 shift down by 65248; for example, full-width A (65313) becomes 65, plain A.
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}if (c[i] > 65280&& c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}	
	
	private class mobile_notice_info extends Thread 
	{
		
		@Override
		public void run() 
		{
			// 基于post的请求连接
			HttpPost httppost = new HttpPost(ServletURL + Config.WEB_MOBILE_NOTICE_INFO);
		    // 添加post请求信息，hashmap中的内容为请求参数
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", id));
			try {
				httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

				//设置请求超时时间
				httppost.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 30000);
				httppost.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 60000);
				// 发出http请求，并对响应结果进行判断
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpresponse = httpclient.execute(httppost);
				// Only status 200 passes the body on; any other status, such as 404 or 500, is
				// reported as a connection failure.
				if (HttpStatus.SC_OK == httpresponse.getStatusLine().getStatusCode()) 
				{
					String result = EntityUtils.toString(httpresponse.getEntity());

					
					Message msg = new Message();
					msg.what=MSG_HIDDEN_LOADING;
					Bundle b=new Bundle();
					b.putString("result", result);
					msg.setData(b);
					handler.sendMessage(msg);
				} else {
					System.out.println("失败如404");
					Message msg = new Message();
					
					msg.what=MSG_HIDDEN_LOADING_ERROR;
					handler.sendMessage(msg);
				}
				// The client is created per request, and its connection manager is shut down after
				// the message has been queued.
				httpclient.getConnectionManager().shutdown();
				//捕获请求和响应的异常
			} catch (Exception e) {
				System.out.println("网络连接异常");
				e.printStackTrace();
				Message msg = new Message();
				
				msg.what=MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(msg);
				
			}
			
		}
	}
	
}
