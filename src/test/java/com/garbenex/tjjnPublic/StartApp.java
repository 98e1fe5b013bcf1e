package com.garbenex.tjjnPublic;

import android.app.Dialog;

import com.garbenex.tjjnPublic.activity.Activity_MainPage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (see README): boots the app from its launcher activity against the stand-in server, waits out
 * the splash and the main page's start-up requests, and prints what the main page shows (and the dialog it offers,
 * if any). Left out of the test suite.
 */
public class StartApp extends AppScreens {

    @Test
    public void start() {
        System.out.println("stand-in server: " + server.base());
        Activity_MainPage main = startApp();
        String requests = Activity_MainPage.class.getName() + "$";
        waitUntil("start-up replies", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith(requests)));
        System.out.println("==== " + main.getClass().getSimpleName() + " ====");
        System.out.print(describe(main.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("==== dialog ====");
            System.out.print(describe(dialog.getWindow().getDecorView()));
        }
    }
}
