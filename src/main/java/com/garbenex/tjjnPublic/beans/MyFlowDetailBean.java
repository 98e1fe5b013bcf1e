package com.garbenex.tjjnPublic.beans;

import java.util.List;

/**
 * Reply of getMyFlowDetailForApp, the steps of one business flow in order (upper-case keys):
 * {"success": ..., "message": "...", "data": [{"YWZT": "...", "XH": "1", "NR": "..."}, ...]}.
 * XH must be an integer (the screen parses it with Integer.parseInt).
 */
public class MyFlowDetailBean extends BaseBean {

    private String message;
    private List<DataBean> data;
    private boolean success;

    public String getMessage() {
        return message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * One step: YWZT the business state it stands for, XH its sequence number, NR its text.
     */
    public static class DataBean {
        private String YWZT;
        private String XH;
        private String NR;

        public String getYWZT() {
            return YWZT;
        }

        public String getXH() {
            return XH;
        }

        public String getNR() {
            return NR;
        }
    }
}
