/*
 * Drives the account screens end to end under Robolectric, each test starting from the launcher or
 * a directly built activity and talking to the CompanyServer that AppScreens starts before each
 * test. Tests type into fields, call the screens' handlers, then poll for toasts, started
 * activities or rows in the server's tables. A finished child's result is handed back by hand with
 * returned or backTo so that the parent reloads. Captcha and SMS codes are read from the server's
 * "captchas" and "smsCodes" tables, so enterCodes can only run once the captcha image has loaded.
 * Shared preferences hold the logged-in user and are checked after login, logout and password
 * changes.
 */
package com.garbenex.tjjnPublic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.garbenex.tjjnPublic.activity.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

/** The account screens: log in, register, reset and change the password, profile, mailing addresses. */
public class AccountTest extends AppScreens {

    @Test
    public void logInStoresTheUserShowsItAndSetsThePushAlias() {
        Activity_MainPage main = logIn("13800000001", "123456");
        // The header shows the nickname the server holds for u1, which differs from the real name
        // stored under LoginuserName below.
        assertEquals("老王", text(main, R.id.tv_login));
        assertEquals("u1 13800000001 王建国", prefs().getString("ID", "") + " " + prefs().getString("LoginMobile", "")
                + " " + prefs().getString("LoginuserName", ""));
        // The push alias is set by the app's push library, so success is read from the Robolectric
        // log under the "JPush" tag, where the alias u1 must appear next to the success message.
        String push = ShadowLog.getLogsForTag("JPush").toString();
        assertTrue(push, push.contains("obj=u1") && push.contains("Set tag and alias success"));
    }

    @Test
    public void registerWithCaptchaAndSmsCodeThenLogIn() {
        Activity_Login login = openLogin(startApp());
        // Handlers are called directly with a null View, so none of them may read its argument.
        login.activity_login_button_register(null);
        Activity_Register reg = next(login, Activity_Register.class);
        type(reg, R.id.activity_register_edittext_name, "小张");
        type(reg, R.id.activity_register_edittext_number, "13900000003");
        // Waits for the captcha image, types its code, asks for the SMS and types the code the
        // server recorded for this phone.
        enterCodes(reg, R.id.activity_register_button_verification, R.id.activity_register_edittext_verification, "13900000003");
        type(reg, R.id.activity_register_edittext_password, "abc123");
        type(reg, R.id.activity_register_edittext_password2, "abc123");
        reg.activity_register_button_register(null);
        waitForToast("注册成功！");
        // Checks that the register screen is finishing and delivers a cancelled result, which
        // leaves the login screen open for logInAt.
        returned(login, reg);
        logInAt(login, "13900000003", "abc123");
        assertEquals("小张", prefs().getString("LoginnickName", ""));
    }

    @Test
    public void resetForgottenPasswordLogsInWithTheNewOneOnly() {
        Activity_Login login = openLogin(startApp());
        login.activity_login_button_retrievepassword(null);
        Activity_RetrievePassword reset = next(login, Activity_RetrievePassword.class);
        type(reset, R.id.activity_retrievepassword_edittext_number, "13800000002");
        enterCodes(reset, R.id.activity_retrievepassword_button_verification,
                R.id.activity_retrievepassword_edittext_verification, "13800000002");
        type(reset, R.id.activity_retrievepassword_edittext_new, "new222");
        type(reset, R.id.activity_retrievepassword_edittext_new2, "new222");
        reset.activity_retrievepassword_button(null);
        waitForToast("重置密码成功！");
        returned(login, reset);
        type(login, R.id.activity_login_edittext_number, "13800000002");
        // The account's previous password must now be refused with the server's message, which
        // shows that the reset reached the server before the new password logs in.
        type(login, R.id.activity_login_edittext_password, "654321");
        login.activity_login_button_login(null);
        waitForToast("手机号码或密码错误！");
        logInAt(login, "13800000002", "new222");
        assertEquals("u2", prefs().getString("ID", ""));
    }

    @Test
    public void profileShowsTheUserAndLogOutOffersLoginAgain() {
        Activity_MainPage main = logIn("13800000001", "123456");
        Activity_Show_User_Information info = openProfile(main);
        assertEquals("王建国 男 370102198001011234", text(info, R.id.tv_userName) + " " + text(info, R.id.tv_gander)
                + " " + text(info, R.id.tv_number));
        click(info, R.id.btn_unLogin);
        // Confirms the logout dialog; the login screen it starts is only checked, and the main
        // page gets control back through returned.
        confirm();
        next(info, Activity_Login.class);
        returned(main, info);
        // The "?" default tells a cleared ID, stored as an empty string, apart from a missing key.
        assertEquals("", prefs().getString("ID", "?"));
        assertEquals("登录/注册", text(main, R.id.tv_login));
    }

    @Test
    public void changePasswordThenLogInWithTheNewOne() {
        Activity_MainPage main = logIn("13800000001", "123456");
        Activity_Show_User_Information info = openProfile(main);
        click(info, R.id.btn_changePassword);
        Activity_Password pw = next(info, Activity_Password.class);
        type(pw, R.id.activity_password_edittext_old, "123456");
        type(pw, R.id.activity_password_edittext_new, "abc999");
        type(pw, R.id.activity_password_edittext_new2, "abc999");
        // The password screen reuses the register layout's ids for its SMS button and field.
        enterCodes(pw, R.id.activity_register_button_verification, R.id.activity_register_edittext_verification, "13800000001");
        pw.activity_password_button(null);
        confirm();
        waitForToast("修改成功！");
        // A successful change clears the stored ID, so the next login goes through the login
        // screen that the password screen starts.
        assertEquals("", prefs().getString("ID", "?"));
        logInAt(next(pw, Activity_Login.class), "13800000001", "abc999");
        assertEquals("u1", prefs().getString("ID", ""));
    }

    @Test
    public void editedProfileIsSavedAndShownNextTime() {
        Activity_MainPage main = logIn("13800000001", "123456");
        click(main, R.id.ll_changeInformation);
        waitUntil("profile", () -> shadowOf(main).peekNextStartedActivity() != null);
        Activity_Modify modify = next(main, Activity_Modify.class);
        assertEquals("老王", text(modify, R.id.activity_modify_edittext_name));
        type(modify, R.id.activity_modify_edittext_name, "王师傅");
        type(modify, R.id.activity_modify_edittext_address, "历下区文化东路9号");
        modify.activity_modify_button_register(null);
        confirm();
        waitForToast("修改成功！");
        returned(main, modify);
        // The main page shows the new nickname only after the child's result has been delivered.
        assertEquals("王师傅", text(main, R.id.tv_login));
        Activity_Show_User_Information info = openProfile(main);
        assertEquals("王师傅 历下区文化东路9号", text(info, R.id.tv_nickName) + " " + text(info, R.id.tv_address));
    }

    @Test
    public void mailingAddressesAddModifySetDefaultAndDelete() {
        Activity_MainPage loggedOut = startApp();
        click(loggedOut, R.id.ll_mailing);
        // While logged out, the tile only warns and starts the login screen; next consumes that
        // intent before a fresh app is started for the logged-in run.
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        next(loggedOut, Activity_Login.class);
        Activity_MainPage main = logIn("13800000001", "123456");
        click(main, R.id.ll_mailing);
        waitUntil("addresses", () -> shadowOf(main).peekNextStartedActivity() != null);
        Activity_Mailing list = next(main, Activity_Mailing.class);
        // A row reads receiver, phone, default marker and address, each followed by a space where
        // describe wrote a newline, then "|".
        String old = "王建国 13800000001 [默认] 历下区泉城路1号3单元201 |";
        assertEquals(old, rows(list));
        list.activity_mailing_button_add(null);
        Activity_Mailing_Add add = next(list, Activity_Mailing_Add.class);
        String[] fields = {"张三", "13900000009", "市中区经四路8号", "250001", "张三"};
        int[] ids = {R.id.activity_mailing_add_edittext_receiver, R.id.activity_mailing_add_edittext_linktel,
                R.id.activity_mailing_add_edittext_address, R.id.activity_mailing_add_edittext_postcode,
                R.id.activity_mailing_add_edittext_postheader};
        // Values and ids pair by index: receiver, phone, address, postcode, mail header.
        for (int i = 0; i < ids.length; i++) type(add, ids[i], fields[i]);
        add.activity_mailing_button_add(null);
        // The new address is appended after the existing default row.
        backTo(list, add, "保存成功！", old + "张三 13900000009 市中区经四路8号 |");
        Activity_Mailing_Modify edit = openRow(list, 1);
        // The postcode is not shown in the list, but the edit form loads it.
        assertEquals("250001", text(edit, R.id.activity_mailing_modify_edittext_postcode));
        type(edit, R.id.activity_mailing_modify_edittext_receiver, "李四");
        edit.activity_mailing_modify_button_modify(null);
        confirm();
        backTo(list, edit, "修改成功！", old + "李四 13900000009 市中区经四路8号 |");
        edit = openRow(list, 1);
        edit.activity_mailing_modify_button_default(null);
        // Setting the default needs no confirmation; the marker moves from row 0 to row 1.
        backTo(list, edit, "设置默认成功！", "王建国 13800000001 历下区泉城路1号3单元201 |李四 13900000009 [默认] 市中区经四路8号 |");
        edit = openRow(list, 0);
        edit.activity_mailing_modify_delete(null);
        confirm();
        // Deleting row 0 leaves only the new default.
        backTo(list, edit, "删除成功！", "李四 13900000009 [默认] 市中区经四路8号 |");
    }

    @Test
    public void anEmptyRequiredFieldShowsTheScreensOwnMessage() {
        // Each screen is built directly with an empty JSON extra so that the edit screens can
        // start, and is then submitted with every field empty; the latest toast names the first
        // required field that screen checks.
        assertEquals("手机号码不能为空！", submit(Activity_Login.class, a -> a.activity_login_button_login(null)));
        assertEquals("用户昵称不能为空！", submit(Activity_Register.class, a -> a.activity_register_button_register(null)));
        assertEquals("手机号码不能为空！", submit(Activity_RetrievePassword.class, a -> a.activity_retrievepassword_button(null)));
        assertEquals("原密码不能为空！", submit(Activity_Password.class, a -> a.activity_password_button(null)));
        assertEquals("用户昵称不能为空！", submit(Activity_Modify.class, a -> a.activity_modify_button_register(null)));
        assertEquals("请填写收件人！", submit(Activity_Mailing_Add.class, a -> a.activity_mailing_button_add(null)));
        assertEquals("请填写收件人！", submit(Activity_Mailing_Modify.class, a -> a.activity_mailing_modify_button_modify(null)));
    }

    @Test
    public void wrongCodesAndPasswordsGetTheServersRefusal() {
        Activity_Register reg = Robolectric.buildActivity(Activity_Register.class).setup().get();
        type(reg, R.id.activity_register_edittext_number, "13900000003");
        // "x" is a captcha code the server refuses, so no SMS is sent.
        type(reg, R.id.et_jym, "x");
        click(reg, R.id.activity_register_button_verification);
        waitForToast("校验码错误！");
        // Each screen is closed before the next one is built.
        reg.activityback();

        Activity_RetrievePassword reset = Robolectric.buildActivity(Activity_RetrievePassword.class).setup().get();
        type(reset, R.id.activity_retrievepassword_edittext_number, "13800000002");
        enterCodes(reset, R.id.activity_retrievepassword_button_verification,
                R.id.activity_retrievepassword_edittext_verification, "13800000002");
        // Overwrites the correct SMS code after enterCodes so that only this code is wrong.
        type(reset, R.id.activity_retrievepassword_edittext_verification, "0000000");
        type(reset, R.id.activity_retrievepassword_edittext_new, "new222");
        type(reset, R.id.activity_retrievepassword_edittext_new2, "new222");
        reset.activity_retrievepassword_button(null);
        waitForToast("短信验证码错误！");
        reset.activityback();

        // The password screen reads the user id and mobile from preferences, so they are written
        // directly instead of logging in.
        prefs().edit().putString("ID", "u1").putString("LoginMobile", "13800000001").commit();
        Activity_Password pw = Robolectric.buildActivity(Activity_Password.class).setup().get();
        int[] ids = {R.id.activity_password_edittext_old, R.id.activity_password_edittext_new,
                R.id.activity_password_edittext_new2, R.id.et_jym, R.id.activity_register_edittext_verification};
        // The old password gets "000000" and every other field gets "abc999"; the expected reply
        // is the one about the old password.
        for (int id : ids) type(pw, id, id == ids[0] ? "000000" : "abc999");
        pw.activity_password_button(null);
        confirm();
        waitForToast("原密码错误！");
    }

    @Test
    public void smsCodeReachesNewerPrefixesAndItsButtonWaitsOnlyAfterASentCode() {
        // Gives u2 a mobile with a newer prefix on the server, so that the reset and password
        // screens send to it; registration uses another newer prefix.
        server.find("users", "id", "u2").addProperty("mobile", "18400000002");
        Activity_Register reg = Robolectric.buildActivity(Activity_Register.class).setup().get();
        type(reg, R.id.activity_register_edittext_number, "19900000003");
        refusedThenSent(reg, R.id.activity_register_button_verification, R.id.activity_register_edittext_verification, "19900000003");
        reg.activityback();

        Activity_RetrievePassword reset = Robolectric.buildActivity(Activity_RetrievePassword.class).setup().get();
        type(reset, R.id.activity_retrievepassword_edittext_number, "18400000002");
        refusedThenSent(reset, R.id.activity_retrievepassword_button_verification,
                R.id.activity_retrievepassword_edittext_verification, "18400000002");
        reset.activityback();

        // Removes the code recorded for this phone by the reset screen, so that enterCodes on the
        // password screen waits for a fresh one instead of reading the old row.
        server.table("smsCodes").remove(server.find("smsCodes", "phone", "18400000002"));
        prefs().edit().putString("ID", "u2").putString("LoginMobile", "18400000002").commit();
        Activity_Password pw = Robolectric.buildActivity(Activity_Password.class).setup().get();
        refusedThenSent(pw, R.id.activity_register_button_verification, R.id.activity_register_edittext_verification, "18400000002");
        pw.activityback();
    }

    private Activity_Login openLogin(Activity_MainPage main) {
        // While logged out, this tile opens the login screen.
        click(main, R.id.rl_login);
        return next(main, Activity_Login.class);
    }

    private Activity_Show_User_Information openProfile(Activity_MainPage main) {
        // While logged in, the same tile opens the profile, whose nickname arrives asynchronously.
        click(main, R.id.rl_login);
        Activity_Show_User_Information info = next(main, Activity_Show_User_Information.class);
        waitUntil("profile", () -> text(info, R.id.tv_nickName).length() > 0);
        return info;
    }

    private void logInAt(Activity_Login login, String mobile, String password) {
        type(login, R.id.activity_login_edittext_number, mobile);
        type(login, R.id.activity_login_edittext_password, password);
        login.activity_login_button_login(null);
        // The login screen finishes only after a successful reply.
        waitUntil("login", login::isFinishing);
    }

    /** Types the captcha's code and the SMS code sent to the phone, read off the stand-in as a user reads them. */
    private void enterCodes(Activity a, int smsButton, int smsField, String phone) {
        // A loaded captcha image means the server has issued a captcha; the code typed is taken
        // from its first captcha row.
        waitUntil("captcha", () -> ((ImageView) a.findViewById(R.id.iv_showCode)).getDrawable() != null);
        type(a, R.id.et_jym, server.table("captchas").get(0).getAsJsonObject().get("code").getAsString());
        click(a, smsButton);
        // Polls the server's table until it has a code for this phone.
        waitUntil("SMS code", () -> server.find("smsCodes", "phone", phone) != null);
        type(a, smsField, server.find("smsCodes", "phone", phone).get("code").getAsString());
    }

    /** A wrong captcha frees the SMS button at once; the right one sends the code and locks it for the countdown. */
    private void refusedThenSent(Activity a, int smsButton, int smsField, String phone) {
        Button button = a.findViewById(smsButton);
        waitUntil("captcha", () -> ((ImageView) a.findViewById(R.id.iv_showCode)).getDrawable() != null);
        type(a, R.id.et_jym, "x");
        click(a, smsButton);
        // After a refusal the button goes straight back to its retry text and stays clickable.
        waitUntil("SMS button free", () -> button.getText().toString().equals("重新获取"));
        assertTrue(button.isClickable());
        enterCodes(a, smsButton, smsField, phone);
        // Reaching this countdown text shows that the countdown is running, and the button is
        // locked while it lasts.
        waitUntil("countdown", () -> button.getText().toString().equals("178s后重新获取"));
        assertFalse(button.isClickable());
    }

    /** The child has finished: hands its (empty) result to the screen that started it. */
    private void returned(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        // The result is always cancelled with no data, and the intent names the child's class.
        shadowOf(parent).receiveResult(new Intent(parent, child.getClass()), Activity.RESULT_CANCELED, null);
    }

    private void backTo(Activity_Mailing list, Activity child, String toast, String shows) {
        waitForToast(toast);
        returned(list, child);
        // The list reloads asynchronously after the result, so it is polled until it matches.
        waitUntil("addresses " + shows, () -> rows(list).equals(shows));
    }

    private Activity_Mailing_Modify openRow(Activity_Mailing list, int row) {
        ((ListView) list.findViewById(R.id.activity_mailing_listview)).performItemClick(null, row, row);
        return next(list, Activity_Mailing_Modify.class);
    }

    private static String rows(Activity_Mailing list) {
        ListView view = list.findViewById(R.id.activity_mailing_listview);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < view.getCount(); i++) {
            // Each row view is built fresh from the adapter; newlines become spaces and "|" closes
            // each row.
            out.append(describe(view.getAdapter().getView(i, null, view)).replace('\n', ' ')).append('|');
        }
        return out.toString();
    }

    private <T extends Activity> String submit(Class<T> type, Consumer<T> action) {
        // The "{}" JSON extra is what the edit screens read at start.
        action.accept(Robolectric.buildActivity(type, new Intent().putExtra("json", "{}")).setup().get());
        return ShadowToast.getTextOfLatestToast();
    }
}
