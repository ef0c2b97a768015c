/*
 * Exercises the flea market and order screens, reusing ShoppingJobsTest's helpers for list rows,
 * started screens, the payment popup and dialogs. Each test signs in, builds a list screen, acts
 * on a row and follows the started intent into the next screen. It then checks the rows in
 * server.store, and the list again after the opener receives RESULT_OK. The stored helper reads
 * one row from the store. Some tests edit those rows in place before a screen loads, so that the
 * screen sees a changed order or listing.
 */
package com.wellatec.shopping;

import static com.wellatec.shopping.ShoppingJobsTest.confirm;
import static com.wellatec.shopping.ShoppingJobsTest.next;
import static com.wellatec.shopping.ShoppingJobsTest.payResult;
import static com.wellatec.shopping.ShoppingJobsTest.payWith;
import static com.wellatec.shopping.ShoppingJobsTest.row;
import static com.wellatec.shopping.ShoppingJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dr.pay.common.PayStandIn;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.wellatec.R;
import com.wellatec.ServerTest;
import com.wellatec.activity.me.*;
import com.wellatec.activity.shopping.MarketDetailActivity;
import com.wellatec.activity.shopping.MarketListActivity;
import com.wellatec.model.shopping.Market;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** Flea market and order jobs: browse and book, my listings, my orders. */
public class MarketOrderJobsTest extends ServerTest {

    private JsonObject stored(String table, String field, String value) {
        return server.store.first(table, field, value);
    }

    @Test
    public void marketBrowseAndBook() throws Exception {
        signIn();
        MarketListActivity market = Robolectric.buildActivity(MarketListActivity.class).setup().get();
        View list = market.findViewById(R.id.base_listview);
        // the other members' listings of the member's community
        waitFor(() -> rows(list).getCount() == 2);
        assertEquals("九成新自行车", ((Market) rows(list).getItem(1)).name);
        row(list, 1).performClick();
        // The detail is started for a result, so it is taken from that queue and later answered
        // through receiveResult with the same intent.
        Intent opened = shadowOf(market).getNextStartedActivityForResult().intent;
        MarketDetailActivity detail = Robolectric.buildActivity(MarketDetailActivity.class, opened).setup().get();
        assertEquals("￥150", ((TextView) detail.findViewById(R.id.price_tv)).getText().toString());
        detail.findViewById(R.id.market_detail_commit_btn).performClick();
        waitFor(detail::isFinishing);
        // Booking stores a join row that ties p1 to the signed-in member.
        assertEquals("m1", stored("productJoins", "productId", "p1").get("memberId").getAsString());
        // Only the OK result makes the list reload and mark item 1 as chosen.
        shadowOf(market).receiveResult(opened, Activity.RESULT_OK, null);
        waitFor(() -> ((Market) rows(list).getItem(1)).hasChoose);
    }

    @Test
    public void myListingsPublishAndPickBuyer() throws Exception {
        signIn();
        MyMarketActivity mine = Robolectric.buildActivity(MyMarketActivity.class).setup().get();
        View list = mine.findViewById(R.id.base_listview);
        waitFor(() -> rows(list).getCount() == 1);
        // The count text shows one reservation on the member's single listing.
        assertEquals("1人预约", ((TextView) row(list, 0).findViewById(R.id.count_tv)).getText().toString());

        mine.findViewById(R.id.my_market_commit_btn).performClick();
        Intent publish = shadowOf(mine).getNextStartedActivityForResult().intent;
        MyMarketEditActivity edit = Robolectric.buildActivity(MyMarketEditActivity.class, publish).setup().get();
        ((EditText) edit.findViewById(R.id.my_market_edit_title_et)).setText("电饭煲");
        ((EditText) edit.findViewById(R.id.my_market_edit_discription_et)).setText("用过一年");
        ((EditText) edit.findViewById(R.id.my_market_edit_price_et)).setText("30");
        ((ViewGroup) edit.findViewById(R.id.edit_image_lt)).getChildAt(0).performClick();
        // The picked file holds three bytes; the check below needs only that the stored image path
        // lies under /upload/.
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        // The image slot started the picker for a result; answering it with select_result fills
        // that slot.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", picked));
        edit.findViewById(R.id.edit_commit_btn).performClick();
        // Publishing asks for confirmation before anything is sent.
        confirm();
        waitFor(edit::isFinishing);
        JsonObject created = stored("products", "name", "电饭煲");
        assertEquals("30", created.get("price").getAsString());
        assertTrue(created.get("img").getAsString().startsWith("/upload/"));
        shadowOf(mine).receiveResult(publish, Activity.RESULT_OK, null);
        waitFor(() -> rows(list).getCount() == 2);
        // The new listing sorts first and shows as under review.
        assertEquals("正在审核", ((TextView) row(list, 0).findViewById(R.id.tag_tv)).getText().toString());

        // Row 1 is now the listing with the reservation, and its detail lists the member who
        // booked it.
        row(list, 1).performClick();
        MyMarketDetailActivity detail = Robolectric.buildActivity(MyMarketDetailActivity.class,
                shadowOf(mine).getNextStartedActivityForResult().intent).setup().get();
        ViewGroup members = (ViewGroup) detail.findViewById(R.id.my_market_detail_lt);
        waitFor(() -> members.getChildCount() == 1);
        // Picking that member opens a dialog; its commit marks m2 as the winner and completes p3.
        members.getChildAt(0).findViewById(R.id.commit_item_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.payment_commit_tv).performClick();
        waitFor(detail::isFinishing);
        assertTrue(stored("productJoins", "memberId", "m2").get("isWinner").getAsBoolean());
        assertTrue(stored("products", "productId", "p3").get("isComplete").getAsBoolean());
    }

    @Test
    public void myOrdersPayAndConfirmReceipt() throws Exception {
        signIn();
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        View list = orders.findViewById(R.id.base_listview);
        // Two orders are expected: o2 unpaid in row 0 and o1 shipped in row 1.
        waitFor(() -> rows(list).getCount() == 2);
        View unpaid = row(list, 0);
        assertEquals("待支付", ((TextView) unpaid.findViewById(R.id.order_item_tag_tv)).getText().toString());
        unpaid.findViewById(R.id.order_item_commit_tv).performClick();
        Intent pay = shadowOf(orders).getNextStartedActivityForResult().intent;
        MyOrderEditActivity edit = Robolectric.buildActivity(MyOrderEditActivity.class, pay).setup().get();
        // the buyer, not the shop
        assertEquals("张三  13800000001", ((TextView) edit.findViewById(R.id.name_tv)).getText().toString());
        edit.findViewById(R.id.commit_btn).performClick();
        // Paying from the wallet asks for a confirm before it takes money.
        payWith(R.id.payment_dialog_wallet);
        confirm();
        assertEquals("支付成功", payResult());
        // If the member starts at 100, as walletShortOfMoneyMakesNoOrder expects, the 87.5 left
        // means o2 costs 12.5.
        assertEquals(87.5, stored("members", "memberId", "m1").get("balance").getAsDouble(), 0.001);
        assertEquals(1, stored("orders", "orderId", "o2").get("paymentStatus").getAsInt());
        shadowOf(orders).receiveResult(pay, Activity.RESULT_OK, null);
        // After the reload the paid order keeps its row but loses its pay button.
        waitFor(() -> rows(list).getCount() == 2 && row(list, 0).findViewById(R.id.order_item_commit_tv).getVisibility() == View.GONE);

        View shipped = row(list, 1);
        shipped.performClick();
        // Tapping the row itself opens the order detail, which names the buyer.
        MyOderDetailActivity detail = next(orders, MyOderDetailActivity.class);
        assertEquals("收货人：张三", ((TextView) detail.findViewById(R.id.member_tv)).getText().toString());
        assertEquals("已发货", ((TextView) shipped.findViewById(R.id.order_item_tag_tv)).getText().toString());
        // On a shipped order the same commit button confirms receipt and moves shippingStatus to
        // 2.
        shipped.findViewById(R.id.order_item_commit_tv).performClick();
        confirm();
        waitFor(() -> stored("orders", "orderId", "o1").get("shippingStatus").getAsInt() == 2);
        // Rows are fetched afresh inside the wait, because a view fetched earlier keeps its old
        // text.
        waitFor(() -> "已收货".equals(((TextView) row(list, 1).findViewById(R.id.order_item_tag_tv)).getText().toString()));
    }

    /** The re-pay screen of the service order o2, opened from its row in the member's orders. */
    private MyReserveActivity reserve() throws Exception {
        signIn();
        // With type 1 set on o2 before the list loads, its pay button opens MyReserveActivity
        // instead of the goods order screen.
        stored("orders", "orderId", "o2").addProperty("type", 1);
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        View list = orders.findViewById(R.id.base_listview);
        waitFor(() -> rows(list).getCount() == 2);
        row(list, 0).findViewById(R.id.order_item_commit_tv).performClick();
        return Robolectric.buildActivity(MyReserveActivity.class,
                shadowOf(orders).getNextStartedActivityForResult().intent).setup().get();
    }

    @Test
    public void serviceRepaidByWeChatWhenTheSdkSaysPaid() throws Exception {
        MyReserveActivity reserve = reserve();
        // The private static paid field is set by reflection so that the pay step reports success;
        // the finally resets it to false so later tests in the same JVM see the default.
        Field paid = PayStandIn.class.getDeclaredField("paid");
        paid.setAccessible(true);
        paid.set(null, true);
        try {
            reserve.findViewById(R.id.service_reserve_commit_btn).performClick();
            payWith(R.id.payment_dialog_weichat);
            assertEquals("支付成功", payResult());
        } finally {
            paid.set(null, false);
        }
        // Advancing the main looper by a second lets the screen finish after the result dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(reserve.isFinishing());
        // The third-party option stores paymentMethod 2; the offline path in the next test stores
        // 3.
        assertEquals(2, stored("orders", "orderId", "o2").get("paymentMethod").getAsInt());
    }

    @Test
    public void serviceRepaidOfflineAfterTheConfirm() throws Exception {
        MyReserveActivity reserve = reserve();
        reserve.findViewById(R.id.service_reserve_commit_btn).performClick();
        // Offline payment goes through a confirm and still ends in the success dialog.
        payWith(R.id.payment_dialog_offline);
        confirm();
        assertEquals("支付成功", payResult());
        assertEquals(3, stored("orders", "orderId", "o2").get("paymentMethod").getAsInt());
    }

    @Test
    public void cancelOnlyWhatIsNotShipped() throws Exception {
        signIn();
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        View list = orders.findViewById(R.id.base_listview);
        waitFor(() -> rows(list).getCount() == 2);
        // The shipped order in row 1 hides its cancel button; only the unpaid order can be
        // cancelled.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.order_item_cancel_tv).getVisibility());
        row(list, 0).findViewById(R.id.order_item_cancel_tv).performClick();
        confirm();
        waitFor(() -> "已取消".equals(((TextView) row(list, 0).findViewById(R.id.order_item_tag_tv)).getText().toString()));
        // Cancelling stores orderStatus 3 and also hides the pay button on that row.
        assertEquals(3, stored("orders", "orderId", "o2").get("orderStatus").getAsInt());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.order_item_commit_tv).getVisibility());
    }

    @Test
    public void myListingsSaleDeleteAndReservations() throws Exception {
        signIn();
        MyMarketSubscribeActivity booked = Robolectric.buildActivity(MyMarketSubscribeActivity.class).setup().get();
        View list = booked.findViewById(R.id.base_listview);
        // One reservation by the member is expected, shown as in progress.
        waitFor(() -> rows(list).getCount() == 1);
        assertEquals("进行中", ((TextView) row(list, 0).findViewById(R.id.market_item_tag_tv)).getText().toString());

        // an approved listing on sale is taken off sale
        Market desk = new Gson().fromJson(stored("products", "productId", "p3"), Market.class);
        MyMarketDetailActivity detail = Robolectric.buildActivity(MyMarketDetailActivity.class,
                new Intent().putExtra("market", desk)).setup().get();
        TextView right = (TextView) detail.findViewById(R.id.right);
        // For an approved listing on sale, the right button takes it off sale, and confirming
        // stores isSale false.
        assertEquals("下架", right.getText().toString());
        right.performClick();
        confirm();
        waitFor(detail::isFinishing);
        assertFalse(stored("products", "productId", "p3").get("isSale").getAsBoolean());

        // a listing under review can only be deleted
        desk.status = 0;
        // Both the intent's copy and the stored row get status 0, since the screen reads the first
        // and the server acts on the second.
        stored("products", "productId", "p3").addProperty("status", 0);
        MyMarketDetailActivity review = Robolectric.buildActivity(MyMarketDetailActivity.class,
                new Intent().putExtra("market", desk)).setup().get();
        right = (TextView) review.findViewById(R.id.right);
        assertEquals("删除", right.getText().toString());
        right.performClick();
        confirm();
        waitFor(review::isFinishing);
        // Deleting removes the listing from the store entirely.
        assertEquals(null, stored("products", "productId", "p3"));
    }
}
