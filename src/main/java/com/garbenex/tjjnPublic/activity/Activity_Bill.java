/*
 * Shows a user's bills and payment records on two swipeable pages, with the bill page first filled
 * from a JSON array passed in the launching intent. Selecting a page starts a worker thread that
 * posts the stored user ID to the server. The thread hands the response body to MHandler, which
 * parses it on the main thread and rebuilds that page's list adapter. The loading dialog is also
 * shown and dismissed through handler messages, so all UI work happens on the main thread. The
 * clickfilter flag is shared by the back action, list clicks and the payment page: it is cleared
 * while a payment-record request is pending and set again by the handler when that request ends.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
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
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the list refresh and load callbacks required by CustomListView, both of which are
 * empty here.
 */
public class Activity_Bill extends Activity implements
		CustomListView.OnRefreshListener, CustomListView.OnLoadListener {
	/**
	 * Message codes for MHandler: the page listener sends 1 before starting a request, and the
	 * worker threads answer with 7 or 3 on success and 2 on failure.
	 */
	private static final int MSG_HIDDEN_LOADING = 0;
	private static final int MSG_SHOW_LOADING = 1;
	private static final int MSG_HIDDEN_LOADING_ERROR = 2;
	private static final int MSG_HIDDEN_LOADING_RECORD = 3;
	private static final int MSG_HIDDEN_LOADING_BILL = 7;
	private ViewPager viewpager;// 页卡内容
	private TextView mTab1;
	private TextView mTab2;
	/**
	 * Index of the previously selected page; onPageSelected reads it to decide which tab to
	 * restyle back to the plain look.
	 */
	private int currIndex = 0;
	private ListView listview_history;
	private ListView listview_pay;
	/**
	 * History list adapter, replaced with a new one each time a bill response with rows arrives.
	 */
	private SimpleAdapter listItemAdapter;

	private String xxx = "";
	private String ServerURL = "";// 服务器
	private String ServletURL = "";// 服务器
	/**
	 * True when navigation and loads are allowed. It is set at the end of onCreate, cleared when a
	 * payment-record request starts, and set back by every handler outcome of that request; while
	 * false, the back action and a second payment load are ignored.
	 */
	private boolean clickfilter = false;// 设置按钮延时调用，防止多次点击闪退

	private SharedPreferences sharedpreferences = null;
	private DialogLoading dialogloading = null;// 加载中提示框
	/**
	 * Created during construction on the main thread, so its messages are handled there; it
	 * reaches the activity only through a weak reference and drops messages once the activity is
	 * gone.
	 */
	private MHandler handler=new MHandler(this);

	public void activity_drawing_enter() {
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * Reverse slide for leaving; overridePendingTransition must be called right after finish to
	 * apply to that transition.
	 */
	public void activity_drawing_exit() {
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill);

		viewpager = (ViewPager) findViewById(R.id.activity_bill_viewpager);
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());

		mTab1 = (TextView) findViewById(R.id.activity_bill_history);
		mTab2 = (TextView) findViewById(R.id.activity_bill_pay);
		mTab1.setOnClickListener(new MyOnClickListener(0));
		mTab2.setOnClickListener(new MyOnClickListener(1));

		Display currDisplay = this.getWindowManager().getDefaultDisplay();
		int dWidth = currDisplay.getWidth();
		int dHeight = currDisplay.getHeight();
		LayoutInflater mLi = LayoutInflater.from(this);
		View view1 = mLi.inflate(R.layout.activity_bill_history, null);
		listview_history = (ListView) view1
				.findViewById(R.id.activity_bill_history_listview);
		View view2 = mLi.inflate(R.layout.activity_bill_pay, null);
		listview_pay = (ListView) view2
				.findViewById(R.id.activity_bill_pay_listview);
		final ArrayList<View> views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		// Both pages are inflated once and kept; the adapter only attaches and detaches them.
		// Because instantiateItem returns the view itself as the page key, isViewFromObject can
		// match by identity.
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}

		};
		viewpager.setAdapter(mPagerAdapter);

		// 读取数据
		sharedpreferences = getSharedPreferences("HX", Context.MODE_PRIVATE);
		// The server base URL can be overridden in the "HX" preferences, otherwise the default
		// address is used; endpoint paths from Config are appended to ServletURL.
		ServerURL = sharedpreferences.getString("ServerURL", "http://203.0.113.10:7788/system-charge");
		ServletURL = ServerURL + "";

		// 接收上一页面返回的值
		Intent intent = this.getIntent();
		// intent.getStringExtra方法用于取值
		try {
			// The caller passes the bill history as a JSON array string under "json"; a malformed
			// string ends in the catch below, leaving the bill page empty with no notice.
			JSONArray json = new JSONArray(intent.getStringExtra("json"));
			if (json.length() != 0) {
				ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();// 存放Map
				// 读取list
				for (int i = 0; i < json.length(); i++) {
					// 读取json[i]
					JSONObject jsonObj = json.optJSONObject(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					// optString yields the text "null" for a JSON null and an empty string for a
					// missing key, so both show as a blank cell. MHandler repeats this mapping for
					// refreshed bills, and the two must stay in step.
					map.put("nd",
							jsonObj.optString("GRND").equals("null") ? ""
									: jsonObj.optString("GRND"));
					map.put("sfxm",
							jsonObj.optString("XMMC").equals("null") ? ""
									: jsonObj.optString("XMMC"));
					map.put("yhmc",
							jsonObj.optString("YHMC").equals("null") ? ""
									: jsonObj.optString("YHMC"));
					map.put("yrdz",
							jsonObj.optString("YRDZ").equals("null") ? ""
									: jsonObj.optString("YRDZ"));
					map.put("mjyl",
							jsonObj.optString("MJYL").equals("null") ? ""
									: jsonObj.optString("MJYL"));
					map.put("dj",
							jsonObj.optString("MJDJ").equals("null") ? ""
									: jsonObj.optString("MJDJ"));
					map.put("sjys",
							jsonObj.optString("SJYS").equals("null") ? ""
									: jsonObj.optString("SJYS"));
					map.put("yj",
							jsonObj.optString("YIS").equals("null") ? ""
									: jsonObj.optString("YIS"));
					listItem.add(map);
				}
				// 生成适配器的Item和动态数组对应的元素
				listItemAdapter = new SimpleAdapter(this, listItem,
						R.layout.activity_bill_history_item, new String[] {
								"nd", "sfxm", "yhmc", "yrdz", "mjyl", "dj",
								"sjys", "yj" }, new int[] {
								R.id.activity_bill_history_item_nd,
								R.id.activity_bill_history_item_sfxm,
								R.id.activity_bill_history_item_yhmc,
								R.id.activity_bill_history_item_yrdz,
								R.id.activity_bill_history_item_mjyl,
								R.id.activity_bill_history_item_dj,
								R.id.activity_bill_history_item_sjys,
								R.id.activity_bill_history_item_yj });
				// 添加并且显示
				listview_history.setAdapter(listItemAdapter);
				// Tapping a row only marks it selected, and only while clickfilter is true.
				listview_history
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								ListView l = (ListView) arg0;
								Object map = l.getItemAtPosition(arg2);
								if (clickfilter) {
									clickfilter = false;
									arg1.setSelected(true);
									clickfilter = true;
								}
							}
						});
			} else {
				// An empty array shows a notice instead of a list.
				Toast.makeText(getApplicationContext(), "没有历史账单！",
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Opens the flag for the back action, list clicks and the first payment-record load.
		clickfilter = true;// 设置按钮延时调用，防止多次点击闪退
	}

	public void activity_bill_imagebutton_top_back(View v) {// 返回按钮
		activityback();
	}

	/**
	 * Routed through activityback so the system back key gets the same exit animation and the same
	 * clickfilter gating.
	 */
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
	 * Does nothing while clickfilter is false, which is while a payment-record request is pending.
	 * The animation call follows finish because overridePendingTransition applies to the
	 * transition just requested.
	 */
	public void activityback() {// 关闭当前页面并播放返回动画
		if (clickfilter) {
			clickfilter = false;
			this.finish();
			activity_drawing_exit();
			clickfilter = true;
		}
	}

	public void activity_bill_button(View v) {// 按钮
	}

	// 下拉刷新
	public void onRefresh() {
		// 暂无
	}

	// 上拉加载
	public void onLoad() {
		// 暂无
	}

	/*
	 * 通过页卡选中进行数据加载
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Page 0 reloads bills on every selection without checking clickfilter, so each visit
		 * starts a new request and a new loading dialog. Page 1 loads payment records only when
		 * clickfilter is true and clears it until the handler answers. The page shown at startup
		 * does not fire this callback, so its data comes only from the intent.
		 */
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
				Message msg1 = new Message();
				msg1.what = MSG_SHOW_LOADING;
				handler.sendMessage(msg1);
				// 加载数据
				mobile_bill bill = new mobile_bill();
				bill.start();
				mTab1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_solid_circle_shape));
				mTab1.setTextColor(getResources().getColor(R.color.white));
				// Restyle the other tab only when coming from it; currIndex still holds the
				// previous page here and is updated at the end.
				if (currIndex == 1) {
					mTab2.setBackgroundDrawable(null);
					mTab2.setTextColor(getResources()
							.getColor(R.color.hardBlue));
				}
				break;
			case 1:
				mTab2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_solid_circle_shape));
				mTab2.setTextColor(getResources().getColor(R.color.white));
				if (currIndex == 0) {
					mTab1.setBackgroundDrawable(null);
					mTab1.setTextColor(getResources()
							.getColor(R.color.hardBlue));
				}
				if (clickfilter) {
					clickfilter = false;
					// 加载数据
					Message msg2 = new Message();
					msg2.what = MSG_SHOW_LOADING;
					handler.sendMessage(msg2);
					mobile_record record = new mobile_record();
					record.start();
				}
				break;
			}
			currIndex = arg0;
		}
	}

	/*
	 * 通过按钮点击进行数据加载
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		/**
		 * Each tab holds a fixed page index. Switching to a different page fires onPageSelected,
		 * which starts that page's load.
		 */
		public void onClick(View v) {
			viewpager.setCurrentItem(index);
		}
	}

	/**
	 * Returns an empty string for 0; any other epoch-millisecond value ends up as a yyyy-MM-dd
	 * date in the device's default time zone.
	 */
	private String timestampFormat(long time) {
		String data_format;
		if (time == 0) {
			data_format = "";
		} else {
			data_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date(time));
			data_format = new SimpleDateFormat("yyyy-MM-dd").format(new Date(
					time));// 日期格式自定义
		}
		return data_format;
	}

	// 我的账单(历史账单数据加载)
	private class mobile_bill extends Thread {
		/**
		 * Posts the stored user ID (empty if none is stored) as the UTF-8 form field yhId, waiting
		 * up to 30 s to connect and 60 s between reads. On HTTP 200 the body is sent as code 7;
		 * any other status, or an exception thrown before that point, sends code 2.
		 */
		public void run() {
			HttpPost httppost = new HttpPost(ServletURL
					+ Config.WEB_MOBILE_BILL);
			// 向服务端传送的键值对
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// 传递用户ID
			params.add(new BasicNameValuePair("yhId", sharedpreferences
					.getString("ID", "")));

			try {
				httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				httppost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httppost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);

				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpresponse = httpclient
						.execute(httppost);
				// 判断请求是否成功，为200时表示成功
				if (200 == httpresponse.getStatusLine().getStatusCode()) {
					// 返回结果为String类型
					String result = EntityUtils.toString(httpresponse
							.getEntity());
					// 创建消息对象
					Message msg = new Message();
					// 为消息对象的 消息ID 赋值
					msg.what = MSG_HIDDEN_LOADING_BILL;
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

	// 我的缴费记录(缴费记录数据加载)
	private class mobile_record extends Thread {
		/**
		 * Same request as mobile_bill but against the payment-record endpoint. Success is reported
		 * as code 3 and failure as code 2, and the handler sets clickfilter back in both cases.
		 */
		public void run() {
			HttpPost httppost = new HttpPost(ServletURL
					+ Config.WEB_MOBILE_RECORD);
			// 向服务端传送的键值对
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// 传递用户ID
			params.add(new BasicNameValuePair("yhId", sharedpreferences
					.getString("ID", "")));

			try {
				httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				httppost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httppost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);

				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpresponse = httpclient
						.execute(httppost);
				// 判断请求是否成功，为200时表示成功
				if (200 == httpresponse.getStatusLine().getStatusCode()) {
					// 返回结果为String类型
					String result = EntityUtils.toString(httpresponse
							.getEntity());
					// 创建消息对象
					Message msg = new Message();
					// 为消息对象的 消息ID 赋值
					msg.what = MSG_HIDDEN_LOADING_RECORD;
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
	 * Runs on the main thread and is where the worker threads' results reach the UI.
	 */
	static class MHandler extends Handler{
		WeakReference<Activity_Bill> outerClass;

		MHandler(Activity_Bill activity) {
			this.outerClass = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity has been collected, the message is dropped and no dialog is touched.
			Activity_Bill activity_bill = outerClass.get();
			if (activity_bill == null) return;//页面已回收
			// 得到消息中的数据
			Bundle bundle = new Bundle();
			JSONObject json1 = new JSONObject();
			JSONArray json2 = new JSONArray();
			switch (msg.what) {
				// Each show creates a fresh dialog and stores it in the field that the result
				// cases and onDestroy dismiss. The user cannot cancel it, so only a result message
				// or onDestroy closes it.
				case MSG_SHOW_LOADING:// Loading提示框
					activity_bill.dialogloading = new DialogLoading(activity_bill);
					activity_bill.dialogloading.setCancelable(false);// 不能手动取消
					activity_bill.dialogloading.setCanceledOnTouchOutside(false);// 不能手动取消
					activity_bill.dialogloading.show();
					break;
				case MSG_HIDDEN_LOADING_BILL:// 关闭Loading提示框
					// The dialog exists here because every load queues the show message before
					// starting its thread, and this queue handles messages in order.
					activity_bill.dialogloading.dismiss();
					// 得到消息中的数据
					bundle = msg.getData();
					String result = bundle.getString("result");
					try {
						// 解析返回json串
						json1 = new JSONObject(result);
						String success = json1.optString("success");
						String message = json1.optString("message");
						if ("true".equals(success)) {
							// 获取账单数据
							json2 = json1.optJSONArray("data");
							if (json2.length() == 0) {
								Toast.makeText(activity_bill, "没有历史账单！",
										Toast.LENGTH_SHORT).show();
							} else {
								ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();// 存放Map
								// 读取list
								for (int i = 0; i < json2.length(); i++) {
									// 读取json[i]
									JSONObject jsonObj = json2.optJSONObject(i);
									HashMap<String, Object> map = new HashMap<String, Object>();
									// Same field mapping as onCreate, so a refreshed bill row
									// matches one passed in by the intent.
									map.put("nd",
											jsonObj.optString("GRND").equals("null") ? ""
													: jsonObj.optString("GRND"));
									map.put("sfxm",
											jsonObj.optString("XMMC").equals("null") ? ""
													: jsonObj.optString("XMMC"));
									map.put("yhmc",
											jsonObj.optString("YHMC").equals("null") ? ""
													: jsonObj.optString("YHMC"));
									map.put("yrdz",
											jsonObj.optString("YRDZ").equals("null") ? ""
													: jsonObj.optString("YRDZ"));
									map.put("mjyl",
											jsonObj.optString("MJYL").equals("null") ? ""
													: jsonObj.optString("MJYL"));
									map.put("dj",
											jsonObj.optString("MJDJ").equals("null") ? ""
													: jsonObj.optString("MJDJ"));
									map.put("sjys",
											jsonObj.optString("SJYS").equals("null") ? ""
													: jsonObj.optString("SJYS"));
									map.put("yj",
											jsonObj.optString("YIS").equals("null") ? ""
													: jsonObj.optString("YIS"));
									listItem.add(map);
								}
								// 用新数据更新历史账单列表
								activity_bill.listItemAdapter = new SimpleAdapter(activity_bill,
										listItem, R.layout.activity_bill_history_item, new String[] {
										"nd", "sfxm", "yhmc", "yrdz", "mjyl", "dj",
										"sjys", "yj" }, new int[] {
										R.id.activity_bill_history_item_nd,
										R.id.activity_bill_history_item_sfxm,
										R.id.activity_bill_history_item_yhmc,
										R.id.activity_bill_history_item_yrdz,
										R.id.activity_bill_history_item_mjyl,
										R.id.activity_bill_history_item_dj,
										R.id.activity_bill_history_item_sjys,
										R.id.activity_bill_history_item_yj });
								// Replaces the adapter wholesale; any item-click listener already
								// set on the list view stays in place.
								activity_bill.listview_history.setAdapter(activity_bill.listItemAdapter);
							}
						} else {
							Toast.makeText(activity_bill, message, Toast.LENGTH_SHORT).show();
							activity_bill.clickfilter = true;
						}
					} catch (JSONException e) {
						Toast.makeText(activity_bill, "解析失败！", Toast.LENGTH_SHORT)
								.show();
						activity_bill.clickfilter = true;
					} catch (Exception e) {
						Toast.makeText(activity_bill, "解析错误！", Toast.LENGTH_SHORT)
								.show();
						activity_bill.clickfilter = true;
					}
					break;
				case MSG_HIDDEN_LOADING_RECORD:// 关闭Loading提示框
					activity_bill.dialogloading.dismiss();
					// 得到消息中的数据
					bundle = msg.getData();
					result = bundle.getString("result");
					try {
						// 解析返回json串
						json1 = new JSONObject(result);
						String success = json1.optString("success");
						String message = json1.optString("message");
						if ("true".equals(success)) {
							// 获取缴费数据
							json2 = json1.optJSONArray("data");
							// 判断json是否有数据
							if (json2.length() == 0) {
								Toast.makeText(activity_bill, "没有缴费记录！",
										Toast.LENGTH_SHORT).show();
							} else {
								ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();// 存放Map
								// 读取list
								for (int i = 0; i < json2.length(); i++) {
									// 读取json[i]
									JSONObject jsonObj = json2.optJSONObject(i);
									HashMap<String, Object> map = new HashMap<String, Object>();
									// Payment rows read SFXM, JKJE and SFRQDISP in place of the
									// bill-only fields, and map them to the keys sfxm, jkje and
									// jkrq of the pay item layout.
									map.put("nd",
											jsonObj.optString("GRND").equals("null") ? ""
													: jsonObj.optString("GRND"));
									map.put("sfxm",
											jsonObj.optString("SFXM").equals("null") ? ""
													: jsonObj.optString("SFXM"));
									map.put("yhmc",
											jsonObj.optString("YHMC").equals("null") ? ""
													: jsonObj.optString("YHMC"));
									map.put("yrdz",
											jsonObj.optString("YRDZ").equals("null") ? ""
													: jsonObj.optString("YRDZ"));
									map.put("jkje",
											jsonObj.optString("JKJE").equals("null") ? ""
													: jsonObj.optString("JKJE"));
									map.put("jkrq",
											jsonObj.optString("SFRQDISP").equals("null") ? ""
													: jsonObj.optString("SFRQDISP"));
									listItem.add(map);
								}
								// 添加缴费记录
								// 生成适配器的Item和动态数组对应的元素
								SimpleAdapter listItemAdapter = new SimpleAdapter(activity_bill,
										listItem, R.layout.activity_bill_pay_item, new String[] {
										"nd", "sfxm", "yhmc", "yrdz", "jkje",
										"jkrq" }, new int[] {
										R.id.activity_bill_pay_item_nd,
										R.id.activity_bill_pay_item_sfxm,
										R.id.activity_bill_pay_item_yhmc,
										R.id.activity_bill_pay_item_yrdz,
										R.id.activity_bill_pay_item_jkje,
										R.id.activity_bill_pay_item_jkrq });
								// 添加并且显示
								activity_bill.listview_pay.setAdapter(listItemAdapter);
								// Set again with each new adapter; it marks rows selected only
								// while clickfilter is true.
								activity_bill.listview_pay
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(AdapterView<?> arg0,
																	View arg1, int arg2, long arg3) {
												ListView l = (ListView) arg0;
												Object map = l
														.getItemAtPosition(arg2);
												if (activity_bill.clickfilter) {
													activity_bill.clickfilter = false;
													arg1.setSelected(true);
													activity_bill.clickfilter = true;
												}
											}
										});
							}
							// Reopens the flag after any successful reply, with or without rows,
							// so page 1 can reload and the back action works again.
							activity_bill.clickfilter = true;
						} else {
							Toast.makeText(activity_bill, message, Toast.LENGTH_SHORT).show();
							activity_bill.clickfilter = true;
						}
					} catch (JSONException e) {
						Toast.makeText(activity_bill, "解析失败！", Toast.LENGTH_SHORT)
								.show();
						activity_bill.clickfilter = true;
					} catch (Exception e) {
						Toast.makeText(activity_bill, "解析错误！", Toast.LENGTH_SHORT)
								.show();
						activity_bill.clickfilter = true;
					}
					break;
				case MSG_HIDDEN_LOADING_ERROR:// 关闭Loading提示框
					// A failed request from either thread ends here. Reopening clickfilter lets a
					// failed payment load be retried by returning to page 1.
					activity_bill.dialogloading.dismiss();
					Toast.makeText(activity_bill, "连接失败，请重试！",
							Toast.LENGTH_SHORT).show();
					activity_bill.clickfilter = true;
					break;
			}
		}
	}
}
