/*
 * Holds the reply that NetworkUtils parses with Gson from the server's JSON. Gson fills the
 * private fields by name, so each field name must match its JSON key exactly.
 */
package com.garbenex.tjjnPublic.beans;

import java.util.List;

/**
 * Reply of the repair-kind list (APPInterface, OType A01):
 * {"code": "001", "msg": "...", "results": [{"id": "...", "name": "..."}, ...]}.
 */
public class GetBXKindBean extends BaseBean {

    private String code;
    private String msg;
    /**
     * Null when the reply has no results key.
     */
    private List<ResultsBean> results;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<ResultsBean> getResults() {
        return results;
    }

    public static class ResultsBean {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
