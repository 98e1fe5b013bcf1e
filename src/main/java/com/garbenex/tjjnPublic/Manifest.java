/*
 * Holds a custom permission name string, nested as Manifest.permission.
 */
package com.garbenex.tjjnPublic;

public final class Manifest {
    public static final class permission {

        // 这个权限用于进行推送消息的接收
        public static final String JPUSH_MESSAGE = "com.garbenex.tjjnPublic.permission.JPUSH_MESSAGE";
    }
}
