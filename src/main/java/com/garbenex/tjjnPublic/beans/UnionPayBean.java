package com.garbenex.tjjnPublic.beans;

/**
 * Reply of unionPayMent: {"success": ..., "message": "...", "data": "<UnionPay transaction number (tn)>"}.
 */
public class UnionPayBean extends BaseBean {

    private String message;
    private String data;
    private boolean success;

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    public boolean isSuccess() {
        return success;
    }
}
