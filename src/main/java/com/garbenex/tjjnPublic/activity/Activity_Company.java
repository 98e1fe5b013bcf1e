/*
 * Collects a contact name, phone, address and request text, with name and phone prefilled from
 * saved login data, and submits them together with coordinates and an address from the launching
 * Intent as a multipart POST. Each field is checked for emptiness, then a confirm dialog is shown;
 * confirming queues a message that shows the loading dialog and starts a worker thread. The worker
 * reads the whole response body and posts it, or an error code, to MHandler on the main thread,
 * which parses the JSON result, toasts it and closes the screen on success. The clickfilter flag
 * blocks repeated taps from the start of an action until each of these paths sets it back to true.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.config.Config;
import com.garbenex.tjjnPublic.config.DialogLoading;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Company extends Activity
{
	/**
	 * The confirm button sends 1 before it starts the worker; the worker ends with 0 plus the body
	 * for HTTP 200, or 2 for any other status or a caught I/O error.
	 */
	private static final int MSG_SHOW_LOADING = 1; 	//显示对话框
	private static final int MSG_HIDDEN_LOADING = 0;	//隐藏对话框
	private static final int MSG_HIDDEN_LOADING_ERROR = 2;//连接失败
	
	private String string_xxx = "";
	/**
	 * Read from the "X" and "Y" double extras and default to 0 when they are missing.
	 */
	private double m_X = 0;
	private double m_Y = 0;
	/**
	 * Holds the "dizhi" extra; it is sent as yyAddress and also prefills the editable address
	 * field, so the user's edit only changes the separate "address" part.
	 */
	private String m_Address = "";
	private EditText edittext_name;
	private EditText edittext_tel;
	private EditText edittext_address;
	private EditText edittext_content;
	
	private String ServerURL = "";
	private String ServletURL = "";
	/**
	 * Stays false until onCreate is done; it is cleared while validation, the confirm dialog or
	 * the request is in progress.
	 */
	private boolean clickfilter = false;
	private SharedPreferences sharedpreferences = null;
	private DialogLoading dialogloading = null;
	/**
	 * Built during field initialisation on the main thread, so handleMessage runs there; the
	 * activity is referenced weakly.
	 */
	private MHandler handler = new MHandler(this);
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company);
        
        edittext_name = (EditText) findViewById(R.id.activity_company_edittext_name);
        edittext_tel = (EditText) findViewById(R.id.activity_company_edittext_tel);
        edittext_address = (EditText) findViewById(R.id.activity_company_edittext_address);
        edittext_content = (EditText) findViewById(R.id.activity_company_edittext_content);
        
        sharedpreferences = getSharedPreferences("HX", MODE_PRIVATE);
        ServerURL = sharedpreferences.getString("ServerURL", "http://203.0.113.10:7788/system-charge");
        ServletURL = "" + ServerURL;
        Intent intent = getIntent();
        m_X = intent.getDoubleExtra("X", 0);
        m_Y = intent.getDoubleExtra("Y", 0);
        m_Address = intent.getStringExtra("dizhi");
        clickfilter = true;
        
        // Prefills from the "LoginuserName" and "LoginMobile" preferences, or leaves the field
        // empty when they are absent.
        edittext_name.setText(sharedpreferences.getString("LoginuserName", "").toString());
        edittext_tel.setText(sharedpreferences.getString("LoginMobile", "").toString());
        edittext_address.setText(m_Address);
    }
	
	@Override
	protected void onDestroy()
	{
		//关闭仍在显示的加载框，之后的消息不再关闭已脱离窗口的对话框
		if(dialogloading != null)
		{
			dialogloading.dismiss();
		}
		super.onDestroy();
	}
	
	public void activity_company_imagebutton_top_back(View v)
	{
		activityback();
	}
	
	@Override
	public void onBackPressed()
	{
		activityback();
	}
	
	public void activityback()
	{
		// Back is ignored while clickfilter is false, that is, while the confirm dialog or a
		// request is pending.
		if(clickfilter == true)
		{
			clickfilter = false;
			finish();
			// Must follow finish() so that this transition overrides the default exit animation.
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
	
	public void activity_company_edittext_button(View v)
	{
		if(clickfilter == true)
		{
			clickfilter = false;
			// Fields are checked in this order and only the first empty one is reported;
			// clickfilter is restored on each branch so the user can correct the field and tap
			// again. A field holding only spaces has length above 0 and passes.
			if(edittext_name.getText().toString().length() == 0)//联系人
			{
				Toast.makeText(getApplicationContext(), "请输入联系人！", Toast.LENGTH_SHORT).show();
				clickfilter = true;
			}
			else if(edittext_tel.getText().toString().length() == 0)//联系电话
			{
				Toast.makeText(getApplicationContext(), "请输入联系电话！", Toast.LENGTH_SHORT).show();
				clickfilter = true;
			}
			else if(edittext_address.getText().toString().length() == 0)//联系地址
			{
				Toast.makeText(getApplicationContext(), "请输入联系地址！", Toast.LENGTH_SHORT).show();
				clickfilter = true;
			}
			else if(edittext_content.getText().toString().length() == 0)//预约内容
			{
				Toast.makeText(getApplicationContext(), "请输入预约内容！", Toast.LENGTH_SHORT).show();
				clickfilter = true;
			}
			else
			{
				View view = LayoutInflater.from(Activity_Company.this).inflate(R.layout.activity_dialog, null);
				// Not cancellable by touch or back, so the yes and no buttons are the only ways
				// out, and each of them settles clickfilter.
				final Dialog alertdialog = new Dialog(Activity_Company.this, R.style.dialog);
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
				textview_message.setText("确定要提交吗？");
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
						new mobile_order().start();
					}
				});
				Button Button_no = (Button) view.findViewById(R.id.activity_dialog_button_no);
				Button_no.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Cancelling re-enables input, because no request will come back to do it.
						clickfilter = true;
						alertdialog.dismiss();
					}
				});
			}
		}
	}
	
	//=======================================网络访问调用函数开始=====================================
	private class mobile_order extends Thread
	{
		@SuppressWarnings("deprecation")
		@Override
		public void run()
		{
			try
			{
				HttpClient client = new HttpClient();
				PostMethod mPost = new PostMethod(ServletURL + Config.WEB_MOBILE_ORDER);
				// Every part is a UTF-8 text part. The "X" extra goes out as yAxis and "Y" as
				// xAxis, so a caller passing X=117.2, Y=39.1 produces yAxis=117.2 and xAxis=39.1.
				Part[] parts ={
						new StringPart("userId", sharedpreferences.getString("ID", ""),"UTF-8"),
						new StringPart("yAxis", String.valueOf(m_X),"UTF-8"),
						new StringPart("xAxis", String.valueOf(m_Y),"UTF-8"),
						new StringPart("yyAddress", m_Address,"UTF-8"),
						new StringPart("linkman", edittext_name.getText().toString(),"UTF-8"),
						new StringPart("linktel", edittext_tel.getText().toString(),"UTF-8"),
						new StringPart("address", edittext_address.getText().toString(),"UTF-8"),
						new StringPart("content", edittext_content.getText().toString(),"UTF-8")
				        };
				// The multipart entity takes its settings from the method's own parameters.
				mPost.setRequestEntity(new MultipartRequestEntity(parts, mPost.getParams()));
				// executeMethod returns the HTTP status; only 200 leads to reading the body.
				int statusInt = client.executeMethod(mPost);
				if(200 == statusInt)
				{
					InputStream inputStream = mPost.getResponseBodyAsStream();
					// The reader uses the platform default charset, and readLine strips line
					// breaks, so a body "{\n\"success\":true}" is joined into
					// "{\"success\":true}", which is still valid JSON.
					BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
	                StringBuffer stringBuffer = new StringBuffer();
	                String str = "";
	                while((str = br.readLine()) != null)
	                {
	                    stringBuffer.append(str);
	                }
	                String result = stringBuffer.toString();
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
				// Frees the connection for both the 200 and the non-200 path; the catch blocks
				// don't reach this line.
				mPost.releaseConnection();
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
				System.out.println("异常1");
				e.printStackTrace();
				//发布一个信息
				Message msg = new Message();
				msg.what = MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(msg);
			}
			catch (HttpException e)
			{
				e.printStackTrace();
				System.out.println("异常2");
				e.printStackTrace();
				//发布一个信息
				Message msg = new Message();
				msg.what = MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(msg);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				System.out.println("异常3");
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
		WeakReference<Activity_Company> mActivity;
	    MHandler(Activity_Company activity)
	    {
	    	mActivity = new WeakReference<Activity_Company>(activity);  
	    }
	    
        @Override
        public void handleMessage(Message msg)
        {
        	Activity_Company theActivity = mActivity.get();
        	// Messages that arrive after the activity has been collected are ignored.
        	if (theActivity == null)
        	{
        		return;
        	}
            Bundle bundle_data = new Bundle();
        	JSONObject jsonobject_data = new JSONObject();
        	// jsonarray_data isn't read in any branch below.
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
                	// Relies on MSG_SHOW_LOADING having been handled first, which the send order
                	// in the confirm button ensures.
                	theActivity.dialogloading.dismiss();
                	//解析JSON
                	bundle_data = msg.getData();  
    				String result = bundle_data.getString("result");
	                try
	        		{
	                	jsonobject_data = new JSONObject(result);
	        			String success = jsonobject_data.optString("success");
	        			String message = jsonobject_data.optString("message");
	        			// optString gives "" when "success" is missing, so such a reply toasts
	        			// "message", which may itself be empty.
	        			if("true".equals(success))
	        			{
	        				Toast.makeText(theActivity, "预约成功！", Toast.LENGTH_SHORT).show();
	        				// Restored before activityback, because activityback only runs while
	        				// clickfilter is true.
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
	        			// Reached when the body doesn't parse as a JSON object.
	        			Toast.makeText(theActivity, "解析失败！", Toast.LENGTH_SHORT).show();
	        			theActivity.clickfilter = true;
	        		}
	                catch (Exception e)
	                {
	                	// Covers anything else thrown while handling the body, so input is still
	                	// re-enabled.
	                	Toast.makeText(theActivity, "解析错误！", Toast.LENGTH_SHORT).show();
	                	theActivity.clickfilter = true;
	                }
                }
                break;
                case MSG_HIDDEN_LOADING_ERROR:
                {
                	// Network failures and non-200 statuses all end with the same retry toast and
                	// re-enabled input.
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
