/*
 * Lets a logged-in user pick one of their accounts, have the server check it, attach up to five
 * photos from camera or gallery plus a contact number, and submit it all as one form. Tapping
 * ll_yhkh calls getInformation, whose HandleOnlineBean reply in callBack opens
 * Activity_Select_List with request code 0. That pick returns through onActivityResult, which
 * fills the account fields and posts a check; the CheckInformationBean reply sets ifApply and
 * showMessage. The submit button validates the fields and confirms, then posts the form only when
 * ifApply is true. A BindAgainBean success closes the screen, and every request shares the single
 * dialogloading field that both callbacks dismiss.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.beans.BindAgainBean;
import com.garbenex.tjjnPublic.beans.CheckInformationBean;
import com.garbenex.tjjnPublic.beans.HandleOnlineBean;
import com.garbenex.tjjnPublic.config.Config;
import com.garbenex.tjjnPublic.config.DialogLoading;
import com.garbenex.tjjnPublic.interfaces.NetWorkCallBack;
import com.garbenex.tjjnPublic.utils.AppUtils;
import com.garbenex.tjjnPublic.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_Derate extends Activity implements View.OnClickListener, NetWorkCallBack {

    private ImageButton activity_khfw_imagebutton_top_back;
    private ImageView iv_picture1, iv_picture2, iv_picture3, iv_picture4, iv_picture5;
    private Button activity_khfw_button;
    /**
     * Set only when a CheckInformationBean reply arrives; it starts false, so the confirmation's
     * yes button sends nothing until a check for the selected account has succeeded.
     */
    private boolean ifApply;
    /**
     * Holds the server message from the last failed check, so the same reason can be shown again
     * when the user tries to submit.
     */
    private String showMessage;
    private LinearLayout ll_yhkh;
    private TextView tv_yhkh, tv_xm, tv_dz, tv_dh, tv_bddh;

    /**
     * Typed contact number; at submit it must pass either AppUtils.checkPhoneNumber or
     * AppUtils.checkZJNumber.
     */
    private EditText et_lxfs;
    /**
     * Encoded form of each slot's picture from AppUtils.getBitmapByte; null until that slot
     * receives a picture, and joined in slot order when the form is sent.
     */
    private String image1, image2, image3, image4, image5;
    private static final int RequestYHKHCode = 22;
    /**
     * Each photo slot uses a base code for its camera-permission request, base+1 for the camera
     * result and base+2 for the gallery result, so slot 1 gets 1, 2 and 3. The bases 1, 4, 7, 17
     * and 27 keep all fifteen codes distinct and away from 0, which the account picker uses.
     */
    private static final int TAKE_PHOTO_REQUEST_CODE1 = 1;
    private static final int REQUEST_GET_PICTURE_FROM_CAMERA1 = TAKE_PHOTO_REQUEST_CODE1 + 1;
    private static final int REQUEST_GET_PICTURE_FROM_LIBRARY1 = TAKE_PHOTO_REQUEST_CODE1 + 2;

    private static final int TAKE_PHOTO_REQUEST_CODE2 = 4;
    private static final int REQUEST_GET_PICTURE_FROM_CAMERA2 = TAKE_PHOTO_REQUEST_CODE2 + 1;
    private static final int REQUEST_GET_PICTURE_FROM_LIBRARY2 = TAKE_PHOTO_REQUEST_CODE2 + 2;

    private static final int TAKE_PHOTO_REQUEST_CODE3 = 7;
    private static final int REQUEST_GET_PICTURE_FROM_CAMERA3 = TAKE_PHOTO_REQUEST_CODE3 + 1;
    private static final int REQUEST_GET_PICTURE_FROM_LIBRARY3 = TAKE_PHOTO_REQUEST_CODE3 + 2;

    private static final int TAKE_PHOTO_REQUEST_CODE4 = 17;
    private static final int REQUEST_GET_PICTURE_FROM_CAMERA4 = TAKE_PHOTO_REQUEST_CODE4 + 1;
    private static final int REQUEST_GET_PICTURE_FROM_LIBRARY4 = TAKE_PHOTO_REQUEST_CODE4 + 2;

    private static final int TAKE_PHOTO_REQUEST_CODE5 = 27;
    private static final int REQUEST_GET_PICTURE_FROM_CAMERA5 = TAKE_PHOTO_REQUEST_CODE5 + 1;
    private static final int REQUEST_GET_PICTURE_FROM_LIBRARY5 = TAKE_PHOTO_REQUEST_CODE5 + 2;


    /**
     * Slide-in transition, called right after starting the picker activity so the animation
     * applies to that launch.
     */
    public void activity_drawing_enter() {
        this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }


    /**
     * Reverse slide, called right after finish() so the closing animation matches the entering
     * one.
     */
    public void activity_drawing_exit() {
        this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Replaced by a new instance before each network request; callBack and callBackWithException
     * dismiss whichever instance is current, and onDestroy dismisses it too.
     */
    private DialogLoading dialogloading = null;
    /**
     * The "HX" preferences file supplies the user ID, the bound login mobile and the server base
     * URL.
     */
    private SharedPreferences sharedpreferences = null;
    /**
     * Account list from the last successful HandleOnlineBean; the index returned by the picker is
     * looked up here, so it must be stored before the picker opens.
     */
    private List<HandleOnlineBean.DataBean> listData;

    /**
     * Binds the views and registers this activity as the one click listener for the account row,
     * the five photo slots, the submit button and the back button; onClick then dispatches by view
     * id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_derate);

        activity_khfw_imagebutton_top_back = (ImageButton) findViewById(R.id.activity_khfw_imagebutton_top_back);
        iv_picture1 = (ImageView) findViewById(R.id.iv_picture1);
        iv_picture2 = (ImageView) findViewById(R.id.iv_picture2);
        iv_picture3 = (ImageView) findViewById(R.id.iv_picture3);
        iv_picture4 = (ImageView) findViewById(R.id.iv_picture4);
        iv_picture5 = (ImageView) findViewById(R.id.iv_picture5);
        activity_khfw_button = (Button) findViewById(R.id.activity_khfw_button);

        ll_yhkh = (LinearLayout) findViewById(R.id.ll_yhkh);
        ll_yhkh.setOnClickListener(this);
        tv_yhkh = (TextView) findViewById(R.id.tv_yhkh);
        tv_xm = (TextView) findViewById(R.id.tv_xm);
        tv_dz = (TextView) findViewById(R.id.tv_dz);
        tv_dh = (TextView) findViewById(R.id.tv_dh);
        tv_bddh = (TextView) findViewById(R.id.tv_bddh);

        et_lxfs = (EditText) findViewById(R.id.et_lxfs);

        activity_khfw_imagebutton_top_back.setOnClickListener(this);
        iv_picture1.setOnClickListener(this);
        iv_picture2.setOnClickListener(this);
        iv_picture3.setOnClickListener(this);
        iv_picture4.setOnClickListener(this);
        iv_picture5.setOnClickListener(this);
        activity_khfw_button.setOnClickListener(this);


        // The bound mobile shown in tv_bddh comes from the stored LoginMobile and is empty when
        // none is saved; it is later sent as lxdha.
        sharedpreferences = this.getSharedPreferences("HX", MODE_PRIVATE);
        tv_bddh.setText(sharedpreferences.getString("LoginMobile", ""));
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
     * Shows a loading dialog that cannot be cancelled by back or by touching outside, then posts
     * appUserId; the reply comes back to callBack as a HandleOnlineBean.
     */
    private void getInformation() {
        dialogloading = new DialogLoading(Activity_Derate.this);
        dialogloading.setCancelable(false);
        dialogloading.setCanceledOnTouchOutside(false);//外面点击不被消失
        dialogloading.show();
        Map<String, String> map = new HashMap<String, String>();
        map.put("appUserId", sharedpreferences.getString("ID", ""));
        // The URL is the stored ServerURL (or the built-in default base) plus
        // Config.WEB_MOBILE_BINDING_LIST, and this activity is passed both as the context and as
        // the callback.
        NetworkUtils.getNetWorkDataPostNotChange(Activity_Derate.this, getSharedPreferences("HX", MODE_PRIVATE).getString("ServerURL", "http://203.0.113.10:7788/system-charge") + Config.WEB_MOBILE_BINDING_LIST, HandleOnlineBean.class, Activity_Derate.this, map);

    }

    /**
     * Central click handler; each case either starts a request, opens a chooser or dialog, or
     * closes the screen.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // The account fields are not filled here; they are filled only after the fetched list
            // has been shown and an entry picked.
            case R.id.ll_yhkh:
                getInformation();
                break;
            // Checks run in a fixed order and each failure shows its own toast and breaks, so the
            // user sees only the first missing item.
            case R.id.activity_khfw_button:
                if ("".equals(tv_yhkh.getText().toString()) || tv_yhkh.getText().toString() == null) {
                    Toast.makeText(Activity_Derate.this, "请填写用户卡号", Toast.LENGTH_SHORT).show();
                    break;
                }
                if ("".equals(tv_xm.getText().toString()) || tv_xm.getText().toString() == null) {
                    Toast.makeText(Activity_Derate.this, "请填写联系人", Toast.LENGTH_SHORT).show();
                    break;
                }
                if ("".equals(tv_dz.getText().toString()) || tv_dz.getText().toString() == null) {
                    Toast.makeText(Activity_Derate.this, "请填写用热地址", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The contact number is accepted if either format check passes; it is rejected
                // only when both fail.
                if (!AppUtils.checkPhoneNumber(et_lxfs.getText().toString()) && !AppUtils.checkZJNumber(et_lxfs.getText().toString())) {
                    Toast.makeText(Activity_Derate.this, "请填写正确的联系电话", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Submission is blocked only when all five slots are null or all five are empty
                // strings; one filled slot is enough.
                if ((image1 == null && image2 == null && image3 == null && image4 == null && image5 == null) || ("".equals(image1) && "".equals(image2) && "".equals(image3) && "".equals(image4) && "".equals(image5))) {
                    Toast.makeText(Activity_Derate.this, "请添加至少一张测温单照片", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Confirmation dialog built from a custom layout with 0.9 window alpha; it cannot
                // be dismissed by back or an outside touch, so one of its two buttons must be
                // pressed.
                final View view = LayoutInflater.from(Activity_Derate.this).inflate(R.layout.activity_dialog, null);
                final Dialog alertdialog = new Dialog(Activity_Derate.this, R.style.dialog);
                alertdialog.setContentView(view);
                Window window = alertdialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.alpha = 0.9f;
                window.setAttributes(lp);
                alertdialog.setCanceledOnTouchOutside(false);
                alertdialog.setCancelable(false);
                alertdialog.show();
                ((TextView) view.findViewById(R.id.activity_dialog_textview_title)).setText("提示");
                ((TextView) view.findViewById(R.id.activity_dialog_textview_message)).setText("确定要提交吗？");

                Button button_yes = (Button) view.findViewById(R.id.activity_dialog_button_yes);
                button_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertdialog.dismiss();
                        // Uses the result of the most recent check; if that check failed, the
                        // stored server message is shown instead of sending.
                        if (ifApply) {
                            dialogloading = new DialogLoading(Activity_Derate.this);
                            dialogloading.setCancelable(false);
                            dialogloading.setCanceledOnTouchOutside(false);//外面点击不被消失
                            dialogloading.show();
                            // ywlx "3" matches the value sent with the eligibility check; lxdha is
                            // the bound mobile from tv_bddh and lxdhb the typed contact number.
                            Map<String, String> maps = new HashMap<String, String>();
                            maps.put("yhkh", tv_yhkh.getText().toString());
                            maps.put("userid", sharedpreferences.getString("ID", ""));
                            maps.put("ywly", "掌上用热");
                            maps.put("ywlx", "3");
                            maps.put("lxdha", tv_bddh.getText().toString());
                            maps.put("lxdhb", et_lxfs.getText().toString());
                            maps.put("lxr", tv_xm.getText().toString());

                            // Each flag marks whether its slot holds a non-empty encoded image, so
                            // null and "" slots are both skipped.
                            boolean b1 = true;
                            boolean b2 = true;
                            boolean b3 = true;
                            boolean b4 = true;
                            boolean b5 = true;
                            if (image1 == null || "".equals(image1)) {
                                b1 = false;
                            }
                            if (image2 == null || "".equals(image2)) {
                                b2 = false;
                            }
                            if (image3 == null || "".equals(image3)) {
                                b3 = false;
                            }
                            if (image4 == null || "".equals(image4)) {
                                b4 = false;
                            }
                            if (image5 == null || "".equals(image5)) {
                                b5 = false;
                            }
                            // Images are appended in slot order 1 to 5, each followed by "。", and
                            // the trailing mark is cut off; with slots 1 and 3 filled as A and C
                            // this gives "A。C。", which becomes "A。C".
                            String images = "";
                            if (b1) {
                                images += image1 + "。";
                            }
                            if (b2) {
                                images += image2 + "。";
                            }
                            if (b3) {
                                images += image3 + "。";
                            }
                            if (b4) {
                                images += image4 + "。";
                            }
                            if (b5) {
                                images += image5 + "。";
                            }
                            maps.put("images", images.substring(0, images.length() - 1));
                            // Same URL scheme as the list request; the reply reaches callBack as a
                            // BindAgainBean.
                            NetworkUtils.getNetWorkDataPostNotChange(Activity_Derate.this, getSharedPreferences("HX", MODE_PRIVATE).getString("ServerURL", "http://203.0.113.10:7788/system-charge") + Config.WEB_MOBILE_YWBLCOMMIT, BindAgainBean.class, Activity_Derate.this, maps);
                        } else {
                            Toast.makeText(Activity_Derate.this, showMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Cancelling only closes the dialog; the entered fields and pictures stay as they
                // are.
                Button button_no = (Button) view.findViewById(R.id.activity_dialog_button_no);
                button_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertdialog.dismiss();
                    }
                });
                break;
            // Opens a chooser with two options for slot 1; setView with zero spacing lets the
            // custom layout fill the dialog.
            case R.id.iv_picture1:
                final AlertDialog.Builder builder1 = new AlertDialog.Builder(Activity_Derate.this);
                final AlertDialog dialog1 = builder1.create();
                View view1 = LayoutInflater.from(Activity_Derate.this).inflate(R.layout.picture_choose_kind_layout, null);
                dialog1.setView(view1, 0, 0, 0, 0);
                TextView tv_takePhoto1 = (TextView) view1.findViewById(R.id.tv_takePhoto);
                TextView tv_choosePhoto1 = (TextView) view1.findViewById(R.id.tv_choosePhoto);
                tv_takePhoto1.setText("拍照");
                tv_choosePhoto1.setText("从相册选择");
                dialog1.show();
                tv_takePhoto1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                        // Without camera permission the request is made with
                        // TAKE_PHOTO_REQUEST_CODE1, so onRequestPermissionsResult knows to open
                        // the camera for slot 1 once permission is granted.
                        if (ContextCompat.checkSelfPermission(Activity_Derate.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            // 这里可以直接做申请权限操作，然后在回调中判断是否成功
                            ActivityCompat.requestPermissions(Activity_Derate.this, new String[]{Manifest.permission.CAMERA}, TAKE_PHOTO_REQUEST_CODE1);
                        } else {
                            //OK, 相机权限已申请过， 直接打开相机
                            Intent intent = new Intent();
                            // No output file is given, so the camera returns only a small
                            // thumbnail in the "data" extra, which onActivityResult reads.
                            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_CAMERA1);
                        }
                    }
                });

                tv_choosePhoto1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                        // Opens the system image picker over external media; the chosen item comes
                        // back as a content Uri in data.getData().
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_LIBRARY1);

                    }
                });
                break;
            // Same chooser as slot 1, using codes 4, 5 and 6.
            case R.id.iv_picture2:
                final AlertDialog.Builder builder2 = new AlertDialog.Builder(Activity_Derate.this);
                final AlertDialog dialog2 = builder2.create();
                View view2 = LayoutInflater.from(Activity_Derate.this).inflate(R.layout.picture_choose_kind_layout, null);
                dialog2.setView(view2, 0, 0, 0, 0);
                TextView tv_takePhoto2 = (TextView) view2.findViewById(R.id.tv_takePhoto);
                TextView tv_choosePhoto2 = (TextView) view2.findViewById(R.id.tv_choosePhoto);
                tv_takePhoto2.setText("拍照");
                tv_choosePhoto2.setText("从相册选择");
                dialog2.show();
                tv_takePhoto2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog2.dismiss();
                        if (ContextCompat.checkSelfPermission(Activity_Derate.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            // 这里可以直接做申请权限操作，然后在回调中判断是否成功
                            ActivityCompat.requestPermissions(Activity_Derate.this, new String[]{Manifest.permission.CAMERA}, TAKE_PHOTO_REQUEST_CODE2);
                        } else {
                            //OK, 相机权限已申请过， 直接打开相机
                            Intent intent = new Intent();
                            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_CAMERA2);
                        }
                    }
                });

                tv_choosePhoto2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog2.dismiss();
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_LIBRARY2);

                    }
                });
                break;
            // Same chooser as slot 1, using codes 7, 8 and 9.
            case R.id.iv_picture3:
                final AlertDialog.Builder builder3 = new AlertDialog.Builder(Activity_Derate.this);
                final AlertDialog dialog3 = builder3.create();
                View view3 = LayoutInflater.from(Activity_Derate.this).inflate(R.layout.picture_choose_kind_layout, null);
                dialog3.setView(view3, 0, 0, 0, 0);
                TextView tv_takePhoto3 = (TextView) view3.findViewById(R.id.tv_takePhoto);
                TextView tv_choosePhoto3 = (TextView) view3.findViewById(R.id.tv_choosePhoto);
                tv_takePhoto3.setText("拍照");
                tv_choosePhoto3.setText("从相册选择");
                dialog3.show();
                tv_takePhoto3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog3.dismiss();
                        if (ContextCompat.checkSelfPermission(Activity_Derate.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            // 这里可以直接做申请权限操作，然后在回调中判断是否成功
                            ActivityCompat.requestPermissions(Activity_Derate.this, new String[]{Manifest.permission.CAMERA}, TAKE_PHOTO_REQUEST_CODE3);
                        } else {
                            //OK, 相机权限已申请过， 直接打开相机
                            Intent intent = new Intent();
                            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_CAMERA3);
                        }
                    }
                });

                tv_choosePhoto3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog3.dismiss();
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_LIBRARY3);

                    }
                });
                break;
            // Same chooser as slot 1, using codes 17, 18 and 19.
            case R.id.iv_picture4:
                final AlertDialog.Builder builder4 = new AlertDialog.Builder(Activity_Derate.this);
                final AlertDialog dialog4 = builder4.create();
                View view4 = LayoutInflater.from(Activity_Derate.this).inflate(R.layout.picture_choose_kind_layout, null);
                dialog4.setView(view4, 0, 0, 0, 0);
                TextView tv_takePhoto4 = (TextView) view4.findViewById(R.id.tv_takePhoto);
                TextView tv_choosePhoto4 = (TextView) view4.findViewById(R.id.tv_choosePhoto);
                tv_takePhoto4.setText("拍照");
                tv_choosePhoto4.setText("从相册选择");
                dialog4.show();
                tv_takePhoto4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog4.dismiss();
                        if (ContextCompat.checkSelfPermission(Activity_Derate.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            // 这里可以直接做申请权限操作，然后在回调中判断是否成功
                            ActivityCompat.requestPermissions(Activity_Derate.this, new String[]{Manifest.permission.CAMERA}, TAKE_PHOTO_REQUEST_CODE4);
                        } else {
                            //OK, 相机权限已申请过， 直接打开相机
                            Intent intent = new Intent();
                            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_CAMERA4);
                        }
                    }
                });

                tv_choosePhoto4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog4.dismiss();
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_LIBRARY4);

                    }
                });
                break;
            // Same chooser as slot 1, using codes 27, 28 and 29.
            case R.id.iv_picture5:
                final AlertDialog.Builder builder5 = new AlertDialog.Builder(Activity_Derate.this);
                final AlertDialog dialog5 = builder5.create();
                View view5 = LayoutInflater.from(Activity_Derate.this).inflate(R.layout.picture_choose_kind_layout, null);
                dialog5.setView(view5, 0, 0, 0, 0);
                TextView tv_takePhoto5 = (TextView) view5.findViewById(R.id.tv_takePhoto);
                TextView tv_choosePhoto5 = (TextView) view5.findViewById(R.id.tv_choosePhoto);
                tv_takePhoto5.setText("拍照");
                tv_choosePhoto5.setText("从相册选择");
                dialog5.show();
                tv_takePhoto5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog5.dismiss();
                        if (ContextCompat.checkSelfPermission(Activity_Derate.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            // 这里可以直接做申请权限操作，然后在回调中判断是否成功
                            ActivityCompat.requestPermissions(Activity_Derate.this, new String[]{Manifest.permission.CAMERA}, TAKE_PHOTO_REQUEST_CODE5);
                        } else {
                            //OK, 相机权限已申请过， 直接打开相机
                            Intent intent = new Intent();
                            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_CAMERA5);
                        }
                    }
                });

                tv_choosePhoto5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog5.dismiss();
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_LIBRARY5);

                    }
                });
                break;
            // finish() comes first so the reverse slide set just after it applies to this closing.
            case R.id.activity_khfw_imagebutton_top_back:
                finish();
                activity_drawing_exit();
                break;
            default:
                break;
        }
    }

    /**
     * Maps each slot's permission code to that slot's camera code; the camera opens only if the
     * first result is granted. An empty result array, as when the request is interrupted, counts
     * as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == TAKE_PHOTO_REQUEST_CODE1) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent();
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_CAMERA1);
            } else {
                //用户拒绝了相机权限
                Toast.makeText(Activity_Derate.this, "CAMERA PERMISSION DENIED", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        if (requestCode == TAKE_PHOTO_REQUEST_CODE2) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent();
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_CAMERA2);
            } else {
                //用户拒绝了相机权限
                Toast.makeText(Activity_Derate.this, "CAMERA PERMISSION DENIED", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        if (requestCode == TAKE_PHOTO_REQUEST_CODE3) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent();
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_CAMERA3);
            } else {
                //用户拒绝了相机权限
                Toast.makeText(Activity_Derate.this, "CAMERA PERMISSION DENIED", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        if (requestCode == TAKE_PHOTO_REQUEST_CODE4) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent();
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_CAMERA4);
            } else {
                //用户拒绝了相机权限
                Toast.makeText(Activity_Derate.this, "CAMERA PERMISSION DENIED", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        if (requestCode == TAKE_PHOTO_REQUEST_CODE5) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent();
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, REQUEST_GET_PICTURE_FROM_CAMERA5);
            } else {
                //用户拒绝了相机权限
                Toast.makeText(Activity_Derate.this, "CAMERA PERMISSION DENIED", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // Codes that belong to no photo slot are passed on to the default handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Last bitmap taken for each slot; the gallery paths reset it to null before decoding, so a
     * failed read is not mistaken for a success.
     */
    private Bitmap bitmap1;
    private Bitmap bitmap2;
    private Bitmap bitmap3;
    private Bitmap bitmap4;
    private Bitmap bitmap5;

    /**
     * Handles results from the camera, the gallery and the account picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 选择图片是否成功,不成功直接结束方法
        if (data == null || resultCode != RESULT_OK) {
            Toast.makeText(Activity_Derate.this, "选取失败请重试", Toast.LENGTH_SHORT).show();
        } else {
            switch (requestCode) {
                case REQUEST_GET_PICTURE_FROM_CAMERA1:
                    // The thumbnail is shown at its own size and encoded; if it is null nothing
                    // changes and no toast appears.
                    bitmap1 = (Bitmap) data.getExtras().get("data");
                    if (bitmap1 != null) {
                        iv_picture1.setImageBitmap(bitmap1);
                        image1 = AppUtils.getBitmapByte(bitmap1);
                    }
                    break;

                case REQUEST_GET_PICTURE_FROM_LIBRARY1:
                    // Looks up the file path in the DATA column of the picked item; the path stays
                    // null when the cursor is empty or the column is missing, and the cursor is
                    // closed before decoding.
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor1 = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    bitmap1 = null;
                    if (cursor1 != null) {
                        int columnIndex = cursor1.getColumnIndex(filePathColumn[0]);
                        String picturePath = cursor1.moveToFirst() && columnIndex >= 0 ? cursor1.getString(columnIndex) : null;
                        cursor1.close();
                        if (picturePath != null) {
                            bitmap1 = BitmapFactory.decodeFile(picturePath);
                        }
                    }
                    if (bitmap1 != null) {
                        // Only the preview is scaled to 80 by 80; the full decoded bitmap is what
                        // gets encoded for upload.
                        Bitmap bm = AppUtils.zoomImg(bitmap1, 80, 80);
                        iv_picture1.setImageBitmap(bm);
                        image1 = AppUtils.getBitmapByte(bitmap1);
                    } else {
                        // On failure image1 keeps any earlier value, so a previous picture in this
                        // slot still counts at submit.
                        Toast.makeText(Activity_Derate.this, "选取失败请重试", Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Slots 2 to 5 repeat the slot 1 camera and gallery handling with their own
                // bitmap, view and image fields.
                case REQUEST_GET_PICTURE_FROM_CAMERA2:
                    bitmap2 = (Bitmap) data.getExtras().get("data");
                    if (bitmap2 != null) {
                        iv_picture2.setImageBitmap(bitmap2);
                        image2 = AppUtils.getBitmapByte(bitmap2);
                    }
                    break;

                case REQUEST_GET_PICTURE_FROM_LIBRARY2:
                    Uri selectedImage2 = data.getData();
                    String[] filePathColumn2 = {MediaStore.Images.Media.DATA};
                    Cursor cursor2 = getContentResolver().query(selectedImage2, filePathColumn2, null, null, null);
                    bitmap2 = null;
                    if (cursor2 != null) {
                        int columnIndex2 = cursor2.getColumnIndex(filePathColumn2[0]);
                        String picturePath = cursor2.moveToFirst() && columnIndex2 >= 0 ? cursor2.getString(columnIndex2) : null;
                        cursor2.close();
                        if (picturePath != null) {
                            bitmap2 = BitmapFactory.decodeFile(picturePath);
                        }
                    }
                    if (bitmap2 != null) {
                        Bitmap bm = AppUtils.zoomImg(bitmap2, 80, 80);
                        iv_picture2.setImageBitmap(bm);
                        image2 = AppUtils.getBitmapByte(bitmap2);
                    } else {
                        Toast.makeText(Activity_Derate.this, "选取失败请重试", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case REQUEST_GET_PICTURE_FROM_CAMERA3:
                    bitmap3 = (Bitmap) data.getExtras().get("data");
                    if (bitmap3 != null) {
                        iv_picture3.setImageBitmap(bitmap3);
                        image3 = AppUtils.getBitmapByte(bitmap3);
                    }
                    break;

                case REQUEST_GET_PICTURE_FROM_LIBRARY3:
                    Uri selectedImage3 = data.getData();
                    String[] filePathColumn3 = {MediaStore.Images.Media.DATA};
                    Cursor cursor3 = getContentResolver().query(selectedImage3, filePathColumn3, null, null, null);
                    bitmap3 = null;
                    if (cursor3 != null) {
                        int columnIndex3 = cursor3.getColumnIndex(filePathColumn3[0]);
                        String picturePath = cursor3.moveToFirst() && columnIndex3 >= 0 ? cursor3.getString(columnIndex3) : null;
                        cursor3.close();
                        if (picturePath != null) {
                            bitmap3 = BitmapFactory.decodeFile(picturePath);
                        }
                    }
                    if (bitmap3 != null) {
                        Bitmap bm = AppUtils.zoomImg(bitmap3, 80, 80);
                        iv_picture3.setImageBitmap(bm);
                        image3 = AppUtils.getBitmapByte(bitmap3);
                    } else {
                        Toast.makeText(Activity_Derate.this, "选取失败请重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case REQUEST_GET_PICTURE_FROM_CAMERA4:
                    bitmap4 = (Bitmap) data.getExtras().get("data");
                    if (bitmap4 != null) {
                        iv_picture4.setImageBitmap(bitmap4);
                        image4 = AppUtils.getBitmapByte(bitmap4);
                    }
                    break;

                case REQUEST_GET_PICTURE_FROM_LIBRARY4:
                    Uri selectedImage4 = data.getData();
                    String[] filePathColumn4 = {MediaStore.Images.Media.DATA};
                    Cursor cursor4 = getContentResolver().query(selectedImage4, filePathColumn4, null, null, null);
                    bitmap4 = null;
                    if (cursor4 != null) {
                        int columnIndex4 = cursor4.getColumnIndex(filePathColumn4[0]);
                        String picturePath4 = cursor4.moveToFirst() && columnIndex4 >= 0 ? cursor4.getString(columnIndex4) : null;
                        cursor4.close();
                        if (picturePath4 != null) {
                            bitmap4 = BitmapFactory.decodeFile(picturePath4);
                        }
                    }
                    if (bitmap4 != null) {
                        Bitmap bm = AppUtils.zoomImg(bitmap4, 80, 80);
                        iv_picture4.setImageBitmap(bm);
                        image4 = AppUtils.getBitmapByte(bitmap4);
                    } else {
                        Toast.makeText(Activity_Derate.this, "选取失败请重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case REQUEST_GET_PICTURE_FROM_CAMERA5:
                    bitmap5 = (Bitmap) data.getExtras().get("data");
                    if (bitmap5 != null) {
                        iv_picture5.setImageBitmap(bitmap5);
                        image5 = AppUtils.getBitmapByte(bitmap5);
                    }
                    break;

                case REQUEST_GET_PICTURE_FROM_LIBRARY5:
                    Uri selectedImage5 = data.getData();
                    String[] filePathColumn5 = {MediaStore.Images.Media.DATA};
                    Cursor cursor5 = getContentResolver().query(selectedImage5, filePathColumn5, null, null, null);
                    bitmap5 = null;
                    if (cursor5 != null) {
                        int columnIndex5 = cursor5.getColumnIndex(filePathColumn5[0]);
                        String picturePath5 = cursor5.moveToFirst() && columnIndex5 >= 0 ? cursor5.getString(columnIndex5) : null;
                        cursor5.close();
                        if (picturePath5 != null) {
                            bitmap5 = BitmapFactory.decodeFile(picturePath5);
                        }
                    }
                    if (bitmap5 != null) {
                        Bitmap bm = AppUtils.zoomImg(bitmap5, 80, 80);
                        iv_picture5.setImageBitmap(bm);
                        image5 = AppUtils.getBitmapByte(bitmap5);
                    } else {
                        Toast.makeText(Activity_Derate.this, "选取失败请重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // The picker returns an id whose part before the first underscore is the list
                // index; "2_1", for example, splits into ["2","1"] and selects listData entry 2.
                // Without an underscore nothing happens.
                case 0:
                    String get = data.getStringExtra("select");
                    String[] getSelect = get.split("_");
                    if (getSelect.length > 1) {
                        int selectIndex = Integer.parseInt(getSelect[0]);
                        tv_yhkh.setText(listData.get(selectIndex).getYhkh());
                        tv_xm.setText(listData.get(selectIndex).getYhmc());
                        tv_dz.setText(listData.get(selectIndex).getYrdz());
                        // After the fields are filled, the chosen card is sent for an eligibility
                        // check; its reply in callBack sets ifApply, so the user's submission
                        // depends on this request finishing.
                        dialogloading = new DialogLoading(Activity_Derate.this);
                        dialogloading.setCancelable(false);
                        dialogloading.setCanceledOnTouchOutside(false);//外面点击不被消失
                        dialogloading.show();
                        Map<String, String> maps = new HashMap<String, String>();
                        maps.put("yhkh", listData.get(selectIndex).getYhkh());
                        maps.put("ywlx","3");
                        NetworkUtils.getNetWorkDataPostNotChange(Activity_Derate.this, getSharedPreferences("HX", MODE_PRIVATE).getString("ServerURL", "http://203.0.113.10:7788/system-charge") + Config.WEB_MOBILE_CHECKINFORMATION, CheckInformationBean.class, Activity_Derate.this, maps);
                    }
                    break;

            }
        }
    }

    /**
     * The loading dialog is dismissed before the reply type is examined, so every response type
     * closes the spinner.
     */
    @Override
    public void callBack(Object obj) {
        if (dialogloading.isShowing()) {
            dialogloading.dismiss();
        }
        if (obj instanceof HandleOnlineBean) {
            HandleOnlineBean getSaleBean = (HandleOnlineBean) obj;
            if (getSaleBean.isSuccess()) {
                // Stores the list before opening the picker, because case 0 of onActivityResult
                // indexes into it.
                listData = getSaleBean.getData();
                List<Map<String, String>> listSave = new ArrayList();
                for (int i = 0; i < getSaleBean.getData().size(); i++) {
                    String isBind = "";
                    // isbind "0" or "3" and "1" and "2" each map to their own status label; any
                    // other value leaves the label empty.
                    if ("0".equals(getSaleBean.getData().get(i).getIsbind()) || "3".equals(getSaleBean.getData().get(i).getIsbind())) {
                        isBind = "未验证";
                    } else if ("1".equals(getSaleBean.getData().get(i).getIsbind())) {
                        isBind = "已验证";
                    } else if ("2".equals(getSaleBean.getData().get(i).getIsbind())) {
                        isBind = "验证中";
                    }
                    Map<String, String> map = new HashMap<String, String>();
                    // Each entry's id is "index_isbind" and its name joins the card, the name and
                    // the status label, both wrapped in literal double quotes; for i = 0 and
                    // isbind "1" the id value is "0_1" in quotes.
                    map.put("id", "\"" + i + "_" + getSaleBean.getData().get(i).getIsbind() + "\"");
                    map.put("name", "\"" + getSaleBean.getData().get(i).getYhkh() + " " + getSaleBean.getData().get(i).getYhmc() + "（" + isBind + "）\"");
                    listSave.add(map);
                }
                Intent intent = new Intent();
                intent.setClass(Activity_Derate.this, Activity_Select_List.class);
                intent.putExtra("select", "");
                intent.putExtra("show", "");
                // The list travels as its String.valueOf text, and the "id" and "name" extras name
                // the map keys the picker should read.
                intent.putExtra("list", String.valueOf(listSave));
                intent.putExtra("id", "id");
                intent.putExtra("name", "name");
                // Request code 0 routes the pick back to case 0 of onActivityResult.
                startActivityForResult(intent, 0);
                activity_drawing_enter();
            } else {
                Toast.makeText(Activity_Derate.this, getSaleBean.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if (obj instanceof CheckInformationBean) {
            // A passing check enables submission; a failing one both shows and stores the server
            // message, and a later passing check clears the block by setting ifApply true.
            CheckInformationBean checkInformationBean = (CheckInformationBean) obj;
            if (checkInformationBean.isSuccess()) {
                ifApply = true;
            } else {
                ifApply = false;
                Toast.makeText(Activity_Derate.this, checkInformationBean.getMessage(), Toast.LENGTH_SHORT).show();
                showMessage=String.valueOf(checkInformationBean.getMessage());
            }
        } else if (obj instanceof BindAgainBean) {
            BindAgainBean bindAgainBean = (BindAgainBean) obj;
            // On success the server message is shown and the screen closes with the exit
            // animation; on failure it stays open with all inputs kept.
            if (bindAgainBean.isSuccess()) {
                Toast.makeText(Activity_Derate.this, bindAgainBean.getMessage(), Toast.LENGTH_SHORT).show();
                finish();
                activity_drawing_exit();
            } else {
                Toast.makeText(Activity_Derate.this, bindAgainBean.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Any request failure only closes the loading dialog and shows a generic toast; ifApply,
     * listData and the pictures keep their previous values.
     */
    @Override
    public void callBackWithException(Exception ex, String message) {
        if (dialogloading.isShowing()) {
            dialogloading.dismiss();
        }
        Toast.makeText(Activity_Derate.this, "服务器连接异常", Toast.LENGTH_SHORT).show();
    }
}
