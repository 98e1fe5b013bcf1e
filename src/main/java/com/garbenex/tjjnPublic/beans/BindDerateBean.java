/*
 * Holds a reply made of a message, a success flag and a nested DataBean of three text fields.
 * Every accessor is a plain get or set with no checks or conversion.
 */
package com.garbenex.tjjnPublic.beans;

public class BindDerateBean extends BaseBean {

    private String message;
    /**
     * Stays null until setData is called, so a chained call such as getData().getJmid() needs a
     * null check first.
     */
    private DataBean data;
    /**
     * A primitive field, so it reads false until setSuccess(true) is called and can never be null.
     */
    private boolean success;

    public String getMessage() {
        return message;
    }


    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }


    /**
     * Static, so it can be built without an outer BindDerateBean instance. All three fields stay
     * null until their setters run.
     */
    public static class DataBean {
        private String xsbz;
        private String fjxddz;
        private String jmid;

        public String getJmid() {
            return jmid;
        }

        public void setJmid(String jmid) {
            this.jmid = jmid;
        }

        public String getFjxddz() {
            return fjxddz;
        }

        public void setFjxddz(String fjxddz) {
            this.fjxddz = fjxddz;
        }

        public String getXsbz() {
            return xsbz;
        }

        public void setXsbz(String xsbz) {
            this.xsbz = xsbz;
        }


    }
}
