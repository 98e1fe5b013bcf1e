package com.garbenex.tjjnPublic.beans;

import java.util.List;

/**
 * Reply of the repair history of one card (APPInterface):
 * {"code": "001", "msg": "...", "results": [{"xm", "bxsj", "yhbh", "lxdh", "dz", "bxlx", "bxnr",
 * "zt": [{"ztmc": "...", "wxdh": "...", ...}, ...]}, ...]}.
 */
public class GetBXHistoryBean extends BaseBean {

    private String code;
    private String msg;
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
        private String xm;
        private String bxsj;
        private String yhbh;
        private String lxdh;
        private String dz;
        private String bxlx;
        private String bxnr;
        /**
         * Untyped on purpose: Gson fills it with a list of maps, whose toString() gives
         * "[{ztmc=..., wxdh=...}]". The history screen turns "=" into ":" and reads that text as a
         * JSON array, taking "ztmc" of the last element as the current state.
         */
        private Object zt;

        public String getXm() {
            return xm;
        }

        public String getBxsj() {
            return bxsj;
        }

        public String getYhbh() {
            return yhbh;
        }

        public String getLxdh() {
            return lxdh;
        }

        public String getDz() {
            return dz;
        }

        public String getBxlx() {
            return bxlx;
        }

        public String getBxnr() {
            return bxnr;
        }

        public Object getZt() {
            return zt;
        }
    }
}
