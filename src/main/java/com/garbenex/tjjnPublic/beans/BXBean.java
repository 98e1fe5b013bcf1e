package com.garbenex.tjjnPublic.beans;

/**
 * Reply of the repair-report submit (APPInterface, OType A02): {"code": "001", "msg": "..."}.
 * Success is the string code "001".
 */
public class BXBean extends BaseBean {

    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
