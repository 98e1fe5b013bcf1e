/*
 * Loads and shows the signed-in user's profile. onCreate queues a message that shows a loading
 * dialog, then starts a background thread that POSTs the stored "ID" to the server address plus
 * Config.WEB_MOBILE_QUERY. The thread reports the reply or a failure through MHandler, which runs
 * on the main thread, closes the dialog and fills the text views from the reply's "data" object.
 * Two buttons lead on: change password opens Activity_Password, and log out asks for confirmation,
 * blanks the stored login values and opens Activity_Login. The shared clickfilter flag keeps the
 * back and button actions from running twice.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

public class Activity_Show_User_Information extends Activity implements View.OnClickListener{

	private TextView tv_nickName,tv_userName,tv_gander,tv_email,tv_address,tv_type,tv_number;
	private Button btn_changePassword,btn_unLogin;
	private String ServerURL = "";
	private  String ServletURL="";
	/**
	 * Set to true in onCreate and cleared while a navigation or dialog action is in progress, so a
	 * second tap is ignored.
	 */
	private boolean clickfilter=false;
	private SharedPreferences sharedpreferences=null;
	private DialogLoading dialogloading=null;
	private static final int MSG_HIDDEN_LOADING=0;		
	private static final int MSG_SHOW_LOADING=1;		
	private static final int MSG_HIDDEN_LOADING_ERROR=2; 
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	private MHandler handler=new MHandler(this);
	
	//------------Activity过渡动画------------//
	public void activity_drawing_enter()
	{
		overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}
	public void activity_drawing_exit()
	{
		overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_user_information);
		
		//------------从配置文件读取参数------------//
		sharedpreferences=getSharedPreferences("HX", Context.MODE_PRIVATE);    
		// Falls back to the built-in address when no "ServerURL" is stored under "HX".
		ServerURL=sharedpreferences.getString("ServerURL", "http://203.0.113.10:7788/system-charge");
		ServletURL=""+ServerURL;
		
		clickfilter=true;
		tv_nickName=(TextView) findViewById(R.id.tv_nickName);
		tv_userName=(TextView) findViewById(R.id.tv_userName);
		tv_gander=(TextView) findViewById(R.id.tv_gander);
		tv_email=(TextView) findViewById(R.id.tv_email);
		tv_address=(TextView) findViewById(R.id.tv_address);
		tv_type=(TextView) findViewById(R.id.tv_type);
		tv_number=(TextView) findViewById(R.id.tv_number);
		btn_unLogin=(Button) findViewById(R.id.btn_unLogin);
		btn_unLogin.setOnClickListener(this);
		btn_changePassword=(Button) findViewById(R.id.btn_changePassword);
		btn_changePassword.setOnClickListener(this);
		// The show message is queued before the thread starts, so it is handled before any reply
		// from the thread, and dialogloading exists by the time a hide case dismisses it.
		Message msg=new Message();  
		msg.what=MSG_SHOW_LOADING;
		handler.sendMessage(msg);
		new mobile_query().start();
	}
	
	//------------移动用户查询------------//
	private class mobile_query extends Thread
	{
		public void run()
		{
			// The endpoint path is appended directly to the stored base address.
			HttpPost httppost=new HttpPost(ServletURL+Config.WEB_MOBILE_QUERY);
			List<NameValuePair> params=new ArrayList<NameValuePair>();
			// Sends an empty id if no "ID" has been saved.
			params.add(new BasicNameValuePair("id",sharedpreferences.getString("ID", "")));
			try
			{
				httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				// Timeouts are in milliseconds: 30 seconds to connect and 60 seconds to wait for
				// data.
				httppost.getParams().setParameter("http.connection.timeout", 30000);
				httppost.getParams().setParameter("http.socket.timeout", 60000);
				HttpResponse httpresponse=new DefaultHttpClient().execute(httppost);
				// Only status 200 counts as a reply; any other status goes to the error message.
				if(200==httpresponse.getStatusLine().getStatusCode())
				{
					// Passes the whole response body to the main thread as the "result" string.
					String string=EntityUtils.toString(httpresponse.getEntity());
					Message msg=new Message();
					msg.what=MSG_HIDDEN_LOADING;
					Bundle bundle=new Bundle();
					bundle.putString("result", string);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
				else
				{
					System.out.println("失败如404");
					Message msg=new Message();  
					msg.what=MSG_HIDDEN_LOADING_ERROR;
					handler.sendMessage(msg);
				}
			}
			catch(Exception e)
			{
				System.out.println("网络连接异常");
				e.printStackTrace();
				Message msg=new Message();  
				msg.what=MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(msg);	
			}
		}
	}
	
	/**
	 * Keeps only a weak reference to the activity and returns early once it has been collected.
	 */
	static class MHandler extends Handler
	{
		WeakReference <Activity_Show_User_Information> outerClass;
		
		MHandler(Activity_Show_User_Information activity)
		{
			outerClass=new WeakReference<Activity_Show_User_Information>(activity);
		}
		
		@SuppressWarnings("static-access")
		public void handleMessage(Message pMsg)
		{
			final Activity_Show_User_Information activity=outerClass.get();
			if(activity==null) return;//页面已回收
			Bundle bundle=new Bundle();
			JSONObject jsonObj=new JSONObject();
			JSONArray jsonArray=new JSONArray();
			
			switch (pMsg.what)
			{
				// Reads "success" as text and the failure text from "message", not "msg".
				case MSG_HIDDEN_LOADING:
					activity.dialogloading.dismiss();
					String resultString=pMsg.getData().getString("result");
					
					try {
						jsonObj=new JSONObject(resultString);
						String success=jsonObj.optString("success");
						String msg=jsonObj.optString("message");
						if("true".equals(success)){
							// If "data" is absent, this yields null and the following lookups
							// throw, which the generic catch reports as a parse error. Each field
							// shows empty when the server sent JSON null, because optString turns
							// it into "null"; for example {"nickname":null} displays "".
							jsonObj=jsonObj.optJSONObject("data");
							activity.tv_nickName.setText(jsonObj.optString("nickname").equals("null")?"":jsonObj.optString("nickname"));
						    activity.tv_userName.setText(jsonObj.optString("userName").equals("null")?"":jsonObj.optString("userName"));
						    activity.tv_gander.setText(jsonObj.optString("sex").equals("null")?"":jsonObj.optString("sex"));
						    activity.tv_email.setText(jsonObj.optString("email").equals("null")?"":jsonObj.optString("email"));
						    activity.tv_address.setText(jsonObj.optString("address").equals("null")?"":jsonObj.optString("address"));
						    activity.tv_type.setText(jsonObj.optString("certificateType").equals("null")?"":jsonObj.optString("certificateType"));
						    activity.tv_number.setText(jsonObj.optString("certificate").equals("null")?"":jsonObj.optString("certificate"));
						}else{
							Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
							activity.clickfilter=true;
						}
					} catch (JSONException e) {
						Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT).show();
						activity.clickfilter=true;
					}catch (Exception e) {
						Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
						activity.clickfilter=true;
					}

					break;
				// The dialog is neither cancelable nor closed by an outside touch, so only a hide
				// case closes it.
				case MSG_SHOW_LOADING:
					activity.dialogloading=new DialogLoading(activity);
					activity.dialogloading.setCancelable(false);
					activity.dialogloading.setCanceledOnTouchOutside(false);
					activity.dialogloading.show();
					break;
				// Closes the dialog, reports the connection failure and re-enables the buttons.
				case MSG_HIDDEN_LOADING_ERROR:
					activity.dialogloading.dismiss();
					Toast.makeText(activity,"连接失败，请重试！", Toast.LENGTH_SHORT).show();
					activity.clickfilter=true;
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Takes the clicked View, the signature click handlers declared in layout XML use; it behaves
	 * like the back key.
	 */
	public void activity_modify_imagebutton_top_back(View view)
	{
		activityback();
	}
	
	public void onBackPressed()
	{
		activityback();
	}
	
	//页面销毁时关闭加载对话框
	@Override
	protected void onDestroy()
	{
		if(dialogloading!=null)
		{
			dialogloading.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * Finishes without setting a result; the flag is restored so a repeated call can still
	 * proceed.
	 */
	public void activityback()
	{
		if(clickfilter)
		{
			clickfilter=false;
			Activity_Show_User_Information.this.finish();
			activity_drawing_exit();
			clickfilter=true;
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_changePassword:
				// Opens the password screen and finishes this one; clickfilter stays false because
				// the screen is closing.
				if(clickfilter){
				clickfilter=false;
				Intent intentChangePassword = new Intent();
				intentChangePassword.setClass(Activity_Show_User_Information.this, Activity_Password.class);
				startActivity(intentChangePassword);
				activity_drawing_enter();
				finish();
				}
				break;
			case R.id.btn_unLogin:
				if(clickfilter){
					clickfilter=false;
					// Builds a custom confirmation dialog at 0.9 opacity that only its two buttons
					// can close, and each button sets clickfilter back to true.
					View view = LayoutInflater.from(Activity_Show_User_Information.this).inflate(R.layout.activity_dialog,null);
					final Dialog alertdialog = new Dialog(Activity_Show_User_Information.this,R.style.dialog);
					alertdialog.setContentView(view);
					Window win = alertdialog.getWindow();
					WindowManager.LayoutParams lp = win.getAttributes();
					lp.alpha = 0.9f;
					win.setAttributes(lp);
					alertdialog.setCanceledOnTouchOutside(false);
					alertdialog.setCancelable(false);
					alertdialog.show();
					((TextView)view.findViewById(R.id.activity_dialog_textview_title)).setText("提示");
					((TextView)view.findViewById(R.id.activity_dialog_textview_message)).setText("确定要退出登录吗？");
					final Button button_yes = (Button)view.findViewById(R.id.activity_dialog_button_yes);
					button_yes.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertdialog.dismiss();
							// Blanks the stored ID, password and nickname, each with its own
							// commit, so a later profile query would send an empty id.
							sharedpreferences.edit().putString("ID","").commit();
							sharedpreferences.edit().putString("LoginPassWord", "").commit();
							sharedpreferences.edit().putString("LoginnickName", "").commit();
							Intent intent=new Intent();
							intent.setClass(Activity_Show_User_Information.this, Activity_Login.class);
							startActivityForResult(intent, 0);
							activity_drawing_enter();
							Activity_Show_User_Information.this.finish();
							clickfilter=true;
						}
					});
					final Button Button_no = (Button)view.findViewById(R.id.activity_dialog_button_no);
					Button_no.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Cancelling only closes the dialog and leaves the user signed in.
							alertdialog.dismiss();
							clickfilter=true;
						}
					});
				}
				break;
			default:
				break;
		}
		
	}
	
}
