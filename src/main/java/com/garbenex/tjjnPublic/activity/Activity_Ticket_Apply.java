/*
 * Drives the invoice screen through a chain of gateway calls: onCreate logs in, the login reply
 * stores the gateway key and token and queries the card's payment records, a tapped record fetches
 * its details, the apply button issues an invoice and then refetches those details, and the email
 * button opens the email screen with the invoice download URL. Each call goes through request,
 * which shows the loading dialog and starts a ticket_post thread. The reply comes back to MHandler
 * tagged with the request's message code and reaches received only when success is true.
 * clickfilter holds off list taps, apply and back while a request is pending.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.config.Config;
import com.garbenex.tjjnPublic.config.DialogLoading;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电子发票申请：登录收费网关后列出户号的缴费记录，选中一条查看详情并开具电子发票，开具后可发送到邮箱。
 */
public class Activity_Ticket_Apply extends Activity {

	/**
	 * Codes 3 to 6 double as request tags, naming which branch of received handles the reply; 1
	 * and 2 only drive the dialog.
	 */
	private static final int MSG_SHOW_LOADING = 1;
	private static final int MSG_HIDDEN_LOADING_ERROR = 2;
	private static final int MSG_HIDDEN_LOADING_QUERY = 3;
	private static final int MSG_HIDDEN_LOADING_INFO = 4;
	private static final int MSG_HIDDEN_LOADING_BILLING = 5;
	private static final int MSG_HIDDEN_MO_LOGIN = 6;

	/**
	 * Gateway base URL; every request path and the invoice download URL are appended to it.
	 */
	private String ServletURL = "";
	private String yhkh = "", yhmc = "";
	/**
	 * Key and token from the login reply, sent as headers on each request made after it; both are
	 * empty on the login request itself.
	 */
	private String appKey = "", token = "";
	/**
	 * id of the record shown in the details, and its extraction code. tqm stays empty until the
	 * record has an invoice, which gates the email button.
	 */
	private String id = "", tqm = "";
	/**
	 * Starts false, so list taps and back are ignored until the login chain's first reply;
	 * MHandler sets it true on every reply or failure.
	 */
	private boolean clickfilter = false;

	private ListView listview;
	private TextView textview_info;
	private DialogLoading dialogloading = null;
	private MHandler handler = new MHandler(this);

	public void activity_drawing_enter() {
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public void activity_drawing_exit() {
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_apply);

		listview = (ListView) findViewById(R.id.activity_ticket_apply_listview);
		textview_info = (TextView) findViewById(R.id.activity_ticket_apply_textview_info);
		yhmc = getIntent().getStringExtra("name");
		yhkh = getIntent().getStringExtra("yhkh");
		((TextView) findViewById(R.id.activity_ticket_apply_textview_name)).setText("户名：" + yhmc);
		((TextView) findViewById(R.id.activity_ticket_apply_textview_yhkh)).setText("户号：" + yhkh);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				if (clickfilter) {
					clickfilter = false;
					// SimpleAdapter returns the row map built in received, whose "id" names the
					// record to fetch.
					HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
					request(Config.WEB_MOBILE_TICKET_INFO, body("id", (String) map.get("id")), MSG_HIDDEN_LOADING_INFO);
				}
			}
		});

		// Server base URL from the HX preferences, with a built-in default when none was saved.
		ServletURL = "" + getSharedPreferences("HX", MODE_PRIVATE).getString("ServerURL", "http://203.0.113.10:7788/system-charge");

		// 先登录收费网关取得令牌，成功后查询缴费记录
		JSONObject login = new JSONObject();
		try {
			login.put("name", "YOUR_LOGIN_NAME");
			login.put("pass", "YOUR_LOGIN_PASSWORD");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The login reply is handled by the MO_LOGIN branch of received, which starts the record
		// query.
		request("/login", login, MSG_HIDDEN_MO_LOGIN);
	}

	public void activity_ticket_apply_imagebutton_top_back(View v) {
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

	public void onBackPressed() {
		activityback();
	}

	/**
	 * Back is ignored while a request is pending.
	 */
	public void activityback() {
		if (clickfilter) {
			clickfilter = false;
			finish();
			activity_drawing_exit();
			clickfilter = true;
		}
	}

	// 申请开具电子发票
	public void activity_ticket_apply_button(View v) {
		if (clickfilter) {
			clickfilter = false;
			// No record has been opened yet; the flag is given back here because no request will
			// restore it.
			if (id.length() == 0) {
				Toast.makeText(getApplicationContext(), "请选择缴费记录！", Toast.LENGTH_SHORT).show();
				clickfilter = true;
			} else {
				// Sends card number and name along with the record id; the reply goes to the
				// BILLING branch of received.
				request(Config.WEB_MOBILE_TICKET_BILLING, body("id", id, "yhkh", yhkh, "yhmc", yhmc), MSG_HIDDEN_LOADING_BILLING);
			}
		}
	}

	// 发送电子发票到邮箱
	public void activity_ticket_apply_button_email(View v) {
		// Not gated by clickfilter, so it works during a pending request; tqm is set only by a
		// details reply.
		if (tqm.length() == 0) {
			Toast.makeText(getApplicationContext(), "请先开具电子发票！", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, Activity_Ticket_To_Email.class);
			intent.putExtra("url", ServletURL + Config.WEB_MOBILE_TICKET_DOWNLOAD + "?tqm=" + tqm);
			startActivity(intent);
			activity_drawing_enter();
		}
	}

	// 网关请求体：{"page":"1","rows":"20","params":{...}}
	private JSONObject body(String... keyValues) {
		JSONObject body = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			// Arguments are key, value, key, value; an odd count throws
			// ArrayIndexOutOfBoundsException. For example, body("id", "42") gives
			// {"page":"1","rows":"20","params":{"id":"42"}}.
			for (int i = 0; i < keyValues.length; i += 2) {
				params.put(keyValues[i], keyValues[i + 1]);
			}
			body.put("page", "1");
			body.put("rows", "20");
			body.put("params", params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}

	private void request(String path, JSONObject body, int what) {
		Message msg = new Message();
		msg.what = MSG_SHOW_LOADING;
		// The show-dialog message is queued before the thread starts, so it is handled ahead of
		// that request's reply.
		handler.sendMessage(msg);
		new ticket_post(path, body, what).start();
	}

	// 处理成功的回复
	private void received(int what, JSONObject jo) throws JSONException {
		switch (what) {
		case MSG_HIDDEN_MO_LOGIN:
			// data may be an object or its text; either way it is reparsed. A missing data gives
			// an empty key and token.
			JSONObject key = new JSONObject(jo.optString("data", "{}"));
			appKey = key.optString("__k__");
			token = key.optString("__token__");
			request(Config.WEB_MOBILE_TICKET_QUERY, body("yhkh", yhkh, "yhmc", yhmc), MSG_HIDDEN_LOADING_QUERY);
			break;
		case MSG_HIDDEN_LOADING_QUERY:
			// getJSONArray throws when data is not an array, and MHandler then shows the
			// parse-failure toast.
			JSONArray ja = jo.getJSONArray("data");
			// An empty list still replaces the adapter below, clearing the rows of an earlier
			// query.
			if (ja.length() == 0) {
				Toast.makeText(getApplicationContext(), "没有缴费记录！", Toast.LENGTH_SHORT).show();
			}
			ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject row = ja.getJSONObject(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("id", row.optString("id"));
				map.put("nd", row.optString("grnd") + "年度");
				map.put("sfxm", row.optString("sfxm"));
				map.put("jkje", "缴费金额：" + row.optString("jkje"));
				map.put("jkrq", "缴费日期：" + row.optString("sfrqDisp"));
				map.put("kpzt", row.optString("kpzt"));
				listItem.add(map);
			}
			listview.setAdapter(new SimpleAdapter(this, listItem, R.layout.activity_ticket_apply_item,
					new String[] { "nd", "sfxm", "jkje", "jkrq", "kpzt" },
					new int[] { R.id.activity_ticket_apply_item_nd, R.id.activity_ticket_apply_item_sfxm,
							R.id.activity_ticket_apply_item_jkje, R.id.activity_ticket_apply_item_jkrq,
							R.id.activity_ticket_apply_item_kpzt }));
			break;
		case MSG_HIDDEN_LOADING_INFO:
			JSONObject data = jo.getJSONObject("data");
			id = data.optString("id");
			tqm = data.optString("tqm");
			// The invoice number and extraction code lines appear only once the record has an
			// extraction code.
			textview_info.setText(data.optString("grnd") + "年度" + data.optString("sfxm")
					+ "\n缴费金额：" + data.optString("jkje") + "\n缴费日期：" + data.optString("sfrqDisp")
					+ "\n开票状态：" + data.optString("kpzt")
					+ (tqm.length() == 0 ? "" : "\n发票号码：" + data.optString("fphm") + "\n提取码：" + tqm));
			break;
		case MSG_HIDDEN_LOADING_BILLING:
			Toast.makeText(getApplicationContext(), jo.optString("message"), Toast.LENGTH_SHORT).show();
			// Refetches the same record so id and tqm pick up the new invoice.
			request(Config.WEB_MOBILE_TICKET_INFO, body("id", id), MSG_HIDDEN_LOADING_INFO);
			break;
		}
	}

	// 收费网关请求（JSON，带网关令牌）
	private class ticket_post extends Thread {
		private String path;
		private JSONObject body;
		private int what;

		ticket_post(String path, JSONObject body, int what) {
			this.path = path;
			this.body = body;
			this.what = what;
		}

		@Override
		public void run() {
			// appKey and token are read when the thread runs, so a request started after login
			// carries them.
			HttpPost httppost = new HttpPost(ServletURL + path);
			try {
				StringEntity se = new StringEntity(body.toString(), "UTF-8");
				se.setContentEncoding("UTF-8");
				se.setContentType("application/json");
				httppost.setEntity(se);
				httppost.setHeader("__k__", appKey);
				httppost.setHeader("__token__", token);
				// Allows 30 s to connect and 60 s waiting for data; a timeout ends in the catch
				// with the error code.
				httppost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httppost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
				HttpResponse httpresponse = new DefaultHttpClient().execute(httppost);
				// Only status 200 passes the body on; any other status sends the error code with
				// no body.
				if (HttpStatus.SC_OK == httpresponse.getStatusLine().getStatusCode()) {
					Message msg = new Message();
					msg.what = what;
					Bundle bundle = new Bundle();
					bundle.putString("result", EntityUtils.toString(httpresponse.getEntity()));
					msg.setData(bundle);
					handler.sendMessage(msg);
				} else {
					System.out.println("失败如404");
					Message msg = new Message();
					msg.what = MSG_HIDDEN_LOADING_ERROR;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				System.out.println("网络连接异常");
				e.printStackTrace();
				Message msg = new Message();
				msg.what = MSG_HIDDEN_LOADING_ERROR;
				handler.sendMessage(msg);
			}
		}
	}

	static class MHandler extends Handler {
		WeakReference<Activity_Ticket_Apply> outerClass;

		MHandler(Activity_Ticket_Apply activity) {
			outerClass = new WeakReference<Activity_Ticket_Apply>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// The handler holds the activity weakly, so a reply arriving after the activity is
			// collected is dropped.
			Activity_Ticket_Apply activity = outerClass.get();
			if (activity == null) return;//页面已回收
			switch (msg.what) {
			case MSG_SHOW_LOADING:
				activity.dialogloading = new DialogLoading(activity);
				activity.dialogloading.setCancelable(false);
				activity.dialogloading.setCanceledOnTouchOutside(false);
				activity.dialogloading.show();
				break;
			case MSG_HIDDEN_LOADING_ERROR:
				activity.dialogloading.dismiss();
				Toast.makeText(activity, "连接失败，请重试！", Toast.LENGTH_SHORT).show();
				activity.clickfilter = true;
				break;
			// Every reply code 3 to 6 lands here. clickfilter is reset before received runs, so a
			// follow-up request started there leaves taps enabled.
			default:
				activity.dialogloading.dismiss();
				activity.clickfilter = true;
				try {
					JSONObject jo = new JSONObject(msg.getData().getString("result"));
					// optString turns a boolean true into "true", so both a boolean and a string
					// success pass.
					if ("true".equals(jo.optString("success"))) {
						activity.received(msg.what, jo);
					} else {
						Toast.makeText(activity, jo.optString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(activity, "解析错误！", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}
}
