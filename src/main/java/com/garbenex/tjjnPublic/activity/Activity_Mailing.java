/*
 * Shows the user's mailing addresses as a list and opens screens to add or edit one, reloading the
 * list from the server when either screen returns. The first list arrives as a JSON string in the
 * launching intent's "json" extra. init turns each JSON object into a map that feeds a custom
 * SimpleAdapter, and that adapter highlights the default row. A reload runs the
 * mobile_mailing_list thread, which posts the server reply to MHandler so that parsing and view
 * updates happen on the main thread. clickfilter stays false from a tap until init finishes or a
 * reload fails, so back presses, item clicks and the add button are ignored in between.
 */
package com.garbenex.tjjnPublic.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.AdapterView;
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
public class Activity_Mailing extends Activity {
	
	    /**
	     * Current address objects, replaced as a whole after a successful reload and read by init
	     * to build the rows.
	     */
	    private JSONArray jsonarray_list = new JSONArray();
	
		private ListView listview;
		
		/**
		 * Filled from the tapped row just before the modify screen is launched, and used only to
		 * build that intent.
		 */
		private String string_id;
		private String string_receiver;
		private String string_linktel;
		private String string_address;
		private String string_postcode;
		private String string_postheader;
				
		/**
		 * ServerURL comes from the "HX" preferences in onCreate. ServletURL is the base that the
		 * Config path constants are appended to.
		 */
		private String ServerURL="";
		private String ServletURL="";
	    
	    // Guards against repeated taps while an action is in progress
	    private boolean clickfilter=false;	    
	    
	    private SharedPreferences sharedpreferences=null;
		private DialogLoading dialogloading=null;
		
		/**
		 * Codes sent to MHandler. MSG_SHOW_LOADING opens the loading dialog, and the list-reply
		 * and error codes close it.
		 */
		private static final int MSG_HIDDEN_LOADING=0;
		private static final int MSG_SHOW_LOADING=1;
		private static final int MSG_HIDDEN_LOADING_ERROR=2;
		private static final int MSG_HIDDEN_LOADING_MAILING_LIST=3;
	    
	    /**
	     * The handler holds the activity only weakly, so a reply still queued from the worker
	     * thread does not keep a finished activity alive. Such a reply is dropped once the
	     * activity is collected.
	     */
	    private MHandler handler = new MHandler(this);
	    static class MHandler extends Handler{
	        WeakReference<Activity_Mailing> outerClass;
	        MHandler(Activity_Mailing activity) {
	        	outerClass= new WeakReference<Activity_Mailing>(activity);
	        }
	        @Override
	        public void handleMessage(Message msg) {
	        	Activity_Mailing activity = outerClass.get();
	        	if (activity == null) return;//页面已回收
	        	Bundle bundle=new Bundle();
	        	JSONObject jsonobjectdata=new JSONObject();
	        	JSONArray jsonarraydata=new JSONArray();
		        switch (msg.what) {
			        case MSG_SHOW_LOADING:
			        	// Each show creates a new dialog and stores it in dialogloading, so the
			        	// hide cases and onDestroy dismiss that same instance.
			        	activity.dialogloading=new DialogLoading(activity);
				        activity.dialogloading.setCancelable(false);
						activity.dialogloading.setCanceledOnTouchOutside(false);
						activity.dialogloading.show();
			            break;
			        case MSG_HIDDEN_LOADING_MAILING_LIST:
			        	// The dialog is dismissed before parsing, so it closes whatever the
			        	// outcome.
			        	activity.dialogloading.dismiss();
			        	bundle = msg.getData();
						String result = bundle.getString("result");
						try {
							// The reply must be a JSON object whose "success" is the string
							// "true", for example {"success":"true","data":[...]}. optString
							// returns "" for a missing key, so a reply without "success" takes the
							// failure branch.
							JSONObject jsonObject=new JSONObject(result);
							String success = jsonObject.optString("success");
							String message = jsonObject.optString("message");
							if("true".equals(success)) {
								// The list is replaced by the "data" array, and init rebuilds the
								// adapter, which also sets clickfilter back to true.
								JSONArray jsonArray=jsonObject.optJSONArray("data");
								activity.jsonarray_list=new JSONArray();
								activity.jsonarray_list=jsonArray;
								activity.init();
							}else {
								Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
								// Taps are re-enabled after a failed reload so the user can retry
								// or leave.
								activity.clickfilter=true;
							}							
						} catch (JSONException e) {
							// Reached when the reply is not a valid JSON object. The next branch
							// catches anything else thrown while parsing or rebuilding the list.
							Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT).show();
							activity.clickfilter=true;
						}catch (Exception e) {
							Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
							activity.clickfilter=true;
						}			        	
			            break;
			        case MSG_HIDDEN_LOADING_ERROR:
			        	// Sent by the worker thread for a non-200 status or any exception during
			        	// the request.
			        	activity.dialogloading.dismiss();
			        	Toast.makeText(activity, "连接失败，请重试！", Toast.LENGTH_SHORT).show();
			        	activity.clickfilter=true;
			            break;
		            default:
		                break;
		        }
	        }
	    }
		
	    /**
	     * Slide-in transition, called right after startActivityForResult.
	     */
	    public void activity_drawing_enter() {
			this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left); 
		}
	    
		/**
		 * Reverse slide transition, called right after finish.
		 */
		public void activity_drawing_exit() {
			this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_mailing);
			
			listview = (ListView) findViewById(R.id.activity_mailing_listview);			
			
			// The "HX" preferences supply the server base, with a built-in default, and later the
			// "ID" value sent with requests.
			sharedpreferences=this.getSharedPreferences("HX",MODE_PRIVATE);
			ServerURL=sharedpreferences.getString("ServerURL", "http://203.0.113.10:7788/system-charge");
		    ServletURL=""+ServerURL;
		    
		    Intent intent = getIntent();
		    // If the extra is not a valid JSON array, the exception is only logged and
		    // jsonarray_list keeps its empty initial array, so the list shows no rows.
		    try {
				jsonarray_list=new JSONArray(intent.getStringExtra("json"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		    
			// The first init also enables taps for the first time.
			init();
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			Message msg;
			// Both request codes reload the same way, whatever resultCode is. Returning from the
			// add or modify screen by back still refreshes the list.
			switch (requestCode) {
			case Config.RequestCode_Mailing_TO_Mailing_Add:
				msg = new Message();
			    msg.what = MSG_SHOW_LOADING;
			    // The show message goes to the same handler before the thread starts. The queue
			    // handles messages in order, so the dialog exists before the thread's reply
			    // message dismisses it.
			    handler.sendMessage(msg);
			    new mobile_mailing_list().start();
				break;
			case Config.RequestCode_Mailing_TO_Mailing_Modify:
				msg = new Message();
			    msg.what = MSG_SHOW_LOADING;
			    handler.sendMessage(msg);
			    new mobile_mailing_list().start();
				break;
			default:
				break;
			}
		}
		
		/**
		 * Behaves exactly like the back key.
		 */
		public void activity_mailing_imagebutton_top_back(View view){
			activityback();
		}
		
		@Override
		protected void onDestroy() {
			// 页面销毁时关闭加载框，避免窗口泄漏
			if (dialogloading != null) {
				dialogloading.dismiss();
			}
			super.onDestroy();
		}

		@Override
		public void onBackPressed(){
			activityback();
		}
		
	    /**
	     * Finishes only when no action is pending. While a child screen or reload is in flight,
	     * clickfilter is false and back does nothing.
	     */
	    public void activityback(){
			if(clickfilter){
				clickfilter=false;
				Activity_Mailing.this.finish();
			 	activity_drawing_exit();
			 	clickfilter=true;
			}
		}
	    
			@SuppressWarnings({ "unchecked", "rawtypes" })
			private void init() {
				// Detaches the old adapter before the new row list is built.
				listview.setAdapter(null);
				ArrayList<HashMap<String, Object>> listItem=new ArrayList<HashMap<String, Object>>();
				// Copies each field into a map. Android's optString returns the text "null" for a
				// JSON null, which is mapped to "". For example {"receiver":null} gives "sjr" =
				// "".
				for(int i=0;i<jsonarray_list.length();i++){
					JSONObject jsonObj=jsonarray_list.optJSONObject(i);
					HashMap<String, Object> map=new HashMap<String, Object>();
					map.put("sjr",jsonObj.optString("receiver").equals("null")?"":jsonObj.optString("receiver"));
					map.put("dh",jsonObj.optString("linktel").equals("null")?"":jsonObj.optString("linktel"));
					String mr=(jsonObj.optString("defaultState").equals("null")?"":jsonObj.optString("defaultState"));
					// "mr" becomes the default tag text only when defaultState is exactly "1", and
					// "" otherwise. getView relies on that emptiness to decide the highlight.
					map.put("mr",("1".equals(mr)?"[默认]":""));
					map.put("dz",jsonObj.optString("address").equals("null")?"":jsonObj.optString("address"));
					
					// "id", "yzbm" and "fpmt" are not shown in the row but are carried so the
					// click handler can pass them to the modify screen.
					map.put("id",jsonObj.optString("id").equals("null")?"":jsonObj.optString("id"));
					map.put("yzbm",jsonObj.optString("postcode").equals("null")?"":jsonObj.optString("postcode"));
					map.put("fpmt",jsonObj.optString("postHeader").equals("null")?"":jsonObj.optString("postHeader"));
					listItem.add(map);
				}
				// Only the four shown keys are bound. getView fills these views itself from the
				// same data.
				simpleadapter listItemAdapter=new simpleadapter(this,listItem,
				R.layout.activity_mailing_item,
				new String[]{"sjr","dh","mr","dz"},
				new int[]{R.id.activity_mailing_item_sjr,R.id.activity_mailing_item_dh,R.id.activity_mailing_item_mr,R.id.activity_mailing_item_dz}
				);
				listview.setAdapter(listItemAdapter);
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		            @SuppressWarnings("unchecked")
					@Override
		            public void onItemClick(AdapterView<?> parent, View view, int position,long id){
		                ListView listview = (ListView) parent;
		                // Gets back the map that init built for this row.
		                HashMap<String, String> map=(HashMap<String, String>) listview.getItemAtPosition(position);
		                // The first click wins. The flag stays false until the reload after the
		                // modify screen returns.
		                if(clickfilter){
			                clickfilter=false;
			                string_receiver=map.get("sjr").toString();
			                string_linktel=map.get("dh").toString();
			                string_address=map.get("dz").toString();
			                string_postcode=map.get("yzbm").toString();
			                string_postheader=map.get("fpmt").toString();
			                string_id=map.get("id").toString();
							Intent intent=new Intent();
							intent.setClass(Activity_Mailing.this, Activity_Mailing_Modify.class);
							intent.putExtra("receiver", string_receiver);
							intent.putExtra("linktel", string_linktel);
							intent.putExtra("address", string_address);
							intent.putExtra("postcode", string_postcode);
							intent.putExtra("postheader", string_postheader);
							intent.putExtra("id", string_id);
							Activity_Mailing.this.startActivityForResult(intent, Config.RequestCode_Mailing_TO_Mailing_Modify);
							activity_drawing_enter();
		                }
		            }
		        });
				// Taps are enabled only once the list and click listener are in place.
				clickfilter=true;
			}
			
			/**
			 * Opens the add screen. clickfilter stays false until the reload triggered in
			 * onActivityResult completes.
			 */
			public void activity_mailing_button_add(View view){
				if(clickfilter){
					clickfilter=false;
					Intent intent=new Intent();
					intent.setClass(Activity_Mailing.this, Activity_Mailing_Add.class);
					Activity_Mailing.this.startActivityForResult(intent, Config.RequestCode_Mailing_TO_Mailing_Add);
					activity_drawing_enter();
				}
			}
		
		private class mobile_mailing_list extends Thread{  
			@Override
			public void run() {
				// Form POST carrying addUserId from the "ID" preference, or "" if that preference
				// is absent. Connect timeout is 30 s and read timeout is 60 s.
				HttpPost httppost=new HttpPost(ServletURL+Config.WEB_MOBILE_MAILING_LIST);
				List<NameValuePair> list=new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("addUserId",sharedpreferences.getString("ID", "")));
				try{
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
				  		msg.what = MSG_HIDDEN_LOADING_MAILING_LIST;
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
				}catch(Exception e){
					System.out.println("网络连接异常");
					e.printStackTrace();
					Message msg = new Message();
			  		msg.what = MSG_HIDDEN_LOADING_ERROR;
			  		handler.sendMessage(msg);
				}
			}
		}
		
		@SuppressWarnings({ "hiding", "rawtypes" })
		class simpleadapter extends SimpleAdapter {
			private int mResource;
			private List<? extends Map<String, ?>> mData;
			public simpleadapter(Context context,List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
				super(context, data, resource, from, to);
				this.mResource = resource;
				this.mData = data;
			}
			@Override
		    public View getView(int position, View convertView, ViewGroup parent){
				LayoutInflater layoutinflater=Activity_Mailing.this.getLayoutInflater();
				// Inflates a fresh view for every row and never reuses convertView. As a result,
				// the highlight colours set on one row never carry over to another.
				View view=layoutinflater.inflate(mResource, null);
				
				LinearLayout linearlayout=(LinearLayout) view.findViewById(R.id.activity_mailing_item_linearlayout);
				TextView textview_sjr = (TextView) view.findViewById(R.id.activity_mailing_item_sjr);
				TextView textview_dh = (TextView) view.findViewById(R.id.activity_mailing_item_dh);
				TextView textview_mr = (TextView) view.findViewById(R.id.activity_mailing_item_mr);
				TextView textview_dz = (TextView) view.findViewById(R.id.activity_mailing_item_dz);
				
				textview_sjr.setText(mData.get(position).get("sjr").toString());
				textview_dh.setText(mData.get(position).get("dh").toString());
				textview_mr.setText(mData.get(position).get("mr").toString());
				textview_dz.setText(mData.get(position).get("dz").toString());
				// Highlight the default address
				if(textview_mr.getText().length()>0){
					// Only a row whose defaultState was "1" has non-empty "mr" text, so only that
					// row gets the coloured background and white text.
					linearlayout.setBackgroundColor(Color.parseColor("#009191"));
					textview_sjr.setTextColor(Color.parseColor("#ffffff"));
					textview_dh.setTextColor(Color.parseColor("#ffffff"));
					textview_mr.setTextColor(Color.parseColor("#ffffff"));
					textview_dz.setTextColor(Color.parseColor("#ffffff"));
				}
				return view;
			}
		}
	
}
