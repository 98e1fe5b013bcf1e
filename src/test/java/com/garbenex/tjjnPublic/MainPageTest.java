/*
 * Robolectric tests for the splash and the main page: storage and database setup at start, the
 * newest notice and the banner ads, the message poll that raises a notification, update checks,
 * the server-address setting, and how tiles handle failed requests. Each test starts the app or
 * logs in against the inherited local server, then changes that server to set up its case: its
 * tables, its routes, stopping it, or a raw socket on its port. It then waits for a toast, a
 * dialog, a notification or a request in a server's log.
 */
package com.garbenex.tjjnPublic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenex.tjjnPublic.activity.Activity_Advertisement;
import com.garbenex.tjjnPublic.activity.Activity_MainPage;
import com.garbenex.tjjnPublic.config.Config;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import standin.CompanyServer;

/** The splash and the main page's own work. */
public class MainPageTest extends AppScreens {

    @Test
    public void splashMakesStoragePathsOpensDatabaseAndShowsMainPage() {
        Activity_MainPage main = startApp();
        assertTrue(new File(Config.SDCardPath).isDirectory());
        // The update file's path is built from the storage directory that the splash creates.
        assertEquals(Config.SDCardPath + "/update.apk", Config.file_update_apk);
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath(Config.SQLiteDatabaseName).exists());
        assertEquals("首页", text(main, R.id.tv_main));
    }

    @Test
    public void loggedInStartShowsNewestNoticeAndBannerAdsThatOpenTheirDetail() {
        // Logging in first makes the following start run as a logged-in user, which loads the
        // notices and ads.
        logIn("13800000001", "123456");
        Activity_MainPage main = startApp();
        waitUntil("newest notice", () -> "关于开展管网检修的公告".equals(text(main, R.id.tv_noticeMainTitle)));
        assertEquals("关于开展管网检修的公告", text(main, R.id.tv_noticePersonTitle));
        // The banner's ViewPager is the first child of the flash view's layout.
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.activity_mainpage_home_flashview)).getChildAt(0);
        waitUntil("banner ads", () -> banner.getAdapter().getCount() == 2);
        banner.getChildAt(0).performClick();
        Activity_Advertisement ad = next(main, Activity_Advertisement.class);
        WebView page = ad.findViewById(R.id.activity_advertisement_webview);
        // The ad detail loads as HTML data after its reply, so the test waits until any data has
        // been loaded.
        waitUntil("ad detail", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("节能小贴士"));
    }

    @Test
    public void newMessageOnServerShowsNotification() {
        logIn("13800000001", "123456");
        JsonObject message = new JsonObject();
        message.addProperty("id", "m2");
        message.addProperty("appUserId", "u1");
        message.addProperty("title", "停热通知");
        message.addProperty("sfck", "0");
        // The unread message is added after login, so the poll made at the next start finds it.
        server.table("messages").add(message);
        startApp();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil("notification", () -> shadowOf(manager).size() == 1);
        assertEquals("您有新的”通知公告“”我的消息“，请注意查看。",
                shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentText());
        // After the poll, the stored last-notice id is n2.
        assertEquals("n2", prefs().getString(Config.NoticeLastID, ""));
    }

    @Test
    public void failedPollWaitsBeforeTheNext() throws Exception {
        logIn("13800000001", "123456");
        int port = server.port();
        server.stop();
        AtomicInteger polls = new AtomicInteger();
        // A plain socket takes over the freed port, so requests connect and then get no reply,
        // instead of being refused.
        try (ServerSocket gone = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> { // takes each request and closes it unanswered
                while (true) {
                    try (Socket s = gone.accept()) {
                        // String.valueOf turns a null request line into "null", so an empty
                        // connection is not counted; only push requests are.
                        if (String.valueOf(new BufferedReader(new InputStreamReader(s.getInputStream())).readLine()).contains(Config.WEB_MOBILE_PUSH)) {
                            polls.incrementAndGet();
                        }
                    } catch (IOException e) {
                        // accept fails once the try block closes the socket, which ends this
                        // thread.
                        return;
                    }
                }
            }).start();
            startApp();
            waitUntil("first poll", () -> polls.get() > 0);
            // One second after the first failed poll, there has been still only one, so the app
            // waits longer than that before polling again.
            Thread.sleep(1000);
            assertEquals(1, polls.get());
        }
    }

    @Test
    public void checkForUpdateOffersNewerVersionAndDownloadsIt() {
        Activity_MainPage main = startApp();
        main.activity_mainpage_gengduo_relativelayout_update(null);
        // dialogText returns "" until the dialog exists, so this wait can poll safely; the title
        // names version 1.1 from the server.
        waitUntil("update offer", () -> "1.1版本升级".equals(dialogText(R.id.activity_dialog_textview_title)));
        ShadowDialog.getLatestDialog().findViewById(R.id.activity_dialog_button_yes).performClick();
        waitForToast("下载失败！");
        // The failure toast comes after the download request, which the server log records.
        assertTrue(server.log.contains("/templates/jsp/apk/heating-1.1.apk"));
    }

    @Test
    public void checkForUpdateSaysSoWhenVersionIsCurrent() {
        // Setting the server's version to 1.0 makes the check report that no update is needed.
        server.db.getAsJsonObject("version").addProperty("version", "1.0");
        Activity_MainPage main = startApp();
        main.activity_mainpage_gengduo_relativelayout_update(null);
        waitForToast("已经是最新版本，无需更新！");
    }

    @Test
    public void serverAddressIsSavedAndUsedAfterRestartButNotWhenEmpty() throws Exception {
        Activity_MainPage main = startApp();
        main.activity_mainpage_gengduo_button(null);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.activity_login_setting_edittext_url)).setText("");
        ShadowDialog.getLatestDialog().findViewById(R.id.activity_login_setting_button_yes).performClick();
        waitForToast("服务器地址不能为空！请重新设置！");

        // Port 0 lets the system choose any free port for a second server.
        CompanyServer other = CompanyServer.start(0);
        try {
            main.activity_mainpage_gengduo_button(null);
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.activity_login_setting_edittext_url))
                    .setText(other.base());
            ShadowDialog.getLatestDialog().findViewById(R.id.activity_login_setting_button_yes).performClick();
            waitForToast("设置成功，请登录！");
            startApp();
            // After a restart, the version check goes to the second server, which shows the
            // address was saved.
            waitUntil("version check at the saved address", () -> other.log.contains("/access/api/publicVersion"));
        } finally {
            // The second server is stopped even when the wait fails.
            other.stop();
        }
    }

    @Test
    public void tilesReleaseTheLoadingWhenTheirRequestFails() {
        Activity_MainPage main = logIn("13800000001", "123456");
        // Only the binding-list route fails, with the message the tile is expected to show as a
        // toast.
        server.route(Config.WEB_MOBILE_BINDING_LIST, r -> CompanyServer.fail("查询失败"));
        click(main, R.id.ll_onlinePlace);
        waitForToast("查询失败");
        // The loading dialog opened for the tile is closed once the error is shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tilesSayTheConnectionFailedWithOrWithoutALoading() {
        Activity_MainPage main = logIn("13800000001", "123456"); // not logged in at start: no loading yet
        server.stop();
        click(main, R.id.ll_customerService);
        waitForToast("连接失败，请重试！");
        // Both tiles show the same text, so the shadow is cleared for the second wait to need a
        // new toast.
        ShadowToast.reset();
        click(main, R.id.ll_myNotice);
        waitForToast("连接失败，请重试！");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns "" while there is no dialog or it lacks the view, so the waits above can call
        // this before the dialog opens.
        return dialog == null || dialog.findViewById(id) == null ? "" : ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
