package com.garbenex.tjjnPublic;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * The application object (android:name in the manifest). It keeps the screens of the
 * stop/resume-heating flow that are open: each adds itself in onCreate and removes itself when it
 * goes back.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    private final List<Activity> activityList = new LinkedList<Activity>();

    /**
     * The running application, set in onCreate (before any activity is created).
     */
    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Adds an open screen once; a null or already added activity is ignored.
     */
    public void addActivity(Activity activity) {
        if (activity != null && !activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    /**
     * Forgets a screen that is going away, so the list holds no finished activity.
     */
    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }
}
