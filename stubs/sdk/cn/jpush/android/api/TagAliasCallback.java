/*
 * Stand-in for the JPush Android client SDK (cn.jpush.android.api), which no package registry
 * serves (the client AAR ships only as a download; Maven Central has the server REST SDK only).
 * Written from the app's callers: the answer to JPushInterface.setAliasAndTags.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    /**
     * code 0 means the alias and tags were set; 6002 a timeout (the app retries after 60 s);
     * anything else a failure.
     */
    void gotResult(int code, String alias, Set<String> tags);
}
