package com.garbenex.tjjnPublic.beans;

/**
 * Reply of the eligibility check (checkInfomation):
 * {"success": ..., "message": "...", "data": {"yhkh": "...", "yhmc": "...", "yrdz": "..."}}.
 * data is an object or null, never a bare string: a string there fails to parse. The stop and
 * resume screens also compare getData() with "2"/"5"; with an object those comparisons are
 * always false, so those screens go on to Activity_ReportStop and pass success and message along.
 */
public class CheckInformationBean extends BaseBean {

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

    /**
     * The checked account: card number, holder name and heating address.
     */
    public static class DataBean {
        private String yhkh;
        private String yhmc;
        private String yrdz;

        public String getYhkh() {
            return yhkh;
        }

        public String getYhmc() {
            return yhmc;
        }

        public String getYrdz() {
            return yrdz;
        }
    }
}
