/*
 * Stand-in for the SwiftPass (威富通) payment SDK (com.switfpass.pay), which no package registry
 * serves (it ships as a jar download only). It never pays: there is no WeChat to pay with, so
 * unifiedAppPay reports the payment cancelled the way Activity_Pay reads a result, through its
 * onActivityResult with the extra "pay_result" = "cancel" (on the main thread, after the call
 * returns). Only a test may set paid to get "success" instead.
 */
package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.switfpass.pay.bean.RequestMsg;

import java.lang.reflect.Method;

public class PayPlugin {

    /** A test alone may set this, to make unifiedAppPay answer "paid"; the app never sets it. */
    public static boolean paid = false;

    /** Request code under which the payment result reaches onActivityResult. */
    private static final int REQUEST_CODE = 0;

    /**
     * Would start the WeChat payment of msg; reports "cancel" (or "success" when a test set
     * paid) to the activity's onActivityResult.
     */
    public static void unifiedAppPay(final Activity activity, RequestMsg msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                data.putExtra("pay_result", paid ? "success" : "cancel");
                deliverResult(activity, paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
            }
        });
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
