/*
 * Drives the manager-area screens end to end under Robolectric against the test server. Each test
 * signs in, builds a hub activity, taps a tile and follows the screens it starts with next,
 * reading list rows through row and shown. Assertions check both what the screens display and what
 * the server's store holds afterwards, so each UI action is tied to its stored effect. After a
 * form is submitted, the list's pending activity result is answered by hand, so the list handles
 * the form's return before its rows are awaited.
 */
package com.wellatec.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.wellatec.R;
import com.wellatec.activity.convenientlife.CommunicationActivity;
import com.wellatec.activity.convenientlife.ConvenientLifeActivity;
import com.wellatec.activity.convenientlife.PackageDeliveryActivity;
import com.wellatec.activity.manager.FeeTipsDialog;
import com.wellatec.activity.manager.ManagerActivity;
import com.wellatec.activity.manager.ManagerEditActivity;
import com.wellatec.activity.manager.ManagerFeeActivity;
import com.wellatec.activity.manager.ManagerFeeListActivity;
import com.wellatec.activity.manager.ManagerHistoryActivity;
import com.wellatec.activity.manager.ManagerLifeActivity;
import com.wellatec.activity.manager.ManagerLifeDetailActivity;
import com.wellatec.activity.manager.ManagerRepairDetailActivity;
import com.wellatec.activity.manager.ManagerRepairEditActivity;
import com.wellatec.activity.device.GrantDialog;
import com.wellatec.dialog.PhoneDialog;
import com.wellatec.model.Property;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Property fees, complaints, repairs and parcels (J25–J28), each from its hub tile. */
public class ManagerJobsTest extends JobTest {

    @Test
    public void feesListTheBillsAndPayTheChosenWay() throws Exception {
        // Signing in drains the screens the login started, so next only sees screens started by
        // this test's own taps.
        signedIn();
        ConvenientLifeActivity life = Robolectric.buildActivity(ConvenientLifeActivity.class).setup().get();
        life.findViewById(R.id.convenient_life_manager_fee_tv).performClick();
        // next fails unless the tile started exactly this activity class, then builds it with the
        // same intent so its extras reach the new screen.
        ManagerActivity manager = next(life, ManagerActivity.class);
        // the phone icon dials the community's number
        manager.findViewById(R.id.right).performClick();
        // The dialog appears only after the tap is handled, so the test polls for its type instead
        // of reading the latest dialog at once.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PhoneDialog);
        assertTrue(dialogText().contains("023-67000001"));

        manager.findViewById(R.id.manager_water_tv).performClick();
        ManagerFeeListActivity list = next(manager, ManagerFeeListActivity.class);
        // row waits until the adapter holds more entries than headers, footers and the index, so
        // index 0 is the first data row once the reply has filled it.
        View bill = row(list, 0);
        // Price and total agree: 30 units at 2 each gives the total of 60.
        assertEquals("30吨x2元", text(bill, R.id.price_tv));
        assertEquals("合计：￥60", text(bill, R.id.total_price_tv));
        bill.performClick();
        ManagerFeeActivity fee = next(list, ManagerFeeActivity.class);
        // The bill id is filled by a later reply, so the test waits for it before reading the due
        // date shown beside it.
        waitFor(() -> text(fee, R.id.manager_fee_id_tv).equals("p1"));
        assertEquals("缴费截止日期：2026-12-31 23:59:59", text(fee, R.id.manager_fee_date_tv));

        // WeChat chosen: the method goes to the server, which has no gateway to take it
        fee.findViewById(R.id.manager_weichat_tv).performClick();
        // Commit opens a confirm dialog, and the payment only proceeds once its confirm button is
        // tapped.
        fee.findViewById(R.id.manager_commit_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // The failure toast is the signal; the checks that follow show the screen stays open, bill
        // p1 keeps status 0 and the balance stays at 100.
        waitFor(() -> "支付未完成，账单未缴".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(fee.isFinishing());
        assertEquals(0, server.store.first("bills", "paymentId", "p1").get("status").getAsInt());
        assertEquals(100f, server.store.first("members", "memberId", "m1").get("balance").getAsFloat(), 0);

        // the history icon lists the paid water bills
        list.findViewById(R.id.right).performClick();
        ManagerHistoryActivity history = next(list, ManagerHistoryActivity.class);
        View paid = row(history, 0);
        // The history shows p0, a bill other than the unpaid p1 from the list.
        assertEquals("缴费单号：p0", text(paid, R.id.manager_history_item_id_tv));
        assertEquals("支付方式：余额支付", text(paid, R.id.manager_history_item_paytype_tv));
        assertEquals("合计：50元", text(paid, R.id.manager_history_item_total_tv));
    }

    @Test
    public void aBillThatIsGoneShowsTheTips() throws Exception {
        signedIn();
        // Builds the fee screen directly with a gas type and payment id p9, skipping the list, so
        // no existing bill is chosen.
        Intent intent = new Intent().putExtra("type", Property.TYPE_GAS).putExtra("paymentId", "p9");
        ManagerFeeActivity fee = Robolectric.buildActivity(ManagerFeeActivity.class, intent).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof FeeTipsDialog);
        // dialogText appends a '|' after every text view, so a dialog with one text reads as that
        // text followed by a single '|'.
        assertEquals("暂无需要缴纳的账单|", dialogText());
        // With no bill to pay, the fee form stays hidden behind the tips dialog.
        assertEquals(View.GONE, fee.findViewById(R.id.manager_fee_lt).getVisibility());
    }

    @Test
    public void tilesNeedTheirGrant() throws Exception {
        signedIn();
        JsonObject member = server.store.first("members", "memberId", "m1");
        // Both grant flags are turned off in the store before the hub screens are built, so their
        // tiles meet the revoked grants.
        member.addProperty("grantPay", false);
        member.addProperty("grantLife", false);
        ConvenientLifeActivity life = Robolectric.buildActivity(ConvenientLifeActivity.class).setup().get();
        life.findViewById(R.id.convenient_life_manager_fee_tv).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GrantDialog);
        assertEquals("您没有此功能的权限|", dialogText());
        CommunicationActivity communication = Robolectric.buildActivity(CommunicationActivity.class).setup().get();
        // Clearing the latest dialog keeps the second wait from being satisfied by the grant
        // dialog the first tile already opened.
        ShadowDialog.reset();
        communication.findViewById(R.id.convenient_life_repair_tv).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GrantDialog);
        // Neither refused tap started a screen from its hub.
        assertNull(shadowOf(life).getNextStartedActivity());
        assertNull(shadowOf(communication).getNextStartedActivity());
    }

    @Test
    public void complaintWithAPhotoShowsInListAndDetail() throws Exception {
        signedIn();
        CommunicationActivity communication = Robolectric.buildActivity(CommunicationActivity.class).setup().get();
        communication.findViewById(R.id.convenient_life_suggest_tv).performClick();
        ManagerLifeActivity complaints = next(communication, ManagerLifeActivity.class);
        complaints.findViewById(R.id.right).performClick();
        ManagerEditActivity edit = next(complaints, ManagerEditActivity.class);
        ((EditText) edit.findViewById(R.id.type_et)).setText("噪音");
        ((EditText) edit.findViewById(R.id.address_et)).setText("3栋楼下");
        ((EditText) edit.findViewById(R.id.manager_edit_content_et)).setText("夜间施工太吵");
        ((ViewGroup) edit.findViewById(R.id.manager_edit_image_lt)).getChildAt(0).performClick();
        // The first image slot starts a picker; the test answers that intent itself with a
        // temporary file path under "select_result", as if it had been chosen.
        Intent picker = shadowOf(edit).getNextStartedActivity();
        File photo = File.createTempFile("photo", ".jpg");
        // Three bytes give the file some content to send with the form.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        ArrayList<String> chosen = new ArrayList<>(List.of(photo.getPath()));
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        edit.findViewById(R.id.right).performClick();
        // The right button submits, and the form finishing marks the submission as done.
        waitFor(edit::isFinishing);

        JsonObject stored = server.store.table("suggests").get(0);
        assertEquals("噪音", stored.get("type").getAsString());
        // The stored image is a server path under /upload/, not the local temporary path, so the
        // photo went through the upload.
        assertTrue(stored.get("images").getAsString().startsWith("/upload/"));
        // The list started the form for a result; answering it with RESULT_OK lets the list handle
        // the return before row waits for the new complaint.
        shadowOf(complaints).receiveResult(shadowOf(complaints).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        View complaint = row(complaints, 0);
        assertEquals("夜间施工太吵", text(complaint, R.id.manager_life_item_content_tv));
        complaint.performClick();
        ManagerLifeDetailActivity detail = next(complaints, ManagerLifeDetailActivity.class);
        assertEquals("3栋楼下", text(detail, R.id.manager_life_detail_address_tv));
        // Images load after the detail opens, so the test waits for the single photo to appear.
        waitFor(() -> ((ViewGroup) detail.findViewById(R.id.manager_life_img_lt)).getChildCount() == 1);
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.manager_life_detail_state_layout)).getChildCount());
    }

    @Test
    public void repairWithAVisitTimeShowsInListAndDetail() throws Exception {
        signedIn();
        CommunicationActivity communication = Robolectric.buildActivity(CommunicationActivity.class).setup().get();
        communication.findViewById(R.id.convenient_life_repair_tv).performClick();
        ManagerLifeActivity repairs = next(communication, ManagerLifeActivity.class);
        repairs.findViewById(R.id.right).performClick();
        ManagerRepairEditActivity edit = next(repairs, ManagerRepairEditActivity.class);
        ((EditText) edit.findViewById(R.id.manager_edit_content_et)).setText("厨房水管漏水");
        // Opens the date picker and then the time picker from the date field, choosing tomorrow at
        // 10:00.
        pickTomorrow(edit.findViewById(R.id.date_tv), 10);
        // The visit time is read back as the screen formatted it, so the store and detail checks
        // don't depend on the date format.
        String visit = text(edit, R.id.date_tv);
        edit.findViewById(R.id.right).performClick();
        waitFor(edit::isFinishing);

        // The stored visit time matches the text the form showed, character for character.
        assertEquals(visit, server.store.table("repairs").get(0).get("achieveDate").getAsString());
        shadowOf(repairs).receiveResult(shadowOf(repairs).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        View repair = row(repairs, 0);
        assertEquals("厨房水管漏水", text(repair, R.id.manager_life_item_content_tv));
        repair.performClick();
        ManagerRepairDetailActivity detail = next(repairs, ManagerRepairDetailActivity.class);
        assertEquals(visit, text(detail, R.id.date_tv));
        waitFor(() -> ((ViewGroup) detail.findViewById(R.id.manager_life_detail_state_layout)).getChildCount() == 1);
    }

    @Test
    public void parcelsAskForDeliveryAndAreReceived() throws Exception {
        signedIn();
        ConvenientLifeActivity life = Robolectric.buildActivity(ConvenientLifeActivity.class).setup().get();
        life.findViewById(R.id.convenient_life_package_search_tv).performClick();
        ManagerLifeActivity parcels = next(life, ManagerLifeActivity.class);
        // the parcel list has no form to open
        assertTrue(parcels.findViewById(R.id.right).getVisibility() != View.VISIBLE);
        // Row 1 is the second parcel, the one still waiting for delivery.
        View parcel = row(parcels, 1);
        assertEquals("待配送", text(parcel, R.id.manager_package_item_tag));
        parcel.findViewById(R.id.manager_package_item_tv).performClick();
        JsonObject stored = server.store.first("expresses", "no", "SF1000001");
        waitFor(() -> stored.get("isDelivery").getAsBoolean());
        // shown binds a fresh view for row 1 on each poll, because the view held in parcel was
        // bound before the delivery change.
        waitFor(() -> shown(parcels, 1).findViewById(R.id.manager_package_item_tv).getVisibility() == View.GONE);
        // The receipt button is tapped on the freshly bound row, so its click reflects the updated
        // parcel.
        shown(parcels, 1).findViewById(R.id.manager_package_receipt_item_tv).performClick();
        waitFor(() -> stored.get("isSign").getAsBoolean());
        // Signing the parcel in the store turns the row's tag to the completed state.
        waitFor(() -> text(shown(parcels, 1), R.id.manager_package_item_tag).equals("配送完成"));

        // the couriers who pick up, each dialled from the row
        life.findViewById(R.id.convenient_life_package).performClick();
        PackageDeliveryActivity couriers = next(life, PackageDeliveryActivity.class);
        // Row 1 is the second courier in the delivery list.
        View courier = row(couriers, 1);
        assertEquals("圆通 李师傅", text(courier, R.id.title_tv));
        courier.findViewById(R.id.phone_iv).performClick();
        // Tapping the phone icon opens a dialog that shows that courier's number.
        assertTrue(dialogText().contains("13900000012"));
    }
}
