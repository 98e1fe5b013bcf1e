/*
 * Shows a pick list passed in by the launching screen and hands the chosen entry back. The "list"
 * extra is a JSON array of objects, and the "id" and "name" extras name the keys to read from each
 * object. The "select" and "show" extras give the current choice; that row is highlighted, and the
 * values are returned unchanged if the user leaves without tapping. A row tap or the back path
 * finishes with RESULT_OK and an Intent carrying "select" and "show". The clickfilter flag stops
 * repeated taps from running the handoff twice, and MHandler runs the loading-dialog and
 * server-reply steps on the main thread.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.garbenex.tjjnPublic.config.DialogAlert;
import com.garbenex.tjjnPublic.config.DialogLoading;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Select_List extends Activity{
	
	private ListView listview;
	/**
	 * Start as the incoming choice, are replaced by the tapped row's id and name, and are what
	 * activityback returns; the adapter also compares against them to highlight the current row.
	 */
	private String string_select="";
	private String string_show="";
	private String string_list="";
	private String string_id="";
	private String string_name="";
	private String ServerURL = "";
	private String ServletURL = "";
	/**
	 * Stays false until onCreate has finished, so nothing can return a result before the list is
	 * built; each handler clears it while working and sets it again afterwards.
	 */
	private boolean clickfilter=false;
	private SharedPreferences sharedpreferences=null;
	private DialogLoading dialogloading=null;
	private DialogAlert dialogalert=null;
	
	private static final int MSG_HIDDEN_LOADING=0;		
	private static final int MSG_SHOW_LOADING=1;		
	private static final int MSG_HIDDEN_LOADING_ERROR=2; 
	private MHandler handler=new MHandler(this);
	
	//------------Activity过渡动画------------//
	public void activity_drawing_enter()
	{
		overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
	}
	public void activity_drawing_exit()
	{
		overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_list);
		listview=(ListView) findViewById(R.id.activity_select_list_listview);
		
		//------------从配置文件读取参数------------//
		sharedpreferences=getSharedPreferences("HX", Context.MODE_PRIVATE);    
		// The default address is used only when no "ServerURL" has been saved under the "HX"
		// preferences.
		ServerURL=sharedpreferences.getString("ServerURL", "http://203.0.113.10:7788/system-charge");
		ServletURL=""+ServerURL;
		
		
		Intent intent=getIntent();
		string_select=intent.getStringExtra("select");
		string_show=intent.getStringExtra("show");
		string_list=intent.getStringExtra("list");
		string_id=intent.getStringExtra("id");
		string_name=intent.getStringExtra("name");
		
		try {
			// If the extra cannot be parsed as a JSON array, the catch below runs and no adapter
			// is set, so the list stays empty.
			JSONArray jsonArray=new JSONArray(string_list);
			ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObj = jsonArray.optJSONObject(i);
				HashMap<String, Object> map=new HashMap<String, Object>();
				// Copies each object into a fixed "id"/"name" map; for example, with id extra
				// "code" and name extra "title", {"code":"7","title":"A"} becomes {id:"7",
				// name:"A"}, and a missing key gives "" from optString.
				map.put("id", jsonObj.optString(string_id));
				map.put("name", jsonObj.optString(string_name));
				listItem.add(map);
			}
			
			// Uses the inner adapter so rows can be highlighted; only "name" is bound to the row's
			// text view.
			SimpleAdapter listItemAdapter= new simpleadapter(this, listItem,
					R.layout.activity_select_list_item,
					new String[] {"name"},  
					new int[] {R.id.activity_select_list_item_textview}  
					);
			listview.setAdapter(listItemAdapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ListView listView = (ListView)parent;  
					HashMap<String, String> map = (HashMap<String, String>)listView.getItemAtPosition(position);   
					if(clickfilter){
						clickfilter=false;
						// Clears the highlight on the rows currently on screen, then marks the
						// tapped one before the result is sent.
						for(int i=0;i<listview.getChildCount();i++){
							listview.getChildAt(i).findViewById(R.id.activity_select_list_item_linearlayout).setSelected(false);
						}
						view.setSelected(true);
						string_select=map.get("id");
						string_show=map.get("name");
						// Re-set because activityback only proceeds while the flag is true.
						clickfilter=true;
						activityback();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Enables taps and back navigation only after the list and its listener are in place.
		clickfilter=true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		switch (requestCode) {
			case 0:
				clickfilter=true;
				break;
			default:
				break;
		} 
	}
	
	/**
	 * Takes the clicked View, the signature click handlers declared in layout XML use.
	 */
	public void activity_select_list_imagebutton_top_back(View view)
	{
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

	public void onBackPressed()
	{
		activityback();
	}
	
	//------------公用方法------------//
	public void activityback()
	{
		if(clickfilter)
		{
			clickfilter=false;
			Intent intent=new Intent();
			intent.putExtra("select", string_select);
			intent.putExtra("show", string_show);
			Activity_Select_List.this.setResult(RESULT_OK, intent);
			finish();
			activity_drawing_exit();
			clickfilter=true;
		}
	}
	
	/**
	 * Builds every row by inflating a fresh view, and highlights the row whose name equals
	 * string_show and whose id equals string_select, e.g. select "7" and show "A" marks the row
	 * {id:"7", name:"A"}.
	 */
	class simpleadapter extends SimpleAdapter {

		private int mResource;
		private List<? extends Map<String, ?>> mData;

		public simpleadapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from,int[] to) {
			super(context, data, resource, from, to);
			this.mResource = resource;
			this.mData = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater _LayoutInflater = getLayoutInflater();
			View view = _LayoutInflater.inflate(mResource, null);
			TextView textView=(TextView)view.findViewById(R.id.activity_select_list_item_textview);
			LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.activity_select_list_item_linearlayout);
			
			textView.setText(mData.get(position).get("name").toString());
			if(string_show.equals(textView.getText().toString())&&mData.get(position).get("id").toString().equals(string_select)){
				linearLayout.setSelected(true);
			}
			
			return view;
		}
	}
	
	/**
	 * Holds the activity only weakly, so queued messages do not keep a finished screen alive.
	 */
	static class MHandler extends Handler
	{
		WeakReference <Activity_Select_List> outerClass;
		
		MHandler(Activity_Select_List activity)
		{
			outerClass=new WeakReference<Activity_Select_List>(activity);
		}
		
		@SuppressWarnings("static-access")
		public void handleMessage(Message pMsg)
		{
			final Activity_Select_List activity=outerClass.get();
			if (activity == null) return;//页面已回收
			Bundle bundle=new Bundle();
			JSONObject jsonObj=new JSONObject();
			JSONArray jsonArray=new JSONArray();
			
			switch (pMsg.what)
			{
				// Dismisses the loading dialog and reads "success" as text, so both the boolean
				// true and the string "true" count; on success it returns to the caller, otherwise
				// it shows the server's "msg". Every branch sets clickfilter back to true.
				case MSG_HIDDEN_LOADING:
					activity.dialogloading.dismiss();
					String resultString=pMsg.getData().getString("result");
					
					try {
						jsonObj=new JSONObject(resultString);
						String success=jsonObj.optString("success");
						String msg=jsonObj.optString("msg");
						if("true".equals(success)){
							Toast.makeText(activity, "修改成功！", Toast.LENGTH_SHORT).show();
							activity.clickfilter=true;
							activity.activityback();
						}else{
							Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
							activity.clickfilter=true;
						}
					} catch (JSONException e) {
						Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT).show();
						activity.clickfilter=true;
					}catch (Exception e) {
						Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
						activity.clickfilter=true;
					}

					break;
				// The dialog cannot be closed by the user, so only a later hide message dismisses
				// it.
				case MSG_SHOW_LOADING:
					activity.dialogloading=new DialogLoading(activity);
					activity.dialogloading.setCancelable(false);
					activity.dialogloading.setCanceledOnTouchOutside(false);
					activity.dialogloading.show();
					break;
				case MSG_HIDDEN_LOADING_ERROR:
					activity.dialogloading.dismiss();
					Toast.makeText(activity,"连接失败，请重试！", Toast.LENGTH_SHORT).show();
					activity.clickfilter=true;
					break;
				default:
					break;
			}
		}
	}
	
}
