/*
 * Stand-in for the JPush Android client SDK (cn.jpush.android.api), which no package registry
 * serves (the client AAR ships only as a download; Maven Central has the server REST SDK only).
 * The push service itself is not rebuilt: init and resumePush start nothing, and
 * setAliasAndTags reports success (code 0) to its callback on the main thread, as the service
 * would once it had stored the alias. No push message ever arrives.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

    /** Would start the push service; the stand-in has none. */
    public static void init(Context context) {
    }

    /** Would resume a stopped push service; the stand-in has none. */
    public static void resumePush(Context context) {
    }

    /**
     * Accepts the alias and tags (tags may be null) and calls back gotResult(0, alias, tags) on
     * the main thread, after this call returns.
     */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }
}
