/*
 * Lets the user fill four image slots, each from the camera or the gallery, and then submit them
 * to a server. Four image views are the slots: two picture views and two card views. Tapping a
 * slot calls choosePic, which opens a picker dialog. The dialog either starts a camera capture,
 * asking for camera permission first if needed, or a gallery pick. onActivityResult then stores
 * the slot's image as a string from AppUtils.getBitmapByte in image1 to image4. After confirming
 * in showDialog, those four strings are posted through NetworkUtils, and the reply comes back
 * through callBack or callBackWithException.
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
import android.view.View.OnClickListener;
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

/**
 * Implements OnClickListener for its own views and NetWorkCallBack so NetworkUtils can report the
 * submit result back to this instance.
 */
public class Activity_BLBJ extends Activity implements OnClickListener, NetWorkCallBack {
    private SharedPreferences sharedpreferences;
    /**
     * Shown just before the submit request and dismissed in callBack, callBackWithException and
     * onDestroy.
     */
    private DialogLoading dialogloading=null;
    private Button button_sure;
    private ImageButton imagebutton_goback;
    private EditText edittext_yhmc;
    private ImageView iv_card1,iv_card2,iv_picture1,iv_picture2;
    //合同页面
    private static final int GET_CONTRACT_CODE = 56;

    /**
     * Slide-in transition, applied right after starting the contract screen.
     */
    public void activity_drawing_enter(){
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
    /**
     * Slide-out transition, applied by activityback right after finish().
     */
    public void activity_drawing_exit(){
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blbj);
        // Same "HX" preferences file that showDialog reads again to get the server URL.
        sharedpreferences = getSharedPreferences("HX", Context.MODE_PRIVATE);
        imagebutton_goback = (ImageButton)findViewById(R.id.activity_blbj_imagebutton);
        imagebutton_goback.setOnClickListener(this);
        button_sure=(Button)findViewById(R.id.activity_blbj_button);
        button_sure.setOnClickListener(this);
        edittext_yhmc=(EditText)findViewById(R.id.activity_blbj_edittext_yhmc);
        iv_picture1=(ImageView)findViewById(R.id.iv_picture1);
        iv_picture1.setOnClickListener(this);
        iv_picture2=(ImageView)findViewById(R.id.iv_picture2);
        iv_picture2.setOnClickListener(this);
        iv_card1=(ImageView)findViewById(R.id.iv_card1);
        iv_card1.setOnClickListener(this);
        iv_card2=(ImageView)findViewById(R.id.iv_card2);
        iv_card2.setOnClickListener(this);
        // The loading dialog can be closed neither by the back key nor by touching outside it. It
        // closes only through the network callbacks or onDestroy.
        dialogloading = new DialogLoading(this);
        dialogloading.setCancelable(false);
        dialogloading.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode is the permission code that choosePic passed in. On grant, the capture
        // starts with the matching camera code, so the result arrives as a normal camera result.
        // For example, permission code 0 leads to camera code 1, which fills iv_picture1.
        if (requestCode == TAKE_PHOTO_REQUEST_CODE1){
            // An empty grantResults array, as with an interrupted request, is treated the same as
            // a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //执行拍照
                Intent intent = new Intent();
                intent.setAction("android.media.action.IMAGE_CAPTURE");
                startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_CAMERA1);
            } else {
                Toast.makeText(this, "CAMERA PERMISSION DENIED", Toast.LENGTH_SHORT).show();
            }
        }else if(requestCode == TAKE_PHOTO_REQUEST_CODE2){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //执行拍照
                Intent intent = new Intent();
                intent.setAction("android.media.action.IMAGE_CAPTURE");
                startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_CAMERA2);
            } else {
                Toast.makeText(this, "CAMERA PERMISSION DENIED", Toast.LENGTH_SHORT).show();
            }
        }else if(requestCode == TAKE_PHOTO_REQUEST_CODE3){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //执行拍照
                Intent intent = new Intent();
                intent.setAction("android.media.action.IMAGE_CAPTURE");
                startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_CAMERA3);
            } else {
                Toast.makeText(this, "CAMERA PERMISSION DENIED", Toast.LENGTH_SHORT).show();
            }
        }else if(requestCode == TAKE_PHOTO_REQUEST_CODE4){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //执行拍照
                Intent intent = new Intent();
                intent.setAction("android.media.action.IMAGE_CAPTURE");
                startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_CAMERA4);
            } else {
                Toast.makeText(this, "CAMERA PERMISSION DENIED", Toast.LENGTH_SHORT).show();
            }
        }else{
            // Codes that belong to no slot go to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * permissionCode, takePhoto and choosePhoto are one slot's three request codes. They travel
     * through the dialog so each later callback can tell which slot the image belongs to.
     */
    private void choosePic(final int permissionCode, final int takePhoto, final int choosePhoto) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();
        View dialogView = LayoutInflater.from(this).inflate(R.layout.picture_choose_kind_layout, null);
        // Zero spacing lets the inflated layout fill the dialog with no default padding.
        dialog.setView(dialogView, 0, 0, 0, 0);
        TextView tv_takePhoto = (TextView) dialogView.findViewById(R.id.tv_takePhoto);
        TextView tv_choosePhoto = (TextView) dialogView.findViewById(R.id.tv_choosePhoto);
        tv_takePhoto.setText("拍照");
        tv_choosePhoto.setText("从相册选择");
        // The dialog is shown before the listeners are attached. This works because both are set
        // in the same UI-thread pass, before any tap can be handled.
        dialog.show();
        tv_takePhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Without camera permission, the capture is deferred to onRequestPermissionsResult
                // under permissionCode. Otherwise it starts at once.
                if(ContextCompat.checkSelfPermission(Activity_BLBJ.this,Manifest.permission.CAMERA)!=PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(Activity_BLBJ.this,new String[]{Manifest.permission.CAMERA},permissionCode);
                }else{
                    Intent intent = new Intent();
                    intent.setAction("android.media.action.IMAGE_CAPTURE");
                    startActivityForResult(intent, takePhoto);
                }
            }
        });

        tv_choosePhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Gallery pick over external images. The chosen item's content Uri comes back in
                // data.getData().
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, choosePhoto);
            }
        });

    }
    private Bitmap bitmap1;
    private Bitmap bitmap2;
    private Bitmap bitmap3;
    private Bitmap bitmap4;
    private String image1,image2,image3,image4;
    /**
     * Resolves the picked Uri to a file path through the MediaStore DATA column, decodes it, shows
     * an 80x80 scaled preview and returns the full bitmap's encoded string. On any failure it
     * returns the caller's previous string unchanged, so the slot keeps its last image.
     */
    private String showPic(Intent data ,final ImageView imageview, String image) {
        // bitmap1 is the working bitmap for every slot here, so a gallery pick for any slot
        // replaces the bitmap1 field.
        bitmap1=null;
        Uri selectedImage = data.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        String picturePath = null;
        // picturePath stays null when the query returns no cursor, no first row or no DATA column.
        // In each of those cases the previous image is kept.
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            // getColumnIndex gives -1 when the column is absent, so the index must be checked
            // before reading.
            if (cursor.moveToFirst() && columnIndex >= 0) {
                picturePath = cursor.getString(columnIndex);
            }
            cursor.close();
        }
        if (picturePath != null) {
            bitmap1= BitmapFactory.decodeFile(picturePath);
        }
        if (bitmap1 != null) {
            // Only the on-screen preview is scaled. The returned string is built from the unscaled
            // decoded bitmap.
            Bitmap bm = AppUtils.zoomImg(bitmap1,80,80);
            imageview.setImageBitmap(bm);
            return AppUtils.getBitmapByte(bitmap1);
        } else {
            //  取不到图片：原图不变
            Toast.makeText(this, "选取失败请重试", Toast.LENGTH_SHORT).show();
            return image;
        }
    }
    /**
     * Each slot uses three codes, one each for permission, camera and library, so slot n gets
     * 3(n-1), 3(n-1)+1 and 3(n-1)+2. Slot 3, for example, uses 6, 7 and 8. The values must stay
     * distinct so both result callbacks can route by code alone.
     */
    private static final int REQUEST_GET_PICTURE_FROM_LIBRARY1 = 2;
    private static final int TAKE_PHOTO_REQUEST_CODE1=0;
    private static final int REQUEST_GET_PICTURE_FROM_LIBRARY2 = 5;
    private static final int TAKE_PHOTO_REQUEST_CODE2=3;
    private static final int REQUEST_GET_PICTURE_FROM_LIBRARY3 = 8;
    private static final int TAKE_PHOTO_REQUEST_CODE3=6;
    private static final int REQUEST_GET_PICTURE_FROM_LIBRARY4 = 11;
    private static final int TAKE_PHOTO_REQUEST_CODE4=9;
    private static final int REQUEST_GET_PICTURE_FROM_CAMERA1 = 1;
    private static final int REQUEST_GET_PICTURE_FROM_CAMERA2 = 4;
    private static final int REQUEST_GET_PICTURE_FROM_CAMERA3 = 7;
    private static final int REQUEST_GET_PICTURE_FROM_CAMERA4 = 10;
    @Override
    protected void onActivityResult(int req, int resultcode, Intent data) {
        // Both a cancelled result and a missing Intent go to the failure toast and leave every
        // stored image unchanged.
        if (data != null && resultcode == RESULT_OK) {
            switch (req) {
                case REQUEST_GET_PICTURE_FROM_CAMERA1:
                    // A capture started with no output Uri returns a bitmap in the "data" extra.
                    // It is shown and encoded as is, without scaling.
                    bitmap1=(Bitmap) data.getExtras().get("data");
                    if(bitmap1!=null){
                        iv_picture1.setImageBitmap(bitmap1);
                        image1= AppUtils.getBitmapByte(bitmap1);
                    }
                    break;
                case REQUEST_GET_PICTURE_FROM_LIBRARY1:
                    // Gallery results go through showPic with the slot's current string, so a
                    // failed pick keeps that string.
                    image1 =showPic(data,iv_picture1,image1);
                    break;
                case REQUEST_GET_PICTURE_FROM_CAMERA2:
                    bitmap2=(Bitmap) data.getExtras().get("data");
                    if(bitmap2!=null){
                        iv_picture2.setImageBitmap(bitmap2);
                        image2= AppUtils.getBitmapByte(bitmap2);
                    }
                    break;
                case REQUEST_GET_PICTURE_FROM_LIBRARY2:
                    image2 =showPic(data,iv_picture2,image2);
                    break;
                case REQUEST_GET_PICTURE_FROM_CAMERA3:
                    bitmap3=(Bitmap) data.getExtras().get("data");
                    if(bitmap3!=null){
                        // The third slot's view is iv_card1, and it fills image3.
                        iv_card1.setImageBitmap(bitmap3);
                        image3= AppUtils.getBitmapByte(bitmap3);
                    }
                    break;
                case REQUEST_GET_PICTURE_FROM_LIBRARY3:
                    image3 =showPic(data,iv_card1,image3);
                    break;
                case REQUEST_GET_PICTURE_FROM_CAMERA4:
                    bitmap4=(Bitmap) data.getExtras().get("data");
                    if(bitmap4!=null){
                        iv_card2.setImageBitmap(bitmap4);
                        image4= AppUtils.getBitmapByte(bitmap4);
                    }
                    break;
                case REQUEST_GET_PICTURE_FROM_LIBRARY4:
                    image4 =showPic(data,iv_card2,image4);
                    break;
            }
        } else {
            Toast.makeText(this, "选取失败请重试", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onClick(View view) {
        // Both the confirm button and the back image button only close the screen. Submission goes
        // through activity_blbj_button_ok instead.
        switch (view.getId()){
            case R.id.activity_blbj_button:
                activityback();
                break;
            case R.id.activity_blbj_imagebutton:
                activityback();
                break;
            case R.id.iv_picture1:
                // Each slot passes its own code triple. For example, iv_picture1 uses 0, 1 and 2.
                choosePic(TAKE_PHOTO_REQUEST_CODE1,REQUEST_GET_PICTURE_FROM_CAMERA1,REQUEST_GET_PICTURE_FROM_LIBRARY1);
                break;
            case R.id.iv_picture2:
                choosePic(TAKE_PHOTO_REQUEST_CODE2,REQUEST_GET_PICTURE_FROM_CAMERA2,REQUEST_GET_PICTURE_FROM_LIBRARY2);
                break;
            case R.id.iv_card1:
                choosePic(TAKE_PHOTO_REQUEST_CODE3,REQUEST_GET_PICTURE_FROM_CAMERA3,REQUEST_GET_PICTURE_FROM_LIBRARY3);
                break;
            case R.id.iv_card2:
                choosePic(TAKE_PHOTO_REQUEST_CODE4,REQUEST_GET_PICTURE_FROM_CAMERA4,REQUEST_GET_PICTURE_FROM_LIBRARY4);
                break;
        }

    }
    /**
     * Takes a View argument and only opens the confirmation dialog, which does the actual submit.
     */
    public void activity_blbj_button_ok(View view){
        showDialog();
    }
    private void showDialog() {
        View LayoutDialog = LayoutInflater.from(this).inflate(R.layout.activity_dialog,null);
        // R.style.dialog sets the look of the custom confirmation dialog built from
        // activity_dialog.
        final Dialog alertdialog = new Dialog(this, R.style.dialog);
        alertdialog.setContentView(LayoutDialog);
        Window dialogWindow = alertdialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.alpha = 0.9f; // 设置透明度
        dialogWindow.setAttributes(lp);
        // The back key cancels the confirmation, but a touch outside it does not.
        alertdialog.setCanceledOnTouchOutside(false);
        alertdialog.setCancelable(true);
        alertdialog.show();//显示这个dialog
        TextView textview_title=(TextView)LayoutDialog.findViewById(R.id.activity_dialog_textview_title);
        textview_title.setText("提示");
        final TextView textview_message=(TextView)LayoutDialog.findViewById(R.id.activity_dialog_textview_message);
        textview_message.setText("确定提交申请吗？");
        Button button_yes=(Button)LayoutDialog.findViewById(R.id.activity_dialog_button_yes);
        button_yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                alertdialog.dismiss();//将dialog消失
                // The non-cancellable loading dialog covers the screen until a callback dismisses
                // it.
                dialogloading.show();
                Map<String, String> parmasNotChange = new HashMap<String, String>();//post方式的参数
                // The picture slots map to cardPic1 and cardPic2, and the card slots map to
                // housePic1 and housePic2. A slot the user never filled is put as null.
                parmasNotChange.put("cardPic1",image1);
                parmasNotChange.put("cardPic2",image2);
                parmasNotChange.put("housePic1",image3);
                parmasNotChange.put("housePic2",image4);
                // The endpoint is the stored "ServerURL", or the built-in default when none is
                // stored, followed by Config.WEB_MOBILE_YWBLCOMMIT. The reply is parsed as
                // BindAgainBean and delivered to callBack on this activity.
                NetworkUtils.getNetWorkDataPostNotChange(Activity_BLBJ.this, getSharedPreferences("HX", Context.MODE_PRIVATE).getString("ServerURL", "http://203.0.113.10:7788/system-charge") + Config.WEB_MOBILE_YWBLCOMMIT, BindAgainBean.class, Activity_BLBJ.this, parmasNotChange);
            }
        });
        Button Button_no=(Button)LayoutDialog.findViewById(R.id.activity_dialog_button_no);
        Button_no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                alertdialog.dismiss();//将dialog消失
            }
        });
    }

    @Override
    public void callBack(Object obj) {
        // Dismissed first so the screen is released whatever the reply type is.
        dialogloading.dismiss();
        // A reply of any other type only dismisses the loader.
        if (obj instanceof BindAgainBean) {
            BindAgainBean getSaleBean = (BindAgainBean) obj;
            // On success the server message is shown and the screen closes. On failure the message
            // is shown and the screen stays open so the user can resubmit.
            if (getSaleBean.isSuccess() == true) {
                Toast.makeText(this, getSaleBean.getMessage(), Toast.LENGTH_SHORT).show();
                activityback();
            } else {
                Toast.makeText(this, getSaleBean.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void callBackWithException(Exception ex, String message) {
        dialogloading.dismiss();
        // The toast shows the exception's string form.
        Toast.makeText(this, ex+"", Toast.LENGTH_SHORT).show();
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
        // The back key goes through activityback so the exit animation runs after finish().
        activityback();
    }
    public void activityback(){
        // overridePendingTransition must follow finish() to replace the default exit transition.
        finish();
        activity_drawing_exit();
    }
    /**
     * 合同
     */
    public void activity_blbj_textview_ht(View view){
        // Opens the contract screen with "htlx" set to "7". If it returns RESULT_OK with data,
        // GET_CONTRACT_CODE matches none of onActivityResult's switch cases. Any other return
        // shows the failure toast.
        Intent intent1 = new Intent(this, Activity_Contract.class);
        intent1.putExtra("htlx","7");
        startActivityForResult(intent1, GET_CONTRACT_CODE);
        activity_drawing_enter();
    }
}
