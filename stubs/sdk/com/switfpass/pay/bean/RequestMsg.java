/*
 * Stand-in for the SwiftPass (威富通) payment SDK (com.switfpass.pay), which no package registry
 * serves (it ships as a jar download only). It only lets the app compile: the payment request
 * that Activity_Pay would fill from its getPrepayid reply for PayPlugin.unifiedAppPay.
 */
package com.switfpass.pay.bean;

public class RequestMsg {

    public void setTokenId(String tokenId) {
    }

    public void setTradeType(String tradeType) {
    }

    public void setAppId(String appId) {
    }
}
