package com.garbenex.tjjnPublic.jpush;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Pattern;

/**
 * Helpers for the JPush alias setup and push-message receiver.
 */
public class ExampleUtil {

    /** Letters, digits, _ @ ! # $ & * and CJK characters, at least one. */
    private static final Pattern TAG_ALIAS = Pattern.compile("^[\\u4E00-\\u9FA50-9a-zA-Z_@!#$&*]+$");

    /**
     * Whether s may be used as a JPush alias or tag.
     */
    public static boolean isValidTagAndAlias(String s) {
        return s != null && TAG_ALIAS.matcher(s).matches();
    }

    /**
     * Whether the device has an active, connected network.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Whether s is null or only white space.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
