package com.garbenex.tjjnPublic.interfaces;

/**
 * Result of a NetworkUtils request. Exactly one of the two methods is called, always on the main
 * thread, so implementations may touch views, dialogs and toasts.
 */
public interface NetWorkCallBack {

    /**
     * The server answered HTTP 200 and the body was parsed into the requested bean class;
     * obj is an instance of that class.
     */
    void callBack(Object obj);

    /**
     * The request failed (no connection, HTTP status other than 200) or the body could not be
     * parsed. message is a short Chinese text for the user, e.g. "连接失败，请重试！".
     */
    void callBackWithException(Exception ex, String message);
}
