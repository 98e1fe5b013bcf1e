package com.garbenex.tjjnPublic.beans;

/**
 * Reply of alipayMent: {"success": ..., "message": "...", "data": "<signed Alipay order string>"},
 * the string handed to PayTask.payV2.
 */
public class AlipayBean extends BaseBean {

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
