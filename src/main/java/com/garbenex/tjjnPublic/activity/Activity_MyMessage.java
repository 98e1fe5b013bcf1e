/*
 * Pages the user's messages into a pull-to-refresh list. loadData writes page and rows into
 * jsonobject_web, queues MSG_SHOW_LOADING and starts a mobile_mymessage_list thread. That thread
 * POSTs JSON with Apache HttpClient and sends either the body or an error code to MHandler. On the
 * main thread, MHandler parses "rows" into listItem maps, clears the list on page 1, records
 * loadedPage and turns clickfilter back on. clickfilter serves as both a guard against a second
 * request while one is pending and a guard on item clicks: only one request runs at a time, and an
 * item click opens Activity_MyMessage_Info, with clicks staying off until onActivityResult runs.
 * page and jsonobject_web are read by the worker thread and written on the main thread.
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
import android.widget.Toast;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.adapter.ShowNoticeAdapter;
import com.garbenex.tjjnPublic.beans.MyFlowBean;
import com.garbenex.tjjnPublic.config.Config;
import com.garbenex.tjjnPublic.config.CustomListView;
import com.garbenex.tjjnPublic.config.DialogLoading;
import com.garbenex.tjjnPublic.interfaces.NetWorkCallBack;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 我的消息页面
 */
public class Activity_MyMessage extends Activity implements CustomListView.OnRefreshListener,CustomListView.OnLoadListener,NetWorkCallBack{

	/** 自定义下拉刷新控件 */
	private CustomListView autolistview;
	/**
	 * Built over listItem itself, so after changing that list the adapter only needs
	 * notifyDataSetChanged.
	 */
	private ShowNoticeAdapter listItemAdapter;//用于绑定数据项。
	private ArrayList<HashMap<String, Object>> listItem=new ArrayList<HashMap<String, Object>>();// 存放列表数据。
	//页数
	private int page=1;
	//已加载到的页数，请求失败时page退回到它
	private int loadedPage=1;
	//一页数量
	private int rows=20;
	//存放网络参数
	private JSONObject jsonobject_web=new JSONObject();
	//服务器地址
	private String ServerURL="";
	//Servlet地址
	private String ServletURL="";
	
	//防重复点击标志
	private boolean clickfilter=false;
	//本地数据储存
	private SharedPreferences sharedpreferences=null;
	//加载提示对话框
	private DialogLoading dialogloading=null;
	
	
	/**
	 * what codes passed from loadData and the worker thread to MHandler.
	 */
	private static final int MSG_HIDDEN_LOADING=0;
	private static final int MSG_SHOW_LOADING=1;
	private static final int MSG_HIDDEN_LOADING_ERROR=2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mymessage);
		autolistview = (CustomListView) findViewById(R.id.activity_mymessage_listview);
		autolistview.setAdapter(listItemAdapter); 
		autolistview.setOnRefreshListener(this);
		autolistview.setOnLoadListener(this);
		autolistview.setPageSize(rows);
		listItemAdapter= new ShowNoticeAdapter(listItem, this);
		autolistview.setAdapter(listItemAdapter);
		autolistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			@SuppressWarnings("unchecked")
			@Override  
			public void onItemClick(AdapterView<?> parent, View view, int position,  
					long id) {  
				ListView listView = (ListView) parent;  
				// Rows are the maps built in MHandler, whose id, title, time, content and sfck
				// values are always strings (time holds the date only).
				HashMap<String, String> map =(HashMap<String, String>) listView.getItemAtPosition (position);
				// False while a request is pending or a detail page is open; it turns on again in
				// onActivityResult or when a request finishes.
				if(clickfilter){
					clickfilter=false;
					view.setSelected(true);
					//点击条目跳转
					Intent intent=new  Intent(); 
					intent.setClass(Activity_MyMessage.this,Activity_MyMessage_Info.class);
					intent.putExtra("id", map.get("id").toString());
					intent.putExtra("title", map.get("title").toString());
					intent.putExtra("time", map.get("time").toString());
					intent.putExtra("content", map.get("content").toString());
					intent.putExtra("sfck", map.get("sfck").toString());
					// Request code 0 is the one onActivityResult checks before re-enabling clicks.
					startActivityForResult(intent, 0);
					activity_drawing_enter();
				}
			}  
		}); 
		//初始化参数
		sharedpreferences=getSharedPreferences("HX", Context.MODE_PRIVATE); 
		ServerURL=sharedpreferences.getString("ServerURL", "http://203.0.113.10:7788/system-charge");
		ServletURL=""+ServerURL;
		clickfilter=true;
		initData();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode and data are ignored, so any return from the detail page re-enables clicks.
		if(requestCode==0){
			clickfilter=true;
		}
	}

	/**
	 * activity启动进入动画
	 */
	public void activity_drawing_enter(){
		this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * activity关闭退出动画
	 */
	public void activity_drawing_exit(){
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	/**
	 * 返回
	 */
	public void activity_mymessage_imagebutton_top_back(View view){
		activityback();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 页面销毁时关掉加载框，以免请求返回时再去关闭已随页面销毁的窗口
		if (dialogloading != null) {
			dialogloading.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		activityback();
	}
	
	/**
	 * 启动返回方法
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
	 * 初始化数据
	 */
	private void initData() {
		clickfilter=true;
		// Starts from the first page so that the handler replaces the list instead of appending to
		// it.
		page=1;
		loadData();
	}
	
	
	/** 重写下拉刷新事件 */
	@Override
	public void onRefresh() {
		//有请求未返回时页数不变，loadData会略过这次刷新
		if(clickfilter){
			page=1;
		}
		loadData();
	}
	/** 重写上拉加载事件 */
	@Override
	public void onLoad() {
		// While busy, page is left alone and loadData does nothing, so a swipe made during a
		// request is dropped.
		if(clickfilter){
			page++;
		}
		loadData();
	}
	/**
	 * 加载数据
	 */
	private void loadData() {
		// Only one request at a time: the flag stays false until MHandler handles a result or
		// error message.
		if(clickfilter){
			clickfilter=false;
			try {
				jsonobject_web.put("page",page);
				jsonobject_web.put("rows", rows);
				//开始等待
				Message m = new Message();
				m.what = MSG_SHOW_LOADING;
				// Queued before the thread starts, so the dialog exists before any result message
				// arrives on the same queue to dismiss it.
				handler.sendMessage(m);
				new mobile_mymessage_list().start();
			} catch (JSONException e) {
				Toast.makeText(getApplicationContext(),"解析失败！",Toast.LENGTH_SHORT).show();//解析错误
				clickfilter=true;
			}catch (Exception e) {
				Toast.makeText(getApplicationContext(), "解析错误！", Toast.LENGTH_SHORT).show();//其他错误
				clickfilter=true;
			}
		}
	}
	
	/**
	 * 请求失败：页数退回到已加载的页，结束下拉刷新和加载更多
	 */
	private void loadFailed() {
		// Example: onLoad raised page from 2 to 3 and the request failed, so page goes back to 2
		// and the next swipe asks for page 3 again.
		page=loadedPage;
		autolistview.onRefreshComplete();
		autolistview.onLoadComplete();
	}
	
	/**
	 * 时间戳转时间格式
	 */
	private String timestampFormat(long longstr){
		// Epoch milliseconds in the device time zone, formatted as date only; 0 (also used for a
		// missing field) gives "". timestampFormat2 does the same but adds the time of day.
		String time="";
		if(longstr==0L){
			return time;
		}else{
			@SuppressWarnings("unused")
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
			long lt2 = new Long(longstr);
			Date date2 = new Date(lt2);
			time=format2.format(date2);
			return time;
		}
	}
	private String timestampFormat2(long longstr){
		String time="";
		if(longstr==0L){
			return time;
		}else{
			@SuppressWarnings("unused")
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long lt2 = new Long(longstr);
			Date date2 = new Date(lt2);
			time=format2.format(date2);
			return time;
		}
	}
	
	
	
	private class mobile_mymessage_list extends Thread {
		@Override
		public void run() {
			// Runs off the main thread, so it only sends messages and leaves views alone.
			HttpPost httppost = new HttpPost(
					ServletURL + Config.WEB_MOBILE_MYMESSAGE);
			try {
				JSONObject jObject = new JSONObject();
				// The body carries params.appUserId from the stored "ID", the current page and
				// rows, and sorting on tjsj, newest first.
				jObject.put("appUserId", sharedpreferences.getString("ID",""));
				jsonobject_web.put("params", jObject);
				jsonobject_web.put("page",page);
				jsonobject_web.put("rows", rows);
				jsonobject_web.put("sort", "tjsj");
				jsonobject_web.put("order", "desc");
				StringEntity s = new StringEntity(
						jsonobject_web.toString(), "UTF-8");
				s.setContentEncoding("UTF-8");
				s.setContentType("application/json");
				httppost.setEntity(s);
				// 30 s to connect and 60 s to wait for data; a timeout throws and ends in the
				// error message.
				httppost.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);// 连接时间
				httppost.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 60000);// 请求时间
				HttpResponse httpresponse = new DefaultHttpClient().execute(httppost);// 执行post方法
				// Any status other than 200, or any exception, becomes MSG_HIDDEN_LOADING_ERROR,
				// which shows a toast and rolls page back.
				if (HttpStatus.SC_OK == httpresponse.getStatusLine()
						.getStatusCode()) {
					String result = EntityUtils.toString(httpresponse.getEntity());
					Message msg = new Message();
					msg.what = MSG_HIDDEN_LOADING;
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					msg.setData(bundle);
					handler.sendMessage(msg);
				} else {
					System.out.println("失败如404");
					Message m = new Message();
					m.what = MSG_HIDDEN_LOADING_ERROR;
					handler.sendMessage(m);
				}
			} catch (Exception e) {
				System.out.println("网络连接异常");
				e.printStackTrace();
				Message m = new Message();
				m.what = MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(m);
			}
		}
		
	}
	
	/**
	 * Created during field setup on the main thread, so handleMessage runs there and may change
	 * views.
	 */
	private MHandler handler = new MHandler(this);
	
	/**
	 * Static and holding only a weak reference, so pending messages do not keep a closed activity
	 * in memory; messages that arrive after it is collected are dropped.
	 */
	static class MHandler extends Handler { 
		
		WeakReference<Activity_MyMessage> outerClass;  
		MHandler(Activity_MyMessage activity){  
			outerClass=new WeakReference<Activity_MyMessage>(activity);
		}  

		@Override
		public void handleMessage(Message msg) {
			Activity_MyMessage activity = outerClass.get();
			if (activity == null) {
				return; // 页面已被回收
			}
			Bundle b=new Bundle();
			JSONObject jsonObject=new JSONObject();
			JSONArray jsonArray=new JSONArray();
	        switch (msg.what) {
	            case MSG_SHOW_LOADING://开始等待
	            	activity.dialogloading=new DialogLoading(activity);
	        		activity.dialogloading.setCancelable(false);
	        		activity.dialogloading.setCanceledOnTouchOutside(false);
	        		activity.dialogloading.show();
	                break;
	            case MSG_HIDDEN_LOADING://隐藏等待
	            	activity.dialogloading.dismiss();
	            	String result = msg.getData().getString("result");
            		try {
            			jsonObject=new JSONObject(result);
            			jsonArray=jsonObject.getJSONArray("rows");//没有rows时在清空旧数据前抛出
            			// Page 1 replaces the list, and any later page is appended.
            			if (activity.page==1) {
            				activity.autolistview.onRefreshComplete();
            				activity.listItem.clear();
						}
            			activity.autolistview.onLoadComplete();
            			// Number of rows in this page, passed to the list control next to the page
            			// size set in onCreate.
            			activity.autolistview.setResultSize(jsonArray.length());
    					for (int i = 0; i < jsonArray.length(); i++) {
    						JSONObject jsonObj = jsonArray.optJSONObject(i);
    						HashMap<String, Object> map = new HashMap<String, Object>();
    						// A JSON null comes back from optString as the text "null" and is
    						// stored as "".
    						map.put("id",jsonObj.optString("ID").equals("null")?"":jsonObj.optString("ID"));
    						map.put("title",jsonObj.optString("TITLE").equals("null")?"":jsonObj.optString("TITLE"));
    						map.put("content",jsonObj.optString("CONTENT").equals("null")?"":jsonObj.optString("CONTENT"));
    						map.put("time", activity.timestampFormat(jsonObj.optLong("TJSJ",0L)));
    						map.put("time2", activity.timestampFormat2(jsonObj.optLong("TJSJ",0L)));
    						map.put("sfck", jsonObj.optString("SFCK").equals("null")?"":jsonObj.optString("SFCK"));
    						activity.listItem.add(map);
    					}
    					activity.listItemAdapter.notifyDataSetChanged();//刷新
    					// Recorded only after the rows are added, so a failure later falls back to
    					// this page.
    					activity.loadedPage=activity.page;
    					activity.clickfilter=true;
    				} catch (JSONException e) {
    					Toast.makeText(activity,"解析失败！",Toast.LENGTH_SHORT).show();//解析错误
    					// A response that is missing "rows" or fails to parse keeps the old items
    					// and resets paging.
    					activity.loadFailed();
    					activity.clickfilter=true;
    				}catch (Exception e) {
    					Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();//其他错误
    					activity.loadFailed();
    					activity.clickfilter=true;
    				}
	            	break;
	            case MSG_HIDDEN_LOADING_ERROR:
	            	activity.dialogloading.dismiss();
	            	Toast.makeText(activity, "连接失败，请重试！", Toast.LENGTH_SHORT).show();
	            	activity.loadFailed();
	            	activity.clickfilter=true;
	                break;
	            default:
	            	break;
	        }
	    }
	
	}

	/**
	 * 我的消息按钮
	 */
	public void activity_mymessage_button(View v) {
	}

	/**
	 * Replaces every item with one map per authentication entry (keys yhkh, yrdz, ywlx, ywzt,
	 * time) and handles only MyFlowBean; clickfilter is turned back on only when the bean reports
	 * success.
	 */
	@Override
	public void callBack(Object obj) {
		dialogloading.dismiss();
		if(obj instanceof MyFlowBean){
			MyFlowBean myFlowBean=(MyFlowBean)obj;
			if(myFlowBean.isSuccess()){
				listItem.clear();
				List<MyFlowBean.DataBean.AuthenticationListBean> heatList=myFlowBean.getData().getAuthenticationList();
				for(int i=0;i<heatList.size();i++){
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("yhkh",heatList.get(i).getYHKH());
					map.put("yrdz",heatList.get(i).getYRDZ());
					map.put("ywlx",heatList.get(i).getYWLX());
					map.put("ywzt",heatList.get(i).getYWZT());
					map.put("time", heatList.get(i).getSQSJ());
					listItem.add(map);
				}
				listItemAdapter.notifyDataSetChanged();//刷新
				clickfilter=true;
			}else{
				Toast.makeText(this, myFlowBean.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void callBackWithException(Exception ex, String message) {
		// Shows the exception's toString text.
		dialogloading.dismiss();
		Toast.makeText(this, String.valueOf(ex), Toast.LENGTH_SHORT).show();
	}
	
}
