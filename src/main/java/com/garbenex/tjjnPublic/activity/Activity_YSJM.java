/*
 * Collects a contact phone, a pickup address and one proof photo for the account shown from the
 * Intent extras "yhkh", "yrdz" and "yhmc", then submits them after a confirmation. The photo comes
 * from the camera, behind a runtime permission check, or from the gallery. onActivityResult turns
 * it into a preview plus the encoded string image1. The submit hands a form map to NetworkUtils,
 * and the answer arrives in callBack or callBackWithException on this same object. Every exit goes
 * through activityback, which returns RESULT_OK with an "isTrue" extra that tells the caller
 * whether the server accepted the request.
 */
package com.garbenex.tjjnPublic.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.beans.BindAgainBean;
import com.garbenex.tjjnPublic.config.Config;
import com.garbenex.tjjnPublic.config.DialogLoading;
import com.garbenex.tjjnPublic.interfaces.NetWorkCallBack;
import com.garbenex.tjjnPublic.utils.AppUtils;
import com.garbenex.tjjnPublic.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class Activity_YSJM extends Activity implements View.OnClickListener, NetWorkCallBack {

	/**
	 * The permission code 0 and the activity-result codes 1 and 2 must stay distinct, because
	 * onRequestPermissionsResult and onActivityResult branch on them.
	 */
	private final static int TAKE_PHOTO_REQUEST_CODE1 = 0;
	private final static int REQUEST_GET_PICTURE_FROM_CAMERA1 = 1;
	private final static int REQUEST_GET_PICTURE_FROM_LIBRARY1 = 2;
	private SharedPreferences sharedpreferences;
	private DialogLoading dialogloading = null;
	private EditText et_lxdh, et_qjdz;
	private TextView tv_yhkh, tv_yrdz, tv_yhmc;
	/**
	 * Holds the encoded photo from AppUtils.getBitmapByte. It stays null until a photo is picked,
	 * blocks submit while null or empty, and is sent as "dataimage".
	 */
	private String image1;
	private ImageView iv_picture1;
	private Button btn_sure;
	private ImageButton ib_Goback;
	/**
	 * The last decoded photo, overwritten on each pick.
	 */
	private Bitmap bitmap1;
	/**
	 * Returned to the caller as the "isTrue" extra. It becomes true only after the server reports
	 * success.
	 */
	private boolean isTrue = false;

	public void activity_drawing_enter() {
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public void activity_drawing_exit() {
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ysjm);
		sharedpreferences = getSharedPreferences("HX", MODE_PRIVATE);
		ib_Goback = (ImageButton) findViewById(R.id.activity_ysjm_imagebutton);
		ib_Goback.setOnClickListener(this);
		btn_sure = (Button) findViewById(R.id.activity_ysjm_button);
		btn_sure.setOnClickListener(this);
		tv_yhkh = (TextView) findViewById(R.id.activity_ysjm_button_textview_yhkh);
		tv_yrdz = (TextView) findViewById(R.id.activity_ysjm_button_textview_yrdz);
		tv_yhmc = (TextView) findViewById(R.id.activity_ysjm_button_textview_yhmc);
		et_lxdh = (EditText) findViewById(R.id.activity_ysjm_button_edittext_lxdh);
		et_qjdz = (EditText) findViewById(R.id.activity_ysjm_button_edittext_qjdz);
		iv_picture1 = (ImageView) findViewById(R.id.iv_picture1);
		iv_picture1.setOnClickListener(this);
		// One loading dialog is built here and reused for every submit. It cannot be cancelled, so
		// it stays up until one of the two network callbacks dismisses it.
		dialogloading = new DialogLoading(this);
		dialogloading.setCancelable(false);
		dialogloading.setCanceledOnTouchOutside(false);
		Intent intent = getIntent();
		tv_yhkh.setText(intent.getStringExtra("yhkh"));
		tv_yrdz.setText(intent.getStringExtra("yrdz"));
		tv_yhmc.setText(intent.getStringExtra("yhmc"));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the camera-permission code is handled here. A grant continues into the camera with
		// REQUEST_GET_PICTURE_FROM_CAMERA1, the same takePhoto value choosePic is given; a denial
		// only shows a toast and picks no photo.
		if (requestCode == TAKE_PHOTO_REQUEST_CODE1) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent();
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_CAMERA1);
			} else {
				Toast.makeText(this, "CAMERA PERMISSION DENIED", Toast.LENGTH_SHORT).show();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * The request codes are passed in, so the one picker can route results for any image slot. If
	 * camera permission is missing, the camera launch is deferred to onRequestPermissionsResult
	 * after the system prompt. The gallery path uses ACTION_PICK on external images and needs no
	 * check.
	 */
	private void choosePic(final int permissionCode, final int takePhoto, final int choosePhoto) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		// 加载自定义View
		View view = LayoutInflater.from(this).inflate(R.layout.picture_choose_kind_layout, null);
		// Zero spacing lets the custom layout fill the dialog.
		dialog.setView(view, 0, 0, 0, 0);
		TextView tv_takePhoto = (TextView) view.findViewById(R.id.tv_takePhoto);
		TextView tv_choosePhoto = (TextView) view.findViewById(R.id.tv_choosePhoto);
		tv_takePhoto.setText("拍照");
		tv_choosePhoto.setText("从相册选择");
		// 显示
		dialog.show();

		// 为拍照按钮绑定点击事件
		tv_takePhoto.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				if (ContextCompat.checkSelfPermission(Activity_YSJM.this,
						Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(Activity_YSJM.this,
							new String[] { Manifest.permission.CAMERA }, permissionCode);
				} else {
					Intent intent = new Intent();
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, takePhoto);
				}
			}
		});
		tv_choosePhoto.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, choosePhoto);
			}
		});

	}

	/**
	 * Maps the picked Uri to a file path through the DATA column and decodes the full file. The
	 * preview shows the AppUtils.zoomImg copy made with 80, 80, while the returned string is built
	 * from the full-size bitmap. If the cursor is null or empty, lacks the column, or decoding
	 * fails, it toasts and returns image unchanged, so an earlier photo is kept.
	 */
	private String showPic(Intent data, ImageView iv, String image) {
		bitmap1 = null;
		Uri selectedImage = data.getData();
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		String picturePath = null;
		if (cursor != null) {

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			if (cursor.moveToFirst() && columnIndex >= 0) {
				picturePath = cursor.getString(columnIndex);
			}
			cursor.close();
		}
		if (picturePath != null) {
			bitmap1 = BitmapFactory.decodeFile(picturePath);
		}
		if (bitmap1 != null) {
			Bitmap bm = AppUtils.zoomImg(bitmap1, 80, 80);
			// 显示图片
			iv.setImageBitmap(bm);

			return AppUtils.getBitmapByte(bitmap1);
		}
		// 取不到图片：原图不变
		Toast.makeText(this, "选取失败请重试", Toast.LENGTH_SHORT).show();
		return image;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For any request code, cancelling or receiving no data only shows a toast and leaves the
		// current photo as it is.
		if (data == null || resultCode != RESULT_OK) {
			Toast.makeText(this, "选取失败请重试", Toast.LENGTH_SHORT).show();
			return;
		}

		switch (requestCode) {
		// 从相机
		case REQUEST_GET_PICTURE_FROM_CAMERA1:
			// With no output Uri given, the camera returns only a small bitmap in the "data"
			// extra, and that bitmap is both shown and encoded.
			bitmap1 = (Bitmap) data.getExtras().get("data");
			if (bitmap1 != null) {
				iv_picture1.setImageBitmap(bitmap1);
				image1 = AppUtils.getBitmapByte(bitmap1);
			}
			break;
		// 从相册
		case REQUEST_GET_PICTURE_FROM_LIBRARY1:
			image1 = showPic(data, iv_picture1, image1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// btn_sure is routed to this listener, so tapping it closes the screen like back and
		// returns the current isTrue.
		case R.id.activity_ysjm_button:
			activityback();
			break;
		case R.id.activity_ysjm_imagebutton:
			activityback();
			break;
		case R.id.iv_picture1:
			choosePic(TAKE_PHOTO_REQUEST_CODE1, REQUEST_GET_PICTURE_FROM_CAMERA1, REQUEST_GET_PICTURE_FROM_LIBRARY1);
			break;
		}
	}

	/**
	 * Checks the phone, the address and then the photo, stopping at the first gap with a toast.
	 * For example, with both fields filled but no photo, it shows "请添加证明材料照片". Only when all three
	 * pass does it open the confirmation.
	 */
	public void activity_ysjm_button_ok(View view) {
		if (et_lxdh.getText().toString().length() == 0) {
			Toast.makeText(this, "请输入联系电话！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (et_qjdz.getText().toString().length() == 0) {
			Toast.makeText(this, "请输入取件地址！", Toast.LENGTH_SHORT).show();
			return;
		}
		if ("".equals(image1) || image1 == null) {
			Toast.makeText(this, "请添加证明材料照片", Toast.LENGTH_SHORT).show();
			return;
		}
		showDialog();
	}

	private void showDialog() {

		View view = LayoutInflater.from(this).inflate(R.layout.activity_dialog, null);
		final Dialog alertdialog = new Dialog(this, R.style.dialog);
		alertdialog.setContentView(view);
		Window win = alertdialog.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.alpha = 0.9f;
		win.setAttributes(lp);
		alertdialog.setCanceledOnTouchOutside(false);
		// This confirmation can be closed with the back key, which only dismisses it without
		// submitting.
		alertdialog.setCancelable(true);
		alertdialog.show();
		TextView alertdialog_textview_title = (TextView) view.findViewById(R.id.activity_dialog_textview_title);
		TextView alertdialog_textview_message = (TextView) view.findViewById(R.id.activity_dialog_textview_message);
		Button button_yes = (Button) view.findViewById(R.id.activity_dialog_button_yes);
		Button Button_no = (Button) view.findViewById(R.id.activity_dialog_button_no);
		alertdialog_textview_title.setText("提示");
		alertdialog_textview_message.setText("确定提交过户申请吗？");
		button_yes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertdialog.dismiss();
				// The loading dialog is shown before the request starts, and callBack or
				// callBackWithException closes it.
				dialogloading.show();
				// "ywlx" and "ywly" are fixed values sent with every submit. The server base is
				// read from the "HX" preferences again each time.
				Map<String, String> map = new HashMap<>();

				map.put("yhkh", tv_yhkh.getText().toString());
				map.put("ywlx", "4");
				map.put("ywly", "掌上用热");
				map.put("userid", sharedpreferences.getString("ID", ""));
				map.put("lxdha", et_lxdh.getText().toString());
				map.put("qjdz", et_qjdz.getText().toString());
				map.put("dataimage", image1);
				// This activity is passed as both the context and the callback, and
				// BindAgainBean.class is the type that callBack checks the answer against.
				NetworkUtils.getNetWorkDataPostNotChange(Activity_YSJM.this,
						getSharedPreferences("HX", MODE_PRIVATE).getString("ServerURL", "http://203.0.113.10:7788/system-charge") + Config.WEB_MOBILE_YWBLCOMMIT, BindAgainBean.class, Activity_YSJM.this, map);

			}
		});
		Button_no.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertdialog.dismiss();
			}
		});
	}

	@Override
	public void callBack(Object obj) {
		dialogloading.dismiss();

		// Any other object type only closes the loading dialog.
		if (obj instanceof BindAgainBean) {
			BindAgainBean getSaleBean = (BindAgainBean) obj;
			if (getSaleBean.isSuccess()) {
				Toast.makeText(Activity_YSJM.this, getSaleBean.getMessage(), Toast.LENGTH_SHORT).show();
				// isTrue is set before activityback so the returned Intent carries true.
				isTrue = true;
				activityback();
			} else {
				Toast.makeText(Activity_YSJM.this, getSaleBean.getMessage(), Toast.LENGTH_SHORT).show();
			}

		}
	}

	@Override
	public void callBackWithException(Exception ex, String message) {
		dialogloading.dismiss();
		// The toast shows String.valueOf(ex), which is "null" if no exception object is passed.
		Toast.makeText(Activity_YSJM.this, String.valueOf(ex), Toast.LENGTH_SHORT).show();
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
	public void onBackPressed() {
		activityback();
	}

	/**
	 * Every exit goes here: the back key, the top button, btn_sure and a successful submit. The
	 * result code is always RESULT_OK, so a caller must read "isTrue" to tell success from a plain
	 * exit.
	 */
	public void activityback() {
		Intent intent = new Intent();
		intent.putExtra("isTrue", isTrue);
		Activity_YSJM.this.setResult(RESULT_OK, intent);
		finish();
		activity_drawing_exit();
	}

}
