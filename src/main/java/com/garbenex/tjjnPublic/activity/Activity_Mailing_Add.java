/*
 * Collects a new mailing address from five text fields, checks that none is empty, and posts it to
 * the server on a background thread. The mobile_mailing_add thread reads the fields and the "ID"
 * preference, sends the form, and reports back through MHandler. MHandler closes the loading
 * dialog and then either closes the screen on success or shows the server's message or an error
 * toast. clickfilter becomes true at the end of onCreate and is false while a submission is in
 * flight, so repeated taps on save or back do nothing until the reply is handled.
 */
package com.garbenex.tjjnPublic.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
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
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
@SuppressWarnings("deprecation")
public class Activity_Mailing_Add extends Activity {
	
		/**
		 * Bound in onCreate. They are read both by the empty-field checks and later by the worker
		 * thread when it builds the form.
		 */
		private EditText edittext_receiver;
		private EditText edittext_linktel;
		private EditText edittext_address;
		private EditText edittext_postcode;
		private EditText edittext_postheader;
		
		private String string_xxx = "";
				
		/**
		 * ServletURL is the base that Config.WEB_MOBILE_MAILING_ADD is appended to.
		 */
		private String ServerURL="";
		private String ServletURL="";
	    
	    // Guards against repeated taps while an action is in progress
	    private boolean clickfilter=false;	    
	    
	    private SharedPreferences sharedpreferences=null;
		private DialogLoading dialogloading=null;
		
		/**
		 * Codes sent to MHandler. In this class, MSG_HIDDEN_LOADING carries the server reply in
		 * the "result" bundle entry.
		 */
		private static final int MSG_HIDDEN_LOADING=0;
		private static final int MSG_SHOW_LOADING=1;
		private static final int MSG_HIDDEN_LOADING_ERROR=2;
	    
	    /**
	     * A weak reference, so a late reply does not keep a finished screen alive. It is dropped
	     * if the activity is gone.
	     */
	    private MHandler handler = new MHandler(this);
	    static class MHandler extends Handler{
	        WeakReference<Activity_Mailing_Add> outerClass;
	        MHandler(Activity_Mailing_Add activity) {
	        	outerClass= new WeakReference<Activity_Mailing_Add>(activity);
	        }
	        @Override
	        public void handleMessage(Message msg) {
	        	Activity_Mailing_Add activity = outerClass.get();
	        	if(activity==null) return;//页面已回收
	        	Bundle bundle=new Bundle();
	        	JSONObject jsonobjectdata=new JSONObject();
	        	JSONArray jsonarraydata=new JSONArray();
		        switch (msg.what) {
			        case MSG_SHOW_LOADING:
			        	// A new dialog per show, kept in dialogloading so the reply cases and
			        	// onDestroy can dismiss it.
			        	activity.dialogloading=new DialogLoading(activity);
				        activity.dialogloading.setCancelable(false);
						activity.dialogloading.setCanceledOnTouchOutside(false);
						activity.dialogloading.show();
			            break;
			        case MSG_HIDDEN_LOADING:
			        	activity.dialogloading.dismiss();
			        	bundle = msg.getData();
						String result = bundle.getString("result");
						try {
							// Success means a JSON object whose "success" is the string "true". A
							// missing key yields "" and counts as failure.
							JSONObject jsonObject=new JSONObject(result);
							String success = jsonObject.optString("success");
							String message = jsonObject.optString("message");
							if("true".equals(success)) {
								Toast.makeText(activity, "保存成功！", Toast.LENGTH_SHORT).show();
								// clickfilter must be true before activityback, which ignores the
								// call otherwise. The screen then closes and the list screen
								// reloads in onActivityResult.
								activity.clickfilter=true;
								activity.activityback(); 
							}else {
								// On failure the screen stays open with the typed values intact,
								// so the user can fix them and save again.
								Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
								activity.clickfilter=true;
							}							
						} catch (JSONException e) {
							// Reply was not a valid JSON object. The next branch catches any other
							// exception while handling it.
							Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT).show();
							activity.clickfilter=true;
						}catch (Exception e) {
							Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
							activity.clickfilter=true;
						}			        	
			            break;
			        case MSG_HIDDEN_LOADING_ERROR:
			        	// Non-200 status or request exception reported by the worker thread.
			        	activity.dialogloading.dismiss();
			        	Toast.makeText(activity, "连接失败，请重试！", Toast.LENGTH_SHORT).show();
			        	activity.clickfilter=true;
			            break;
		            default:
		                break;
		        }
	        }
	    }
		
	    public void activity_drawing_enter() {
			this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left); 
		}
	    
		public void activity_drawing_exit() {
			this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_mailing_add);
			
			edittext_receiver = (EditText) findViewById(R.id.activity_mailing_add_edittext_receiver);			
			edittext_linktel = (EditText) findViewById(R.id.activity_mailing_add_edittext_linktel);			
			edittext_address = (EditText) findViewById(R.id.activity_mailing_add_edittext_address);			
			edittext_postcode = (EditText) findViewById(R.id.activity_mailing_add_edittext_postcode);			
			edittext_postheader = (EditText) findViewById(R.id.activity_mailing_add_edittext_postheader);			
			
			// The server base comes from the "HX" preferences, with a built-in default.
			sharedpreferences=this.getSharedPreferences("HX",MODE_PRIVATE);
			ServerURL=sharedpreferences.getString("ServerURL", "http://203.0.113.10:7788/system-charge");
		    ServletURL=""+ServerURL;
			    
		    // Enabled only after every EditText is bound, because the save handler reads them.
		    clickfilter=true;
		}
		
		
		/**
		 * Same path as the back key.
		 */
		public void activity_mailing_add_imagebutton_top_back(View view){
			activityback();
		}
		
		@Override
		public void onBackPressed(){
			activityback();
		}
		
		//页面销毁时关闭加载对话框
		@Override
		protected void onDestroy(){
			if(dialogloading!=null){
				dialogloading.dismiss();
			}
			super.onDestroy();
		}
		
	    /**
	     * Closes the screen only when nothing is pending. A back press during a submission is
	     * ignored.
	     */
	    public void activityback(){
			if(clickfilter){
				clickfilter=false;
				Activity_Mailing_Add.this.finish();
			 	activity_drawing_exit();
			 	clickfilter=true;
			}
		}
			
			@SuppressWarnings({ "unchecked", "rawtypes" })
			public void activity_mailing_button_add(View view){
				if(clickfilter){
					clickfilter=false;
					// Fields are checked in a fixed order: receiver, phone, address, postcode,
					// invoice header. Only the first empty one is reported, then taps are
					// re-enabled. Only length zero counts as empty, so a field holding just spaces
					// passes.
					if(edittext_receiver.getText().toString().length()==0){
						Toast.makeText(getApplicationContext(), "请填写收件人！", Toast.LENGTH_SHORT).show();
						clickfilter=true;
					}else if(edittext_linktel.getText().toString().length()==0){
						Toast.makeText(getApplicationContext(), "请填写联系电话！", Toast.LENGTH_SHORT).show();
						clickfilter=true;
					}else if(edittext_address.getText().toString().length()==0){
						Toast.makeText(getApplicationContext(), "请填写邮寄地址！", Toast.LENGTH_SHORT).show();
						clickfilter=true;
					}else if(edittext_postcode.getText().toString().length()==0){
						Toast.makeText(getApplicationContext(), "请填写邮政编码！", Toast.LENGTH_SHORT).show();
						clickfilter=true;
					}else if(edittext_postheader.getText().toString().length()==0){
						Toast.makeText(getApplicationContext(), "请填写发票名头！", Toast.LENGTH_SHORT).show();
						clickfilter=true;
					}else{
						Message msg = new Message();
				        msg.what = MSG_SHOW_LOADING;
				        // The show message is queued on the same handler before the thread starts,
				        // so it is always handled before the thread's reply message.
				        handler.sendMessage(msg);
				        new mobile_mailing_add().start();
					}					
				}
			}
		
		private class mobile_mailing_add extends Thread{  
			@Override
			public void run() {
				// The field values are read when the thread runs, not when save was tapped.
				HttpPost httppost=new HttpPost(ServletURL+Config.WEB_MOBILE_MAILING_ADD);
				List<NameValuePair> list=new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("addUserId",sharedpreferences.getString("ID", "")));
				list.add(new BasicNameValuePair("receiver",edittext_receiver.getText().toString()));
				list.add(new BasicNameValuePair("linktel",edittext_linktel.getText().toString()));
				list.add(new BasicNameValuePair("address",edittext_address.getText().toString()));
				list.add(new BasicNameValuePair("postcode",edittext_postcode.getText().toString()));
				// The key "postHeader" is the same name the list screen reads back from each
				// address object.
				list.add(new BasicNameValuePair("postHeader",edittext_postheader.getText().toString()));				
				try{
					// UTF-8 form encoding, so non-ASCII text in the fields is sent intact.
					httppost.setEntity(new UrlEncodedFormEntity(list,HTTP.UTF_8));	
					HttpConnectionParams.setConnectionTimeout(httppost.getParams(), 30000); 
					HttpConnectionParams.setSoTimeout(httppost.getParams(), 60000);
					DefaultHttpClient defaulthttpclient = new DefaultHttpClient();
					HttpResponse httpresponse = defaulthttpclient.execute(httppost);
					// Only a 200 body is forwarded for parsing. Any other status becomes an error
					// message.
					if(HttpStatus.SC_OK == httpresponse.getStatusLine().getStatusCode()){
						String result = EntityUtils.toString(httpresponse.getEntity());
					    Message msg = new Message();
				  		msg.what = MSG_HIDDEN_LOADING;
				  		Bundle bundle=new Bundle();
				  		bundle.putString("result", result);
				  		msg.setData(bundle);
				  		handler.sendMessage(msg);
					}else{
						System.out.println("失败如404");
						Message msg = new Message();
				  		msg.what = MSG_HIDDEN_LOADING_ERROR;
				  		handler.sendMessage(msg);
					}
					// Runs after either status branch. An exception thrown earlier goes straight
					// to the catch block.
					defaulthttpclient.getConnectionManager().shutdown();
				}catch(Exception e){
					System.out.println("网络连接异常");
					e.printStackTrace();
					Message msg = new Message();
			  		msg.what = MSG_HIDDEN_LOADING_ERROR;
			  		handler.sendMessage(msg);
				}
			}
		}
				
	
}
