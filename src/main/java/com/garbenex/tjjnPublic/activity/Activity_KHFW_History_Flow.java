/*
 * Shows the progress of one repair request from the "title" and "jd" extras sent by the history
 * list. onCreate parses "jd" as a JSON array of status entries and takes the last entry's status
 * name (ztmc). It also keeps the latest non-empty repairer name (wxr) and phone (wxdh). The status
 * name decides which step icons are lit and whether the received row shows. tell offers to open
 * the dialer with the phone number.
 */
package com.garbenex.tjjnPublic.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenex.tjjnPublic.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_KHFW_History_Flow extends Activity implements View.OnClickListener {


    private TextView title;
    private ImageButton ib_GoBack;
    private TextView tv_wxr;
    private ImageView iv_yap, iv_yjs, iv_ycl;
    private LinearLayout ll_dh;
    private LinearLayout ll_yjs;
    private TextView tv_wxdh;

    public void activity_drawing_exit() {//显示退出动画
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__khfw__history__flow);
        initView();
        Intent intent = getIntent();
        String showMessage = intent.getStringExtra("title");
        Log.i("---------", showMessage);
        Log.i("---------", showMessage);
        Log.i("---------", showMessage);
        title.setText(showMessage);
        String jd = intent.getStringExtra("jd");
        System.out.println("jd=" + jd);
        String ztmc = "", wxr = "", wxdh = "";
        try {
            JSONArray jsonArray = new JSONArray(jd);
            // ztmc is overwritten on every pass, so it ends as the last entry's value, while wxr
            // and wxdh keep the latest non-empty value. For example,
            // [{ztmc:已安排},{ztmc:已接收,wxdh:无}] gives ztmc 已接收 and wxdh 无.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                ztmc = jsonObject.optString("ztmc");
                wxr = jsonObject.optString("wxr").length() > 0 ? jsonObject.optString("wxr") : wxr;
                wxdh = jsonObject.optString("wxdh").length() > 0 ? jsonObject.optString("wxdh") : wxdh;
            }
            System.out.println("ztmc=" + ztmc);
            System.out.println("wxr=" + wxr);
            System.out.println("wxdh="+wxdh);
            // A JSON null read with optString comes back as the text "null", which is shown as
            // blank.
            tv_wxr.setText("null".equals(wxr) ? "" : wxr);
            tv_wxdh.setText("null".equals(wxdh) ? "" : wxdh);

            //没有维修电话时隐藏电话栏
            if ("无".equals(tv_wxdh.getText().toString()) || tv_wxdh.getText().toString().length() == 0) {
                ll_dh.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Steps light up in order: 已安排 lights the first, 已接收 the first two, and 已回复, 已处理 or 已完成
        // all three with the end icon. Any other or empty status only hides the received row.
        if ("已安排".equals(ztmc)) {
            iv_yap.setImageResource(R.mipmap.touchflow);
            ll_yjs.setVisibility(View.GONE);
        } else if ("已接收".equals(ztmc)) {
            iv_yap.setImageResource(R.mipmap.touchflow);
            iv_yjs.setImageResource(R.mipmap.touchflow);
            ll_yjs.setVisibility(View.VISIBLE);
        } else if ("已回复".equals(ztmc) || "已处理".equals(ztmc) || "已完成".equals(ztmc)) {
            iv_yap.setImageResource(R.mipmap.touchflow);
            iv_yjs.setImageResource(R.mipmap.touchflow);
            iv_ycl.setImageResource(R.mipmap.endtouchflow);
            ll_yjs.setVisibility(View.VISIBLE);
        } else {
            ll_yjs.setVisibility(View.GONE);
        }
    }

    private void initView() {
        title = (TextView) findViewById(R.id.tv_title);
        ib_GoBack = (ImageButton) findViewById(R.id.ib_GoBack);
        ib_GoBack.setOnClickListener(this);
        iv_yap = (ImageView) findViewById(R.id.iv_yap);
        iv_yjs = (ImageView) findViewById(R.id.iv_yjs);
        iv_ycl = (ImageView) findViewById(R.id.iv_ycl);
        ll_yjs = (LinearLayout) findViewById(R.id.ll_yjs);
        tv_wxr = (TextView) findViewById(R.id.tv_wxr);
        ll_dh = (LinearLayout) findViewById(R.id.ll_dh);
        tv_wxdh = (TextView) findViewById(R.id.tv_wxdh);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_GoBack:
                finish();
                activity_drawing_exit();
                break;
        }
    }

    /**
     * Needs more than two characters, so "无" or an empty number never opens the prompt.
     */
    public void tell(View view) {
        final String tell = tv_wxdh.getText().toString();
        if (tell.length() > 2) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Activity_KHFW_History_Flow.this);
            builder.setTitle("提示").setMessage("按\"确定\"键，拨打电话" + tell + "，按\"取消\"键取消拨号。")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ACTION_DIAL opens the dialer with the number filled in; the user
                            // still places the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel://" + tell));
                            startActivity(intent);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).setCancelable(false).show();
        }

    }
}
