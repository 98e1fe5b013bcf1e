/*
 * Shows a user's profile and their binding record on two swipeable pages. onCreate fills the first
 * page from a JSON string passed in the launching Intent, masking the mobile and certificate
 * numbers. Selecting the second page posts a message that opens a loading dialog, then starts a
 * background thread that POSTs the stored user ID to the server. The thread reports back through
 * MHandler on the UI thread, which closes the dialog and either fills the list or shows a toast.
 * The shared clickfilter flag is cleared while a query or exit is running and set again when it
 * ends, so such actions cannot overlap.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Query extends Activity  implements CustomListView.OnRefreshListener, CustomListView.OnLoadListener {
	//点击竖条移动背景
	private TextView mTab1,mTab2;
	private ViewPager viewpager;
	/**
	 * Page index from the last onPageSelected call, used so that only the tab that was highlighted
	 * before gets reset.
	 */
	private int currIndex=0;
	
	//信息列表
	private ListView listview;
	
	//个人信息
	private TextView textview_nickname,textview_mobile,textview_email,textview_username,textview_sex,textview_address,textview_registertime,textview_certificatetype,textview_certificate;
	
	private String xxx="";

	//记录状态
	private String ServerURL="";
	/**
	 * Base prefix that the query thread joins with Config.WEB_MOBILE_QUERY_BINDING; set in
	 * onCreate as a copy of ServerURL.
	 */
	private String ServletURL="";
	/**
	 * Starts false, so nothing is accepted until onCreate finishes. It is cleared when a binding
	 * query or exit begins, and every MHandler outcome sets it back to true, so a second visit to
	 * page 1 cannot start a parallel query.
	 */
	private boolean clickfilter=false;
	
	//公用配置信息
	private SharedPreferences sharedpreferences = null;
	
	//加载动画
    private DialogLoading dialogloading=null;

	//消息处理
	private MHandler handler = new MHandler(this);

	//消息常量
	private static final int MSG_SHOW_LOADING = 1;
	/**
	 * MSG_HIDDEN_LOADING carries the server reply under the bundle key "result";
	 * MSG_HIDDEN_LOADING_ERROR carries nothing and covers both a non-200 status and any exception.
	 */
	private static final int MSG_HIDDEN_LOADING = 0;
	private static final int MSG_HIDDEN_LOADING_ERROR = 2;
	
	@SuppressWarnings("static-access")
	public void activity_drawing_enter() {
		// 进入动画
		overridePendingTransition(R.anim.in_from_right,
                R.anim.out_to_left);
	}
	
	@SuppressWarnings("static-access")
	public void activity_drawing_exit() {
		// 退出动画
		overridePendingTransition(R.anim.in_from_left,
                R.anim.out_to_right);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query);
        
		//控件初始化
        viewpager=(ViewPager)findViewById(R.id.activity_query_viewpager);
        viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
        
        mTab1=(TextView)findViewById(R.id.activity_query_register);
        mTab2=(TextView)findViewById(R.id.activity_query_binding);
        
        // A tab click only moves the pager. Highlighting and the query are handled in
        // onPageSelected, so tapping a tab and swiping take the same path.
        mTab1.setOnClickListener(new MyOnClickListener(0));
        mTab2.setOnClickListener(new MyOnClickListener(1));
		
        @SuppressWarnings("deprecation")
		Display currDisplay = getWindowManager().getDefaultDisplay();//获取屏幕当前分辨率
        int displayWidth = currDisplay.getWidth();
        int displayHeight = currDisplay.getHeight();
        
        //注册信息页
        LayoutInflater mLi = LayoutInflater.from(this);
        View view1 = mLi.inflate(R.layout.activity_query_register, null);
        
        //个人信息文本框
        textview_nickname=(TextView)view1.findViewById(R.id.activity_query_textview_nickname);
        textview_mobile=(TextView)view1.findViewById(R.id.activity_query_textview_mobile);
        textview_email=(TextView)view1.findViewById(R.id.activity_query_textview_email);
        textview_username=(TextView)view1.findViewById(R.id.activity_query_textview_username);
        textview_sex=(TextView)view1.findViewById(R.id.activity_query_textview_sex);
        textview_address=(TextView)view1.findViewById(R.id.activity_query_textview_address);
        textview_registertime=(TextView)view1.findViewById(R.id.activity_query_textview_registertime);
        textview_certificatetype=(TextView)view1.findViewById(R.id.activity_query_textview_certificatetype);
        textview_certificate=(TextView)view1.findViewById(R.id.activity_query_textview_certificate);

        // The second page holds the binding list that MHandler fills once the query returns.
        View view2 = mLi.inflate(R.layout.activity_query_binding, null);
        
        //信息列表
        listview=(ListView)view2.findViewById(R.id.activity_query_binding_listview);
		
        //创建一个View数组，用来容纳所有的view      
        final ArrayList<View> views = new ArrayList<View>();
        views.add(view1);
        views.add(view2);

        //创建一个PagerAdapter
        PagerAdapter mPagerAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // instantiateItem returns the page View itself as its key, so an identity
                // comparison is enough.
                return arg0 == arg1;
            }
            @Override
            public int getCount() {
                return views.size();
            }
            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager)container).removeView(views.get(position));
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager)container).addView(views.get(position));
                return views.get(position);
            }
        };
        viewpager.setAdapter(mPagerAdapter);
		
    	//服务器地址
    	sharedpreferences = getSharedPreferences("HX", MODE_PRIVATE);
   	 	// The server base comes from the private "HX" preferences, and the built-in default is
   	 	// used when no "ServerURL" has been stored.
   	 	ServerURL=sharedpreferences.getString("ServerURL", "http://203.0.113.10:7788/system-charge");
   	 	ServletURL=""+ServerURL;
   	 	
    	//查询信息
		Intent intent = getIntent();
   	 
		String mobileNumber = "";
   	 
	   	try{
	   		JSONObject jo=new JSONObject(intent.getStringExtra("json"));
	   		// optString returns the literal text "null" for a JSON null and "" for a missing key,
	   		// so each field compares against "null" to show an empty string in both cases.
	   		textview_nickname.setText(jo.optString("nickname").equals("null") ? "" : jo.optString("nickname"));
	   		mobileNumber=jo.optString("mobile").equals("null") ? "" : jo.optString("mobile");
	   		// Numbers of 11 or more characters keep the first 3 and the characters at indexes
	   		// 7–10, for example "12345678901" becomes "123****8901". Numbers of 1–10 characters
	   		// are shown as they are.
	   		if(mobileNumber.length()>10){
	   			mobileNumber=mobileNumber.substring(0, 3)+"****"+mobileNumber.substring(7, 11);
		   		textview_mobile.setText(mobileNumber);
	   		}else if (mobileNumber.length()<=10&&mobileNumber.length()>0){
	   			textview_mobile.setText(mobileNumber);
	   		}else{
	   			textview_mobile.setText("");
	   		}
	   		textview_email.setText(jo.optString("email").equals("null") ? "" : jo.optString("email"));
	   		textview_username.setText(jo.optString("userName").equals("null") ? "" : jo.optString("userName"));
	   		textview_sex.setText(jo.optString("sex").equals("null") ? "" : jo.optString("sex"));
	   		textview_address.setText(jo.optString("address").equals("null") ? "" : jo.optString("address"));
	   		// A missing registerTime defaults to 0, which timestampFormat turns into an empty
	   		// string.
	   		textview_registertime.setText(this.timestampFormat(jo.optLong("registerTime", 0)));
	   		textview_certificatetype.setText(jo.optString("certificateType").equals("null") ? "" : jo.optString("certificateType"));
	   		String certificateNumber = "";
	   		certificateNumber=jo.optString("certificate").equals("null") ? "" : jo.optString("certificate");
	   		// Values of 18 or more characters keep the first 6 and the characters at indexes
	   		// 14–17, for example "ABCDEF1234567890XY" becomes "ABCDEF********90XY".
	   		if(certificateNumber.length()>17){
	   			certificateNumber=certificateNumber.substring(0, 6)+"********"+certificateNumber.substring(14, 18);
		   		textview_certificate.setText(certificateNumber);
	   		}else if (certificateNumber.length()<=17&&certificateNumber.length()>3){
	   			String number = certificateNumber.substring(0, 3);
				for(int i=0;i<certificateNumber.length()-3;i++){
					number=number+"*";
				}
	   			textview_certificate.setText(number);
	   		}else{
	   			textview_certificate.setText("");
	   		}
	   	}catch(JSONException e){
			e.printStackTrace();
		}
	   	
    	//重置标志状态
   	 	clickfilter=true;
    }
    
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
		
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				mTab1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_solid_circle_shape));
				mTab1.setTextColor(getResources().getColor(R.color.white));
				// Only the tab that was selected before is restored to its plain look; selecting
				// the page that is already current changes nothing else.
				if(currIndex == 1){
					mTab2.setBackgroundDrawable(null);
					mTab2.setTextColor(getResources().getColor(R.color.hardBlue));
				}
				break;
			case 1:
				mTab2.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_solid_circle_shape));
				mTab2.setTextColor(getResources().getColor(R.color.white));
				
				if(currIndex == 0){
					mTab1.setBackgroundDrawable(null);
					mTab1.setTextColor(getResources().getColor(R.color.hardBlue));
				}
				
				// A query starts only when none is running. Because every handler outcome restores
				// the flag, each later return to page 1 fetches the data again.
				if (clickfilter){
	    			clickfilter = false;
	    			
		        	// The show message is queued before the thread starts. The handler processes
		        	// messages in order, so the dialog exists before any result message tries to
		        	// dismiss it.
		        	Message msg = new Message();
		        	msg.what = MSG_SHOW_LOADING;
		            handler.sendMessage(msg);
						            
		            new mobile_query_binding().start();
	    		}
				break;
			}
			// Updated after the switch so the branches above still see the page that was current
			// before.
			currIndex = position;
		}
		
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		public void onPageScrollStateChanged(int arg0) {}
	}

	/**
     * 头部 点击事件
     */
	public class MyOnClickListener implements View.OnClickListener{

		private int index=0;
		
		public MyOnClickListener(int i){
			index=i;
		}
		
		public void onClick(View v) {
			viewpager.setCurrentItem(index);
		}
	}
    
    @Override
	public void onBackPressed() {
    	// The back key and the top back button both go through the same guarded activityback.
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

	public void activity_query_info_imagebutton_top_back(View v) {
		activityback();
	}
    
	public void activityback(){
		// Exit is ignored while a binding query is running, because the flag is false until
		// MHandler restores it.
		if (clickfilter){
			clickfilter = false;
			this.finish();
			activity_drawing_exit();
			clickfilter = true;
		}
	}
	
	/**
	 * 下拉加载自定义组件的接口实现 
	 */
	@Override
	public void onRefresh() {}
	
	@Override
	public void onLoad() {}
	
	public void activity_query_button(View v){}
	
    //时间格式化方法
	private String timestampFormat(long timeStamp){

		String date="";
		
		if(timeStamp==0){
			date="";
		}else{
			SimpleDateFormat sdf_yyMMdd=new SimpleDateFormat("yyyy-MM-dd");
			date = sdf_yyMMdd.format(new Date(timeStamp));//为yyyy-MM-dd
			sdf_yyMMdd=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			date = sdf_yyMMdd.format(new Date(timeStamp));//为yyyy-MM-dd HH:mm:ss
		}
		return date;
	}
	
	//查询绑定信息
    private class mobile_query_binding extends Thread{
    	
    	@Override
        public void run() {
    		// The endpoint is the stored server base followed by the path constant from Config.
    		HttpPost httppost = new HttpPost(ServletURL+Config.WEB_MOBILE_QUERY_BINDING);   
    		List <NameValuePair> params = new ArrayList <NameValuePair>();  
            // The user ID comes from the "ID" preference and is sent as an empty string when it is
            // missing.
            params.add(new BasicNameValuePair("appUserId", sharedpreferences.getString("ID", "")));
    		try{  
                HttpEntity httpentity = new UrlEncodedFormEntity(params, "UTF-8");  
                
                httppost.setEntity(httpentity);
                
                //连接超时
                httppost.getParams().setParameter("http.connection.timeout",30000);
                //读取超时
                httppost.getParams().setParameter("http.socket.timeout",   60000);
                  
                DefaultHttpClient httpclient = new DefaultHttpClient();  
                //这句是耗时操作
                HttpResponse httpresponse = httpclient.execute(httppost);
                  
                // Only status 200 counts as a reply. Its body is read fully into a String and
                // passed to the UI thread in the message bundle.
                if (HttpStatus.SC_OK == httpresponse.getStatusLine().getStatusCode()) {
                      
                    String result = EntityUtils.toString(httpresponse.getEntity());
                    
                    Message msg = new Message();
            		msg.what = MSG_HIDDEN_LOADING;
            		Bundle bundle = new Bundle();
            		bundle.putString("result", result);
            		msg.setData(bundle);
            		handler.sendMessage(msg);
                }else{  
                    System.out.println("失败如404");
                    Message msg = new Message();
                    msg.what = MSG_HIDDEN_LOADING_ERROR;
                    handler.sendMessage(msg);
                }  
                // Releases the client's connections once the response body has been consumed.
                httpclient.getConnectionManager().shutdown();
            }catch(Exception e) {
            	System.out.println("网络连接异常");
                e.printStackTrace(); 
                Message msg = new Message();
                msg.what = MSG_HIDDEN_LOADING_ERROR;
                handler.sendMessage(msg);
            } 
        }
    }
    
    /** 自定义一个静态的内部类 */
	static class MHandler extends Handler {
		 /**
		  * 弱引用持有Activity，避免内存泄漏
		  */  
		 WeakReference<Activity_Query> outerClass;
		 MHandler(Activity_Query activity) {
	        	outerClass = new WeakReference<Activity_Query>(activity);
	     }
		 @Override  
		 public void handleMessage(Message msg) {  
		          //定义一个新的 Actvity，把弱引用的 Activity 赋值给它  
			 Activity_Query activity = outerClass.get();
			 if (activity == null) return;//页面已回收
		     Bundle bundle = new Bundle();
		             
		     JSONObject jo=new JSONObject();
		     JSONArray ja=new JSONArray();
		     
		     switch (msg.what) {
		     
			 	case MSG_SHOW_LOADING:
			 		
			 		// A new dialog is made for each query and cannot be dismissed by the user, so
			 		// it stays open until MHandler receives a result or an error.
			 		activity.dialogloading=new DialogLoading(activity);
			        
			 		activity.dialogloading.setCancelable(false);
			 		activity.dialogloading.setCanceledOnTouchOutside(false);
			 		activity.dialogloading.show();
	    
	                break;
	                
		 		case MSG_HIDDEN_LOADING:
		 			// Relies on MSG_SHOW_LOADING having been handled first; the order of the queue
		 			// guarantees that.
		 			activity.dialogloading.dismiss();
		 			
		 			String result = msg.getData().getString("result");
		 			String success="";
	                String message="";
	                
		 			try{
						jo=new JSONObject(result);
						success = jo.optString("success");
		                message = jo.optString("message");
		                 
		                // optString turns a boolean true into "true", so both a boolean and a
		                // string success value pass this check.
		                if ("true".equals(success)){
		                	// If "data" is missing, optJSONObject returns null, the next line
		                	// throws, and the generic catch below shows the parse-error toast.
		                	jo=jo.optJSONObject("data");
		                	
		                	// A binding counts as present only when "id" is neither empty nor JSON
		                	// null; the list then always has exactly one row.
		                	if(!jo.optString("id").equals("null") && !jo.optString("id").equals("")){
			                		ArrayList<HashMap<String,Object>> listItem = new ArrayList<HashMap<String, Object>>();
			                		HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("bh", jo.optString("yhkh").equals("null") ? "" : jo.optString("yhkh"));
									map.put("dz", jo.optString("yrdz").equals("null") ? "" : jo.optString("yrdz"));
									map.put("dw",jo.optString("gzdw").equals("null") ? "" : jo.optString("gzdw")); 
				            		map.put("zj",jo.optString("gddh").equals("null") ? "" : jo.optString("gddh"));
				            		map.put("dh", jo.optString("yddh").equals("null") ? "" : jo.optString("yddh"));
				            		map.put("gl", jo.optString("fgs").equals("null") ? "" : jo.optString("fgs"));
				            		map.put("hrz", jo.optString("grs").equals("null") ? "" : jo.optString("grs"));
				            		map.put("mj", jo.optString("sfmj").equals("null") ? "" : jo.optString("sfmj"));
				            		map.put("xz", jo.optString("sffs").equals("null") ? "" : jo.optString("sffs"));
				            		listItem.add(map);
				            		
				            		// The from-keys and to-IDs are matched by position: the nth
				            		// map key fills the nth view ID in the item layout.
				            		SimpleAdapter listItemAdapter = new SimpleAdapter(activity, listItem,
				                			R.layout.activity_query_binding_item,
				                			new String[] {"bh", "dz","dw","zj","dh","gl","hrz","mj","xz"},
				                			new int[] { R.id.activity_query_binding_item_housecode,
				                					R.id.activity_query_binding_item_address,
				                					R.id.activity_query_binding_item_work,
				                					R.id.activity_query_binding_item_tel,
				                					R.id.activity_query_binding_item_mobile,
				                					R.id.activity_query_binding_item_manager,
				                					R.id.activity_query_binding_item_dept,
				                					R.id.activity_query_binding_item_area,
				                					R.id.activity_query_binding_item_nature });

				            		activity.listview.setAdapter(listItemAdapter);
				            		
				            		activity.listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				
				            			@Override
				            			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				            				ListView listView = (ListView)parent;
				            				HashMap<String, Object> map = (HashMap<String, Object>) listView.getItemAtPosition(position);	
				            	
				            				if (activity.clickfilter){
							    			activity.clickfilter = false;
								    			activity.clickfilter = true;
							    		}
				            			}
				        			});
			            		}else{
			            			// If the reply succeeded but has no id, only a toast is shown
			            			// and the list keeps whatever adapter it had before.
			            			Toast.makeText(activity,"没有绑定信息！", Toast.LENGTH_SHORT).show();
			            			
				    				activity.clickfilter=true;
			            		}
		                		
                        	activity.clickfilter=true;
		                }else{
		                
		                	// Any success value other than "true" shows the server's own message
		                	// text.
		                	Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		                	
			                activity.clickfilter=true;
		                }
		 			}catch(JSONException e){
		 				// The reply body was not valid JSON.
		 				Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT).show();
		 				
		 				activity.clickfilter=true;
		 			}catch(Exception e){
		 				Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
		 				
			 			activity.clickfilter=true;
					}
		 			
		 			break;
		 			
		 		case MSG_HIDDEN_LOADING_ERROR:
		 			// Non-200 status or a network exception: close the dialog and allow a retry by
		 			// selecting page 1 again.
		 			activity.dialogloading.dismiss();
		 			
		 			Toast.makeText(activity, "连接失败，请重试！", Toast.LENGTH_SHORT).show();
                	
		 			activity.clickfilter=true;
		 			break;
		 			
		 		default:
		 			break;
		     }
		 }
    }
	
}
