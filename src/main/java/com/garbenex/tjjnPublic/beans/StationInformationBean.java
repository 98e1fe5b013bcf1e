/*
 * Holds one reply about a single station record: a text message, a success flag and a nested
 * DataBean with the record's fields. Each accessor only reads or writes its own field, with no
 * checks or conversions, so readers get back exactly what was stored. Nothing ties the flag, the
 * message and the data together, so a reply whose flag is false may still carry data, and a reply
 * whose flag is true may carry none.
 */
package com.garbenex.tjjnPublic.beans;

/**
 * None of the fields or accessors here override or call anything from BaseBean.
 */
public class StationInformationBean extends BaseBean {

    private String message;
    /**
     * Stays null until setData is called, so readers check it before reaching into the station
     * fields.
     */
    private DataBean data;
    /**
     * A primitive boolean reads false when never set, so an unset flag and a real failure look the
     * same.
     */
    private boolean success;

    public String getMessage() {
        return message;
    }

    /**
     * Any string, null included, is stored as given, and no default text is put in its place.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the same DataBean instance on each call, so changing it through its setters changes
     * this reply's data in place.
     */
    public DataBean getData() {
        return data;
    }

    /**
     * Stores the reference itself, so later changes made through the passed DataBean also show
     * through getData.
     */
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
     * Static nested type, so it can be created and filled without an outer reply object, and it
     * keeps no link back to the reply that holds it.
     */
    public static class DataBean {

        /**
         * Every String field here is null until its setter runs, and no setter trims, checks or
         * rejects a value, so empty or null input is kept as given.
         */
        private String jgbh;
        private String jtbh;
        private String jgmc;
        private String jgjc;
        private String fjbh;
        /**
         * Each int field reads 0 until set, so an unset count and a real 0 look alike, and values
         * outside the int range cannot be stored at all.
         */
        private int xh;
        private String jglx;
        private String jgdz;
        private String jgdh;
        private String czr;
        /**
         * The only long field, so it can hold values past the int range, such as 3,000,000,000,
         * which is larger than Integer.MAX_VALUE of 2,147,483,647.
         */
        private long czsj;
        private int zds;
        private int zts;
        private int kfts;
        private int rzts;
        private int jzmj;
        private int symj;
        private int xqs;
        private String hjzxywlx;
        private int grmj;
        private int ksts;
        private int ksmj;
        private int gsts;
        private int gsmj;
        private int tgts;
        private int tgmj;
        private int jmts;
        private int jmmj;
        private int jmje;
        private int ysmj;
        private int yismj;
        private int wsmj;
        private int ysje;
        private int yisje;
        private int qfje;
        private int rys;
        private int hrzs;
        private String jgqz;
        private String jgbs;
        private String fgsmc;
        /**
         * Filled only through setCzsjDisp; nothing here derives it from czsj, so the two can
         * disagree if only one of them is set.
         */
        private String czsjDisp;

        public String getJgbh() {
            return jgbh;
        }

        public void setJgbh(String jgbh) {
            this.jgbh = jgbh;
        }

        public String getJtbh() {
            return jtbh;
        }

        public void setJtbh(String jtbh) {
            this.jtbh = jtbh;
        }

        public String getJgmc() {
            return jgmc;
        }

        public void setJgmc(String jgmc) {
            this.jgmc = jgmc;
        }

        public String getJgjc() {
            return jgjc;
        }

        public void setJgjc(String jgjc) {
            this.jgjc = jgjc;
        }

        public String getFjbh() {
            return fjbh;
        }

        public void setFjbh(String fjbh) {
            this.fjbh = fjbh;
        }

        public int getXh() {
            return xh;
        }

        public void setXh(int xh) {
            this.xh = xh;
        }

        public String getJglx() {
            return jglx;
        }

        public void setJglx(String jglx) {
            this.jglx = jglx;
        }

        public String getJgdz() {
            return jgdz;
        }

        public void setJgdz(String jgdz) {
            this.jgdz = jgdz;
        }

        public String getJgdh() {
            return jgdh;
        }

        public void setJgdh(String jgdh) {
            this.jgdh = jgdh;
        }

        public String getCzr() {
            return czr;
        }

        public void setCzr(String czr) {
            this.czr = czr;
        }

        public long getCzsj() {
            return czsj;
        }

        /**
         * Writing czsj leaves czsjDisp untouched, so code that changes the time and also shows the
         * display text sets both.
         */
        public void setCzsj(long czsj) {
            this.czsj = czsj;
        }

        public int getZds() {
            return zds;
        }

        public void setZds(int zds) {
            this.zds = zds;
        }

        public int getZts() {
            return zts;
        }

        public void setZts(int zts) {
            this.zts = zts;
        }

        public int getKfts() {
            return kfts;
        }

        public void setKfts(int kfts) {
            this.kfts = kfts;
        }

        public int getRzts() {
            return rzts;
        }

        public void setRzts(int rzts) {
            this.rzts = rzts;
        }

        public int getJzmj() {
            return jzmj;
        }

        public void setJzmj(int jzmj) {
            this.jzmj = jzmj;
        }

        public int getSymj() {
            return symj;
        }

        public void setSymj(int symj) {
            this.symj = symj;
        }

        public int getXqs() {
            return xqs;
        }

        public void setXqs(int xqs) {
            this.xqs = xqs;
        }

        public String getHjzxywlx() {
            return hjzxywlx;
        }

        public void setHjzxywlx(String hjzxywlx) {
            this.hjzxywlx = hjzxywlx;
        }

        public int getGrmj() {
            return grmj;
        }

        public void setGrmj(int grmj) {
            this.grmj = grmj;
        }

        public int getKsts() {
            return ksts;
        }

        public void setKsts(int ksts) {
            this.ksts = ksts;
        }

        public int getKsmj() {
            return ksmj;
        }

        public void setKsmj(int ksmj) {
            this.ksmj = ksmj;
        }

        public int getGsts() {
            return gsts;
        }

        public void setGsts(int gsts) {
            this.gsts = gsts;
        }

        public int getGsmj() {
            return gsmj;
        }

        public void setGsmj(int gsmj) {
            this.gsmj = gsmj;
        }

        public int getTgts() {
            return tgts;
        }

        public void setTgts(int tgts) {
            this.tgts = tgts;
        }

        public int getTgmj() {
            return tgmj;
        }

        public void setTgmj(int tgmj) {
            this.tgmj = tgmj;
        }

        public int getJmts() {
            return jmts;
        }

        public void setJmts(int jmts) {
            this.jmts = jmts;
        }

        public int getJmmj() {
            return jmmj;
        }

        public void setJmmj(int jmmj) {
            this.jmmj = jmmj;
        }

        public int getJmje() {
            return jmje;
        }

        public void setJmje(int jmje) {
            this.jmje = jmje;
        }

        public int getYsmj() {
            return ysmj;
        }

        public void setYsmj(int ysmj) {
            this.ysmj = ysmj;
        }

        public int getYismj() {
            return yismj;
        }

        public void setYismj(int yismj) {
            this.yismj = yismj;
        }

        public int getWsmj() {
            return wsmj;
        }

        public void setWsmj(int wsmj) {
            this.wsmj = wsmj;
        }

        public int getYsje() {
            return ysje;
        }

        public void setYsje(int ysje) {
            this.ysje = ysje;
        }

        public int getYisje() {
            return yisje;
        }

        public void setYisje(int yisje) {
            this.yisje = yisje;
        }

        public int getQfje() {
            return qfje;
        }

        public void setQfje(int qfje) {
            this.qfje = qfje;
        }

        public int getRys() {
            return rys;
        }

        public void setRys(int rys) {
            this.rys = rys;
        }

        public int getHrzs() {
            return hrzs;
        }

        public void setHrzs(int hrzs) {
            this.hrzs = hrzs;
        }

        public String getJgqz() {
            return jgqz;
        }

        public void setJgqz(String jgqz) {
            this.jgqz = jgqz;
        }

        public String getJgbs() {
            return jgbs;
        }

        public void setJgbs(String jgbs) {
            this.jgbs = jgbs;
        }

        public String getFgsmc() {
            return fgsmc;
        }

        public void setFgsmc(String fgsmc) {
            this.fgsmc = fgsmc;
        }

        public String getCzsjDisp() {
            return czsjDisp;
        }

        public void setCzsjDisp(String czsjDisp) {
            this.czsjDisp = czsjDisp;
        }
    }
}
