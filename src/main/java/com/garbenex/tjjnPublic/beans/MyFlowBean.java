/*
 * Holds a reply made of a message, a success flag and a nested DataBean that groups five separate
 * lists of record beans. Each record bean stores only Strings. Four of the record types declare
 * the same five fields, and HeatListBean adds GRND and ID. Nothing is checked, parsed or copied:
 * each setter stores the given reference and each getter returns it, so whoever fills the bean
 * decides what it contains.
 */
package com.garbenex.tjjnPublic.beans;

import java.util.List;

/**
 * Shares the message, data and success layout of BindDerateBean, but the two are unrelated types
 * whose only common supertype is the empty BaseBean.
 */
public class MyFlowBean extends BaseBean {

    private String message;
    private DataBean data;
    /**
     * A primitive field, so it reads false until setSuccess(true) is called.
     */
    private boolean success;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Static, so it can be built on its own. Each of its five list fields is null, not empty,
     * until its setter runs, so code that loops over a getter's result must check for null first.
     */
    public static class DataBean {
        private List<HeatListBean> heatList;
        private List<JmListBean> jmList;
        private List<AuthenticationListBean> authenticationList;
        private List<LgbysListBean> lgbysList;
        private List<GhListBean> ghList;

        /**
         * Returns the stored list itself rather than a copy, so adding or removing elements
         * through the result changes what this bean holds.
         */
        public List<HeatListBean> getHeatList() {
            return heatList;
        }

        /**
         * Keeps the caller's list reference, so later changes the caller makes to that list also
         * show up through getHeatList.
         */
        public void setHeatList(List<HeatListBean> heatList) {
            this.heatList = heatList;
        }

        public List<JmListBean> getJmList() {
            return jmList;
        }

        public void setJmList(List<JmListBean> jmList) {
            this.jmList = jmList;
        }

        public List<AuthenticationListBean> getAuthenticationList() {
            return authenticationList;
        }

        public void setAuthenticationList(List<AuthenticationListBean> authenticationList) {
            this.authenticationList = authenticationList;
        }

        public List<LgbysListBean> getLgbysList() {
            return lgbysList;
        }

        public void setLgbysList(List<LgbysListBean> lgbysList) {
            this.lgbysList = lgbysList;
        }

        public List<GhListBean> getGhList() {
            return ghList;
        }

        public void setGhList(List<GhListBean> ghList) {
            this.ghList = ghList;
        }

        /**
         * The only record type here with GRND and ID in addition to the five fields shared by the
         * other four. A list of any other type cannot be passed to setHeatList even where the
         * field names match.
         */
        public static class HeatListBean {

            /**
             * The upper-case field names are kept exactly as written. Under standard JavaBeans
             * introspection, a getter like getYHKH gives the property name YHKH unchanged, because
             * its first two letters are upper case.
             */
            private String YHKH;
            private String YRDZ;
            private String SQSJ;
            private String YWZT;
            private String GRND;
            private String ID;
            private String YWLX;

            public String getYWLX() {
                return YWLX;
            }

            public void setYWLX(String YWLX) {
                this.YWLX = YWLX;
            }

            /**
             * SQSJ is plain text, so no format is checked or parsed when it is set or read.
             */
            public String getSQSJ() {
                return SQSJ;
            }

            public void setSQSJ(String SQSJ) {
                this.SQSJ = SQSJ;
            }

            public String getGRND() {
                return GRND;
            }

            public void setGRND(String GRND) {
                this.GRND = GRND;
            }

            /**
             * By the same introspection rule, getID gives the property name ID, not iD.
             */
            public String getID() {
                return ID;
            }

            public void setID(String ID) {
                this.ID = ID;
            }

            public String getYHKH() {
                return YHKH;
            }

            public void setYHKH(String YHKH) {
                this.YHKH = YHKH;
            }

            public String getYWZT() {
                return YWZT;
            }

            public void setYWZT(String YWZT) {
                this.YWZT = YWZT;
            }

            public String getYRDZ() {
                return YRDZ;
            }

            public void setYRDZ(String YRDZ) {
                this.YRDZ = YRDZ;
            }
        }

        /**
         * Declares the same five String fields as AuthenticationListBean, LgbysListBean and
         * GhListBean. They are still distinct types, so a JmListBean cannot be placed in any of
         * the other lists.
         */
        public static class JmListBean {

            private String YHKH;
            private String YRDZ;
            private String SQSJ;
            private String YWZT;
            private String YWLX;

            public String getYWLX() {
                return YWLX;
            }

            public void setYWLX(String YWLX) {
                this.YWLX = YWLX;
            }

            public String getYHKH() {
                return YHKH;
            }

            public void setYHKH(String YHKH) {
                this.YHKH = YHKH;
            }

            public String getYWZT() {
                return YWZT;
            }

            public void setYWZT(String YWZT) {
                this.YWZT = YWZT;
            }

            public String getYRDZ() {
                return YRDZ;
            }

            public void setYRDZ(String YRDZ) {
                this.YRDZ = YRDZ;
            }

            public String getSQSJ() {
                return SQSJ;
            }

            public void setSQSJ(String SQSJ) {
                this.SQSJ = SQSJ;
            }
        }

        /**
         * Has the same shape as JmListBean, and the same rules apply: all fields start null and no
         * value is validated.
         */
        public static class AuthenticationListBean {

            private String YHKH;
            private String YRDZ;
            private String SQSJ;
            private String YWZT;
            private String YWLX;

            public String getYWLX() {
                return YWLX;
            }

            public void setYWLX(String YWLX) {
                this.YWLX = YWLX;
            }

            public String getSQSJ() {
                return SQSJ;
            }

            public void setSQSJ(String SQSJ) {
                this.SQSJ = SQSJ;
            }

            public String getYHKH() {
                return YHKH;
            }

            public void setYHKH(String YHKH) {
                this.YHKH = YHKH;
            }

            public String getYWZT() {
                return YWZT;
            }

            public void setYWZT(String YWZT) {
                this.YWZT = YWZT;
            }

            public String getYRDZ() {
                return YRDZ;
            }

            public void setYRDZ(String YRDZ) {
                this.YRDZ = YRDZ;
            }
        }

        /**
         * Another five-field record identical in layout to JmListBean. Any field added here is not
         * shared with the others, because each of these classes declares its fields separately.
         */
        public static class LgbysListBean {

            private String YHKH;
            private String YRDZ;
            private String SQSJ;
            private String YWZT;
            private String YWLX;

            public String getYWLX() {
                return YWLX;
            }

            public void setYWLX(String YWLX) {
                this.YWLX = YWLX;
            }

            public String getYHKH() {
                return YHKH;
            }

            public void setYHKH(String YHKH) {
                this.YHKH = YHKH;
            }

            public String getYWZT() {
                return YWZT;
            }

            public void setYWZT(String YWZT) {
                this.YWZT = YWZT;
            }

            public String getYRDZ() {
                return YRDZ;
            }

            public void setYRDZ(String YRDZ) {
                this.YRDZ = YRDZ;
            }

            public String getSQSJ() {
                return SQSJ;
            }

            public void setSQSJ(String SQSJ) {
                this.SQSJ = SQSJ;
            }
        }

        /**
         * The last of the five-field record types. Like the others, it has no equals or hashCode
         * of its own, so two instances holding the same text still compare as different objects.
         */
        public static class GhListBean {

            private String YHKH;
            private String YRDZ;
            private String SQSJ;
            private String YWZT;
            private String YWLX;

            public String getYWLX() {
                return YWLX;
            }

            public void setYWLX(String YWLX) {
                this.YWLX = YWLX;
            }

            public String getYHKH() {
                return YHKH;
            }

            public void setYHKH(String YHKH) {
                this.YHKH = YHKH;
            }

            public String getYWZT() {
                return YWZT;
            }

            public void setYWZT(String YWZT) {
                this.YWZT = YWZT;
            }

            public String getYRDZ() {
                return YRDZ;
            }

            public void setYRDZ(String YRDZ) {
                this.YRDZ = YRDZ;
            }

            public String getSQSJ() {
                return SQSJ;
            }

            public void setSQSJ(String SQSJ) {
                this.SQSJ = SQSJ;
            }
        }
    }
}
