/*
 * Shows the user's bound rooms as a list, lets a tap unbind one after a confirm dialog, and lets a
 * long press open a detail screen. The list starts from a JSON array passed in the intent, and
 * init turns it into adapter rows. Network requests run on background threads and post their
 * replies to MHandler, which updates the UI on the main thread. A MSG_SHOW_LOADING message is
 * always queued before a request thread starts, so the loading dialog exists before the reply that
 * dismisses it. The clickfilter flag blocks taps and back presses while a dialog or request is
 * pending.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.config.Config;
import com.garbenex.tjjnPublic.config.DialogLoading;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

public class Activity_Unbundling extends Activity{
	
	/**
	 * Values of Message.what for MHandler: SHOW_LOADING creates the loading dialog, and every
	 * other code dismisses it and then handles the result of one request.
	 */
	private final static int MSG_SHOW_LOADING=1;
	private final static int MSG_HIDDEN_LOADING=0;
	private final static int MSG_HIDDEN_LOADING_ERROR=2;
	private final static int MSG_HIDDEN_LOADING_SEARCH=3;
	private final static int MSG_HIDDEN_LOADING_BINDING_LIST=4;
	private final static int MSG_HIDDEN_LOADING_BINDING_DEFAULT=5;
	
	/**
	 * Source rows for init: first parsed from the intent's "json" extra, later replaced by the
	 * "data" array of a list refresh.
	 */
	private JSONArray jsonarray_list=new JSONArray();
	
	/**
	 * Set from the tapped row's "bh" and "xm" values; read by mobile_unbundling for the request
	 * and by MHandler to find the row to remove.
	 */
	private String yhkh;
	private String yhmc;
	/**
	 * The same list object is handed to the adapter, so removing from it and calling
	 * notifyDataSetChanged updates the view.
	 */
	private ArrayList<HashMap<String, Object>> listItem;

	/**
	 * ServletURL is the prefix that each request thread adds an endpoint path from Config to.
	 */
	private String ServerURL="";
	private String ServletURL="";
	
	private ListView listview;
	private Simpleadapter listItemAdapter;
	
	/**
	 * True only when no confirm dialog or request is pending; every result branch of MHandler, the
	 * "no" button and the end of init set it back to true.
	 */
	private boolean clickfilter=false;
	
	private SharedPreferences sharedpreferences=null;
	private DialogLoading dialogloading=null;
	
	private MHandler handler=new MHandler(this);
	
    /**
     * Static and holding only a weak reference, so queued messages don't keep a finished activity
     * alive; handleMessage returns at once if the activity was collected.
     */
    static class MHandler extends Handler {
		
		WeakReference<Activity_Unbundling> outerClass;
		
	      MHandler(Activity_Unbundling activity) {
	         outerClass = new WeakReference<Activity_Unbundling>(activity);
	      }
		
	      public void handleMessage(Message msg) { 
			Activity_Unbundling activity= outerClass.get();
			if (activity == null) return;//页面已回收
			Bundle bundle=new Bundle();
			JSONObject jsonobject=new JSONObject();
			JSONArray jsonarray=new JSONArray();
			String result;
	    	  switch(msg.what){
	    	  // Unbinding reply: a JSON object with "success" and "message"; on "true" the rows
	    	  // whose "bh" equals the stored yhkh are removed.
	    	  case MSG_HIDDEN_LOADING:
		    		activity.dialogloading.dismiss();
		    		result=msg.getData().getString("result");
	    			try {
						jsonobject=new JSONObject(result);
						String success=jsonobject.optString("success");
						String message=jsonobject.optString("message");
						if("true".equals(success)){
			    			Toast.makeText(activity, "解绑成功！", Toast.LENGTH_SHORT).show();
			    			for(int i=0;i<activity.listItem.size();i++){
			    				if(activity.yhkh.equals(String.valueOf(activity.listItem.get(i).get("bh")))){
			    					activity.listItem.remove(i);
			    				}
			    			}
			    			// Needed because rows were removed from the list the adapter reads
			    			// directly.
			    			activity.listItemAdapter.notifyDataSetChanged();
			    			activity.clickfilter=true;
						}else{
							Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			    			activity.clickfilter=true;
						}
					}catch (JSONException e) {
						Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT).show();
						activity.clickfilter=true;
	    			}catch (Exception e) {
						Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
						activity.clickfilter=true;
	    			}
	    			break;
	    		case MSG_SHOW_LOADING:
	    			activity.dialogloading=new DialogLoading(activity);
	    			activity.dialogloading.setCancelable(false);
	    			activity.dialogloading.setCanceledOnTouchOutside(false);
	    			activity.dialogloading.show();
	    			break;
	    		case MSG_HIDDEN_LOADING_ERROR:
	    			activity.dialogloading.dismiss();
	    			Toast.makeText(activity, "连接失败，请重试！", Toast.LENGTH_SHORT).show();
			    	activity.clickfilter=true;
	    			break;
	    		// List refresh reply: the "data" array replaces jsonarray_list and init rebuilds
	    		// the rows; init itself restores clickfilter, so this branch doesn't set it on
	    		// success.
	    		case MSG_HIDDEN_LOADING_BINDING_LIST:
	    			activity.dialogloading.dismiss();
	    			result=msg.getData().getString("result");
	    			try {
						jsonobject=new JSONObject(result);
						String success=jsonobject.optString("success");
						String message=jsonobject.optString("message");
						if("true".equals(success)){
							JSONArray array=jsonobject.optJSONArray("data");
							activity.jsonarray_list=new JSONArray();
							activity.jsonarray_list=array;
							activity.init();
						}else{
							Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	    					activity.clickfilter=true;
						}
					}catch (JSONException e) {
						Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT).show();
						activity.clickfilter=true;
	    			}catch (Exception e) {
						Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
						activity.clickfilter=true;
	    			}
	    			break;
	    		// On success this chains into a list refresh, opening a new loading dialog first;
	    		// that refresh later replies with MSG_HIDDEN_LOADING_BINDING_LIST, which restores
	    		// clickfilter.
	    		case MSG_HIDDEN_LOADING_BINDING_DEFAULT:
	    			activity.dialogloading.dismiss();
	    			result=msg.getData().getString("result");
	    			try {
						jsonobject=new JSONObject(result);
						String success=jsonobject.optString("success");
						String message=jsonobject.optString("message");
						if("true".equals(success)){
							Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
							activity.dialogloading=new DialogLoading(activity);
							activity.dialogloading.setCancelable(false);
							activity.dialogloading.setCanceledOnTouchOutside(false);
							activity.dialogloading.show();
							mobile_binding_list mobile_binding_list=new mobile_binding_list(activity);
							mobile_binding_list.start();
						}else{
							Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			    			activity.clickfilter=true;
						}
					}catch (JSONException e) {
						Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT).show();
						activity.clickfilter=true;
	    			}catch (Exception e) {
						Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
						activity.clickfilter=true;
	    			}
	    			break;
	    	  }
	      }
	}
	
	/**
	 * Slide-in animation; must run right after starting another activity to take effect.
	 */
	public void activity_drawing_enter(){
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * Slide-out animation, called right after finish().
	 */
	public void activity_drawing_exit() {
    	overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
    /**
     * Reads the server prefix from the "HX" preferences, then builds the list from the intent's
     * "json" extra; if that extra fails to parse, jsonarray_list stays empty and the list shows no
     * rows.
     */
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbundling);
        listview=(ListView)findViewById(R.id.activity_unbundling_listview);
        sharedpreferences=getSharedPreferences("HX", Activity.MODE_PRIVATE);
        ServerURL=sharedpreferences.getString("ServerURL", "http://203.0.113.10:7788/system-charge");
        ServletURL=""+ServerURL;
        
        Intent intent=getIntent();
        try {
			jsonarray_list=new JSONArray(intent.getStringExtra("json"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		init();
     }

    /**
     * Any return from the detail screen, whatever its result code, triggers a fresh list download;
     * the loading message is sent before the thread starts so the dialog exists when the reply
     * arrives.
     */
    public void onActivityResult(int requestCode,int resultCode,Intent intent){
		if(requestCode==Config.RequestCode_Unbundling_TO_Unbundling_Info){
			Message msg=new Message();
			msg.what=MSG_SHOW_LOADING;
			handler.sendMessage(msg);
			mobile_binding_list mobile_binding_list=new mobile_binding_list(Activity_Unbundling.this);
			mobile_binding_list.start();
		}
    }
    
    public void activity_unbundling_imagebutton_top_back(View view){
    	activityback();
    }
    
    /**
     * Back goes through activityback, so it is ignored while a dialog or request is pending.
     */
    public void onBackPressed(){
    	activityback();
    }
    
    @Override
    protected void onDestroy(){
    	// 页面销毁时关闭加载框，避免窗口泄漏
    	if(dialogloading!=null){
    		dialogloading.dismiss();
    	}
    	super.onDestroy();
    }
    
    /**
     * Does nothing while clickfilter is false, so a back press can't close the screen during a
     * pending request.
     */
    public void activityback(){
    	if(clickfilter){
    		clickfilter=false;
        	finish();
			activity_drawing_exit();
			clickfilter=true;
    	}
    }
    
	/**
	 * Rebuilds listItem from jsonarray_list, then installs a new adapter and both click listeners.
	 * Example: entries A with defaultState "0" and B with "1" give rows [B, A], with B's "mr" set
	 * to "[默认]"; if several entries are defaults, each goes to index 0, so the last one ends up
	 * first.
	 */
	private void init(){
		// Detaches the old adapter before listItem is replaced by a new list.
		listview.setAdapter(null);
		listItem = new ArrayList<HashMap<String, Object>>();
		for(int i=0;i<jsonarray_list.length();i++){
			JSONObject jsonObj=jsonarray_list.optJSONObject(i);
			HashMap<String, Object> map = new HashMap<String, Object>(); 
			// A field whose text is "null" is shown as an empty string; the same rule applies to
			// each field below.
			map.put("xm", jsonObj.optString("yhmc").equals("null")?"":jsonObj.optString("yhmc"));
			map.put("bh", jsonObj.optString("yhkh").equals("null")?"":jsonObj.optString("yhkh"));
			String DefaultState=jsonObj.optString("defaultState").equals("null")?"":jsonObj.optString("defaultState");
			if("1".equals(DefaultState)){
				DefaultState="[默认]";
			}else{
				DefaultState="";
			}
			map.put("mr", DefaultState);
			map.put("dz", jsonObj.optString("yrdz").equals("null")?"":jsonObj.optString("yrdz"));
			map.put("id", jsonObj.optString("id").equals("null")?"":jsonObj.optString("id"));
			if("[默认]".equals(DefaultState)){
				listItem.add(0, map);
			}else{
				listItem.add(map);
			}
		}
		// The from/to arrays go to SimpleAdapter, but Simpleadapter.getView fills the four text
		// views itself.
		listItemAdapter= new Simpleadapter(Activity_Unbundling.this,listItem,R.layout.activity_unbundling_item,
				new String[] {"xm", "bh","mr","dz"},
				new int[] {R.id.activity_unbundling_item_xm, R.id.activity_unbundling_item_bh,R.id.activity_unbundling_item_mr,R.id.activity_unbundling_item_dz}
				); 
		listview.setAdapter(listItemAdapter);
    	listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		// Only acts while clickfilter is true, and clears it at once so a second tap can't
    		// open a second dialog.
    		public void onItemClick(AdapterView<?> parent, View view,int position, long id){
				ListView listView=(ListView)parent;
    			HashMap<String, String> map=(HashMap<String, String>)listView.getItemAtPosition(position);
    			if(clickfilter){
    				clickfilter=false;
    				// Stored in fields because the request thread started by the "yes" button
    				// reads them later.
    				yhkh=String.valueOf(map.get("bh"));
	    			yhmc=String.valueOf(map.get("xm"));
	    			
	    			final View alert = LayoutInflater.from(Activity_Unbundling.this).inflate(R.layout.activity_dialog, null);
	    			final Dialog alertdialog = new Dialog(Activity_Unbundling.this,R.style.dialog);
	    			alertdialog.setContentView(alert);
			    	Window window=alertdialog.getWindow();
			    	WindowManager.LayoutParams lp=window.getAttributes();
			    	// Makes the confirm dialog slightly see-through.
			    	lp.alpha=0.9f;
			    	window.setAttributes(lp);
	    			alertdialog.setCanceledOnTouchOutside(false);
	    			alertdialog.setCancelable(false);
	    			alertdialog.show();
	    			
	    			TextView activity_dialog_textview_title=(TextView)alert.findViewById(R.id.activity_dialog_textview_title);
	    			activity_dialog_textview_title.setText("提示");
	    			
	    			TextView activity_dialog_textview_message=(TextView)alert.findViewById(R.id.activity_dialog_textview_message);
	    			activity_dialog_textview_message.setText("您确定要解绑此房间吗？");
	    			
	    			Button button_yes=(Button)alert.findViewById(R.id.activity_dialog_button_yes);
	    			button_yes.setOnClickListener(new Button.OnClickListener() {
						public void onClick(View v) {
			    			// Closes the confirm dialog, queues the loading dialog, then starts
			    			// the unbinding request; clickfilter stays false until MHandler
			    			// handles the reply.
			    			alertdialog.dismiss();
        					Message msg=new Message();
        					msg.what=MSG_SHOW_LOADING;
        					handler.sendMessage(msg);
		    				mobile_unbundling mobile_unbundling=new mobile_unbundling();
		    				mobile_unbundling.start();
						}
					});
	    			Button Button_no=(Button)alert.findViewById(R.id.activity_dialog_button_no);
	    			Button_no.setOnClickListener(new Button.OnClickListener() {
						public void onClick(View v) {
							alertdialog.dismiss();
			    			// Cancelling restores the gate without sending any request.
			    			clickfilter=true;
						}
					});
		    	}
    		}
    	});
    	listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
    		// Opens the detail screen with the row's "bh", "xm" and "dz" values; returning true
    		// consumes the long press so the tap handler doesn't also fire. This path isn't gated
    		// by clickfilter.
    		public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id){
    			HashMap<String, String> map=(HashMap<String, String>)parent.getItemAtPosition(position);
    			Intent intent=new Intent(Activity_Unbundling.this, Activity_Unbundling_Info.class);
    			intent.putExtra("code", map.get("bh"));
    			intent.putExtra("name", map.get("xm"));
    			intent.putExtra("address", map.get("dz"));
    			intent.putExtra("password", map.get("xm"));
    			startActivityForResult(intent, Config.RequestCode_Unbundling_TO_Unbundling_Info);
    			activity_drawing_enter();
    			return true;
    		}
    	});
    	// Taps and back presses are allowed only once the rows and listeners are in place.
    	clickfilter=true;
	}
    
    /**
     * Inflates a new row view on every getView call, ignoring convertView, fills the four text
     * views from the row's map, and highlights the default row.
     */
    class Simpleadapter extends SimpleAdapter{
    	
    	private int mResource;
    	private List<? extends Map<String, ?>> mData;

    	 public Simpleadapter(Context context, List<? extends Map<String, ?>> data,int resource, String[] from, int[] to) {
    		 super(context, data, resource, from, to);
    			mResource = resource;
    			mData  =data;
    	 }
    	public View getView(int position, View convertView, ViewGroup parent) {
    		
    		LayoutInflater layoutinflater = getLayoutInflater();
    		View view=layoutinflater.inflate(mResource, null);
			LinearLayout linearlayout=(LinearLayout)view.findViewById(R.id.activity_unbundling_item_linearlayout);
    		TextView textview_xm=(TextView)view.findViewById(R.id.activity_unbundling_item_xm);
    		TextView textview_bh=(TextView)view.findViewById(R.id.activity_unbundling_item_bh);
    		TextView textview_mr=(TextView)view.findViewById(R.id.activity_unbundling_item_mr);
    		TextView textview_dz=(TextView)view.findViewById(R.id.activity_unbundling_item_dz);
    		
    		textview_xm.setText(mData.get(position).get("xm").toString());
    		textview_bh.setText(mData.get(position).get("bh").toString());
    		textview_mr.setText(mData.get(position).get("mr").toString());
    		textview_dz.setText(mData.get(position).get("dz").toString());
    		
    		// Only the default row has a non-empty "mr" text, so only that row gets the blue
    		// background and white text, with "mr" in red.
    		if(textview_mr.getText().length()>0){
    			linearlayout.setBackgroundColor(Color.parseColor("#007fff"));
    			textview_xm.setTextColor(getResources().getColor(R.color.white));
    			textview_bh.setTextColor(getResources().getColor(R.color.white));
    			textview_mr.setTextColor(getResources().getColor(R.color.red));
    			textview_dz.setTextColor(getResources().getColor(R.color.white));
    		}
		 return view;
		 }
    }
    
    /**
     * Posts appUserId (the "ID" preference, empty if missing), yhbh and password as a UTF-8 form
     * to the unbinding endpoint, with a 30 s connect and a 60 s read timeout. An HTTP 200 sends
     * the body to MHandler as MSG_HIDDEN_LOADING. Any other status, or any exception, sends
     * MSG_HIDDEN_LOADING_ERROR. Being an inner class, it reads yhkh, yhmc and the handler straight
     * from the activity.
     */
    private class mobile_unbundling extends Thread {
		public void run() {
	        HttpPost httppost=new HttpPost(ServletURL+Config.WEB_MOBILE_UNBUNDLING);
			List<NameValuePair> params=new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("appUserId", sharedpreferences.getString("ID", "")));
			params.add(new BasicNameValuePair("yhbh", yhkh));
			params.add(new BasicNameValuePair("password", yhmc));
			try{
				httppost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
				httppost.getParams().setParameter("http.connection.timeout", 30000);
				httppost.getParams().setParameter("http.socket.timeout", 60000); 
				DefaultHttpClient httpclient=new DefaultHttpClient();
				HttpResponse httpresponse=httpclient.execute(httppost);
				// Only status 200 passes a body on; the body's own "success" field is checked
				// later in MHandler.
				if(200==httpresponse.getStatusLine().getStatusCode()){
			        String result = EntityUtils.toString(httpresponse.getEntity());
			        Message msg=new Message();
			        msg.what=MSG_HIDDEN_LOADING;
			        Bundle bundle=new Bundle();
			        bundle.putString("result",result);
			        msg.setData(bundle);
			        handler.sendMessage(msg);
				}else{
					System.out.println("失败如404");
					Message msg=new Message();
					msg.what=MSG_HIDDEN_LOADING_ERROR;
			        handler.sendMessage(msg);
				}
				httpclient.getConnectionManager().shutdown();
			}catch (Exception e){
				System.out.println("网络连接异常");
				e.printStackTrace();
				Message msg=new Message();
				msg.what=MSG_HIDDEN_LOADING_ERROR;
		        handler.sendMessage(msg);
			}
		}
    }
    
    /**
     * Downloads the current binding list for the stored user ID; it is static and holds the
     * activity weakly, like MHandler.
     */
    static class mobile_binding_list extends Thread {
		
		WeakReference<Activity_Unbundling> weakReference;
		
		mobile_binding_list(Activity_Unbundling activity) {
			weakReference = new WeakReference<Activity_Unbundling>(activity);
        }
		
		public void run() {
			// The activity is read once at the start, and its URL, preferences and handler are
			// used for the rest of the request.
			Activity_Unbundling activity=weakReference.get();
	        HttpPost httppost=new HttpPost(activity.ServletURL+Config.WEB_MOBILE_BINDING_LIST);
			List<NameValuePair> params=new ArrayList<NameValuePair>();
			// Sends only the user ID; the reply's "data" array becomes the new list in MHandler.
			params.add(new BasicNameValuePair("appUserId", activity.sharedpreferences.getString("ID", "")));
			try{
				httppost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
				httppost.getParams().setParameter("http.connection.timeout", 30000);
				httppost.getParams().setParameter("http.socket.timeout", 60000); 
				DefaultHttpClient httpclient=new DefaultHttpClient();
				HttpResponse httpresponse=httpclient.execute(httppost);
				// A 200 reply goes to MHandler as MSG_HIDDEN_LOADING_BINDING_LIST; any other
				// status or exception sends the shared error message, which restores clickfilter.
				if(200==httpresponse.getStatusLine().getStatusCode()){
			        String result = EntityUtils.toString(httpresponse.getEntity());
			        Message msg=new Message();
			        msg.what=MSG_HIDDEN_LOADING_BINDING_LIST;
			        Bundle bundle=new Bundle();
			        bundle.putString("result",result);
			        msg.setData(bundle);
			        activity.handler.sendMessage(msg);
				}else{
					System.out.println("失败如404");
					Message msg=new Message();
					msg.what=MSG_HIDDEN_LOADING_ERROR;
					activity.handler.sendMessage(msg);
				}
				httpclient.getConnectionManager().shutdown();
			}catch (Exception e){
				System.out.println("网络连接异常");
				e.printStackTrace();
				Message msg=new Message();
				msg.what=MSG_HIDDEN_LOADING_ERROR;
		        activity.handler.sendMessage(msg);
			}
		}
    }
}
