package com.garbenex.tjjnPublic.beans;

import java.util.List;

/**
 * Reply of the branch-company list (fgsList):
 * {"success": ..., "message": "...", "data": [{"jgbh": "...", "jgmc": "..."}, ...]}.
 */
public class RepairGSBean extends BaseBean {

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
     * One company: jgbh is its number, jgmc its name.
     */
    public static class DataBean {
        private String jgbh;
        private String jgmc;

        public String getJgbh() {
            return jgbh;
        }

        public String getJgmc() {
            return jgmc;
        }
    }
}
