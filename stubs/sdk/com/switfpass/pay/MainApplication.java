/*
 * Stand-in for the SwiftPass (威富通) payment SDK (com.switfpass.pay), which no package registry
 * serves (it ships as a jar download only). Written from the app's callers: the trade-type
 * constant that Activity_Pay puts into a RequestMsg for WeChat app payment.
 */
package com.switfpass.pay;

public class MainApplication {

    /** Trade type of a WeChat in-app payment. */
    public static final String WX_APP_TYPE = "pay.weixin.app";
}
