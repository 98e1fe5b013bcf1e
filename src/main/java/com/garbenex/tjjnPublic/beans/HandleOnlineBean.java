/*
 * Gson fills these fields by name when NetworkUtils parses the binding-list reply. Every field,
 * including the nested row's abbreviated ones, must keep its JSON key's exact spelling. Missing
 * keys leave the fields null and success false.
 */
package com.garbenex.tjjnPublic.beans;

import java.util.List;

/**
 * Reply of the bound-account list (appBindingList):
 * {"success": ..., "message": "...", "data": [{"yhkh", "yhmc", "yrdz", "isbind", "jgbh",
 * "housebh", "cardbh"}, ...]}.
 */
public class HandleOnlineBean extends BaseBean {

    private String message;
    /**
     * Null when the reply omits data, so callers must check it before iterating.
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

    /**
     * One bound heating account. isbind: "0"/"3" not verified, "1" verified, "2" being verified.
     */
    public static class DataBean {
        private String yhkh;
        private String yhmc;
        private String yrdz;
        /**
         * Kept as a String, so comparisons must use the string codes, not numbers.
         */
        private String isbind;
        private String jgbh;
        private String housebh;
        private String cardbh;

        public String getYhkh() {
            return yhkh;
        }

        public String getYhmc() {
            return yhmc;
        }

        public String getYrdz() {
            return yrdz;
        }

        public String getIsbind() {
            return isbind;
        }

        public String getJgbh() {
            return jgbh;
        }

        public String getHousebh() {
            return housebh;
        }

        public String getCardbh() {
            return cardbh;
        }
    }
}
