/*
 * Collects an ownership-transfer request for the household number passed in the "yhkh" extra: a
 * new owner name, a phone number, an 18-character ID number and four photos, which are then posted
 * to a server. Tapping any of the four image views opens a camera-or-gallery dialog, and the
 * result comes back through onActivityResult. There the request code picks which view shows the
 * photo and which of image1..image4 keeps the string AppUtils.getBitmapByte makes from it.
 * Submitting validates everything, asks for confirmation, sends a map through NetworkUtils, and
 * gets the reply in callBack or callBackWithException. Every finish in this class goes through
 * activityback, which hands isTrue back to the caller.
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
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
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

public class Activity_SQGH_Info extends Activity implements OnClickListener, NetWorkCallBack {
	private ImageButton ib_Goback;
	private Button btn_sure;
	private TextView tv_yhkh;//户号
	private EditText et_fzxm;//新房主姓名
	private EditText et_lxdh;//联系电话
	private EditText et_sfzh;//身份证号
	private SharedPreferences sharedpreferences;
	private DialogLoading dialogloading = null;
	private ImageView iv_picture1;
	private ImageView iv_picture2;
	private ImageView iv_card1;
	private ImageView iv_card2;

	/**
	 * The twelve codes form four groups of three, one per image slot: a permission code, a camera
	 * result code and a gallery result code. onClick passes a group to choosePic, and the two
	 * result handlers map each code back to its slot, so every code must differ from the others
	 * and from GET_CONTRACT_CODE.
	 */
	private static final int TAKE_PHOTO_REQUEST_CODE1 = 0;// 拍照
	private static final int REQUEST_GET_PICTURE_FROM_CAMERA1 = 1; // 摄像头
	private static final int REQUEST_GET_PICTURE_FROM_LIBRARY1 = 2;// 相册
	private static final int TAKE_PHOTO_REQUEST_CODE2 = 3;// 拍照
	private static final int REQUEST_GET_PICTURE_FROM_CAMERA2 = 4; // 摄像头
	private static final int REQUEST_GET_PICTURE_FROM_LIBRARY2 = 5;// 相册
	private static final int TAKE_PHOTO_REQUEST_CODE3 = 6;// 拍照
	private static final int REQUEST_GET_PICTURE_FROM_CAMERA3 = 7; // 摄像头
	private static final int REQUEST_GET_PICTURE_FROM_LIBRARY3 = 8;// 相册
	private static final int TAKE_PHOTO_REQUEST_CODE4 = 9;// 拍照
	private static final int REQUEST_GET_PICTURE_FROM_CAMERA4 = 10; // 摄像头
	private static final int REQUEST_GET_PICTURE_FROM_LIBRARY4 = 11;// 相册
	/**
	 * Image strings for slots 1 to 4: slots 1 and 2 belong to the picture views and slots 3 and 4
	 * to the card views. Each stays null until a pick succeeds, and submitting requires all four
	 * to be non-null and non-empty.
	 */
	private String image1;
	private String image2;
	private String image3;
	private String image4;
	/**
	 * The camera branches store the bitmap returned in the "data" extra here. showPic reuses
	 * bitmap1 as scratch space for every slot.
	 */
	private Bitmap bitmap1;
	private Bitmap bitmap2;
	private Bitmap bitmap3;
	private Bitmap bitmap4;
	private CheckBox checkbox;
	private TextView tv_ht;
	private static final int GET_CONTRACT_CODE = 56;
	/**
	 * Becomes true only after the server reports success, and activityback returns it to the
	 * caller.
	 */
	private boolean isTrue = false;

	/**
	 * overridePendingTransition only takes effect right after startActivity or finish, so these
	 * helpers are called immediately after those calls.
	 */
	public void activity_drawing_enter() {
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public void activity_drawing_exit() {
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sqgh_info);
		// The "HX" preferences supply the user ID and server URL that showDialog reads at submit
		// time.
		sharedpreferences = this.getSharedPreferences("HX", Context.MODE_PRIVATE);
		ib_Goback = (ImageButton) this.findViewById(R.id.activity_sqgh_info_imagebutton);
		ib_Goback.setOnClickListener(this);
		btn_sure = (Button) this.findViewById(R.id.activity_sqgh_info_button);
		btn_sure.setOnClickListener(this);
		tv_yhkh = (TextView) this.findViewById(R.id.activity_sqgh_info_button_textview_yhkh);
		et_fzxm = (EditText) this.findViewById(R.id.activity_sqgh_info_button_edittext_yhmc);
		et_lxdh = (EditText) this.findViewById(R.id.activity_sqgh_info_button_edittext_lxdh);
		et_sfzh = (EditText) this.findViewById(R.id.activity_sqgh_info_button_edittext_sfzh);
		iv_picture1 = (ImageView) this.findViewById(R.id.iv_picture1);
		iv_picture1.setOnClickListener(this);
		iv_picture2 = (ImageView) this.findViewById(R.id.iv_picture2);
		iv_picture2.setOnClickListener(this);
		iv_card1 = (ImageView) this.findViewById(R.id.iv_card1);
		iv_card1.setOnClickListener(this);
		iv_card2 = (ImageView) this.findViewById(R.id.iv_card2);
		iv_card2.setOnClickListener(this);
		checkbox = (CheckBox) this.findViewById(R.id.activity_sqgh_info_checkbox);
		tv_ht = (TextView) this.findViewById(R.id.activity_sqgh_info_textview_ht);
		// 添加下划线
		tv_ht.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		// The loading dialog cannot be dismissed by the user while a request is in flight; only
		// callBack, callBackWithException and onDestroy close it.
		dialogloading = new DialogLoading(this);
		dialogloading.setCancelable(false);
		dialogloading.setCanceledOnTouchOutside(false);

		Intent intent = getIntent();
		tv_yhkh.setText(intent.getStringExtra("yhkh"));

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == TAKE_PHOTO_REQUEST_CODE1) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent();
				// 指定开启系统相机的Action
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_CAMERA1);
			} else {
				Toast.makeText(this, "CAMERA PERMISSION DENIED", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == TAKE_PHOTO_REQUEST_CODE2) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent();
				// 指定开启系统相机的Action
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_CAMERA2);
			} else {
				Toast.makeText(this, "CAMERA PERMISSION DENIED", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == TAKE_PHOTO_REQUEST_CODE3) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent();
				// 指定开启系统相机的Action
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_CAMERA3);
			} else {
				Toast.makeText(this, "CAMERA PERMISSION DENIED", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == TAKE_PHOTO_REQUEST_CODE4) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent();
				// 指定开启系统相机的Action
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_CAMERA4);
			} else {
				Toast.makeText(this, "CAMERA PERMISSION DENIED", Toast.LENGTH_SHORT).show();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	// 拍照或者相册选择
	private void choosePic(final int permissionCode,final int takePhoto, final int choosePhoto) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		View v = LayoutInflater.from(this).inflate(R.layout.picture_choose_kind_layout, null);// 相当于是dialog的内容布局
		dialog.setView(v, 0, 0, 0, 0);
		TextView tv_takePhoto = (TextView) v.findViewById(R.id.tv_takePhoto);
		TextView tv_choosePhoto = (TextView) v.findViewById(R.id.tv_choosePhoto);

		tv_takePhoto.setText("拍照");
		tv_choosePhoto.setText("从相册选择");
		dialog.show();

		tv_takePhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (ContextCompat.checkSelfPermission(Activity_SQGH_Info.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(Activity_SQGH_Info.this, new String[] { Manifest.permission.CAMERA }, permissionCode);
				} else {
					Intent intent = new Intent();
					// 指定开启系统相机的Action
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, takePhoto);
				}
			}
		});

		tv_choosePhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, choosePhoto);
			}
		});

	}

	/**
	 * Turns the gallery Uri into a file path through the MediaStore DATA column and decodes the
	 * full file. The view shows an 80x80 scaled copy, but the returned string is built from the
	 * full-size bitmap. If the cursor is null, the column is absent, there are no rows, or
	 * decoding fails, the caller's previous value is returned with a toast, so an earlier good
	 * pick survives a failed one.
	 */
	private String showPic(Intent data, ImageView iv, String image) {
		bitmap1 = null;
		Uri selectedImage = data.getData();
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = this.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		String picturePath = null;
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			// getColumnIndex returns -1 when the provider has no such column, and reading index -1
			// would throw.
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
			iv.setImageBitmap(bm);
			return AppUtils.getBitmapByte(bitmap1);
		}
		// 取不到图片：原图不变
		Toast.makeText(this, "选取失败请重试", Toast.LENGTH_SHORT).show();
		return image;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null && resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_GET_PICTURE_FROM_CAMERA1:
				bitmap1 = (Bitmap) data.getExtras().get("data");
				if (bitmap1 != null) {
					iv_picture1.setImageBitmap(bitmap1);
					image1 = AppUtils.getBitmapByte(bitmap1);
				}
				break;
			case REQUEST_GET_PICTURE_FROM_LIBRARY1:
				image1 = showPic(data, iv_picture1, image1);
				break;
			case REQUEST_GET_PICTURE_FROM_CAMERA2:
				bitmap2 = (Bitmap) data.getExtras().get("data");
				if (bitmap2 != null) {
					iv_picture2.setImageBitmap(bitmap2);
					image2 = AppUtils.getBitmapByte(bitmap2);
				}

				break;
			case REQUEST_GET_PICTURE_FROM_LIBRARY2:
				image2 = showPic(data, iv_picture2, image2);
				break;
			case REQUEST_GET_PICTURE_FROM_CAMERA3:
				bitmap3 = (Bitmap) data.getExtras().get("data");
				if (bitmap3 != null) {
					iv_card1.setImageBitmap(bitmap3);
					image3 = AppUtils.getBitmapByte(bitmap3);
				}
				break;
			case REQUEST_GET_PICTURE_FROM_LIBRARY3:
				image3 = showPic(data, iv_card1, image3);
				break;
			case REQUEST_GET_PICTURE_FROM_CAMERA4:
				bitmap4 = (Bitmap) data.getExtras().get("data");
				if (bitmap4 != null) {
					iv_card2.setImageBitmap(bitmap4);
					image4 = AppUtils.getBitmapByte(bitmap4);
				}
				break;
			case REQUEST_GET_PICTURE_FROM_LIBRARY4:
				image4 = showPic(data, iv_card2, image4);
				break;
			case GET_CONTRACT_CODE:
				// The checkbox is only ever ticked here, never cleared, so leaving the contract
				// without agreeing keeps its current state.
				boolean iFChoose = data.getBooleanExtra("isTrue", false);
				if (iFChoose) {
					checkbox.setChecked(true);
				}
				break;
			}
		} else {
			Toast.makeText(this, "选取失败请重试", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.activity_sqgh_info_button:
			activityback();
			break;
		case R.id.activity_sqgh_info_imagebutton:
			activityback();
			break;
		case R.id.iv_picture1:
			choosePic(TAKE_PHOTO_REQUEST_CODE1, REQUEST_GET_PICTURE_FROM_CAMERA1, REQUEST_GET_PICTURE_FROM_LIBRARY1);
			break;
		case R.id.iv_picture2:
			choosePic(TAKE_PHOTO_REQUEST_CODE2,REQUEST_GET_PICTURE_FROM_CAMERA2, REQUEST_GET_PICTURE_FROM_LIBRARY2);
			break;
		case R.id.iv_card1:
			choosePic(TAKE_PHOTO_REQUEST_CODE3,REQUEST_GET_PICTURE_FROM_CAMERA3, REQUEST_GET_PICTURE_FROM_LIBRARY3);
			break;
		case R.id.iv_card2:
			choosePic(TAKE_PHOTO_REQUEST_CODE4,REQUEST_GET_PICTURE_FROM_CAMERA4, REQUEST_GET_PICTURE_FROM_LIBRARY4);
			break;
		}
	}

	/**
	 * The checks run in order and stop at the first failure with a toast. The phone only has to be
	 * non-empty, and the ID is checked by length alone: 17 or 19 characters fail, while any 18
	 * characters pass. Only when everything passes does the confirmation dialog appear.
	 */
	public void activity_sqgh_info_button_ok(View v) {
		if (!checkbox.isChecked()) {
			Toast.makeText(this, "请勾选已阅读！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (et_fzxm.getText().toString().length() == 0) {
			Toast.makeText(this, "请输入新房主姓名！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (et_lxdh.getText().toString().length() == 0) {
			Toast.makeText(this, "请输入联系电话！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (et_sfzh.getText().toString().length() != 18) {
			Toast.makeText(this, "请输入18位身份证号！", Toast.LENGTH_SHORT).show();
			return;
		}
		if ("".equals(image1) || image1 == null || "".equals(image2) || image2 == null) {
			Toast.makeText(this, "请添加身份证照片", Toast.LENGTH_SHORT).show();
			return;
		}
		if ("".equals(image3) || image3 == null || "".equals(image4) || image4 == null) {
			Toast.makeText(this, "请添加房产证照片", Toast.LENGTH_SHORT).show();
			return;
		}

		showDialog();
	}

	/**
	 * Touching outside does not close this confirmation dialog, but the back key does because it
	 * is cancelable. The window is drawn at 0.9 alpha.
	 */
	private void showDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.activity_dialog, null);
		final Dialog alertdialog = new Dialog(this, R.style.dialog);
		alertdialog.setContentView(view);
		Window dialogWindow = alertdialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.alpha = (float) 0.9;
		dialogWindow.setAttributes(lp);
		// 写入基本属性
		alertdialog.setCanceledOnTouchOutside(false);
		alertdialog.setCancelable(true);
		alertdialog.show();

		TextView title_tv = (TextView) view.findViewById(R.id.activity_dialog_textview_title);
		title_tv.setText("提示");
		TextView message_tv = (TextView) view.findViewById(R.id.activity_dialog_textview_message);
		message_tv.setText("确定提交过户申请吗？");
		Button button_yes = (Button) view.findViewById(R.id.activity_dialog_button_yes);
		button_yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertdialog.dismiss();
				dialogloading.show();
				// The map carries the form fields, the four image strings and fixed ywlx and ywly
				// values. userid falls back to an empty string when the "ID" preference is
				// missing. The URL is the "ServerURL" preference, or the default when absent, plus
				// Config.WEB_MOBILE_YWBLCOMMIT. The reply is parsed as BindAgainBean and delivered
				// to this activity's callBack.
				Map<String, String> map = new HashMap<String, String>();
				map.put("yhkh", tv_yhkh.getText().toString());
				map.put("ywlx", "5");
				map.put("ywly", "掌上用热");
				map.put("userid", sharedpreferences.getString("ID", ""));
				map.put("newyhmc", et_fzxm.getText().toString());
				map.put("lxdha", et_lxdh.getText().toString());
				map.put("sfzh", et_sfzh.getText().toString());
				map.put("cardPic1", image1);
				map.put("cardPic2", image2);
				map.put("housePic1", image3);
				map.put("housePic2", image4);
				NetworkUtils.getNetWorkDataPostNotChange(Activity_SQGH_Info.this, getSharedPreferences("HX", Context.MODE_PRIVATE).getString("ServerURL", "http://203.0.113.10:7788/system-charge") + Config.WEB_MOBILE_YWBLCOMMIT, BindAgainBean.class, Activity_SQGH_Info.this, map);
			}
		});
		Button Button_no = (Button) view.findViewById(R.id.activity_dialog_button_no);
		Button_no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertdialog.dismiss();
			}
		});
	}

	@Override
	public void callBack(Object obj) {
		dialogloading.dismiss();
		if (obj instanceof BindAgainBean) {
			BindAgainBean getSaleBean = (BindAgainBean) obj;
			if (getSaleBean.isSuccess()) {
				Toast.makeText(this, getSaleBean.getMessage(), Toast.LENGTH_SHORT).show();
				isTrue = true;
				activityback();
			} else {
				Toast.makeText(this, getSaleBean.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void callBackWithException(Exception ex, String message) {
		dialogloading.dismiss();
		Toast.makeText(this, String.valueOf(ex), Toast.LENGTH_SHORT).show();

	}

	// 物理按键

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
		// The back key also returns through activityback, so the caller receives RESULT_OK even
		// when nothing was submitted.
		activityback();
	}

	/**
	 * The result code is always RESULT_OK, so the caller tells success apart only through the
	 * isTrue extra. The exit animation must follow finish.
	 */
	public void activityback() {
		Intent intent = new Intent();
		intent.putExtra("isTrue", isTrue);
		this.setResult(RESULT_OK, intent);
		finish();
		activity_drawing_exit();
	}

	/**
	 * Opens the contract screen with htlx "7" and the shown household number. Its result, under
	 * GET_CONTRACT_CODE, may tick the agreement checkbox in onActivityResult.
	 */
	public void activity_sqgh_info_textview_ht(View v) {
		Intent intent = new Intent(Activity_SQGH_Info.this, Activity_Contract.class);
		intent.putExtra("htlx", "7");
		intent.putExtra("yhkh", tv_yhkh.getText().toString());
		startActivityForResult(intent, GET_CONTRACT_CODE);
		activity_drawing_enter();
	}
}
