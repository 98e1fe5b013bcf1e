/*
 * Passes the parsed photo reply to the screens as read-only data. With no setters or constructor,
 * its fields are filled only by reflection when the reply is parsed, and otherwise stay null or
 * false.
 */
package com.garbenex.tjjnPublic.beans;

import java.util.List;

/**
 * Reply of getBindingInformation, the photos sent with the second verification (image URLs):
 * {"success": ..., "message": "...", "data": [{"housePic1", "housePic2", "cardPic1", "cardPic2"}]}.
 */
public class BindInformationBean extends BaseBean {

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
     * One element of data; each of its four fields stays null when the reply lacks that key.
     */
    public static class DataBean {
        private String housePic1;
        private String housePic2;
        private String cardPic1;
        private String cardPic2;

        public String getHousePic1() {
            return housePic1;
        }

        public String getHousePic2() {
            return housePic2;
        }

        public String getCardPic1() {
            return cardPic1;
        }

        public String getCardPic2() {
            return cardPic2;
        }
    }
}
