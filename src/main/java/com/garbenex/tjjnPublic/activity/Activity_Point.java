/*
 * Shows a set of points on an AMap map and a details window for whichever marker is tapped. The
 * points arrive as a JSON array string in the launching intent's "json" extra. init turns each
 * object into a marker and stores the whole object as that marker's snippet, and getInfoWindow
 * parses the snippet back to fill the text fields. The clickfilter flag gates back navigation:
 * activityback only finishes the activity while it is true. MHandler shows and dismisses a loading
 * dialog and reads a JSON "success"/"message" reply from the "result" string in a message's data.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.config.DialogLoading;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Point extends Activity implements AMap.InfoWindowAdapter,AMap.OnInfoWindowClickListener,AMap.OnMarkerClickListener,AMap.OnMapClickListener{
	/**
	 * Message codes for MHandler; the two hiding codes dismiss the dialog that MSG_SHOW_LOADING
	 * creates, so they rely on that message being handled first.
	 */
	private static final int MSG_HIDDEN_LOADING			= 0;	//隐藏加载中提示
	private static final int MSG_SHOW_LOADING			= 1;	//显示加载中提示
	private static final int MSG_HIDDEN_LOADING_ERROR	= 2;	//隐藏加载中提示，显示服务器超时提示
	private MapView 				mapView;
	private AMap 					aMap;
	/**
	 * Filled in init; the Marker at index i in list_Marker is the one added from the options at
	 * index i here.
	 */
	private ArrayList<MarkerOptions>	list_MarkerOptions = new ArrayList<MarkerOptions>();
	private ArrayList<Marker>		list_Marker			= new ArrayList<Marker>();
	/**
	 * The last marker tapped, kept so onMapClick can close its info window.
	 */
	private Marker showMarker = null;
	
	private String	ServerURL	= "";			// 服务器地址
	private String	ServletURL	= "";			// 接口地址
	
	/**
	 * While false, activityback does nothing; init sets it true at the end, and so do a result
	 * with request code 0 and each MHandler reply.
	 */
	private boolean clickfilter = false;//防止重复点击
	
	private SharedPreferences sharedpreferences = null;
	private DialogLoading dialogloading = null;
	
    /**
     * Holds the activity only weakly, so pending messages do not keep it alive.
     */
    private MHandler handler = new MHandler(this);
    
    /**
     * 打开activity时的动画切换
     * */
    public void activity_drawing_enter()
    {
    	overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
    /**
     * 结束activity时的动画切换
     * */
    public void activity_drawing_exit()
    {
    	overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point);
        mapView = (MapView) findViewById(R.id.map);
        // The MapView also gets onResume, onPause, onSaveInstanceState and onDestroy from the
        // matching activity callbacks below.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        
        sharedpreferences = getSharedPreferences("HX", MODE_PRIVATE);
		// The default applies when the "HX" preferences have no "ServerURL" entry.
		ServerURL = sharedpreferences.getString("ServerURL", "http://203.0.113.10:7788/system-charge");
		ServletURL = ServerURL + "";
		
        init();
    }
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only request code 0 re-enables back navigation; resultCode and data are not read.
    	if (requestCode == 0) 	// 判断请求码
    	{  					
    		clickfilter = true;
    	}
    }
    

	/**
     * 返回键
     * @param view
     */
    public void activity_point_imagebutton_top_back(View view){
    	activityback();
    }
	/**
     * 返回键
     */
    @Override
    public void onBackPressed() {
    	activityback();
    }
    
    public void activityback(){
    	// The flag is cleared while finishing and the exit transition run, then set true again.
    	if(clickfilter){
	    	clickfilter = false;
	    	Activity_Point.this.finish();
	    	activity_drawing_exit();
	    	clickfilter = true;
    	}
    }
    
    /**
     * 初始化AMap对象
     */
    private void init() {
        // The setup runs only while aMap is unset, so markers are not added twice for this
        // instance.
        if (aMap == null) {
            aMap = mapView.getMap();
            ((ViewGroup) mapView.getChildAt(0)).getChildAt(2).setVisibility(View.GONE); //高德去logo

            // Zooms to seven levels below the maximum; for example, a maximum of 19 gives 12.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel()-7)); //设置缩放等级
	        aMap.setOnMarkerClickListener(this);
	        aMap.setOnInfoWindowClickListener(this);
	        aMap.setInfoWindowAdapter(this);
	        aMap.setOnMapClickListener(this);
            
            Intent intent = getIntent();
            JSONArray jArray = new JSONArray();
            try {
				// Text that is not a valid JSON array throws JSONException, which is caught below,
				// so the map shows no markers; clickfilter is still set true afterwards.
				jArray = new JSONArray(intent.getStringExtra("json"));
				System.out.println(jArray);
				if(jArray.length() != 0){
					Double xAxis = Double.valueOf(0);
					Double yAxis = Double.valueOf(0);
					MarkerOptions markerOptions = new MarkerOptions();
					for(int i = 0; i < jArray.length(); i ++){
						// A missing or non-numeric coordinate falls back to 0.
						xAxis = jArray.optJSONObject(i).optDouble("xAxis",0);
						yAxis = jArray.optJSONObject(i).optDouble("yAxis",0);
						markerOptions = new MarkerOptions();
						// LatLng takes latitude first, so yAxis is the latitude and xAxis the
						// longitude; {"xAxis":117.2,"yAxis":39.1} gives latitude 39.1, longitude
						// 117.2.
						markerOptions.position(new LatLng(yAxis,xAxis));
						markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_point));
						markerOptions.draggable(false);
						// The full point object is kept as the snippet so getInfoWindow can
						// rebuild its fields.
						markerOptions.snippet(jArray.optJSONObject(i).toString());
						list_MarkerOptions.add(markerOptions);
					}
					for(int i = 0; i < list_MarkerOptions.size(); i ++){
						list_Marker.add(aMap.addMarker(list_MarkerOptions.get(i)));
					}
					// Centers on the first point; this is reached only when the array is
					// non-empty, so index 0 exists.
					aMap.moveCamera(CameraUpdateFactory.changeLatLng(list_MarkerOptions.get(0).getPosition()));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
            
            clickfilter = true;
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
    
    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
    
    @Override
    public View getInfoContents(Marker arg0) {
    	System.out.println("getInfoContents=" + arg0);
    	// Returns null; the window's view is built in getInfoWindow.
    	return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
    	System.out.println("getInfoWindow=" + marker);
    	
        // A fresh view is inflated on each call.
        View view = getLayoutInflater().inflate(R.layout.marker_point, null);
        TextView tv_name = ((TextView)view.findViewById(R.id.marker_point_name));
        TextView tv_address = ((TextView)view.findViewById(R.id.marker_point_address));
        TextView tv_tel = ((TextView)view.findViewById(R.id.marker_point_tel));
        TextView tv_time = ((TextView)view.findViewById(R.id.marker_point_time));
        TextView tv_text = ((TextView)view.findViewById(R.id.marker_point_text));
        
        try {
			// If the snippet does not parse, the view is returned with the text the layout
			// inflated.
			JSONObject jObject = new JSONObject(marker.getSnippet());
			// optString gives "" for a missing key and the text "null" for a JSON null; both show
			// as an empty field.
			tv_name.setText(jObject.optString("title").equals("null") ? "" : jObject.optString("title"));
			tv_address.setText(jObject.optString("address").equals("null") ? "" : jObject.optString("address"));
			tv_tel.setText(jObject.optString("linktel").equals("null") ? "" : jObject.optString("linktel"));
			tv_time.setText(jObject.optString("yysj").equals("null") ? "" : jObject.optString("yysj"));
			tv_text.setText(jObject.optString("blyw").equals("null") ? "" : jObject.optString("blyw"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return view;
    }

	@Override
	public void onInfoWindowClick(Marker arg0) {
		System.out.println("onInfoWindowClick=" + arg0);
		
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		System.out.println("onMarkerClick=" + arg0);
		showMarker = arg0;
		// Returning false leaves the map's default marker handling in place after the marker is
		// recorded.
		return false;
	}
	
	@Override
	public void onMapClick(LatLng arg0) {
		// Tapping the map closes the window of the last tapped marker, if any.
		if(showMarker != null){
			showMarker.hideInfoWindow();
		}
	}
	
	static class MHandler extends Handler{
        WeakReference<Activity_Point> outerClass;
        
        MHandler(Activity_Point activity) {
            outerClass = new WeakReference<Activity_Point>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) { 
        	Activity_Point activity = outerClass.get();
        	if (activity == null) return;//页面已回收
        	
        	// These starting values are only placeholders; the MSG_HIDDEN_LOADING branch
        	// overwrites them.
        	Bundle bundle = new Bundle();
			JSONObject jsonObject = new JSONObject();
        	JSONArray array = new JSONArray();
			String success = "";
			String message = "";
        	switch(msg.what){
        	case MSG_HIDDEN_LOADING:
        		// Dismisses the dialog created by an earlier MSG_SHOW_LOADING.
        		activity.dialogloading.dismiss();
				bundle = msg.getData(); 
				String result = bundle.getString("result");
				try {
					jsonObject = new JSONObject(result);
					success = jsonObject.optString("success");
					message = jsonObject.optString("message");
					// "success" is compared as text; optString turns a boolean true into "true".
					if("true".equals(success)){
						Toast.makeText(activity, "成功！", Toast.LENGTH_SHORT).show();
						activity.clickfilter = true;
						
						// clickfilter was just set true, so this finishes the activity with the
						// exit animation.
						activity.activityback();
						
						break;
					}else{
						Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
						activity.clickfilter = true;
						break;
					}
					
				} catch (JSONException e) {
					Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT).show();
					activity.clickfilter = true;
					break;
				}catch (Exception e) {
					Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
					activity.clickfilter = true;
					break;
				}       		
        	// Each path through the case above ends in break, so control never falls into this
        	// case.
        	case MSG_SHOW_LOADING:
        		activity.dialogloading = new DialogLoading(activity);
        		activity.dialogloading.setCancelable(false);
        		activity.dialogloading.setCanceledOnTouchOutside(false);
        		activity.dialogloading.show();
        		break;
        	
        	case MSG_HIDDEN_LOADING_ERROR:
        		// Used when the request did not complete: closes the dialog, shows a retry message
        		// and re-enables back navigation.
        		activity.dialogloading.dismiss();
        		Toast.makeText(activity, "连接失败，请重试！", Toast.LENGTH_SHORT).show();
				activity.clickfilter = true;
				break;
        	}
        }
	}
}
