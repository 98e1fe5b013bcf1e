/*
 * Stand-in for the UnionPay payment-control SDK (com.unionpay.UPPayAssistEx), which no package
 * registry serves (UnionPay ships UPPayAssistEx.jar only as a download). It never pays: startPay
 * answers 0 (started) and reports the payment cancelled the way the control does, through the
 * activity's onActivityResult with the extra "pay_result" = "cancel" (on the main thread, after
 * the call returns), so the order stays unpaid. Only a test may set paid to get "success" instead.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class UPPayAssistEx {

    /** A test alone may set this, to make startPay report "success"; the app never sets it. */
    public static boolean paid = false;

    /** startPay's answer when the control has started. */
    private static final int STARTED = 0;
    /** Request code under which the control's result reaches onActivityResult. */
    private static final int REQUEST_CODE = 10;

    /**
     * Would open the UnionPay control for transaction number tn in mode ("00" production,
     * "01" test); reports "cancel" (or "success" when a test set paid) to the activity's
     * onActivityResult.
     */
    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        final Activity activity = (Activity) context;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                data.putExtra("pay_result", paid ? "success" : "cancel");
                deliverResult(activity, paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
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
