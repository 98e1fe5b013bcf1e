/*
 * Shows one appointment's details and its status-tracking history on a two-page pager. It also
 * lets the user play an attached audio note and submit two star ratings. onCreate fills both pages
 * from Intent extras and keeps the "json" extra as the tracking array, which becomes list rows
 * only when the second page is selected. Each button handler posts MSG_SHOW_LOADING to MHandler,
 * then starts a worker thread (rating upload or audio download) that reports back to MHandler with
 * another message, where the dialog is dismissed and the screen updated. The clickfilter flag is
 * cleared when an action starts and set again when its result is handled, so taps during a pending
 * action are ignored.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.config.Config;
import com.garbenex.tjjnPublic.config.CustomListView;
import com.garbenex.tjjnPublic.config.DialogLoading;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_MyAppointment_Info extends Activity
implements CustomListView.OnRefreshListener, CustomListView.OnLoadListener{
	/**
	 * Message codes for MHandler: SHOW_LOADING opens the dialog, and each of the other three
	 * dismisses it while handling the rating reply, a failed request or download, or a finished
	 * download.
	 */
	private static final int MSG_HIDDEN_LOADING = 0;
	private static final int MSG_SHOW_LOADING = 1;
	private static final int MSG_HIDDEN_LOADING_ERROR = 2;
	private static final int MSG_HIDDEN_LOADING_MP3 = 3;

	private TextView mTab1;
	private TextView mTab2;
	private ViewPager viewpager;
	/**
	 * Page index selected last, written at the end of onPageSelected.
	 */
	private int currIndex = 0;

	private ListView listview;
	private TextView textview_time;
	private LinearLayout linearlayout_text;
	private TextView textview_text;
	private TextView textview_state;
	private LinearLayout linearlayout_sound;
	private ImageButton imagebutton;
	private LinearLayout linearlayout_evaluate;
	private RatingBar ratingbar_td;
	private RatingBar ratingbar_zl;
	private AnimationDrawable animationdrawable;

	private String id = "";
	/**
	 * Path appended to ServletURL to fetch the audio; an empty value shows the text block instead
	 * of the sound block.
	 */
	private String fjxddz = "";
	/**
	 * Empty when no rating has been given; together with the finished state text it decides
	 * whether the rating panel shows.
	 */
	private String praise = "";
	private MediaPlayer mediaplayer = null;
	private JSONArray jsonarray_list = new JSONArray();
	/**
	 * One temp file reused by every download: deleted, then rewritten, then played.
	 */
	private File file_temp_mp3 = new File(Config.File_TempMP3);
	private String ServerURL = "";
	private String ServletURL = "";
	/**
	 * Gate against repeated actions: true means idle. It stays false until onCreate ends, and
	 * every result path sets it back to true.
	 */
	private boolean clickfilter = false;
	private SharedPreferences sharedpreferences = null;
	private DialogLoading dialogloading = null;
	/**
	 * Created while the activity is constructed on the main thread, so messages from the worker
	 * threads are handled on the UI thread.
	 */
	private MHandler handler = new MHandler(this);

	/**
	 * Holds the activity weakly so queued messages do not keep a finished screen alive; messages
	 * arriving after it is collected are dropped.
	 */
	static class MHandler extends Handler {
		WeakReference<Activity_MyAppointment_Info> outerClass;
		MHandler(Activity_MyAppointment_Info activity) {
			outerClass = new WeakReference<Activity_MyAppointment_Info>(activity);
		}

		@Override
		public void handleMessage(Message msg){
			final Activity_MyAppointment_Info activity = outerClass.get();
			if(activity == null){
				return;
			}
			Bundle b = new Bundle();
			JSONObject jsonobject = new JSONObject();
			JSONArray jsonarray = new JSONArray();

			switch (msg.what){
			case MSG_HIDDEN_LOADING:
				activity.dialogloading.dismiss();
				b = msg.getData();
				// Raw response body placed in the bundle by my_appointment_evaluate.
				String result = b.getString("result");

				try{
					JSONObject jsonObject = new JSONObject(result);
					String success = jsonObject.optString("success");
					String message = jsonObject.optString("message");

					// optString gives an empty string for a missing key, so a reply without
					// "success" takes the failure branch and shows the server's message.
					if("true".equals(success)){
						Toast toast = Toast.makeText(activity, "评价成功！", Toast.LENGTH_SHORT);
						toast.show();
						// Set before activityback, which does nothing while the gate is closed.
						activity.clickfilter = true;
						activity.activityback();
					}else{
						Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
						toast.show();
						activity.clickfilter = true;
					}
				}catch (JSONException e){
					Toast toast = Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT);
					toast.show();
					activity.clickfilter = true;
				}catch (Exception e){
					Toast toast = Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT);
					toast.show();
					activity.clickfilter = true;
				}
				break;
			case MSG_SHOW_LOADING:
				//显示等待层
				activity.dialogloading = new DialogLoading(activity);
				activity.dialogloading.setCancelable(false);
				activity.dialogloading.setCanceledOnTouchOutside(false);
				activity.dialogloading.show();
				break;
			case MSG_HIDDEN_LOADING_ERROR:
				//关闭等待层
				activity.dialogloading.dismiss();
				//提示错误信息
				Toast toast=Toast.makeText(activity, "连接失败，请重试！", Toast.LENGTH_SHORT);
				toast.show();
				activity.clickfilter = true;
				break;
			case MSG_HIDDEN_LOADING_MP3:
				//关闭等待层
				activity.dialogloading.dismiss();
				// The download thread deletes the old file first, so playback uses only the newly
				// written one.
				if(activity.file_temp_mp3.exists())
				{
					try
					{
						// prepare is synchronous, so start can follow at once. While playing, the
						// sound row is not clickable and the animation runs; the completion
						// listener undoes both.
						activity.mediaplayer = new MediaPlayer();
						activity.mediaplayer.setDataSource(activity.file_temp_mp3.getAbsolutePath());
						activity.mediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
						{
							public void onCompletion(MediaPlayer mp){
								activity.linearlayout_sound.setClickable(true);
								activity.animationdrawable.stop();
							}
						});
						activity.mediaplayer.prepare();
						activity.mediaplayer.start();
						activity.linearlayout_sound.setClickable(false);
						activity.animationdrawable.start();
					}catch (IllegalArgumentException e){
						e.printStackTrace();
					}catch (IllegalStateException e){
						e.printStackTrace();
					}catch (IOException e){
						e.printStackTrace();
					}
					// Reopened even when preparing or starting failed, since those errors are only
					// logged.
					activity.clickfilter = true;
				}else{
					Toast toast2 = Toast.makeText(activity, "没有找到文件！", Toast.LENGTH_SHORT);
					toast2.show();
					activity.clickfilter = true;
				}
				break;
			default:
				break;
			}
		}
	}

	public void activity_drawing_enter(){
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public void activity_drawing_exit(){
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myappointment_info);

		viewpager = (ViewPager) findViewById(R.id.activity_myappointment_info_viewpager);
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		mTab1 = (TextView) findViewById(R.id.activity_myappointment_info_info);
		mTab2 = (TextView) findViewById(R.id.activity_myappointment_info_list);
		// Tab 0 opens the details page and tab 1 the tracking list, matching the order of the
		// views list.
		mTab1.setOnClickListener(new MyOnClickListener(0));
		mTab2.setOnClickListener(new MyOnClickListener(1));

		LayoutInflater mLi = LayoutInflater.from(this);
		View view1 = mLi.inflate(R.layout.activity_myappointment_info_info, null);
		textview_time = (TextView) view1.findViewById(R.id.activity_myappointment_info_info_textview_time);
		linearlayout_text = (LinearLayout) view1.findViewById(R.id.activity_myappointment_info_info_linearlayout_text);
		textview_text = (TextView) view1.findViewById(R.id.activity_myappointment_info_info_textview_text);
		textview_state = (TextView) view1.findViewById(R.id.activity_myappointment_info_info_textview_state);
		linearlayout_sound = (LinearLayout) view1.findViewById(R.id.activity_myappointment_info_info_linearlayout_sound);
		imagebutton = (ImageButton) view1.findViewById(R.id.activity_myappointment_info_info_imagebutton_sound);
		linearlayout_evaluate = (LinearLayout) view1.findViewById(R.id.activity_myappointment_info_info_linearlayout_evaluate);
		ratingbar_td = (RatingBar) view1.findViewById(R.id.activity_myappointment_info_info_ratingbar_td);
		ratingbar_zl = (RatingBar) view1.findViewById(R.id.activity_myappointment_info_info_ratingbar_zl);
		animationdrawable = (AnimationDrawable) imagebutton.getDrawable();

		View view2 = mLi.inflate(R.layout.activity_myappointment_info_list, null);
		listview = (ListView) view2.findViewById(R.id.activity_myappointment_info_list_listview);

		final ArrayList<View> views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);

		// Serves two views built once. instantiateItem adds a view and returns that same view as
		// its key, which is why isViewFromObject compares identity. destroyItem removes the view
		// but keeps it in the list for reuse.
		PagerAdapter mPagerAdapter  = new PagerAdapter(){
			@Override
			public boolean isViewFromObject(View view, Object object){
				return view == object;
			}

			@Override
			public int getCount(){
				return views.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object){
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position){
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};

		viewpager.setAdapter(mPagerAdapter);
		sharedpreferences = getSharedPreferences("HX", MODE_PRIVATE);
		// Base URL read from the "HX" preferences, with a built-in default when none is stored;
		// request paths are appended to ServletURL.
		ServerURL = sharedpreferences.getString("ServerURL", "http://203.0.113.10:7788/system-charge");
		ServletURL = "" + ServerURL;

		Intent intent = null;
		intent = getIntent();

		try{
			// Parsed first: if the extra is not a JSON array, the catch clears the fields and
			// hides all three panels.
			jsonarray_list = new JSONArray(intent.getStringExtra("json"));
			textview_time.setText(intent.getStringExtra("time"));
			textview_text.setText(intent.getStringExtra("text"));
			textview_state.setText(intent.getStringExtra("state"));
			id = intent.getStringExtra("id");
			fjxddz = intent.getStringExtra("fjxddz");
			praise = intent.getStringExtra("praise");

			if("".equals(fjxddz)){
				linearlayout_text.setVisibility(View.VISIBLE);
				linearlayout_sound.setVisibility(View.GONE);
			}else{
				linearlayout_text.setVisibility(View.GONE);
				linearlayout_sound.setVisibility(View.VISIBLE);
			}

			// The rating panel appears only when the state text equals the finished status and no
			// rating exists yet.
			if(textview_state.getText().toString().equals("处理完毕") &&
					praise.equals("")){
				linearlayout_evaluate.setVisibility(View.VISIBLE);
			}else{
				linearlayout_evaluate.setVisibility(View.GONE);
			}
		}catch (JSONException e){
			e.printStackTrace();
			textview_time.setText("");
			textview_text.setText("");
			textview_state.setText("");
			id = "";
			linearlayout_text.setVisibility(View.GONE);
			linearlayout_sound.setVisibility(View.GONE);
			linearlayout_evaluate.setVisibility(View.GONE);
		}

		// Opened only after setup, so taps made while the screen is still being built are ignored.
		clickfilter = true;
	}

	@Override
	protected void onDestroy(){
		// A loading dialog still showing is closed with the screen, so a later message does not
		// dismiss a dialog whose window is gone.
		if(dialogloading != null){
			dialogloading.dismiss();
		}
		super.onDestroy();
	}

	public void activity_myappointment_info_imagebutton_top_back(View view){
		activityback();
	}

	@Override
	public void onBackPressed(){
		activityback();
	}

	/**
	 * Stops and releases the player and its animation if one was created, then finishes with the
	 * slide-out transition. Guarded by the same gate as the other actions.
	 */
	public void activityback(){
		if(clickfilter == true){
			clickfilter = false;

			if(mediaplayer != null){
				mediaplayer.stop();
				mediaplayer.release();
				animationdrawable.stop();
			}

			finish();
			// Called right after finish so this pair of animations replaces the default exit
			// transition.
			activity_drawing_exit();
			clickfilter = true;
		}
	}

	public void activity_myappointment_info_info_button(View view){
		if(clickfilter == true){
			clickfilter = false;
			// Ratings are truncated to int, and a zero counts as unrated. For example, 0.5 becomes
			// 0 and triggers the prompt, while 3.5 becomes 3.
			int td = (int)ratingbar_td.getRating();
			int zl = (int)ratingbar_zl.getRating();

			if(td == 0){
				Toast toast = Toast.makeText(getApplicationContext(), "请对服务态度进行评价！", Toast.LENGTH_SHORT);
				toast.show();
				clickfilter = true;
			}else if(zl == 0){
				Toast toast = Toast.makeText(getApplicationContext(), "请对服务质量进行评价！", Toast.LENGTH_SHORT);
				toast.show();
				clickfilter = true;
			}else{
				Message msg = new Message();
				msg.what = Activity_MyAppointment_Info.MSG_SHOW_LOADING;
				// Posted before the thread starts. The handler queue is first-in first-out, so the
				// dialog exists before any result message dismisses it.
				handler.sendMessage(msg);

				new my_appointment_evaluate().start();
			}
		}
	}

	public void activity_myappointment_info_info_sound(View view){
		if(clickfilter == true){
			clickfilter = false;

			Message msg = new Message();
			msg.what = Activity_MyAppointment_Info.MSG_SHOW_LOADING;
			handler.sendMessage(msg);

			// The gate stays closed until MSG_HIDDEN_LOADING_MP3 or MSG_HIDDEN_LOADING_ERROR is
			// handled.
			new download_mp3().start();
		}
	}

	/**
	 * Moves the pager to the fixed page index given at construction.
	 */
	public class MyOnClickListener implements View.OnClickListener{
		private int index = 0;

		public MyOnClickListener(int n){
			index = n;
		}

		@Override
		public void onClick(View v){
			viewpager.setCurrentItem(index);
		}

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageSelected(int position){
			switch (position){
			case 0:
				if(currIndex == 1){
					
				}
				break;
			case 1:
				// Rows are rebuilt each time page 1 is selected. With an empty array, only a toast
				// appears and the list keeps whatever adapter it had.
				if(jsonarray_list.length() == 0){
					Toast toast = Toast.makeText(getApplicationContext(), "没有状态跟踪信息！", Toast.LENGTH_SHORT);
					toast.show();
				}else{
					ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();  
					for(int n = 0; n < jsonarray_list.length(); n++){
						JSONObject jsonObj = jsonarray_list.optJSONObject(n);
						HashMap<String, Object> map = new HashMap<String, Object>();
						// org.json returns the text "null" for a JSON null value, which is shown
						// as an empty cell.
						map.put("jd", jsonObj.optString("status").equals("null") ? "" : jsonObj.optString("status"));
						map.put("czr", jsonObj.optString("nickname").equals("null") ? "" : jsonObj.optString("nickname"));
						// czsj is read as epoch milliseconds; a missing value becomes 0 and then
						// an empty string.
						map.put("czsj", timestampFormat(jsonObj.optLong("czsj", 0)));
						map.put("nr", jsonObj.optString("content").equals("null") ? "" : jsonObj.optString("content"));
						listItem.add(map);
					}

					SimpleAdapter listItemAdapter = new SimpleAdapter(Activity_MyAppointment_Info.this, listItem, R.layout.activity_myappointment_info_list_item,
							new String[] {"jd", "czr", "czsj", "nr"},
							new int[] {R.id.activity_myappointment_info_list_item_jd, R.id.activity_myappointment_info_list_item_czr,
							R.id.activity_myappointment_info_list_item_czsj, R.id.activity_myappointment_info_list_item_nr});

					listview.setAdapter(listItemAdapter);
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> adapterView, View view, int position, long id){
							ListView listview = (ListView)adapterView;
							@SuppressWarnings("unused")
							HashMap<String, Object> hashmap = (HashMap<String, Object>)listview.getItemAtPosition(position);

							if(clickfilter == true){
								clickfilter = false;
								// Only marks the tapped row as selected, with the gate closed
								// around it.
								view.setSelected(true);
								clickfilter = true;
							}
						}
					});
				}
				break;
			default:
				break;
			}
			// Updated after the switch, so case 0 still sees the page selected before.
			currIndex = position;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){

		}

		@Override
		public void onPageScrollStateChanged(int state){

		}
	}

	@Override
	public void onRefresh(){

	}

	@Override
	public void onLoad(){

	}

	/**
	 * Turns epoch milliseconds into "yyyy-MM-dd HH:mm:ss" in the device's default time zone, and
	 * returns an empty string for 0. For example, 1000 in UTC gives "1970-01-01 00:00:01".
	 */
	private String timestampFormat(long timestamp){
		String timestring = "";
		if(timestamp == 0){
			return timestring;
		}
		String formt = "yyyy-MM-dd";
		SimpleDateFormat formatter = new SimpleDateFormat(formt);
		Date date = new Date(timestamp);
		timestring = formatter.format(date);
		formt = "yyyy-MM-dd HH:mm:ss";
		formatter = new SimpleDateFormat(formt);
		date = new Date(timestamp);
		timestring = formatter.format(date);
		return timestring;
	}

	/**
	 * Posts a UTF-8 form with the stored user "ID", the appointment id, the attitude rating as
	 * "satisfied" and the quality rating as "praise". It reports back only by message to the
	 * handler.
	 */
	private class my_appointment_evaluate extends Thread{
		@Override
		public void run(){
			String url = Config.WEB_MOBILE_MY_APPOINTMENT_EVALUATE;
			HttpPost httppost = new HttpPost(ServletURL + url);
			List <NameValuePair> params = new ArrayList <NameValuePair>();
			params.add(new BasicNameValuePair("appUserId", sharedpreferences.getString("ID", "")));
			params.add(new BasicNameValuePair("id", id));
			params.add(new BasicNameValuePair("satisfied", String.valueOf((int)ratingbar_td.getRating())));
			params.add(new BasicNameValuePair("praise", String.valueOf((int)ratingbar_zl.getRating())));

			try{
				httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpParams httpParameters = httppost.getParams();
				// 30 seconds to connect and 60 seconds of read inactivity before the request fails
				// into the catch below.
				int timeoutConnection = 30000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				int timeoutSocket = 60000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpresponse = httpclient.execute(httppost);

				// Only status 200 forwards the body. Any other status, or any exception, sends
				// MSG_HIDDEN_LOADING_ERROR, which dismisses the dialog and reopens the gate.
				if(HttpStatus.SC_OK == httpresponse.getStatusLine().getStatusCode()){
					String result = EntityUtils.toString(httpresponse.getEntity());
					Message msg = new Message();

					msg.what = Activity_MyAppointment_Info.MSG_HIDDEN_LOADING;
					Bundle b = new Bundle();
					b.putString("result", result);
					msg.setData(b);
					handler.sendMessage(msg);
				}else{
					System.out.println("失败如404");
					Message msg = new Message();
					msg.what = Activity_MyAppointment_Info.MSG_HIDDEN_LOADING_ERROR;
					handler.sendMessage(msg);
				}
			}catch (Exception e){
				System.out.println("网络连接异常");
				e.printStackTrace();
				Message msg = new Message();
				msg.what = Activity_MyAppointment_Info.MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(msg);	
			}
		}
	}

	/**
	 * Streams ServletURL plus the audio path into the temp file in 8 KB chunks.
	 */
	private class download_mp3 extends Thread{
		@Override
		public void run(){
			if(file_temp_mp3.exists() == true)
			{
				file_temp_mp3.delete();
			}

			try
			{
				URL url = new URL(ServletURL + fjxddz);//取得资源对象
				URLConnection con = url.openConnection();
				InputStream is = con.getInputStream();
				byte[] bs = new byte[8192];
				int len;
				OutputStream os = new FileOutputStream(file_temp_mp3);//输出到本地

				try
				{
					while((len = is.read(bs)) != -1)
					{
						os.write(bs, 0, len);
					}
				}
				finally
				{
					// Both streams are closed, even when the copy fails, before the success
					// message is sent, so the player reads a finished file.
					os.close();
					is.close();
				}

				Message msg = new Message();
				msg.what = Activity_MyAppointment_Info.MSG_HIDDEN_LOADING_MP3;
				handler.sendMessage(msg);
			}catch (Exception e){
				e.printStackTrace();
				Message msg = new Message();
				// Any failure, such as a bad URL or a broken connection, takes the same error path
				// as a failed rating upload.
				msg.what = Activity_MyAppointment_Info.MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(msg);
			}
		}
	}
}
