/*
 * Gson fills these fields by name when NetworkUtils parses the reply, so a renamed field stops
 * matching its JSON key.
 */
package com.garbenex.tjjnPublic.beans;

import java.util.List;

/**
 * Reply of getContract: {"success": ..., "message": "...", "data": [{"htnr": "<contract HTML>"}]}.
 */
public class GetContractBean extends BaseBean {

    private String message;
    private List<DataBean> data;
    /**
     * Stays false if the reply lacks a success key.
     */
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
        private String htnr;

        public String getHtnr() {
            return htnr;
        }
    }
}
