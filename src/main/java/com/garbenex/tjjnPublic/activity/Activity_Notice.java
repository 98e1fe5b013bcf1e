/*
 * Shows a paged list of notices for one homeId, with pull-to-refresh and load-more on a
 * CustomListView. Each load goes loadData, then MSG_SHOW_LOADING, then the mobile_notice thread,
 * which POSTs a JSON query and hands the response text back to the handler; the handler clears the
 * list for page 1 or appends to it, then notifies the adapter. clickfilter allows only one load or
 * one opened detail page at a time: it is cleared when one starts and set again when the handler
 * finishes or the detail page returns. page is the page being requested; loadedPage is the last
 * one loaded, and a failed load returns page to it.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.adapter.ShowNoticeAdapter;
import com.garbenex.tjjnPublic.config.Config;
import com.garbenex.tjjnPublic.config.CustomListView;
import com.garbenex.tjjnPublic.config.CustomListView.OnLoadListener;
import com.garbenex.tjjnPublic.config.CustomListView.OnRefreshListener;
import com.garbenex.tjjnPublic.config.DialogLoading;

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

public class Activity_Notice extends Activity implements OnRefreshListener, OnLoadListener{

	private CustomListView autolistview;
	private ShowNoticeAdapter listItemAdapter;
	/**
	 * Owned by this activity and shared with the adapter; it is changed only on the UI thread,
	 * followed by notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

	private int page = 1;
	// 已加载到的页数，请求失败时 page 退回到它
	private int loadedPage = 1;
	/**
	 * Sent as the request's page size and also given to the list view through setPageSize.
	 */
	private int rows = 20;
	/**
	 * One object reused for every request; loadData writes page and rows on the UI thread, and run
	 * overwrites all five keys before sending.
	 */
	private JSONObject jsonobject_web = new JSONObject();

	private String ServerURL = "";
	private String ServletURL = "";

	private boolean clickfilter = false;

	private SharedPreferences sharedpreferences = null;

	private DialogLoading dialogloading = null;
	
	/**
	 * Sent inside "params" to restrict the query.
	 */
	private String homeId = "";

	public void activity_drawing_enter() {
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public void activity_drawing_exit() {
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		
		homeId = getIntent().getStringExtra("homeId");

		autolistview = (CustomListView) findViewById(R.id.activity_notice_listview);
		autolistview.setOnRefreshListener(this);// 下拉刷新监听
		autolistview.setOnLoadListener(this);// 加载更多监听
		autolistview.setPageSize(rows);
		listItemAdapter = new ShowNoticeAdapter(listItem, this);
		autolistview.setAdapter(listItemAdapter);
		autolistview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListView listView = (ListView) parent;
				HashMap<String, String> map = (HashMap<String, String>) listView.getItemAtPosition(position);

				// Ignores taps while a load is in flight or a detail page is open;
				// onActivityResult sets the flag again.
				if (clickfilter) {
					clickfilter = false;

					view.setSelected(true);

					Intent intent = new Intent();
					intent.setClass(Activity_Notice.this, Activity_Notice_Info.class);
					// The "id" key is always filled, as "" when the server sends null, so toString
					// here gets a value.
					intent.putExtra("id", map.get("id").toString());
					// Request code 0 is the one onActivityResult watches to re-enable taps.
					startActivityForResult(intent, 0);
					activity_drawing_enter();
				}
			}
		});

		sharedpreferences = getSharedPreferences("HX", Context.MODE_PRIVATE);
		ServerURL = sharedpreferences.getString("ServerURL", "http://203.0.113.10:7788/system-charge");
		ServletURL = "" + ServerURL;

		initData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 0:
			// Taps are re-enabled whatever result code the detail page returns.
			clickfilter = true;
			break;
		default:
			break;
		}
	}

	public void activity_notice_imagebutton_top_back(View view) {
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

	public void activityback() {
		if (clickfilter) {
			clickfilter = false;

			finish();
			activity_drawing_exit();

			clickfilter = true;
		}
	}

	private void initData() {
		// The flag starts false, so it must be set here or loadData would skip the first load.
		clickfilter = true;
		page = 1;
		loadData();
	}

	// 下拉刷新监听
	@Override
	public void onRefresh() {
		// 有请求未返回时页数不变，loadData 会略过这次刷新
		if (clickfilter) {
			// Example: while pages 1–2 are shown, refresh sets page to 1; a failed load then
			// returns page to loadedPage, 2.
			page = 1;
		}
		loadData();
	}

	// 加载更多监听
	@Override
	public void onLoad() {
		if (clickfilter) {
			// Example: with loadedPage 2, load-more asks for page 3, and loadedPage becomes 3 only
			// once page 3 has been parsed.
			page++;
		}
		loadData();
	}

	// 加载数据
	private void loadData() {
		if (clickfilter) {
			// Stays false until the handler finishes a success, error or parse branch.
			clickfilter = false;

			try {
				// 查询
				jsonobject_web.put("page", page);
				jsonobject_web.put("rows", rows);

				// 显示加载框
				Message msg = new Message();
				msg.what = MSG_SHOW_LOADING;
				// Queued before the thread starts, so it is handled before the thread's result
				// message and dialogloading exists when that message dismisses it.
				handler.sendMessage(msg);

				// 连线Web
				new mobile_notice().start();

			} catch (JSONException e) {
				Toast.makeText(getApplicationContext(), "解析失败！", Toast.LENGTH_SHORT).show();
				clickfilter = true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "解析错误！", Toast.LENGTH_SHORT).show();
				clickfilter = true;
			}
		}
	}

	public void activity_notice_button(View view) {

	}

	private static final int MSG_HIDDEN_LOADING = 0;
	private static final int MSG_SHOW_LOADING = 1;
	private static final int MSG_HIDDEN_LOADING_ERROR = 2;
	private static final int MSG_HIDDEN_LOADING_NOTICE = 3;
	private static final int MSG_HIDDEN_LOADING_NOTICE_INFO = 4;
	// 创建Handler对象
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) { // handler接收到消息后处理消息
			Bundle bundle = new Bundle();
			JSONObject jsonObject = new JSONObject();
			JSONArray jsonArray = new JSONArray();

			switch (msg.what) {
			case MSG_SHOW_LOADING:
				dialogloading = new DialogLoading(Activity_Notice.this);
				dialogloading.setCancelable(false);
				dialogloading.setCanceledOnTouchOutside(false);
				dialogloading.show();
				break;
			case MSG_HIDDEN_LOADING_ERROR:
				dialogloading.dismiss();
				Toast.makeText(getApplicationContext(), "连接失败，请重试！", Toast.LENGTH_SHORT).show();
				loadFailed();
				clickfilter = true;
				break;
			case MSG_HIDDEN_LOADING_NOTICE:
				dialogloading.dismiss();

				// 解析
				String result = msg.getData().getString("result");

				try {
					jsonObject = new JSONObject(result);
					// getJSONArray throws when "rows" is absent, before the old rows are cleared,
					// which lands in the "解析失败" branch.
					JSONArray json = jsonObject.getJSONArray("rows");

					// Page 1 replaces the list; any later page is appended.
					if (page == 1) {
						autolistview.onRefreshComplete();
						listItem.clear();
					}

					autolistview.onLoadComplete();
					// Reports how many rows this page returned.
					autolistview.setResultSize(json.length());

					for (int i = 0; i < json.length(); i++) {
						jsonObject = json.optJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();

						// optString returns the text "null" for a JSON null, which is stored as
						// ""; e.g. {"img":null} gives an empty "img".
						map.put("id", jsonObject.optString("id").equals("null") == true ? "" : jsonObject.optString("id"));
						map.put("title", jsonObject.optString("title").equals("null") == true ? "" : jsonObject.optString("title"));
						map.put("img", jsonObject.optString("img").equals("null") == true ? "" : jsonObject.optString("img"));
						map.put("content", jsonObject.optString("content").equals("null") == true ? "" : jsonObject.optString("content"));
						// The display time comes from "czsjDisp" as the server formats it.
						map.put("time", jsonObject.optString("czsjDisp").equals("null") == true ? "" : jsonObject.optString("czsjDisp"));
						listItem.add(map);
					}						

					listItemAdapter.notifyDataSetChanged();
					// Recorded only after the whole page has been parsed, so loadFailed never
					// rolls back to an unloaded page.
					loadedPage = page;

					clickfilter = true;
				} catch (JSONException e) {
					Toast.makeText(getApplicationContext(), "解析失败！", Toast.LENGTH_SHORT).show();
					loadFailed();
					clickfilter = true;
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "解析错误！", Toast.LENGTH_SHORT).show();
					loadFailed();
					clickfilter = true;
				}
				break;
			default:
				break;
			}
		}
	};

	// 请求失败：页数退回到已加载的页，结束下拉刷新和加载更多
	private void loadFailed() {
		// Undoes the page++ or page = 1 made for the failed request, so the next load-more asks
		// for the same page again.
		page = loadedPage;
		autolistview.onRefreshComplete();
		autolistview.onLoadComplete();
	}
	
	private String timestampFormat(long timestamp) {
		String timeStr = "";
		// 0 gives ""; any other millisecond value gives only the date in the default time zone,
		// since the second format replaces the first.
		if (timestamp == 0) {
			timeStr = "";
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			timeStr = sdf.format(new Date(timestamp));
			
			sdf = new SimpleDateFormat("yyyy-MM-dd");
			timeStr = sdf.format(new Date(timestamp));
		}
		return timeStr;
	}

	// 与服务器交互
	private class mobile_notice extends Thread {
		public void run() {
			// The query goes in the JSON body, not in the URL.
			String url = ServletURL + Config.WEB_MOBILE_NOTICE;
			HttpPost httppost = new HttpPost(url);

			try {
				JSONObject jObject = new JSONObject();
				jObject.put("ggTypeId", "31940953d43840a592717333ef12881c");
				jObject.put("homeId", homeId);
				
				// Rows are sorted on "czsj" in descending order; "params" holds the fixed type id
				// and homeId.
				jsonobject_web.put("params", jObject);
				jsonobject_web.put("page", page);
				jsonobject_web.put("rows", rows);
				jsonobject_web.put("sort", "czsj");
				jsonobject_web.put("order", "desc");

				// The body is the JSON text encoded as UTF-8 and labelled application/json.
				StringEntity s = new StringEntity(jsonobject_web.toString(), "UTF-8");
				s.setContentEncoding("UTF-8");
				s.setContentType("application/json");

				httppost.setEntity(s);
				httppost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httppost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
				HttpResponse httpresponse = new DefaultHttpClient().execute(httppost);
				// Any status other than 200 is reported to the handler as a connection error.
				if (200 == httpresponse.getStatusLine().getStatusCode()) {
					String result = EntityUtils.toString(httpresponse.getEntity());

					Message msg = new Message();
					msg.what = MSG_HIDDEN_LOADING_NOTICE;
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
			} catch (Exception e) {
				System.out.println("网络连接异常");
				e.printStackTrace();

				Message msg = new Message();
				msg.what = MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(msg);
			}
		}
	}
}
