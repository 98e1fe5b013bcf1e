/*
 * Collects a customer service report and sends it to a server: a report type picked from a server
 * list, a card number and address that come from intent extras or from the user's bound-account
 * list, a contact name and phone, a description, and up to three photos from the camera or
 * gallery. Network work runs on two paths. NetworkUtils.getNetWorkDataPost returns a parsed bean
 * through callBack or callBackWithException. Hand-built HttpClient threads post Messages to
 * MHandler, which handles them on the thread that created the activity. A request first sends
 * MSG_SHOW_LOADING to create dialogloading, and its result path dismisses that dialog. Picker
 * screens report back through onActivityResult, which fills bxId and the card and address fields
 * used in the final submit.
 */
package com.garbenex.tjjnPublic.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.beans.BXBean;
import com.garbenex.tjjnPublic.beans.GetBXKindBean;
import com.garbenex.tjjnPublic.config.Config;
import com.garbenex.tjjnPublic.config.DialogLoading;
import com.garbenex.tjjnPublic.interfaces.NetWorkCallBack;
import com.garbenex.tjjnPublic.utils.AppUtils;
import com.garbenex.tjjnPublic.utils.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_KHFW extends Activity implements OnClickListener,NetWorkCallBack
{
	/**
	 * The MSG_ codes are the what values MHandler.handleMessage dispatches on. MSG_SHOW_LOADING
	 * opens the loading dialog, and every other code first dismisses it, except the login code,
	 * which hands off to the kind-list thread instead.
	 */
	private final static int MSG_HIDDEN_MO_LOGIN = 10; //登录成功
	private final static int MSG_SHOW_LOADING = 11; //提交数据，显示正在加载......
	private final static int MSG_HIDDEN_LOADING_MAINTAIN_KIND = 12; //获取报修类别成功
	private final static int MSG_HIDDEN_LOADING_MAINTAIN_COMMIT = 13; //提交报修数据成功
	
	private final static int MSG_HIDDEN_LOADING_BINDING_LIST = 21; //获取户号绑定列表成功
	
	private final static int MSG_HIDDEN_LOADING_ERROR = 20; //访问网络错误
	/**
	 * Created only when MSG_SHOW_LOADING is handled, so it stays null until the first request.
	 * callBack, callBackWithException and the handler's result cases dismiss it without a null
	 * check, so a show message must be queued before any request whose result can arrive.
	 */
	private DialogLoading dialogloading = null; //正在加载对话框
	
	/**
	 * Rebuilt as the JSON request body at the start of each request thread; it holds no state
	 * between requests.
	 */
	private JSONObject jsonobject_web = null; //web端上传数据对象
	
	/**
	 * Opened in onCreate on the "HX" preferences file; the submit reads "LoginMobile" from it and
	 * the account-list thread reads "ID".
	 */
	private SharedPreferences sharedpreferences = null; //定义用于保存用户信息的实例变量
	
	/**
	 * Built in the field initializer, so it binds to the looper of the thread that constructs the
	 * activity; it keeps only a weak reference to the activity.
	 */
	private MHandler handler = new MHandler(this); //异步加载对象
	private ImageButton activity_khfw_imagebutton_top_back; //返回按钮
	private LinearLayout ll_chooseKind;
	private TextView tv_showKind,tv_showHistory;
	private EditText et_dh,et_nr;
	private TextView et_yhbh,et_dz; 
	private EditText et_xm;
	private RelativeLayout rl_yhkh;
	private ImageView iv_picture1,iv_picture2,iv_picture3;
	private Button activity_khfw_button;
	
	/*请求相机*/
	private static final int TAKE_PHOTO_REQUEST_CODE1 = 1;
	private static final int REQUEST_GET_PICTURE_FROM_CAMERA1 = 2;
	private static final int REQUEST_GET_PICTURE_FROM_LIBRARY1 = 3;

	private static final int TAKE_PHOTO_REQUEST_CODE2 = 4;

	private static final int REQUEST_GET_PICTURE_FROM_CAMERA2 = 5;
	private static final int REQUEST_GET_PICTURE_FROM_LIBRARY2 = 6;

	private static final int TAKE_PHOTO_REQUEST_CODE3 = 7;

	private static final int REQUEST_GET_PICTURE_FROM_CAMERA3 = 8;
	private static final int REQUEST_GET_PICTURE_FROM_LIBRARY3 = 9;

	private static final int RequestYHKHCode = 22;
	
	/**
	 * bitmapN holds the last full-size image picked for slot N, and imageN holds its
	 * AppUtils.getBitmapByte encoding, which the submit joins into the "zp" field.
	 */
	private Bitmap bitmap1,bitmap2,bitmap3;
	private String image1,image2,image3;
	/**
	 * weixinTimeStamp is fixed once per activity instance in onCreate, so every submit from this
	 * screen sends the same value. bxId stays null until the type picker returns a "select" extra.
	 */
	private String weixinTimeStamp,bxId;
	
	/**
	 * Written by the login thread from its response and sent as the "__k__" and "__token__"
	 * headers by the kind and commit threads.
	 */
	private String sessionKey,token;
	
	/**
	 * Called right after starting another activity, so the new screen slides in from the right.
	 */
	public void activity_drawing_enter()
	{
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);//介入右边，退出左边
	}
	/**
	 * Called right after finish(), so this screen slides out to the right.
	 */
	public void activity_drawing_exit()
	{
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);//介入左边，退出右边
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Every findViewById below depends on ids in activity_khfw; a missing id gives null and
		// the listener setup later fails.
		setContentView(R.layout.activity_khfw);
		
		activity_khfw_imagebutton_top_back = (ImageButton) findViewById(R.id.activity_khfw_imagebutton_top_back);

		ll_chooseKind=(LinearLayout) findViewById(R.id.ll_chooseKind);
		tv_showKind=(TextView) findViewById(R.id.tv_showKind);
		tv_showHistory=(TextView) findViewById(R.id.tv_showHistory);
		iv_picture1=(ImageView) findViewById(R.id.iv_picture1);
		iv_picture2=(ImageView) findViewById(R.id.iv_picture2);
		iv_picture3=(ImageView) findViewById(R.id.iv_picture3);
		activity_khfw_button=(Button) findViewById(R.id.activity_khfw_button);
		rl_yhkh=(RelativeLayout) findViewById(R.id.rl_yhkh);
		et_yhbh=(TextView) findViewById(R.id.et_yhbh);
		et_xm=(EditText) findViewById(R.id.et_xm);
		et_dz=(TextView) findViewById(R.id.et_dz);
		et_dh=(EditText) findViewById(R.id.et_dh);
		et_nr=(EditText) findViewById(R.id.et_nr);
		
		// Taken once here, not at submit time, so a retry after a failed submit sends the same
		// timestamp.
		weixinTimeStamp=String.valueOf(System.currentTimeMillis());
		
		// Prefills the card number, contact name, address and phone from the launching intent's
		// extras, so the form can be submitted without opening the account picker.
		Intent intent=getIntent();
		et_yhbh.setText(intent. getStringExtra("homeId"));
		et_xm.setText(intent. getStringExtra("yhmc"));
		et_dz.setText(intent. getStringExtra("yrdz"));
		et_dh.setText(intent. getStringExtra("yddh"));
		
		ll_chooseKind.setOnClickListener(this);
		activity_khfw_imagebutton_top_back.setOnClickListener(this);
		tv_showHistory.setOnClickListener(this);
		iv_picture1.setOnClickListener(this);
		iv_picture2.setOnClickListener(this);
		iv_picture3.setOnClickListener(this);
		activity_khfw_button.setOnClickListener(this);
		rl_yhkh.setOnClickListener(this);
		
		// Underlines the history link text; antialiasing keeps the underlined text smooth.
		tv_showHistory.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_showHistory.getPaint().setAntiAlias(true);
		
		sharedpreferences=getSharedPreferences("HX", Context.MODE_PRIVATE);
		
	}
	
	@Override
	public void onClick(View view)
	{
		// One handler serves all clickable views, dispatching on the view id.
		switch (view.getId())
		{
		// Shows the loading dialog, then fetches the bound-account list on a thread; the result
		// opens the picker with RequestYHKHCode.
		case R.id.rl_yhkh:
		{
			Message message=new Message();
			message.what=MSG_SHOW_LOADING;
			handler.sendMessage(message);
			
			new mobile_binding_list().start();
		}
		break;
		case R.id.activity_khfw_button:
		{
			// Fields are checked in form order, and the first empty one shows its toast and leaves
			// the switch through break. bxId is null until a type is picked, which the second test
			// catches.
			if("".equals(bxId)||bxId==null)
			{
				Toast.makeText(Activity_KHFW.this, "请选择反应类型", Toast.LENGTH_SHORT).show();
				break;
			}
			if("".equals(et_yhbh.getText().toString())||et_yhbh.getText().toString()==null)
			{
				Toast.makeText(Activity_KHFW.this, "请填写用户卡号", Toast.LENGTH_SHORT).show();
				break;
			}
			if("".equals(et_xm.getText().toString())||et_xm.getText().toString()==null)
			{
				Toast.makeText(Activity_KHFW.this, "请填写联系人", Toast.LENGTH_SHORT).show();
				break;
			}
			if("".equals(et_dz.getText().toString())||et_dz.getText().toString()==null)
			{
				Toast.makeText(Activity_KHFW.this, "请填写用热地址", Toast.LENGTH_SHORT).show();
				break;
			}
			if("".equals(et_dh.getText().toString())||et_dh.getText().toString()==null)
			{
				Toast.makeText(Activity_KHFW.this, "请填写联系电话", Toast.LENGTH_SHORT).show();
				break;
			}
			// The phone passes if either AppUtils check accepts it, so one number only has to
			// satisfy one of the two formats.
			if(!(AppUtils.checkPhoneNumber(et_dh.getText().toString()))
					&&!(AppUtils.checkZJNumber(et_dh.getText().toString())))
			{
				Toast.makeText(Activity_KHFW.this, "请填写正确的联系电话", Toast.LENGTH_SHORT).show();
				break;
			}
			if("".equals(et_nr.getText().toString())||et_nr.getText().toString()==null)
			{
				Toast.makeText(Activity_KHFW.this, "请填写问题描述", Toast.LENGTH_SHORT).show();
				break;
			}
			// Confirmation dialog; it cannot be cancelled by touching outside or pressing back, so
			// only the yes and no buttons close it.
			View alert_dialog = LayoutInflater.from(this).inflate(R.layout.activity_dialog, null);
			//创建AlertDialog
			final Dialog alertdialog = new Dialog(this, R.style.dialog);
			alertdialog.setContentView(alert_dialog);
			Window window = alertdialog.getWindow();
			WindowManager.LayoutParams windowparams = window.getAttributes();
			// Window alpha 0.9 makes the dialog slightly see-through over the form.
			windowparams.alpha = 0.9f;
			window.setAttributes(windowparams);
			alertdialog.setCanceledOnTouchOutside(false);//设置点击不会消失
			alertdialog.setCancelable(false);//监听用户是否点击返回键，设置点击返回键不会消失
			alertdialog.show();

			TextView activity_dialog_textview_title = (TextView) alert_dialog.findViewById(R.id.activity_dialog_textview_title);
			activity_dialog_textview_title.setText("提示");
			TextView activity_dialog_textview_message = (TextView) alert_dialog.findViewById(R.id.activity_dialog_textview_message);
			activity_dialog_textview_message.setText("确定要提交吗？");
			Button button_yes=(Button) alert_dialog.findViewById(R.id.activity_dialog_button_yes);
			button_yes.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View arg0)
				{
					// Dismissed before the loading message is queued, so only the loading dialog
					// is showing while the request runs.
					alertdialog.dismiss();
					
					Message message=new Message();
					message.what=MSG_SHOW_LOADING;
					handler.sendMessage(message);

					// OType "A02" marks a submission. The kind lookup uses the same endpoint with
					// OType "A01", and the reply is parsed as BXBean so callBack can tell the two
					// apart.
					Map<String,String> map=new HashMap<>();
					map.put("OType","A02");
					// An empty string goes out when no login mobile was saved.
					map.put("sjh",sharedpreferences.getString("LoginMobile",""));
					map.put("bxlx",bxId);
					map.put("yhbh",et_yhbh.getText().toString());
					map.put("xm",et_xm.getText().toString());
					map.put("lxdh",et_dh.getText().toString());
					map.put("bxnr",et_nr.getText().toString());
					map.put("dz",et_dz.getText().toString());
					map.put("weixinTimeStamp",weixinTimeStamp);

					// Joins the non-empty encoded photos in slot order with commas, skipping empty
					// slots. With only slots 1 and 3 filled, zp is "img1,img3"; with only slot 2,
					// it is "img2"; with none, it is "".
					String zpUrl="";
					if(image1 !=null&&!"".equals(image1))
					{
						zpUrl=zpUrl+image1;
					}
					if(image2 !=null&&!"".equals(image2))
					{
						if("".equals(zpUrl))
						{
							zpUrl=zpUrl+image2;
						}
						else
						{
							zpUrl=zpUrl+",";
							zpUrl=zpUrl+image2;
						}
					}
					if(image3 !=null&&!"".equals(image3))
					{
						if("".equals(zpUrl))
						{
							zpUrl=zpUrl+image3;
						}
						else
						{
							zpUrl=zpUrl+",";
							zpUrl=zpUrl+image3;
						}
					}

					map.put("zp",zpUrl);

					// The reply comes back through callBack as a BXBean, or through
					// callBackWithException on failure.
					NetworkUtils.getNetWorkDataPost(Activity_KHFW.this, Config.WEB_MOBILE_GET_BX_KIND, BXBean.class, Activity_KHFW.this,map);

				}
			});
			Button Button_no=(Button ) alert_dialog.findViewById(R.id.activity_dialog_button_no);
			Button_no.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					alertdialog.dismiss();
				}
			});
		}
		break;
		case R.id.activity_khfw_imagebutton_top_back:
		{
			// finish() runs before the transition override so the exit animation applies to this
			// closing screen.
			finish();
			activity_drawing_exit();
		}
		break;
		case R.id.ll_chooseKind:
		{
			// Fetches the report types through NetworkUtils. callBack receives a GetBXKindBean and
			// opens the picker with request code 0, whose result sets bxId.
			Message message=new Message();
			message.what=MSG_SHOW_LOADING;
			handler.sendMessage(message);

			Map<String,String> map=new HashMap<>();
			map.put("OType","A01");

			NetworkUtils.getNetWorkDataPost(this, Config.WEB_MOBILE_GET_BX_KIND, GetBXKindBean.class, this,map);

		}
		break;
		case R.id.tv_showHistory:
		{
			// Opens the history screen for the card number currently shown, under the extra
			// "yhkh".
			Intent intnet = new Intent(Activity_KHFW.this, Activity_KHFW_History.class);
			intnet.putExtra("yhkh", et_yhbh.getText().toString());
			startActivity(intnet);
			activity_drawing_enter();
		}
		break;
		case R.id.iv_picture1:
		{
			// Photo slot 1: a two-choice dialog. Taking a photo first checks the camera
			// permission. Without it, the request is made with TAKE_PHOTO_REQUEST_CODE1, and
			// onRequestPermissionsResult launches the camera on a grant. With it, the camera
			// starts at once. Choosing from the gallery launches ACTION_PICK on external images.
			AlertDialog.Builder b=new AlertDialog.Builder(this);

			final AlertDialog dialog=b.create();

			LayoutInflater mInflater = LayoutInflater.from(this);
			View v=mInflater.inflate(R.layout.picture_choose_kind_layout, null);
			dialog.setView(v,0,0,0,0);

			TextView tv_takePhoto=(TextView) v.findViewById(R.id.tv_takePhoto);
			TextView tv_choosePhoto=(TextView) v.findViewById(R.id.tv_choosePhoto);

			tv_takePhoto.setText("拍照");
			tv_choosePhoto.setText("从相册选择");

			dialog.show();
			tv_takePhoto.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					dialog.dismiss();

					if (ContextCompat.checkSelfPermission(Activity_KHFW.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(Activity_KHFW.this, new String[]{Manifest.permission.CAMERA}, TAKE_PHOTO_REQUEST_CODE1);

					} else {

						Intent intent = new Intent();
						intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_CAMERA1);
					}
				}
			});

			tv_choosePhoto.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					dialog.dismiss();

					Intent intent = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_LIBRARY1);
				}
			});
		}
		break;
		case R.id.iv_picture2:
		{
			// Same flow as slot 1, with slot 2's permission and result codes, so the picture lands
			// in iv_picture2 and image2.
			AlertDialog.Builder b=new AlertDialog.Builder(this);

			final AlertDialog dialog=b.create();

			LayoutInflater mInflater = LayoutInflater.from(this);
			View v=mInflater.inflate(R.layout.picture_choose_kind_layout, null);
			dialog.setView(v,0,0,0,0);

			TextView tv_takePhoto=(TextView) v.findViewById(R.id.tv_takePhoto);
			TextView tv_choosePhoto=(TextView) v.findViewById(R.id.tv_choosePhoto);

			tv_takePhoto.setText("拍照");
			tv_choosePhoto.setText("从相册选择");

			dialog.show();
			tv_takePhoto.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					dialog.dismiss();

					if (ContextCompat.checkSelfPermission(Activity_KHFW.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(Activity_KHFW.this, new String[]{Manifest.permission.CAMERA}, TAKE_PHOTO_REQUEST_CODE2);

					} else {

						Intent intent = new Intent();
						intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_CAMERA2);
					}
				}
			});

			tv_choosePhoto.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					dialog.dismiss();

					Intent intent = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_LIBRARY2);
				}
			});
		}
		break;
		case R.id.iv_picture3:
		{
			// Same flow as slot 1, with slot 3's permission and result codes, so the picture lands
			// in iv_picture3 and image3.
			AlertDialog.Builder b=new AlertDialog.Builder(this);

			final AlertDialog dialog=b.create();

			LayoutInflater mInflater = LayoutInflater.from(this);
			View v=mInflater.inflate(R.layout.picture_choose_kind_layout, null);
			dialog.setView(v,0,0,0,0);

			TextView tv_takePhoto=(TextView) v.findViewById(R.id.tv_takePhoto);
			TextView tv_choosePhoto=(TextView) v.findViewById(R.id.tv_choosePhoto);

			tv_takePhoto.setText("拍照");
			tv_choosePhoto.setText("从相册选择");

			dialog.show();
			tv_takePhoto.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					dialog.dismiss();

					if (ContextCompat.checkSelfPermission(Activity_KHFW.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(Activity_KHFW.this, new String[]{Manifest.permission.CAMERA}, TAKE_PHOTO_REQUEST_CODE3);

					} else {

						Intent intent = new Intent();
						intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_CAMERA3);
					}
				}
			});

			tv_choosePhoto.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					dialog.dismiss();

					Intent intent = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_LIBRARY3);
				}
			});
		}
		break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy()
	{
		//关闭仍在显示的加载框，之后的回调不再关闭已脱离窗口的对话框
		if(dialogloading!=null)
		{
			dialogloading.dismiss();
		}
		super.onDestroy();
	}

	public void activity_khfw_textview_myappointment(View view)
	{
		// Takes a View parameter, the signature layout-declared click handlers need; opens the
		// appointments list.
		startActivity(new Intent(this, Activity_MyAppointment.class));
	}

	public void activity_khfw_textview_company(View view)
	{
		// Passes the current address text under "dizhi".
		startActivity(new Intent(this, Activity_Company.class).putExtra("dizhi", et_dz.getText().toString()));
	}

	public void activity_khfw_textview_appointment(View view)
	{
		// Starts the appointment screen with an empty JSON object under "json" and the current
		// address under "dizhi".
		startActivity(new Intent(this, Activity_Appointment.class).putExtra("json", "{}").putExtra("dizhi", et_dz.getText().toString()));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// Maps each slot's permission code to that slot's camera launch, so a grant resumes the
		// capture the user asked for. Denial or a cancelled request, which gives empty arrays,
		// shows a toast. Other codes go to super.
		switch (requestCode) {
			case TAKE_PHOTO_REQUEST_CODE1: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent intent = new Intent();
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_CAMERA1);


				} else {
					Toast.makeText(Activity_KHFW.this, "CAMERA PERMISSION DENIED",
							Toast.LENGTH_SHORT).show();
				}
				return;
			}
			case TAKE_PHOTO_REQUEST_CODE2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent intent = new Intent();
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_CAMERA2);


				} else {
					Toast.makeText(Activity_KHFW.this, "CAMERA PERMISSION DENIED",
							Toast.LENGTH_SHORT).show();
				}
				return;
			}
			case TAKE_PHOTO_REQUEST_CODE3: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent intent = new Intent();
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_CAMERA3);

				} else {
					Toast.makeText(Activity_KHFW.this, "CAMERA PERMISSION DENIED",
							Toast.LENGTH_SHORT).show();
				}
				return;
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// This guard covers every request code, including both pickers. Any cancel or missing data
		// shows the failure toast and leaves the form unchanged.
		if (data == null || resultCode != RESULT_OK)
		{
			Toast.makeText(Activity_KHFW.this, "选取失败请重试", Toast.LENGTH_SHORT).show();
			return;
		}
		
		switch (requestCode)
		{
		case REQUEST_GET_PICTURE_FROM_CAMERA1:
		{
			// With no output URI given, the camera returns a small bitmap in the "data" extra. It
			// is shown unscaled and encoded as is.
			bitmap1 = (Bitmap) data.getExtras().get("data");
			if(bitmap1 !=null)
			{
				iv_picture1.setImageBitmap(bitmap1);
				image1= AppUtils.getBitmapByte(bitmap1);
			}
		}
		break;
		case REQUEST_GET_PICTURE_FROM_CAMERA2:
		{
			bitmap2 = (Bitmap) data.getExtras().get("data");
			if(bitmap2 !=null)
			{
				iv_picture2.setImageBitmap(bitmap2);
				image2= AppUtils.getBitmapByte(bitmap2);
			}
		}
		break;
		case REQUEST_GET_PICTURE_FROM_CAMERA3:
		{
			bitmap3 = (Bitmap) data.getExtras().get("data");
			if(bitmap3 !=null)
			{
				iv_picture3.setImageBitmap(bitmap3);
				image3= AppUtils.getBitmapByte(bitmap3);
			}
		}
		break;
		case REQUEST_GET_PICTURE_FROM_LIBRARY1:
		{
			// Looks up the file path through the DATA column. The path stays null when the cursor
			// has no row or lacks that column. A null cursor skips the slot without any message.
			Uri selectedImage = data.getData();

			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			if (cursor != null)
			{
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
				cursor.close();

				// When decoding yields no bitmap, the toast is shown and break leaves the switch
				// with image1 unchanged.
				bitmap1 = BitmapFactory.decodeFile(picturePath);
				if(bitmap1 ==null)
				{
					Toast.makeText(Activity_KHFW.this, "选取失败请重试", Toast.LENGTH_SHORT).show();
					break;
				}
				// Only the preview is scaled to 80 by 80; the full-size bitmap is what gets
				// encoded for upload.
				Bitmap bm=AppUtils.zoomImg(bitmap1, 80, 80);
				iv_picture1.setImageBitmap(bm);
				image1= AppUtils.getBitmapByte(bitmap1);
			}
		}
		break;
		case REQUEST_GET_PICTURE_FROM_LIBRARY2:
		{
			// Same path-lookup and decode as slot 1, for slot 2.
			Uri selectedImage = data.getData();

			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			if (cursor != null)
			{
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
				cursor.close();

				bitmap2 = BitmapFactory.decodeFile(picturePath);
				if(bitmap2 ==null)
				{
					Toast.makeText(Activity_KHFW.this, "选取失败请重试", Toast.LENGTH_SHORT).show();
					break;
				}
				Bitmap bm=AppUtils.zoomImg(bitmap2, 80, 80);
				iv_picture2.setImageBitmap(bm);
				image2= AppUtils.getBitmapByte(bitmap2);
			}
		}
		break;
		case REQUEST_GET_PICTURE_FROM_LIBRARY3:
		{
			// Same path-lookup and decode as slot 1, for slot 3.
			Uri selectedImage = data.getData();

			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			if (cursor != null)
			{
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
				cursor.close();

				bitmap3 = BitmapFactory.decodeFile(picturePath);
				if(bitmap3 ==null)
				{
					Toast.makeText(Activity_KHFW.this, "选取失败请重试", Toast.LENGTH_SHORT).show();
					break;
				}
				Bitmap bm=AppUtils.zoomImg(bitmap3, 80, 80);
				iv_picture3.setImageBitmap(bm);
				image3= AppUtils.getBitmapByte(bitmap3);
			}
		}
		break;
		case 0:
		{
			if(data==null)
			{
				Toast.makeText(Activity_KHFW.this, "选取失败请重试", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// Code 0 is the type picker. "select" becomes bxId, which the submit sends as
				// bxlx, and "show" is the label shown to the user.
				bxId=data.getStringExtra("select");
				String show=data.getStringExtra("show");
				tv_showKind.setText(show);
			}
		}
		break;
		case RequestYHKHCode:
		{
			if(data==null)
			{
				Toast.makeText(Activity_KHFW.this, "选取失败请重试", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// the selected value here is the address, not the repair type id
				String select=data.getStringExtra("select");
				String show=data.getStringExtra("show");
				// An empty or missing label leaves both fields as they were.
				if(!("".equals(show))&&show!=null)
				{
					// The label is built as card-name in the handler, so the part before the first
					// '-' is the card number; for example, "A12-X" gives "A12".
					et_yhbh.setText(show.split("-")[0]);
					et_dz.setText(select);
				}
			}
		}
		break;
		}
		
	}

	@Override
	public void callBack(Object obj)
	{
		// Both bean replies share this method, so the dialog is dismissed first and the bean's
		// type then picks the branch.
		dialogloading.dismiss();
		if(obj instanceof GetBXKindBean)
		{
			GetBXKindBean getSaleBean= (GetBXKindBean) obj;

			// "001" is the success code the shown code checks for both bean types.
			if("001".equals(getSaleBean.getCode()))
			{
				// Each result becomes a map with "id" and "name". The list's toString, for example
				// "[{id=3, name=abc}]", is passed as text, and the "id" and "name" extras tell the
				// picker which keys to read. The picker returns with request code 0.
				List<Map<String,String>> listKind=new ArrayList<>();
				for(int i=0;i<getSaleBean.getResults().size();i++)
				{
					Map<String,String> map=new HashMap<>();
					map.put("id",String.valueOf(getSaleBean.getResults().get(i).getId()));
					map.put("name",String.valueOf(getSaleBean.getResults().get(i).getName()));
					listKind.add(map);
				}

				Intent intent = new Intent();
				intent.setClass(Activity_KHFW.this, Activity_Select_List.class);
				intent.putExtra("select", "");
				intent.putExtra("show", "");
				intent.putExtra("list", listKind.toString());
				intent.putExtra("id", "id");
				intent.putExtra("name", "name");
				startActivityForResult(intent, 0);
				activity_drawing_enter();
			}
			else
			{
				Toast.makeText(Activity_KHFW.this, getSaleBean.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
		else if(obj instanceof BXBean)
		{
			BXBean getSaleBean= (BXBean) obj;
			// On success the screen shows a toast and closes; on failure it shows the server's
			// message and keeps the form for a retry.
			if("001".equals(getSaleBean.getCode()))
			{
				Toast.makeText(Activity_KHFW.this, "提交成功", Toast.LENGTH_SHORT).show();
				finish();
				activity_drawing_exit();
			}
			else
			{
				Toast.makeText(Activity_KHFW.this, getSaleBean.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	@Override
	public void callBackWithException(Exception ex, String message)
	{
		// The exception and message are not shown to the user; only a generic toast appears.
		dialogloading.dismiss();
		Toast.makeText(Activity_KHFW.this, "服务器连接异常", Toast.LENGTH_SHORT).show();
	}
	
	/*****************************************自定义内部类**************************************/
	
	/**
	 * 登录接口 链接线程
	 */
	private class mobile_login extends Thread
	{
		/**
		 * Posts a JSON name and password to the saved ServerURL plus "/login". On HTTP 200 it
		 * reads sessionKey and token from the "data" object and sends MSG_HIDDEN_MO_LOGIN with the
		 * whole body. A non-200 status or any exception sends MSG_HIDDEN_LOADING_ERROR instead.
		 */
		public void run()
		{
			HttpClient httpclient = new DefaultHttpClient();  
		    
			JSONObject jsonobject = new JSONObject();
		    JSONObject jsonobject1 = new JSONObject();
		    
		    HttpPost httppost = new HttpPost(getSharedPreferences("HX", Context.MODE_PRIVATE).getString("ServerURL", "http://203.0.113.10:7788/system-charge") + "/login");
		    
		    try
			{
		    	jsonobject_web = new JSONObject();
		    	jsonobject_web.put("name","YOUR_USERNAME");
		    	jsonobject_web.put("pass", "YOUR_PASSWORD");
			    StringEntity s = new StringEntity(jsonobject_web.toString(), "UTF-8");  
			    s.setContentEncoding("UTF-8");
			    s.setContentType("application/json");
			    httppost.setEntity(s);  
			    // 30 seconds to connect and 60 seconds to wait for data; the other threads use the
			    // same limits.
			    httppost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httppost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
			    HttpResponse httpresponse = httpclient.execute(httppost);  
			    if (httpresponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
			    {
			    	HttpEntity entity = httpresponse.getEntity();
					
					jsonobject = new JSONObject(EntityUtils.toString(entity));
					// If "data" is missing, the "{}" default parses to an empty object and both
					// keys read as "".
					jsonobject1=new JSONObject(jsonobject.optString("data","{}"));
					
					sessionKey = jsonobject1.optString("__k__");
					token = jsonobject1.optString("__token__");
					
					Message message=new Message();
					message.what=MSG_HIDDEN_MO_LOGIN;
					Bundle bundle=new Bundle();  
			        bundle.putString("result",jsonobject.toString());  
			        message.setData(bundle);
					handler.sendMessage(message);
			    }
			    else
			    {
			    	System.out.println("失败如404");
			    	Message message=new Message();
					message.what=MSG_HIDDEN_LOADING_ERROR;
					handler.sendMessage(message);
			    }
			}
		    catch (Exception e)
			{
		    	System.out.println("网络连接异常");
				e.printStackTrace();
				Message message=new Message();
				message.what=MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(message);
			}
		}
	}

	/**
	 * web端获取保修类别 链接线程
	 */
	static class mobile_get_kind_of_maintain extends Thread
	{
		WeakReference<Activity_KHFW> outerClass;

		mobile_get_kind_of_maintain(Activity_KHFW activity)
		{
			outerClass = new WeakReference<>(activity);
		}

		/**
		 * Static and weakly referenced, so the thread does not hold the activity. It posts
		 * {"zdbh": ...} with the session headers and sends the body back as
		 * MSG_HIDDEN_LOADING_MAINTAIN_KIND, or MSG_HIDDEN_LOADING_ERROR on a non-200 status or an
		 * exception.
		 */
		public void run()
		{
			Activity_KHFW activity=outerClass.get();

			HttpResponse httpresponse = null;

			activity.jsonobject_web = new JSONObject();
		     HttpPost httppost = new HttpPost(Config.WEB_MOBILE_GET_BX_KIND);

		    try
			{
		    	activity.jsonobject_web.put("zdbh","KFGL_GDGL_RWLB");

			    StringEntity s = new StringEntity(activity.jsonobject_web.toString(), "UTF-8");
			    s.setContentEncoding("UTF-8");
			    s.setContentType("application/json");
			    httppost.setEntity(s);
			    httppost.setHeader("__k__",activity.sessionKey);
			    httppost.setHeader("__token__",activity.token);
			    httppost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httppost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
			    httpresponse = new DefaultHttpClient().execute(httppost);
			    if (200 == httpresponse.getStatusLine().getStatusCode())
			    {
					Message message=new Message();
					message.what=MSG_HIDDEN_LOADING_MAINTAIN_KIND;
					Bundle bundle=new Bundle();  
			        bundle.putString("result", EntityUtils.toString(httpresponse.getEntity()));  
			        message.setData(bundle);
			        activity.handler.sendMessage(message);
			    }
			    else
			    {
			    	System.out.println("失败如404");
			    	Message message=new Message();
			    	message.what=MSG_HIDDEN_LOADING_ERROR;
			    	activity.handler.sendMessage(message);
			    }
			}
		    catch (Exception e)
			{
		    	System.out.println("网络连接异常");
				e.printStackTrace();
				Message message=new Message();
				message.what=MSG_HIDDEN_LOADING_ERROR;
				activity.handler.sendMessage(message);
			}
		}
	}
	
	/**
	 * web端获取提交报修请求 链接线程
	 */
	private class mobile_commit extends Thread
	{
		/**
		 * Sends a PUT to the saved ServerURL, or Config.ServerDefaultURL, plus
		 * Config.WEB_MOBILE_COMMIT. The body is JSON built from the form's text and the session
		 * headers go along. The body comes back as MSG_HIDDEN_LOADING_MAINTAIN_COMMIT, or
		 * MSG_HIDDEN_LOADING_ERROR on failure.
		 */
		public void run()
		{
			HttpResponse httpresponse = null;

			jsonobject_web = new JSONObject();
		     HttpPut httppost = new HttpPut(getSharedPreferences("HX", Context.MODE_PRIVATE).getString("ServerURL", Config.ServerDefaultURL) + Config.WEB_MOBILE_COMMIT);
			
			try
			{
		    	// mRwlb carries the type label shown on screen, not bxId.
		    	jsonobject_web.put("mRwlb", tv_showKind.getText().toString());//任务类别
				jsonobject_web.put("mComplaintype", "手机");//申告反映途径
				jsonobject_web.put("mLinkman", et_xm.getText().toString());//用户名称
				jsonobject_web.put("mLinktel", et_dh.getText().toString());//联系电话
				jsonobject_web.put("mAddress", et_dz.getText().toString());//用热地址
				jsonobject_web.put("mYhkh", et_yhbh.getText().toString());//用户卡号
				jsonobject_web.put("mDispatchcontent", et_nr.getText().toString());//问题描述
			    StringEntity s = new StringEntity(jsonobject_web.toString(), "UTF-8");
			    s.setContentEncoding("UTF-8");
			    s.setContentType("application/json");
			    httppost.setEntity(s);
			    httppost.setHeader("__k__",sessionKey);
			    httppost.setHeader("__token__",token);
			    httppost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httppost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
			    httpresponse = new DefaultHttpClient().execute(httppost);
			    if (200 == httpresponse.getStatusLine().getStatusCode())
			    {
					Message message=new Message();
					message.what=MSG_HIDDEN_LOADING_MAINTAIN_COMMIT;
					Bundle bundle=new Bundle();  
			        bundle.putString("result", EntityUtils.toString(httpresponse.getEntity()));  
			        message.setData(bundle);
					handler.sendMessage(message);
			    }
			    else
			    {
			    	System.out.println("失败如404");
			    	Message message=new Message();
					message.what=MSG_HIDDEN_LOADING_ERROR;
					handler.sendMessage(message);
			    }
			}
		    catch (Exception e)
			{
		    	System.out.println("网络连接异常");
				e.printStackTrace();
				Message message=new Message();
				message.what=MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(message);
			}
		}
	}
	
	/**
	 * web端获取绑定户号列表 链接线程
	 */
	private class mobile_binding_list extends Thread
	{
		/**
		 * Posts appUserId, form-encoded as UTF-8 from the saved "ID" (empty if absent), to the
		 * account-list endpoint. The body comes back as MSG_HIDDEN_LOADING_BINDING_LIST, or
		 * MSG_HIDDEN_LOADING_ERROR on failure.
		 */
		public void run()
		{
			HttpResponse httpresponse = null;

		     HttpPost httppost = new HttpPost(getSharedPreferences("HX", Context.MODE_PRIVATE).getString("ServerURL", "http://203.0.113.10:7788/system-charge")+Config.WEB_MOBILE_BINDING_LIST);

		     List<NameValuePair> parameter = new ArrayList<NameValuePair>();
		     parameter.add(new BasicNameValuePair("appUserId",sharedpreferences.getString("ID", "")));

			try
			{
				httppost.setEntity(new UrlEncodedFormEntity(parameter, HTTP.UTF_8));
			    httppost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httppost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
			    httpresponse = new DefaultHttpClient().execute(httppost);
			    if (200 == httpresponse.getStatusLine().getStatusCode())
			    {
					Message message=new Message();
					message.what=MSG_HIDDEN_LOADING_BINDING_LIST;
					Bundle bundle=new Bundle();  
			        bundle.putString("result", EntityUtils.toString(httpresponse.getEntity()));  
			        message.setData(bundle);
					handler.sendMessage(message);
			    }
			    else
			    {
			    	System.out.println("失败如404");
			    	Message message=new Message();
					message.what=MSG_HIDDEN_LOADING_ERROR;
					handler.sendMessage(message);
			    }
			}
		    catch (Exception e)
			{
		    	System.out.println("网络连接异常");
				e.printStackTrace();
				Message message=new Message();
				message.what=MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(message);
			}
		}
	}
	
	/**
	 * 异步
	 */
	static class MHandler extends Handler
	{
		WeakReference<Activity_KHFW> outerClass;

		MHandler(Activity_KHFW activity)
		{
			outerClass = new WeakReference<>(activity);
		}

		/**
		 * Runs on the handler's looper, so it can touch views and start activities. A message that
		 * arrives after the activity has been collected is dropped. Each result case treats
		 * "success" as the string "true"; optString also gives "true" for a JSON boolean true.
		 */
		public void handleMessage(Message msg)
		{
			Activity_KHFW activity=outerClass.get();
			if(activity==null)
			{
				return;
			}

			Bundle bundle;

			JSONObject jsonobject=new JSONObject();
			JSONArray jsonarray=new  JSONArray();

			String result,success,message_result;
			List<Map<String,String>> list_web;
			switch (msg.what)
			{
			// A successful login chains straight into the kind-list thread. The loading dialog
			// stays open here and is dismissed when the kind result arrives.
			case MSG_HIDDEN_MO_LOGIN:
			{
				bundle=msg.getData();
				result=bundle.getString("result");
				try
				{
					jsonobject=new JSONObject(result);
					success=jsonobject.optString("success");
					message_result=jsonobject.optString("message");

					if("true".equals(success))
					{
						new mobile_get_kind_of_maintain(activity).start();
					}
					else
					{
						Toast.makeText(activity, message_result, Toast.LENGTH_SHORT).show();
					}
				}
				catch (JSONException e)
				{
					Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT).show();
				}
				catch (Exception e)
				{
					Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
				}
			}
			break;
			case MSG_HIDDEN_LOADING_MAINTAIN_KIND:
			{
				// The dialog is dismissed before parsing, so a parse failure still closes it.
				activity.dialogloading.dismiss();

				bundle=msg.getData();
				result=bundle.getString("result");
				try
				{
					jsonobject=new JSONObject(result);
					success=jsonobject.optString("success");
					message_result=jsonobject.optString("message");

					if("true".equals(success))
					{
						// If "data" is missing, the array is null, and the toString call below
						// throws into the general catch, which shows its toast.
						jsonarray=jsonobject. optJSONArray("data");

						Intent intent = new Intent();
						intent.setClass(activity, Activity_Select_List.class);
						intent.putExtra("select", "");
						intent.putExtra("show", "");
						intent.putExtra("list", jsonarray.toString());
						// "id" and "name" are both "mc", so the picker's returned value and label
						// are the same field, and bxId becomes that "mc" value.
						intent.putExtra("id", "mc");
						intent.putExtra("name", "mc");
						activity.startActivityForResult(intent, 0);
						activity.activity_drawing_enter();
					}
					else
					{
						Toast.makeText(activity, message_result, Toast.LENGTH_SHORT).show();
					}
				}
				catch (JSONException e)
				{
					Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT).show();
				}
				catch (Exception e)
				{
					Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
				}
			}
			break;
			case MSG_HIDDEN_LOADING_MAINTAIN_COMMIT:
			{
				activity.dialogloading.dismiss();

				bundle=msg.getData();
				result=bundle.getString("result");
				try
				{
					jsonobject=new JSONObject(result);
					success=jsonobject.optString("success");
					message_result=jsonobject.optString("message");

					if("true".equals(success))
					{
						// Success shows the server's own message, then closes the screen.
						Toast.makeText(activity, message_result, Toast.LENGTH_SHORT).show();
						
						activity.finish();
						activity.activity_drawing_exit();
					}
					else
					{
						Toast.makeText(activity, message_result, Toast.LENGTH_SHORT).show();
					}
				}
				catch (JSONException e)
				{
					Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT).show();
				}
				catch (Exception e)
				{
					Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
				}
			}
			break;

			case MSG_HIDDEN_LOADING_BINDING_LIST:
			{
				activity.dialogloading.dismiss();
				
				bundle=msg.getData();
				result=bundle.getString("result");
				try
				{
					jsonobject=new JSONObject(result);
					success=jsonobject.optString("success");
					message_result=jsonobject.optString("message");

					if("true".equals(success))
					{
						jsonarray=jsonobject. optJSONArray("data");
						
						// Each account becomes a map with id set to the address and name set to
						// card-name, both wrapped in single quotes. For yrdz "Road 5", yhkh "A12"
						// and yhmc "X", the map is {id='Road 5', name='A12-X'}. The picker result
						// lands in the RequestYHKHCode case.
						list_web=new ArrayList<Map<String,String>>();
						for (int i=0;i<jsonarray.length();i++)
						{
							Map<String,String> map=new HashMap<String,String>();
							map.put("id", "'"+jsonarray.optJSONObject(i).optString("yrdz")+"'");
							map.put("name", "'"+jsonarray.optJSONObject(i).optString("yhkh")+"-"+jsonarray.optJSONObject(i).optString("yhmc")+"'");
							list_web.add(map);
						}
						
						Intent intent = new Intent();
						intent.setClass(activity, Activity_Select_List.class);
						intent.putExtra("select", "");
						intent.putExtra("show", "");
						intent.putExtra("list", list_web.toString());
						intent.putExtra("id", "id");
						intent.putExtra("name", "name");
						activity.startActivityForResult(intent, RequestYHKHCode);
						activity.activity_drawing_enter();
					}
					else
					{
						Toast.makeText(activity, message_result, Toast.LENGTH_SHORT).show();
					}
				}
				catch (JSONException e)
				{
					Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT).show();
				}
				catch (Exception e)
				{
					Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
				}
				
			}
			break;
			
			case MSG_SHOW_LOADING:
			{
				// A new non-cancelable dialog is made every time, so it stays up until a result
				// case or callback dismisses it.
				activity.dialogloading = new DialogLoading(activity);
				activity.dialogloading.setCancelable(false);
				activity.dialogloading.setCanceledOnTouchOutside(false);
				activity.dialogloading.show();
			}
			break;
			case MSG_HIDDEN_LOADING_ERROR:
			{
				// Covers non-200 replies and exceptions from every request thread with one generic
				// toast.
				activity.dialogloading.dismiss();
				Toast.makeText(activity, "连接失败，请重试！", Toast.LENGTH_SHORT).show();
			}
			break;
			}
		}
	}

}
