/*
 * Downloads an invoice by extraction code. The button starts a ticket_download thread that posts
 * the code as a form field. A PDF reply is saved under Config.PDFPATH as <code>.pdf; any other
 * reply is passed on as JSON text. MHandler then shows the saved path, the server's message or a
 * connection error, and re-enables the buttons. tqm is set only after a saved download and feeds
 * the email screen's download URL.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenex.tjjnPublic.R;
import com.garbenex.tjjnPublic.config.Config;
import com.garbenex.tjjnPublic.config.DialogLoading;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电子发票下载：按提取码下载电子发票（PDF）到 Config.PDFPATH，下载后可发送到邮箱。
 */
public class Activity_Ticket_Download extends Activity {

	/**
	 * 0 carries a non-PDF reply whose message is shown; 3 carries the path of a saved file.
	 */
	private static final int MSG_HIDDEN_LOADING = 0;
	private static final int MSG_SHOW_LOADING = 1;
	private static final int MSG_HIDDEN_LOADING_ERROR = 2;
	private static final int MSG_HIDDEN_LOADING_DOWNLOAD = 3;

	private String ServletURL = "";
	/**
	 * Code of the last saved invoice, not the text currently typed; empty until the first download
	 * succeeds.
	 */
	private String tqm = "";
	/**
	 * Set true once onCreate finishes, and false while a download runs, so the download button and
	 * back are ignored until MHandler handles the reply.
	 */
	private boolean clickfilter = false;

	private EditText edittext_tqm;
	private TextView textview_path;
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
		setContentView(R.layout.activity_ticket_download);

		edittext_tqm = (EditText) findViewById(R.id.activity_ticket_download_edittext_tqm);
		textview_path = (TextView) findViewById(R.id.activity_ticket_download_textview_path);
		// Server base URL from the HX preferences, with a built-in default when none was saved.
		ServletURL = "" + getSharedPreferences("HX", MODE_PRIVATE).getString("ServerURL", "http://203.0.113.10:7788/system-charge");

		clickfilter = true;
	}

	public void activity_ticket_download_imagebutton_top_back(View v) {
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

	public void activityback() {
		if (clickfilter) {
			clickfilter = false;
			finish();
			activity_drawing_exit();
			clickfilter = true;
		}
	}

	// 下载电子发票
	public void activity_ticket_download_button(View v) {
		if (clickfilter) {
			clickfilter = false;
			// An empty code is rejected here and the flag restored, since no reply will restore
			// it.
			if (edittext_tqm.getText().toString().length() == 0) {
				Toast.makeText(getApplicationContext(), "提取码不能为空！", Toast.LENGTH_SHORT).show();
				clickfilter = true;
			} else {
				Message msg = new Message();
				msg.what = MSG_SHOW_LOADING;
				handler.sendMessage(msg);
				// The code is passed as typed, and it also names the saved file.
				new ticket_download(edittext_tqm.getText().toString()).start();
			}
		}
	}

	// 发送电子发票到邮箱
	public void activity_ticket_download_button_email(View v) {
		// Unlike the download button, this is not gated by clickfilter.
		if (tqm.length() == 0) {
			Toast.makeText(getApplicationContext(), "请先下载电子发票！", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, Activity_Ticket_To_Email.class);
			intent.putExtra("url", ServletURL + Config.WEB_MOBILE_TICKET_DOWNLOAD + "?tqm=" + tqm);
			startActivity(intent);
			activity_drawing_enter();
		}
	}

	// 回复为 PDF 时保存到 Config.PDFPATH，否则为服务器的 JSON 提示
	private class ticket_download extends Thread {
		private String code;

		ticket_download(String code) {
			this.code = code;
		}

		@Override
		public void run() {
			HttpPost httppost = new HttpPost(ServletURL + Config.WEB_MOBILE_TICKET_DOWNLOAD);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tqm", code));
			try {
				// Sent as the form field tqm in UTF-8, for example tqm=AB12.
				httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				httppost.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
				httppost.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
				HttpResponse httpresponse = new DefaultHttpClient().execute(httppost);
				if (HttpStatus.SC_OK == httpresponse.getStatusLine().getStatusCode()) {
					HttpEntity entity = httpresponse.getEntity();
					Message msg = new Message();
					Bundle bundle = new Bundle();
					// A reply counts as the PDF only when its Content-Type contains "pdf"; a
					// missing header or any other type is read as text.
					if (entity.getContentType() != null && entity.getContentType().getValue().contains("pdf")) {
						File dir = new File(Config.PDFPATH);
						dir.mkdirs();
						// Named after the code, so downloading the same code again replaces the
						// earlier file.
						File file = new File(dir, code + ".pdf");
						FileOutputStream out = new FileOutputStream(file);
						// The whole PDF is held in memory before writing; a failed write goes to
						// the catch and is reported as a connection failure.
						out.write(EntityUtils.toByteArray(entity));
						out.close();
						msg.what = MSG_HIDDEN_LOADING_DOWNLOAD;
						bundle.putString("tqm", code);
						bundle.putString("result", file.getAbsolutePath());
					} else {
						msg.what = MSG_HIDDEN_LOADING;
						bundle.putString("result", EntityUtils.toString(entity));
					}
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
		WeakReference<Activity_Ticket_Download> outerClass;

		MHandler(Activity_Ticket_Download activity) {
			outerClass = new WeakReference<Activity_Ticket_Download>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			Activity_Ticket_Download activity = outerClass.get();
			if (activity == null) return;//页面已回收
			switch (msg.what) {
			case MSG_SHOW_LOADING:
				activity.dialogloading = new DialogLoading(activity);
				activity.dialogloading.setCancelable(false);
				activity.dialogloading.setCanceledOnTouchOutside(false);
				activity.dialogloading.show();
				break;
			case MSG_HIDDEN_LOADING_DOWNLOAD:
				activity.dialogloading.dismiss();
				// tqm comes from the message, not the field, so editing the field later does not
				// change the email link.
				activity.tqm = msg.getData().getString("tqm");
				activity.textview_path.setText("已保存到：" + msg.getData().getString("result"));
				Toast.makeText(activity, "下载成功！", Toast.LENGTH_SHORT).show();
				activity.clickfilter = true;
				break;
			case MSG_HIDDEN_LOADING:
				activity.dialogloading.dismiss();
				try {
					// A reply without "message" shows an empty toast, and text that is not JSON
					// shows the parse-failure toast.
					JSONObject jo = new JSONObject(msg.getData().getString("result"));
					Toast.makeText(activity, jo.optString("message"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					Toast.makeText(activity, "解析失败！", Toast.LENGTH_SHORT).show();
				}
				activity.clickfilter = true;
				break;
			case MSG_HIDDEN_LOADING_ERROR:
				activity.dialogloading.dismiss();
				Toast.makeText(activity, "连接失败，请重试！", Toast.LENGTH_SHORT).show();
				activity.clickfilter = true;
				break;
			}
		}
	}
}
