/*
 * Manages a list of bound accounts: it looks up an account by card number and a second text field,
 * marks a row as the default, and reloads the list, all through form POSTs to a server. Each
 * request runs on its own worker thread and posts the raw response body to MHandler. On the main
 * thread, MHandler dismisses the loading dialog, parses JSON with "success", "message" and "data"
 * fields, and then updates the list, opens the info screen or shows a toast. The flag clickfilter
 * is shared by all of these paths: it is false while a search is pending and is set back to true
 * when a list is rendered or a failure is shown, and the bind button and back navigation do
 * nothing while it is false. The first list comes from the launching intent's "json" extra; later
 * lists come from the server after a default change or after returning from the info screen.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.adapter.BindListAdapter;
import com.garbenex.tjjnPublic.config.Config;
import com.garbenex.tjjnPublic.config.DialogLoading;
import com.garbenex.tjjnPublic.interfaces.ClickCallBack;
import com.garbenex.tjjnPublic.utils.SpaceItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Binding extends Activity implements ClickCallBack{

	/**
	 * Message codes for MHandler: 1 shows the loading dialog, 0 does nothing, and 2 to 5 first
	 * dismiss the dialog and then handle, in order, a failure, a search result, a list result or a
	 * default-change result.
	 */
	private static final int MSG_HIDDEN_LOADING 						= 0;
	private static final int MSG_SHOW_LOADING 							= 1;
	private static final int MSG_HIDDEN_LOADING_ERROR 					= 2;
	private static final int MSG_HIDDEN_LOADING_SEARCH 					= 3;
	private static final int MSG_HIDDEN_LOADING_BINDING_LIST 			= 4;
	private static final int MSG_HIDDEN_LOADING_BINDING_DEFAULT 		= 5;
	
	private String id, yhmc, yrdz;
	private EditText edittext_code, edittext_password;
	private RecyclerView recyclerView;
	/**
	 * Id of the row picked through callBack; mobile_binding_default reads it when it builds its
	 * request.
	 */
	private String string_id = "";
	/**
	 * Binding rows as received from the server; changing this array shows nothing until init
	 * rebuilds the adapter from it.
	 */
	private JSONArray jsonarray_list = new JSONArray();
	private String ServerURL = "";
	/**
	 * Base address to which each Config endpoint path is appended.
	 */
	private String ServletURL = "";
	/**
	 * Starts false, so back and the bind button are ignored until init has run once from onCreate.
	 */
	private boolean clickfilter = false;
	private SharedPreferences sharedpreferences = null;
	/**
	 * A new dialog is created for each request, and the dismissing branches of MHandler close
	 * whichever one was shown last.
	 */
	private DialogLoading dialogloading = null;
	
	private MHandler handler = new MHandler(this);
	/**
	 * Static, and it reaches the activity only through a weak reference, so messages still queued
	 * do not keep a finished activity alive.
	 */
	static class MHandler extends Handler {
		
		WeakReference<Activity_Binding> outerClass;
		MHandler(Activity_Binding activity) {
			outerClass = new WeakReference<Activity_Binding>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			Activity_Binding activity = outerClass.get();
			if (activity == null) return;//页面已回收
			Bundle bundle = new Bundle();
			JSONObject jsonobject = new JSONObject();
			JSONObject jsonobjecttemp;
			JSONArray jsonarray = new JSONArray();
			String returncode = "";
			String resultStr = "";
			String errorStr = "";
			switch (msg.what) {
			case MSG_HIDDEN_LOADING:
				break;
			case MSG_SHOW_LOADING:
				activity.dialogloading = new DialogLoading(activity);
				activity.dialogloading.setCancelable(false);
				activity.dialogloading.setCanceledOnTouchOutside(false);
				activity.dialogloading.show();
				break;
			case MSG_HIDDEN_LOADING_ERROR:
				// All three request threads share this branch for non-200 responses and thrown
				// exceptions; it re-enables clicks so the user can retry.
				activity.dialogloading.dismiss();
				Toast.makeText(activity, "连接失败，请重试！", Toast.LENGTH_SHORT).show();
				activity.clickfilter = true;
				break;
			case MSG_HIDDEN_LOADING_SEARCH:
				activity.dialogloading.dismiss();
				resultStr = msg.getData().getString("result");
				try{
					jsonobject = new JSONObject(resultStr);
				    // optString turns a JSON boolean true into the string "true" as well, so
				    // either form passes the check below.
				    returncode = jsonobject.optString("success");
				    errorStr = jsonobject.optString("message");
					if("true".equals(returncode)){
						jsonobjecttemp = jsonobject.optJSONObject("data");
						Intent intent = new Intent();
						intent.setClass(activity, Activity_Binding_Info.class);
						// Android's optString returns the literal "null" for a JSON null, so each
						// such field is mapped to an empty string before it is passed on.
						intent.putExtra("code",jsonobjecttemp.optString("yhkh").equals("null") ? "" : jsonobjecttemp.optString("yhkh"));
						intent.putExtra("name",jsonobjecttemp.optString("yhmc").equals("null") ? "" : jsonobjecttemp.optString("yhmc"));
						intent.putExtra("address",jsonobjecttemp.optString("yrdz").equals("null") ? "" : jsonobjecttemp.optString("yrdz"));
						intent.putExtra("password",activity.edittext_password.getText().toString());
						// The info screen's result comes back through onActivityResult, which
						// reloads the list; clickfilter stays false until that reload reaches
						// init.
						activity.startActivityForResult(intent, Config.RequestCode_Binding_TO_Binding_Info);
						activity.activity_drawing_enter();
					}else{
						Toast.makeText(activity, "用户卡号或用户名错误！", Toast.LENGTH_SHORT).show();
						activity.clickfilter = true;
					}		
				} catch (JSONException e) {
					Toast.makeText(activity.getApplicationContext(), "解析失败！", Toast.LENGTH_SHORT).show();
					activity.clickfilter = true;
				} catch (Exception e) {
					Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
					activity.clickfilter = true;
				}
				break;
			case MSG_HIDDEN_LOADING_BINDING_LIST:
				activity.dialogloading.dismiss();
				resultStr = msg.getData().getString("result");
				try{
					jsonobject = new JSONObject(resultStr);
				    returncode = jsonobject.optString("success");
				    errorStr = jsonobject.optString("message");		    
					if("true".equals(returncode)){
						jsonarray = jsonobject.optJSONArray("data");
						activity.jsonarray_list = new JSONArray();
						// The new array replaces the list, and init then rebuilds the adapter and
						// re-enables clicks.
						activity.jsonarray_list = jsonarray;
						activity.init();
					}else{
						Toast.makeText(activity, errorStr, Toast.LENGTH_SHORT).show();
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
			case MSG_HIDDEN_LOADING_BINDING_DEFAULT:
				activity.dialogloading.dismiss();
				resultStr = msg.getData().getString("result");
				try{
					jsonobject = new JSONObject(resultStr);
				    returncode = jsonobject.optString("success");
				    errorStr = jsonobject.optString("message");		    
					if("true".equals(returncode)){
						// On success the server message is shown, a fresh dialog is opened and the
						// list is refetched; the LIST branch later dismisses that new dialog.
						Toast.makeText(activity, errorStr, Toast.LENGTH_SHORT).show();
						activity.dialogloading = new DialogLoading(activity);
						activity.dialogloading.setCancelable(false);
						activity.dialogloading.setCanceledOnTouchOutside(false);
						activity.dialogloading.show();
						new mobile_binding_list(activity).start();
					}else{
						Toast.makeText(activity, errorStr, Toast.LENGTH_SHORT).show();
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
			default:
				break;
			}
		}
	}
	
	/**
	 * Call right after starting an activity so the override applies to that transition: the new
	 * screen slides in from the right.
	 */
	public void activity_drawing_enter(){
		overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}
	
	/**
	 * Mirror of the enter animation; call right after finish so it applies to the closing
	 * transition.
	 */
	public void activity_drawing_exit(){
		overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding);

		edittext_code = (EditText)this.findViewById(R.id.activity_binding_edittext_code);
		edittext_password = (EditText)this.findViewById(R.id.activity_binding_edittext_password);
		
		recyclerView = (RecyclerView)this.findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		recyclerView.addItemDecoration(new SpaceItemDecoration(12));

		sharedpreferences = getSharedPreferences("HX", Context.MODE_PRIVATE);
		// The stored "ServerURL" preference wins, and the built-in address is used only when none
		// is saved.
		ServerURL = sharedpreferences.getString("ServerURL", "http://203.0.113.10:7788/system-charge");
		ServletURL = "" + ServerURL;

		Intent intent = getIntent();
		// A "json" extra of "0" means no list was passed; any other value is parsed, and if
		// parsing fails the empty array is kept.
		if (!"0".equals(intent.getStringExtra("json"))) {
			try {
				jsonarray_list = new JSONArray(intent.getStringExtra("json"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		init();
	}

	/**
	 * Both request codes trigger a list reload regardless of resultCode, so the list is refreshed
	 * however the child screen closed.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			Message msg0 = new Message();
			msg0.what = MSG_SHOW_LOADING;
			handler.sendMessage(msg0);
			new mobile_binding_list(this).start();
			break;
		case Config.RequestCode_Binding_TO_Binding_Info:
			Message msg11 = new Message();
			msg11.what = MSG_SHOW_LOADING;
			handler.sendMessage(msg11);
			new mobile_binding_list(this).start();
			break;
		default:
			break;
		}
	}

	public void activity_binding_imagebutton_top_back(View v) {
		// The top-bar back button takes the same guarded path as the system back key.
		activityback();
	}

	public void onBackPressed() {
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

	/**
	 * Only leaves while clicks are enabled; the flag is dropped during finish and restored
	 * afterwards.
	 */
	public void activityback() {
		if (clickfilter) {
			clickfilter = false;
			this.finish();
			activity_drawing_exit();
			clickfilter = true;
		}
	}

	/**
	 * Converts each JSON row into a map keyed xm, bh, id, mr, isbind and dz for BindListAdapter,
	 * then installs a new adapter and enables clicks.
	 */
	private void init() {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for(int i = 0; i < jsonarray_list.length(); i ++){
			JSONObject jsonObj = jsonarray_list.optJSONObject(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			map.put("xm", jsonObj.optString("yhmc").equals("null")?"":jsonObj.optString("yhmc"));
			map.put("bh", jsonObj.optString("yhkh").equals("null")?"":jsonObj.optString("yhkh"));
			map.put("id", jsonObj.optString("id").equals("null")?"":jsonObj.optString("id"));
			// Only "1" becomes the default marker; any other value, including a missing field,
			// yields an empty marker.
			String defaultState  = jsonObj.optString("defaultState").equals("null")?"":jsonObj.optString("defaultState");
			if("1".equals(defaultState)){
				defaultState ="[默认]";
			}else{
				defaultState ="";
			}
			String isbind = jsonObj.optString("isbind").equals("null")?"":jsonObj.optString("isbind");
			// Status codes 1, 2 and 3 map to their own labels, and every other value, including an
			// empty one, gets the fourth label.
			if("1".equals(isbind)){
				isbind ="已审核";
			}else if("2".equals(isbind)){
				isbind ="审核中";
			}else if("3".equals(isbind)){
				isbind ="审核失败";
			}else{
				isbind ="未审核";
			}
			map.put("mr", defaultState);
			map.put("isbind", isbind);
			map.put("dz", jsonObj.optString("yrdz").equals("null")?"":jsonObj.optString("yrdz"));
			map.put("id", jsonObj.optString("id").equals("null")?"":jsonObj.optString("id"));
			
			// The default binding is shown first
			if("[默认]".equals(defaultState)){
				// Each default row is inserted at index 0, so with several defaults the last one
				// wins the top spot: rows A, B(default), C(default) end up ordered C, B, A.
				listItem.add(0,map);
			}else{
				listItem.add(map);
			}
		}

		// The activity is passed as the ClickCallBack, so taps on a row arrive in callBack with
		// that row's id.
		BindListAdapter bindListAdapter = new BindListAdapter(listItem, this, this);
		recyclerView.setAdapter(bindListAdapter);
		clickfilter = true;
	}
	
	/**
	 * Both fields must be non-empty; on success clickfilter stays false while the search thread
	 * runs, and after a validation toast it is restored at once.
	 */
	public void activity_binding_button(View v){
		if (clickfilter) {
			clickfilter = false;
			if("".equals(edittext_code.getText().toString())){
				Toast.makeText(getApplicationContext(), "请填写用户卡号！", Toast.LENGTH_SHORT).show();
				clickfilter = true;
			}else if("".equals(edittext_password.getText().toString())){
				Toast.makeText(getApplicationContext(), "请填写姓名！", Toast.LENGTH_SHORT).show();
				clickfilter = true;
			}else{
				Message msg = new Message();
				msg.what = MSG_SHOW_LOADING;
				handler.sendMessage(msg);
				// This inner thread reads the two EditTexts from the worker thread when it builds
				// its form.
				new mobile_binding_search().start();
			}
		}
	}

	private class mobile_binding_search extends Thread {
		@Override
		public void run() {
			// Form fields yhbh and password are sent UTF-8 encoded, with a 30 s connect timeout
			// and a 60 s read timeout.
			HttpPost httppost = new HttpPost(ServletURL + Config.WEB_MOBILE_BINDING_SEARCH);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("yhbh", (edittext_code.getText().toString())));
			params.add(new BasicNameValuePair("password", edittext_password.getText().toString()));
			try {
				httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				httppost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httppost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 1000 * 60);
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpresponse = httpclient.execute(httppost);
				// Only HTTP 200 counts as success, and its body is passed to the handler unparsed
				// under the key "result".
				if (HttpStatus.SC_OK == httpresponse.getStatusLine().getStatusCode()) {
					String result = EntityUtils.toString(httpresponse.getEntity());
					Message msg = new Message();
					msg.what = MSG_HIDDEN_LOADING_SEARCH;
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					msg.setData(bundle);
					handler.sendMessage(msg);
				} else {
					System.out.println("失败如404");
					Message msg = new Message();
					msg.what = MSG_HIDDEN_LOADING_ERROR;
					handler.sendMessage(msg);
				}
				httpclient.getConnectionManager().shutdown();
			} catch (Exception e) {
				System.out.println("网络连接异常");
				e.printStackTrace();
				Message msg = new Message();
				msg.what = MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(msg);
			}
		}
	}
	
	@Override
	public void callBack(String id) {
		string_id = id;
		Message msg = new Message();
		msg.what = MSG_SHOW_LOADING;
		handler.sendMessage(msg);
		new mobile_binding_default().start();
	}
	
	private class mobile_binding_default extends Thread {
		@Override
		public void run() {
			HttpPost httppost = new HttpPost(ServletURL + Config.WEB_MOBILE_BINDING_DEFAULT);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The user id comes from the "ID" preference, or is empty when that preference was
			// never saved.
			params.add(new BasicNameValuePair("appUserId", sharedpreferences.getString("ID", "")));
			params.add(new BasicNameValuePair("id", string_id));
			try {
				httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				httppost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httppost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 1000 * 60);
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpresponse = httpclient.execute(httppost);
				if (HttpStatus.SC_OK == httpresponse.getStatusLine().getStatusCode()) {
					String result = EntityUtils.toString(httpresponse.getEntity());
					Message msg = new Message();
					msg.what = MSG_HIDDEN_LOADING_BINDING_DEFAULT;
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					msg.setData(bundle);
					handler.sendMessage(msg);
				} else {
					System.out.println("失败如404");
					Message msg = new Message();
					msg.what = MSG_HIDDEN_LOADING_ERROR;
					handler.sendMessage(msg);
				}
				httpclient.getConnectionManager().shutdown();
			} catch (Exception e) {
				System.out.println("网络连接异常");
				e.printStackTrace();
				Message msg = new Message();
				msg.what = MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Static, with a weak reference, so MHandler can start it without holding the activity; the
	 * reference is read once at the start of run.
	 */
	static class mobile_binding_list extends Thread {
		
		WeakReference<Activity_Binding> outerClass;
		mobile_binding_list(Activity_Binding activity) {
			outerClass = new WeakReference<Activity_Binding>(activity);
		}
		@Override
		public void run() {
			Activity_Binding activity = outerClass.get(); 
			HttpPost httppost = new HttpPost(activity.ServletURL + Config.WEB_MOBILE_BINDING_LIST);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The list request sends only the stored user id, so the server decides which rows
			// belong to this user.
			params.add(new BasicNameValuePair("appUserId", activity.sharedpreferences.getString("ID", "")));
			try {
				httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				httppost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httppost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 1000 * 60);
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpresponse = httpclient.execute(httppost);
				if (HttpStatus.SC_OK == httpresponse.getStatusLine().getStatusCode()) {
					String result = EntityUtils.toString(httpresponse.getEntity());
					Message msg = new Message();
					msg.what = MSG_HIDDEN_LOADING_BINDING_LIST;
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					msg.setData(bundle);
					// The result goes through the activity's own handler, so parsing and UI
					// updates run on the main thread.
					activity.handler.sendMessage(msg);
				} else {
					System.out.println("失败如404");
					Message msg = new Message();
					msg.what = MSG_HIDDEN_LOADING_ERROR;
					activity.handler.sendMessage(msg);
				}
				httpclient.getConnectionManager().shutdown();
			} catch (Exception e) {
				System.out.println("网络连接异常");
				e.printStackTrace();
				Message msg = new Message();
				msg.what = MSG_HIDDEN_LOADING_ERROR;
				activity.handler.sendMessage(msg);
			}
		}
	}
}
