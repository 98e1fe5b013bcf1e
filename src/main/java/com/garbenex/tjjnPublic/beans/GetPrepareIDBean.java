/*
 * Gson fills these fields by name when NetworkUtils parses the getPrepayid reply. The snake_case
 * field and getter names mirror the JSON keys and must stay that way.
 */
package com.garbenex.tjjnPublic.beans;

import java.util.List;

/**
 * Reply of getPrepayid (WeChat pay through SwiftPass):
 * {"success": ..., "message": "...", "data": [{"token_id": "...", "sub_appid": "..."}]}.
 */
public class GetPrepareIDBean extends BaseBean {

    private String message;
    /**
     * Null when the reply has no data key; an empty list means no entry was returned.
     */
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

    public static class DataBean {
        private String token_id;
        private String sub_appid;

        public String getToken_id() {
            return token_id;
        }

        public String getSub_appid() {
            return sub_appid;
        }
    }
}
