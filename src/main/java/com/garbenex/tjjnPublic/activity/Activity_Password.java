/*
 * Implements a password-change screen for the stored login mobile number: it loads a picture check
 * code, lets the user request an SMS code behind a 180-step countdown, validates the form and
 * posts the change. Network work runs on short-lived Thread subclasses that read the form views
 * and shared preferences. Each result travels back as a Message to MHandler, which updates views
 * on the main thread. The clickfilter flag acts as a shared busy guard: user actions clear it and
 * each handled outcome sets it again. On success the stored login fields are blanked, the login
 * screen is opened and this screen returns modify=true to its caller.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//修改密码页面
public class Activity_Password extends Activity{

	private TextView tv_userName;//手机号
	private EditText edittext_old,edittext_new,edittext_new2,edittext_verification;
	private Button button_verification;
	private EditText et_jym;//校验码
	private ImageView iv_showCode;//验证码图片

	private String string_xxx = "";
	/**
	 * Set to true only after the server confirms the change, and sent back to the caller in the
	 * result Intent under "modify".
	 */
	private boolean modify = false;
	/**
	 * Holds the latest countdown thread, or null until the SMS button is first accepted;
	 * activityback and a failed SMS reply stop it through this reference.
	 */
	private count_down thread = null;
	/**
	 * ServletURL is the base that every request appends a Config endpoint path to.
	 */
	private String ServerURL = "",ServletURL = "";
	/**
	 * Busy guard shared by submit, back and the handler; while false, submit and back clicks are
	 * ignored until a reply, error or cancel sets it true again.
	 */
	private boolean clickfilter = false;
	private SharedPreferences sharedpreferences = null;
	/**
	 * Each loading request builds a new dialog and overwrites this field, so later dismiss calls
	 * reach only the most recently shown one.
	 */
	private DialogLoading dialogloading = null;
	/**
	 * Read once in onCreate and sent with every request.
	 */
	private String macAddress;//MAC

	/**
	 * Message codes that the worker threads and click listeners post and that
	 * MHandler.handleMessage switches on.
	 */
	private static final int MSG_HIDDEN_LOADING = 0;	//关闭加载对话框
	private static final int MSG_SHOW_LOADING  = 1;	//显示加载对话框
	private static final int MSG_HIDDEN_LOADING_ERROR = 2;	//关闭加载对话框(网络连接异常)
	private static final int MSG_COUNT_DOWN = 3;	//倒计时
	private static final int MSG_GET_PIC_CHECKCODE = 4;		//获取图片验证码
	private static final int MSG_GET_TEXT_CHECKCODE = 5;		//获取文字验证码

	/**
	 * Created during construction on the main thread, so its messages are handled there; that is
	 * where worker results touch the views.
	 */
	private MHandler handler = new MHandler(this);

	//入场动画
	public void activity_drawing_enter(){
		overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}
	//出场动画
	public void activity_drawing_exit(){
		overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
	}
	/**
	 *resultCode = -1关闭本页面
	 *data = modify 修改标识
	 **/
	public void onCreate(Bundle savedInstanceState) {
		// Reads the stored server base URL and mobile number, then immediately loads a first
		// picture check code behind the loading dialog.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		//获取各个组件
		tv_userName 			= (TextView)findViewById(R.id.tv_userName);
		edittext_old 			= (EditText)findViewById(R.id.activity_password_edittext_old);
		edittext_new 			= (EditText)findViewById(R.id.activity_password_edittext_new);
		edittext_new2 			= (EditText)findViewById(R.id.activity_password_edittext_new2);
		button_verification 	= (Button)findViewById(R.id.activity_register_button_verification);
		et_jym 					= (EditText)findViewById(R.id.et_jym);
		edittext_verification 	= (EditText)findViewById(R.id.activity_register_edittext_verification);
		sharedpreferences 		= getSharedPreferences("HX", MODE_PRIVATE);
		// Falls back to the built-in address when no "ServerURL" has been saved.
		ServerURL 				= sharedpreferences.getString("ServerURL","http://203.0.113.10:7788/system-charge");
		ServletURL = ""+ServerURL;
		tv_userName.setText(sharedpreferences.getString("LoginMobile",""));
		macAddress = new HXUtils().getLocalMacAddressFromIp();//MAC地址
		iv_showCode=(ImageView)findViewById(R.id.iv_showCode);
		//点击切换验证码
		iv_showCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the image fetches a fresh picture code; the loading dialog is shown
				// first and is dismissed by the picture reply or the error message.
				Message msg1 = new Message();
				msg1.what = MSG_SHOW_LOADING;
				handler.sendMessage(msg1);
				new getPicCheckCode().start();
			}
		});
		Message msg1 = new Message();
		msg1.what = MSG_SHOW_LOADING;
		handler.sendMessage(msg1);
		new getPicCheckCode().start();
		// Opens the busy guard so the submit and back buttons respond.
		clickfilter = true;
	}
	/**
	 * Walks every interface and address and keeps the last non-loopback one found, so the result
	 * depends on enumeration order; returns "" when none exists or when the interface list throws
	 * SocketException.
	 */
	private String get_ip(){
		String ip="";
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						ip = inetAddress.getHostAddress().toString();
					}
				}
			}
		}
		catch (SocketException ex){
			System.out.println("SocketException="+ex.toString());
		}
		return ip;
	}

	/**
	 * 返回键
	 */
	public void activity_password_imagebutton_top_back(View v){
		// Bound from the layout's top back button; shares the guarded exit path with the hardware
		// back key.
		activityback();
	}
	//返回键事件
	public void onBackPressed() {
		activityback();
	}
	//页面销毁时关闭加载对话框
	@Override
	protected void onDestroy() {
		if (dialogloading != null) {
			dialogloading.dismiss();
		}
		super.onDestroy();
	}
	//返回
	public void activityback(){
		// Only runs while the guard is open, so a back press during a pending submit confirmation
		// or request does nothing.
		if (clickfilter) {
			clickfilter = false;
			// Stops a running countdown: close ends the loop at its next check and interrupt cuts
			// short the one-second sleep.
			if (thread!=null) {
				thread.close();
			}
			if (thread!=null) {
				thread.interrupt();
			}
			clickfilter = true;
			// Always reports RESULT_OK; the caller tells success apart by the "modify" extra.
			Intent intent=new Intent();
			intent.putExtra("modify",modify);
			setResult(RESULT_OK, intent);
			finish();
			activity_drawing_exit();
			clickfilter = true;
		}
	}
	/**
	 * 提交
	 */
	public void activity_password_button(View v){
		// Checks run in this order and stop at the first failure: old password, new password,
		// picture code, SMS code, confirmation, mismatch, then old equal to new; each failure
		// shows a toast and reopens the guard.
		if (clickfilter) {
			clickfilter = false;
			if("".equals(edittext_old.getText().toString())){
				Toast.makeText(getApplicationContext(), "原密码不能为空！", Toast.LENGTH_SHORT).show();
				clickfilter = true;
			}else if("".equals(edittext_new.getText().toString())){
				Toast.makeText(getApplicationContext(), "新密码不能为空！", Toast.LENGTH_SHORT).show();
				clickfilter = true;
			}else if("".equals(et_jym.getText().toString())){
				Toast.makeText(getApplicationContext(), "校验码不能为空！", Toast.LENGTH_SHORT).show();
				clickfilter = true;
			}else if("".equals(edittext_verification.getText().toString())){
				Toast.makeText(getApplicationContext(), "验证码不能为空！", Toast.LENGTH_SHORT).show();
				clickfilter = true;
			}else if("".equals(edittext_new2.getText().toString())){
				Toast.makeText(getApplicationContext(), "确认新密码不能为空！",Toast.LENGTH_SHORT).show();
				clickfilter = true;
			}else if(!edittext_new.getText().toString().equals(edittext_new2.getText().toString())){
				Toast.makeText(getApplicationContext(), "两次输入的密码不一致！",Toast.LENGTH_SHORT).show();
				clickfilter = true;
			}else if(edittext_old.getText().toString().equals(edittext_new2.getText().toString())){
				Toast.makeText(getApplicationContext(), "原密码与新密码不能相同！",Toast.LENGTH_SHORT).show();
				clickfilter = true;
			}else{
				//修改密码提示
				View view = LayoutInflater.from(this).inflate(R.layout.activity_dialog, null);
				final Dialog alertdialog = new Dialog(this, R.style.dialog);
				alertdialog.setContentView(view);
				Window dialogWindow = alertdialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			    lp.alpha = 0.9f; // 透明度
			    dialogWindow.setAttributes(lp);
				// The confirm dialog cannot be dismissed by touch or back, so the guard stays
				// closed until Yes or No is pressed.
				alertdialog.setCanceledOnTouchOutside(false);
				alertdialog.setCancelable(false);
				alertdialog.show();
				TextView textview_title 	= (TextView)view.findViewById(R.id.activity_dialog_textview_title);
				TextView textview_message 	= (TextView)view.findViewById(R.id.activity_dialog_textview_message);
				textview_title.setText("提示");
				textview_message.setText("确定要修改吗？");
				Button button_yes = (Button) view.findViewById(R.id.activity_dialog_button_yes);
				button_yes.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Yes leaves the guard closed; the request's reply or error message
						// reopens it.
						alertdialog.dismiss();
						Message msg = new Message();
						msg.what = MSG_SHOW_LOADING;
						handler.sendMessage(msg);
						new web_mobile_password().start();
					}
				});
				Button Button_no = (Button) view.findViewById(R.id.activity_dialog_button_no);
				Button_no.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						alertdialog.dismiss();
						// No reopens the guard without sending anything.
						clickfilter = true;
					}
				});
			}
		}
	}
	/**
	 * 获取动态密码
	 */
	public void activity_register_button_verification(View v){
		// Clickability doubles as the countdown lock: it is turned off when a code is requested
		// and turned back on at zero or when the SMS request is refused.
		if (button_verification.isClickable()) {
			// The empty check comes first; the null comparison after it never decides the result
			// because getText().toString() has already run.
			if("".equals(tv_userName.getText().toString())||tv_userName.getText().toString()==null){
				Toast.makeText(this, "请填写您的手机号", Toast.LENGTH_SHORT).show();
			}else if(!checkPhoneNumber(tv_userName.getText().toString())){
				Toast.makeText(this, "手机号码输入错误,请核实", Toast.LENGTH_SHORT).show();
			}else{
				// The countdown starts at once, before the server answers; a refused request stops
				// it again in MSG_GET_TEXT_CHECKCODE.
				button_verification.setClickable(false);
				thread = new count_down();
				thread.start();
				new getTextCheckCode().start();
			}
		}
	}
	//匹配手机号
	private boolean checkPhoneNumber(String phoneNumber){
		// Requires exactly 11 digits after trimming: a listed three-digit prefix then 8 digits,
		// e.g. "13812345678" matches via 13 and 8, while "14612345678" fails because after 14 only
		// 5, 7 or 9 are allowed.
		String regex = "^((13[0-9])|(14[579])|(15([0-3]|[5-9]))|(16[2567])|(17[0-35-8])|(18[0-9])|(19[0-35-9]))\\d{8}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(phoneNumber.trim());
		return m.matches();
	}
	//修改密码
	private class web_mobile_password extends Thread{
		public void run() {
            // Reads the EditText contents from this worker thread and posts the form to the
            // password endpoint; any HTTP 200 body goes to MSG_HIDDEN_LOADING for parsing, while
            // other codes and exceptions go to MSG_HIDDEN_LOADING_ERROR.
            HttpPost httppost = new HttpPost(ServletURL + Config.WEB_MOBILE_PASSWORD);
            List <NameValuePair> params = new ArrayList <NameValuePair>();
            // Uses the user ID saved in preferences, or "" if none has been stored.
            params.add(new BasicNameValuePair("id",sharedpreferences.getString("ID","")));
            params.add(new BasicNameValuePair("oldPassword",edittext_old.getText().toString()));
            params.add(new BasicNameValuePair("newPassword",edittext_new2.getText().toString()));
            params.add(new BasicNameValuePair("smsCheckCode",edittext_verification.getText().toString()));
            params.add(new BasicNameValuePair("vCode",et_jym.getText().toString()));
            params.add(new BasicNameValuePair("MACAddress",macAddress));
            try {
                httppost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
                // 30 s to connect and 60 s to wait for data; a timeout throws and lands in the
                // catch block below.
                httppost.getParams().setParameter("http.connection.timeout", 30*1000);//连接超时
                httppost.getParams().setParameter("http.socket.timeout", 60*1000);//通信超时

                HttpResponse httpresponse = new DefaultHttpClient().execute(httppost);
                if (200 == httpresponse.getStatusLine().getStatusCode()) {
                    String result = EntityUtils.toString(httpresponse.getEntity());
                    Message msg = new Message();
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
            }catch (Exception e) {
            	System.out.println("网络连接异常");
				e.printStackTrace();
				// Any failure, including timeouts and encoding errors, ends in the same error
				// message so the dialog closes and the guard reopens.
				Message msg = new Message();
				msg.what = MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(msg);
            }
        }
	}
	//获取动态密码
	private class getTextCheckCode extends Thread{
		public void run() {
            // Sends the phone, local IP, MAC, the kind value and the picture code typed so far,
            // along with the session header from Config.
            HttpPost httppost = new HttpPost(ServletURL + Config.WEB_MOBILE_TEXTCHECKCODE);
            List <NameValuePair> params = new ArrayList <NameValuePair>();
            params.add(new BasicNameValuePair("ipAddress",get_ip()));//ip地址
            params.add(new BasicNameValuePair("phone",tv_userName.getText().toString()));//电话
            params.add(new BasicNameValuePair("MACAddress",macAddress));
            params.add(new BasicNameValuePair("kind","1"));//短信类型
            params.add(new BasicNameValuePair("vCode",et_jym.getText().toString()));//图片校验码
            try {
                httppost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
                httppost.getParams().setParameter("http.connection.timeout", 30*1000);//连接超时
                httppost.getParams().setParameter("http.socket.timeout", 60*1000);//通信超时
                // This request and the picture request carry the sessionid header; the password
                // request does not set one.
                httppost.setHeader("sessionid", Config.SESSIONID);
                HttpResponse httpresponse = new DefaultHttpClient().execute(httppost);
                if (200 == httpresponse.getStatusLine().getStatusCode()) {
                    String result = EntityUtils.toString(httpresponse.getEntity());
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
            }catch (Exception e) {
            	System.out.println("网络连接异常");
				e.printStackTrace();
				Message msg = new Message();
				msg.what = MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(msg);
            }
        }
	}
	//倒计时
	private class count_down extends Thread{
		/**
		 * Volatile so close() on the main thread is seen by this loop.
		 */
		private volatile boolean isRun = true;
		/**
		 * Starting at 180 with one decrement per second, the button shows 179 down to 0 over
		 * roughly three minutes.
		 */
		int count = 180;
		public void run() {
			System.out.println("倒计时开始");
			while (isRun) {
				try {
					// The count is decremented before sending, so the first message carries 179
					// and the last carries 0; the next pass finds 0 and ends the loop.
					if(count>0){
						count--;
						System.out.println("计数="+count);
						Message msg = new Message();
						msg.what = MSG_COUNT_DOWN;
						Bundle bundle = new Bundle();
						bundle.putString("result", String.valueOf(count));
						msg.setData(bundle);
						handler.sendMessage(msg);
						// An interrupt during this sleep jumps to the catch below and ends the
						// countdown early.
						Thread.sleep(1000);
					}else{
						isRun = false;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					// Interruption is treated as a stop request, so the label stays at its last
					// value unless the caller resets it.
					isRun = false;
				}
            }
		}
		/**
		 * Only sets the flag; a thread asleep keeps sleeping until interrupted or until its second
		 * elapses.
		 */
		public void close(){
			isRun = false;
		}
	}
	//string转Bitmap
	public Bitmap stringtoBitmap(String string){
		// Returns null when the text is not valid Base64 or does not decode to an image, which
		// leaves the ImageView blank.
		Bitmap bitmap=null;
		try {
			// Base64.decode throws IllegalArgumentException on bad input; the catch turns that
			// into a null result.
			byte[] bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	//获取图片验证码
	private class getPicCheckCode extends Thread{
		public void run() {
			// Sends only the IP and MAC with the session header; a 200 body is passed to
			// MSG_GET_PIC_CHECKCODE, which expects the image as Base64 in "data".
			HttpPost httppost = new HttpPost(ServletURL + Config.WEB_MOBILE_CHECKCODE);
			List <NameValuePair> params = new ArrayList <NameValuePair>();
			params.add(new BasicNameValuePair("ipAddress",get_ip()));//ip地址
			params.add(new BasicNameValuePair("MACAddress",macAddress));
			try {
				httppost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
				httppost.getParams().setParameter("http.connection.timeout", 30*1000);//连接超时
				httppost.getParams().setParameter("http.socket.timeout", 60*1000);//通信超时
				httppost.setHeader("sessionid", Config.SESSIONID);
				HttpResponse httpresponse = new DefaultHttpClient().execute(httppost);
				if (200 == httpresponse.getStatusLine().getStatusCode()) {
					String result = EntityUtils.toString(httpresponse.getEntity());
					Message msg = new Message();
					msg.what = MSG_GET_PIC_CHECKCODE;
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
			}catch (Exception e) {
				System.out.println("网络连接异常");
				e.printStackTrace();
				Message msg = new Message();
				msg.what = MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(msg);
			}
		}
	}

	//静态Handler内部类
	static class MHandler extends Handler {
		//注意这里对外部类的引用声明为弱引用
		WeakReference<Activity_Password> outerClass;
		/**
		 * Holds the activity through a weak reference so pending messages do not keep a finished
		 * screen in memory.
		 */
		MHandler(Activity_Password activity) {
			outerClass = new WeakReference<Activity_Password>(activity);
		}
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity has been collected are dropped.
			Activity_Password activity = outerClass.get();
			if (activity == null) return;//页面已回收
			Bundle bundleRefresh = new Bundle();
			JSONObject jsonObject = new JSONObject();
			JSONArray 	jsonlist = new JSONArray();
			String result = "";
			switch (msg.what) {
				case MSG_HIDDEN_LOADING:	//关闭加载对话框+获取到服务器返回数据
					// A password reply is handled on the main thread: the dialog closes, then the
					// body must be a JSON object whose "success" is exactly the string "true".
					activity.dialogloading.dismiss();
					result = msg.getData().getString("result");
					try {
						jsonObject 	= new JSONObject(result);
						String success 	= jsonObject.optString("success");	// ture or false
						String message 	= jsonObject.optString("message");	// 错误信息
						// A missing or non-"true" success shows the server's "message" text, which
						// optString returns as "" when absent.
						if("true".equals(success)){
							Toast.makeText(activity, "修改成功！", Toast.LENGTH_SHORT).show();
							//清空
							activity.sharedpreferences.edit().putString("ID", "").apply();
							activity.sharedpreferences.edit().putString("LoginPassWord","").apply();
							activity.sharedpreferences.edit().putString("LoginnickName", "").apply();
							Intent intent = new Intent();
							intent.setClass(activity, Activity_Login.class);
							// The login screen is started before this screen finishes so the user
							// lands there.
							activity.startActivityForResult(intent, 0);
							activity.activity_drawing_enter();
							// modify and the open guard must be set before activityback, since
							// activityback only runs while the guard is open and places modify in
							// the result.
							activity.modify = true;
							activity.clickfilter = true;
							activity.activityback();
							activity.finish();
						}else{
							Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
							activity.clickfilter = true;
						}
					} catch (JSONException e) {
						// JSONException covers bodies that are not a JSON object; the broader
						// catch covers other failures such as a null result string.
						Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT).show();
						activity.clickfilter = true;
					} catch (Exception e) {
						Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
						activity.clickfilter = true;
					}
					break;
				//显示加载对话框
				case MSG_SHOW_LOADING:
					// The dialog is created here rather than in the worker so it is built on the
					// main thread.
					activity.dialogloading = new DialogLoading(activity);
					activity.dialogloading.setCancelable(false);
					activity.dialogloading.setCanceledOnTouchOutside(false);
					activity.dialogloading.show();
					break;
				//关闭加载对话框(网络连接异常)
				case MSG_HIDDEN_LOADING_ERROR:
					// Shared by all three request types for non-200 status and thrown exceptions.
					activity.dialogloading.dismiss();
					Toast.makeText(activity, "连接失败，请重试！", Toast.LENGTH_SHORT).show();
					activity.clickfilter = true;
					break;
				case MSG_COUNT_DOWN:
					result = msg.getData().getString("result");
					// Only the final tick re-enables the SMS button; earlier ticks just relabel it
					// with the seconds left.
					if("0".equals(result)){
						activity.button_verification.setText("重新获取");
						activity.button_verification.setClickable(true);
					}else{
						activity.button_verification.setText(result+"s后重新获取");
					}
					break;
				case MSG_GET_TEXT_CHECKCODE:
					// No loading dialog is shown before an SMS request, so this dismisses
					// whichever dialog the field last held.
					activity.dialogloading.dismiss();
					result = msg.getData().getString("result");
					try {
						jsonObject 	= new JSONObject(result);
						String success 	= jsonObject.optString("success");	// ture or false
						String message 	= jsonObject.optString("message");	// 错误信息
						// On success the countdown keeps running and the button stays locked until
						// it reaches 0.
						if("true".equals(success)){
							activity.clickfilter = true;
						}else{
							Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
							//发送失败，停止倒计时，可重新获取
							activity.thread.close();
							activity.thread.interrupt();
							activity.button_verification.setText("重新获取");
							activity.button_verification.setClickable(true);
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
				case MSG_GET_PIC_CHECKCODE:
					activity.dialogloading.dismiss();
					result = msg.getData().getString("result");
					try {
						jsonObject 	= new JSONObject(result);
						String success 	= jsonObject.optString("success");	// ture or false
						String message 	= jsonObject.optString("message");	// 错误信息
						if("true".equals(success)){
							// The "data" field is decoded from Base64 into the check-code image; a
							// null bitmap clears the ImageView.
							String picString=jsonObject.optString("data");
							Bitmap bitmap = activity.stringtoBitmap(picString);
							activity.iv_showCode.setImageBitmap(bitmap);
							activity.clickfilter = true;
						}else{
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
			}
		}
	}
}
