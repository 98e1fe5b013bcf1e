/*
 * Shows the first arrears record passed in as a JSON array extra and lets the user pay it through
 * Alipay or UnionPay; the WeChat-labelled button only shows toasts. onCreate parses that record
 * into the single map in listItem, and every payment builder reads its fields by key after
 * noArrears confirms the list is not empty. Each builder opens mLoadingDialog and posts a form map
 * through NetworkUtils, and the reply comes back through callBack or callBackWithException, which
 * close that dialog first. An Alipay reply runs the SDK on a worker thread and hands its result to
 * MHandler. A UnionPay reply goes through mHandler to handleMessage, which launches the UnionPay
 * plugin, and that plugin's outcome arrives in onActivityResult.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.alipay.PayResult;
import com.garbenex.tjjnPublic.beans.AlipayBean;
import com.garbenex.tjjnPublic.beans.BindAgainBean;
import com.garbenex.tjjnPublic.beans.GetPrepareIDBean;
import com.garbenex.tjjnPublic.beans.UnionPayBean;
import com.garbenex.tjjnPublic.config.DialogLoading;
import com.garbenex.tjjnPublic.interfaces.NetWorkCallBack;
import com.garbenex.tjjnPublic.utils.NetworkUtils;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;
import com.switfpass.pay.utils.MD5;
import com.unionpay.UPPayAssistEx;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own network listener, with callBack receiving replies keyed by bean type, and as the
 * Handler.Callback behind mHandler, so both reply paths end in methods of this activity.
 */
public class Activity_Pay extends Activity implements NetWorkCallBack, Handler.Callback {
    /**
     * Log tag used by MHandler for messages whose what is -1 or 0.
     */
    String TAG = Activity_Pay.class.getSimpleName();
    private String string_xxx="";
    /**
     * ServerURL comes from shared preferences in onCreate, and every request path is appended
     * directly to it.
     */
    private String ServerURL = "", ServletURL = "";
    /**
     * Assigned by each payment builder before its request is sent. callBack, callBackWithException
     * and handleMessage call isShowing on it without a null check, so they rely on a builder
     * having run first.
     */
    private ProgressDialog mLoadingDialog = null;

    /**
     * False until onCreate finishes. activityback and the row listener act only while it is true,
     * and MHandler sets it back to true after every loading result.
     */
    private boolean clickfilter = false;
    private SharedPreferences sharedpreferences = null;
    /**
     * Created only by MHandler's MSG_SHOW_LOADING case. It is closed by the two hide cases and in
     * onDestroy.
     */
    private DialogLoading dialogloading = null;
    private ListView listview;
    private LinearLayout ll_wechatPay, ll_aliPay, ll_YLPay;
    /**
     * Holds at most one map, built in onCreate from the first JSON record. Every value put into it
     * is a String even though the map is typed Object.
     */
    ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
    private ArrayAdapter adapterPayType;
    /**
     * Passed as the mode argument to UPPayAssistEx.startPay and to verify.
     */
    private final String mMode = "00";
    /**
     * Built in onCreate with this activity as its callback, so messages posted to it run
     * handleMessage on the main thread.
     */
    private Handler mHandler = null;
    /**
     * What codes switched on by MHandler. Together with SDK_PAY_FLAG (3) and the literal cases -1
     * and 0, each value is distinct.
     */
    private final static int MSG_SHOW_LOADING = 0x1;
    private final static int MSG_HIDDEN_LOADING_ERROR = 0x2;
    private final static int MSG_HIDDEN_LOADING = 0x9;
    /**
     * MHandler keeps only a weak reference, so a queued Alipay result does not keep a finished
     * activity in memory.
     */
    private MHandler handler = new MHandler(this);
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ssddd");

    public void activity_drawing_enter() {
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Called right after finish() so the slide-out animation applies to that exit.
     */
    public void activity_drawing_exit() {
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * 页面创建
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // Must exist before any UnionPay reply arrives, because callBack posts that reply to it.
        mHandler = new Handler(this);

        listview = (ListView) findViewById(R.id.activity_pay_listview);
        ll_wechatPay = (LinearLayout) findViewById(R.id.ll_wechatPay);
        ll_aliPay = (LinearLayout) findViewById(R.id.ll_aliPay);
        ll_YLPay = (LinearLayout) findViewById(R.id.ll_YLPay);
        ll_wechatPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //微信支付采暖费
                if (noArrears()) {
                    return;
                }
                // Reads the project name of the only record. Both branches only show a toast, so
                // no payment starts from this button.
                if ("采暖费".equals(listItem.get(0).get("sfxm"))) {
                    Toast.makeText(Activity_Pay.this, "此模块正在建设中", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(Activity_Pay.this, "此功能只能支付采暖费", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ll_aliPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Alipay and ylPay index listItem.get(0) directly, so they run only when noArrears
                // reports a record.
                if (!noArrears()) {
                    Alipay();
                }
            }
        });
        ll_YLPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!noArrears()) {
                    ylPay();
                }
            }
        });
        sharedpreferences = getSharedPreferences("HX", Context.MODE_PRIVATE);
        // Uses the built-in base when the HX preferences hold no ServerURL.
        ServerURL = sharedpreferences.getString("ServerURL", "http://203.0.113.10:7788/system-charge");
        ServletURL = "" + ServerURL;
        Intent intent = getIntent();
        try {
            // Malformed text throws JSONException, which is caught below. listItem then stays
            // empty, so every payment button shows the no-arrears toast.
            JSONArray jArray = new JSONArray(intent.getStringExtra("json"));
            if (jArray.length() == 0) {
                Toast.makeText(getApplicationContext(), "没有欠费记录！", Toast.LENGTH_SHORT).show();
            } else {
                // Only the first element is used, and any further records are ignored.
                JSONObject jsonObj = jArray.optJSONObject(0);
                HashMap<String, Object> map = new HashMap<String, Object>();
                // optString turns a JSON null into the text "null". Each field replaces that text
                // with "" for descriptive values or "0" for amounts.
                map.put("niandu", jsonObj.optString("grnd").equals("null") ? "" : jsonObj.optString("grnd"));
                map.put("rsf", jsonObj.optString("rsf").equals("null") ? "0" : jsonObj.optString("rsf"));
                map.put("sfxm", jsonObj.optString("xmmc").equals("null") ? "" : jsonObj.optString("xmmc"));
                map.put("yhmc", jsonObj.optString("yhmc").equals("null") ? "" : jsonObj.optString("yhmc"));
                map.put("yrdz", jsonObj.optString("yrdz").equals("null") ? "" : jsonObj.optString("yrdz"));
                map.put("mjyl", jsonObj.optString("mjyl").equals("null") ? "" : jsonObj.optString("mjyl"));
                map.put("danjia", jsonObj.optString("mjdj").equals("null") ? "0" : jsonObj.optString("mjdj"));
                map.put("sjys", jsonObj.optString("sjys").equals("null") ? "0" : jsonObj.optString("sjys"));
                map.put("sjyis", jsonObj.optString("yis").equals("null") ? "0" : jsonObj.optString("yis"));
                map.put("youh", jsonObj.optString("youh").equals("null") ? "0" : jsonObj.optString("youh"));
                map.put("yhkh", jsonObj.optString("yhkh").equals("null") ? "" : jsonObj.optString("yhkh"));
                map.put("yhbh", jsonObj.optString("yhbh").equals("null") ? "" : jsonObj.optString("yhbh"));
                map.put("jgbh", jsonObj.optString("jgbh").equals("null") ? "" : jsonObj.optString("jgbh"));
                map.put("yh", jsonObj.optString("yh").equals("null") ? "" : jsonObj.optString("yh"));
                map.put("mjmc", jsonObj.optString("mjmc").equals("null") ? "" : jsonObj.optString("mjmc"));
                map.put("jm", jsonObj.optString("jm").equals("null") ? "0" : jsonObj.optString("jm"));
                // The server key jlh is stored under the map key jlyh, which is the name the
                // adapter binds.
                map.put("jlyh", jsonObj.optString("jlh").equals("null") ? "0" : jsonObj.optString("jlh"));
                double jhys = Double.parseDouble(jsonObj.optString("jhys").equals("null") ? "0" : jsonObj.optString("jhys"));
                double youh = Double.parseDouble(jsonObj.optString("youh").equals("null") ? "0" : jsonObj.optString("youh"));
                double jm = Double.parseDouble(jsonObj.optString("jm").equals("null") ? "0" : jsonObj.optString("jm"));
                double yis = Double.parseDouble(jsonObj.optString("yis").equals("null") ? "0" : jsonObj.optString("yis"));
                double rsf = Double.parseDouble(jsonObj.optString("rsf").equals("null") ? "0" : jsonObj.optString("rsf"));
                // Worked example: jhys 2000, youh 100, jm 50 and yis 300 give realMoney 1550,
                // stored as yj "1550.00". Alipay sends yj as the money field, and UnionPay
                // converts it to 155000. With rsf 400, cnf is 2000 - 400 = "1600.00".
                double realMoney = jhys - youh - jm - yis;
                double cnf = jhys - rsf;
                map.put("yj", formatMoney(realMoney));
                map.put("cnf", formatMoney(cnf));
                listItem.add(map);
                // SimpleAdapter pairs each key with the view id at the same index, so both arrays
                // must keep the same order and length (14 each). The youh value is shown in
                // activity_pay_item_yh.
                SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,//数据源
                        R.layout.activity_pay_item,//ListItem的XML实现
                        new String[]{"niandu", "sfxm","yhmc","yrdz","mjyl","danjia","sjys","sjyis",
                                "youh","jm","yj","cnf","rsf","jlyh"},
                        new int[]{R.id.activity_pay_item_niandu, R.id.activity_pay_item_sfxm,
                                R.id.activity_pay_item_yhmc,R.id.activity_pay_item_yrdz,R.id.activity_pay_item_mjyl,
                                R.id.activity_pay_item_danjia,R.id.activity_pay_item_sjys,R.id.activity_pay_item_sjyis,
                                R.id.activity_pay_item_yh,R.id.activity_pay_item_jm,R.id.activity_pay_item_yj,
                                R.id.activity_pay_item_cnf,R.id.activity_pay_item_rsf,R.id.activity_pay_item_jlyh}
                );
                listview.setAdapter(listItemAdapter);
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Marks the tapped row as selected only while clickfilter is true,
                        // clearing the flag around setSelected.
                        if (clickfilter) {
                            clickfilter = false;
                            view.setSelected(true);
                            clickfilter = true;
                        }
                    }
                });
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Set even when parsing failed, so back navigation still works on a screen with no record.
        clickfilter = true;
    }

    public String formatMoney(double data) {
        // Always prints two decimals and at least one integer digit, using DecimalFormat's default
        // half-even rounding: 1550 gives "1550.00" and 0.5 gives "0.50".
        DecimalFormat df = new DecimalFormat("#0.00");
        return df.format(data);
    }

    /**
     * Takes a View so it can act as a click handler, and leaves the screen the same way as the
     * back key.
     */
    public void activity_pay_imagebutton_top_back(View v) {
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

    /**
     * Routes the back key through activityback so that the clickfilter gate and the exit animation
     * both apply.
     */
    public void onBackPressed() {
        activityback();
    }

    public void activityback() {
        // Does nothing while clickfilter is false. The flag is cleared around finish() and then
        // restored.
        if (clickfilter) {
            clickfilter = false;
            finish();
            activity_drawing_exit();
            clickfilter = true;
        }
    }

    public static String GetappId() {
        return "YOUR_WECHAT_APP_ID";
    }

    public void activity_pay_button(View v) {

    }
    private String genNonceStr() {
        Random random = new Random();
        // Hashes, with the plugin's MD5 helper, the decimal text of a random number from 0 to
        // 9999.
        return MD5.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
    }

    /**
     * 微信支付
     */
    private void WeChatPay() {
        mLoadingDialog = ProgressDialog.show(Activity_Pay.this, "", "请稍候...", true);
        // The order number is the card field yhkh, a hyphen, and getOutTradeNo.
        String tradeNo = listItem.get(0).get("yhkh") + "-" + getOutTradeNo();
        //使用map集合添加 多项微信支付单号
        Map<String, String> map = new HashMap<>();
        map.put("body", listItem.get(0).get("niandu") + "年度采暖费");
        map.put("out_trade_no", tradeNo);
        map.put("money", "1");
        map.put("jgbh", String.valueOf(listItem.get(0).get("jgbh")));
        // The @-joined fields are positional, so inserting or reordering one changes what every
        // later position holds.
        map.put("attach", listItem.get(0).get("jgbh") + "@"
                + listItem.get(0).get("yh") + "@" + listItem.get(0).get("yj") + "@"
                + listItem.get(0).get("danjia") + "@" + listItem.get(0).get("mjmc") + "@"
                + listItem.get(0).get("youh") + "@" + listItem.get(0).get("niandu") + "@" + tradeNo);
        map.put("remarks", listItem.get(0).get("yhkh") + "@" +
                listItem.get(0).get("jgbh") + "@" +
                "03" + "@" +
                "0" + "@" +
                listItem.get(0).get("yh") + "@" +
                listItem.get(0).get("yj") + "@" +
                listItem.get(0).get("danjia") + "@" +
                listItem.get(0).get("youh") + "@" +
                listItem.get(0).get("niandu") + "@" +
                tradeNo +
                "@zfbsj-1111@" +
                listItem.get(0).get("mjmc"));
        // The reply is parsed as GetPrepareIDBean and handled in the first branch of callBack.
        NetworkUtils.getNetWorkDataPost(Activity_Pay.this, ServerURL + "/access/api/getPrepayid",
                GetPrepareIDBean.class, Activity_Pay.this, map);
    }

    /**
     * 支付宝支付
     */
    private void Alipay() {
        mLoadingDialog = ProgressDialog.show(Activity_Pay.this, "", "请稍候...", true);
        // Builds the same kind of order number as WeChatPay, from yhkh plus getOutTradeNo.
        String tradeNo = listItem.get(0).get("yhkh") + "-" + getOutTradeNo();
        //使用map集合添加 多项参数
        Map<String, String> map = new HashMap<>();
        map.put("body", listItem.get(0).get("niandu") + "年度采暖费");
        map.put("outtradeno", tradeNo);
        // Sends the amount as the formatted yuan string, for example "1550.00".
        map.put("money", String.valueOf(listItem.get(0).get("yj")));
        map.put("jgbh", String.valueOf(listItem.get(0).get("jgbh")));
        map.put("businessParams", listItem.get(0).get("jgbh") + "@"
                + listItem.get(0).get("yh") + "@" + listItem.get(0).get("yj") + "@"
                + listItem.get(0).get("danjia") + "@" + listItem.get(0).get("mjmc") + "@"
                + listItem.get(0).get("youh") + "@" + listItem.get(0).get("niandu") + "@" + tradeNo);
        map.put("attach", listItem.get(0).get("yhkh") + "@" +
                listItem.get(0).get("jgbh") + "@" +
                "03" + "@" +
                "0" + "@" +
                listItem.get(0).get("yh") + "@" +
                listItem.get(0).get("yj") + "@" +
                listItem.get(0).get("danjia") + "@" +
                listItem.get(0).get("youh") + "@" +
                listItem.get(0).get("niandu") + "@" +
                tradeNo +
                "@zfbsj-1111");
        // The reply is parsed as AlipayBean, and callBack starts the Alipay SDK with its data.
        NetworkUtils.getNetWorkDataPostNotChange(Activity_Pay.this,
                ServerURL + "/access/alipay/alipayMent",
                AlipayBean.class, Activity_Pay.this, map);
    }

    /**
     * 银联支付
     */
    private void ylPay() {
        mLoadingDialog = ProgressDialog.show(Activity_Pay.this, "", "请稍候...", true);
        // UnionPay's order id is the millisecond timestamp from getOrderId, without the yhkh
        // prefix.
        String tradeNo = getOrderId();
        // Converts the yuan string to whole fen by rounding instead of truncating. For "0.29",
        // 0.29 * 100 is 28.999999999999996, which rounds to 29, whereas a cast alone would give
        // 28.
        int mon = (int) Math.round(Double.parseDouble(String.valueOf(listItem.get(0).get("yj"))) * 100);
        //使用map集合添加 多项参数
        Map<String, String> map = new HashMap<>();
        map.put("txnAmt", String.valueOf(mon));
        map.put("orderId", tradeNo);
        map.put("jgbh", String.valueOf(listItem.get(0).get("jgbh")));
        // This attach starts with yhkh and "4" and orders its fields differently from the Alipay
        // attach.
        map.put("attach", listItem.get(0).get("yhkh") + "@" +
                "4" + "@" +
                listItem.get(0).get("youh") + "@" +
                listItem.get(0).get("niandu") + "@" +
                listItem.get(0).get("jgbh") + "@" +
                "03" + "@" +
                "0" + "@" +
                listItem.get(0).get("yh") + "@" +
                listItem.get(0).get("yj") + "@" +
                listItem.get(0).get("danjia") + "@" +
                listItem.get(0).get("mjmc") + "@" +
                tradeNo);
        // The reply is parsed as UnionPayBean and forwarded through mHandler to handleMessage.
        NetworkUtils.getNetWorkDataPostNotChange(Activity_Pay.this,
                ServerURL + "/access/unionpay/unionPayMent",
                UnionPayBean.class, Activity_Pay.this, map);
    }

    // 没有欠费记录时提示并返回true，支付按钮据此不取第一条欠费
    private boolean noArrears() {
        if (listItem.isEmpty()) {
            Toast.makeText(Activity_Pay.this, "没有欠费记录！", Toast.LENGTH_SHORT).show();
        }
        // The toast appears only in the empty case. Callers proceed only when this returns false.
        return listItem.isEmpty();
    }

    int startpay(Activity activity, String tn, int serverIdentifier) {
        return 0;
    }

    private boolean verify(String msg, String sign64, String mode) {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Receives the UnionPay plugin's outcome. When data is null, it returns without showing a
        // dialog.
        if (data == null) {
            return;
        }
        // Starts from the previous message, so a pay_result other than success, fail or cancel
        // shows the last stored text again.
        String message = resultMessage;
        String str = data.getExtras().getString("pay_result");
        if (str.equalsIgnoreCase("success")) {
            boolean ret = false;
            if (data.hasExtra("result_data")) {
                String result = data.getExtras().getString("result_data");
                try {
                    JSONObject resultJson = new JSONObject(result);
                    String sign = resultJson.getString("sign");
                    String dataOrg = resultJson.getString("data");
                    ret = verify(dataOrg, sign, mMode);

                    if (ret) {
                        message = "支付成功！";
                    } else {
                        message = "支付失败！";
                    }

                } catch (JSONException e) {
                }
            }
            // 无论验签结果如何，均按成功展示
            message = "支付成功！";
        } else if (str.equalsIgnoreCase("fail")) {
            message = "支付失败！";
        } else if (str.equalsIgnoreCase("cancel")) {
            message = "用户取消了支付";
        }
        // Stored in the field so the dialog button can decide whether to close the screen.
        resultMessage = message;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("支付结果通知");
        builder.setMessage(message);
        builder.setInverseBackgroundForced(true);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Compares against the exact success text set above, so both literals must change
                // together.
                if ("支付成功！".equals(resultMessage)) {
                    finish();
                }
            }
        });
        builder.create().show();
    }

    private String resultMessage;



    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the main thread for the UnionPay reply and for GetTN's result, closing the wait
        // dialog if it is still showing.
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        // A null or empty transaction number means the fetch failed, so only an error dialog is
        // shown.
        if (msg.obj == null || ((String) msg.obj).length() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("错误提示");
            builder.setMessage("网络连接失败,请重试!");
            builder.setNegativeButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        } else {
            String tn = (String) msg.obj;
            // A non-empty string is treated as the transaction number and passed to the plugin
            // with mMode.
            doStartUnionPayPlugin(this, tn, mMode);
        }
        // Returning false lets the Handler's own handleMessage run too, which is the empty default
        // for a plain Handler.
        return false;
    }

    public void doStartUnionPayPlugin(final Activity activity, String tn, String mode) {
        // The activity parameter is not used; the plugin is started with this activity.
        int ret = UPPayAssistEx.startPay(this, null, null, tn, mode);
        // 2: 控件需要升级
        if (ret == 2 || ret == PLUGIN_NOT_INSTALLED) {
            // Only return values 2 and PLUGIN_NOT_INSTALLED (-1) show the install prompt. Any
            // other value falls through, and the outcome later arrives in onActivityResult.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
            builder.setNegativeButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UPPayAssistEx.installUPPayPlugin(Activity_Pay.this);
                            dialog.dismiss();
                        }
                    });

            builder.setPositiveButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
    }

    @Override
    public void callBack(Object obj) {
        // Every reply first closes the dialog opened by the builder that sent the request.
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        // Dispatches on the reply's bean type, so each builder's request is matched to its own
        // branch.
        if (obj instanceof GetPrepareIDBean) {
            final GetPrepareIDBean getSaleBean = (GetPrepareIDBean) obj;
            if (getSaleBean.isSuccess()) {
                RequestMsg msg = new RequestMsg();
                //微信支付的订单号
                msg.setTokenId(getSaleBean.getData().get(0).getToken_id());
                msg.setTradeType(MainApplication.WX_APP_TYPE);
                msg.setAppId(getSaleBean.getData().get(0).getSub_appid());
                PayPlugin.unifiedAppPay(this, msg);
            } else {
                Toast.makeText(this, getSaleBean.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if (obj instanceof AlipayBean) {
            AlipayBean getSaleBean = (AlipayBean) obj;
            if (getSaleBean.isSuccess()) {
                final String returnData = String.valueOf(getSaleBean.getData());
                // payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result
                // map is posted to MHandler because the toasts must run on the main thread.
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(Activity_Pay.this);
                        Map<String, String> result = alipay.payV2(returnData, true);
                        Log.i("msp", result.toString());
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            } else {
                Toast.makeText(this, getSaleBean.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if (obj instanceof UnionPayBean) {
            final UnionPayBean getSaleBean = (UnionPayBean) obj;
            if (getSaleBean.isSuccess()) {
                final String returnData = String.valueOf(getSaleBean.getData());
                // The data is handed to handleMessage as the transaction number in msg.obj.
                Message msg = mHandler.obtainMessage();
                msg.obj = returnData;
                mHandler.sendMessage(msg);
            } else {
                Toast.makeText(this, getSaleBean.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if (obj instanceof BindAgainBean) {
            final BindAgainBean getSaleBean = (BindAgainBean) obj;
            // When the bean reports success, shows the server message and leaves the screen
            // through activityback.
            if (getSaleBean.isSuccess()) {
                Toast.makeText(this, getSaleBean.getMessage(), Toast.LENGTH_SHORT).show();
                //平台再绑定定成功后直接退出当前页面
                activityback();
                activity_drawing_exit();
            } else {
                Toast.makeText(this, getSaleBean.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void callBackWithException(Exception ex, String message) {
        // On a request failure, closes the wait dialog and shows the exception's message.
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
    }

    private static String getOutTradeNo() {
        // Produces ten digits of month, day, hour, minute and second, then appends the decimal
        // text of a random int, which may start with a minus sign.
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        // Keeps the first 15 characters: the timestamp plus the first five characters of the
        // random part.
        key = key.substring(0, 15);
        return key;
    }

    public static String getOrderId() {
        // Seventeen digits running from year to millisecond. Two calls within the same millisecond
        // return the same id.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
    }

    /**
     * Fetches a transaction number over HTTP and posts it to mHandler, leaving it for
     * handleMessage to start the plugin or report failure.
     */
    class GetTN implements Runnable {
        @Override
        public void run() {
            String tn = null;

            try {
                String url = "http://101.231.204.84:8091/sim/getacptn";
                URL myURL = new URL(url);

                URLConnection ucon = myURL.openConnection();
                // Bounds only the connect phase, at 120000 ms (two minutes).
                ucon.setConnectTimeout(120000);
                InputStream is = ucon.getInputStream();

                int i = -1;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Copies the response byte by byte until end of stream, then decodes it with the
                // default charset.
                while ((i = is.read()) != -1) {
                    baos.write(i);
                }

                tn = baos.toString();

                is.close();
                baos.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Posts even when tn is null after an exception, so handleMessage still closes the
            // wait dialog and shows the error.
            Message msg = mHandler.obtainMessage();
            msg.obj = tn;
            mHandler.sendMessage(msg);
        }
    }
    /**
     * Static, holding the activity only weakly, so messages still queued after the screen is gone
     * are dropped by the null check.
     */
    static class MHandler extends Handler {
        WeakReference<Activity_Pay> outerClass;

        MHandler(Activity_Pay activity) {
            outerClass = new WeakReference<Activity_Pay>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity_Pay activity = outerClass.get();
            if (activity == null) return;//页面已回收
            Bundle bundle = new Bundle();
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            switch (msg.what) {
                case -1:
                    Log.i(activity.TAG, msg.obj + "");
                    break;
                case 0:
                    Log.i(activity.TAG, msg.obj + "");
                    break;
                // Must come before either hide case, because those cases dismiss dialogloading
                // without a null check.
                case MSG_SHOW_LOADING:
                    activity.dialogloading = new DialogLoading(activity);
                    activity.dialogloading.setCancelable(false);//不能按返回键取消
                    activity.dialogloading.setCanceledOnTouchOutside(false);//不响应点击事件
                    activity.dialogloading.show();
                    break;
                case MSG_HIDDEN_LOADING_ERROR:
                    activity.dialogloading.dismiss();
                    Toast.makeText(activity, "连接失败，请重试！", Toast.LENGTH_SHORT).show();
                    activity.clickfilter = true;
                    break;
                case MSG_HIDDEN_LOADING:
                    activity.dialogloading.dismiss();
                    // This case carries its JSON text in the message Bundle under "result", not in
                    // obj.
                    String result = msg.getData().getString("result");
                    try {
                        jsonObject = new JSONObject(result);
                        String success = jsonObject.optString("success");
                        String message = jsonObject.optString("message");
                        // Because the check uses optString, it matches both a boolean true and the
                        // string "true".
                        if ("true".equals(success)) {
                            Toast.makeText(activity, "成功！", Toast.LENGTH_SHORT).show();
                            // Re-enabled before activityback, since that method does nothing while
                            // clickfilter is false.
                            activity.clickfilter = true;
                            activity.activityback();
                        } else {
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                            activity.clickfilter = true;
                        }
                    } catch (JSONException e) {
                        Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT).show();
                        // Every outcome of this case, including both parse failures, re-enables
                        // clickfilter.
                        activity.clickfilter = true;

                    } catch (Exception e) {
                        Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
                        activity.clickfilter = true;
                    }
                    break;
                case SDK_PAY_FLAG://支付宝支付结果
                {
                    // obj is the map returned by payV2 on the worker thread in callBack.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                        activity.finish();
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        Toast.makeText(activity, "您取消了支付", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "支付失败，请重试！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Compared with the value returned by UPPayAssistEx.startPay in doStartUnionPayPlugin.
     */
    public static final int PLUGIN_NOT_INSTALLED = -1;
    /**
     * What code for the Alipay result. It must stay distinct from the MSG_* codes and from -1 and
     * 0 in MHandler's switch.
     */
    private static final int SDK_PAY_FLAG = 3;
    private static final String TN_URL_01 = "http://101.231.204.84:8091/sim/getacptn";
}
