package com.garbenex.tjjnPublic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenex.tjjnPublic.activity.Activity_Login;
import com.garbenex.tjjnPublic.activity.Activity_MainPage;
import com.garbenex.tjjnPublic.config.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.CompanyServer;

/** Drives the app as a user would, from its launcher activity, against the stand-in server started per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppScreens {

    protected CompanyServer server;
    /** The main pages this test opened: closed at its end, as the app closes them, so their polling ends with the test. */
    private final List<ActivityController<Activity_MainPage>> mainPages = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = CompanyServer.start(0);
        prefs().edit().putString(Config.ServerURL, server.base()).commit();
        Config.WEB_MOBILE_GET_BX_KIND = server.repairUrl();
    }

    @After
    public void stopServer() {
        for (ActivityController<Activity_MainPage> page : mainPages) page.pause().stop().destroy();
        server.stop();
    }

    protected SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Config.SharedPreferencesName, 0);
    }

    /** Boots the launcher activity, waits out the splash and returns the main page it starts. */
    protected Activity_MainPage startApp() {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        return next(splash, Activity_MainPage.class);
    }

    /** Logs in through the personal tab's login screen and returns to the main page, as a user would. */
    protected Activity_MainPage logIn(String mobile, String password) {
        Activity_MainPage main = startApp();
        click(main, R.id.rl_login);
        Activity_Login login = next(main, Activity_Login.class);
        type(login, R.id.activity_login_edittext_number, mobile);
        type(login, R.id.activity_login_edittext_password, password);
        login.activity_login_button_login(null);
        waitUntil("login", login::isFinishing);
        shadowOf(main).receiveResult(new Intent(login, Activity_Login.class), Activity.RESULT_CANCELED, null);
        return main;
    }

    /** Waits until the given activity starts another, and opens that one with the intent it was given. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        waitUntil(type.getSimpleName() + " started", () -> {
            Intent started = shadowOf(from).peekNextStartedActivity();
            if (started != null && started.getComponent() == null) { // the system's permission request
                shadowOf(from).getNextStartedActivity();
                return false;
            }
            return started != null;
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        if (type == Activity_MainPage.class) mainPages.add((ActivityController<Activity_MainPage>) controller);
        return controller.get();
    }

    /** Runs the main looper until the condition holds, while the app's threads talk to the stand-in. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Answers yes to the app's confirmation dialog (layout activity_dialog). */
    protected void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.activity_dialog_button_yes).performClick();
    }

    protected void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A gallery pick from a provider without local files: its one row has a name but no file path column. */
    protected static Intent pickedWithoutPath() {
        Robolectric.buildContentProvider(NoPathPhotos.class).create("photos");
        return new Intent().setData(Uri.parse("content://photos/1"));
    }

    public static class NoPathPhotos extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor row = new MatrixCursor(new String[] {"_display_name"});
            row.addRow(new Object[] {"1.jpg"});
            return row;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** What a screen shows: the text of its visible text views (an empty field by its hint), line by line. */
    public static String describe(View v) {
        StringBuilder out = new StringBuilder();
        describe(v, out);
        return out.toString();
    }

    private static void describe(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) out.append(v instanceof EditText ? "[" + s + "]" : s).append('\n');
        } else if (v.getContentDescription() != null) {
            out.append('(').append(v.getContentDescription()).append(")\n");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) describe(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
