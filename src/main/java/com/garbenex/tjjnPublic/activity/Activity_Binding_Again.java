/*
 * Lets the user resubmit a binding for an existing household account. The screen shows the account
 * number and address passed in, pre-fills the phone from stored login data and the name from the
 * intent, and collects four photos: two property proofs and two ID images. Each photo slot goes
 * through choosePic, then onRequestPermissionsResult when camera permission is needed, then
 * onActivityResult, which stores an encoded string in image1 to image4. commitChange validates the
 * fields and those strings, showDialog makes the user accept the contract and posts everything,
 * and callBack or callBackWithException closes the loading dialog and reports the outcome.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

//重新绑定界面
public class Activity_Binding_Again extends Activity implements View.OnClickListener, NetWorkCallBack {

    private ImageButton ib_goback;            //可以点击的返回键
    private Button btn_commit;            //提交按钮
    private TextView tv_showKind;          //显示用户户号
    private TextView tv_showAddress;       //显示用户地址
    private EditText et_phone;             //电话号码
    private EditText et_name;              //用户姓名
    private ImageView iv_picture1;         //房契证明图片1
    private ImageView iv_picture2;         //房契证明图片2
    private ImageView iv_card1;            //身份证照片1
    private ImageView iv_card2;            //身份证照片2

    /**
     * The "HX" store supplies the login mobile that pre-fills the phone field, and the "ID" value
     * sent as appUserId on submit.
     */
    private SharedPreferences sharedpreferences;   //读取用户信息

    private TextView tv_showDemo;          //显示例图

    private String yhkh;                  //用户户号
    private String yhmc;                  //用户名称
    private String yrdz;                  //入地址

    /**
     * Encoded photo strings from AppUtils.getBitmapByte: image1 and image2 hold the property
     * proofs, image3 and image4 the ID photos. Each stays null until a pick succeeds, and
     * commitChange stops while any of them is null or empty.
     */
    private String image1;                    //图片
    private String image2;
    private String image3;
    private String image4;

    /**
     * Camera results for each slot, taken from the result extras before being shown and encoded.
     */
    private Bitmap bitmap1;                    //照片bitmap
    private Bitmap bitmap2;
    private Bitmap bitmap3;
    private Bitmap bitmap4;

    /**
     * These views live inside the agreement dialog and stay null until showDialog inflates it;
     * onActivityResult reuses cb_at and btn_beSure when the contract screen returns.
     */
    private CheckBox cb_at;             //勾选框
    private TextView tv_Contract;       //合同
    private Button btn_beSure;          //确定

    /**
     * Read from the "id" extra and sent as the "id" field; String.valueOf turns a missing extra
     * into the text "null".
     */
    private String bindId;                //绑定ID

    /**
     * Guard checked by activityback; onCreate sets it to true at its end.
     */
    private boolean clickfilter;
    /**
     * Created only when the user confirms the agreement dialog; onDestroy and both network
     * callbacks dismiss it.
     */
    private DialogLoading dialogloading = null;

    /**
     * Each photo slot owns three consecutive codes: permission, camera result and gallery result.
     * Slot n uses 3(n-1), 3(n-1)+1 and 3(n-1)+2, so slot 3 uses 6, 7 and 8. The values must stay
     * distinct because onRequestPermissionsResult and onActivityResult route by value alone.
     */
    private static final int TAKE_PHOTO_REQUEST_CODE1 = 0;
    private static final int REQUEST_GET_PICTURE_FROM_CAMERA1 = 1;
    private static final int REQUEST_GET_PICTURE_FROM_LIBRARY1 = 2;

    private static final int TAKE_PHOTO_REQUEST_CODE2 = 3;
    private static final int REQUEST_GET_PICTURE_FROM_CAMERA2 = 4;
    private static final int REQUEST_GET_PICTURE_FROM_LIBRARY2 = 5;

    private static final int TAKE_PHOTO_REQUEST_CODE3 = 6;
    private static final int REQUEST_GET_PICTURE_FROM_CAMERA3 = 7;
    private static final int REQUEST_GET_PICTURE_FROM_LIBRARY3 = 8;

    private static final int TAKE_PHOTO_REQUEST_CODE4 = 9;
    private static final int REQUEST_GET_PICTURE_FROM_CAMERA4 = 10;
    private static final int REQUEST_GET_PICTURE_FROM_LIBRARY4 = 11;

    /**
     * Request code for the contract screen opened from the agreement dialog; it sits just above
     * the twelve photo codes 0 to 11.
     */
    private static final int GET_CONTRACT_CODE = 12;

    /**
     * Must run right after startActivity so it replaces that transition.
     */
    public void activity_drawing_enter() {//activity的进入动画（从右进入）
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Called after finish so the closing transition slides the opposite way to the entry.
     */
    public void activity_drawing_exit() {//activity的退出动画（从左退出）
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_again);

        // Opened once here; the submit step reopens the same "HX" store by name to read the server
        // URL.
        sharedpreferences = getSharedPreferences("HX", Context.MODE_PRIVATE);// 获取存储

        //接收值
        Intent intent = this.getIntent();
        // Values from the calling screen. A missing extra comes back null, and a TextView given
        // null shows empty text.
        yhkh = intent.getStringExtra("yhkh");
        yhmc = intent.getStringExtra("yhmc");
        yrdz = intent.getStringExtra("yrdz");
        bindId = intent.getStringExtra("id");

        ib_goback = (ImageButton) findViewById(R.id.ib_goback);
        ib_goback.setOnClickListener(this);
        btn_commit = (Button) findViewById(R.id.btn_commit);
        btn_commit.setOnClickListener(this);

        tv_showKind = (TextView) findViewById(R.id.tv_showKind);
        tv_showAddress = (TextView) findViewById(R.id.tv_showAddress);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_name = (EditText) findViewById(R.id.et_name);

        iv_picture1 = (ImageView) findViewById(R.id.iv_picture1);
        iv_picture1.setOnClickListener(this);
        iv_picture2 = (ImageView) findViewById(R.id.iv_picture2);
        iv_picture2.setOnClickListener(this);
        iv_card1 = (ImageView) findViewById(R.id.iv_card1);
        iv_card1.setOnClickListener(this);
        iv_card2 = (ImageView) findViewById(R.id.iv_card2);
        iv_card2.setOnClickListener(this);


        tv_showDemo = (TextView) findViewById(R.id.tv_showDemo);    // 显示例图
        tv_showDemo.setOnClickListener(this);

        tv_showKind.setText(yhkh);
        tv_showAddress.setText(yrdz);
        // Defaults to the stored login mobile, or to empty text when none is stored; the user can
        // edit it, and commitChange validates it.
        et_phone.setText(sharedpreferences.getString("LoginMobile", ""));
        et_name.setText(yhmc);

        clickfilter = true;
    }

    // -----------自定义返回键监听
    public void activity_binding_imagebutton_top_back(View v) {
        activityback();
    }

    @Override
    public void onBackPressed() {//防重复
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

    public void activityback() {
        // finish comes first because overridePendingTransition applies to the transition started
        // by the finish call just before it.
        if (clickfilter) {
            clickfilter = false;
            finish();
            activity_drawing_exit();    //activity关闭时的动画
            clickfilter = true;
        }
    }

    //-----------获取权限
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each permission code maps to its own slot's camera code, so a grant opens the camera for
        // the image view that was tapped. Codes other than the four permission codes fall through
        // to the superclass.
        if (requestCode == TAKE_PHOTO_REQUEST_CODE1) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent();
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_CAMERA1);
            } else {
                // A denied request, or a cancelled one with empty arrays, only shows this toast
                // and leaves the slot unchanged.
                Toast.makeText(this, "CAMERA PERMISSION DENIED", Toast.LENGTH_SHORT).show();
            }
            return;
        } else if (requestCode == TAKE_PHOTO_REQUEST_CODE2) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent();
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_CAMERA2);
            } else {
                Toast.makeText(this, "CAMERA PERMISSION DENIED", Toast.LENGTH_SHORT).show();
            }
            return;
        } else if (requestCode == TAKE_PHOTO_REQUEST_CODE3) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent();
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_CAMERA3);
            } else {
                Toast.makeText(this, "CAMERA PERMISSION DENIED", Toast.LENGTH_SHORT).show();
            }
            return;
        } else if (requestCode == TAKE_PHOTO_REQUEST_CODE4) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent();
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_CAMERA4);
            } else {
                Toast.makeText(this, "CAMERA PERMISSION DENIED", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //---------拍照或相册选择 方法
    private void choosePic(final int permissionCode, final int takePhoto, final int choosePhoto) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Binding_Again.this);
        final AlertDialog dialog = builder.create();
        View view1 = LayoutInflater.from(Activity_Binding_Again.this).inflate(R.layout.picture_choose_kind_layout, null);
        // Zero insets let the custom layout fill the dialog without the default padding.
        dialog.setView(view1, 0, 0, 0, 0);
        TextView tv_takePhoto = (TextView) view1.findViewById(R.id.tv_takePhoto);
        TextView tv_choosePhoto = (TextView) view1.findViewById(R.id.tv_choosePhoto);
        tv_takePhoto.setText("拍照");
        tv_choosePhoto.setText("从相册选择");
        dialog.show();
        tv_takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before launching, so the dialog is already gone when this screen comes
                // back.
                dialog.dismiss();
                if (ContextCompat.checkSelfPermission(Activity_Binding_Again.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(Activity_Binding_Again.this,
                            new String[]{Manifest.permission.CAMERA},
                            permissionCode);
                } else {
                    Intent intent = new Intent();
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, takePhoto);
                }
            }
        });
        tv_choosePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, choosePhoto);
            }
        });
    }

    //----------展示图片方法bitmap 缩放
    private String showPic(Intent data, ImageView iv, String image) {
        bitmap1 = null;
        // 获取返回的数据，这里是android自定义的Uri地址
        Uri selectedImage = data.getData();
        // 获取选择照片的数据视图
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(selectedImage,
                filePathColumn, null, null, null);
        if (cursor != null) {
            // 从数据视图中获取已选择图片的路径
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            // moveToFirst is false for an empty result, and getColumnIndex returns -1 when the
            // column is absent; either case gives a null path.
            String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
            // Closed before decoding because only the path is needed from here on.
            cursor.close();
            bitmap1 = picturePath == null ? null : BitmapFactory.decodeFile(picturePath);
            if (bitmap1 != null) {
                Bitmap bm = AppUtils.zoomImg(bitmap1, 80, 80); // 进行缩放
                iv.setImageBitmap(bm);
                return AppUtils.getBitmapByte(bitmap1);
            }
        }
        // 取不到图片时保留原来的图片
        Toast.makeText(this, "选取失败请重试", Toast.LENGTH_SHORT).show();
        return image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled result or result without data, including one from the contract screen,
        // ends here with the failure toast and changes nothing.
        if (data == null || resultCode != RESULT_OK) {
            Toast.makeText(this, "选取失败请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        switch (requestCode) {
            case REQUEST_GET_PICTURE_FROM_CAMERA1:
                // With no output Uri given, the camera returns only a small thumbnail in the
                // "data" extra. That thumbnail is shown unscaled and encoded as this slot's image.
                bitmap1 = (Bitmap) data.getExtras().get("data");
                if (bitmap1 != null) { //当有选择时
                    iv_picture1.setImageBitmap(bitmap1); // 显示选择的图片
                    image1 = AppUtils.getBitmapByte(bitmap1);
                }
                break;
            case REQUEST_GET_PICTURE_FROM_LIBRARY1:
                // Passing the current value lets a failed gallery pick keep the old image.
                image1 = showPic(data, iv_picture1, image1);
                break;

            case REQUEST_GET_PICTURE_FROM_CAMERA2:
                bitmap2 = (Bitmap) data.getExtras().get("data");
                if (bitmap2 != null) { //当有选择时
                    iv_picture2.setImageBitmap(bitmap2); // 显示选择的图片
                    image2 = AppUtils.getBitmapByte(bitmap2);
                }
                break;
            case REQUEST_GET_PICTURE_FROM_LIBRARY2:
                image2 = showPic(data, iv_picture2, image2);
                break;

            case REQUEST_GET_PICTURE_FROM_CAMERA3:
                bitmap3 = (Bitmap) data.getExtras().get("data");
                if (bitmap3 != null) { //当有选择时
                    iv_card1.setImageBitmap(bitmap3); // 显示选择的图片
                    image3 = AppUtils.getBitmapByte(bitmap3);
                }
                break;
            case REQUEST_GET_PICTURE_FROM_LIBRARY3:
                image3 = showPic(data, iv_card1, image3);
                break;

            case REQUEST_GET_PICTURE_FROM_CAMERA4:
                bitmap4 = (Bitmap) data.getExtras().get("data");
                if (bitmap4 != null) { //当有选择时
                    iv_card2.setImageBitmap(bitmap4); // 显示选择的图片
                    image4 = AppUtils.getBitmapByte(bitmap4);
                }
                break;
            case REQUEST_GET_PICTURE_FROM_LIBRARY4:
                image4 = showPic(data, iv_card2, image4);
                break;
            case GET_CONTRACT_CODE://合同返回结果
                // Only a true "isTrue" extra ticks the box and turns the confirm button blue;
                // false leaves the dialog as it was.
                boolean iFChoose = data.getBooleanExtra("isTrue", false);
                if (iFChoose) {
                    cb_at.setChecked(true);
                    btn_beSure.setBackgroundColor(getResources().getColor(R.color.hardBlue));
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Each photo view passes its own code triple to choosePic. This pairing must match the
        // cases in onActivityResult, or a picture lands in the wrong slot.
        switch (view.getId()) {
            case R.id.ib_goback:    //点击返回键
                activityback();
                break;
            case R.id.btn_commit:       //点击提交
                commitChange();
                break;
            case R.id.iv_picture1:      //点击房契证明1
                choosePic(TAKE_PHOTO_REQUEST_CODE1, REQUEST_GET_PICTURE_FROM_CAMERA1, REQUEST_GET_PICTURE_FROM_LIBRARY1);
                break;
            case R.id.iv_picture2:      //点击房契证明2
                choosePic(TAKE_PHOTO_REQUEST_CODE2, REQUEST_GET_PICTURE_FROM_CAMERA2, REQUEST_GET_PICTURE_FROM_LIBRARY2);
                break;
            case R.id.iv_card1:      //点击身份证正明1
                choosePic(TAKE_PHOTO_REQUEST_CODE3, REQUEST_GET_PICTURE_FROM_CAMERA3, REQUEST_GET_PICTURE_FROM_LIBRARY3);
                break;
            case R.id.iv_card2:      //点击身份证照2
                choosePic(TAKE_PHOTO_REQUEST_CODE4, REQUEST_GET_PICTURE_FROM_CAMERA4, REQUEST_GET_PICTURE_FROM_LIBRARY4);
                break;
            case R.id.tv_showDemo:   //显示例图
                Intent intent = new Intent(Activity_Binding_Again.this, ShowHousePicActivity.class);
                startActivity(intent);
                activity_drawing_enter();
                break;
        }
    }

    //-------弹出选择签订合同
    private void showDialog() {
        LayoutInflater inflater = LayoutInflater.from(Activity_Binding_Again.this);
        final View dialogView = inflater.inflate(R.layout.show_authentication_dialog, null);
        final Dialog alertdialog = new Dialog(Activity_Binding_Again.this, R.style.dialog);
        alertdialog.setContentView(dialogView);
        Window window = alertdialog.getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();
        // Makes the dialog window slightly transparent.
        lp.alpha = 0.9f;
        window.setAttributes(lp);

        alertdialog.setCanceledOnTouchOutside(false);
        alertdialog.setCancelable(true);
        alertdialog.show();

        cb_at = (CheckBox) dialogView
                .findViewById(R.id.cb_at);
        btn_beSure = (Button) dialogView
                .findViewById(R.id.btn_beSure);
        tv_Contract = (TextView) dialogView
                .findViewById(R.id.tv_Contract);

        cb_at.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton,
                                         boolean isChecked) {
                if (cb_at.isChecked()) {
                    btn_beSure.setBackgroundColor(getResources().getColor(R.color.hardBlue));
                } else {
                    btn_beSure.setBackgroundColor(getResources().getColor(R.color.gray));
                }
            }
        });
        tv_Contract.setOnClickListener(new View.OnClickListener() {  //点击查看合同
            public void onClick(View view) {
                Intent intent = new Intent(Activity_Binding_Again.this, Activity_Contract.class);
                // Sends contract type "0" and the displayed account number to the contract screen,
                // which answers through GET_CONTRACT_CODE.
                intent.putExtra("htlx", "0");
                intent.putExtra("yhkh", tv_showKind.getText().toString());
                startActivityForResult(intent, GET_CONTRACT_CODE);
                activity_drawing_enter();
            }
        });
        btn_beSure.setOnClickListener(new View.OnClickListener() {    //点击确定提交
            public void onClick(View view) {
                if (cb_at.isChecked()) {
                    alertdialog.dismiss();
                    // This loading dialog cannot be cancelled, so it blocks further taps until a
                    // network callback dismisses it.
                    dialogloading = new DialogLoading(Activity_Binding_Again.this);
                    dialogloading.setCancelable(false);
                    dialogloading.setCanceledOnTouchOutside(false);
                    dialogloading.show();
                    // Account and address are read back from the text views, which hold the yhkh
                    // and yrdz extras. commitChange has already checked that the four image
                    // strings are non-empty.
                    Map<String, String> map = new HashMap<>();
                    map.put("id", String.valueOf(bindId));
                    map.put("appUserId", sharedpreferences.getString("ID", ""));
                    map.put("yhkh", tv_showKind.getText().toString());
                    map.put("yrdz", tv_showAddress.getText().toString());
                    map.put("phone", et_phone.getText().toString());
                    map.put("name", et_name.getText().toString());
                    // The source field carries the same fixed label on every request.
                    map.put("ywly", "掌上用热");
                    map.put("housePic1", image1);
                    map.put("housePic2", image2);
                    map.put("cardPic1", image3);
                    map.put("cardPic2", image4);
                    // Posts to the stored ServerURL, or to the built-in default when none is
                    // stored, joined with the commit path from Config. The reply arrives in
                    // callBack or callBackWithException on this activity.
                    NetworkUtils.getNetWorkDataPostNotChange(Activity_Binding_Again.this,
                            getSharedPreferences("HX", Context.MODE_PRIVATE).getString("ServerURL", "http://203.0.113.10:7788/system-charge") + Config.WEB_MOBILE_COMMIT_INFORMATION, BindAgainBean.class, Activity_Binding_Again.this, map);
                } else {
                    Toast.makeText(Activity_Binding_Again.this, "请阅读合同", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Checks run in a fixed order, and only the first failure is reported: empty phone, empty
     * name, phone format, the two property photos, then the two ID photos. A phone passes if
     * either checkPhoneNumber or checkZJNumber accepts it. The agreement dialog opens only when
     * every check passes.
     */
    private void commitChange() {        //提交验证
        String phone = et_phone.getText().toString();
        String name = et_name.getText().toString();
        if ("".equals(phone) || phone == null) {
            Toast.makeText(this, "请填写用户电话", Toast.LENGTH_SHORT).show();
        } else if ("".equals(name) || name == null) {
            Toast.makeText(this, "请填写用户姓名", Toast.LENGTH_SHORT).show();
        } else if (!AppUtils.checkPhoneNumber(phone) && !AppUtils.checkZJNumber(phone)) {
            Toast.makeText(Activity_Binding_Again.this, "请填写正确的用户电话", Toast.LENGTH_SHORT).show();
        } else if ("".equals(image1) || image1 == null || "".equals(image2) || image2 == null) {
            Toast.makeText(this, "请添加房屋权属证明", Toast.LENGTH_SHORT).show();
        } else if ("".equals(image3) || image3 == null || "".equals(image4) || image4 == null) {
            Toast.makeText(this, "请添加身份证照片", Toast.LENGTH_SHORT).show();
        } else {
            showDialog();
        }
    }

    @Override
    public void callBack(Object obj) {
        dialogloading.dismiss();
        if (obj instanceof BindAgainBean) {
            BindAgainBean getSaleBean = (BindAgainBean) obj;
            if (getSaleBean.isSuccess()) {
                Toast.makeText(this, getSaleBean.getMessage(), Toast.LENGTH_SHORT).show();
                activityback();
                activity_drawing_exit();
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
}
