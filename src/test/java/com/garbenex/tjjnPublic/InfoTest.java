/*
 * Robolectric tests that drive the information screens with taps, list gestures and direct calls
 * to click handlers against the inherited local JSON server, then check what the screens show and
 * what the server's tables hold. Most tests log in, open a screen from a main-page tile, wait for
 * the reply to fill a list, and follow a row into its detail screen. The private helpers below
 * seed notices, simulate pull-to-refresh and the load-more footer, read row titles and tap points
 * on the map. Tests share the server with these helpers, editing its tables and routes or stopping
 * it mid-test, and reset the toast shadow between toasts that have the same text.
 */
package com.garbenex.tjjnPublic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.garbenex.tjjnPublic.activity.*;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import standin.CompanyServer;

/** The information screens: notices, my messages, FAQ, feedback, about, convenience pages, service outlets. */
public class InfoTest extends AppScreens {

    @Test
    public void roomNoticesPageRefreshAndOpen() {
        Activity_Notice notices = noticesOf21();
        ListView list = notices.findViewById(R.id.activity_notice_listview);
        // The seeded notice heads page 1, ahead of the 21 notices that noticesOf21 added.
        assertEquals("关于开展管网检修的公告", titles(list).get(0));
        footer(list).performClick();
        // Page 2 brings the list to 23 rows: the 21 added notices plus the two seeded ones of this
        // room's area.
        waitUntil("page 2", () -> titles(list).size() == 23);
        assertFalse(titles(list).contains("经四路片区停热抢修通知")); // another area's notice
        addNotice("管网检修完毕", "2026-12-20 08:00:00");
        // Pulling after a newer notice is added replaces both loaded pages: the list drops back to
        // 20 rows, with the new notice first.
        pull(list);
        waitUntil("refresh", () -> titles(list).size() == 20 && titles(list).get(0).equals("管网检修完毕"));
        Activity_Notice_Info info = tapRow(notices, list, 0, Activity_Notice_Info.class);
        // The detail screen fills in after its own reply, so the test waits on the time field
        // before it reads the title and content.
        waitUntil("detail", () -> text(info, R.id.tv_time).equals("2026-12-20 08:00:00"));
        assertEquals("管网检修完毕", text(info, R.id.tv_title));
        // addNotice stores the content inside a paragraph tag, so this shows the screen displays
        // the text without the markup.
        assertEquals("管网检修完毕内容", text(info, R.id.tv_content).trim());
    }

    @Test
    public void failedNoticeLoadsKeepTheListAndAskForTheSamePageAgain() throws Exception {
        Activity_Notice notices = noticesOf21();
        ListView list = notices.findViewById(R.id.activity_notice_listview);
        // The port is kept so that the server can be restarted at the address the app already
        // uses.
        int port = server.port();
        server.stop();
        pull(list);
        waitForToast("连接失败，请重试！");
        // Without the reset, the next wait would be satisfied by the toast that is already shown.
        ShadowToast.reset();
        footer(list).performClick(); // still offered after the failed refresh
        waitForToast("连接失败，请重试！");
        assertEquals("加载更多", footer(list).getText().toString());
        server = CompanyServer.start(port);
        // The restarted server gets the same 21 notices, so the 23 rows after load-more show that
        // the failed load-more still asks for page 2 and not a later page.
        for (int d = 10; d <= 30; d++) addNotice("停热检修" + d, "2026-11-" + d + " 08:00:00");
        footer(list).performClick();
        waitUntil("page 2", () -> titles(list).size() == 23);
        // This route's reply has no rows, so the refresh fails with a parse error and the 23 rows
        // already shown stay in place.
        server.route("/access/api/appGgList", r -> CompanyServer.fail("系统维护中")); // a reply without rows
        pull(list);
        waitForToast("解析失败！");
        assertEquals(23, titles(list).size());
    }

    @Test
    public void messageOpensAndIsMarkedRead() {
        JsonObject m1 = server.find("messages", "id", "m1");
        // Marks the seeded message as unread on the server before the app fetches it.
        m1.addProperty("sfck", "0");
        Activity_MainPage main = logIn("13800000001", "123456");
        click(main, R.id.ll_myNotice);
        Activity_MyMessage messages = open(main, Activity_MyMessage.class);
        ListView list = messages.findViewById(R.id.activity_mymessage_listview);
        waitUntil("messages", () -> titles(list).size() == 1);
        // The raw "0" reaches the row as the display text "未查看".
        assertEquals("未查看", ((Map<?, ?>) list.getItemAtPosition(0)).get("sfck"));
        Activity_MyMessage_Info info = tapRow(messages, list, 0, Activity_MyMessage_Info.class);
        assertEquals("缴费成功通知 2026-03-01 您已成功缴纳2025-2026采暖季热费。", text(info, R.id.tv_title) + " "
                + text(info, R.id.tv_time) + " " + text(info, R.id.tv_content));
        // m1 is the server's stored object, so opening the detail is seen here when the app's read
        // report sets its sfck to "1".
        waitUntil("read mark", () -> m1.get("sfck").getAsString().equals("1"));
    }

    @Test
    public void faqListAndAnswer() {
        Activity_MainPage main = startApp();
        // Calls the layout's click handler directly; the handler ignores the view passed to it.
        main.activity_mainpage_gengduo_relativelayout_faq(null);
        Activity_FAQ faq = next(main, Activity_FAQ.class);
        ListView list = faq.findViewById(R.id.activity_faq_listview);
        waitUntil("FAQ", () -> titles(list).size() == 3);
        assertEquals(Arrays.asList("报停供热需要哪些手续？", "室内温度不达标怎么办？", "如何查询本采暖季的热费？"), titles(list));
        // Row 1 is the second question, so the answer screen must get the tapped row and not the
        // first one.
        Activity_FAQ_Info answer = tapRow(faq, list, 1, Activity_FAQ_Info.class);
        waitUntil("answer", () -> text(answer, R.id.tv_content).contains("维修人员将上门检测"));
        assertEquals("室内温度不达标怎么办？", text(answer, R.id.tv_title));
    }

    @Test
    public void feedbackNeedsTitleAndContentAndIsStored() {
        Activity_MainPage main = logIn("13800000001", "123456");
        main.activity_mainpage_gengduo_relativelayout_feedback(null);
        Activity_Feedback feedback = next(main, Activity_Feedback.class);
        // Both empty-field toasts are read straight away, without waiting, because the checks run
        // before any request is sent.
        feedback.activity_feedback_button(null);
        assertEquals("请填写标题！", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.activity_feedback_edittext_title, "暖气不热");
        feedback.activity_feedback_button(null);
        assertEquals("请填写内容！", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.activity_feedback_edittext_text, "3单元201室温只有15度");
        feedback.activity_feedback_button(null);
        waitForToast("提交成功！");
        assertTrue(feedback.isFinishing());
        // The stored row carries u1, the id of the logged-in user, beside the title and content
        // the test typed.
        JsonObject row = server.table("feedback").get(0).getAsJsonObject();
        assertEquals("u1 暖气不热 3单元201室温只有15度", row.get("appUserId").getAsString() + " "
                + row.get("title").getAsString() + " " + row.get("content").getAsString());
    }

    @Test
    public void aboutShowsTheCompanyText() {
        Activity_MainPage main = startApp();
        main.activity_mainpage_gengduo_relativelayout_about(null);
        Activity_About about = next(main, Activity_About.class);
        // The about text comes from a reply, so the test waits for it to appear.
        waitUntil("about", () -> text(about, R.id.tv_content).contains("服务热线96000"));
    }

    @Test
    public void convenienceEntriesOpenTheirPages() {
        Activity_MainPage main = startApp();
        click(main, R.id.ll_accountQuery);
        Activity_GGFW ggfw = next(main, Activity_GGFW.class);
        // The three arrays are parallel: entry i must open a page titled titles[i] whose web view
        // loads the article URL for typeIds[i].
        int[] entries = {R.id.tv_rdwt, R.id.tv_yrcs, R.id.tv_gzxx, R.id.tv_zcfg};
        String[] titles = {"热点问题", "用热常识", "故障信息", "政策法规"};
        String[] typeIds = {"1", "3", "4", "5"};
        for (int i = 0; i < 4; i++) {
            click(ggfw, entries[i]);
            // Each pass clicks on the same convenience screen and takes the activity that this
            // click started.
            Activity_GGFW_Info page = next(ggfw, Activity_GGFW_Info.class);
            assertEquals(titles[i], text(page, R.id.activity_ggfw_info));
            assertEquals("http://portal.example/tpl/article.php?typeid=" + typeIds[i],
                    shadowOf((WebView) page.findViewById(R.id.activity_ggfw_info_wv)).getLastLoadedUrl());
        }
    }

    @Test
    public void outletsOfTheRoomsAreaOnTheMapWithTheirInfo() {
        Activity_MainPage main = logIn("13800000001", "123456");
        click(main, R.id.ll_onlinePlace);
        Activity_Point point = open(main, Activity_Point.class);
        MapView map = point.findViewById(R.id.map);
        // A TreeMap sorts the marker titles, so the key list below prints in a fixed order.
        Map<String, Marker> byTitle = new TreeMap<>();
        for (Marker m : map.getMap().getMapScreenMarkers()) {
            // Each marker's snippet is a JSON object; the test reads only its title.
            byTitle.put(JsonParser.parseString(m.getSnippet()).getAsJsonObject().get("title").getAsString(), m);
        }
        assertEquals("[和平路营业厅, 泉城路营业厅]", byTitle.keySet().toString()); // not 经四路营业厅 (area 02)
        Marker shop = byTitle.get("泉城路营业厅");
        // Projects the marker's map position to screen pixels, so the tap lands on it at any zoom.
        Point at = map.getMap().getProjection().toScreenLocation(shop.getPosition());
        tap(map, at.x, at.y - 10);
        assertTrue(describe(map).contains("泉城路营业厅\n历下区泉城路188号\n0531-86000001\n周一至周日 8:30-17:30\n缴费、发票、报修、过户\n"));
        // A tap on an empty part of the map closes the open info window.
        tap(map, 20, 400);
        assertFalse(shop.isInfoWindowShown());
    }

    @Test
    public void userWithoutMessagesOrRoomsGetsTheCodesMessages() {
        // This account has neither messages nor bound rooms, so each tile answers with a toast
        // from the server's reply.
        Activity_MainPage main = logIn("13800000002", "654321");
        click(main, R.id.ll_myNotice);
        waitForToast("没有我的消息信息！");
        click(main, R.id.ll_onlinePlace);
        waitForToast("请绑定房间");
        // With no rooms, the outlets tile also sends the user to the binding screen.
        assertEquals(Activity_Binding.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static void tap(android.view.View v, int x, int y) {
        // Both events share the down time t, so the view treats them as one gesture: a press and a
        // release 50 ms apart at the same point.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the double-tap wait
    }

    /** The room's notices screen with 21 more notices than the seed: page 1 of 20 shown. */
    private Activity_Notice noticesOf21() {
        // Days 10 through 30 inclusive make 21 notices, one more than a page of 20.
        for (int d = 10; d <= 30; d++) addNotice("停热检修" + d, "2026-11-" + d + " 08:00:00");
        Activity_MainPage main = logIn("13800000001", "123456");
        click(main, R.id.ll_notice);
        Activity_Notice notices = open(main, Activity_Notice.class);
        ListView list = notices.findViewById(R.id.activity_notice_listview);
        // Page 1 holds 20 rows, so the footer is still offered for page 2.
        waitUntil("page 1", () -> titles(list).size() == 20);
        return notices;
    }

    private static void pull(ListView list) {
        // The drag starts near the top of the list and moves 395 pixels down; all three events use
        // time 0 because only their positions matter here.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 400, 0)); // a drag, not a tap on the row
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 400, 0));
    }

    private static TextView footer(ListView list) {
        // The footer is the list's last position; its first child is the label that the tests read
        // and click.
        return (TextView) ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
    }

    private void addNotice(String title, String time) {
        // The first two %s take the title, and the last %s takes the time, because a plain %s
        // counts past the indexed %1$s. The id is therefore the title, and every added notice gets
        // the same ggTypeId.
        server.table("notices").add(JsonParser.parseString(String.format("{id:'%s',ggTypeId:'31940953d43840a592717333ef12881c',"
                + "title:'%1$s',content:'<p>%1$s内容</p>',czsj:'%s'}", title, time)));
    }

    /** Waits for the activity that the given one starts after a reply, and opens it. */
    private <T extends Activity> T open(Activity from, Class<T> type) {
        // The target is started only after a server reply, so the test waits for it by peeking
        // without taking it, and leaves next() to take it.
        waitUntil(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, type);
    }

    private <T extends Activity> T tapRow(Activity from, ListView list, int row, Class<T> type) {
        // The row index serves as both position and id; the row's view comes fresh from the
        // adapter.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return next(from, type);
    }

    private static List<Object> titles(ListView list) {
        List<Object> titles = new ArrayList<>();
        // Footer rows are left out, so the load-more row is never read as an item.
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
            titles.add(((Map<?, ?>) list.getItemAtPosition(i)).get("title"));
        }
        return titles;
    }
}
