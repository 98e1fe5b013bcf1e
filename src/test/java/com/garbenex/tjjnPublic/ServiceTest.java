/*
 * Exercises customer service as user 13800000001: reporting a repair with kind and photo, repair
 * history and its progress, company, text and voice appointments, and playing and rating a
 * finished appointment. openService opens the repair form, from which the other screens are
 * reached. Because the form starts some screens without asking for a result, openWithoutResult
 * checks that before taking them. Server tables are seeded or changed before the screens load, and
 * what the app stored is read back from them, while a custom route drops one connection to test
 * the load-more retry.
 */
package com.garbenex.tjjnPublic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.garbenex.tjjnPublic.activity.Activity_Appointment;
import com.garbenex.tjjnPublic.activity.Activity_Company;
import com.garbenex.tjjnPublic.activity.Activity_KHFW;
import com.garbenex.tjjnPublic.activity.Activity_KHFW_History;
import com.garbenex.tjjnPublic.activity.Activity_KHFW_History_Flow;
import com.garbenex.tjjnPublic.activity.Activity_MainPage;
import com.garbenex.tjjnPublic.activity.Activity_MyAppointment;
import com.garbenex.tjjnPublic.activity.Activity_MyAppointment_Info;
import com.garbenex.tjjnPublic.activity.Activity_Select_List;
import com.garbenex.tjjnPublic.config.Config;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import standin.CompanyServer;

/** Customer service: report a repair, its history and progress, appointments. */
public class ServiceTest extends AppScreens {

    @Test
    public void reportRepairWithKindPhotoForDefaultRoomIsStored() {
        Activity_KHFW khfw = openService();
        click(khfw, R.id.ll_chooseKind);
        // The kind comes from a chooser screen, whose choice is handed back to the form.
        choose(khfw, "暖气不热");
        assertEquals("暖气不热", text(khfw, R.id.tv_showKind));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(khfw, R.id.iv_picture1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_takePhoto).performClick();
        // The camera result carries a 40×30 bitmap in the data extra.
        shadowOf(khfw).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        type(khfw, R.id.et_nr, "卧室暖气片不热");
        click(khfw, R.id.activity_khfw_button);
        // Submitting asks for confirmation, and its yes button sends the report.
        ShadowDialog.getLatestDialog().findViewById(R.id.activity_dialog_button_yes).performClick();
        waitForToast("提交成功");
        assertTrue(khfw.isFinishing());
        JsonArray repairs = server.where("repairs", "yhbh", "0100001");
        // The report just sent is the last repair stored for the default card 0100001.
        JsonObject repair = repairs.get(repairs.size() - 1).getAsJsonObject();
        // Kind, name, address, phone and content are joined with | so that one assertion shows
        // every mismatch.
        assertEquals("1|王建国|历下区泉城路1号3单元201|13800000001|卧室暖气片不热", repair.get("bxlx").getAsString() + "|"
                + repair.get("xm").getAsString() + "|" + repair.get("dz").getAsString() + "|"
                + repair.get("sjh").getAsString() + "|" + repair.get("bxnr").getAsString());
        // The photo field must not be empty, which shows the picture was sent along.
        assertFalse(repair.get("zp").getAsString().isEmpty());
    }

    @Test
    public void repairHistoryOfTheCardShowsLastStateAndProgress() {
        Activity_KHFW khfw = openService();
        click(khfw, R.id.tv_showHistory);
        Activity_KHFW_History history = next(khfw, Activity_KHFW_History.class);
        // The history screen starts with the default card filled in.
        assertEquals("0100001", text(history, R.id.et_yhbh));
        click(history, R.id.activity_khfw_button);
        ListView rows = history.findViewById(R.id.lv);
        // The search answers asynchronously, so the list is awaited until it holds the single
        // seeded repair.
        waitUntil("history", () -> rows.getCount() == 1);
        String row = describe(rows.getAdapter().getView(0, null, rows));
        // The row must show the repair's kind and its latest state.
        assertTrue(row, row.contains("管道漏水") && row.contains("已接收"));
        rows.performItemClick(null, 0, 0);
        Activity_KHFW_History_Flow flow = next(history, Activity_KHFW_History_Flow.class);
        assertEquals("管道漏水|张师傅|13900000009", text(flow, R.id.tv_title) + "|" + text(flow, R.id.tv_wxr) + "|"
                + text(flow, R.id.tv_wxdh));
        // The ll_yjs block is visible, matching the state shown in the row.
        assertEquals(View.VISIBLE, flow.findViewById(R.id.ll_yjs).getVisibility());
    }

    @Test
    public void companyAppointmentFormIsStored() {
        Activity_KHFW khfw = openService();
        // The company link handler is called directly, with null in place of the view.
        khfw.activity_khfw_textview_company(null);
        Activity_Company company = openWithoutResult(khfw, Activity_Company.class);
        // The form is prefilled with the default room's holder, phone and address.
        assertEquals("王建国|13800000001|历下区泉城路1号3单元201", text(company, R.id.activity_company_edittext_name) + "|"
                + text(company, R.id.activity_company_edittext_tel) + "|" + text(company, R.id.activity_company_edittext_address));
        type(company, R.id.activity_company_edittext_content, "周六上午上门检查");
        company.activity_company_edittext_button(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.activity_dialog_button_yes).performClick();
        waitForToast("预约成功！");
        // The new appointment is the last row in orders.
        JsonObject order = lastOrder();
        assertEquals("周六上午上门检查|王建国|历下区泉城路1号3单元201", order.get("content").getAsString() + "|"
                + order.get("linkman").getAsString() + "|" + order.get("yyAddress").getAsString());
    }

    @Test
    public void voiceAppointmentUploadsTheRecording() throws Exception {
        Activity_Appointment appointment = openAppointment(openService());
        // Switches the form from text entry to voice.
        appointment.activity_appointment_button_text_switch(null);
        View record = appointment.findViewById(R.id.activity_appointment_button_sound);
        // A long press starts recording, and the test then writes the bytes the recording file
        // should hold.
        record.performLongClick();
        byte[] voice = "#!AMR\n recorded".getBytes("ISO-8859-1");
        Files.write(new File(Config.File_TempAMR).toPath(), voice); // what the microphone would record
        // Releasing the button ends the recording.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        appointment.activity_appointment_button_sound_ok(null);
        waitForToast("预约成功！");
        assertTrue(appointment.isFinishing());
        JsonObject order = lastOrder();
        assertEquals("历下区泉城路1号3单元201", order.get("yyAddress").getAsString());
        // The order's fjxddz is a server path, and the bytes served there must equal the recorded
        // file, so the upload arrived unchanged.
        assertArrayEquals(voice, served(order.get("fjxddz").getAsString()));
    }

    @Test
    public void myAppointmentDetailPlaysVoiceAndSavesRating() throws Exception {
        Activity_MyAppointment_Info info = openMyAppointment(openService());
        assertEquals(View.VISIBLE, info.findViewById(R.id.activity_myappointment_info_info_linearlayout_evaluate).getVisibility());
        View sound = info.findViewById(R.id.activity_myappointment_info_info_linearlayout_sound);
        // ShadowMediaPlayer needs media info for the file it will play; a 60000 ms length keeps
        // playback running when it is checked.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Config.File_TempMP3), new ShadowMediaPlayer.MediaInfo(60000, 0));
        sound.performClick();
        // The sound view turns unclickable while it plays, which marks that playback started.
        waitUntil("playback", () -> !sound.isClickable());
        // The file played must be the server's o1.amr, downloaded to Config.File_TempMP3.
        assertArrayEquals(served("/hxUploadFiles/order/o1.amr"),
                Files.readAllBytes(new File(Config.File_TempMP3).toPath()));
        // Attitude 4 and quality 5 are stored as satisfied 4 and praise 5.
        rate(info, 4, 5);
        waitForToast("评价成功！");
        JsonObject o1 = server.find("orders", "id", "o1");
        assertEquals("4|5", o1.get("satisfied").getAsString() + "|" + o1.get("praise").getAsString());
    }

    @Test
    public void repairNeedsKindAndHistoryNeedsAKnownCard() {
        Activity_KHFW khfw = openService();
        // Submitting with no kind chosen is refused.
        click(khfw, R.id.activity_khfw_button);
        waitForToast("请选择反应类型");
        click(khfw, R.id.tv_showHistory);
        Activity_KHFW_History history = next(khfw, Activity_KHFW_History.class);
        // An empty card is refused, and a card with no repairs gets the no-history toast.
        type(history, R.id.et_yhbh, "");
        click(history, R.id.activity_khfw_button);
        waitForToast("请填写用户卡号");
        type(history, R.id.et_yhbh, "0999999");
        click(history, R.id.activity_khfw_button);
        waitForToast("该卡号下无历史数据,请核实用户卡号");
    }

    @Test
    public void appointmentsNeedContentOrRecordingAndAreRatedOnce() {
        Activity_KHFW khfw = openService();
        Activity_Appointment appointment = openAppointment(khfw);
        appointment.activity_appointment_button_text_ok(null);
        waitForToast("请输入预约内容！");
        appointment.activity_appointment_button_text_switch(null);
        appointment.activity_appointment_button_sound_ok(null);
        waitForToast("请录音！");

        Activity_MyAppointment_Info info = openMyAppointment(khfw);
        // An attitude rating of 0 counts as unrated and is refused.
        rate(info, 0, 5);
        waitForToast("请对服务态度进行评价！");
        server.find("orders", "id", "o1").addProperty("praise", "3"); // rated meanwhile on another phone
        // The app finds the order already rated and refuses, so the server's praise stays at 3.
        rate(info, 4, 5);
        waitForToast("该预约已评价！");
        assertEquals("3", server.find("orders", "id", "o1").get("praise").getAsString());
    }

    @Test
    public void pickedPictureWithoutAFileKeepsThePictureAndAsksAgain() {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no file decodes to no bitmap
        Activity_KHFW khfw = openService();
        for (int id : new int[] {R.id.iv_picture1, R.id.iv_picture2, R.id.iv_picture3}) {
            ImageView picture = khfw.findViewById(id);
            // The drawable before the pick must be the very same object after it.
            Object before = picture.getDrawable();
            // Toasts are reset for each picture so that each wait sees its own failure toast.
            ShadowToast.reset();
            click(khfw, id);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_choosePhoto).performClick();
            shadowOf(khfw).receiveResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                    Activity.RESULT_OK, pickedWithoutPath());
            waitForToast("选取失败请重试");
            assertSame(before, picture.getDrawable());
        }
    }

    @Test
    public void repairHistoryListsARepairWithoutStates() {
        // r2 is a copy of r1 with an empty zt state list.
        JsonObject fresh = server.find("repairs", "id", "r1").deepCopy();
        fresh.addProperty("id", "r2");
        fresh.add("zt", new JsonArray()); // just reported, no state yet
        server.table("repairs").add(fresh);
        Activity_KHFW khfw = openService();
        click(khfw, R.id.tv_showHistory);
        Activity_KHFW_History history = next(khfw, Activity_KHFW_History.class);
        click(history, R.id.activity_khfw_button);
        ListView rows = history.findViewById(R.id.lv);
        // The stateless r2 must still be listed, as row 1 with its kind.
        waitUntil("history", () -> rows.getCount() == 2);
        assertTrue(describe(rows.getAdapter().getView(1, null, rows)).contains("管道漏水"));
    }

    @Test
    public void myAppointmentsLoadTheSamePageAgainAfterAFailedLoadMore() {
        // Twenty-four copies, o2 to o25, join o1, so the list expects 25 orders: 20 on the first
        // page and 5 on the second.
        for (int i = 2; i <= 25; i++) {
            JsonObject order = server.find("orders", "id", "o1").deepCopy();
            order.addProperty("id", "o" + i);
            server.table("orders").add(order);
        }
        // down is an array so that the route lambda sees the switch being turned off.
        boolean[] down = {true};
        server.route("/access/api/appOrderList", r -> {
            if (down[0] && r.intParam("page", 1) == 2) r.exchange.close(); // the connection drops
            // While down is set, a page-2 request has its connection closed before the page is
            // returned.
            return CompanyServer.page(server.where("orders", "appUserId", r.param("appUserId")), r);
        });
        Activity_KHFW khfw = openService();
        khfw.activity_khfw_textview_myappointment(null);
        Activity_MyAppointment mine = openWithoutResult(khfw, Activity_MyAppointment.class);
        ListView rows = mine.findViewById(R.id.activity_myappointment_listview);
        // The list has a footer, so its adapter is a HeaderViewListAdapter and order counts come
        // from the wrapped adapter.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) rows.getAdapter();
        waitUntil("first page", () -> adapter.getWrappedAdapter().getCount() == 20);
        // The footer is the adapter's last item, and its first child is the load-more control.
        View more = ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, rows)).getChildAt(0);
        more.performClick();
        waitForToast("连接失败，请重试！");
        down[0] = false;
        // After the failure the same control is pressed again, and page 2 must now load, bringing
        // the count to 20 + 5 = 25.
        more.performClick();
        waitUntil("second page", () -> adapter.getWrappedAdapter().getCount() == 25);
    }

    /** Main page → 在线服务: the repair form of the default room. */
    private Activity_KHFW openService() {
        // Logs in and opens the repair form, which starts after the server answers, then checks
        // that the default card is filled in.
        Activity_MainPage main = logIn("13800000001", "123456");
        click(main, R.id.ll_customerService);
        waitUntil("repair form", () -> started(Activity_KHFW.class));
        Activity_KHFW khfw = next(main, Activity_KHFW.class);
        assertEquals("0100001", text(khfw, R.id.et_yhbh));
        return khfw;
    }

    private Activity_Appointment openAppointment(Activity_KHFW khfw) {
        khfw.activity_khfw_textview_appointment(null);
        Activity_Appointment appointment = openWithoutResult(khfw, Activity_Appointment.class);
        // The appointment form is ready once it shows the company phone from the server.
        waitUntil("company phone", () -> "0531-96789".equals(text(appointment, R.id.activity_appointment_textview_tel)));
        return appointment;
    }

    /** My appointments → the first (the seeded voice order o1, done and not rated). */
    private Activity_MyAppointment_Info openMyAppointment(Activity_KHFW khfw) {
        khfw.activity_khfw_textview_myappointment(null);
        Activity_MyAppointment mine = openWithoutResult(khfw, Activity_MyAppointment.class);
        ListView rows = mine.findViewById(R.id.activity_myappointment_listview);
        // Waits for the first order, checks that it is the seeded voice order marked 处理完毕, then
        // opens its details.
        waitUntil("my appointments", () -> rows.getItemAtPosition(0) != null);
        assertTrue(describe(rows.getAdapter().getView(0, null, rows)).contains("语音信息\n2025-12-01\n处理完毕"));
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        waitUntil("detail", () -> started(Activity_MyAppointment_Info.class));
        return next(mine, Activity_MyAppointment_Info.class);
    }

    /** Opens a screen that the form starts without asking for a result, so that no 选取失败请重试 follows its return. */
    private <T extends Activity> T openWithoutResult(Activity_KHFW khfw, Class<T> type) {
        // Activity.startActivity passes request code -1, so this shows that the form expects no
        // result from the screen.
        assertEquals(-1, shadowOf(khfw).peekNextStartedActivityForResult().requestCode);
        return next(khfw, type);
    }

    private boolean started(Class<?> type) {
        // Peeks at the app-wide queue of started intents without consuming it; an intent with no
        // component cannot match.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return next != null && next.getComponent() != null && type.getName().equals(next.getComponent().getClassName());
    }

    private void rate(Activity_MyAppointment_Info info, int attitude, int quality) {
        ((RatingBar) info.findViewById(R.id.activity_myappointment_info_info_ratingbar_td)).setRating(attitude);
        ((RatingBar) info.findViewById(R.id.activity_myappointment_info_info_ratingbar_zl)).setRating(quality);
        info.activity_myappointment_info_info_button(null);
    }

    /** Picks a row of the chooser the activity has opened and hands the choice back. */
    private void choose(Activity from, String name) {
        // The chooser opens after a server reply, so it is awaited.
        waitUntil("chooser", () -> started(Activity_Select_List.class));
        Activity_Select_List list = next(from, Activity_Select_List.class);
        ListView rows = list.findViewById(R.id.activity_select_list_listview);
        // Rows are maps taken from the list, and each row whose name matches is clicked.
        for (int i = 0; i < rows.getCount(); i++) {
            if (name.equals(((Map<?, ?>) rows.getItemAtPosition(i)).get("name"))) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
            }
        }
        // The chooser's result intent is handed to the opener with RESULT_OK, as it would be on
        // return.
        shadowOf(from).receiveResult(new Intent(from, Activity_Select_List.class), Activity.RESULT_OK,
                shadowOf(list).getResultIntent());
    }

    private byte[] served(String path) throws Exception {
        // Fetches a path from the server over HTTP and returns the body bytes.
        try (java.io.InputStream in = new java.net.URL(server.base() + path).openStream()) {
            return in.readAllBytes();
        }
    }

    private JsonObject lastOrder() {
        // The most recently added order is the last element of the orders table.
        JsonArray orders = server.table("orders");
        return orders.get(orders.size() - 1).getAsJsonObject();
    }
}
