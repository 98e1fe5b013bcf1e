/*
 * Shows the room whose code, name and address arrive in the launching Intent and, once the user
 * confirms, posts a binding request for that room on a background thread. The worker thread
 * reports back through MHandler, which runs on the main thread, hides the loading dialog, shows a
 * toast and leaves the screen when the server reports success. The clickfilter flag ignores
 * repeated back or bind taps while a dialog or request is pending, and each outcome path sets it
 * true again. The server base is read from the "HX" preferences under "ServerURL", falling back to
 * a built-in default.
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

public class Activity_Binding_Info extends Activity
{
	/**
	 * Message codes for MHandler: the confirm button sends 1 before it starts the worker, and the
	 * worker always ends with either 0 (HTTP 200, body attached) or 2 (any other status or an
	 * exception).
	 */
	private static final int MSG_SHOW_LOADING = 1; 	//显示对话框
	private static final int MSG_HIDDEN_LOADING = 0;	//隐藏对话框
	private static final int MSG_HIDDEN_LOADING_ERROR = 2;//连接失败
	
	private TextView textview_code;
	private TextView textview_name;
	private TextView textview_address;
	/**
	 * Comes from the Intent's "password" extra and is sent unchanged as the password form field;
	 * it is null if the extra is absent.
	 */
	private String string_password = "";
	
	private String ServerURL = "";
	private String ServletURL = "";
	/**
	 * Stays false until onCreate has filled the views; the handlers below clear it when an action
	 * starts and set it back when that action finishes.
	 */
	private boolean clickfilter = false;
	private SharedPreferences sharedpreferences = null;
	private DialogLoading dialogloading = null;
	/**
	 * Created during field initialisation on the main thread, so its messages are handled on the
	 * main looper; it holds the activity only weakly.
	 */
	private MHandler handler = new MHandler(this);
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_info);
        
        textview_code = (TextView) findViewById(R.id.activity_binding_info_textview_code);
        textview_name = (TextView) findViewById(R.id.activity_binding_info_textview_name);
        textview_address = (TextView) findViewById(R.id.activity_binding_info_textview_address);
        
        sharedpreferences = getSharedPreferences("HX", MODE_PRIVATE);
        ServerURL = sharedpreferences.getString("ServerURL", "http://203.0.113.10:7788/system-charge");
        // The endpoint path from Config is appended to this in the worker thread.
        ServletURL = "" + ServerURL;
        Intent intent = getIntent();
        textview_code.setText(intent.getStringExtra("code"));
        textview_name.setText(intent.getStringExtra("name"));
        textview_address.setText(intent.getStringExtra("address"));
        string_password = intent.getStringExtra("password");
        clickfilter = true;
    }
	
	public void activity_binding_info_imagebutton_top_back(View v)
	{
		activityback();
	}
	
	@Override
	public void onBackPressed()
	{
		activityback();
	}
	
	@Override
	protected void onDestroy()
	{
		// 页面销毁时关闭加载框，避免窗口泄漏
		if (dialogloading != null)
		{
			dialogloading.dismiss();
		}
		super.onDestroy();
	}
	
	public void activityback()
	{
		// Ignores back while a confirm dialog or request is in progress, because those paths leave
		// clickfilter false.
		if(clickfilter == true)
		{
			clickfilter = false;
			finish();
			// Called right after finish() so that the slide-out animation replaces the default
			// exit transition.
			activity_drawing_exit();
			clickfilter = true;
		}
	}
	
	//动画
	public void activity_drawing_enter()
	{
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	public void activity_drawing_exit()
	{
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	public void activity_binding_info_button(View v)
	{
		if(clickfilter == true)
		{
			clickfilter = false;
			// The dialog can't be cancelled by touch or back, so only its yes or no button can
			// close it, and each of them decides what happens to clickfilter.
			View view = LayoutInflater.from(Activity_Binding_Info.this).inflate(R.layout.activity_dialog, null);
			final Dialog alertdialog = new Dialog(Activity_Binding_Info.this, R.style.dialog);
	        alertdialog.setContentView(view);
			Window dialogWindow = alertdialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.alpha = 0.9f;
			dialogWindow.setAttributes(lp);
			alertdialog.setCanceledOnTouchOutside(false);
			alertdialog.setCancelable(false);
			alertdialog.show();
			
			TextView textview_title = (TextView) view.findViewById(R.id.activity_dialog_textview_title); 
			textview_title.setText("提示");
			TextView textview_message = (TextView) view.findViewById(R.id.activity_dialog_textview_message); 
			textview_message.setText("确定要绑定该房间吗？");
			Button button_yes = (Button) view.findViewById(R.id.activity_dialog_button_yes);
			button_yes.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					alertdialog.dismiss();
					//显示对话框 
					Message msg = new Message();  
					msg.what = MSG_SHOW_LOADING; 
					handler.sendMessage(msg);
					new mobile_binding().start();
				}
			});
			Button Button_no = (Button) view.findViewById(R.id.activity_dialog_button_no);
			Button_no.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					alertdialog.dismiss();
					// Cancelling re-enables the buttons, since no request will come back to do it.
					clickfilter = true;
				}
			});
		}
	}
	
	//=======================================网络访问调用函数开始=====================================
	private class mobile_binding extends Thread
	{
		@Override
		public void run()
		{
			HttpPost httppost = new HttpPost(ServletURL + Config.WEB_MOBILE_BINDING);  
			List<NameValuePair> params = new ArrayList<NameValuePair>();  
			// The user id comes from the "ID" preference; if it was never stored, an empty string
			// is sent.
			params.add(new BasicNameValuePair("appUserId", sharedpreferences.getString("ID", "")));
			// The room code is read back from the TextView that onCreate filled from the "code"
			// extra.
			params.add(new BasicNameValuePair("yhbh", textview_code.getText().toString()));
			params.add(new BasicNameValuePair("password", string_password));
			try
			{  
				httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				// Timeouts use the HttpClient string parameter keys: 30 s to connect and 60 s
				// between reads.
				httppost.getParams().setParameter("http.connection.timeout", 30 * 1000);  
				httppost.getParams().setParameter("http.socket.timeout", 60 * 1000); 
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpresponse = httpclient.execute(httppost);  
				// Only HTTP 200 hands the body on for JSON parsing; every other status is reported
				// as a connection failure without reading the body.
				if(200 == httpresponse.getStatusLine().getStatusCode())
				{  
					String result = EntityUtils.toString(httpresponse.getEntity());
					//发布一个信息
					Message msg = new Message();
					msg.what = MSG_HIDDEN_LOADING;
					Bundle bundle = new Bundle();
					bundle.putString("result",result);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
				else
				{
					System.out.println("失败如404");
					//发布一个信息
					Message msg = new Message();
					msg.what = MSG_HIDDEN_LOADING_ERROR;
					handler.sendMessage(msg);
				}
				// Reached only when execute returns; an exception jumps straight to the catch
				// block.
				httpclient.getConnectionManager().shutdown();
			}
			catch (Exception e)
			{
				System.out.println("网络连接异常");
				e.printStackTrace();
				//发布一个信息
				Message msg = new Message();
				msg.what = MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(msg);
			}  
		}
	}
	//=======================================网络访问调用函数结束=====================================
	
	//=======================================子线程通信消息函数开始=====================================
	static class MHandler extends Handler
	{
		WeakReference<Activity_Binding_Info> mActivity;
	    MHandler(Activity_Binding_Info activity)
	    {
	    	mActivity = new WeakReference<Activity_Binding_Info>(activity);
	    }
	    
        @Override
        public void handleMessage(Message msg)
        {
        	Activity_Binding_Info theActivity = mActivity.get();
        	// Messages that arrive after the activity has been collected are dropped.
        	if (theActivity == null) return;//页面已回收
        	Bundle bundle_data = new Bundle();
        	JSONObject jsonobject_data = new JSONObject();
        	JSONArray jsonarray_data = new JSONArray();
            switch (msg.what)
            {
                case MSG_SHOW_LOADING:
                {
                	theActivity.dialogloading = new DialogLoading(theActivity);
                	theActivity.dialogloading.setCancelable(false);
                	theActivity.dialogloading.setCanceledOnTouchOutside(false);
                	theActivity.dialogloading.show();
                }
                break;
                case MSG_HIDDEN_LOADING:
                {
                	// Assumes dialogloading was set by an earlier MSG_SHOW_LOADING, which the
                	// order of sends in the confirm button guarantees.
                	theActivity.dialogloading.dismiss();
                	//解析JSON
                	bundle_data = msg.getData();  
    				String result = bundle_data.getString("result");
	                try
	        		{
	                	jsonobject_data = new JSONObject(result);
	        			String success = jsonobject_data.optString("success");
	        			String message = jsonobject_data.optString("message");
	        			// optString returns "" for a missing key, so a body without "success" goes
	        			// to the else branch and toasts "message", which may be empty.
	        			if("true".equals(success))
	        			{
    	    				Toast.makeText(theActivity, "绑定成功，如需办理停供，恢复供热，供热减免等业务请进行二次验证。", Toast.LENGTH_LONG).show();
	        				// Set true first because activityback does nothing while clickfilter
	        				// is false.
	        				theActivity.clickfilter = true;
	        				theActivity.activityback();
	        			}
	        			else
	        			{
	        				Toast.makeText(theActivity, message, Toast.LENGTH_SHORT).show();
	        				theActivity.clickfilter = true;
	        			}
	        		}
	        		catch (JSONException e)
	        		{
	        			// JSONException covers a body that isn't a JSON object, for example an
	        			// HTML error page.
	        			Toast.makeText(theActivity, "解析失败！", Toast.LENGTH_SHORT).show();
	        			theActivity.clickfilter = true;
	        		}
	                catch (Exception e)
	                {
	                	// Catches anything else thrown while parsing, so clickfilter is restored
	                	// on this path too.
	                	Toast.makeText(theActivity, "解析错误！", Toast.LENGTH_SHORT).show();
	                	theActivity.clickfilter = true;
	                }
                }
                break;
                case MSG_HIDDEN_LOADING_ERROR:
                {
                	// Every failure shows the same retry toast and re-enables the buttons so the
                	// user can try again.
                	theActivity.dialogloading.dismiss();
                	Toast.makeText(theActivity, "连接失败，请重试！", Toast.LENGTH_SHORT).show();
                	theActivity.clickfilter = true;
                }
                break;
            }
        }
	}
	//=======================================子线程通信消息函数结束=====================================
}
