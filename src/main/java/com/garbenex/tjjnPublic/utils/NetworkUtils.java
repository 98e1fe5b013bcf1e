package com.garbenex.tjjnPublic.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garbenex.tjjnPublic.interfaces.NetWorkCallBack;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Asynchronous HTTP POST to an absolute URL, reply parsed with Gson into a bean class.
 * Each call runs on its own thread and ends with exactly one callback on the main thread:
 * callBack(bean) on HTTP 200 with a parsed bean, otherwise callBackWithException(e, message).
 * The callback is always posted, never run inside the call, so a loading dialog that the caller
 * shows through its own Handler message just before the call is up when the callback comes.
 * No cookies, no session header; a map entry whose value is null is left out of the body.
 */
public class NetworkUtils {

    private static final int CONNECT_TIMEOUT = 30000;
    private static final int READ_TIMEOUT = 60000;

    private static final String FORM = "application/x-www-form-urlencoded; charset=UTF-8";
    private static final String JSON = "application/json;charset=UTF-8";

    /** Connection failure or an HTTP status other than 200. */
    private static final String MSG_CONNECT = "连接失败，请重试！";
    /** The reply is not the JSON the bean expects. */
    private static final String MSG_PARSE = "解析失败！";

    /**
     * POST the params unchanged as UTF-8 form fields (name=value&...), as the app's hand-written
     * requests to the same endpoints do. Values that are not strings are sent as String.valueOf.
     */
    public static void getNetWorkDataPostNotChange(Context context, String url, Class<?> beanClass,
                                                   NetWorkCallBack callBack, Map<String, ?> params) {
        post(url, formBody(params), FORM, beanClass, callBack);
    }

    /**
     * POST as UTF-8 form fields, like getNetWorkDataPostNotChange; used for the APPInterface
     * servlet (OType=...) and getPrepayid.
     */
    public static void getNetWorkDataPost(Context context, String url, Class<?> beanClass,
                                          NetWorkCallBack callBack, Map<String, ?> params) {
        post(url, formBody(params), FORM, beanClass, callBack);
    }

    /**
     * POST the params as one JSON object body, {"key": "value", ...}.
     */
    public static void getNetWorkDataPostJson(Context context, String url, Class<?> beanClass,
                                              NetWorkCallBack callBack, Map<String, ?> params) {
        post(url, jsonBody(params), JSON, beanClass, callBack);
    }

    /**
     * POST the params as one JSON object body in which a JSONObject (or JSONArray) value is nested
     * as it is, e.g. {"page": "1", "rows": "30", "params": {"fgs": "...", "xqmc": "..."}}.
     */
    public static void getNetWorkDataPostJsons(Context context, String url, Class<?> beanClass,
                                               NetWorkCallBack callBack, Map<String, ?> params) {
        post(url, jsonBody(params), JSON, beanClass, callBack);
    }

    private static String formBody(Map<String, ?> params) {
        StringBuilder body = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (IOException e) {
            // UTF-8 is always supported
            throw new IllegalStateException(e);
        }
        return body.toString();
    }

    private static String jsonBody(Map<String, ?> params) {
        JSONObject body = new JSONObject();
        if (params == null) {
            return body.toString();
        }
        try {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                Object value = entry.getValue();
                if (entry.getKey() == null || value == null) {
                    continue;
                }
                if (value instanceof JSONObject || value instanceof JSONArray
                        || value instanceof Number || value instanceof Boolean) {
                    body.put(entry.getKey(), value);
                } else {
                    body.put(entry.getKey(), String.valueOf(value));
                }
            }
        } catch (org.json.JSONException e) {
            // only thrown for a non-finite number
            throw new IllegalArgumentException(e);
        }
        return body.toString();
    }

    private static void post(final String url, final String body, final String contentType,
                             final Class<?> beanClass, final NetWorkCallBack callBack) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                Object bean = null;
                Exception error = null;
                String message = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(CONNECT_TIMEOUT);
                    conn.setReadTimeout(READ_TIMEOUT);
                    conn.setUseCaches(false);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", contentType);
                    conn.setRequestProperty("Accept", "application/json");
                    byte[] bytes = body.getBytes("UTF-8");
                    conn.setFixedLengthStreamingMode(bytes.length);
                    OutputStream out = conn.getOutputStream();
                    try {
                        out.write(bytes);
                    } finally {
                        out.close();
                    }
                    int status = conn.getResponseCode();
                    if (status != HttpURLConnection.HTTP_OK) {
                        error = new IOException(MSG_CONNECT + "（HTTP " + status + "）");
                        message = MSG_CONNECT;
                    } else {
                        String reply = readUtf8(conn.getInputStream());
                        try {
                            bean = new Gson().fromJson(reply, beanClass);
                        } catch (RuntimeException e) {
                            error = e;
                            message = MSG_PARSE;
                        }
                        if (error == null && bean == null) {
                            error = new IOException(MSG_PARSE + "（空回复）");
                            message = MSG_PARSE;
                        }
                    }
                } catch (Exception e) {
                    error = e;
                    message = MSG_CONNECT;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

                final Object result = bean;
                final Exception failure = error;
                final String failureMessage = message;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            callBack.callBack(result);
                        } else {
                            callBack.callBackWithException(failure, failureMessage);
                        }
                    }
                });
            }
        }.start();
    }

    private static String readUtf8(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
