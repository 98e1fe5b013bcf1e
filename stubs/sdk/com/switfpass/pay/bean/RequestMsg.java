/*
 * Stand-in for the SwiftPass (威富通) payment SDK (com.switfpass.pay), which no package registry
 * serves (it ships as a jar download only). Written from the app's callers: the payment request
 * that Activity_Pay fills from its getPrepayid reply and hands to PayPlugin.unifiedAppPay.
 */
package com.switfpass.pay.bean;

public class RequestMsg {

    private String tokenId;
    private String tradeType;
    private String appId;

    /** The prepaid order's token_id from the server. */
    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    /** E.g. MainApplication.WX_APP_TYPE. */
    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    /** The WeChat app id (sub_appid) the order was made for. */
    public void setAppId(String appId) {
        this.appId = appId;
    }
}
