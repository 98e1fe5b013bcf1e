package com.garbenex.tjjnPublic;

import com.garbenex.tjjnPublic.activity.Activity_MainPage;

import org.junit.Test;

/**
 * The start command (see README): boots the app from its launcher activity against the stand-in server, waits out
 * the splash and prints what the main page shows. Left out of the test suite.
 */
public class StartApp extends AppScreens {

    @Test
    public void start() {
        System.out.println("stand-in server: " + server.base());
        Activity_MainPage main = startApp();
        waitUntil("start-up requests", () -> server.log.contains("/access/api/appGgList"));
        System.out.println("==== " + main.getClass().getSimpleName() + " ====");
        System.out.print(describe(main.getWindow().getDecorView()));
    }
}
