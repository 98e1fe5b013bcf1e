/*
 * Runs the app's main screen: a three-page ViewPager (home, personal, more) with a tab strip, a
 * banner of advertisement images, and tiles that open other activities or start server requests.
 * Each request runs on its own Thread using Apache HttpClient, then posts a Message carrying the
 * response body to MHandler, which parses the JSON on the main thread, dismisses the loading
 * dialog and starts the next screen or the next request. The clickfilter flag is shared by nearly
 * every path: a handler clears it before acting, and result, error and dialog paths set it back so
 * taps work again. Fields such as homeId, yhkh and yhmc hold the default room picked from the last
 * binding-list response, and later requests in the same chain read them. At startup it loads the
 * server address from SharedPreferences, fetches the banner and version, and, when a user ID is
 * saved, sets the JPush alias, loads the latest notice title and starts a polling thread.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.alipay.PayActivity;
import com.garbenex.tjjnPublic.config.Config;
import com.garbenex.tjjnPublic.config.DialogLoading;
import com.garbenex.tjjnPublic.config.DownLoadManager;
import com.garbenex.tjjnPublic.flashview.FlashView;
import com.garbenex.tjjnPublic.flashview.listener.FlashViewListener;
import com.garbenex.tjjnPublic.jpush.ExampleUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is also the click listener for the home and personal page tiles. Work that needs
 * the network is split into a Thread subclass that does the request and a case in MHandler that
 * handles the reply, joined by one of the MSG_ codes below.
 */
@SuppressWarnings("deprecation")
public class Activity_MainPage extends Activity implements OnClickListener {
	/** 以下是消息广播-自定义用户消息 */
	private static final int JPUSH_CALLBACK = 0x11;
	/**
	 * Static, so it can be read without a reference to the activity. It is true between onResume
	 * and onPause.
	 */
	public static boolean isForeground = false;
	/**
	 * Action that MessageReceiver accepts. The receiver is registered through
	 * LocalBroadcastManager, so it only gets broadcasts sent inside this process.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	/**
	 * Intent extra keys read in MessageReceiver.onReceive. They also serve as the labels in the
	 * text it builds, for example "message : hello\n".
	 */
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	private MessageReceiver mMessageReceiver;

	/** viewpager相关. */
	private ViewPager viewpager;
	/**
	 * The three tab containers. Through MyOnClickListener they map to pager pages 0, 1 and 2, in
	 * the same order as the views list built in onCreate.
	 */
	private LinearLayout mTab1, mTab2, mTab3;
	/**
	 * The tab icons and labels. MyOnPageChangeListener switches them between the *_yes and *_no
	 * drawables and the pressed and unpressed colours.
	 */
	private ImageView home_page, person_page, more_page;
	private TextView tv_main, tv_person, tv_more;
	/** 游标初始位置. */
	private int currIndex = 0; // 当前页卡编号

	/** 总的线性布局. */
	private LinearLayout linearlayout;

	/** 主界面-首页相关. */
	private FlashView flashview;
	/**
	 * Home-page tiles, taken from view1 and not from the activity layout. Each one registers this
	 * activity as its listener, so onClick dispatches on the view id.
	 */
	private LinearLayout ll_informationQuery; // 信息查询
	private LinearLayout ll_chargeOnline; // 在线充值
	private LinearLayout ll_accountQuery;
	private LinearLayout ll_customerService; // 在线服务
	private LinearLayout ll_onlinePlace; // 在线网点
	private LinearLayout ll_notice; // 公告栏
	private LinearLayout ll_applyTicket; // 申请发票
	private LinearLayout ll_downloadTicket;
	private LinearLayout ll_myNotice; // 我的消息

	/** 主界面-个人相关. */
	private RelativeLayout rl_login;
	/**
	 * Shows either the login prompt or the saved nickname. showexit sets it after returning from a
	 * child screen and when the personal page is selected.
	 */
	private TextView tv_login; // 登录、注册...
	private LinearLayout ll_binging; // 我家的房间
	private LinearLayout ll_unBinding; // 房产解绑
	private LinearLayout ll_changeInformation; // 个人信息
	private LinearLayout ll_MyFlow; // 我的流量
	private LinearLayout ll_Transfer; // 流量转赠
	private LinearLayout ll_Widow;

	/**
	 * Both titles receive the same text in the MSG_HIDDEN_LOADING_NOTICE case: the first notice's
	 * title, or "暂无公告" when the list is empty.
	 */
	private TextView tv_noticeMainTitle; // 通知公告主页标题
	private TextView tv_noticePersonTitle; // 通知公告个人标题

	/** 主要字符串. */
	private String result = "";
	/**
	 * One request body object shared by several worker threads. advertisementpicture,
	 * mobile_mymessage_list, mobile_notice and mobile_point put keys into this same instance, so
	 * keys written by an earlier request stay in it unless overwritten. mobile_search_cash and
	 * mobile_login replace it with a new object.
	 */
	private JSONObject jsonobject_web = new JSONObject();
	/**
	 * Paging values sent in the JSON bodies as page 1 with 20 rows.
	 */
	private int page = 1;
	private int rows = 20;
	/**
	 * Base address loaded from the "ServerURL" preference in onCreate and changed by the
	 * server-address dialog. ServletURL is a copy used as the prefix for the Config endpoint
	 * paths. ServerURL itself is used for the banner image URLs, "/login" and the arrears query.
	 */
	private String ServerURL = "";
	private String ServletURL = "";
	/**
	 * Click gate. A tap handler that checks it proceeds only while it is true, and sets it false
	 * until a result, error or dialog button sets it true again. If a path forgets to reset it,
	 * every gated tile stops responding.
	 */
	private boolean clickfilter = false;

	/** 房间信息. */
	private String homeId;
	private String yhkh;
	private String yrdz;
	private String yhmc;
	private String yddh;

	/** 一些工具. */
	private SharedPreferences sharedpreferences = null;
	/**
	 * Loading dialog replaced on each MSG_SHOW_LOADING. Most result cases call dismiss on it
	 * without a null check, so the action that starts their thread must send MSG_SHOW_LOADING
	 * first.
	 */
	private DialogLoading dialogloading = null;
	private NotificationManager notificationmanager = null; // 本地通知.

	/** 推送到底是哪个公告界面. */
	private String mainNotice;
	/**
	 * Key and token taken from the "__k__" and "__token__" fields of the login response in
	 * mobile_login. mobile_search_cash sends them as request headers.
	 */
	private String appKey = "";
	private String token = "";
	/**
	 * Text listing which kinds of push content are new. The push case rebuilds it from empty on
	 * every poll result.
	 */
	private String pushContent = "";

	/** 消息处理机制. */
	private MHandler handler = new MHandler(this);
	/**
	 * Callback handler for the notification toast. Returning false lets the message also fall
	 * through to Handler.handleMessage, which does nothing by default.
	 */
	private Handler jpush_Handler = new Handler(new Callback() { // 极光推送.
				@Override
				public boolean handleMessage(Message msg) {
					if (msg.what == JPUSH_CALLBACK) {
						Toast.makeText(Activity_MainPage.this,
								"您有新的通知请注意查看。", Toast.LENGTH_SHORT).show();
					}
					return false;
				}
			});
	/**
	 * Codes that worker threads post to MHandler. MSG_SHOW_LOADING opens the loading dialog.
	 * MSG_HIDDEN_LOADING_ERROR closes it, shows a connection-failure toast and re-enables clicks.
	 * Every other code carries a "result" string in the message Bundle for its own case in
	 * handleMessage.
	 */
	private static final int MSG_SHOW_LOADING = 1;
	private static final int MSG_HIDDEN_LOADING_ADVERTISEMENTPICTURE = 0;
	private static final int MSG_HIDDEN_LOADING_ERROR = 2;
	private static final int MSG_HIDDEN_LOADING_VERSION = 4;
	private static final int MSG_HIDDEN_LOADING_QUERY = 5;
	private static final int MSG_HIDDEN_LOADING_PAY = 6;
	private static final int MSG_HIDDEN_LOADING_BILL = 7;
	private static final int MSG_HIDDEN_LOADING_NOTICE = 8;
	private static final int MSG_HIDDEN_LOADING_BINDING_LIST = 9;
	private static final int MSG_HIDDEN_LOADING_BINDING_LIST2 = 10;
	private static final int MSG_HIDDEN_LOADING_POINT = 11;
	private static final int MSG_HIDDEN_LOADING_MAILING_LIST = 12;
	private static final int MSG_HIDDEN_LOADING_MODIFY = 13;
	private static final int MSG_HIDDEN_LOADING_MYMESSAGE = 14;
	private static final int MSG_HIDDEN_LOADING_PUSH = 15;
	private static final int MSG_HIDDEN_LOADING_VERSION_FIRST = 16;
	private static final int MSG_HIDDEN_LOADING_BINDING_LIST3 = 17;
	private static final int MSG_HIDDEN_LOADING_BINDING_LIST4 = 18;
	private static final int MSG_HIDDEN_LOADING_BINDING_LIST5 = 19;
	private static final int MSG_HIDDEN_LOADING_BINDING_LISTS = 20;
	/**
	 * Handled in MHandler by storing the response's "data" string into Config.SESSIONID.
	 */
	private static final int MSG_HIDDEN_LOADING_GETSESSIONID = 30;
	private static final int MSG_HIDDEN_LOADING_MAILING_CASH = 31;
	private static final int MSG_HIDDEN_MO_LOGIN = 32;

	/** 注册信息推送. */
	public int Guid = 100;
	/**
	 * Registers MessageReceiver for MESSAGE_RECEIVED_ACTION with the local broadcast manager. It
	 * is called at the end of onCreate and matched by the unregister call in onDestroy.
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mMessageReceiver, filter);
	}
	/** 极光推送相关 */
	private Thread_Push thread_push;
	/**
	 * Handler for the JPush alias calls, kept apart from MHandler. Because of that, MSG_SET_ALIAS
	 * cannot collide with the MSG_ codes.
	 */
	private SHandler mHandler = new SHandler(this);
	private static final int MSG_SET_ALIAS = 1001;

	/** 跳转动画. */
	public void activity_drawing_enter() {
		// Must run right after startActivity or startActivityForResult, so the slide-in pair
		// replaces the default transition. activity_drawing_exit is the reverse pair, used after
		// finish.
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public void activity_drawing_exit() {
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	/**
	 * Builds the three pages and binds their views before starting any worker thread. The threads
	 * read ServletURL and the view fields when they run, and MHandler writes to those views when
	 * the replies come back.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainpage);

		getGuid();
		getRandom();

		// 极光推送的事件.
		new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("com.dessert.mojito.CHANGE_STATUS")) {
					Message message = new Message();
					message.what = JPUSH_CALLBACK;
					jpush_Handler.sendMessage(message);
				}
			}
		};

		linearlayout = (LinearLayout) findViewById(R.id.activity_mainpage_linearlayout_down);
		viewpager = (ViewPager) findViewById(R.id.activity_mainpage_viewpager);
		// Keeps the tab strip in step with swipes. Tab clicks also end up in this listener,
		// because setCurrentItem triggers onPageSelected.
		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());

		mTab1 = (LinearLayout) findViewById(R.id.ll_mainPage);
		mTab2 = (LinearLayout) findViewById(R.id.ll_personPage);
		mTab3 = (LinearLayout) findViewById(R.id.ll_morePage);
		home_page = (ImageView) findViewById(R.id.home_page);
		person_page = (ImageView) findViewById(R.id.person_page);
		more_page = (ImageView) findViewById(R.id.more_page);
		tv_main = (TextView) findViewById(R.id.tv_main);
		tv_person = (TextView) findViewById(R.id.tv_person);
		tv_more = (TextView) findViewById(R.id.tv_more);

		mTab1.setOnClickListener(new MyOnClickListener(0));
		mTab2.setOnClickListener(new MyOnClickListener(1));
		mTab3.setOnClickListener(new MyOnClickListener(2));

		// Pages are inflated with no parent. They are attached to the pager later, by
		// instantiateItem.
		LayoutInflater inflater = LayoutInflater.from(this);
		final View view1 = inflater.inflate(R.layout.activity_mainpage_home,
				null);
		final View view2 = inflater.inflate(R.layout.activity_mainpage_geren,
				null);
		final View view3 = inflater.inflate(R.layout.activity_mainpage_gengduo,
				null);

		/* 主界面-首页. */
		ll_informationQuery = (LinearLayout) view1
				.findViewById(R.id.ll_informationQuery);
		ll_informationQuery.setOnClickListener(this);
		ll_chargeOnline = (LinearLayout) view1
				.findViewById(R.id.ll_chargeOnline);
		ll_chargeOnline.setOnClickListener(this);
		ll_accountQuery = (LinearLayout) view1
				.findViewById(R.id.ll_accountQuery);
		ll_accountQuery.setOnClickListener(this);
		ll_customerService = (LinearLayout) view1
				.findViewById(R.id.ll_customerService);
		ll_customerService.setOnClickListener(this);
		ll_onlinePlace = (LinearLayout) view1.findViewById(R.id.ll_onlinePlace);
		ll_onlinePlace.setOnClickListener(this);
		ll_notice = (LinearLayout) view1.findViewById(R.id.ll_notice);
		ll_notice.setOnClickListener(this);
		ll_applyTicket = (LinearLayout) view1.findViewById(R.id.ll_applyTicket);
		ll_applyTicket.setOnClickListener(this);
		ll_downloadTicket = (LinearLayout) view1
				.findViewById(R.id.ll_downloadTicket);
		ll_downloadTicket.setOnClickListener(this);
		ll_myNotice = (LinearLayout) view1.findViewById(R.id.ll_myNotice);
		ll_myNotice.setOnClickListener(this);

		/* 主界面-个人. */
		rl_login = (RelativeLayout) view2.findViewById(R.id.rl_login);
		rl_login.setOnClickListener(this);
		tv_login = (TextView) view2.findViewById(R.id.tv_login);
		ll_binging = (LinearLayout) view2.findViewById(R.id.ll_binging);
		ll_binging.setOnClickListener(this);
		ll_unBinding = (LinearLayout) view2.findViewById(R.id.ll_unBinding);
		ll_unBinding.setOnClickListener(this);
		ll_changeInformation = (LinearLayout) view2
				.findViewById(R.id.ll_changeInformation);
		ll_changeInformation.setOnClickListener(this);
		ll_MyFlow = (LinearLayout) view2.findViewById(R.id.ll_MyFlow);
		ll_MyFlow.setOnClickListener(this);
		ll_Transfer = (LinearLayout) view2.findViewById(R.id.ll_Transfer);
		ll_Transfer.setOnClickListener(this);
		ll_Widow = (LinearLayout) view2.findViewById(R.id.ll_Widow);
		ll_Widow.setOnClickListener(this);
		// The mailing tile has no field. Its clicks reach the shared ll_mailing, ll_Transfer and
		// ll_Widow case in onClick by its id.
		view2.findViewById(R.id.ll_mailing).setOnClickListener(this);

		// List order defines the page index: 0 home, 1 personal, 2 more. The tab listeners and
		// onPageSelected rely on the same numbering.
		final ArrayList<View> views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		views.add(view3);

		// Adapter over three views built in advance. instantiateItem adds the view at a position
		// and returns that view as its key. isViewFromObject compares by identity, and destroyItem
		// removes the same view. The views are kept in the list and reused, so their state and
		// listeners survive page changes.
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};
		viewpager.setAdapter(mPagerAdapter);

		flashview = (FlashView) view1
				.findViewById(R.id.activity_mainpage_home_flashview);

		// Preference file holding ServerURL, the logged-in "ID" (empty means logged out),
		// "LoginnickName" and "NoticeLastID", which the push case uses to detect new notices.
		sharedpreferences = getSharedPreferences("HX", MODE_PRIVATE);

		// The default applies only when no address has been saved through the settings dialog.
		ServerURL = sharedpreferences.getString("ServerURL", "http://203.0.113.10:7788/system-charge");
		ServletURL = "" + ServerURL;
		clickfilter = true;

		// 广告图片初始为空
		ArrayList<String> imageUrl = new ArrayList<String>();
		flashview.setImageUris(imageUrl);
		new advertisementpicture().start();

		// Startup version check. On failure it only prints, and on success it opens the update
		// dialog only when the server version is higher. No loading dialog is shown for it.
		new version_first().start(); // 版本.

		tv_noticeMainTitle = (TextView) view1
				.findViewById(R.id.tv_noticeMainTitle);
		tv_noticePersonTitle = (TextView) view2
				.findViewById(R.id.tv_noticePersonTitle);
		// Must be set before the mobile_binding_list3 reply arrives, so the chain started below
		// fills the notice titles instead of opening a screen.
		mainNotice = "MAINPAGE";

		// 极光推送.
		if (!sharedpreferences.getString("ID", "").equals("")) {
			// 在这里需要先重启推送和初始化
			JPushInterface.resumePush(getApplicationContext());
			JPushInterface.init(getApplicationContext());

			// 以用户ID设置推送别名
			String itSelfUserId = sharedpreferences.getString("ID", "");
			// Uses the user ID as the alias. setAlias trims and validates it, then hands it to
			// mHandler.
			setAlias(itSelfUserId);

			// The dialog is shown before the thread starts because the
			// MSG_HIDDEN_LOADING_BINDING_LIST3 case dismisses it first thing. The chain then runs:
			// binding list, then default room, then mobile_notice, then the notice titles.
			Message showingloading = new Message();
			showingloading.what = MSG_SHOW_LOADING;
			handler.sendMessage(showingloading);
			new mobile_binding_list3().start();
			thread_push = new Thread_Push();
			thread_push.start();
		}
		registerMessageReceiver();
	}

	/**
	 * 重写方法.
	 */
	@Override
	public void onActivityResult(int request_code, int response_code,
			Intent data) {
		// Most child screens are started with request code 0. That case refreshes the login label
		// and re-enables clicks, and shows the "s" extra as a toast when the child returned data.
		// The Config request codes re-enable clicks as well.
		switch (request_code) {
		// 点击顶部回退.
		case 0:
			// data is null when the child finished without returning an Intent, for example after
			// the back key.
			if (data == null) {
				clickfilter = true;
				showexit();
				break;
			} else {
				String s = data.getStringExtra("s");
				showexit();
				clickfilter = true;
				Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT)
						.show();
				break;
			}
		// 用户中心.
		case Config.RequestCode_GeRen_TO_Password:
			showexit();
			clickfilter = true;
			// This case reads data.getExtras(), so the password screen is expected to return an
			// Intent with extras.
			Bundle bundle = data.getExtras();
			bundle.getBoolean("modify");
			break;
		case Config.RequestCode_GeRen_TO_Login:
			showexit();
			clickfilter = true;
			break;
		case Config.RequestCode_MainPage_TO_KHFW:
			clickfilter = true;
			break;
		case Config.RequestCode_GeRen_TO_Binding:
			clickfilter = true;
			break;
		case Config.RequestCode_GeRen_TO_Unbundling:
			clickfilter = true;
			break;
		case Config.RequestCode_GeRen_TO_Mailing:
			clickfilter = true;
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Set before super.onResume, so the flag is already true when the lifecycle callback
		// finishes.
		isForeground = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate and asks the polling loop to stop. The
		// loop checks the flag only between iterations, so it can run one more request and sleep
		// for up to Config.PushTime before it ends.
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mMessageReceiver);
		if (thread_push != null) {
			thread_push.close();
		}
	}

	public void activity_homepage_button_back(View view) {
		activityback();
	}

	@Override
	public void onBackPressed() {
		activityback();
	}

	/**
	 * Exit confirmation. clickfilter is cleared while the dialog is open, so repeated back presses
	 * do not stack more dialogs. "Yes" finishes with the exit animation, and "No" only re-enables
	 * clicks.
	 */
	public void activityback() {
		if (clickfilter) {
			clickfilter = false;
			View view = LayoutInflater.from(this).inflate(
					R.layout.activity_dialog, null);
			final Dialog alertdialog = new Dialog(this, R.style.dialog);
			alertdialog.setContentView(view);
			Window dialogwindow = alertdialog.getWindow();
			LayoutParams lp = dialogwindow.getAttributes();
			// An alpha of 0.9 makes the dialog window slightly see-through.
			lp.alpha = 0.9f;
			dialogwindow.setAttributes(lp);
			// The dialog cannot be cancelled by touching outside it or pressing back. The user
			// must press a button, and only the button handlers set clickfilter back to true.
			alertdialog.setCanceledOnTouchOutside(false);
			alertdialog.setCancelable(false);
			alertdialog.show();
			TextView textview_title = (TextView) view
					.findViewById(R.id.activity_dialog_textview_title);
			textview_title.setText("提示");
			TextView textview_message = (TextView) view
					.findViewById(R.id.activity_dialog_textview_message);
			textview_message.setText("确定要退出吗？");
			Button button_yes = (Button) view
					.findViewById(R.id.activity_dialog_button_yes);
			button_yes.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertdialog.dismiss();
					finish();
					activity_drawing_exit();
					clickfilter = true;
				}
			});
			Button Button_no = (Button) view
					.findViewById(R.id.activity_dialog_button_no);
			Button_no.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clickfilter = true;
					alertdialog.dismiss();
				}
			});
			return;
		} else {
			return;
		}
	}

	/**
	 * 用户显示.
	 */
	private void showexit() {
		if (sharedpreferences.getString("ID", "").equals("")) {
			tv_login.setText("登录/注册");
		} else {
			tv_login.setText(sharedpreferences.getString("LoginnickName", ""));
		}
	}

	/** 常见问题. */
	public void activity_mainpage_gengduo_relativelayout_faq(View view) {
		if (clickfilter) {
			clickfilter = false;
			Intent intent = new Intent();
			intent.setClass(Activity_MainPage.this, Activity_FAQ.class);
			startActivityForResult(intent, 0);
			activity_drawing_enter();
		} else {
			return;
		}

	}

	/** 意见反馈. */
	public void activity_mainpage_gengduo_relativelayout_feedback(View view) {
		if (clickfilter) {
			clickfilter = false;
			if (sharedpreferences.getString("ID", "").length() == 0) {
				Toast.makeText(getApplicationContext(), "请先登录！",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(Activity_MainPage.this, Activity_Login.class);
				startActivityForResult(intent, 0);
				activity_drawing_enter();
			} else {
				Intent intent = new Intent();
				intent.setClass(Activity_MainPage.this, Activity_Feedback.class);
				startActivityForResult(intent, 0);
				activity_drawing_enter();
			}
		} else {
			return;
		}

	}

	/** 版本检查更新. */
	public void activity_mainpage_gengduo_relativelayout_update(View view) {
		if (clickfilter) {
			clickfilter = false;
			Message showingloading = new Message();
			showingloading.what = MSG_SHOW_LOADING;
			handler.sendMessage(showingloading);
			new version().start();
		} else {
			return;
		}
	}

	/** 关于我们. */
	public void activity_mainpage_gengduo_relativelayout_about(View view) {
		if (clickfilter) {
			clickfilter = false;
			Intent intent = new Intent();
			intent.setClass(Activity_MainPage.this, Activity_About.class);
			startActivityForResult(intent, 0);
			activity_drawing_enter();
		} else {
			return;
		}
	}

	/**
	 * Opens the payment screen without the click gate and without a request code, so clickfilter
	 * is left unchanged.
	 */
	public void activity_homepage_button_test(View view) {
		Intent intent = new Intent();
		intent.setClass(Activity_MainPage.this, PayActivity.class);
		startActivity(intent);
		activity_drawing_enter();
	}

	/** 设置网络地址. */
	public void activity_mainpage_gengduo_button(View view) {
		if (clickfilter) {
			clickfilter = false;
			View outerView = LayoutInflater.from(this).inflate(
					R.layout.activity_login_setting, null);
			final Dialog alertdialog = new Dialog(this, R.style.dialog);
			alertdialog.setContentView(outerView);
			Window dialogwindow = alertdialog.getWindow();
			LayoutParams lp = dialogwindow.getAttributes();
			lp.alpha = 0.9f;
			dialogwindow.setAttributes(lp);
			alertdialog.setCanceledOnTouchOutside(false);
			alertdialog.setCancelable(false);
			alertdialog.show();
			final EditText edittext_welcome_setting_url = (EditText) outerView
					.findViewById(R.id.activity_login_setting_edittext_url);
			Button button_yes = (Button) outerView
					.findViewById(R.id.activity_login_setting_button_yes);
			button_yes.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clickfilter = true;
					String temp_url = edittext_welcome_setting_url.getText()
							.toString();
					// The text is not trimmed. An empty field is rejected, but a single space
					// (length 1) is accepted and saved as the address.
					if (1 > temp_url.length()) {
						Toast.makeText(Activity_MainPage.this,
								"服务器地址不能为空！请重新设置！", Toast.LENGTH_SHORT)
								.show();
						clickfilter = true;
					} else {
						// commit writes synchronously, so the new address is on disk before the
						// toast appears.
						sharedpreferences.edit()
								.putString("ServerURL", temp_url).commit();
						ServerURL = temp_url;
						ServletURL = "" + ServerURL;
						Toast.makeText(Activity_MainPage.this,
								"设置成功，请登录！", Toast.LENGTH_SHORT).show();
						clickfilter = true;
					}
					alertdialog.dismiss();
				}
			});
			Button Button_no = (Button) outerView
					.findViewById(R.id.activity_login_setting_button_no);
			Button_no.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clickfilter = true;
					alertdialog.dismiss();
				}
			});

			edittext_welcome_setting_url.setText(ServerURL);
		} else {
			return;
		}

	}

	/**
	 * 提示App升级框.
	 * 
	 * @param fjxddz
	 */
	protected void showUpdateDialog(String version, String content,
			final String fjxddz) {
		/* 他的作用是把一个res目录下layout文件夹里面的xml文件解释成View，不是parse函数了。 */
		View view = LayoutInflater.from(this).inflate(R.layout.activity_dialog,
				null);
		final Dialog alertdialog = new Dialog(this, R.style.dialog);
		alertdialog.setContentView(view);
		Window dialogwindow = alertdialog.getWindow();
		LayoutParams lp = dialogwindow.getAttributes();
		lp.alpha = 0.9f;
		dialogwindow.setAttributes(lp);
		alertdialog.setCanceledOnTouchOutside(false);
		alertdialog.setCancelable(false);
		alertdialog.show();
		TextView textview_title = (TextView) view
				.findViewById(R.id.activity_dialog_textview_title);
		double versionNumber = Double.parseDouble(version);
		textview_title.setText(versionNumber + "版本升级");
		TextView textview_message = (TextView) view
				.findViewById(R.id.activity_dialog_textview_message);
		textview_message.setText(content);
		textview_message.setMovementMethod(ScrollingMovementMethod
				.getInstance());
		Button button_yes = (Button) view
				.findViewById(R.id.activity_dialog_button_yes);
		button_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the download. clickfilter stays false on this path; the download's
				// failure branch is what sets it back.
				alertdialog.dismiss();
				downLoadApk(fjxddz);
			}
		});
		Button Button_no = (Button) view
				.findViewById(R.id.activity_dialog_button_no);
		Button_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertdialog.dismiss();
				clickfilter = true;
			}
		});

	}

	/**
	 * 从服务器下载最新更新文件.
	 * 
	 * @param fjxddz
	 */
	protected void downLoadApk(final String fjxddz) {
		final ProgressDialog pd; // 进度条对话框
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					File file = DownLoadManager.getFileFromServer(fjxddz, pd);
					if (!isSignedLikeThisApp(file)) {
						file.delete();
						// A mismatched archive is deleted and turned into an IOException. That way
						// it follows the same path as a network failure: the dialog is dismissed,
						// "下载失败！" is shown and clicks are re-enabled.
						throw new IOException("package signature does not match");
					}
					sleep(1000);
					installApk(file);
					pd.dismiss(); // 结束掉进度条对话框
				} catch (Exception e) {
					pd.dismiss();
					// Toast 只能在主线程显示
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "下载失败！",
									Toast.LENGTH_SHORT).show();
						}
					});
					clickfilter = true;
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 校验下载的apk与当前应用的包名和签名一致.
	 */
	private boolean isSignedLikeThisApp(File file) {
		if (file == null) {
			return false;
		}
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 安装apk.
	 * 
	 * @param file
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityForResult(intent, 0);
	}

	/** 获取Guid. */
	public String getGuid() {
		this.Guid++;
		long now = System.currentTimeMillis();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
		String time = dateFormat.format(now);
		String info = "" + now;
		String ran = String.valueOf(((int) ((Math.random() * 9 + 1) * 100)));
		return time + info + ran;
	}

	/** 获取随机 */
	private String getRandom() {
		String ran = String.valueOf(((int) ((Math.random() * 9 + 1) * 100000)));
		return ran;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_login:
			if (clickfilter) {
				clickfilter = false;
				if (sharedpreferences.getString("ID", "").length() == 0) {
					Intent intentLogin = new Intent();
					intentLogin.setClass(Activity_MainPage.this,
							Activity_Login.class);
					startActivityForResult(intentLogin, 0);
					activity_drawing_enter();
				} else {
					Intent intentLogin = new Intent();
					intentLogin.setClass(Activity_MainPage.this,
							Activity_Show_User_Information.class);
					startActivityForResult(intentLogin, 0);
					activity_drawing_enter();
				}
			} else {
				return;
			}
			break;
		case R.id.ll_binging:
			if (clickfilter) {
				clickfilter = false;
				if (sharedpreferences.getString("ID", "").length() == 0) {
					Toast.makeText(getApplicationContext(), "请先登录！",
							Toast.LENGTH_SHORT).show();
					Intent intentBinding = new Intent();
					intentBinding.setClass(Activity_MainPage.this,
							Activity_Login.class);
					startActivityForResult(intentBinding, 0);
					activity_drawing_enter();
				} else {
					Message showingloading = new Message();
					showingloading.what = MSG_SHOW_LOADING;
					handler.sendMessage(showingloading);
					new mobile_binding_list().start();
				}
			} else {
				return;
			}
			break;
		case R.id.ll_unBinding:
			if (clickfilter) {
				clickfilter = false;
				if (sharedpreferences.getString("ID", "").length() == 0) {
					Toast.makeText(getApplicationContext(), "请先登录！",
							Toast.LENGTH_SHORT).show();
					Intent intentUnBinding = new Intent();
					intentUnBinding.setClass(Activity_MainPage.this,
							Activity_Login.class);
					startActivityForResult(intentUnBinding, 0);
					activity_drawing_enter();
				} else {
					Message showingloading = new Message();
					showingloading.what = MSG_SHOW_LOADING;
					handler.sendMessage(showingloading);
					new mobile_binding_list2().start();
				}
			} else {
				return;
			}
			break;
		case R.id.ll_changeInformation:
			if (clickfilter) {
				clickfilter = false;
				if (sharedpreferences.getString("ID", "").length() == 0) {
					Toast.makeText(getApplicationContext(), "请先登录！",
							Toast.LENGTH_SHORT).show();
					Intent intentChangeInformation = new Intent();
					intentChangeInformation.setClass(Activity_MainPage.this,
							Activity_Login.class);
					startActivityForResult(intentChangeInformation, 0);
					activity_drawing_enter();
				} else {
					Message showingloading = new Message();
					showingloading.what = MSG_SHOW_LOADING;
					handler.sendMessage(showingloading);
					new mobile_modify().start();
				}
			} else {
				return;
			}
			break;
		// These three tiles share the login check, which does not clear clickfilter. Only the
		// mailing tile takes the gate and starts a request. Transfer and Widow open directly with
		// startActivity, so clickfilter stays true.
		case R.id.ll_mailing:
		case R.id.ll_Transfer:
		case R.id.ll_Widow:
			if (clickfilter) {
				if (sharedpreferences.getString("ID", "").length() == 0) {
					Toast.makeText(getApplicationContext(), "请先登录！",
							Toast.LENGTH_SHORT).show();
					Intent intentLogin = new Intent();
					intentLogin.setClass(Activity_MainPage.this, Activity_Login.class);
					startActivityForResult(intentLogin, 0);
					activity_drawing_enter();
				} else if (v.getId() == R.id.ll_mailing) {
					clickfilter = false;
					handler.sendEmptyMessage(MSG_SHOW_LOADING);
					new mobile_mailing_list().start();
				} else {
					// The ternary picks ActivityTransfer for the transfer tile and ActivityWidow
					// for the remaining id.
					startActivity(new Intent(Activity_MainPage.this, v.getId() == R.id.ll_Transfer
							? ActivityTransfer.class : ActivityWidow.class));
					activity_drawing_enter();
				}
			}
			break;
		case R.id.ll_MyFlow:
			if (clickfilter) {
				if (sharedpreferences.getString("ID", "").length() == 0) {
					Toast.makeText(getApplicationContext(), "请先登录！",
							Toast.LENGTH_SHORT).show();
					Intent intentChangeInformation = new Intent();
					intentChangeInformation.setClass(Activity_MainPage.this,
							Activity_Login.class);
					startActivityForResult(intentChangeInformation, 0);
					activity_drawing_enter();
				} else {
					Intent intent = new Intent(Activity_MainPage.this,
							Activity_MyFlow.class);
					startActivity(intent);
					activity_drawing_enter();
				}
			}
			break;
		case R.id.ll_informationQuery:
			if (sharedpreferences.getString("ID", "").length() == 0) {
				Toast.makeText(getApplicationContext(), "请先登录！",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(Activity_MainPage.this, Activity_Login.class);
				startActivityForResult(intent, 0);
				activity_drawing_enter();
			} else {
				Intent intent = new Intent();
				intent.setClass(Activity_MainPage.this, Activity_chaxun.class);
				startActivityForResult(intent, 0);
				activity_drawing_enter();
			}
			break;
		case R.id.ll_chargeOnline:
			if (sharedpreferences.getString("ID", "").length() == 0) {
				Toast.makeText(getApplicationContext(), "请先登录！",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(Activity_MainPage.this, Activity_Login.class);
				startActivityForResult(intent, 0);
				activity_drawing_enter();
			} else {
				// Online recharge chain: binding list, then default room (homeId taken from
				// "yhkh"), then mobile_login, then mobile_search_cash, then Activity_Pay. The
				// loading dialog stays up across every step until the last reply or an early exit
				// dismisses it.
				Message showingloading = new Message();
				showingloading.what = MSG_SHOW_LOADING;
				handler.sendMessage(showingloading);
				new mobile_binding_list5().start();
			}
			break;
		case R.id.ll_accountQuery: {
			Intent intent = new Intent();
			intent.setClass(Activity_MainPage.this, Activity_GGFW.class);
			startActivityForResult(intent, 0);
			activity_drawing_enter();
			break;
		}
		case R.id.ll_customerService:
			// Here clickfilter is set to true, not cleared. No loading dialog is shown, and the
			// MSG_HIDDEN_LOADING_BINDING_LISTS case does not dismiss one.
			clickfilter = true;
			if (sharedpreferences.getString("ID", "").length() == 0) {
				Toast.makeText(getApplicationContext(), "请先登录！",
						Toast.LENGTH_SHORT).show();
				Intent intent1 = new Intent();
				intent1.setClass(Activity_MainPage.this, Activity_Login.class);
				startActivityForResult(intent1, 0);
				activity_drawing_enter();
			} else {
				new mobile_binding_list1().start();
			}
			break;
		// Service-point chain: binding list, then homeId from "yhbh", then mobile_point, then
		// Activity_Point. The dialog is closed in the MSG_HIDDEN_LOADING_POINT case, or earlier if
		// no default room is found.
		case R.id.ll_onlinePlace:
			if (sharedpreferences.getString("ID", "").length() == 0) {
				Toast.makeText(getApplicationContext(), "请先登录！",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(Activity_MainPage.this, Activity_Login.class);
				startActivityForResult(intent, 0);
				activity_drawing_enter();
			} else {
				Message showingloading = new Message();
				showingloading.what = MSG_SHOW_LOADING;
				handler.sendMessage(showingloading);
				new mobile_binding_list4().start();
			}
			break;
		case R.id.ll_notice:
			// mainNotice is changed before the login check. If the user is sent to log in instead,
			// the value stays "NOTICE" for the next notice chain, including the one that would
			// otherwise fill titles.
			mainNotice = "NOTICE";
			if (sharedpreferences.getString("ID", "").length() == 0) {
				Toast.makeText(getApplicationContext(), "请先登录！",
						Toast.LENGTH_SHORT).show();
				Intent intent2 = new Intent();
				intent2.setClass(Activity_MainPage.this, Activity_Login.class);
				startActivityForResult(intent2, 0);
				activity_drawing_enter();
			} else {
				Message showingloading = new Message();
				showingloading.what = MSG_SHOW_LOADING;
				handler.sendMessage(showingloading);
				new mobile_binding_list3().start();
			}
			break;
		case R.id.ll_applyTicket:
			if (clickfilter) {
				clickfilter = false;
				// "NULL" makes the notice case open Activity_FPYW with the default room's name and
				// account number. This tile does not check for a logged-in user before calling the
				// binding list.
				mainNotice = "NULL";
				Message showingloading = new Message();
				showingloading.what = MSG_SHOW_LOADING;
				handler.sendMessage(showingloading);
				new mobile_binding_list3().start();
			}
			break;
		case R.id.ll_downloadTicket:
			if (clickfilter) {
				clickfilter = false;
				Intent intent3 = new Intent();
				intent3.setClass(Activity_MainPage.this, Activity_YWBL.class);
				startActivityForResult(intent3, 0);
				activity_drawing_enter();
			}
			break;
		// My-messages list. Activity_MyMessage is opened only when the server returns at least one
		// row.
		case R.id.ll_myNotice:
			if (clickfilter) {
				clickfilter = false;
				if (sharedpreferences.getString("ID", "").length() == 0) {
					Toast.makeText(getApplicationContext(), "请先登录！",
							Toast.LENGTH_SHORT).show();
					Intent intent4 = new Intent();
					intent4.setClass(Activity_MainPage.this, Activity_Login.class);
					startActivityForResult(intent4, 0);
					activity_drawing_enter();
				} else {
					Message showingloading = new Message();
					showingloading.what = MSG_SHOW_LOADING;
					handler.sendMessage(showingloading);
					new mobile_mymessage_list().start();
				}
			}
			break;
		}
	}

	/** 设置极光推送 */
	private void setAlias(String alias) {
		String trimmedAlias = alias.trim();
		if (TextUtils.isEmpty(trimmedAlias)) {
			Toast.makeText(getApplicationContext(), R.string.error_alias_empty,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!ExampleUtil.isValidTagAndAlias(trimmedAlias)) {
			Toast.makeText(getApplicationContext(), R.string.error_tag_gs_empty,
					Toast.LENGTH_SHORT).show();
			return;
		}
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, trimmedAlias));
	}

	/** 极光推送回调 */
	private final TagAliasCallback mjAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i("Constraints", logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i("Constraints", logs);
				if (ExampleUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
				} else {
					Log.i("Constraints", "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e("Constraints", logs);
			}
		}
	};

	/** 派生成静态类. */
	static class SHandler extends Handler {
		WeakReference<Activity_MainPage> outerClass;

		SHandler(Activity_MainPage activity) {
			outerClass = new WeakReference<Activity_MainPage>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			Activity_MainPage activity = outerClass.get();
			if (activity == null) return;//页面已回收
			switch (msg.what) {
			case MSG_SET_ALIAS:
				Log.d("Constraints", "Set alias in handler.");
				JPushInterface.setAliasAndTags(activity, (String) msg.obj, null,
						activity.mjAliasCallback);
				break;
			default:
				Log.i("Constraints", "Unhandled msg - " + msg.what);
			}
		}
	}

	/** 推送线程. */
	private class Thread_Push extends Thread {
		/**
		 * volatile, so the write from close() on the main thread is seen by the loop thread.
		 */
		private volatile boolean isRun = true;

		@Override
		public void run() {
			while (isRun) {
				HttpPost httppost = new HttpPost(ServletURL
						+ Config.WEB_MOBILE_PUSH);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("appUserId",
						sharedpreferences.getString("ID", "")));
				try {
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
							HTTP.UTF_8));
					// Waits 30000 ms to connect and 60000 ms for data. The same pair of timeouts
					// is set on every request in this class.
					httppost.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
					httppost.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 60000);
					DefaultHttpClient defaulthttpclient = new DefaultHttpClient();
					HttpResponse httpresponse = defaulthttpclient
							.execute(httppost);
					if (200 == httpresponse.getStatusLine().getStatusCode()) {
						String result = EntityUtils.toString(httpresponse.getEntity());
						Message message = new Message();
						message.what = MSG_HIDDEN_LOADING_PUSH;
						Bundle bundle = new Bundle();
						bundle.putString("result", result);
						message.setData(bundle);
						handler.sendMessage(message);
					} else {
						System.out.println("失败如404");
					}
				} catch (Exception e) {
				}
				try {
					// An InterruptedException is swallowed, so interrupting the thread does not
					// end the loop; only close() does.
					Thread.sleep(Config.PushTime);
				} catch (InterruptedException e) {
				}
			}
		}

		public void close() {
			isRun = false;
		}
	}

	/** 自定义消息事件接受者. */
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
			}
		}
	}

	/**
	 * 'ViewPager'页面监听事件.
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				home_page.setBackgroundDrawable(getResources().getDrawable(
						R.mipmap.home_yes));
				tv_main.setTextColor(getResources().getColor(
						R.color.pressedWord));
				if (currIndex == 1) {
					person_page.setBackgroundDrawable(getResources()
							.getDrawable(R.mipmap.own_no));
					tv_person.setTextColor(getResources().getColor(
							R.color.unPressedWord));
				} else if (currIndex == 2) {
					more_page.setBackgroundDrawable(getResources().getDrawable(
							R.mipmap.more_no));
					tv_more.setTextColor(getResources().getColor(
							R.color.unPressedWord));
				}
				break;
			case 1:
				person_page.setBackgroundDrawable(getResources().getDrawable(
						R.mipmap.own_yes));
				tv_person.setTextColor(getResources().getColor(
						R.color.pressedWord));
				// The login label is refreshed each time the personal page is shown, because the
				// login state may have changed in another screen.
				showexit();
				if (currIndex == 0) {
					home_page.setBackgroundDrawable(getResources().getDrawable(
							R.mipmap.home_no));
					tv_main.setTextColor(getResources().getColor(
							R.color.unPressedWord));
				} else if (currIndex == 2) {
					more_page.setBackgroundDrawable(getResources().getDrawable(
							R.mipmap.more_no));
					tv_more.setTextColor(getResources().getColor(
							R.color.unPressedWord));
				}
				break;
			case 2:
				more_page.setBackgroundDrawable(getResources().getDrawable(
						R.mipmap.more_yes));
				tv_more.setTextColor(getResources().getColor(
						R.color.pressedWord));
				if (currIndex == 0) {
					home_page.setBackgroundDrawable(getResources().getDrawable(
							R.mipmap.home_no));
					tv_main.setTextColor(getResources().getColor(
							R.color.unPressedWord));
				} else if (currIndex == 1) {
					person_page.setBackgroundDrawable(getResources().getDrawable(
							R.mipmap.own_no));
					tv_person.setTextColor(getResources().getColor(
							R.color.unPressedWord));
				}
				break;
			default:
				break;
			}
			currIndex = position;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	/** 页卡按钮监听事件. */
	public class MyOnClickListener implements OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewpager.setCurrentItem(index);
		}
	}

	/**
	 * 广告图片.
	 */
	private class advertisementpicture extends Thread {
		@Override
		public void run() {
			HttpPost httppost = new HttpPost(ServletURL
					+ Config.WEB_MOBILE_NOTICE);
			try {
				JSONObject jObject = new JSONObject();
				jObject.put("ggTypeId", "4bc9eb906c08401893ed1a467d7d7249");
				jsonobject_web.put("params", jObject);
				jsonobject_web.put("page", page);
				jsonobject_web.put("rows", rows);
				jsonobject_web.put("sort", "czsj");
				jsonobject_web.put("order", "desc");
				String temp = jsonobject_web.toString();
				StringEntity stringentity = new StringEntity(
						jsonobject_web.toString(), HTTP.UTF_8);
				stringentity.setContentEncoding(HTTP.UTF_8);
				stringentity.setContentType("application/json");
				httppost.setEntity(stringentity);
				httppost.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httppost.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 60000);
				DefaultHttpClient defaulthttpclient = new DefaultHttpClient();
				HttpResponse httpresponse = defaulthttpclient.execute(httppost);
				if (200 == httpresponse.getStatusLine().getStatusCode()) {
					String result = EntityUtils.toString(httpresponse.getEntity());
					Message message = new Message();
					message.what = MSG_HIDDEN_LOADING_ADVERTISEMENTPICTURE;
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					message.setData(bundle);
					handler.sendMessage(message);
				} else {
					System.out.println("失败如404");
				}
			} catch (Exception e) {
				System.out.println("网络连接异常");
			}
		}
	}

	/** 检查更新. */
	private class version extends Thread {
		@Override
		public void run() {
			String url = ServletURL + Config.WEB_MOBILE_VERSION;
			HttpGet httppost = new HttpGet(ServletURL
					+ Config.WEB_MOBILE_VERSION);
			try {
				httppost.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httppost.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 60000);
				DefaultHttpClient defaulthttpclient = new DefaultHttpClient();
				HttpResponse httpresponse = defaulthttpclient.execute(httppost);
				if (200 == httpresponse.getStatusLine().getStatusCode()) {
					String result = EntityUtils.toString(httpresponse.getEntity());
					Message message = new Message();
					message.what = MSG_HIDDEN_LOADING_VERSION;
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					message.setData(bundle);
					handler.sendMessage(message);
				} else {
					System.out.println("失败如404");
					Message message = new Message();
					message.what = MSG_HIDDEN_LOADING_ERROR;
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				System.out.println("网络连接异常");
				e.printStackTrace();
				Message message = new Message();
				message.what = MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(message);
			}
		}
	}

	/** 启动时检查版本. */
	private class version_first extends Thread {
		@Override
		public void run() {
			HttpGet httppost = new HttpGet(ServletURL
					+ Config.WEB_MOBILE_VERSION);
			try {
				httppost.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httppost.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 60000);
				DefaultHttpClient defaulthttpclient = new DefaultHttpClient();
				HttpResponse httpresponse = defaulthttpclient.execute(httppost);
				if (200 == httpresponse.getStatusLine().getStatusCode()) {
					String result = EntityUtils.toString(httpresponse.getEntity());
					Message message = new Message();
					message.what = MSG_HIDDEN_LOADING_VERSION_FIRST;
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					message.setData(bundle);
					handler.sendMessage(message);
				} else {
					System.out.println("失败如404");
				}
			} catch (Exception e) {
				System.out.println("网络连接异常");
			}
		}
	}

	/** 业务查询. */
	private class mobile_query extends Thread {
		@Override
		public void run() {
			HttpPost httppost = new HttpPost(ServletURL
					+ Config.WEB_MOBILE_QUERY);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("id", sharedpreferences
					.getString("ID", "")));
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				httppost.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httppost.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 60000);
				DefaultHttpClient defaulthttpclient = new DefaultHttpClient();
				HttpResponse httpresponse = defaulthttpclient.execute(httppost);
				if (200 == httpresponse.getStatusLine().getStatusCode()) {
					String result = EntityUtils.toString(httpresponse.getEntity());
					Message message = new Message();
					message.what = MSG_HIDDEN_LOADING_QUERY;
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					message.setData(bundle);
					handler.sendMessage(message);
				} else {
					System.out.println("失败如404");
					Message message = new Message();
					message.what = MSG_HIDDEN_LOADING_ERROR;
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				System.out.println("网络连接异常");
				e.printStackTrace();
				Message message = new Message();
				message.what = MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(message);
			}
		}
	}

	/** 欠费记录. */
	private class mobile_pay extends Thread {
		@Override
		public void run() {
			HttpPost httppost = new HttpPost(ServletURL + Config.WEB_MOBILE_PAY);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("yhId", sharedpreferences
					.getString("ID", "")));
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				httppost.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httppost.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 60000);
				DefaultHttpClient defaulthttpclient = new DefaultHttpClient();
				HttpResponse httpresponse = defaulthttpclient.execute(httppost);
				if (200 == httpresponse.getStatusLine().getStatusCode()) {
					String result = EntityUtils.toString(httpresponse.getEntity());
					Message message = new Message();
					message.what = MSG_HIDDEN_LOADING_PAY;
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					message.setData(bundle);
					handler.sendMessage(message);
				} else {
					System.out.println("失败如404");
					Message message = new Message();
					message.what = MSG_HIDDEN_LOADING_ERROR;
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				System.out.println("网络连接异常");
				e.printStackTrace();
				Message message = new Message();
				message.what = MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(message);
			}
		}
	}

	/** 个人信息修改. */
	private class mobile_modify extends Thread {
		@Override
		public void run() {
			HttpPost httppost = new HttpPost(ServletURL
					+ Config.WEB_MOBILE_QUERY);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("id", sharedpreferences
					.getString("ID", "")));
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				httppost.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httppost.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 60000);
				DefaultHttpClient defaulthttpclient = new DefaultHttpClient();
				HttpResponse httpresponse = defaulthttpclient.execute(httppost);
				if (200 == httpresponse.getStatusLine().getStatusCode()) {
					String result = EntityUtils.toString(httpresponse.getEntity());
					Message message = new Message();
					message.what = MSG_HIDDEN_LOADING_MODIFY;
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					message.setData(bundle);
					handler.sendMessage(message);
				} else {
					System.out.println("失败如404");
					Message message = new Message();
					message.what = MSG_HIDDEN_LOADING_ERROR;
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				System.out.println("网络连接异常");
				e.printStackTrace();
				Message message = new Message();
				message.what = MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(message);
			}
		}
	}

	/** 我的消息. */
	private class mobile_mymessage_list extends Thread {
		@Override
		public void run() {
			HttpPost httppost = new HttpPost(ServletURL
					+ Config.WEB_MOBILE_MYMESSAGE);
			try {
				JSONObject jObject = new JSONObject();
				jObject.put("appUserId",
						sharedpreferences.getString("ID", ""));
				jsonobject_web.put("params", jObject);
				jsonobject_web.put("page", page);
				jsonobject_web.put("rows", rows);
				jsonobject_web.put("sort", "tjsj");
				jsonobject_web.put("order", "desc");

				StringEntity stringentity = new StringEntity(
						jsonobject_web.toString(), HTTP.UTF_8);
				stringentity.setContentEncoding(HTTP.UTF_8);
				stringentity.setContentType("application/json");
				httppost.setEntity(stringentity);
				httppost.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httppost.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 60000);
				DefaultHttpClient defaulthttpclient = new DefaultHttpClient();
				HttpResponse httpresponse = defaulthttpclient.execute(httppost);
				if (200 == httpresponse.getStatusLine().getStatusCode()) {
					String result = EntityUtils.toString(httpresponse.getEntity());
					Message message = new Message();
					message.what = MSG_HIDDEN_LOADING_MYMESSAGE;
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					message.setData(bundle);
					handler.sendMessage(message);
				} else {
					System.out.println("失败如404");
					Message message = new Message();
					message.what = MSG_HIDDEN_LOADING_ERROR;
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				System.out.println("网络连接异常");
				Message message = new Message();
				message.what = MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(message);
			}
		}
	}

	/** 发票邮寄进度查询. */
	private class mobile_mailing_list extends Thread {
		@Override
		public void run() {
			HttpPost httppost = new HttpPost(ServletURL
					+ Config.WEB_MOBILE_MAILING_LIST);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("addUserId",
					sharedpreferences.getString("ID", "")));
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				httppost.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httppost.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 60000);
				DefaultHttpClient defaulthttpclient = new DefaultHttpClient();
				HttpResponse httpresponse = defaulthttpclient.execute(httppost);
				if (200 == httpresponse.getStatusLine().getStatusCode()) {
					String result = EntityUtils.toString(httpresponse.getEntity());
					Message message = new Message();
					message.what = MSG_HIDDEN_LOADING_MAILING_LIST;
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					message.setData(bundle);
					handler.sendMessage(message);
				} else {
					System.out.println("失败如404");
					Message message = new Message();
					message.what = MSG_HIDDEN_LOADING_ERROR;
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				System.out.println("网络连接异常");
				e.printStackTrace();
				Message message = new Message();
				message.what = MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(message);
			}
		}
	}

	/** 绑定房间列表. */
	private class mobile_binding_list extends Thread {
		@Override
		public void run() {
			HttpPost httppost = new HttpPost(ServletURL
					+ Config.WEB_MOBILE_BINDING_LIST);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("appUserId",
					sharedpreferences.getString("ID", "")));
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				httppost.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httppost.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 60000);
				DefaultHttpClient defaulthttpclient = new DefaultHttpClient();
				HttpResponse httpresponse = defaulthttpclient.execute(httppost);
				if (200 == httpresponse.getStatusLine().getStatusCode()) {
					String result = EntityUtils.toString(httpresponse.getEntity());
					Message message = new Message();
					message.what = MSG_HIDDEN_LOADING_BINDING_LIST;
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					message.setData(bundle);
					handler.sendMessage(message);
				} else {
					System.out.println("失败如404");
					Message message = new Message();
					message.what = MSG_HIDDEN_LOADING_ERROR;
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				System.out.println("网络连接异常");
				e.printStackTrace();
				Message message = new Message();
				message.what = MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(message);
			}
		}
	}

	/** 绑定房间列表. --解绑. */
	private class mobile_binding_list2 extends Thread {
		@Override
		public void run() {
			HttpPost httppost = new HttpPost(ServletURL
					+ Config.WEB_MOBILE_BINDING_LIST);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("appUserId",
					sharedpreferences.getString("ID", "")));
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				httppost.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httppost.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 60000);
				DefaultHttpClient defaulthttpclient = new DefaultHttpClient();
				HttpResponse httpresponse = defaulthttpclient.execute(httppost);
				if (200 == httpresponse.getStatusLine().getStatusCode()) {
					String result = EntityUtils.toString(httpresponse.getEntity());
					Message message = new Message();
					message.what = MSG_HIDDEN_LOADING_BINDING_LIST2;
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					message.setData(bundle);
					handler.sendMessage(message);
				} else {
					System.out.println("失败如404");
					Message message = new Message();
					message.what = MSG_HIDDEN_LOADING_ERROR;
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				System.out.println("网络连接异常");
				e.printStackTrace();
				Message message = new Message();
				message.what = MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(message);
			}
		}
	}

	/** 绑定房间列表. --通知公告。。。。。。。。 */
	private class mobile_binding_list3 extends Thread {
		@Override
		public void run() {
			HttpPost httppost = new HttpPost(ServletURL
					+ Config.WEB_MOBILE_BINDING_LIST);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("appUserId",
					sharedpreferences.getString("ID", "")));
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				httppost.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httppost.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 60000);
				DefaultHttpClient defaulthttpclient = new DefaultHttpClient();
				HttpResponse httpresponse = defaulthttpclient.execute(httppost);
				if (200 == httpresponse.getStatusLine().getStatusCode()) {
					String result = EntityUtils.toString(httpresponse.getEntity());
					Message message = new Message();
					message.what = MSG_HIDDEN_LOADING_BINDING_LIST3;
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					message.setData(bundle);
					handler.sendMessage(message);
				} else {
					System.out.println("失败如404");
					Message message = new Message();
					message.what = MSG_HIDDEN_LOADING_ERROR;
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				System.out.println("网络连接异常");
				e.printStackTrace();
				Message message = new Message();
				message.what = MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(message);
			}
		}
	}

	/** 绑定房间列表. --在线网点。。。。。。。。 */
	private class mobile_binding_list4 extends Thread {
		@Override
		public void run() {
			HttpPost httppost = new HttpPost(ServletURL
					+ Config.WEB_MOBILE_BINDING_LIST);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("appUserId",
					sharedpreferences.getString("ID", "")));
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				httppost.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httppost.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 60000);
				DefaultHttpClient defaulthttpclient = new DefaultHttpClient();
				HttpResponse httpresponse = defaulthttpclient.execute(httppost);
				if (200 == httpresponse.getStatusLine().getStatusCode()) {
					String result = EntityUtils.toString(httpresponse.getEntity());
					Message message = new Message();
					message.what = MSG_HIDDEN_LOADING_BINDING_LIST4;
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					message.setData(bundle);
					handler.sendMessage(message);
				} else {
					System.out.println("失败如404");
					Message message = new Message();
					message.what = MSG_HIDDEN_LOADING_ERROR;
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				System.out.println("网络连接异常");
				e.printStackTrace();
				Message message = new Message();
				message.what = MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(message);
			}
		}
	}

	/** 在线充值.. */
	private class mobile_binding_list5 extends Thread {
		@Override
		public void run() {
			HttpPost httppost = new HttpPost(ServletURL
					+ Config.WEB_MOBILE_BINDING_LIST);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("appUserId",
					sharedpreferences.getString("ID", "")));
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				httppost.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httppost.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 60000);
				DefaultHttpClient defaulthttpclient = new DefaultHttpClient();
				HttpResponse httpresponse = defaulthttpclient.execute(httppost);
				if (200 == httpresponse.getStatusLine().getStatusCode()) {
					String result = EntityUtils.toString(httpresponse.getEntity());
					Message message = new Message();
					message.what = MSG_HIDDEN_LOADING_BINDING_LIST5;
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					message.setData(bundle);
					handler.sendMessage(message);
				} else {
					System.out.println("失败如404");
					Message message = new Message();
					message.what = MSG_HIDDEN_LOADING_ERROR;
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				System.out.println("网络连接异常");
				e.printStackTrace();
				Message message = new Message();
				message.what = MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(message);
			}
		}
	}

	/** 客户服务. */
	private class mobile_binding_list1 extends Thread {
		@Override
		public void run() {
			HttpPost httppost = new HttpPost(ServletURL
					+ Config.WEB_MOBILE_BINDING_LIST);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("appUserId",
					sharedpreferences.getString("ID", "")));
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				httppost.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httppost.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 60000);
				DefaultHttpClient defaulthttpclient = new DefaultHttpClient();
				HttpResponse httpresponse = defaulthttpclient.execute(httppost);
				if (200 == httpresponse.getStatusLine().getStatusCode()) {
					String result = EntityUtils.toString(httpresponse.getEntity());
					Message message = new Message();
					message.what = MSG_HIDDEN_LOADING_BINDING_LISTS;
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					message.setData(bundle);
					handler.sendMessage(message);
				} else {
					System.out.println("失败如404");
					Message message = new Message();
					message.what = MSG_HIDDEN_LOADING_ERROR;
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				System.out.println("网络连接异常");
				e.printStackTrace();
				Message message = new Message();
				message.what = MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(message);
			}
		}
	}

	/** 账单. */
	private class mobile_bill extends Thread {
		@Override
		public void run() {
			HttpPost httppost = new HttpPost(ServletURL + Config.WEB_MOBILE_BILL);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("yhId",
					sharedpreferences.getString("ID", "")));
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				httppost.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httppost.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 60000);
				DefaultHttpClient defaulthttpclient = new DefaultHttpClient();
				HttpResponse httpresponse = defaulthttpclient.execute(httppost);
				if (200 == httpresponse.getStatusLine().getStatusCode()) {
					String result = EntityUtils.toString(httpresponse.getEntity());
					Message message = new Message();
					message.what = MSG_HIDDEN_LOADING_BILL;
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					message.setData(bundle);
					handler.sendMessage(message);
				} else {
					System.out.println("失败如404");
					Message message = new Message();
					message.what = MSG_HIDDEN_LOADING_ERROR;
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				System.out.println("网络连接异常");
				e.printStackTrace();
				Message message = new Message();
				message.what = MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(message);
			}
		}
	}

	/** 欠费查询. */
	static class mobile_search_cash extends Thread {
		WeakReference<Activity_MainPage> weakReference;

		mobile_search_cash(Activity_MainPage activity) {
			weakReference = new WeakReference<Activity_MainPage>(activity);
		}

		@Override
		public void run() {
			Activity_MainPage activity = weakReference.get();
			// A fresh body, so no keys left by earlier requests are sent. page and rows go as the
			// strings "1", and params carries yhkh from homeId (set from "yhkh" in the recharge
			// chain) and yhmc.
			activity.jsonobject_web = new JSONObject();
			HttpPost httpost = new HttpPost(
					activity.ServerURL + "/sfysgl/wxqfcx");
			try {
				JSONObject jObject = new JSONObject();
				jObject.put("yhkh", activity.homeId);
				jObject.put("yhmc", activity.yhmc);
				activity.jsonobject_web.put("page", "1");
				activity.jsonobject_web.put("rows", "1");
				activity.jsonobject_web.put("params", jObject);
				StringEntity stringentity = new StringEntity(
						activity.jsonobject_web.toString(), HTTP.UTF_8);
				stringentity.setContentEncoding(HTTP.UTF_8);
				stringentity.setContentType("application/json");
				httpost.setEntity(stringentity);
				// Headers come from the login step. If the login reply had no "data", both are
				// empty strings.
				httpost.setHeader("__k__", activity.appKey);
				httpost.setHeader("__token__", activity.token);
				httpost.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httpost.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 60000);
				DefaultHttpClient defaulthttpclient = new DefaultHttpClient();
				HttpResponse httpresponse = defaulthttpclient.execute(httpost);
				if (200 == httpresponse.getStatusLine().getStatusCode()) {
					String result = EntityUtils.toString(httpresponse
							.getEntity());
					Message message = new Message();
					message.what = MSG_HIDDEN_LOADING_MAILING_CASH;
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					message.setData(bundle);
					activity.handler.sendMessage(message);
				} else {
					System.out.println("失败如404");
					Message message = new Message();
					message.what = MSG_HIDDEN_LOADING_ERROR;
					activity.handler.sendMessage(message);
				}
			} catch (Exception e) {
				System.out.println("网络连接异常");
				e.printStackTrace();
				Message message = new Message();
				message.what = MSG_HIDDEN_LOADING_ERROR;
				activity.handler.sendMessage(message);
			}
		}
	}

	/** 登录，获取令牌. */
	static class mobile_login extends Thread {
		/**
		 * Logs in with the fixed name and password to ServerURL + "/login". On a 200 reply it
		 * reads "__k__" and "__token__" from the "data" field into the activity before posting
		 * MSG_HIDDEN_LOADING_MO_LOGIN. The handler starts mobile_search_cash only after that
		 * message arrives, so the search sees the stored values.
		 */
		WeakReference<Activity_MainPage> weakReference;

		mobile_login(Activity_MainPage activity) {
			weakReference = new WeakReference<Activity_MainPage>(activity);
		}

		@Override
		public void run() {
			Activity_MainPage activity = weakReference.get();
			HttpClient httpClient = new DefaultHttpClient();
			String s1 = "YOUR_LOGIN_NAME";
			String s2 = "YOUR_LOGIN_PASSWORD";
			HttpPost httppost = new HttpPost(activity.ServerURL + "/login");
			try {
				activity.jsonobject_web = new JSONObject();
				activity.jsonobject_web.put("name", s1);
				activity.jsonobject_web.put("pass", s2);
				StringEntity stringentity = new StringEntity(activity.jsonobject_web.toString(),HTTP.UTF_8);
				stringentity.setContentEncoding(HTTP.UTF_8);
				stringentity.setContentType("application/json");
				httppost.setEntity(stringentity);
				httppost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httppost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
				HttpResponse httpResponse = httpClient.execute(httppost);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity httpEntity = httpResponse.getEntity();
					JSONObject resultString = new JSONObject(EntityUtils.toString(httpEntity));
					// optString returns a JSON object's text form, which is then parsed again. A
					// missing "data" falls back to "{}", which leaves the key and token empty.
					JSONObject jsonobject = new JSONObject(resultString.optString("data", "{}"));
					activity.appKey = jsonobject.optString("__k__");
					activity.token = jsonobject.optString("__token__");
					Message message = new Message();
					message.what = MSG_HIDDEN_MO_LOGIN;
					Bundle bundle = new Bundle();
					bundle.putString("result", resultString.toString());
					message.setData(bundle);
					activity.handler.sendMessage(message);
				} else {
					System.out.println("失败如404");
					Message message = new Message();
					message.what = MSG_HIDDEN_LOADING_ERROR;
					activity.handler.sendMessage(message);
				}
			} catch (Exception e) {
				System.out.println("网络连接异常");
				e.printStackTrace();
				Message message = new Message();
				message.what = MSG_HIDDEN_LOADING_ERROR;
				activity.handler.sendMessage(message);
			}
		}
	}

	
	/** 通知公告. */
	static class mobile_notice extends Thread {
		WeakReference<Activity_MainPage> weakReference;

		mobile_notice(Activity_MainPage activity) {
			weakReference = new WeakReference<Activity_MainPage>(activity);
		}

		@Override
		public void run() {
			Activity_MainPage activity = weakReference.get();
			HttpPost httppost = new HttpPost(activity.ServletURL
					+ Config.WEB_MOBILE_NOTICE);
			try {
				JSONObject jObject = new JSONObject();
				jObject.put("ggTypeId", "31940953d43840a592717333ef12881c");
				jObject.put("homeId", activity.homeId);
				activity.jsonobject_web.put("params", jObject);
				activity.jsonobject_web.put("page", activity.page);
				activity.jsonobject_web.put("rows", activity.rows);
				activity.jsonobject_web.put("sort", "czsj");
				activity.jsonobject_web.put("order", "desc");
				StringEntity stringentity = new StringEntity(
						activity.jsonobject_web.toString(), HTTP.UTF_8);
				stringentity.setContentEncoding(HTTP.UTF_8);
				stringentity.setContentType("application/json");
				httppost.setEntity(stringentity);
				httppost.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httppost.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 60000);
				DefaultHttpClient defaulthttpclient = new DefaultHttpClient();
				HttpResponse httpresponse = defaulthttpclient.execute(httppost);
				if (200 == httpresponse.getStatusLine().getStatusCode()) {
					String result = EntityUtils.toString(httpresponse
							.getEntity());
					Message message = new Message();
					message.what = MSG_HIDDEN_LOADING_NOTICE;
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					message.setData(bundle);
					activity.handler.sendMessage(message);
				} else {
					System.out.println("失败如404");
					Message message = new Message();
					message.what = MSG_HIDDEN_LOADING_ERROR;
					activity.handler.sendMessage(message);
				}
			} catch (Exception e) {
				System.out.println("网络连接异常");
				e.printStackTrace();
				Message message = new Message();
				message.what = MSG_HIDDEN_LOADING_ERROR;
				activity.handler.sendMessage(message);
			}
		}
	}
	
	
	
	/** 在线网点. */
	static class mobile_point extends Thread {
		WeakReference<Activity_MainPage> weakReference;

		mobile_point(Activity_MainPage activity) {
			weakReference = new WeakReference<Activity_MainPage>(activity);
		}

		@Override
		public void run() {
			Activity_MainPage activity = weakReference.get();

			HttpPost httppost = new HttpPost(activity.ServletURL
					+ Config.WEB_MOBILE_POINT);
			try {
				JSONObject jObject = new JSONObject();
				jObject.put("homeId", activity.homeId);
				activity.jsonobject_web.put("params", jObject);
				StringEntity stringentity = new StringEntity(
						activity.jsonobject_web.toString(), HTTP.UTF_8);
				stringentity.setContentEncoding(HTTP.UTF_8);
				stringentity.setContentType("application/json");
				httppost.setEntity(stringentity);
				httppost.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httppost.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 60000);
				DefaultHttpClient defaulthttpclient = new DefaultHttpClient();
				HttpResponse httpresponse = defaulthttpclient.execute(httppost);
				if (200 == httpresponse.getStatusLine().getStatusCode()) {
					String result = EntityUtils.toString(httpresponse
							.getEntity());
					Message message = new Message();
					message.what = MSG_HIDDEN_LOADING_POINT;
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					message.setData(bundle);
					activity.handler.sendMessage(message);
				} else {
					System.out.println("失败如404");
					Message message = new Message();
					message.what = MSG_HIDDEN_LOADING_ERROR;
					activity.handler.sendMessage(message);
				}
			} catch (Exception e) {
				System.out.println("网络连接异常");
				e.printStackTrace();
				Message message = new Message();
				message.what = MSG_HIDDEN_LOADING_ERROR;
				activity.handler.sendMessage(message);
			}
		}
	}
	/** 派生成静态类. */
	static class MHandler extends Handler {
		WeakReference<Activity_MainPage> outerClass;

		MHandler(Activity_MainPage activity) {
			outerClass = new WeakReference<Activity_MainPage>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			Activity_MainPage activity = outerClass.get();
			if (activity == null) return;//页面已回收
			Bundle bundle = new Bundle();
			JSONObject resultJson = new JSONObject();
			JSONArray jsonarrayresult = new JSONArray();
			switch (msg.what) {
			/** 显示加载框 */
			case MSG_SHOW_LOADING:
				activity.dialogloading = new DialogLoading(activity);
				activity.dialogloading.setCancelable(false);
				activity.dialogloading.setCanceledOnTouchOutside(false);
				activity.dialogloading.show();
				break;
			/** 网络连接失败. */
			case MSG_HIDDEN_LOADING_ERROR:
				if (activity.dialogloading != null) {
					activity.dialogloading.dismiss();
				}
				Toast.makeText(activity, "连接失败，请重试！", Toast.LENGTH_SHORT).show();
				activity.clickfilter = true;
				break;

			// Image URLs are ServerURL + "/hxUploadFiles" + the row's img, so img "/a.jpg" becomes
			// ServerURL/hxUploadFiles/a.jpg. The id list is built in the same order, so a banner
			// click at a given position opens Activity_Advertisement with the id at that same
			// index. A missing "rows" makes optJSONArray return null, which ends in the generic
			// "解析错误！" branch.
			case MSG_HIDDEN_LOADING_ADVERTISEMENTPICTURE:
				activity.result = msg.getData().getString("result");
				try {
					JSONObject jsondata = new JSONObject(activity.result);
					JSONArray array = jsondata.optJSONArray("rows");
					if (array.length() == 0) {
						activity.clickfilter = true;
					} else {
						final ArrayList<String> imageUrl = new ArrayList<String>();
						final ArrayList<String> id = new ArrayList<String>();
						for (int i = 0; i < array.length(); i++) {
							imageUrl.add(activity.ServerURL
									+ "/hxUploadFiles"
									+ array.optJSONObject(i).optString("img"));
							id.add(array.optJSONObject(i).optString("id"));
						}
						activity.flashview.setImageUris(imageUrl);
						activity.flashview.setEffect(2);
						activity.flashview
								.setOnPageClickListener(new FlashViewListener() {

									@Override
									public void onClick(int position) {
										if (activity.clickfilter) {
											activity.clickfilter = false;
											Intent intent = new Intent();
											intent.setClass(activity,
													Activity_Advertisement.class);
											intent.putExtra("id",
													id.get(position));
											activity.startActivityForResult(
													intent, 0);
											activity.activity_drawing_enter();
										}
									}
								});
						activity.clickfilter = true;
					}
				} catch (JSONException e) {
					Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT)
							.show();
					activity.clickfilter = true;
				} catch (Exception e) {
					Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
					activity.clickfilter = true;
				}
				break;
			case MSG_HIDDEN_LOADING_VERSION:
				activity.dialogloading.dismiss();
				activity.result = msg.getData().getString("result");
				try {
					JSONObject jsondata = new JSONObject(activity.result);
					String success = jsondata.optString("success");
					String message = jsondata.optString("message");
					if ("true".equals(success)) {
						jsondata = jsondata.optJSONObject("data");
						String version = "";
						// A JSON null reads back through optString as the text "null". A null
						// version becomes "0", so the comparison below never offers an update.
						if (jsondata.optString("version").equals("null")) {
							version = "0";
						} else {
							version = jsondata.optString("version");
						}
						String content = "";
						if (jsondata.optString("content").equals("null")) {
							content = "";
						} else {
							content = jsondata.optString("content");
						}
						String fjxddz = "";
						if (jsondata.optString("fileId").equals("null")) {
							fjxddz = "";
						} else {
							fjxddz = jsondata.optString("fileId");
						}
						// The download address is ServletURL + "/templates/jsp" + fileId. An empty
						// or null fileId leaves just the prefix.
						fjxddz = activity.ServletURL + "/templates/jsp" + fjxddz;
						// 获取当前的版本号
						String app_version = activity.getPackageManager()
								.getPackageInfo(
										activity.getPackageName(),
										0).versionName;
						// Versions are compared as doubles, so "1.10" counts as 1.1 and is lower
						// than "1.9". A versionName that is not a number throws and lands in the
						// "解析错误！" branch.
						double app_my_version = Double.valueOf(app_version);
						double service_my_version = Double.valueOf(version);
						System.out.println("version=" + version);
						System.out.println("content=" + content);
						System.out.println("fjxddz=" + fjxddz);
						// 服务器版本高于当前版本.
						if (service_my_version > app_my_version) {
							activity.showUpdateDialog(version, content, fjxddz);
						} else {
							Toast.makeText(activity, "已经是最新版本，无需更新！",
									Toast.LENGTH_SHORT).show();
							activity.clickfilter = true;
						}
					} else {
						Toast.makeText(activity, message, Toast.LENGTH_SHORT)
								.show();
						activity.clickfilter = true;
					}
				} catch (JSONException e) {
					Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT)
							.show();
					activity.clickfilter = true;
				} catch (Exception e) {
					Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
					activity.clickfilter = true;
				}

				break;
			// Same parsing as the manual check, but silent: no toast for an up-to-date app, and
			// exceptions are ignored. clickfilter is not touched, because this check did not clear
			// it.
			case MSG_HIDDEN_LOADING_VERSION_FIRST:
				activity.result = msg.getData().getString("result");
				try {
					JSONObject jsondata = new JSONObject(activity.result);
					String success = jsondata.optString("success");
					String message = jsondata.optString("message");
					if ("true".equals(success)) {
						jsondata = jsondata.optJSONObject("data");
						String version = "";
						if (jsondata.optString("version").equals("null")) {
							version = "0";
						} else {
							version = jsondata.optString("version");
						}
						String content = "";
						if (jsondata.optString("content").equals("null")) {
							content = "";
						} else {
							content = jsondata.optString("content");
						}
						String fjxddz = "";
						if (jsondata.optString("fileId").equals("null")) {
							fjxddz = "";
						} else {
							fjxddz = jsondata.optString("fileId");
						}
						fjxddz = activity.ServletURL + "/templates/jsp" + fjxddz;
						// 获取当前的版本号
						String app_version = activity.getPackageManager()
								.getPackageInfo(
										activity.getPackageName(), 0).versionName;
						double app_my_version = Double.valueOf(app_version);
						double service_my_version = Double.valueOf(version);
						// 服务器 > 当前版本.启动提醒更新程序
						if (service_my_version > app_my_version) {
							activity.showUpdateDialog(version, content, fjxddz);
						}
					}
				} catch (JSONException e) {
				} catch (Exception e) {
				}

				break;

			// Opens Activity_Query with the "data" object as JSON text. clickfilter stays false
			// until onActivityResult case 0 runs on return.
			case MSG_HIDDEN_LOADING_QUERY:
				activity.dialogloading.dismiss();
				activity.result = msg.getData().getString("result");
				try {
					JSONObject jsondata = new JSONObject(activity.result);
					String success = jsondata.optString("success");
					String message = jsondata.optString("message");
					if ("true".equals(success)) {
						jsondata = jsondata.optJSONObject("data");

						Intent intentResult = new Intent();
						intentResult.setClass(activity, Activity_Query.class);
						intentResult.putExtra("json", jsondata.toString());
						activity.startActivityForResult(intentResult, 0);
						activity.activity_drawing_enter();
					} else {
						Toast.makeText(activity.getApplicationContext(),
								message, Toast.LENGTH_SHORT).show();
						activity.clickfilter = true;
					}
				} catch (JSONException e) {
					Toast.makeText(activity.getApplicationContext(), "解析失败！",
							Toast.LENGTH_SHORT).show();
					activity.clickfilter = true;
				} catch (Exception e) {
					Toast.makeText(activity.getApplicationContext(), "解析错误！",
							Toast.LENGTH_SHORT).show();
					activity.clickfilter = true;
				}
				break;

			// An empty "data" array gives a toast and re-enables clicks. A non-empty one is passed
			// to Activity_Pay as JSON text.
			case MSG_HIDDEN_LOADING_PAY:
				activity.dialogloading.dismiss();
				activity.result = msg.getData().getString("result");
				try {
					JSONObject jsondata = new JSONObject(activity.result);
					String success = jsondata.optString("success");
					String message = jsondata.optString("message");
					if ("true".equals(success)) {
						JSONArray array = jsondata.optJSONArray("data");
						if (array.length() == 0) {
							Toast.makeText(activity, "没有欠费记录！",
									Toast.LENGTH_SHORT).show();
							activity.clickfilter = true;
						} else {

							Intent intentResult = new Intent();
							intentResult.setClass(activity, Activity_Pay.class);
							intentResult.putExtra("json", array.toString());
							activity.startActivityForResult(intentResult, 0);
							activity.activity_drawing_enter();
						}
					} else {
						Toast.makeText(activity.getApplicationContext(),
								message, Toast.LENGTH_SHORT).show();
						activity.clickfilter = true;
					}
				} catch (JSONException e) {
					Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT)
							.show();
					activity.clickfilter = true;
				} catch (Exception e) {
					Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
					activity.clickfilter = true;
				}
				break;
			// Passes the "data" array to Activity_Bill without checking its length.
			case MSG_HIDDEN_LOADING_BILL:
				activity.dialogloading.dismiss();
				activity.result = msg.getData().getString("result");
				try {
					JSONObject jsondata = new JSONObject(activity.result);
					String success = jsondata.optString("success");
					String message = jsondata.optString("message");
					if ("true".equals(success)) {
						JSONArray array = jsondata.optJSONArray("data");

						Intent intentResult = new Intent();
						intentResult.setClass(activity, Activity_Bill.class);
						intentResult.putExtra("json", array.toString());
						activity.startActivityForResult(intentResult, 0);
						activity.activity_drawing_enter();
					} else {
						Toast.makeText(activity, message, Toast.LENGTH_SHORT)
								.show();
						activity.clickfilter = true;
					}
				} catch (JSONException e) {
					Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT)
							.show();
					activity.clickfilter = true;
				} catch (Exception e) {
					Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
					activity.clickfilter = true;
				}
				break;
			// The loading dialog was already dismissed by the binding-list case, and dismissing it
			// again has no effect. With "NULL" the list is ignored. Otherwise an empty list sets
			// both titles to "暂无公告". A non-empty list opens Activity_Notice for "NOTICE", or shows
			// the first row's title for "MAINPAGE".
			case MSG_HIDDEN_LOADING_NOTICE:
				activity.dialogloading.dismiss();
				activity.result = msg.getData().getString("result");
				try {
					JSONObject jsondata = new JSONObject(activity.result);
					JSONArray array = jsondata.optJSONArray("rows");
					if ("NULL".equals(activity.mainNotice)) {
						Intent intentResult = new Intent();
						intentResult.setClass(activity, Activity_FPYW.class);
						intentResult.putExtra("name", activity.yhmc);
						intentResult.putExtra("yhkh", activity.yhkh);
						activity.startActivityForResult(intentResult, 0);
						activity.activity_drawing_enter();
					} else {
						if (array.length() == 0) {
							activity.tv_noticeMainTitle.setText("暂无公告");
							activity.tv_noticePersonTitle.setText("暂无公告");
							Toast.makeText(activity, "没有通知公告信息！",
									Toast.LENGTH_SHORT).show();
							activity.clickfilter = true;
						} else {
							if ("NOTICE".equals(activity.mainNotice)) {
								Intent intent = new Intent();
								intent.setClass(activity, Activity_Notice.class);
								intent.putExtra("homeId", activity.homeId);
								activity.startActivityForResult(intent, 0);
								activity.activity_drawing_enter();
							} else {
								JSONObject temp = array.getJSONObject(0);
								activity.tv_noticeMainTitle.setText(temp
										.optString("title"));
								activity.tv_noticePersonTitle.setText(temp
										.optString("title"));
							}
						}
					}
				} catch (JSONException e) {
					Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT)
							.show();
					activity.clickfilter = true;
				} catch (Exception e) {
					Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
					activity.clickfilter = true;
				}
				break;
			// Activity_MyMessage gets no extras here. The rows are used only to decide whether to
			// open it.
			case MSG_HIDDEN_LOADING_MYMESSAGE:
				activity.dialogloading.dismiss();
				activity.result = msg.getData().getString("result");
				try {
					JSONObject jsondata = new JSONObject(activity.result);

					JSONArray array = jsondata.optJSONArray("rows");
					if (array.length() == 0) {
						Toast.makeText(activity, "没有我的消息信息！",
								Toast.LENGTH_SHORT).show();
						activity.clickfilter = true;
					} else {

						Intent intentResult = new Intent();
						intentResult.setClass(activity,
								Activity_MyMessage.class);
						activity.startActivityForResult(intentResult, 0);
						activity.activity_drawing_enter();
					}

				} catch (JSONException e) {
					Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT)
							.show();
					activity.clickfilter = true;
				} catch (Exception e) {
					Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
					activity.clickfilter = true;
				}
				break;
			// The request code RequestCode_GeRen_TO_Mailing sends the return through the matching
			// onActivityResult case, which re-enables clicks.
			case MSG_HIDDEN_LOADING_MAILING_LIST:
				activity.dialogloading.dismiss();
				activity.result = msg.getData().getString("result");
				try {
					JSONObject jsondata = new JSONObject(activity.result);
					String success = jsondata.optString("success");
					String message = jsondata.optString("message");
					if ("true".equals(success)) {
						JSONArray array = jsondata.optJSONArray("data");

						Intent intentResult = new Intent();
						intentResult.setClass(activity,
								Activity_Mailing.class);
						intentResult.putExtra("json", array.toString());
						activity.startActivityForResult(intentResult, Config.RequestCode_GeRen_TO_Mailing);
						activity.activity_drawing_enter();
					} else {
						Toast.makeText(activity, message, Toast.LENGTH_SHORT)
								.show();
						activity.clickfilter = true;
					}
				} catch (JSONException e) {
					Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT)
							.show();
					activity.clickfilter = true;
				} catch (Exception e) {
					Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
					activity.clickfilter = true;
				}
				break;
			case MSG_HIDDEN_LOADING_MODIFY:
				activity.dialogloading.dismiss();
				activity.result = msg.getData().getString("result");
				try {
					JSONObject jsondata = new JSONObject(activity.result);
					String success = jsondata.optString("success");
					String message = jsondata.optString("message");
					if ("true".equals(success)) {
						jsondata = jsondata.optJSONObject("data");

						Intent intentResult = new Intent();
						intentResult.setClass(activity, Activity_Modify.class);
						intentResult.putExtra("json", jsondata.toString());
						activity.startActivityForResult(intentResult, 0);
						activity.activity_drawing_enter();
					} else {
						Toast.makeText(activity, message, Toast.LENGTH_SHORT)
								.show();
						activity.clickfilter = true;
					}
				} catch (JSONException e) {
					Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT)
							.show();
					activity.clickfilter = true;
				} catch (Exception e) {
					Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
					activity.clickfilter = true;
				}
				break;
			// Opens Activity_Binding with the "data" array under RequestCode_GeRen_TO_Binding.
			case MSG_HIDDEN_LOADING_BINDING_LIST:
				activity.dialogloading.dismiss();
				activity.result = msg.getData().getString("result");
				try {
					JSONObject jsondata = new JSONObject(activity.result);
					String success = jsondata.optString("success");
					String message = jsondata.optString("message");
					if ("true".equals(success)) {
						JSONArray array = jsondata.optJSONArray("data");

						Intent intentResult = new Intent();
						intentResult.setClass(activity,
								Activity_Binding.class);
						intentResult.putExtra("json", array.toString());
						activity.startActivityForResult(intentResult, Config.RequestCode_GeRen_TO_Binding);
						activity.activity_drawing_enter();
					} else {
						Toast.makeText(activity, message, Toast.LENGTH_SHORT)
								.show();
						activity.clickfilter = true;
					}
				} catch (JSONException e) {
					Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT)
							.show();
					activity.clickfilter = true;
				} catch (Exception e) {
					Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
					activity.clickfilter = true;
				}

				break;
			// Opens Activity_Unbundling with the "data" array under
			// RequestCode_GeRen_TO_Unbundling.
			case MSG_HIDDEN_LOADING_BINDING_LIST2:
				activity.dialogloading.dismiss();
				activity.result = msg.getData().getString("result");
				try {
					JSONObject jsondata = new JSONObject(activity.result);
					String success = jsondata.optString("success");
					String message = jsondata.optString("message");
					if ("true".equals(success)) {
						JSONArray array = jsondata.optJSONArray("data");

						Intent intentResult = new Intent();
						intentResult.setClass(activity,
								Activity_Unbundling.class);
						intentResult.putExtra("json", array.toString());
						activity.startActivityForResult(intentResult, Config.RequestCode_GeRen_TO_Unbundling);
						activity.activity_drawing_enter();
					} else {
						Toast.makeText(activity, message, Toast.LENGTH_SHORT)
								.show();
						activity.clickfilter = true;
					}
				} catch (JSONException e) {
					Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT)
							.show();
					activity.clickfilter = true;
				} catch (Exception e) {
					Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
					activity.clickfilter = true;
				}
				break;
			// An empty array shows "暂无营业点" instead of opening the screen.
			case MSG_HIDDEN_LOADING_POINT:
				activity.dialogloading.dismiss();
				activity.result = msg.getData().getString("result");
				try {
					JSONObject jsondata = new JSONObject(activity.result);
					String success = jsondata.optString("success");
					String message = jsondata.optString("message");
					if ("true".equals(success)) {
						JSONArray array = jsondata.optJSONArray("data");
						if (array.length() > 0) {
							Intent intentResult = new Intent();
							intentResult.setClass(activity, Activity_Point.class);
							intentResult.putExtra("json", array.toString());
							activity.startActivityForResult(intentResult, 0);
							activity.activity_drawing_enter();
						} else {
							Toast.makeText(activity, "暂无营业点", Toast.LENGTH_SHORT)
									.show();
							activity.clickfilter = true;
						}
					} else {
						Toast.makeText(activity, message, Toast.LENGTH_SHORT)
								.show();
						activity.clickfilter = true;
					}
				} catch (JSONException e) {
					Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT)
							.show();
					activity.clickfilter = true;
				} catch (Exception e) {
					Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
					activity.clickfilter = true;
				}
				break;

			// If several rows have defaultState "1", the last one wins, since each match
			// overwrites the fields. Clicks are re-enabled before mobile_notice starts. An empty
			// list opens Activity_Binding with "json" set to "0" and request code 0.
			case MSG_HIDDEN_LOADING_BINDING_LIST3:
				activity.dialogloading.dismiss();
				activity.result = msg.getData().getString("result");
				try {
					JSONObject jsondata = new JSONObject(activity.result);
					String success = jsondata.optString("success");
					String message = jsondata.optString("message");
					if ("true".equals(success)) {
						activity.clickfilter = true;
						// 有房间信息. 展示房间来显示.
						jsonarrayresult = jsondata.optJSONArray("data");
						if (jsonarrayresult.length() > 0) {
							for (int i = 0; i < jsonarrayresult.length(); i++) {
								JSONObject jsobjectdata = jsonarrayresult
										.optJSONObject(i);
								String flagDefault = jsobjectdata
										.optString("defaultState");
								if ("1".equals(flagDefault)) {
									activity.homeId = jsobjectdata
											.optString("yhbh");
									activity.yhkh = jsobjectdata
											.optString("yhkh");
									activity.yhmc = jsobjectdata
											.optString("yhmc");
									activity.yddh = jsobjectdata
											.optString("yddh");
									activity.yrdz = jsobjectdata
											.optString("yrdz");
								}
							}
							// homeId is checked after the loop, so a value left from an earlier
							// chain passes even when this response had no default row.
							if ("".equals(activity.homeId)
									|| activity.homeId == null) {
								Toast.makeText(activity, "请选择默认房间",
										Toast.LENGTH_SHORT).show();
								break;
							} else {
								new mobile_notice(activity).start();
							}
						} else {
							Toast.makeText(activity, "请绑定房间",
									Toast.LENGTH_SHORT).show();
							// 没有绑定房间...跳到绑定地址界面...
							Intent intentResult = new Intent();
							intentResult.setClass(activity,
									Activity_Binding.class);
							intentResult.putExtra("json", "0");
							activity.startActivityForResult(intentResult, 0);
							activity.activity_drawing_enter();
						}
					} else {
						Toast.makeText(activity, message, Toast.LENGTH_SHORT)
								.show();
						activity.clickfilter = true;
					}
				} catch (JSONException e) {
					Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT)
							.show();
					activity.clickfilter = true;
				} catch (Exception e) {
					Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
					activity.clickfilter = true;
				}
				break;
			// Unlike the notice chain, the dialog is left open while mobile_point runs. It is
			// dismissed here only on the early exits (no default room, no rooms, or success
			// false), and otherwise in the point case or the error case.
			case MSG_HIDDEN_LOADING_BINDING_LIST4:
				activity.result = msg.getData().getString("result");
				try {
					JSONObject jsondata = new JSONObject(activity.result);
					String success = jsondata.optString("success");
					String message = jsondata.optString("message");
					if ("true".equals(success)) {
						activity.clickfilter = true;
						// 有房间信息. 展示房间来显示.
						jsonarrayresult = jsondata.optJSONArray("data");
						if (jsonarrayresult.length() > 0) {
							for (int i = 0; i < jsonarrayresult.length(); i++) {
								JSONObject jsobjectdata = jsonarrayresult
										.optJSONObject(i);
								String flagDefault = jsobjectdata
										.optString("defaultState");
								if ("1".equals(flagDefault)) {
									activity.homeId = jsobjectdata
											.optString("yhbh");
								}
							}
							if ("".equals(activity.homeId)
									|| activity.homeId == null) {
								activity.dialogloading.dismiss();
								Toast.makeText(activity, "请选择默认房间",
										Toast.LENGTH_SHORT).show();
								break;
							} else {
								new mobile_point(activity).start();
							}
						} else {
							Toast.makeText(activity, "请绑定房间",
									Toast.LENGTH_SHORT).show();
							activity.dialogloading.dismiss();
							// 没有绑定房间...跳到绑定地址界面...
							Intent intentResult = new Intent();
							intentResult.setClass(activity,
									Activity_Binding.class);
							intentResult.putExtra("json", "0");
							activity.startActivityForResult(intentResult, 0);
							activity.activity_drawing_enter();
						}
					} else {
						activity.dialogloading.dismiss();
						Toast.makeText(activity, message, Toast.LENGTH_SHORT)
								.show();
						activity.clickfilter = true;
					}
				} catch (JSONException e) {
					Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT)
							.show();
					activity.clickfilter = true;
				} catch (Exception e) {
					Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
					activity.clickfilter = true;
				}
				break;
			// The dialog stays open through mobile_login and mobile_search_cash. Here homeId comes
			// from "yhkh", which is the value the arrears query sends as yhkh.
			case MSG_HIDDEN_LOADING_BINDING_LIST5:
				activity.result = msg.getData().getString("result");
				try {
					JSONObject jsondata = new JSONObject(activity.result);
					String success = jsondata.optString("success");
					String message = jsondata.optString("message");
					if ("true".equals(success)) {
						activity.clickfilter = true;
						// 有房间信息. 展示房间来显示.
						jsonarrayresult = jsondata.optJSONArray("data");
						if (jsonarrayresult.length() > 0) {
							for (int i = 0; i < jsonarrayresult.length(); i++) {
								JSONObject jsobjectdata = jsonarrayresult
										.optJSONObject(i);
								String flagDefault = jsobjectdata
										.optString("defaultState");
								if ("1".equals(flagDefault)) {
									activity.homeId = jsobjectdata
											.optString("yhkh");
									activity.yhmc = jsobjectdata
											.optString("yhmc");
								}
							}
							if ("".equals(activity.homeId)
									|| activity.homeId == null) {
								activity.dialogloading.dismiss();// 获取不到默认房间，请求失败，退出加载框.
								Toast.makeText(activity, "请选择默认房间",
										Toast.LENGTH_SHORT).show();
								break;
							} else {
								// 开始mobile_login()，里面访问服务器请求，延迟停止加载.
								new mobile_login(activity).start();
							}
						} else {
							Toast.makeText(activity, "请绑定房间",
									Toast.LENGTH_SHORT).show();
							activity.dialogloading.dismiss();
							// 没有绑定房间...跳到绑定地址界面...
							Intent intentResult = new Intent();
							intentResult.setClass(activity,
									Activity_Binding.class);
							intentResult.putExtra("json", "0");
							activity.startActivityForResult(intentResult, 0);
							activity.activity_drawing_enter();
						}
					} else {
						activity.dialogloading.dismiss();
						Toast.makeText(activity, message, Toast.LENGTH_SHORT)
								.show();
						activity.clickfilter = true;
					}
				} catch (JSONException e) {
					Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT)
							.show();
					activity.clickfilter = true;
				} catch (Exception e) {
					Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
					activity.clickfilter = true;
				}
				break;
			// Activity_KHFW is started inside the loop, so each row with defaultState "1" launches
			// one screen. The room's homeId (from "yhkh"), name, phone and address go along as
			// extras.
			case MSG_HIDDEN_LOADING_BINDING_LISTS:
				activity.result = msg.getData().getString("result");
				try {
					JSONObject jsondata = new JSONObject(activity.result);
					String success = jsondata.optString("success");
					String message = jsondata.optString("message");
					if ("true".equals(success)) {
						activity.clickfilter = true;
						// 有房间信息. 打开默认房间的客户服务界面.
						jsonarrayresult = jsondata.optJSONArray("data");
						if (jsonarrayresult.length() > 0) {
							for (int i = 0; i < jsonarrayresult.length(); i++) {
								JSONObject jsobjectdata = jsonarrayresult
										.optJSONObject(i);
								String flagDefault = jsobjectdata
										.optString("defaultState");
								if ("1".equals(flagDefault)) {
									activity.homeId = jsobjectdata
											.optString("yhkh");
									activity.yhkh = jsobjectdata
											.optString("yhkh");
									activity.yhmc = jsobjectdata
											.optString("yhmc");
									activity.yddh = jsobjectdata
											.optString("yddh");
									activity.yrdz = jsobjectdata
											.optString("yrdz");
									Intent intentResult = new Intent();
									intentResult.setClass(activity,
											Activity_KHFW.class);
									intentResult.putExtra("homeId", activity.homeId);
									intentResult.putExtra("yhmc", activity.yhmc);
									intentResult.putExtra("yddh", activity.yddh);
									intentResult.putExtra("yrdz", activity.yrdz);
									activity.startActivityForResult(intentResult, Config.RequestCode_MainPage_TO_KHFW);
									activity.activity_drawing_enter();
								}
							}
							if ("".equals(activity.homeId)
									|| activity.homeId == null) {
								Toast.makeText(activity, "请选择默认房间",
										Toast.LENGTH_SHORT).show();
								break;
							}
						} else {
							Toast.makeText(activity, "请绑定房间",
									Toast.LENGTH_SHORT).show();
							// 没有绑定房间...跳到绑定地址界面...
							Intent intentResult = new Intent();
							intentResult.setClass(activity,
									Activity_Binding.class);
							intentResult.putExtra("json", "0");
							activity.startActivityForResult(intentResult, 0);
							activity.activity_drawing_enter();
						}
					} else {
						Toast.makeText(activity, message, Toast.LENGTH_SHORT)
								.show();
						activity.clickfilter = true;
					}
				} catch (JSONException e) {
					Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT)
							.show();
					activity.clickfilter = true;
				} catch (Exception e) {
					Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
					activity.clickfilter = true;
				}
				break;
			// Stores the "data" string into the static Config.SESSIONID when success is "true".
			// Errors are only printed.
			case MSG_HIDDEN_LOADING_GETSESSIONID:
				activity.result = msg.getData().getString("result");
				try {
					JSONObject jsondata = new JSONObject(activity.result);
					String success = jsondata.optString("success");
					if ("true".equals(success)) {
						String sessionid = jsondata.optString("data");
						Config.SESSIONID = sessionid;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// A notification is raised when newGG differs from the saved NoticeLastID and is not
			// empty, or when newMessage is "未查看". For example, with a new id and "未查看" the text is
			// "您有新的”通知公告“”我的消息“，请注意查看。". newID is then saved as NoticeLastID, so the same notice
			// does not notify twice. The fixed id 0 replaces any earlier notification from this
			// code.
			case MSG_HIDDEN_LOADING_PUSH:
				activity.result = msg.getData().getString("result");
				try {
					JSONObject jsondata = new JSONObject(activity.result);
					String success = jsondata.optString("success");
					@SuppressWarnings("unused")
					String message = jsondata.optString("message");
					if ("true".equals(success)) {
						jsondata = jsondata.optJSONObject("data");
						String newID = "";
						if (jsondata.optString("newGG").equals("null")) {
							newID = "";
						} else {
							newID = jsondata.optString("newGG");
						}
						String oldID = activity.sharedpreferences.getString(
								"NoticeLastID", "");
						System.out.println("newID=" + newID);
						System.out.println("oldID=" + oldID);
						// 准备推送内容
						boolean havemessage = false;
						activity.pushContent = "";
						if (!newID.equals(oldID) && !newID.equals("")) {
							activity.pushContent = activity.pushContent + "”通知公告“";
							havemessage = true;
						}
						String newMessage = "";
						if (jsondata.optString("newMessage").equals("null")) {
							newMessage = "";
						} else {
							newMessage = jsondata.optString("newMessage");
						}

						if ("未查看".equals(newMessage)) {
							activity.pushContent = activity.pushContent + "”我的消息“";
							havemessage = true;
						}

						// 服务器推送信息，并且跟上次显示的信息不同
						if (havemessage) {
							// 保存最新的信息，用户上次显示推送使用
							activity.sharedpreferences.edit()
									.putString("NoticeLastID", newID).commit();
							activity.notificationmanager = (NotificationManager) activity
									.getSystemService(Context.NOTIFICATION_SERVICE);
							activity.notificationmanager.notify(0, new Notification.Builder(activity)
									.setSmallIcon(R.mipmap.home_yes)
									.setContentTitle(activity.getString(R.string.app_name))
									.setContentText("您有新的" + activity.pushContent + "，请注意查看。").build());
						}
					}
				} catch (JSONException e) {
					// 解析错误也不进行相关操作，等待下一次请求的更新。
				} catch (Exception e) {
				}
				break;
			// On success the recharge chain continues with the arrears query, and the loading
			// dialog stays open. Every failure path dismisses it and re-enables clicks.
			case MSG_HIDDEN_MO_LOGIN:
				activity.result = msg.getData().getString("result");
				try {
					JSONObject jsondata = new JSONObject(activity.result);
					String success = jsondata.optString("success");
					String message = jsondata.optString("message");
					if ("true".equals(success)) {
						new mobile_search_cash(activity).start();
					} else {
						activity.dialogloading.dismiss();
						Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
						activity.clickfilter = true;
					}
				} catch (JSONException e) {
					activity.dialogloading.dismiss();
					Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT).show();
					activity.clickfilter = true;
				} catch (Exception e) {
					activity.dialogloading.dismiss();
					Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
					activity.clickfilter = true;
				}
				break;
			// Last step of the recharge chain. It closes the dialog and passes the "data" array to
			// Activity_Pay without checking whether it is empty.
			case MSG_HIDDEN_LOADING_MAILING_CASH:
				activity.dialogloading.dismiss();
				activity.result = msg.getData().getString("result");
				try {
					JSONObject jsondata = new JSONObject(activity.result);
					String success = jsondata.optString("success");
					String message = jsondata.optString("message");
					if ("true".equals(success)) {
						JSONArray array = jsondata.optJSONArray("data");
						Intent intentResult = new Intent();
						intentResult.setClass(activity, Activity_Pay.class);
						intentResult.putExtra("json", array.toString());
						activity.startActivityForResult(intentResult, 0);
						activity.activity_drawing_enter();
					} else {
						Toast.makeText(activity, message, Toast.LENGTH_SHORT)
								.show();
						activity.clickfilter = true;
					}
				} catch (JSONException e) {
					Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT)
							.show();
					activity.clickfilter = true;
				} catch (Exception e) {
					Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
					activity.clickfilter = true;
				}
				break;
			}
		}
	}

}
