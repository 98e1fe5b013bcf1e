/*
 * Shows the appointments of the user whose ID is stored in preferences as a paged, pull-to-refresh
 * list, and opens a detail screen for a tapped row. Requests run on worker threads that POST the
 * shared jsonobject_web body to the server URL read from preferences. Each thread hands its raw
 * response, or an error, to MHandler on the main thread. MHandler parses list responses into
 * listItem maps for the SimpleAdapter, or builds the Intent for Activity_MyAppointment_Info from a
 * detail response. The clickfilter flag lets only one request run at a time: loading, item taps
 * and back presses all check it first.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.config.Config;
import com.garbenex.tjjnPublic.config.CustomListView;
import com.garbenex.tjjnPublic.config.DialogLoading;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own refresh and load-more listener; both callbacks set page and then go through
 * loadData.
 */
public class Activity_MyAppointment extends Activity implements CustomListView.OnRefreshListener,CustomListView.OnLoadListener {
	/**
	 * Message codes for MHandler. MSG_HIDDEN_LOADING_MY_APPOINTMENT also rides in arg1 of an error
	 * message, marking the failed request as a list request rather than a detail request.
	 */
	private static final int MSG_HIDDEN_LOADING = 0;
	private static final int MSG_SHOW_LOADING = 1;
	private static final int MSG_HIDDEN_LOADING_ERROR = 2;
	private static final int MSG_HIDDEN_LOADING_MY_APPOINTMENT = 3;
	private static final int MSG_HIDDEN_LOADING_MY_APPOINTMENT_INFO = 4;
	
	/**
	 * One map per row, keyed text, time, time2, state, id, fjxddz and praise. The adapter binds
	 * only text, time and state; the rest is read back when a row is tapped.
	 */
	private ArrayList<HashMap<String, Object>> listItem  = new ArrayList<HashMap<String, Object>>();	
	private CustomListView autolistview;
	private SimpleAdapter listItemAdapter;
	/**
	 * page is 1-based. rows (20) is the page size sent with each list request and also given to
	 * the list view.
	 */
	private int page=1;
	private int rows=20;
  /**
   * Values of the last tapped row, kept in fields because the detail thread and the handler read
   * them after the tap has returned.
   */
  private String appointment_id="";
  private String appointment_text="";
  private String appointment_time="";
  private String appointment_state="";
  private String appointment_fjxddz="";
  private String appointment_praise="";
  
	/**
	 * Request body shared by the main thread and every worker. Each thread rewrites params, page
	 * and rows before sending, so no key from a detail request carries over into the next list
	 * request.
	 */
	private JSONObject jsonobject_web = new JSONObject();	
	/**
	 * Base address from preferences; each worker appends a Config endpoint path to ServletURL.
	 */
	private String ServerURL = "";
	private String ServletURL = "";
	
	/**
	 * Busy flag: true means no request is running. Each request clears it first, and each error or
	 * list result sets it back. A successful detail fetch leaves it false until onActivityResult
	 * sees its request code.
	 */
	private boolean clickfilter=false;			
	private SharedPreferences sharedpreferences = null;
	private DialogLoading dialogloading=null;
	
	
  private MHandler handler = new MHandler(this);
  /**
   * Handles every result on the main thread. It holds the activity only weakly, so a queued
   * message does not keep a closed screen in memory, and a message arriving after the activity is
   * gone is dropped.
   */
  static class MHandler extends Handler {

    WeakReference<Activity_MyAppointment> outerClass;

    MHandler(Activity_MyAppointment activity) {
        outerClass = new WeakReference<Activity_MyAppointment>(activity);
    }

    public void handleMessage(Message msg) {
    	Activity_MyAppointment activity = outerClass.get();
    	if (activity == null) {
    		return;
    	}
    	Bundle bundle    = new Bundle();
    	JSONObject jObject = new JSONObject();
    	JSONArray data   = new JSONArray();
    	
    	switch (msg.what){
      case MSG_HIDDEN_LOADING:
      	break;
      // Sent before the worker starts, so it is queued ahead of any result and the dialog exists
      // by the time a result or error dismisses it.
      case MSG_SHOW_LOADING:
      	activity.dialogloading = new DialogLoading(activity);
      	activity.dialogloading.setCancelable(false);
      	activity.dialogloading.setCanceledOnTouchOutside(false);
      	activity.dialogloading.show();
        break;
      case MSG_HIDDEN_LOADING_ERROR:
      	activity.dialogloading.dismiss();
      	Toast.makeText(activity, "连接失败，请重试！", Toast.LENGTH_SHORT).show();
      	// A failed list request ends the pull; a failed load-more (past page 1) gives its page back,
      	// so the footer asks for the same page again.
      	if (msg.arg1 == MSG_HIDDEN_LOADING_MY_APPOINTMENT) {
      		activity.autolistview.onRefreshComplete();
      		if (activity.page > 1) {
      			activity.page--;
      			activity.autolistview.onLoadComplete();
      		}
      	}
      	activity.clickfilter=true;
        break;
        
      case MSG_HIDDEN_LOADING_MY_APPOINTMENT:
        //处理服务器返回数据
      	activity.dialogloading.dismiss();
      	String result = msg.getData().getString("result");
      	try{
        	jObject = new JSONObject(result);
        	data = jObject.optJSONArray("rows");
          // Page 1 (first load or pull-to-refresh) replaces the list; any later page appends to
          // it.
          if(activity.page==1){
          	activity.autolistview.onRefreshComplete();
          	activity.listItem.clear();
          }
        	
          activity.autolistview.onLoadComplete();
        	// If the response has no rows array, data is null and this call throws; the generic
        	// catch below shows a toast and frees the flag.
        	activity.autolistview.setResultSize(data.length());
        	for (int i = 0; i < data.length(); i++) {
        		jObject = data.optJSONObject(i);
        		HashMap<String, Object> map = new HashMap<String, Object>();
        		// optString gives the text null for a JSON null, which becomes empty here; empty
        		// content then shows a fixed label instead of a blank row.
        		String neirong="";
        		if (jObject.optString("content").equals("null")) {
        			neirong="";
        		}
        		else{
        			neirong=jObject.optString("content");
        		}
        		if(neirong.equals("")){
        			neirong="语音信息";
        		}
            map.put("text", neirong);
            // time holds only the date, for the row; time2 holds date and time and is what a tap
            // passes to the detail screen. A missing tjsj reads as 0 and gives an empty string.
            map.put("time", activity.timestampFormat(jObject.optLong("tjsj",0)));
            map.put("time2", activity.timestampFormat2(jObject.optLong("tjsj",0)));
            // The same null-to-empty rule applies to every other field.
            map.put("state", jObject.optString("cljg").equals("null") ? "": jObject.optString("cljg"));
            map.put("id", jObject.optString("id").equals("null") ? "": jObject.optString("id"));
            map.put("fjxddz", jObject.optString("fjxddz").equals("null") ? "": jObject.optString("fjxddz"));
            map.put("praise", jObject.optString("praise").equals("null") ? "": jObject.optString("praise"));
            activity.listItem.add(map);
					}
			  activity.listItemAdapter.notifyDataSetChanged();
  			activity.clickfilter=true;
      	} catch (JSONException e) {
      		Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT).show();
      		activity.clickfilter=true;
        } catch (Exception e) {
        	Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
      		activity.clickfilter=true;
        }
        break;
        
      case MSG_HIDDEN_LOADING_MY_APPOINTMENT_INFO:
        //处理服务器返回数据
      	activity.dialogloading.dismiss();
      	String result2 = msg.getData().getString("result");
      	try{
        	jObject = new JSONObject(result2);
        	// A missing rows key leaves data null, and String.valueOf then puts the text null into
        	// the json extra.
        	data = jObject.optJSONArray("rows");

					Intent intent=new Intent();
          intent.setClass(activity, Activity_MyAppointment_Info.class);
          intent.putExtra("json", String.valueOf(data));
          intent.putExtra("text", activity.appointment_text);
          intent.putExtra("time", activity.appointment_time);
          intent.putExtra("state", activity.appointment_state);
          intent.putExtra("id", activity.appointment_id);
          intent.putExtra("fjxddz", activity.appointment_fjxddz);
          intent.putExtra("praise", activity.appointment_praise);
          // This request code is the one onActivityResult matches to restore the busy flag.
          activity.startActivityForResult(intent, Config.RequestCode_MyAppointment_TO_MyAppointment_Info);
          // overridePendingTransition only applies when called right after startActivity, hence
          // this order.
          activity.activity_drawing_enter();
      	} catch (JSONException e) {
      		Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT).show();
      		activity.clickfilter=true;
        } catch (Exception e) {
        	Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
      		activity.clickfilter=true;
        }
        break;
      }
    }
  }
  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myappointment);

    autolistview=(CustomListView)findViewById(R.id.activity_myappointment_listview);	
    autolistview.setAdapter(listItemAdapter); 
		autolistview.setOnRefreshListener(this);  
		autolistview.setOnLoadListener(this);
		autolistview.setPageSize(rows);
    // Binds text, time and state of each map to the three views of the row layout; the setAdapter
    // call after this is the one that binds listItem.
    listItemAdapter = new SimpleAdapter(Activity_MyAppointment.this, listItem,
    R.layout.activity_myappointment_item, 
    new String[] {"text","time","state"},
    new int[] {R.id.activity_myappointment_item_text,R.id.activity_myappointment_item_time,R.id.activity_myappointment_item_state});
    autolistview.setAdapter(listItemAdapter); 
    
    autolistview.setOnItemClickListener(
     new AdapterView.OnItemClickListener()   {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position,long id)   {
            ListView lstv = (ListView) parent;
            @SuppressWarnings("unchecked")    
            HashMap<String,String> map=(HashMap<String, String>) lstv.getItemAtPosition(position);                    
            // A tap while any request is running is ignored. Otherwise the row's values are copied
            // into the appointment_ fields before the detail thread starts, since that thread
            // reads appointment_id. All stored values are strings, so the cast to a String map
            // holds.
            if (clickfilter){	
  		      	clickfilter=false;
	            view.setSelected(true);
              appointment_id=map.get("id").toString();
              appointment_text=map.get("text").toString();
              appointment_time=map.get("time2").toString();
              appointment_state=map.get("state").toString();
              appointment_fjxddz=map.get("fjxddz").toString();
              appointment_praise=map.get("praise").toString();
              
    		      Message msg = new Message();
    		      msg.what = MSG_SHOW_LOADING;
    		      handler.sendMessage(msg);
            	new my_appointment_info().start();
            }
         }
       });
    /*--加载设置信息--*/
    sharedpreferences =getSharedPreferences("HX",Context.MODE_PRIVATE);

	 	// Falls back to a built-in default address when the HX preferences hold none.
	 	ServerURL=sharedpreferences.getString("ServerURL", "http://203.0.113.10:7788/system-charge");
	  ServletURL=""+ServerURL;
		// Runs last, after the adapter, listeners and URL are in place, because the first request
		// needs all of them.
		initData();
	}
	
	@Override
	protected void onDestroy() {
		// A loading dialog still showing is closed with the screen, so a later message does not
		// dismiss a dialog whose window is gone.
		if (dialogloading != null) {
			dialogloading.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * Only requestCode is checked, so returning from the detail screen with any result code frees
	 * the flag; other request codes leave it unchanged.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
    switch (requestCode) { 
       case Config.RequestCode_MyAppointment_TO_MyAppointment_Info:
       	clickfilter=true;
           break; 
    } 
	}
	
	/**
	 * enter slides in from the right and exit slides out to the right; each must follow
	 * startActivity or finish directly to take effect.
	 */
	public void activity_drawing_enter(){
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	public void activity_drawing_exit(){
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	/**
	 * The top back button and the system back key both go through activityback.
	 */
	public void activity_myappointment_imagebutton_top_back(View v){
		activityback();
	}

	@Override
	public void onBackPressed() {
		activityback();
	}
	
	public void activityback(){
		// Back is ignored while a request is running. Otherwise the flag is cleared around finish
		// and set again right after.
		if (clickfilter){	
  		clickfilter=false;
			finish();
			activity_drawing_exit();
  		clickfilter=true;
		}
	}

	private void initData() {						
		// The flag starts false, so it must be set here or loadData would skip the first request.
		clickfilter=true;
  	page=1;
    loadData();
	}
	
	@Override
	public void onRefresh() {
		// Both callbacks change page before loadData, which does nothing while a request is
		// running.
		page=1;
		loadData();
	}

	@Override
	public void onLoad() {
		// Example: after pages 1 and 2, a load-more sets page to 3; if that request fails, the
		// error case returns it to 2, so the next load-more asks for 3 again.
		page=page+1;
		loadData();
	}
		
  /*---提交服务器查询--*/
	private void loadData() {
		/*发送服务器请求*/
		if (clickfilter){	
  		// Cleared before the loading message and the worker start, so an overlapping refresh,
  		// load-more or tap is refused.
  		clickfilter=false;	
			try {
      	// page and rows are put here and again by my_appointment just before sending.
      	jsonobject_web.put("page", page);
      	jsonobject_web.put("rows", rows);
    		Message msg = new Message();
    		msg.what = MSG_SHOW_LOADING;
    		handler.sendMessage(msg);
      	new my_appointment().start();	
			} catch (JSONException e) {
	  		Toast.makeText(getApplicationContext(), "解析失败！", Toast.LENGTH_SHORT).show();
	  		clickfilter=true;
			} catch (Exception e) {
	  		Toast.makeText(getApplicationContext(), "解析错误！", Toast.LENGTH_SHORT).show();
	  		clickfilter=true;
			}
		}		
	}
	
  //我的预约信息-http
	private class my_appointment extends Thread {
		/**
		 * Sends page, rows and the stored user ID as params. Only status 200 counts as success;
		 * any other status or any exception sends an error tagged with the list code in arg1.
		 */
		public void run() {
			HttpPost httppost= new HttpPost(ServletURL+ Config.WEB_MOBILE_MY_APPOINTMENT);
			try {
      	JSONObject jObject = new JSONObject();
        jObject.put("appUserId",sharedpreferences.getString("ID", ""));
        jsonobject_web.put("params", jObject);
      	jsonobject_web.put("page", page);
      	jsonobject_web.put("rows", rows);
        StringEntity s = new StringEntity(jsonobject_web.toString(),"UTF-8");  
        s.setContentEncoding("UTF-8");    
        s.setContentType("application/json");//发送json数据需要设置contentType  
        httppost.setEntity(s);  
        httppost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000); // 设置连接超时时间  
        httppost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000); // 设置请求超时时间 
         
				HttpResponse httpresponse = new DefaultHttpClient().execute(httppost);
  	       if (200 == httpresponse.getStatusLine().getStatusCode()) {
  	    	   	String result = EntityUtils.toString(httpresponse.getEntity());  	
  	         Message msg = new Message();
  	         msg.what = MSG_HIDDEN_LOADING_MY_APPOINTMENT;
  	         Bundle bundle = new Bundle();  
  	         bundle.putString("result", result); 
  	         msg.setData(bundle);  
  	         handler.sendMessage(msg);	
  	       }
  	       else {
  	      	 System.out.println("失败如404");
  	         Message msg = new Message();
  	  			 msg.what = MSG_HIDDEN_LOADING_ERROR;
  	  			 msg.arg1 = MSG_HIDDEN_LOADING_MY_APPOINTMENT;
  	  			 handler.sendMessage(msg);
  	       }  
			} catch  (Exception e) {
					System.out.println("网络连接异常");
					e.printStackTrace();
          Message msg = new Message();
          msg.what = MSG_HIDDEN_LOADING_ERROR;
          msg.arg1 = MSG_HIDDEN_LOADING_MY_APPOINTMENT;
          handler.sendMessage(msg);
			}
		}
	}
		  
  //我的预约信息明细
	private class my_appointment_info extends Thread {
		/**
		 * Asks for up to 100 detail rows of appointment_id on page 1. Its errors carry no arg1, so
		 * the error case only closes the dialog, shows the toast and frees the flag, leaving page
		 * and list state alone.
		 */
		public void run() {
			HttpPost httppost= new HttpPost(ServletURL+ Config.WEB_MOBILE_MY_APPOINTMENT_INFO);
			try {
      	JSONObject jObject = new JSONObject();
      	jObject.put("orderId",appointment_id);
      	
      	jsonobject_web.put("params", jObject);
      	jsonobject_web.put("page", 1);
      	jsonobject_web.put("rows", 100);
        StringEntity s = new StringEntity(jsonobject_web.toString(),"UTF-8");  
        s.setContentEncoding("UTF-8");    
        s.setContentType("application/json");//发送json数据需要设置contentType  
        httppost.setEntity(s);  
        httppost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000); // 设置连接超时时间  
        httppost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000); // 设置请求超时时间 
         
				HttpResponse httpresponse = new DefaultHttpClient().execute(httppost);
  	       if (200 == httpresponse.getStatusLine().getStatusCode()) {
  	    	   	String result = EntityUtils.toString(httpresponse.getEntity());  	
  	         Message msg = new Message();
  	         msg.what = MSG_HIDDEN_LOADING_MY_APPOINTMENT_INFO;
  	         Bundle bundle = new Bundle();  
  	         bundle.putString("result", result);
  	         msg.setData(bundle);
  	         handler.sendMessage(msg);	
  	       }
  	       else {
  	      	 System.out.println("失败如404");
  	         Message msg = new Message();
  	  			 msg.what = MSG_HIDDEN_LOADING_ERROR;
  	  			 handler.sendMessage(msg);
  	       }  
			} catch  (Exception e) {
					System.out.println("网络连接异常");
					e.printStackTrace();
          Message msg = new Message();
          msg.what = MSG_HIDDEN_LOADING_ERROR;
          handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Returns only the date (yyyy-MM-dd) of a millisecond timestamp, because the first full
	 * date-time result is overwritten. A timestamp of 0 yields an empty string.
	 */
	private String timestampFormat(long str) {
		String timefomat="";
		if (str==0){
			timefomat="";
		}
		else{
			SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			timefomat=sdf1.format(new Date(str));
		   sdf1=new SimpleDateFormat("yyyy-MM-dd");
			timefomat=sdf1.format(new Date(str));			
		}
		return timefomat;
	}
	
	/**
	 * Mirror of timestampFormat: the date-only result is overwritten, so this returns yyyy-MM-dd
	 * HH:mm:ss in the device's default time zone. A timestamp of 0 again gives an empty string.
	 */
	private String timestampFormat2(long str) {
		String timefomat="";
		if (str==0){
			timefomat="";
		}
		else{
			SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd");
			timefomat=sdf1.format(new Date(str));
		   sdf1=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			timefomat=sdf1.format(new Date(str));			
		}
		return timefomat;
	}
	
	public void activity_myappointment_button(View v){
	}
	
}
