/*
 * Stand-in for the Alipay client SDK's PayTask (com.alipay.sdk.app). The app's build takes no
 * Alipay artifact: the one Maven Central lists (com.alipay.sdk:alipaysdk-android) is an AAR that
 * needs minSdk 21 (the app has 16), its own generated R, and the real Alipay cashier. It never
 * pays: payV2 returns at once with resultStatus "6001" (user cancelled), memo "用户取消",
 * result "". Only a test may set paid to get resultStatus "9000" (paid) instead.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** A test alone may set this, to make payV2 answer "paid"; the app never sets it. */
    public static boolean paid = false;

    public PayTask(Activity activity) {
    }

    /**
     * Would show the Alipay cashier for orderInfo (with a loading view if showLoading) and block
     * until the user is done; call it off the main thread. Returns the keys resultStatus, memo
     * and result.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        if (paid) {
            result.put("resultStatus", "9000");
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户取消");
        }
        result.put("result", "");
        return result;
    }
}
