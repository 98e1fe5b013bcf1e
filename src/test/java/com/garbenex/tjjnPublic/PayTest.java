/*
 * Drives the query, bill, online-payment and invoice screens as user 13800000001, reaching each
 * through a helper that logs in and follows a main-page entry, then reading rendered list rows,
 * dialogs and toasts. Where a case needs a different balance, the server's payment row is edited
 * before login. One test makes a route block on a latch so that the screen can be recreated while
 * a request is pending. List rows are read through row, which first waits for the list's adapter,
 * because rows only arrive with a server reply.
 */
package com.garbenex.tjjnPublic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garbenex.tjjnPublic.activity.*;
import com.garbenex.tjjnPublic.alipay.PayActivity;
import com.garbenex.tjjnPublic.config.Config;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.CompanyServer;

/** Query, bills, payment and invoices, as u1 whose default room 100001 owes 2199.50 - 1000.00 for 2025. */
public class PayTest extends AppScreens {

    @Test
    public void informationQueryShowsMaskedProfileAndDefaultRoom() {
        Activity_chaxun hub = queryHub();
        click(hub, R.id.tv_xxcx);
        Activity_Query query = next(hub, Activity_Query.class);
        assertEquals("138****0001", text(query, R.id.activity_query_textview_mobile));
        assertEquals("370102********1234", text(query, R.id.activity_query_textview_certificate));
        // The expected register time is formatted from the same millisecond value with the default
        // time zone, so the assertion holds in whichever zone the tests run.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1694577600000L)),
                text(query, R.id.activity_query_textview_registertime));
        click(query, R.id.activity_query_binding);
        // Binding rows appear only after the binding button is pressed; contains is used because
        // the row carries more text than these three lines.
        assertTrue(row(query, R.id.activity_query_binding_listview, 0).contains("0100001\n历下区泉城路1号3单元201\n泉城中学"));
    }

    @Test
    public void billShowsLedgerAndPaymentRecordsOfTheDefaultRoom() {
        Activity_chaxun hub = queryHub();
        click(hub, R.id.tv_zdcx);
        Activity_Bill bill = next(hub, Activity_Bill.class);
        // Row 0 of the ledger belongs to the default room; per the class note, its last two
        // amounts are the amount owed and the amount paid.
        assertEquals("2025\n采暖费\n王建国\n历下区泉城路1号3单元201\n96.5\n23.00\n2199.50\n1000.00\n", row(bill, R.id.activity_bill_history_listview, 0));
        click(bill, R.id.activity_bill_pay);
        // Payment records are a separate list, filled only after the pay tab is clicked.
        assertEquals("2024\n采暖费\n王建国\n历下区泉城路1号3单元201\n2219.50\n2024-11-10\n", row(bill, R.id.activity_bill_pay_listview, 0));
    }

    @Test
    public void onlinePaymentSendsArrearsInWholeFenAndEveryChannelEndsUnpaid() {
        server.find("payments", "id", "p2").addProperty("jkje", "1142.15"); // leaves 1057.35 owed
        Activity_MainPage main = logIn("13800000001", "123456");
        click(main, R.id.ll_chargeOnline);
        Activity_Pay pay = next(main, Activity_Pay.class);
        // With 1142.15 paid against 2199.50, the row shows 1142.15 as paid and 2199.50 - 1142.15 =
        // 1057.35 as remaining.
        assertTrue(row(pay, R.id.activity_pay_listview, 0).contains("2025\n采暖费\n王建国\n历下区泉城路1号3单元201\n96.5\n23.00\n2199.50\n1142.15\n20.00\n0.00\n1057.35\n2219.50"));
        click(pay, R.id.ll_wechatPay);
        // The ll_wechatPay button answers synchronously with a toast, so the latest toast can be
        // read at once.
        assertEquals("此模块正在建设中", ShadowToast.getTextOfLatestToast());
        click(pay, R.id.ll_aliPay);
        // The ll_aliPay and ll_YLPay channels reply after background work, hence the waits; both
        // end in a cancellation rather than a payment.
        waitForToast("您取消了支付");
        click(pay, R.id.ll_YLPay);
        waitUntil("result dialog", () -> "用户取消了支付".equals(dialogMessage()));
        // The order saved on the server for the 银联 channel carries the remaining 1057.35, not the
        // full ledger amount.
        assertEquals("1057.35", server.find("orders", "channel", "银联").get("money").getAsString());
        assertEquals(3, server.table("payments").size());
    }

    @Test
    public void rotatingDuringTheBindingQueryClosesItsLoadingDialog() throws Exception {
        // The route parks the binding-query request on this latch for up to ten seconds, so the
        // loading dialog stays up while the activity is recreated. If the latch is never released,
        // the handler still fails after the timeout.
        CountDownLatch answer = new CountDownLatch(1);
        server.route("/access/api/appUserBindDefault", r -> {
            answer.await(10, TimeUnit.SECONDS);
            return CompanyServer.fail("查询超时");
        });
        Activity_chaxun hub = queryHub();
        click(hub, R.id.tv_xxcx);
        Activity_Query query = next(hub, Activity_Query.class);
        click(query, R.id.activity_query_binding);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Recreating destroys the query screen while its request is pending; idling the main
        // looper runs the teardown so the dialog can close.
        query.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
        // Releasing the latch lets the failed reply arrive after the rotation, and its error toast
        // must still appear.
        answer.countDown();
        waitForToast("查询超时");
    }

    @Test
    public void paymentButtonsWithNothingOwedSayThereAreNoArrears() {
        // Setting the paid amount equal to the 2199.50 owed leaves 2199.50 - 2199.50 = 0, so each
        // channel refuses before starting.
        server.find("payments", "id", "p2").addProperty("jkje", "2199.50");
        Activity_MainPage main = logIn("13800000001", "123456");
        click(main, R.id.ll_chargeOnline);
        Activity_Pay pay = next(main, Activity_Pay.class);
        for (int id : new int[]{R.id.ll_wechatPay, R.id.ll_aliPay, R.id.ll_YLPay}) {
            // Resetting toasts per button keeps one button's toast from satisfying the next
            // button's check.
            ShadowToast.reset();
            click(pay, id);
            assertEquals("没有欠费记录！", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void paymentTestButtonShowsTheUnpaidResult() {
        Activity_MainPage main = startApp();
        // The click handler is invoked directly, with null in place of the clicked view.
        main.activity_homepage_button_test(null);
        PayActivity pay = next(main, PayActivity.class);
        // The views are reached by position under the content root: child 0 is clicked to pay, and
        // child 1 must then show the result text.
        ViewGroup root = (ViewGroup) ((ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(0).performClick();
        waitForToast("支付失败6001");
        assertEquals("支付失败6001（用户取消）\n", describe(root.getChildAt(1)));
    }

    @Test
    public void invoiceIsAppliedForAndSentByEmail() {
        Activity_FPYW fpyw = invoices();
        click(fpyw, R.id.tv_fpsq);
        Activity_Ticket_Apply apply = next(fpyw, Activity_Ticket_Apply.class);
        // Records come from the server, so the list is read only once its adapter is set; position
        // 1 is then clicked.
        waitUntil("records", () -> list(apply, R.id.activity_ticket_apply_listview).getAdapter() != null);
        ListView list = list(apply, R.id.activity_ticket_apply_listview);
        list.performItemClick(null, 1, 1);
        // Clicking a record loads its details, and the apply button is pressed only once they show
        // 未开票.
        waitUntil("record", () -> text(apply, R.id.activity_ticket_apply_textview_info).contains("开票状态：未开票"));
        apply.activity_ticket_apply_button(null);
        // The issued invoice is recognised by the extraction code appearing in the info text,
        // before the email screen is opened.
        waitUntil("invoice", () -> text(apply, R.id.activity_ticket_apply_textview_info).contains("提取码："));
        apply.activity_ticket_apply_button_email(null);
        Activity_Ticket_To_Email email = next(apply, Activity_Ticket_To_Email.class);
        type(email, R.id.activity_ticket_to_email_edittext_dz, "wang@example.com");
        email.activity_ticket_to_email_button(null);
        // Sending first asks for confirmation in a dialog; its yes button starts the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.activity_dialog_button_yes).performClick();
        waitForToast("电子发票已发送至wang@example.com");
        assertTrue(email.isFinishing());
    }

    @Test
    public void invoiceDownloadAndEmailRefuseEmptyOrWrongFields() throws Exception {
        Activity_FPYW fpyw = invoices();
        click(fpyw, R.id.tv_fpxz);
        Activity_Ticket_Download download = next(fpyw, Activity_Ticket_Download.class);
        // An empty code is refused before any request is made, so the toast can be read
        // immediately.
        download.activity_ticket_download_button(null);
        assertEquals("提取码不能为空！", ShadowToast.getTextOfLatestToast());
        type(download, R.id.activity_ticket_download_edittext_tqm, "11111111");
        download.activity_ticket_download_button(null);
        // An unknown code reaches the server and fails there, so this toast needs a wait.
        waitForToast("提取码不存在！");
        type(download, R.id.activity_ticket_download_edittext_tqm, "58236014");
        download.activity_ticket_download_button(null);
        waitForToast("下载成功！");
        // A successful download writes the PDF under Config.PDFPATH, named after the code, and its
        // text stream must draw that extraction code.
        assertTrue(new String(Files.readAllBytes(new File(Config.PDFPATH, "58236014.pdf").toPath())).contains("(Extraction code 58236014) Tj"));
        download.activity_ticket_download_button_email(null);
        Activity_Ticket_To_Email email = next(download, Activity_Ticket_To_Email.class);
        // The email screen validates locally, first an empty address and then "wang@example", each
        // refused with an immediate toast.
        email.activity_ticket_to_email_button(null);
        assertEquals("邮箱地址不能为空！", ShadowToast.getTextOfLatestToast());
        type(email, R.id.activity_ticket_to_email_edittext_dz, "wang@example");
        email.activity_ticket_to_email_button(null);
        assertEquals("邮箱地址格式不正确！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Logs in as the default user and opens the query hub from the main page; both query tests
     * start here.
     */
    private Activity_chaxun queryHub() {
        Activity_MainPage main = logIn("13800000001", "123456");
        click(main, R.id.ll_informationQuery);
        return next(main, Activity_chaxun.class);
    }

    /**
     * Logs in as the default user and opens the invoice hub, from which apply and download are
     * reached.
     */
    private Activity_FPYW invoices() {
        Activity_MainPage main = logIn("13800000001", "123456");
        click(main, R.id.ll_applyTicket);
        return next(main, Activity_FPYW.class);
    }

    private ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    /** What row i of a list shows, once the list has rows. */
    private String row(Activity a, int id, int i) {
        // Rows exist only once the server reply has set an adapter, so reading earlier would meet
        // a null adapter.
        waitUntil("rows", () -> list(a, id).getAdapter() != null);
        ListView l = list(a, id);
        // Row i is built fresh from the adapter with no view to recycle, then flattened to text by
        // describe; i must be below the adapter's count.
        return describe(l.getAdapter().getView(i, null, l));
    }

    private static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null until an alert dialog has appeared, so waitUntil can poll it; the message
        // is turned into a string for comparison.
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }
}
