package com.garbenex.tjjnPublic.alipay;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * The home page's payment test screen: one button pays a fixed test order with Alipay and the
 * outcome is shown below it. Views are built in code.
 */
public class PayActivity extends Activity {

    private TextView tv_result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        Button button = new Button(this);
        button.setText("支付宝测试支付");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        root.addView(button);

        tv_result = new TextView(this);
        tv_result.setPadding(0, padding, 0, 0);
        root.addView(tv_result);

        setContentView(root);
    }

    /**
     * Runs payV2 on a worker thread (it blocks until the Alipay side answers) and shows the
     * result on the main thread.
     */
    private void pay() {
        tv_result.setText("支付中...");
        final String orderInfo = testOrder();
        new Thread() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);
                final Map<String, String> result = alipay.payV2(orderInfo, true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showResult(new PayResult(result));
                    }
                });
            }
        }.start();
    }

    private void showResult(PayResult payResult) {
        String status = payResult.getResultStatus();
        String text;
        if (TextUtils.equals(status, "9000")) {
            text = "支付成功";
        } else {
            text = "支付失败" + status;
        }
        String memo = payResult.getMemo();
        tv_result.setText(TextUtils.isEmpty(memo) ? text : text + "（" + memo + "）");
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * A plain test order of 0.01 yuan with a new trade number each time.
     */
    private static String testOrder() {
        return "subject=支付宝测试支付&body=测试订单&total_amount=0.01&out_trade_no=TEST"
                + System.currentTimeMillis();
    }
}
