/*
 * Stand-in for the UnionPay payment-control SDK (com.unionpay.UPPayAssistEx), which no package
 * registry serves (UnionPay ships UPPayAssistEx.jar only as a download). It never pays: there is
 * no payment control on this device, so startPay answers -1, the "plugin not installed" code
 * (Activity_Pay.PLUGIN_NOT_INSTALLED), and the app offers to install the control, which
 * installUPPayPlugin cannot do either. The order stays unpaid.
 * A real control reports its outcome through the activity's onActivityResult with the extra
 * "pay_result" = "success" | "fail" | "cancel"; only a test may set paid to get that "success".
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class UPPayAssistEx {

    /** A test alone may set this, to make startPay answer "paid"; the app never sets it. */
    public static boolean paid = false;

    /** startPay's answer when the control is missing (the caller's PLUGIN_NOT_INSTALLED). */
    private static final int NOT_INSTALLED = -1;
    /** startPay's answer when the control has started. */
    private static final int STARTED = 0;
    /** Request code under which the control's result reaches onActivityResult. */
    private static final int REQUEST_CODE = 10;

    /**
     * Would open the UnionPay control for transaction number tn in mode ("00" production,
     * "01" test). Answers -1 (not installed); with paid set by a test it answers 0 and then
     * delivers pay_result "success" to the activity's onActivityResult on the main thread.
     */
    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        if (!paid || !(context instanceof Activity)) {
            return NOT_INSTALLED;
        }
        final Activity activity = (Activity) context;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                data.putExtra("pay_result", "success");
                deliverResult(activity, Activity.RESULT_OK, data);
            }
        });
        return STARTED;
    }

    /** Would install the payment control; there is none to install, so nothing happens. */
    public static void installUPPayPlugin(Context context) {
    }

    /** Calls the activity's (protected) onActivityResult, as the framework would. */
    private static void deliverResult(Activity activity, int resultCode, Intent data) {
        for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                m.setAccessible(true);
                m.invoke(activity, REQUEST_CODE, resultCode, data);
                return;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
