/*
 * Shows one room's code, name and address, taken from the launching Intent, and unbinds that room
 * from the user after a yes/no confirmation. The unbinding is an HTTP form POST sent from the
 * mobile_unbundling thread. That thread hands its outcome to MHandler as a message, and MHandler
 * dismisses the loading dialog, shows a toast and closes the page on success. The clickfilter flag
 * is shared by every tap handler and the handler: it is cleared while a confirmation or request is
 * pending and set again on every way out, so repeated taps are ignored in between.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.config.Config;
import com.garbenex.tjjnPublic.config.DialogLoading;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Unbundling_Info extends Activity{
	/**
	 * These are the "what" codes MHandler.handleMessage switches on. The show code is sent from
	 * the UI thread before the request starts, and the two hide codes are sent from the network
	 * thread when it finishes.
	 */
	private static final int MSG_HIDDEN_LOADING = 0;
	private static final int MSG_SHOW_LOADING = 1;
	private static final int MSG_HIDDEN_LOADING_ERROR = 2;
	private TextView textview_code = null;
	private TextView textview_name = null;
	private TextView textview_address = null;
	/**
	 * Comes from the Intent extra "password" and is sent as-is in the unbinding POST.
	 */
	private String string_password = "";
	private String ServerURL = "";
	/**
	 * Always equal to ServerURL here; mobile_unbundling appends Config.WEB_MOBILE_UNBUNDLING to it
	 * to build the request address.
	 */
	private String ServletURL = "";
	/**
	 * Tap guard: while false, both the back handlers and the unbind button do nothing. It is false
	 * while the confirmation dialog is open or a request is in flight, and every path that ends
	 * those sets it back to true.
	 */
	private boolean clickfilter = false;
	private SharedPreferences sharedpreferences = null;
	private DialogLoading dialogloading = null;
	/**
	 * Created while the activity is constructed on the main thread, so this Handler is bound to
	 * the main looper and handleMessage runs where dialogs and toasts may be touched.
	 */
	private MHandler handler = new MHandler(Activity_Unbundling_Info.this);
	
	public void activity_drawing_enter(){
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	public void activity_drawing_exit(){
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unbundling_info);
		textview_code = (TextView) findViewById(R.id.activity_unbundling_info_textview_code);
		textview_name = (TextView) findViewById(R.id.activity_unbundling_info_textview_name);
		textview_address = (TextView) findViewById(R.id.activity_unbundling_info_textview_address);
		// The preferences file "HX" holds the server base under "ServerURL" and the user id under
		// "ID", which the request thread reads later.
		sharedpreferences = getSharedPreferences("HX", MODE_PRIVATE);
		ServerURL = sharedpreferences.getString("ServerURL", "http://203.0.113.10:7788/system-charge");
		ServletURL = ServerURL+"";
		Intent intent = getIntent();
		textview_code.setText(intent.getStringExtra("code"));
		textview_name.setText(intent.getStringExtra("name"));
		textview_address.setText(intent.getStringExtra("address"));
		string_password = intent.getStringExtra("password");
		// Taps only take effect once the fields are filled, because the flag starts false.
		clickfilter = true;
	}
	
	public void activity_unbundling_info_imagebutton_top_back(View view){
		activityback();
	}
	
	@Override
	public void onBackPressed(){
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
	
	/**
	 * Because of the guard, back does nothing while the confirmation or a request is pending. The
	 * flag is restored after finish() so later calls still pass the check.
	 */
	public void activityback(){
		if (clickfilter)
		{
			clickfilter = false;
			finish();
			activity_drawing_exit();
			clickfilter = true;
		}
	}
	
	public void activity_unbundling_info_button(View view){
		if (clickfilter)
		{
			clickfilter = false;
			// The dialog cannot be cancelled by touch or the back key, so only yes or no leave it,
			// and each branch decides when clickfilter comes back.
			View view1 = LayoutInflater.from(Activity_Unbundling_Info.this).inflate(R.layout.activity_dialog,null);
			final Dialog alertdialog = new Dialog(Activity_Unbundling_Info.this, R.style.dialog);
			alertdialog.setContentView(view1);
			Window win = alertdialog.getWindow();
			WindowManager.LayoutParams lp = win.getAttributes();
			lp.alpha = 0.9f;
			win.setAttributes(lp);
			alertdialog.setCanceledOnTouchOutside(false);
			alertdialog.setCancelable(false);
			alertdialog.show();
	    	TextView alertdialog_textview_title = (TextView) view1.findViewById(R.id.activity_dialog_textview_title);
	    	TextView alertdialog_textview_message = (TextView) view1.findViewById(R.id.activity_dialog_textview_message);
	    	Button button_yes = (Button) view1.findViewById(R.id.activity_dialog_button_yes);
	    	Button Button_no = (Button) view1.findViewById(R.id.activity_dialog_button_no);
	    	alertdialog_textview_title.setText("提示");
	    	alertdialog_textview_message.setText("确定要解绑该房间吗？");
	    	button_yes.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alertdialog.dismiss();
					//显示提示窗口
	    			Message msg = new Message();
	    			msg.what = MSG_SHOW_LOADING;
	    			handler.sendMessage(msg);
	    			//提交数据
	    			(new mobile_unbundling()).start();
				}
			});
	    	Button_no.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alertdialog.dismiss();
					// Cancelling re-enables the buttons at once, since no request was sent.
					clickfilter = true;
				}
			});
		}
	}
	/**
	 * Does the network call off the main thread and reports back only through handler messages.
	 * Each run sends exactly one: MSG_HIDDEN_LOADING carrying the body under "result", or
	 * MSG_HIDDEN_LOADING_ERROR.
	 */
	private class mobile_unbundling extends Thread{
		public void run() {
			HttpPost httppost = new HttpPost(ServletURL+Config.WEB_MOBILE_UNBUNDLING);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// appUserId is "" if no "ID" is stored, and yhbh is the room code shown on screen.
			params.add(new BasicNameValuePair("appUserId", sharedpreferences.getString("ID", "")));
			params.add(new BasicNameValuePair("yhbh", textview_code.getText().toString()));
			params.add(new BasicNameValuePair("password", string_password));
			try {
				httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				// The connect timeout is 30 s and the read timeout is 60 s, both in milliseconds.
				httppost.getParams().setParameter("http.connection.timeout",30000);
    			httppost.getParams().setParameter("http.socket.timeout",60000);
				DefaultHttpClient httpclient = new DefaultHttpClient();  
				HttpResponse httpresponse = httpclient.execute(httppost);
	            // Only status 200 is parsed; a 404 or 500, for example, is reported as a
	            // connection failure with no body.
	            if(200 == httpresponse.getStatusLine().getStatusCode()){
	            	String result = EntityUtils.toString(httpresponse.getEntity());
	    			Message msg = new Message();
	    			msg.what = MSG_HIDDEN_LOADING;
	    			Bundle bundle = new Bundle();  
	                bundle.putString("result", result);
	                msg.setData(bundle);
	    			handler.sendMessage(msg);
	            }
	            else{
	            	System.out.println("失败如404");
	            	Message msg = new Message();
	    			msg.what = MSG_HIDDEN_LOADING_ERROR;
	    			handler.sendMessage(msg);
	            }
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
	/**
	 * It is static and holds the activity weakly, so queued messages do not keep a finished page
	 * alive.
	 */
	static class MHandler extends Handler{
		WeakReference<Activity_Unbundling_Info> outerClass;
		MHandler(Activity_Unbundling_Info activity){
			this.outerClass = new WeakReference<Activity_Unbundling_Info>(activity);
		}
		@Override
		public void handleMessage(Message msg){
			Activity_Unbundling_Info activity = outerClass.get();
			if (activity == null) return;//页面已回收
			Bundle bundle = new Bundle();
			JSONObject jsonobject = new JSONObject();
    		JSONArray jsonarray = new JSONArray();
    		String result=null;
    		String success=null;
    		String message=null;
			switch (msg.what)
			{
			case MSG_HIDDEN_LOADING:
				//关闭提示窗口
				activity.dialogloading.dismiss();
				//获取数据
				result = msg.getData().getString("result");
				try {
					// The body must be a JSON object. Because success is read as a string, both
					// {"success":true} and {"success":"true"} match. A missing key gives "" and
					// counts as failure, and a missing message gives an empty toast.
					jsonobject = new JSONObject(result);
					success = jsonobject.optString("success");
					message = jsonobject.optString("message");
					if ("true".equals(success)) {
						//解绑成功
						Toast.makeText(activity, "解绑成功！", Toast.LENGTH_SHORT).show();
						// The flag is set first because activityback only finishes when
						// clickfilter is true.
						activity.clickfilter = true;
						activity.activityback();
					}
					else
					{
						//解绑失败
						Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
						activity.clickfilter = true;
					}
				} catch (JSONException e) {
					//解析失败
					Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT).show();
					activity.clickfilter = true;
				} catch (Exception e) {
					//解析错误
					Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
					activity.clickfilter = true;
				}
				break;
			case MSG_HIDDEN_LOADING_ERROR:
				//关闭提示窗口
				activity.dialogloading.dismiss();
				//提示连接失败
				Toast.makeText(activity, "连接失败，请重试！", Toast.LENGTH_SHORT).show();
				activity.clickfilter = true;
				break;
			// A new dialog is made for each request and stored on the activity so that the hide
			// cases and onDestroy can dismiss it.
			case MSG_SHOW_LOADING:
				//显示提示窗口
				activity.dialogloading = new DialogLoading(activity);
				activity.dialogloading.setCancelable(false);
				activity.dialogloading.setCanceledOnTouchOutside(false);
				activity.dialogloading.show();
				break;
			default:
				break;
			}
		}
	}
}
