/*
 * An Android screen that edits one mailing-address record handed over in the launching Intent, and
 * lets the user save changes, delete the record or mark it as the default. Each of the three
 * actions sends one HTTP form POST on its own background thread. The thread never touches the UI:
 * it posts a message to MHandler, which runs on the main thread, shows or hides the loading
 * dialog, reads the JSON reply's success and message fields and closes the screen on success. The
 * clickfilter flag is shared by every button and acts as a one-action-at-a-time gate: an action
 * closes it, and a validation failure, a "no" in a dialog or the handler's result processing opens
 * it again.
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

public class Activity_Mailing_Modify extends Activity
{
	/**
	 * Filled from Intent extras in onCreate. The modify thread reads their text from its
	 * background thread when it builds the request.
	 */
	private EditText edittext_receiver,edittext_linktel,edittext_address,edittext_postcode,edittext_postheader;
	/**
	 * Record id from the Intent's "id" extra. The modify request appends it to the URL path, while
	 * the delete and default requests send it as a form field.
	 */
	private String string_id="";
	/**
	 * ServletURL is ServerURL with an empty suffix. Each request appends its own endpoint path
	 * from Config to it.
	 */
	private String ServerURL="",
	                ServletURL="";
	/**
	 * Shared gate for all buttons. It stays false until onCreate has filled the form, and an
	 * action closes it until that action's outcome has been handled.
	 */
	private boolean clickfilter=false;
	private SharedPreferences sharedpreferences=null;
	/**
	 * Null until the first MSG_SHOW_LOADING arrives. Each new action replaces it with a fresh
	 * dialog, so only the latest one is tracked.
	 */
	private DialogLoading dialogloading=null;
	
	/**
	 * Message codes sent to MHandler. MSG_HIDDEN_LOADING is accepted but does nothing.
	 */
	private static final int MSG_HIDDEN_LOADING=0;
	private static final int MSG_SHOW_LOADING=1;
	private static final int MSG_HIDDEN_LOADING_ERROR=2;
	private static final int MSG_HIDDEN_LOADING_MODIFY=3;
	private static final int MSG_HIDDEN_LOADING_DELETE=4;
	private static final int MSG_HIDDEN_LOADING_DEFAULT=5;
	
	/**
	 * Built during field initialisation on the thread that creates the activity, so its messages
	 * are handled on the main thread, where UI calls are allowed.
	 */
	private MHandler handler=new MHandler(this);
     
	public void activity_drawing_enter()
	{
	  //设置activity切换时的动画效果
      overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}

	/**
	 * Slide-out transition, applied right after finish() in activityback.
	 */
	public void activity_drawing_exit()
	{
	  //设置activity切换时的动画效果
      overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.activity_mailing_modify);
	  
	  //实例化相关组件
	  edittext_receiver=(EditText)findViewById(R.id.activity_mailing_modify_edittext_receiver);
	  edittext_linktel=(EditText)findViewById(R.id.activity_mailing_modify_edittext_linktel);
	  edittext_address=(EditText)findViewById(R.id.activity_mailing_modify_edittext_address);
	  edittext_postcode=(EditText)findViewById(R.id.activity_mailing_modify_edittext_postcode);
	  edittext_postheader=(EditText)findViewById(R.id.activity_mailing_modify_edittext_postheader);
	   
	  //获得配置信息全局对象
	  sharedpreferences=getSharedPreferences("HX",MODE_PRIVATE);
	  //获得服务器地址
	  ServerURL=sharedpreferences.getString("ServerURL","http://203.0.113.10:7788/system-charge");
	  // ServletURL为完整路径
  	  ServletURL=ServerURL+"";

	  //获得传递过来的数据
	  Intent intent=getIntent();
	  //显示传递过来的内容
	  edittext_receiver.setText(intent.getStringExtra("receiver"));
	  edittext_linktel.setText(intent.getStringExtra("linktel"));
	  edittext_address.setText(intent.getStringExtra("address"));
	  edittext_postcode.setText(intent.getStringExtra("postcode"));
	  edittext_postheader.setText(intent.getStringExtra("postheader"));
      // The id is read last. All three requests depend on it, and it is never changed afterwards.
      string_id=intent.getStringExtra("id");
      
      // Buttons respond only from this point on, after every field has been filled.
      clickfilter=true;
	}
	
	//返回按钮
	public void activity_mailing_modify_imagebutton_top_back(View v)
	{
	 // Goes through activityback so the top back button obeys the same gate and exit animation as
	 // the system back key.
	 activityback();
	}

	@Override
	public void onBackPressed()
	{
	 // Replaces the default back handling so the exit animation is played and the gate is checked.
	 activityback();
	}

	//页面销毁时关闭加载框
	@Override
	protected void onDestroy()
	{
	 // The loading dialog may still be showing if the screen closes while a request is running.
	 // Dismissing it here keeps its window from outliving the activity.
	 if(dialogloading!=null)
	 {
	  dialogloading.dismiss();
	 }
	 super.onDestroy();
	}
	
	//返回
	public void activityback()
	{
	  // Does nothing while an action is in progress. finish() only schedules the close, so the
	  // flag is reopened right after the animation is set.
	  if(clickfilter)
	  {
		 clickfilter=false;
         finish();
         activity_drawing_exit();
    	 clickfilter=true;
       }
	}
	
	//修改按钮：校验输入后确认并提交修改
	public void activity_mailing_modify_button_modify(View v)
	{
	 // Fields are checked top to bottom, and only the first empty one is reported. For example, a
	 // filled receiver with an empty phone shows the phone prompt. Only zero length counts as
	 // empty, so a single space passes.
	 if(clickfilter)
	 {
	  clickfilter=false;
      //判断收件人非空 
	  if(edittext_receiver.getText().toString().length()==0)
	  {
       Toast.makeText(getApplicationContext(),"请填写收件人！",Toast.LENGTH_SHORT).show();
       // Every validation failure reopens the gate so the user can correct the field and try
       // again.
       clickfilter=true;
      }
      //判断联系电话非空
      else
      if(edittext_linktel.getText().toString().length()==0)
      {
       Toast.makeText(getApplicationContext(),"请填写联系电话！",Toast.LENGTH_SHORT).show();
       clickfilter=true;
      }
      //判断邮寄地址非空
      else
      if(edittext_address.getText().toString().length()==0)
      {
       Toast.makeText(getApplicationContext(),"请填写邮寄地址！",Toast.LENGTH_SHORT).show();
       clickfilter=true;
      }
      //判断邮政编码非空
      else
      if(edittext_postcode.getText().toString().length()==0)
      {
       Toast.makeText(getApplicationContext(),"请填写邮政编码！",Toast.LENGTH_SHORT).show();
       clickfilter=true;
      }
      //判断发票名头非空
      else
      if(edittext_postheader.getText().toString().length()==0)
      {
       Toast.makeText(getApplicationContext(),"请填写发票名头！",Toast.LENGTH_SHORT).show();
       clickfilter=true;
      }
	  else
      {
		//自定义对话框
     	LayoutInflater inflater=LayoutInflater.from(this);
  	    //获得dialog的view
  	    final View view=inflater.inflate(R.layout.activity_dialog,null);
    	 //创建一个dialog
  	     final Dialog alertdialog=new Dialog(this,R.style.dialog);
  	     //将布局设置给lertDialog
  	     alertdialog.setContentView(view);
  	     
  	     // The dialog window is drawn at 0.9 alpha. It cannot be dismissed by back or by touching
  	     // outside, so "yes" and "no" are the only ways out, and each of them moves the gate on.
  	     Window window=alertdialog.getWindow();

  	     WindowManager.LayoutParams lp=window.getAttributes();

  	     lp.alpha=0.9f;
  	     
  	     window.setAttributes(lp);
  	     
  	     alertdialog.setCanceledOnTouchOutside(false);
         alertdialog.setCancelable(false);
  	     alertdialog.show();
  	     
  	     final TextView textview_title=(TextView)view.findViewById(R.id.activity_dialog_textview_title);
  	     textview_title.setText("提示");
  	     
  	     final TextView textview_message=(TextView)view.findViewById(R.id.activity_dialog_textview_message);
  	     textview_message.setText("确定要修改吗？");
  	     
  	     //查找dialog中的按钮
  	     Button button_yes=(Button)view.findViewById(R.id.activity_dialog_button_yes);
  	     //设置按钮的监听器
  	     button_yes.setOnClickListener(new View.OnClickListener()
  	     {
  		   @Override
  		   public void onClick(View v)
  		   {
  			 // The show-loading message is queued before the thread starts. Both messages go
  			 // through the same main-thread queue in order, so the dialog exists before the result
  			 // arrives and dismisses it.
  			 alertdialog.dismiss();
             //发送消息，显示等待对话框
             Message msg=new Message();
             msg.what=MSG_SHOW_LOADING;
             
             handler.sendMessage(msg);
                
             // The gate stays closed until MHandler processes this thread's result.
             new mobile_mailing_modify().start();
  		   }
  	     });
  	     //查找dialog中的按钮
  	     Button Button_no=(Button)view.findViewById(R.id.activity_dialog_button_no);
  	     //设置按钮的监听器
  	     Button_no.setOnClickListener(new View.OnClickListener()
  	     {
  		  @Override
  		  public void onClick(View v)
  		  {
  		   // Cancelling sends no request, so the gate must be reopened here or every button would
  		   // stay dead.
  		   alertdialog.dismiss();
  		   
  		   //设置单击事件可用
  		   clickfilter=true;
  		  }
  	     });
       } 
     } 
	}
	
	/**
     * 删除类
     */
    private class mobile_mailing_delete extends Thread
    {
		 /**
		  * Posts the current user id (the "ID" preference, or an empty string if unset) and the
		  * record id to the delete endpoint, then reports back to MHandler.
		  */
		 @Override
		 public void run()
		 {
		  //创建链接对象
		  HttpPost httppost=new HttpPost(ServletURL+Config.WEB_MOBILE_MAILING_DELETE);
	      
	      //创建接口所用到的参数
          List<NameValuePair> params=new ArrayList<NameValuePair>();
          
	      params.add(new BasicNameValuePair("addUserId",sharedpreferences.getString("ID","")));

	      params.add(new BasicNameValuePair("id",string_id));
	      
	      try
          {
            //将参数添加到链接对象中
	        httppost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
	        
	        //设置超时时间
			httppost.getParams().setParameter("http.connection.timeout",30*1000);
			// Timeouts are in milliseconds: 30 s to connect and 60 s of socket inactivity.
			httppost.getParams().setParameter("http.socket.timeout",60*1000);
			
			//链接URL，获得响应结果
			HttpResponse httpresponse = new DefaultHttpClient().execute(httppost);
			
            //请求和响应都成功了
            if(200 == httpresponse.getStatusLine().getStatusCode())
            {
             // The body is read only for status 200. Any other status goes down the error path and
             // its body is not read.
             String strResult =EntityUtils.toString(httpresponse.getEntity());
             
             //发送消息，隐藏等待对话框，并存放返回结果
             Message msg=new Message();
	         msg.what=MSG_HIDDEN_LOADING_DELETE;
	            
	         Bundle bundle=new Bundle();
	         bundle.putString("result",strResult);
	         
	         msg.setData(bundle);
	            
	         // Only the raw body is passed on. It is parsed on the main thread inside MHandler.
	         handler.sendMessage(msg);
            }
            //响应失败
            else
            {
	         System.out.println("失败如404");
	             
	         //发送消息，隐藏等待对话框
	         Message msg=new Message();
	         // For non-200 replies such as 404 or 500, the handler shows a generic failure toast
	         // and reopens the gate.
	         msg.what=MSG_HIDDEN_LOADING_ERROR;
	                  			        	             
     	     handler.sendMessage(msg);
            }
          }
	      catch(Exception e)
          {
           // Any exception ends up here, including encoding errors, connection failures, timeouts
           // and body-read errors. It reports the same error as a non-200 status so the loading
           // state still ends.
           System.out.println("网络连接异常");
           e.printStackTrace();
	             
	        //发送消息，隐藏等待对话框
	        Message msg=new Message();
	        msg.what=MSG_HIDDEN_LOADING_ERROR;
	                  			        	             
	        handler.sendMessage(msg);
          }
		  
		  
		 }
	}
	
    /**
     * 修改类
     */
    private class mobile_mailing_modify extends Thread
    {
		 /**
		  * Sends the edited form to the modify endpoint with the record id appended as a path
		  * segment ("/" + id), then reports back to MHandler.
		  */
		 @Override
		 public void run()
		 {
		  //创建链接对象
		  HttpPost httppost=new HttpPost(ServletURL+Config.WEB_MOBILE_MAILING_MODIFY+"/"+string_id);
	      
	      //创建接口所用到的参数
          List<NameValuePair> params=new ArrayList<NameValuePair>();
          
	      // The same user-id field that the delete and default requests send.
	      params.add(new BasicNameValuePair("addUserId",sharedpreferences.getString("ID","")));

	      params.add(new BasicNameValuePair("receiver",edittext_receiver.getText().toString()));

	      params.add(new BasicNameValuePair("linktel",edittext_linktel.getText().toString()));

	      params.add(new BasicNameValuePair("address",edittext_address.getText().toString()));

	      params.add(new BasicNameValuePair("postcode",edittext_postcode.getText().toString()));

	      // The server-side key is "postHeader", while the Intent extra that filled this field is
	      // "postheader".
	      params.add(new BasicNameValuePair("postHeader",edittext_postheader.getText().toString()));
	      
	      try
          {
            //将参数添加到链接对象中
	        httppost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
	        
	        //设置超时时间
			httppost.getParams().setParameter("http.connection.timeout",30*1000);
			httppost.getParams().setParameter("http.socket.timeout",60*1000);
			
			//链接URL，获得响应结果
			DefaultHttpClient httpclient = new DefaultHttpClient();
			// The client is kept in a variable so its connection manager can be shut down once the
			// reply has been handled.
			HttpResponse httpresponse = httpclient.execute(httppost);
			
            //请求和响应都成功了
            if(200 == httpresponse.getStatusLine().getStatusCode())
            {
             String strResult =EntityUtils.toString(httpresponse.getEntity());
             
             //发送消息，隐藏等待对话框，并存放返回结果
             Message msg=new Message();
	         msg.what=MSG_HIDDEN_LOADING_MODIFY;
	            
	         Bundle bundle=new Bundle();
	         bundle.putString("result",strResult);
	         
	         msg.setData(bundle);
	            
	         handler.sendMessage(msg);
            }
            //响应失败
            else
            {
	         System.out.println("失败如404");
	             
	         //发送消息，隐藏等待对话框
	         Message msg=new Message();
	         msg.what=MSG_HIDDEN_LOADING_ERROR;
	                  			        	             
     	     handler.sendMessage(msg);
            }
	        // Runs after either status branch has sent its message. It is skipped when execute or
	        // the body read throws, because control then jumps to the catch.
	        httpclient.getConnectionManager().shutdown();
          }
	      catch(Exception e)
          {
           System.out.println("网络连接异常");
           e.printStackTrace();
	             
	        //发送消息，隐藏等待对话框
	        Message msg=new Message();
	        msg.what=MSG_HIDDEN_LOADING_ERROR;
	                  			        	             
	        handler.sendMessage(msg);
          }
		  
		  
		 }
	}
    
	//删除按钮：确认后提交删除
	public void activity_mailing_modify_delete(View v)
	{
	 // Delete needs no field validation and only asks for confirmation. The gate is closed while
	 // the dialog is up.
	 if(clickfilter)
	 {
	  clickfilter=false;
      //自定义对话框
   	  LayoutInflater inflater=LayoutInflater.from(this);
   	    
   	  //获得dialog的view
   	  final View view=inflater.inflate(R.layout.activity_dialog,null);
   	  
   	  //创建一个dialog
   	  final Dialog alertdialog=new Dialog(this,R.style.dialog);
   	     
   	  //将布局设置给lertDialog
   	  alertdialog.setContentView(view);
   	     
   	  Window window=alertdialog.getWindow();

   	  WindowManager.LayoutParams lp=window.getAttributes();

   	  lp.alpha=0.9f;
   	     
   	  window.setAttributes(lp);
   	     
   	  alertdialog.setCanceledOnTouchOutside(false);
   	  alertdialog.setCancelable(false);
   	  alertdialog.show();
   	     
   	  final TextView textview_title=(TextView)view.findViewById(R.id.activity_dialog_textview_title);
   	  textview_title.setText("提示");
   	     
   	  final TextView textview_message=(TextView)view.findViewById(R.id.activity_dialog_textview_message);
   	  textview_message.setText("确定要删除吗？");
   	     
   	  //查找dialog中的按钮
   	  Button button_yes=(Button)view.findViewById(R.id.activity_dialog_button_yes);
   	  //设置按钮的监听器
   	  button_yes.setOnClickListener(new View.OnClickListener()
   	  {
   	   @Override
   	   public void onClick(View v)
   	   {
   	    // Queues the loading dialog ahead of the delete thread, for the same ordering reason as in
   	    // the modify flow.
   	    alertdialog.dismiss();
              
        //发送消息，显示等待对话框
        Message msg=new Message();
        msg.what=MSG_SHOW_LOADING;
         
        handler.sendMessage(msg);
             
        // The gate stays closed until the MSG_HIDDEN_LOADING_DELETE or MSG_HIDDEN_LOADING_ERROR
        // message is handled.
        new mobile_mailing_delete().start();
           
   	   }
   	  });
   	  //查找dialog中的按钮
   	  Button Button_no=(Button)view.findViewById(R.id.activity_dialog_button_no);
   	  //设置按钮的监听器
   	  Button_no.setOnClickListener(new View.OnClickListener()
   	  {
   	   @Override
   	   public void onClick(View v)
    	   {
   	    // Declining the delete reopens the gate because no request was sent.
   	    alertdialog.dismiss();
   		   
   	    //设置单击事件可用
   	    clickfilter=true;
   	   }
   	  });
       } 
	}
	
	//设为默认按钮：提交设置默认地址
	public void activity_mailing_modify_button_default(View v)
	{
	 // Unlike modify and delete, setting the default asks for no confirmation. One tap starts the
	 // request at once.
	 if(clickfilter)
	 {
	  clickfilter=false;
      //发送消息，显示等待对话框
      Message msg=new Message();
      msg.what=MSG_SHOW_LOADING;
         
      handler.sendMessage(msg);
             
      new mobile_mailing_default().start();
       
     } 
	}

    /**
     * 设置默认类
     */
    private class mobile_mailing_default extends Thread
    {
		 /**
		  * Same request shape as delete, with the user id and the record id as form fields, but
		  * sent to the default endpoint and reported with MSG_HIDDEN_LOADING_DEFAULT.
		  */
		 @Override
		 public void run()
		 {
		  //创建链接对象
		  HttpPost httppost=new HttpPost(ServletURL+Config.WEB_MOBILE_MAILING_DEFAULT);
	      
	      //创建接口所用到的参数
          List<NameValuePair> params=new ArrayList<NameValuePair>();
          
	      params.add(new BasicNameValuePair("addUserId",sharedpreferences.getString("ID","")));

	      params.add(new BasicNameValuePair("id",string_id));
	      
	      try
          {
            //将参数添加到链接对象中
	        httppost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
	        
	        //设置超时时间
			httppost.getParams().setParameter("http.connection.timeout",30*1000);
			httppost.getParams().setParameter("http.socket.timeout",60*1000);
			
			//链接URL，获得响应结果
			HttpResponse httpresponse = new DefaultHttpClient().execute(httppost);
			
            //请求和响应都成功了
            if(200 == httpresponse.getStatusLine().getStatusCode())
            {
             String strResult =EntityUtils.toString(httpresponse.getEntity());
             
             //发送消息，隐藏等待对话框，并存放返回结果
             Message msg=new Message();
	         // The handler shows its own success text for this code and then closes the screen.
	         msg.what=MSG_HIDDEN_LOADING_DEFAULT;
	            
	         Bundle bundle=new Bundle();
	         bundle.putString("result",strResult);
	         
	         msg.setData(bundle);
	            
	         handler.sendMessage(msg);
            }
            //响应失败
            else
            {
	         System.out.println("失败如404");
	             
	         //发送消息，隐藏等待对话框
	         Message msg=new Message();
	         msg.what=MSG_HIDDEN_LOADING_ERROR;
	                  			        	             
     	     handler.sendMessage(msg);
            }
          }
	      catch(Exception e)
          {
           System.out.println("网络连接异常");
           e.printStackTrace();
	             
	        //发送消息，隐藏等待对话框
	        Message msg=new Message();
	        msg.what=MSG_HIDDEN_LOADING_ERROR;
	                  			        	             
	        handler.sendMessage(msg);
          }
		  
		  
		 }
	}

	/**
	 * A static class holding only a weak reference, so queued messages do not keep a closed
	 * activity in memory.
	 */
	static class MHandler extends Handler
	{
      WeakReference<Activity_Mailing_Modify> outerClass;
      
      MHandler(Activity_Mailing_Modify activity)
      {
      	outerClass=new WeakReference<Activity_Mailing_Modify>(activity);
      }

      @Override
      public void handleMessage(Message msg)
      {
      	Activity_Mailing_Modify activity=outerClass.get();
      	//页面已回收
      	if(activity==null) return;

      	// Placeholders that each result case overwrites with its parsed values.
      	String strResult="";

      	Bundle bundle=new Bundle();

      	JSONObject jsonobject=new JSONObject();
      	JSONArray jsonarray=new JSONArray();

      	String string_success="";
      	String string_message="";

	    switch (msg.what)
	    {
	     case MSG_HIDDEN_LOADING:
		 break;
		 //显示加载框
		 case MSG_SHOW_LOADING:
		 // The dialog cannot be cancelled, so the user cannot interact with the form while a
		 // request is running.
		 activity.dialogloading=new DialogLoading(activity);
		 activity.dialogloading.setCancelable(false);
		 activity.dialogloading.setCanceledOnTouchOutside(false);
		 activity.dialogloading.show();
		 break;
		 // Result cases assume MSG_SHOW_LOADING has already created dialogloading. The button
		 // handlers guarantee that by queueing it first.
		 case MSG_HIDDEN_LOADING_ERROR:
		 //隐藏加载框
		 activity.dialogloading.dismiss();

		 Toast.makeText(activity,"连接失败，请重试！",Toast.LENGTH_SHORT).show();

		 // Reopens the gate so the user can retry the same action.
		 activity.clickfilter=true;

		 break;
		 case MSG_HIDDEN_LOADING_MODIFY:
		 //隐藏加载框
		 activity.dialogloading.dismiss();

		 // The raw response body stored under "result" by the background thread.
		 strResult=msg.getData().getString("result");

		 try
	  	 {
		  jsonobject=new JSONObject(strResult);

		  // optString returns "" for a missing key and converts other values to text. So both
		  // {"success":true} and {"success":"true"} count as success. Anything else, including a
		  // missing key, shows the server's message, which may be empty.
		  string_success=jsonobject.optString("success");
		  string_message=jsonobject.optString("message");

		  if("true".equals(string_success))
		  {
		   Toast.makeText(activity,"修改成功！",Toast.LENGTH_SHORT).show();

		   // The gate must be open before activityback is called, or activityback would do nothing
		   // and the screen would stay open.
		   activity.clickfilter=true;

		   activity.activityback();
		  }
		  else
		  {
		   Toast.makeText(activity,string_message,Toast.LENGTH_SHORT).show();

		   activity.clickfilter=true;
	      }
		 }
	     catch(JSONException e)
		 {
		  // Raised when the body is not a JSON object, for example an empty body or a JSON array.
		  Toast.makeText(activity,"解析失败！",Toast.LENGTH_SHORT).show();

		  activity.clickfilter=true;
	     }
	     catch(Exception e)
		 {
		  // Catches any other failure during parsing or display. It reopens the gate just like the
		  // JSON failure does.
		  Toast.makeText(activity,"解析错误！",Toast.LENGTH_SHORT).show();

		  activity.clickfilter=true;
	     }
		 break;
		 // Same parse-and-close handling as modify, but with the delete success text.
		 case MSG_HIDDEN_LOADING_DELETE:
		 //隐藏加载框
		 activity.dialogloading.dismiss();

		 strResult=msg.getData().getString("result");

		 try
	  	 {
		  jsonobject=new JSONObject(strResult);

		  string_success=jsonobject.optString("success");
		  string_message=jsonobject.optString("message");

		  if("true".equals(string_success))
		  {
		   Toast.makeText(activity,"删除成功！",Toast.LENGTH_SHORT).show();

		   activity.clickfilter=true;

		   // After a successful delete the screen closes. It relies on the gate having been
		   // reopened just above.
		   activity.activityback();
		  }
		  else
		  {
		   Toast.makeText(activity,string_message,Toast.LENGTH_SHORT).show();

		   activity.clickfilter=true;
	      }
		 }
	     catch(JSONException e)
		 {
		  Toast.makeText(activity,"解析失败！",Toast.LENGTH_SHORT).show();

		  activity.clickfilter=true;
	     }
	     catch(Exception e)
		 {
		  Toast.makeText(activity,"解析错误！",Toast.LENGTH_SHORT).show();

		  activity.clickfilter=true;
	     }
		 break;
		 // Same handling again for setting the default, which also closes the screen on success.
		 case MSG_HIDDEN_LOADING_DEFAULT:
		 //隐藏加载框
		 activity.dialogloading.dismiss();

		 strResult=msg.getData().getString("result");

		 try
	  	 {
		  jsonobject=new JSONObject(strResult);

		  string_success=jsonobject.optString("success");
		  string_message=jsonobject.optString("message");

		  if("true".equals(string_success))
		  {
		   Toast.makeText(activity,"设置默认成功！",Toast.LENGTH_SHORT).show();

		   activity.clickfilter=true;

		   // The screen closes only when success is "true". A failure leaves the user on the form
		   // with the server's message.
		   activity.activityback();
		  }
		  else
		  {
		   Toast.makeText(activity,string_message,Toast.LENGTH_SHORT).show();

		   activity.clickfilter=true;
	      }
		 }
	     catch(JSONException e)
		 {
		  Toast.makeText(activity,"解析失败！",Toast.LENGTH_SHORT).show();

		  activity.clickfilter=true;
	     }
	     catch(Exception e)
		 {
		  Toast.makeText(activity,"解析错误！",Toast.LENGTH_SHORT).show();

		  activity.clickfilter=true;
	     }
		 break;
	    }
	  }
	}
}
