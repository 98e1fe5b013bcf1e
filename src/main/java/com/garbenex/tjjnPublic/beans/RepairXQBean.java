package com.garbenex.tjjnPublic.beans;

import java.util.List;

/**
 * Reply of the residential-area search (xqList), one page of rows:
 * {"success": ..., "message": "...", "data": {"rows": [{"grs": "...", "xqmc": "..."}, ...]}}.
 */
public class RepairXQBean extends BaseBean {

    private String message;
    private DataBean data;
    private boolean success;

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public boolean isSuccess() {
        return success;
    }

    public static class DataBean {
        private List<RowsBean> rows;

        public List<RowsBean> getRows() {
            return rows;
        }

        /**
         * One residential area: grs is its id, xqmc its name.
         */
        public static class RowsBean {
            private String grs;
            private String xqmc;

            public String getGrs() {
                return grs;
            }

            public String getXqmc() {
                return xqmc;
            }
        }
    }
}
