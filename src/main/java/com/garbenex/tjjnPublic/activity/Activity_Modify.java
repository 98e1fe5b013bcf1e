/*
 * Lets a user edit their profile. onCreate fills the form from a JSON string passed in the
 * launching intent, a bottom popup picks the certificate type, and the submit button asks for
 * confirmation before a worker thread posts the form to the server. The worker thread does not
 * open or close dialogs itself; it reports back through MHandler messages, which show or hide the
 * loading dialog, show a toast, store the new nickname on success and close the screen. One
 * clickfilter flag, shared by the back path, the submit path and the handler, blocks repeated taps
 * while a confirmation or request is pending.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Modify extends Activity {

	private RadioButton radiobutton_female;
	private RadioButton radiobutton_male;
	private RadioGroup radiogroup_sex;
	private EditText edittext_address;
	private EditText edittext_certificate;
	private EditText edittext_email;
	private EditText edittext_name;
	private EditText edittext_user;
	private TextView textview_certificate;
	
	private String string_xxx="";
	
	private String ServerURL="";
	private String ServletURL="";
	
	/**
	 * Starts false and is only opened at the end of onCreate; while false, both back navigation
	 * and the submit button do nothing.
	 */
	private boolean clickfilter = false;
	
	private SharedPreferences sharedpreferences=null;
	
	private DialogLoading dialogloading=null;
			
	/**
	 * Created as a field initializer, so it binds to the looper of the thread constructing the
	 * activity, and messages sent from web_mobile_modify are handled there rather than on the
	 * worker thread.
	 */
	private MHandler handler = new MHandler(this);
	
	/**
	 * The what codes MHandler understands: 0 carries a reply body that came back with HTTP 200, 1
	 * asks for the loading dialog, 2 reports a failed request or any other status.
	 */
	private static final int MSG_HIDDEN_LOADING = 0;
	private static final int MSG_SHOW_LOADING = 1;
	private static final int MSG_HIDDEN_LOADING_ERROR = 2;
	
//动画
	public void activity_drawing_enter() {
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	public void activity_drawing_exit() {
		// Called right after finish() in activityback so the closing screen slides out to the
		// right, mirroring the enter animation.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	
   @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify);
        
        edittext_name = (EditText)findViewById(R.id.activity_modify_edittext_name);
        edittext_user = (EditText)findViewById(R.id.activity_modify_edittext_user);
        radiogroup_sex = (RadioGroup)findViewById(R.id.activity_modify_radiogroup_sex);
        radiobutton_male = (RadioButton)findViewById(R.id.activity_modify_radiobutton_male);
        radiobutton_female = (RadioButton)findViewById(R.id.activity_modify_radiobutton_female);
        edittext_email = (EditText)findViewById(R.id.activity_modify_edittext_email);
        edittext_address = (EditText)findViewById(R.id.activity_modify_edittext_address);
        textview_certificate = (TextView)findViewById(R.id.activity_modify_textview_certificate);
        edittext_certificate = (EditText)findViewById(R.id.activity_modify_edittext_certificate);
      	// These preferences supply the server address, the user ID placed in the request path, and
      	// the LoginnickName key updated after a successful save.
      	sharedpreferences = getSharedPreferences("HX", MODE_PRIVATE);
    	
    	ServerURL = sharedpreferences.getString("ServerURL", "http://203.0.113.10:7788/system-charge");
    	// Base of the request URL; the endpoint path and user ID are appended in
    	// web_mobile_modify.
    	ServletURL = ""+ServerURL;
    	
    	Intent intent = getIntent();
		
		try {
			// A malformed string throws JSONException, caught below, which leaves the remaining
			// fields at their layout defaults.
			JSONObject jo = new JSONObject(intent.getStringExtra("json"));
			// optString returns "" for a missing key and the text "null" for a JSON null, so both
			// cases end up as an empty field.
			edittext_name.setText(jo.optString("nickname").equals("null")?"":jo.optString("nickname"));
			edittext_user.setText(jo.optString("userName").equals("null")?"":jo.optString("userName"));
			String sex = jo.optString("sex").equals("null")?"":jo.optString("sex");
			// Any value other than the two recognised ones, including an empty one, falls through
			// to checking the male button.
			if(sex.equals("男")){
				radiobutton_male.setChecked(true);
				radiobutton_female.setChecked(false);
			}else if(sex.equals("女")){
				radiobutton_female.setChecked(true);
				radiobutton_male.setChecked(false);
			}else{
				radiobutton_male.setChecked(true);
				radiobutton_female.setChecked(false);
			}
			edittext_email.setText(jo.optString("email").equals("null")?"":jo.optString("email"));
			edittext_address.setText(jo.optString("address").equals("null")?"":jo.optString("address"));
			textview_certificate.setText(jo.optString("certificateType").equals("null")?"":jo.optString("certificateType"));
			edittext_certificate.setText(jo.optString("certificate").equals("null")?"":jo.optString("certificate"));			
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		
        // Taps are accepted only after the form has been populated.
        clickfilter = true;//允许点击
    }

    //返回
	public void activity_modify_imagebutton_top_back(View v){
		activityback();
	}
	
	//返回键

	@Override
	protected void onDestroy() {
		// 页面销毁时关闭加载框，避免窗口泄漏
		if (dialogloading != null) {
			dialogloading.dismiss();
		}
		super.onDestroy();
	}
	@Override 
	public void onBackPressed() { 
		activityback();
	} 
	
	//返回重写
	public void activityback(){
		// When allowed, it clears the flag, finishes with the exit animation and then restores the
		// flag.
		if(clickfilter){
			clickfilter = false;//防止重复点击
			Activity_Modify.this.finish();
			Activity_Modify.this.activity_drawing_exit();
			clickfilter = true;
		}
	}
	
	/**
	 * 选择证明类型
	 */
	public void activity_modify_textview_certificate(View v){
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
        View layout = inflater.inflate(R.layout.activity_register_alert,null);  
            
        final PopupWindow menuWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
        		LayoutParams.WRAP_CONTENT);  
        // Focusable plus outside-touchable lets a tap outside the popup or the back key dismiss
        // it.
        menuWindow.setFocusable(true);  
        menuWindow.setOutsideTouchable(true);
        menuWindow.update();
        menuWindow.setBackgroundDrawable(new BitmapDrawable());//点击空白处时，隐藏掉pop窗口  
        menuWindow.showAtLocation((View) findViewById(R.id.activity_modify_scrollview), Gravity.BOTTOM, 0, 0);
        // Dims the screen while the popup is open; the dismiss listener below restores full
        // opacity on every kind of dismissal, whether by a choice button, close or an outside tap.
        backgroundAlpha(0.5f);//设置半透明的灰色
        
        menuWindow.setOnDismissListener(new OnDismissListener() {  
            // 在dismiss中恢复透明度
            public void onDismiss() {  
            	backgroundAlpha(1f);  
            }  
        });  
        
        Button button_id=(Button)layout.findViewById(R.id.activity_register_alert_id);
        Button button_passport=(Button)layout.findViewById(R.id.activity_register_alert_passport);
        Button button_driving=(Button)layout.findViewById(R.id.activity_register_alert_driving);
        Button button_officer=(Button)layout.findViewById(R.id.activity_register_alert_officer);
        Button button_close=(Button)layout.findViewById(R.id.activity_register_alert_close);
        button_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				menuWindow.dismiss();
				// The label text is what gets sent as certificateType, so these four strings are
				// the only values the picker can produce.
				textview_certificate.setText("身份证");
			}
		});
        button_passport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				menuWindow.dismiss();
				textview_certificate.setText("护照");
			}
		});
        button_driving.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				menuWindow.dismiss();
				textview_certificate.setText("驾驶证");
			}
		});
        button_officer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				menuWindow.dismiss();
				textview_certificate.setText("军官证");
			}
		});
        button_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				menuWindow.dismiss();
			}
		});
    }  
	
	public void backgroundAlpha(float bgAlpha)
    {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Applies to the whole activity window, so everything behind the popup is dimmed.
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }
	
	//注册按钮单击
	public void activity_modify_button_register(View v){
		if(clickfilter){
			clickfilter = false;//防止重复点击
			// Only the nickname is required; every other field may be sent empty.
			if("".equals(edittext_name.getText().toString())){
				Toast.makeText(getApplicationContext(), "用户昵称不能为空！", Toast.LENGTH_SHORT).show();
				clickfilter = true;//允许点击
			}else{
				LayoutInflater inflater = LayoutInflater.from(Activity_Modify.this);
				View view = inflater.inflate(R.layout.activity_dialog, null);
				final Dialog alertdialog = new Dialog(Activity_Modify.this,R.style.dialog);
				alertdialog.setContentView(view);
				Window window =alertdialog.getWindow();    
				WindowManager.LayoutParams p = window.getAttributes();
				p.alpha=0.9f;
				window.setAttributes(p);
				// With cancelling disabled the dialog can only close through yes or no, which are
				// the only paths that decide what happens to clickfilter.
				alertdialog.setCanceledOnTouchOutside(false);
				alertdialog.setCancelable(false);
				alertdialog.show();
				
				TextView textview_title = (TextView) view.findViewById(R.id.activity_dialog_textview_title);
				textview_title.setText("提示");
				
				TextView textview_message = (TextView) view.findViewById(R.id.activity_dialog_textview_message);
				textview_message.setText("确定要修改吗？");
				
				Button button_yes = (Button) view.findViewById(R.id.activity_dialog_button_yes);
				button_yes.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Yes leaves clickfilter false; MHandler sets it back once the request
						// ends in success, failure or a parse error.
						alertdialog.dismiss();
						// The show message is queued before the thread starts, and the handler
						// processes messages in order, so the loading dialog exists before any
						// reply message arrives to dismiss it.
						Message msg = new Message();
						msg.what = MSG_SHOW_LOADING;
						handler.sendMessage(msg);
						new web_mobile_modify().start();
					}
				});
				
				Button Button_no = (Button) view.findViewById(R.id.activity_dialog_button_no);
				Button_no.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						alertdialog.dismiss();
						clickfilter = true;//允许点击
					}
				});
			}
		}
	}
	
	//修改请求
	private class web_mobile_modify extends Thread {
		public void run() {
			// Path is base + endpoint constant + "/" + stored ID; with no ID stored the URL simply
			// ends in a slash.
			HttpPost httppost = new HttpPost(ServletURL+Config.WEB_MOBILE_MODIFY+"/"+sharedpreferences.getString("ID",""));
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("nickname",edittext_name.getText().toString()));
			params.add(new BasicNameValuePair("userName",edittext_user.getText().toString()));
			// Whenever male is not checked the request sends female.
			if(radiobutton_male.isChecked()){
				params.add(new BasicNameValuePair("sex","男"));
			}else{
				params.add(new BasicNameValuePair("sex","女"));
			}
			params.add(new BasicNameValuePair("email",edittext_email.getText().toString()));
			params.add(new BasicNameValuePair("address",edittext_address.getText().toString()));
			params.add(new BasicNameValuePair("certificateType",textview_certificate.getText().toString()));
			params.add(new BasicNameValuePair("certificate",edittext_certificate.getText().toString()));
			try {
				// Form-encodes the pairs as UTF-8 so the Chinese values survive; an encoding
				// failure lands in the catch below.
				httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				// 30 seconds to connect and 60 seconds waiting for data, both in milliseconds.
				httppost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,30000);
				httppost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,60000);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpresponse = httpclient.execute(httppost);
				// Only status 200 counts; for example 404 or 500 skip reading the body and send
				// the error message instead.
				if(HttpStatus.SC_OK == httpresponse.getStatusLine().getStatusCode()){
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
				Message msg = new Message();
				msg.what = MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(msg);
			}
		}
	}
	
	//获取数据
	static class MHandler extends Handler {
		
		/**
		 * Weak so that queued messages do not keep a finished activity alive; once it has been
		 * collected, messages are dropped.
		 */
		WeakReference<Activity_Modify> outerClass;
    	
		MHandler(Activity_Modify activity) {
			outerClass = new WeakReference<Activity_Modify>(activity);
        }
		
		@Override
		public void handleMessage(Message msg) {
			
			Activity_Modify activity = outerClass.get();
			if (activity == null) return;//页面已回收
			Bundle bundle = new Bundle();
			JSONObject jsonObject=new JSONObject();
			JSONArray jsonarray=new JSONArray();
			
			switch (msg.what) {
				// The reply must be a JSON object whose success value reads as "true"; optString
				// turns a JSON boolean true into "true", so both forms pass.
				case MSG_HIDDEN_LOADING://获取数据完毕
					activity.dialogloading.dismiss();
					//解析
					bundle = msg.getData();
					String result = bundle.getString("result");
					try {
						jsonObject=new JSONObject(result);
						String success = jsonObject.optString("success");
						String message = jsonObject.optString("message");
						if ("true".equals(success)) {
							Toast.makeText(activity, "修改成功！", Toast.LENGTH_SHORT).show();
							// Stores the nickname typed in the field, not a value from the server
							// reply.
							activity.sharedpreferences.edit().putString("LoginnickName", activity.edittext_name.getText().toString()).apply();
							activity.clickfilter = true;//允许点击
							// The flag is restored first because activityback does nothing while
							// it is false.
							activity.activityback();
						}else{
							// On failure the server's message is shown as is; a missing message
							// gives an empty toast.
							Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
							activity.clickfilter = true;//允许点击
						}
					} catch (JSONException e) {
						Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT).show();
						activity.clickfilter = true;//允许点击
					} catch (Exception e) {
						Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
						activity.clickfilter = true;//允许点击
					}
					break;
		    	case MSG_SHOW_LOADING://显示loading
					// A new dialog per request, kept in the field so the later hide message and
					// onDestroy can dismiss it.
					activity.dialogloading = new DialogLoading(activity);
		    		activity.dialogloading.setCancelable(false);
		    		activity.dialogloading.setCanceledOnTouchOutside(false);
		    		activity.dialogloading.show();
					break;
		    	case MSG_HIDDEN_LOADING_ERROR:
		    		// Closes the loading dialog and re-enables taps so the user can submit again.
		    		activity.dialogloading.dismiss();
		    		Toast.makeText(activity, "连接失败，请重试！", Toast.LENGTH_SHORT).show();
		    		activity.clickfilter = true;//允许点击
		    		break;
				default:
					break;
			}
		}
	}
}
