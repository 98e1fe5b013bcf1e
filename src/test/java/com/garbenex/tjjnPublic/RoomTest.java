/*
 * Exercises the room screens as user 13800000001: the bound-rooms list, binding a searched room,
 * the second verification form with photos and contract, its read-only view, and unbinding.
 * Screens that open after a server reply are awaited in the started-activity queue before next
 * takes them. Robolectric does not carry a finished screen's result back to its caller, so each
 * test hands it back with receiveResult, and that return is what makes the calling list reload.
 * Server rows are edited directly to set up a case and read back to check what was stored.
 */
package com.garbenex.tjjnPublic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.garbenex.tjjnPublic.activity.Activity_Binding;
import com.garbenex.tjjnPublic.activity.Activity_Binding_Again;
import com.garbenex.tjjnPublic.activity.Activity_Binding_Info;
import com.garbenex.tjjnPublic.activity.Activity_Contract;
import com.garbenex.tjjnPublic.activity.Activity_MainPage;
import com.garbenex.tjjnPublic.activity.Activity_Unbundling;
import com.garbenex.tjjnPublic.activity.Activity_Unbundling_Info;
import com.garbenex.tjjnPublic.activity.ShowBindInformationActivity;
import com.garbenex.tjjnPublic.activity.ShowHousePicActivity;
import com.garbenex.tjjnPublic.activity.ShowImageActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The room screens: bound rooms, binding, second verification, viewing it, unbinding. */
public class RoomTest extends AppScreens {

    @Test
    public void boundRoomsListShowsDefaultFirstAndSavesNewDefault() {
        Activity_Binding rooms = openRooms();
        // Row 0 must be the default room together with its marker.
        assertEquals("0100001\n[默认]", row(rooms, 0, "bh") + "\n" + row(rooms, 0, "mr"));
        // Clicking row 1 asks for confirmation before the default changes.
        rowView(rooms, 1, R.id.activity_binding_item_linearlayout).performClick();
        confirm();
        waitForToast("设置默认房间成功");
        // After the success toast the list reloads, and the newly default room must move to row 0.
        waitUntil("reloaded list", () -> "0100002".equals(row(rooms, 0, "bh")));
        assertEquals("[默认]", row(rooms, 0, "mr"));
        // The server row b2 must now carry defaultState 1.
        assertEquals("1", server.find("bindings", "id", "b2").get("defaultState").getAsString());
    }

    @Test
    public void searchedRoomIsBoundAndAppearsInList() {
        Activity_Binding rooms = openRooms();
        type(rooms, R.id.activity_binding_edittext_code, "0200001");
        // This field holds the holder's name, as the 请填写姓名 check in the next test shows.
        type(rooms, R.id.activity_binding_edittext_password, "李红");
        rooms.activity_binding_button(null);
        // The search is answered by the server, and its result screen is awaited in the
        // started-activity queue.
        waitUntil("search", () -> shadowOf(rooms).peekNextStartedActivity() != null);
        Activity_Binding_Info info = next(rooms, Activity_Binding_Info.class);
        assertEquals("市中区经四路8号2单元301", text(info, R.id.activity_binding_info_textview_address));
        info.activity_binding_info_button(null);
        confirm();
        waitUntil("bound", info::isFinishing);
        // The finished info screen's return is delivered by hand; even a cancelled result makes
        // the list reload.
        shadowOf(rooms).receiveResult(new Intent(rooms, Activity_Binding_Info.class), Activity.RESULT_CANCELED, null);
        // The reload must bring the count from 2 to 3 and place the new room at position 2.
        waitUntil("reloaded list", () -> rooms.<RecyclerView>findViewById(R.id.recyclerView).getAdapter().getItemCount() == 3);
        assertEquals("0200001", row(rooms, 2, "bh"));
    }

    @Test
    public void bindingRefusesEmptyFieldsUnknownCustomerAndRoomAlreadyBound() {
        Activity_Binding rooms = openRooms();
        // Empty fields are checked in order, card first and then name, and both toasts come
        // synchronously.
        rooms.activity_binding_button(null);
        assertEquals("请填写用户卡号！", ShadowToast.getTextOfLatestToast());
        type(rooms, R.id.activity_binding_edittext_code, "0100001");
        rooms.activity_binding_button(null);
        assertEquals("请填写姓名！", ShadowToast.getTextOfLatestToast());
        type(rooms, R.id.activity_binding_edittext_password, "李红");
        // A name that does not match the card passes the local checks and is refused by the
        // server.
        rooms.activity_binding_button(null);
        waitForToast("用户卡号或用户名错误！");
        type(rooms, R.id.activity_binding_edittext_password, "王建国");
        // With the right name the search succeeds, but binding is refused because this user
        // already has the room.
        rooms.activity_binding_button(null);
        waitUntil("search", () -> shadowOf(rooms).peekNextStartedActivity() != null);
        Activity_Binding_Info info = next(rooms, Activity_Binding_Info.class);
        info.activity_binding_info_button(null);
        confirm();
        waitForToast("您已绑定该房间！");
    }

    @Test
    public void secondVerificationUploadsPhotosWithContractAndPutsRoomUnderReview() {
        // With isbind set to 3 on b2, the verify button of row 1 leads to the second verification
        // form.
        server.find("bindings", "id", "b2").addProperty("isbind", "3");
        Activity_Binding rooms = openRooms();
        Activity_Binding_Again again = verify(rooms, 1, Activity_Binding_Again.class);
        again.findViewById(R.id.tv_showDemo).performClick();
        ShowHousePicActivity samples = next(again, ShowHousePicActivity.class);
        // The sample photos load asynchronously through Picasso, so each of the three is awaited.
        waitUntil("sample photos", () -> loaded(samples, R.id.iv_picOne) && loaded(samples, R.id.iv_picTwo) && loaded(samples, R.id.iv_picThree));

        // Camera permission is granted so that the take-photo choice can start the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        for (int id : new int[]{R.id.iv_picture1, R.id.iv_picture2, R.id.iv_card1, R.id.iv_card2}) takePhoto(again, id);
        // Commit opens the agreement dialog, whose contract link starts Activity_Contract with
        // htlx 0.
        click(again, R.id.btn_commit);
        Dialog agreement = ShadowDialog.getLatestDialog();
        agreement.findViewById(R.id.tv_Contract).performClick();
        Intent toContract = shadowOf(again).peekNextStartedActivity();
        assertEquals("0", toContract.getStringExtra("htlx"));
        Activity_Contract contract = next(again, Activity_Contract.class);
        // The contract text is loaded with room b2's holder and address before it can be accepted.
        waitUntil("contract", () -> text(contract, R.id.tv_showContract).contains("乙方：王建国（历下区和平路5号1单元502）"));
        click(contract, R.id.btn_commit);
        // The contract's result intent is handed back with RESULT_OK; without it the form refuses
        // with 请阅读合同, as the next test shows.
        shadowOf(again).receiveResult(toContract, Activity.RESULT_OK, shadowOf(contract).getResultIntent());
        agreement.findViewById(R.id.btn_beSure).performClick();
        waitForToast("提交成功，请等待审核！");
        assertTrue(again.isFinishing());
        // The server stores the verification under the binding id b2.
        assertEquals("王建国", server.find("verifications", "id", "b2").get("name").getAsString());
        byte[] photo = server.files.get("/hxUploadFiles/verify/b2/cardPic2.jpg").body;
        // An uploaded card photo must start with the JPEG start-of-image bytes 0xFF 0xD8, which
        // read 255 216 in decimal.
        assertEquals("JPEG", "255 216", (photo[0] & 0xFF) + " " + (photo[1] & 0xFF));

        // The current adapter is kept so that the reload can be recognised by a new adapter
        // instance.
        Object shown = rooms.<RecyclerView>findViewById(R.id.recyclerView).getAdapter();
        shadowOf(rooms).receiveResult(new Intent(rooms, Activity_Binding_Again.class), Activity.RESULT_CANCELED, null);
        waitUntil("reloaded list", () -> rooms.<RecyclerView>findViewById(R.id.recyclerView).getAdapter() != shown);
        // Pressing verify on the same row now yields the already-submitted toast instead of the
        // form.
        verifyButton(rooms, 1);
        waitForToast("你已经提交过审核，请等待审核结果");
    }

    @Test
    public void verificationChecksRequiredFieldsPhotosAndContractAndKeepsPhotoOnPathlessPick() {
        // With isbind 0, row 1 also leads to the form.
        server.find("bindings", "id", "b2").addProperty("isbind", "0");
        Activity_Binding_Again again = verify(openRooms(), 1, Activity_Binding_Again.class);
        // The phone field is cleared first; the refusals then come in order: empty phone,
        // malformed phone, missing ownership photos, missing ID photos, unread contract.
        type(again, R.id.et_phone, "");
        click(again, R.id.btn_commit);
        assertEquals("请填写用户电话", ShadowToast.getTextOfLatestToast());
        type(again, R.id.et_phone, "12345");
        click(again, R.id.btn_commit);
        assertEquals("请填写正确的用户电话", ShadowToast.getTextOfLatestToast());
        // "12345" is refused while 0531-88888888 passes, moving the check on to the photos.
        type(again, R.id.et_phone, "0531-88888888");
        click(again, R.id.btn_commit);
        assertEquals("请添加房屋权属证明", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        takePhoto(again, R.id.iv_picture1);
        takePhoto(again, R.id.iv_picture2);
        // Re-picking picture2 from the gallery with a result that has no file path fails with a
        // toast.
        click(again, R.id.iv_picture2);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_choosePhoto).performClick();
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), Activity.RESULT_OK, pickedWithoutPath());
        assertEquals("选取失败请重试", ShadowToast.getTextOfLatestToast());
        // The next refusal concerns the ID photos, which shows that picture2 kept its earlier
        // photo after the failed pick.
        click(again, R.id.btn_commit);
        assertEquals("请添加身份证照片", ShadowToast.getTextOfLatestToast());
        takePhoto(again, R.id.iv_card1);
        takePhoto(again, R.id.iv_card2);
        click(again, R.id.btn_commit);
        // Confirming without a returned contract result is refused.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_beSure).performClick();
        assertEquals("请阅读合同", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void verifiedRoomShowsStoredPhotosThatOpenFullScreen() {
        // Row 0 (b1) opens the read-only view instead of the form.
        ShowBindInformationActivity shown = verify(openRooms(), 0, ShowBindInformationActivity.class);
        assertEquals("王建国", text(shown, R.id.tv_yhxm));
        waitUntil("stored photos", () -> loaded(shown, R.id.iv_HousePic1) && loaded(shown, R.id.iv_CardPic2));
        click(shown, R.id.iv_CardPic2);
        ShowImageActivity image = next(shown, ShowImageActivity.class);
        // The full-screen screen receives the stored photo's URL, built from the server base and
        // the path under b1.
        assertEquals(server.base() + "/hxUploadFiles/verify/b1/cardPic2.jpg", image.getIntent().getStringExtra("imgUrl"));
        waitUntil("full-screen photo", () -> loaded(image, R.id.iv));
    }

    @Test
    public void unbindingFromListAndFromItsDetailScreenDropsRooms() {
        Activity_MainPage main = logIn("13800000001", "123456");
        click(main, R.id.ll_unBinding);
        // The unbinding list opens only after the rooms arrive from the server.
        waitUntil("rooms", () -> shadowOf(main).peekNextStartedActivity() != null);
        Activity_Unbundling unbinding = next(main, Activity_Unbundling.class);
        ListView list = unbinding.findViewById(R.id.activity_unbundling_listview);
        // Clicking position 1 and confirming unbinds that room; afterwards the list and the server
        // hold one binding each.
        list.performItemClick(null, 1, 1);
        confirm();
        waitForToast("解绑成功！");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, server.where("bindings", "appUserId", "u1").size());

        // A long click on position 0 opens the detail screen, which has its own unbind button.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        Activity_Unbundling_Info info = next(unbinding, Activity_Unbundling_Info.class);
        assertEquals("0100001", text(info, R.id.activity_unbundling_info_textview_code));
        info.activity_unbundling_info_button(null);
        confirm();
        waitUntil("unbound", info::isFinishing);
        // As in the bound-rooms list, the handed-back result triggers the reload that empties the
        // list.
        shadowOf(unbinding).receiveResult(new Intent(unbinding, Activity_Unbundling_Info.class), Activity.RESULT_CANCELED, null);
        waitUntil("reloaded list", () -> list.getAdapter().getCount() == 0);
        assertEquals(0, server.where("bindings", "appUserId", "u1").size());
    }

    /**
     * Logs in and opens the bound-rooms list, waiting because it starts only after the server
     * answers.
     */
    private Activity_Binding openRooms() {
        Activity_MainPage main = logIn("13800000001", "123456");
        click(main, R.id.ll_binging);
        waitUntil("rooms", () -> shadowOf(main).peekNextStartedActivity() != null);
        return next(main, Activity_Binding.class);
    }

    private View rowView(Activity_Binding rooms, int position, int id) {
        RecyclerView list = rooms.findViewById(R.id.recyclerView);
        // getChildAt indexes laid-out children, which match adapter positions only while the list
        // sits at its top with those rows on screen.
        return list.getChildAt(position).findViewById(id);
    }

    private String row(Activity_Binding rooms, int position, String field) {
        // Any field other than bh reads the default marker.
        int id = "bh".equals(field) ? R.id.activity_binding_item_bh : R.id.activity_binding_item_mr;
        return ((android.widget.TextView) rowView(rooms, position, id)).getText().toString();
    }

    private void verifyButton(Activity_Binding rooms, int position) {
        // A row's verify button asks for confirmation, and what opens next depends on the room's
        // isbind.
        rowView(rooms, position, R.id.activity_binding_item_isbind).performClick();
        confirm();
    }

    private <T extends Activity> T verify(Activity_Binding rooms, int position, Class<T> type) {
        verifyButton(rooms, position);
        return next(rooms, type);
    }

    private void takePhoto(Activity a, int id) {
        // Clicks the image, picks take-photo in the dialog, and returns a 64×48 bitmap in the data
        // extra, the thumbnail a camera intent hands back.
        click(a, id);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_takePhoto).performClick();
        Intent camera = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
    }

    private static boolean loaded(Activity a, int id) {
        android.graphics.drawable.Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
        // Picasso wraps the bitmaps it sets in PicassoDrawable, so the class name separates a
        // loaded image from any other drawable.
        return d != null && d.getClass().getSimpleName().equals("PicassoDrawable");
    }
}
