package com.garbenex.tjjnPublic.beans;

/**
 * Plain reply of the submit endpoints: {"success": true|false, "message": "..."}.
 * The screens read only these two keys.
 */
public class BindAgainBean extends BaseBean {

    private String message;
    private boolean success;

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }
}
