/*
 * Stand-in for the SwiftPass (威富通) payment SDK (com.switfpass.pay), which no package registry
 * serves (it ships as a jar download only). It only lets the app compile: Activity_Pay's WeChat
 * button shows "此模块正在建设中", so no path of the app reaches a WeChat payment.
 */
package com.switfpass.pay.activity;

import android.app.Activity;

import com.switfpass.pay.bean.RequestMsg;

public class PayPlugin {

    /** Would start the WeChat payment of msg; there is no WeChat here, so nothing happens. */
    public static void unifiedAppPay(Activity activity, RequestMsg msg) {
    }
}
