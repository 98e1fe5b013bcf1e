/*
 * Drives the business-handling screens as u1, from the hub or the main page's tiles through to the
 * form that posts an application, and then checks the newest row of the server's
 * "businessApplications" table with fields. Helpers pick rows from Activity_Select_List, sign an
 * Activity_Contract, take camera photos as a tiny bitmap and feed a gallery pick that has no file
 * path. Each child's own result code and intent go back to its caller through returnTo, so the
 * caller reacts as it would on a device. settled waits until the latest dialog, which the screens
 * use while loading, has closed. Second requests for the same room check the server's refusals of
 * duplicates.
 */
package com.garbenex.tjjnPublic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenex.tjjnPublic.activity.*;
import com.garbenex.tjjnPublic.config.Config;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;

import standin.CompanyServer;

/** Business handling: hub, derate, my flows, transfer, widow derate, stop/resume heating, other business. */
public class BusinessTest extends AppScreens {

    /**
     * Every successful submission ends with this toast.
     */
    private static final String SENT = "申请已提交，请等待审核";

    @Test
    public void hubLeadsToTheOfficeNoticeOfTheRoomsStation() {
        Activity_YWBL hub = hub();
        click(hub, R.id.tv_ghyw);
        ActivityTransfer transfer = next(hub, ActivityTransfer.class);
        type(transfer, R.id.activity_transfer_button_edittext_yhkh, "0200001");
        transfer.activity_transfer_button_yyzbl(null);
        // Card 0200001 belongs to a room whose station office the notice must show.
        Activity_Handle_Notice notice = opened(transfer, Activity_Handle_Notice.class);
        settled();
        assertEquals("经四路营业站办理业务 市中区经四路200号 0531-86000002", text(notice, R.id.tv_companyName) + " "
                + text(notice, R.id.tv_address) + " " + text(notice, R.id.tv_phone));
    }

    @Test
    public void derateIsSentOnceForABoundRoom() {
        Activity_YWBL hub = hub();
        click(hub, R.id.tv_rfjm);
        Activity_Derate derate = next(hub, Activity_Derate.class);
        // Submitting before any room is chosen gives the missing-card toast.
        click(derate, R.id.activity_khfw_button);
        waitForToast("请填写用户卡号");
        click(derate, R.id.ll_yhkh);
        // Row 0 of the selection list is the first bound room; settled waits for the server's
        // check of it.
        pick(derate, 0);
        settled();
        type(derate, R.id.et_lxfs, "0531-88888888");
        photo(derate, R.id.iv_picture2);
        // The failed pick only warns and keeps the camera photo already in slot 2, so the
        // submission still carries a picture.
        pickWithoutPath(derate, R.id.iv_picture2);
        click(derate, R.id.activity_khfw_button);
        confirm();
        waitForToast(SENT);
        assertTrue(derate.isFinishing());
        // Type code 3 for derate, then the picked card, the user id and stored mobile, the typed
        // contact number and the user's name.
        assertEquals("3 0100001 u1 13800000001 0531-88888888 王建国",
                fields(last(), "ywlx", "yhkh", "userid", "lxdha", "lxdhb", "lxr"));

        click(hub, R.id.tv_rfjm);
        Activity_Derate again = next(hub, Activity_Derate.class);
        click(again, R.id.ll_yhkh);
        pick(again, 0);
        // Picking the same room again is refused at once, before any form is filled.
        waitForToast("该用户已有减免申请正在办理，请勿重复申请！");
    }

    @Test
    public void myFlowsShowProgressAndTakeTheDerateReply() {
        server.find("businessApplications", "id", "j1").remove("fjxddz"); // no result sheet yet
        Activity_MainPage main = logIn("13800000001", "123456");
        click(main, R.id.ll_MyFlow);
        Activity_MyFlow flows = next(main, Activity_MyFlow.class);
        ListView list = flows.findViewById(R.id.activity_mymessage_listview);
        waitUntil("flows", () -> list.getCount() > 0);
        // A row reads flow kind, card and state, each followed by a newline.
        assertEquals("减免申请\n0100002\n协商中\n", row(list, 0));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Activity_MyFlow_Info info = next(flows, Activity_MyFlow_Info.class);
        settled();
        assertEquals("停供申请 提交申请 停供完成", text(info, R.id.tv_title) + " " + text(info, R.id.tv_start) + " "
                + text(info, R.id.tv_end));

        // The operation button inside row 0 opens the derate reply screen for that flow.
        list.getAdapter().getView(0, null, list).findViewById(R.id.activity_textview_operation).performClick();
        Activity_MyFlow_Derate reply = next(flows, Activity_MyFlow_Derate.class);
        settled();
        reply.ib_derate(null); // the gallery takes no picture here
        waitForToast("图片保存失败");
        reply.activity_myflow_derate_no(null);
        // Answering no without a note is refused until one is typed.
        waitForToast("请填写协商备注！");
        type(reply, R.id.et_xsbz, "测温单日期有误");
        reply.activity_myflow_derate_no(null);
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.activity_dialog_button_no).performClick();
        // Pressing no in the dialog only dismisses it; nothing is sent until the second try is
        // confirmed.
        assertTrue(shadowOf(ask).hasBeenDismissed());
        reply.activity_myflow_derate_no(null);
        confirm();
        waitForToast("协商备注已提交，请等待重新审核");
        // The server row moves back to review and stores the note.
        assertEquals("审核中 测温单日期有误", fields(server.find("businessApplications", "id", "j1"), "ywzt", "xsbz"));
        returnTo(flows, reply);
        // The list reloads after the result comes back and shows the new state.
        waitUntil("reload", () -> row(list, 0).equals("减免申请\n0100002\n审核中\n"));
    }

    @Test
    public void transferTileChecksTheCardAndSendsTheTransfer() {
        Activity_MainPage main = logIn("13800000001", "123456");
        click(main, R.id.ll_Transfer);
        ActivityTransfer transfer = next(main, ActivityTransfer.class);
        transfer.activity_transfer_button_xsbl(null);
        // The transfer check needs a card before it starts anything.
        waitForToast("请填写用户卡号！");
        type(transfer, R.id.activity_transfer_button_edittext_yhkh, "0100001");
        transfer.activity_transfer_button_xsbl(null);
        Activity_SQGH sqgh = opened(transfer, Activity_SQGH.class);
        // The transfer screen shows the card's registered address.
        assertEquals("历下区泉城路1号3单元201", text(sqgh, R.id.activity_sqgh_button_textview_yrdz));
        sqgh.activity_sqgh_button_ok(null);
        Activity_SQGH_Info form = next(sqgh, Activity_SQGH_Info.class);
        form.activity_sqgh_info_button_ok(null);
        // Submitting before the contract has been read is refused.
        waitForToast("请勾选已阅读！");
        form.activity_sqgh_info_textview_ht(null);
        // Opening and committing the contract returns a result that marks the form as read.
        signContract(form, "业务办理协议");
        type(form, R.id.activity_sqgh_info_button_edittext_yhmc, "张三");
        type(form, R.id.activity_sqgh_info_button_edittext_lxdh, "13900000009");
        type(form, R.id.activity_sqgh_info_button_edittext_sfzh, "37010219900101123X");
        // Each of the four photo slots gets a camera picture.
        for (int slot : new int[] {R.id.iv_picture1, R.id.iv_picture2, R.id.iv_card1, R.id.iv_card2}) photo(form, slot);
        pickWithoutPath(form, R.id.iv_picture1);
        form.activity_sqgh_info_button_ok(null);
        confirm();
        waitForToast(SENT);
        returnTo(sqgh, form);
        // The form's result also finishes the transfer screen.
        assertTrue(sqgh.isFinishing());
        // Type code 5, with the new holder's name and ID number.
        assertEquals("5 0100001 u1 张三 37010219900101123X", fields(last(), "ywlx", "yhkh", "userid", "newyhmc", "sfzh"));
    }

    @Test
    public void widowTileOffersTheFormAndSendsTheDerate() throws Exception {
        Activity_MainPage main = logIn("13800000001", "123456");
        click(main, R.id.ll_Widow);
        ActivityWidow widow = next(main, ActivityWidow.class);
        click(widow, R.id.ll_chooseHouse);
        pick(widow, 0);
        assertEquals("已验证", text(widow, R.id.tv_yzzt));
        click(widow, R.id.btn_sure);
        ActivityWidow_Info info = next(widow, ActivityWidow_Info.class);
        info.activity_window_info_xz(null);
        // The download button starts a view intent for the form document.
        String doc = shadowOf(info).getNextStartedActivity().getDataString();
        // The document URL is the server base with "/system-charge" replaced by the document's
        // path.
        assertEquals(server.base().replace("/system-charge", "/ownercard/LGBYSZM.doc"), doc);
        // Fetches the URL to prove that the server serves a non-empty file.
        try (InputStream in = new URL(doc).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
        info.activity_window_info_xsbl(null);
        Activity_YSJM form = opened(info, Activity_YSJM.class);
        form.activity_ysjm_button_ok(null);
        // The phone number is the first field checked.
        waitForToast("请输入联系电话！");
        type(form, R.id.activity_ysjm_button_edittext_lxdh, "13900000009");
        type(form, R.id.activity_ysjm_button_edittext_qjdz, "泉城路1号");
        photo(form, R.id.iv_picture1);
        pickWithoutPath(form, R.id.iv_picture1);
        form.activity_ysjm_button_ok(null);
        confirm();
        waitForToast(SENT);
        returnTo(info, form);
        assertTrue(info.isFinishing());
        // Type code 4, with the typed address.
        assertEquals("4 0100001 u1 泉城路1号", fields(last(), "ywlx", "yhkh", "userid", "qjdz"));
    }

    @Test
    public void stopHeatingIsSentOnceWithItsContract() {
        Activity_YWBL hub = hub();
        click(hub, R.id.tv_grbt);
        Activity_Online_Handle_Stop stop = next(hub, Activity_Online_Handle_Stop.class);
        click(stop, R.id.btn_commit);
        // Committing before a room is chosen is refused.
        waitForToast("请选择您要停供你的用户");
        Activity_ReportStop report = report(stop, 0);
        click(report, R.id.rl_zxbl);
        Activity_Stop_Heat_Addition form = next(report, Activity_Stop_Heat_Addition.class);
        click(form, R.id.btn_commit);
        waitForToast("请填写联系方式");
        type(form, R.id.et_phone, "13900000009");
        click(form, R.id.btn_commit);
        // The contract must be read before the form is sent.
        waitForToast("请阅读合同并确认");
        click(form, R.id.tv_Contract);
        signContract(form, "报停供热协议");
        click(form, R.id.btn_commit);
        waitForToast(SENT);
        // Type code 1; the house and card numbers come from the picked room.
        assertEquals("1 0100001 u1 13900000009 H100001 C100001",
                fields(last(), "ywlx", "yhkh", "userid", "lxdh", "housebh", "cardbh"));

        Activity_ReportStop refused = report(stop, 0);
        // A second stop for the same room is refused on the report screen, and the online button
        // is hidden.
        assertEquals("该用户已申请停供，请勿重复申请！", text(refused, R.id.tv_message));
        assertEquals(View.GONE, refused.findViewById(R.id.rl_zxbl).getVisibility());
    }

    @Test
    public void resumeHeatingIsForAStoppedRoomOnly() {
        Activity_YWBL hub = hub();
        click(hub, R.id.tv_hfgr);
        Activity_Online_Handle_Recover resume = next(hub, Activity_Online_Handle_Recover.class);
        Activity_ReportStop refused = report(resume, 0);
        // Room 0 is not stopped, so resuming it is refused; room 1 is stopped and goes through.
        assertEquals("该用户未办理停供，无需申请恢复供热！", text(refused, R.id.tv_message));
        assertEquals(View.GONE, refused.findViewById(R.id.rl_zxbl).getVisibility());
        Activity_ReportStop report = report(resume, 1);
        assertEquals("恢复供热", text(report, R.id.tv_Title));
        click(report, R.id.rl_zxbl);
        Activity_Stop_Heat_Addition form = next(report, Activity_Stop_Heat_Addition.class);
        type(form, R.id.et_phone, "0531-88888888");
        click(form, R.id.tv_Contract);
        signContract(form, "恢复供热协议");
        click(form, R.id.btn_commit);
        waitForToast(SENT);
        // Type code 2, for the stopped room's card and house.
        assertEquals("2 0100002 u1 H100002", fields(last(), "ywlx", "yhkh", "userid", "housebh"));
    }

    @Test
    public void otherBusinessPicksCompanyAndAreaAndSendsThePapers() {
        Activity_YWBL hub = hub();
        click(hub, R.id.tv_blbj);
        ActivityRepair repair = next(hub, ActivityRepair.class);
        repair.activity_repair_button_xsbl(null);
        // The company must be chosen before anything else.
        waitForToast("请选择公司！");
        repair.activity_repair_textview_gs(null);
        pick(repair, 0);
        repair.activity_repair_textview_xq(null);
        ActivityRepair_XQ xq = next(repair, ActivityRepair_XQ.class);
        type(xq, R.id.activity_repair_xq_edittext, "花园");
        // Searching "花园" lists the areas whose names match.
        click(xq, R.id.btn_sure);
        settled();
        ListView areas = xq.findViewById(R.id.activity_repair_xq_customlistview);
        // Clicking a row finishes the area screen with the chosen area as its result.
        areas.performItemClick(areas.getAdapter().getView(0, null, areas), 0, 0);
        returnTo(repair, xq);
        assertEquals("历下分公司 泉城花园", text(repair, R.id.activity_repair_textview_gs) + " "
                + text(repair, R.id.activity_repair_textview_xq));
        repair.activity_repair_button_xsbl(null);
        Activity_BLBJ form = next(repair, Activity_BLBJ.class);
        form.activity_blbj_textview_ht(null);
        signContract(form, "业务办理协议");
        photo(form, R.id.iv_picture1);
        photo(form, R.id.iv_card1);
        pickWithoutPath(form, R.id.iv_card1);
        form.activity_blbj_button_ok(null);
        confirm();
        waitForToast(SENT);
        assertTrue(form.isFinishing());
        // The camera photo reaches the server as a non-empty house picture.
        assertFalse(last().get("housePic1").getAsString().isEmpty());
    }

    @Test
    public void areaListLoadsTheNextPageAfterAFailedLoad() throws Exception {
        Activity_YWBL hub = hub();
        click(hub, R.id.tv_blbj);
        ActivityRepair repair = next(hub, ActivityRepair.class);
        repair.activity_repair_textview_gs(null);
        pick(repair, 0);
        repair.activity_repair_textview_xq(null);
        ActivityRepair_XQ xq = next(repair, ActivityRepair_XQ.class);
        addAreas(server); // 31 areas: a full first page of 30 and one more
        type(xq, R.id.activity_repair_xq_edittext, "花园");
        click(xq, R.id.btn_sure);
        settled();
        ListView areas = xq.findViewById(R.id.activity_repair_xq_customlistview);
        // Footer rows are left out of the count; a full first page holds 30 areas.
        assertEquals(30, areas.getCount() - areas.getFooterViewsCount());
        // With the server stopped, loading the next page fails.
        server.stop();
        // The last adapter position is the footer, whose first child is the load-more text.
        TextView more = (TextView) ((ViewGroup) areas.getAdapter().getView(areas.getCount() - 1, null, areas)).getChildAt(0);
        more.performClick();
        settled();
        // After the failed load the footer offers loading again.
        assertEquals("加载更多", more.getText().toString());
        CompanyServer back = CompanyServer.start(0);
        try {
            addAreas(back);
            // The app reads the server URL from preferences, so the new server's base is stored
            // before retrying.
            prefs().edit().putString(Config.ServerURL, back.base()).commit();
            more.performClick();
            settled();
            // The retry fetches page two, which holds the 31st area.
            assertEquals(31, areas.getCount() - areas.getFooterViewsCount());
        } finally {
            back.stop();
        }
    }

    private static void addAreas(CompanyServer s) {
        for (int i = 1; i <= 30; i++) {
            // Adds areas numbered 1 to 30 whose names contain "花园", all under company 01.
            s.table("residentialAreas").add(JsonParser.parseString("{grs:'G01" + (10 + i) + "',xqmc:'花园" + i + "号',fgs:'01'}"));
        }
    }

    /** A gallery pick whose provider gives no file path: the screen says so and keeps the photo it has. */
    private void pickWithoutPath(Activity a, int slot) {
        click(a, slot);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_choosePhoto).performClick();
        // The gallery intent the screen started is answered with a content URI whose provider row
        // has no path column.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, pickedWithoutPath());
        waitForToast("选取失败请重试");
    }

    private Activity_YWBL hub() {
        Activity_MainPage main = logIn("13800000001", "123456");
        // This main-page tile opens the business hub.
        click(main, R.id.ll_downloadTicket);
        return next(main, Activity_YWBL.class);
    }

    /** Picks a room on the stop/resume screen, commits and opens the report screen the check leads to. */
    private Activity_ReportStop report(Activity online, int room) {
        click(online, R.id.ll_chooseHouse);
        pick(online, room);
        click(online, R.id.btn_commit);
        return opened(online, Activity_ReportStop.class);
    }

    /** Waits until the activity has started another (the splash's permission request lies below) and opens it. */
    private <T extends Activity> T opened(Activity from, Class<T> type) {
        // Waits for a started intent that names a component without consuming anything; next then
        // opens it.
        waitUntil(type.getSimpleName(), () -> {
            Intent started = shadowOf(from).peekNextStartedActivity();
            return started != null && started.getComponent() != null;
        });
        return next(from, type);
    }

    private void pick(Activity caller, int row) {
        Activity_Select_List list = opened(caller, Activity_Select_List.class);
        ListView rows = list.findViewById(R.id.activity_select_list_listview);
        // Clicking the row finishes the list with that choice as its result.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        returnTo(caller, list);
    }

    private void signContract(Activity caller, String title) {
        Activity_Contract contract = next(caller, Activity_Contract.class);
        // The contract text loads asynchronously, so it is polled for its title.
        waitUntil("contract", () -> text(contract, R.id.tv_showContract).contains(title));
        click(contract, R.id.btn_commit);
        returnTo(caller, contract);
    }

    private void photo(Activity a, int slot) {
        // Camera permission is granted first so that the screen can go straight to the camera.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(a, slot);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_takePhoto).performClick();
        // The camera result carries a 4x4 bitmap in the "data" extra, as a thumbnail capture does.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
    }

    private void returnTo(Activity caller, Activity done) {
        assertTrue(done.isFinishing());
        // Unlike AccountTest's returned, this forwards the child's real result code and data.
        shadowOf(caller).receiveResult(new Intent(caller, done.getClass()), shadowOf(done).getResultCode(),
                shadowOf(done).getResultIntent());
    }

    /** Waits until the loading dialog is gone, i.e. the screen's request has been answered. */
    private void settled() {
        // Relies on a dialog having been shown at least once.
        waitUntil("reply", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private String row(ListView list, int i) {
        View v = list.getAdapter().getView(i, null, list);
        return line(v, R.id.activity_flow_kind) + line(v, R.id.activity_user_card) + line(v, R.id.activity_now_state);
    }

    private static String line(View v, int id) {
        return ((android.widget.TextView) v.findViewById(id)).getText() + "\n";
    }

    private JsonObject last() {
        JsonArray all = server.table("businessApplications");
        // The newest application is the last row of the table.
        return all.get(all.size() - 1).getAsJsonObject();
    }

    private static String fields(JsonObject o, String... keys) {
        StringBuilder out = new StringBuilder();
        // Values are joined with single spaces in the order of the keys.
        for (String k : keys) out.append(out.length() > 0 ? " " : "").append(o.get(k).getAsString());
        return out.toString();
    }
}
