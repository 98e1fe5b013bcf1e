/*
 * Runs a password-reset screen. It fetches an image check code when it opens and asks for an SMS
 * code on demand, then posts the phone number, both codes and the new password to the server. Each
 * request runs on its own thread with Apache HttpClient and passes the raw response body back to
 * MHandler on the UI thread. MHandler dismisses the loading dialog, parses the JSON fields
 * success, message and data, and updates the views. The clickfilter flag, the dialogloading field
 * and the count_down thread are shared between the UI callbacks, the handler and the worker
 * threads. MSG_SHOW_LOADING is queued before each thread starts, so the dialog exists before any
 * result message is handled.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.config.Config;
import com.garbenex.tjjnPublic.config.DialogLoading;
import com.garbenex.tjjnPublic.utils.HXUtils;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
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
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_RetrievePassword extends Activity{
	
	private EditText edittext_number,edittext_new,edittext_new2, edittext_verification;//手机号码，验证码
	private Button button_verification;//获取短信验证码
	private String macAddress;	//本机mac地址

	private String string_xxx = "";
	
	/**
	 * Countdown thread for the SMS button. It stays null until the first accepted SMS request, so
	 * every use outside the handler checks for null first.
	 */
	private count_down thread = null;	
	
	/**
	 * Base address read from preferences. The check-code and reset threads append a Config path to
	 * the copy in ServletURL.
	 */
	private String ServerURL = "";
	private String ServletURL = "";
	
    /**
     * Guards against repeated taps. It is false while a reset request or a back navigation is in
     * progress, and it is set back to true when validation fails or when the handler has processed
     * any server result.
     */
    private boolean clickfilter = false;
    
    private SharedPreferences sharedpreferences = null;//本地存储器
    /**
     * Created anew by the handler on each MSG_SHOW_LOADING and dismissed by the result handlers
     * and onDestroy.
     */
    private DialogLoading dialogloading = null;
    /**
     * Every worker thread reports through this handler, so all view changes happen on the UI
     * thread.
     */
    private MHandler handler = new MHandler(this);

    private EditText et_jym;//校验码文本框
    private ImageView iv_showCode;//显示校验码图片imageview
  //-------------------------------------------------------------------------------------------
    
    //动画方法，界面进入动画
    public void activity_drawing_enter(){
    	overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	 }
    //动画方法，界面退出动画
    public void activity_drawing_exit(){
    	overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	 }
 //-------------------------------------------------------------------------------------------
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrievepassword);
		edittext_number = (EditText) findViewById(R.id.activity_retrievepassword_edittext_number);
        edittext_new = (EditText) findViewById(R.id.activity_retrievepassword_edittext_new);
        edittext_new2 = (EditText) findViewById(R.id.activity_retrievepassword_edittext_new2);
        edittext_verification = (EditText) findViewById(R.id.activity_retrievepassword_edittext_verification);
        button_verification = (Button) findViewById(R.id.activity_retrievepassword_button_verification);
        
        // The server address can be overridden through the private "HX" preferences. Otherwise the
        // built-in default is used.
        sharedpreferences = getSharedPreferences("HX", MODE_PRIVATE);//获取 本地存储器
        ServerURL = sharedpreferences.getString("ServerURL", "http://203.0.113.10:7788/system-charge");
        ServletURL = "" + ServerURL;
        
        HXUtils tools = new HXUtils();
        // The address is read once here and sent with the image check code, SMS and reset
        // requests.
        macAddress = tools.getLocalMacAddressFromIp();//获取 本机mac地址
        
        et_jym = (EditText) findViewById(R.id.et_jym);//校验码文本框
        iv_showCode = (ImageView) findViewById(R.id.iv_showCode);
        // Tapping the image requests a fresh check code. The loading dialog is queued first, so
        // the handler can dismiss it when the result arrives.
        iv_showCode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Message msg = new Message();
                msg.what = MSG_SHOW_LOADING;
                handler.sendMessage(msg);//显示转圈等待
                
                new getPicCheckCode().start();
			}
		});
        
        // The first image check code is requested as soon as the screen is built, so the user can
        // type it before asking for the SMS code.
        Message msg = new Message();
        msg.what = MSG_SHOW_LOADING;
        handler.sendMessage(msg);//显示转圈等待
                
        new getPicCheckCode().start();//获取图片校验码

        // Back and reset taps are honoured only from here on, because clickfilter starts out
        // false.
        clickfilter = true;
	}
//-------------------------------------------------------------------------------------------
	public void activity_retrievepassword_imagebutton_top_back(View view){
		activityback();
	}	
	
	@Override
	public void onBackPressed(){
		activityback();
	}
	
	//页面销毁时关闭加载对话框
	@Override
	protected void onDestroy(){
		// Dismisses a dialog that may still be showing so that no dialog window outlives the
		// activity.
		if(dialogloading != null){
			dialogloading.dismiss();
		}
		super.onDestroy();
	}
	
	public void activityback(){
		// clickfilter stops a second tap from running finish and the transition twice.
		if(clickfilter){					
			clickfilter = false;
			
			// close() clears the loop flag and interrupt() wakes the one-second sleep. Together
			// they stop the countdown at once instead of after up to one more tick.
			if (thread != null) {
				thread.close();
			}
			if (thread != null) {
				thread.interrupt();
			}
			
			// overridePendingTransition must follow finish() directly for the exit animation to
			// apply to this close.
			finish();
			activity_drawing_exit();
	        clickfilter = true;
		}
	}
//-------------------------------------------------------------------------------------------
	//发送手机验证码		
	public void activity_retrievepassword_button_verification(View view){
		// The button stays unclickable while a countdown runs, so a second SMS request is refused
		// until the count reaches 0 or the server reports a failure.
		if(button_verification.isClickable()){
			if("".equals(edittext_number.getText().toString())||edittext_number.getText().toString()==null){					
				Toast.makeText(Activity_RetrievePassword.this, "请填写您的手机号", Toast.LENGTH_SHORT).show();
			}else{
				if(!checkPhoneNumber(edittext_number.getText().toString())){
					Toast.makeText(Activity_RetrievePassword.this, "手机号码输入错误,请核实", Toast.LENGTH_SHORT).show();
				}else{
					// The countdown is started before the request, so the button is locked even
					// while the SMS request is still in flight.
					button_verification.setClickable(false);
					thread = new count_down();
					thread.start();
					new getTextCheckCode().start();//获取文本验证码					
				}
			}			
		}
	}
	//-------------------------------------------------------------------------------------------
	// 匹配手机号码的正确性		
	private  boolean checkPhoneNumber(String phoneNumber){
		// Accepts exactly 11 digits: a three-digit prefix from the listed ranges followed by 8
		// digits. For example, "13812345678" passes and "12012345678" fails. Surrounding spaces
		// are trimmed before matching.
		String regex = "^((13[0-9])|(14[579])|(15([0-3]|[5-9]))|(16[2567])|(17[0-35-8])|(18[0-9])|(19[0-35-9]))\\d{8}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(phoneNumber.trim());
		return m.matches();
	}
	
	//密码重置		
	public void activity_retrievepassword_button(View view){
		// Checks fields in this order: phone, new password, confirmation, image code, password
		// match, SMS code. The first failure shows a toast and re-enables clickfilter. If all
		// checks pass, clickfilter stays false until the handler processes the reset result.
		if(clickfilter){					
			clickfilter = false;
			
			if("".equals(edittext_number.getText().toString())){					
				Toast.makeText(getApplicationContext(), "手机号码不能为空！", Toast.LENGTH_SHORT).show();
				clickfilter = true;
			}else{
				if("".equals(edittext_new.getText().toString())){					
					Toast.makeText(getApplicationContext(), "设置密码不能为空！", Toast.LENGTH_SHORT).show();
					clickfilter = true;
				}else{
					if("".equals(edittext_new2.getText().toString())){					
						Toast.makeText(getApplicationContext(), "确认密码不能为空！", Toast.LENGTH_SHORT).show();
						clickfilter = true;
					}else{

						if("".equals(et_jym.getText().toString())){					
							Toast.makeText(getApplicationContext(), "校验码不能为空！", Toast.LENGTH_SHORT).show();
							clickfilter = true;
						}else{
							if(!edittext_new.getText().toString().equals(edittext_new2.getText().toString())){					
								Toast.makeText(getApplicationContext(), "两次输入的密码不一致！", Toast.LENGTH_SHORT).show();
								clickfilter = true;
							}else{
								if("".equals(edittext_verification.getText().toString())){					
									Toast.makeText(getApplicationContext(), "验证码不能为空！", Toast.LENGTH_SHORT).show();
									clickfilter = true;
								}else{
									// The loading message is queued before the thread starts, so
									// the handler always shows the dialog before the reset result
									// can dismiss it.
									Message msg = new Message();
	                                msg.what = MSG_SHOW_LOADING;
	                                handler.sendMessage(msg);
	                                
	                                new web_mobile_retrievepassword().start();                	
								}
							}						
						}			
					}
				}				
			}
		}
	}	
	
    //获取本机ip地址
    private String get_ip(){
    	// Returns "" when no non-loopback address is found or when the interfaces cannot be
    	// listed.
    	String ip = "";
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface intf = en.nextElement();
				Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
				while (enumIpAddr.hasMoreElements()) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Every non-loopback address overwrites ip, so the last one met across all
					// interfaces wins. That address may be IPv6 text.
					if (!inetAddress.isLoopbackAddress()) {
						ip = inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			System.out.println("SocketException="+ex.toString());
		}
		return ip;
    }
    
  //----------------------------------------------------------------------------------------------
    /**
     * 将字符串转换成Bitmap类型
     */ 
    public Bitmap stringtoBitmap(String string){
            //将字符串转换成Bitmap类型
            Bitmap bitmap = null;
            try {
                    // Invalid Base64 throws and is caught, and bytes that are not an image make
                    // decodeByteArray return null. In both cases the result is null, and
                    // setImageBitmap(null) leaves the view empty.
                    byte[] bitmapArray = Base64.decode(string, Base64.DEFAULT);
                    bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
            } catch (Exception e) {
                    e.printStackTrace();
            }
            return bitmap;
    }
    
    //获取6位随机校验码字符串
    private String six() {
		// Math.random() + 1 lies in [1, 2), so the product lies in [1000000, 2000000) and always
		// prints as seven integer digits starting with 1. For example, 0.2345678 gives 1234567.8,
		// which prints as "1234567.8" and yields "234567" after dropping the leading 1.
		return String.valueOf((Math.random() + 1) * 1000000).substring(1, 7);
	}
  //-------------------------------------------------------------------------------------------------------
    //倒计时线程	
	private class count_down extends Thread{
		/**
		 * volatile makes close(), called on the UI thread, visible to this loop.
		 */
		private volatile boolean isRun = true; 
		/**
		 * Seconds left. The first message carries "179" and the last carries "0", which the
		 * handler uses to unlock the button.
		 */
		int count = 180;
		@Override
		public void run() {
			System.out.println("倒计时开始");
			while(isRun){
				try {
                    // The count is decremented before it is posted. When count reaches 0, the next
                    // pass ends the loop without posting again.
                    if (count > 0) {
                        count--;
                    	System.out.println("计数="+count);
                    	
						Message msg = new Message();
						msg.what = MSG_COUNT_DOWN;					
		                Bundle bundle = new Bundle();
		                bundle.putString("result", String.valueOf(count));
		                msg.setData(bundle);                                                                                          
		                handler.sendMessage(msg);
						
                        Thread.sleep(1000);
                    } else {
                    	isRun = false;                                              
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    isRun = false; 
                }				
			}			
		}
		
		public void close(){
			isRun = false;
		}
	}	
	//-------------------------------------------------------------------------------------------------------
    //获取图片校验码的后台连接	
	private class getPicCheckCode extends Thread{
		@SuppressWarnings("deprecation")
		public void run(){
			
			HttpPost httppost = new HttpPost(ServletURL + Config.WEB_MOBILE_CHECKCODE);
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Only the client's IP and MAC address are sent. The server returns the image as
			// Base64 in the "data" field.
			params.add(new BasicNameValuePair("ipAddress",get_ip()));			
			params.add(new BasicNameValuePair("MACAddress",macAddress));
			
			try {				
				//post数据格式设置 
				httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				//设置连接超时，请求超时
				httppost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				// 30 s to connect and 60 s waiting for data. A timeout throws and ends up as
				// MSG_HIDDEN_LOADING_ERROR.
				httppost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,60000);
				//合作定向访问
				httppost.setHeader("sessionid",Config.SESSIONID);
				
				//发送数据，获取httpresponse	
				HttpResponse httpresponse = new DefaultHttpClient().execute(httppost);
									
				// A 200 response forwards the whole body unparsed. JSON parsing happens in the
				// handler.
				if(HttpStatus.SC_OK == httpresponse.getStatusLine().getStatusCode()){	
					String result = org.apache.http.util.EntityUtils.toString(httpresponse.getEntity());									
					Message msg = new Message();
					msg.what = MSG_GET_PIC_CHECKCODE;					
	                Bundle bundle = new Bundle();
	                bundle.putString("result", result);
	                msg.setData(bundle);                                                                                          
	                handler.sendMessage(msg);					
				}else{
					// Any non-200 status is reported like a network failure, which dismisses the
					// dialog and re-enables clickfilter.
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
	
//------------------------------------------------------------------------------------------------------
	//获取文本校验码的后台连接	
	private class getTextCheckCode extends Thread{
		@SuppressWarnings("deprecation")
		public void run(){			
			HttpPost httppost = new HttpPost(ServletURL + Config.WEB_MOBILE_TEXTCHECKCODE);
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("ipAddress",get_ip()));
			params.add(new BasicNameValuePair("phone",edittext_number.getText().toString()));
			params.add(new BasicNameValuePair("MACAddress",macAddress));
			// The fields are read at send time, so the SMS request carries whatever image code is
			// typed when the button is pressed.
			params.add(new BasicNameValuePair("kind","1"));
			
			params.add(new BasicNameValuePair("vCode", et_jym.getText().toString()));//校验码验证
			
			try {				
				//post数据格式设置 
				httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				//设置连接超时，请求超时
				httppost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httppost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,60000);
				//合作定向访问
				httppost.setHeader("sessionid",Config.SESSIONID);
				
				//发送数据，获取httpresponse	
				HttpResponse httpresponse = new DefaultHttpClient().execute(httppost);
									
				if(HttpStatus.SC_OK == httpresponse.getStatusLine().getStatusCode()){	
					String result = org.apache.http.util.EntityUtils.toString(httpresponse.getEntity());									
					Message msg = new Message();
					msg.what = MSG_GET_TEXT_CHECKCODE;					
	                Bundle bundle = new Bundle();
	                bundle.putString("result", result);
	                msg.setData(bundle);                                                                                          
	                handler.sendMessage(msg);					
				}else{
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
		
	//----------------------------------------------------------------------------------------------------
	//密码重置的后台连接	
	private class web_mobile_retrievepassword extends Thread{
		@SuppressWarnings("deprecation")
		public void run(){
			
			HttpPost httppost = new HttpPost(ServletURL + Config.WEB_MOBILE_RETRIEVEPASSWORD);
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile", edittext_number.getText().toString()));
			// The ID comes from the same "HX" preferences and is sent as "" when it was never
			// stored.
			params.add(new BasicNameValuePair("id", sharedpreferences.getString("ID", "")));
			// Only the confirmation field is sent, which validation has already forced to equal
			// the first password field.
			params.add(new BasicNameValuePair("newPassword", edittext_new2.getText().toString()));
			params.add(new BasicNameValuePair("smsCheckCode", edittext_verification.getText().toString()));
			
			params.add(new BasicNameValuePair("vCode", et_jym.getText().toString()));//校验码验证
			
			params.add(new BasicNameValuePair("MACAddress", macAddress));
			
			try {				
				//post数据格式设置 
				httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				//设置连接超时，请求超时
				httppost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				// Unlike the two check-code requests, no sessionid header is set on this request.
				httppost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,60000);
				
				//发送数据，获取httpresponse	
				HttpResponse httpresponse = new DefaultHttpClient().execute(httppost);
									
				if(HttpStatus.SC_OK == httpresponse.getStatusLine().getStatusCode()){	
					String result = org.apache.http.util.EntityUtils.toString(httpresponse.getEntity());									
					Message msg = new Message();
					// The reset result is routed to the MSG_HIDDEN_LOADING case, which parses it
					// and either closes the screen or shows the server message.
					msg.what = MSG_HIDDEN_LOADING;					
	                Bundle bundle = new Bundle();
	                bundle.putString("result", result);
	                msg.setData(bundle);                                                                                          
	                handler.sendMessage(msg);					
				}else{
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
//----------------------------------------------------------------------------------------------------
	private static final int MSG_HIDDEN_LOADING = 0;
    /**
     * Message codes shared by the worker threads and MHandler. Each switch case below matches one
     * of them.
     */
    private static final int MSG_SHOW_LOADING = 1;
    private static final int MSG_HIDDEN_LOADING_ERROR = 2;
    private static final int MSG_COUNT_DOWN = 3;
    private static final int MSG_GET_PIC_CHECKCODE = 4;
    private static final int MSG_GET_TEXT_CHECKCODE = 5;
    /**
     * Static, and it holds the activity only through a WeakReference, so queued messages do not
     * keep a finished activity alive.
     */
    static class MHandler extends Handler {
        WeakReference<Activity_RetrievePassword> outerClass;
        MHandler(Activity_RetrievePassword activity) { outerClass = new WeakReference<Activity_RetrievePassword>(activity); }
        public void handleMessage(Message msg) {
        	Activity_RetrievePassword activity = outerClass.get();
        	// A message that arrives after the activity has been collected is dropped.
        	if(activity == null) return;//页面已回收
        	Bundle bundle = new Bundle();
        	JSONObject jsonObject = new JSONObject();
        	JSONArray jsonArray = new JSONArray();
        	
            switch (msg.what) {
            case MSG_HIDDEN_LOADING:   // 隐藏转圈等待
            	activity.dialogloading.dismiss();
            	
            	// The body arrives as the "result" string. A malformed body lands in the
            	// JSONException catch, and a null body lands in the general catch.
            	bundle = msg.getData();
                String result = bundle.getString("result");
                try {
                	jsonObject = new JSONObject(result);
                    
                    String success = jsonObject.optString("success");
                    String message = jsonObject.optString("message");
                    
                    // Only the exact string "true" counts as success. A missing field reads as ""
                    // through optString and takes the failure branch.
                    if("true".equals(success)){
                    	Toast.makeText(activity, "重置密码成功！", Toast.LENGTH_SHORT).show();
            			// clickfilter must be true before activityback runs, because activityback
            			// does nothing while the flag is false.
            			activity.clickfilter = true;

						activity.activityback();//返回上个界面
                    }else{
                    	Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            			activity.clickfilter = true;
                    }                    
                } catch (JSONException e) {                     
                	Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT).show();
                	activity.clickfilter = true;
                }catch(Exception e){    
                	Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
                	activity.clickfilter = true;
                }            
                break;
                
            case MSG_GET_PIC_CHECKCODE:
            	activity.dialogloading.dismiss();
            	bundle = msg.getData();
                String result3 = bundle.getString("result");
                try {
                	jsonObject = new JSONObject(result3);
                    
                    String success = jsonObject.optString("success");
                    String message = jsonObject.optString("message");                    
                    
                    if("true".equals(success)){
                    	String picString = jsonObject.optString("data");	//获取base64字符串
                        
                        // A bad "data" string yields a null bitmap, which clears the image instead
                        // of throwing.
                        Bitmap bitmap = activity.stringtoBitmap(picString); //转换成Bitmap图片
                        activity.iv_showCode.setImageBitmap(bitmap);        //显示图片校验码
            			activity.clickfilter = true;
                    }else{
                    	Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            			activity.clickfilter = true;
                    }                    
                } catch (JSONException e) {                     
                	Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT).show();
                	activity.clickfilter = true;
                }catch(Exception e){    
                	Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
                	activity.clickfilter = true;
                }         
                break;
                
            case MSG_GET_TEXT_CHECKCODE:
            	activity.dialogloading.dismiss();
            	bundle = msg.getData();
                String result2 = bundle.getString("result");
                try {
                	jsonObject = new JSONObject(result2);
                    
                    String success = jsonObject.optString("success");
                    String message = jsonObject.optString("message");
                    
                    // On success the countdown keeps running and the button stays locked.
                    if("true".equals(success)){
            			activity.clickfilter = true;						
                    }else{
                    	Toast.makeText(activity,message, Toast.LENGTH_SHORT).show();
                    	//发送失败，停止倒计时，可重新获取
                    	activity.thread.close();
                    	// thread is non-null here, because the SMS request thread is started only
                    	// after count_down has been assigned. Stopping the countdown and
                    	// re-enabling the button lets the user request the SMS again at once.
                    	activity.thread.interrupt();
                    	activity.button_verification.setText("重新获取");
                    	activity.button_verification.setClickable(true);
            			activity.clickfilter = true;
                    }                    
                } catch (JSONException e) {                     
                	Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT).show();
                	activity.clickfilter = true;
                }catch(Exception e){    
                	Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
                	activity.clickfilter = true;
                }          
                break;
                                         
            case MSG_HIDDEN_LOADING_ERROR:   //网络错误等提示
            	activity.dialogloading.dismiss();
            	Toast.makeText(activity, "连接失败，请重试！", Toast.LENGTH_SHORT).show();
            	activity.clickfilter = true;
                break; 
                
            case MSG_SHOW_LOADING:       //弹出转圈等待框
            	// A new dialog replaces the reference each time. The result cases dismiss
            	// whichever dialog was created last.
            	activity.dialogloading = new DialogLoading(activity);
            	activity.dialogloading.setCancelable(false);
            	activity.dialogloading.setCanceledOnTouchOutside(false);
            	activity.dialogloading.show();                 
                break;  
                
            case MSG_COUNT_DOWN:
                //获取下一个message携带的信息bundle
            	
                Bundle bd = msg.getData();
                //取信息时，要注意类型及key值
                String result4 = bd.getString("result");        
                
                // "0" is the final tick, which unlocks the button. Every other tick shows the
                // remaining seconds, for example "179s后重新获取".
                if("0".equals(result4)){
                	activity.button_verification.setText("重新获取");
                	activity.button_verification.setClickable(true);
                }else{
                	activity.button_verification.setText(result4+"s后重新获取");
                }                
                
                break;  
                
            default:
                break;
            }
        }
    }
}
