/*
 * Robolectric tests for the smart-life screens: booking guest parking, the guest records with
 * cancel and pay, ground locks and their alarms, paying a parking-space fee from the balance, and
 * parking records filtered by date. Screens are opened through the smart-life grid with
 * `openFromGrid`, or built directly after `signIn`. Each step is then checked against rows of
 * ServerTest's `server.store` tables and against member m1's stored balance. Date and time pickers
 * and list rows go through DoorTest's static helpers. `dialogView` reads the newest dialog, while
 * `dialogText` searches all shown dialogs from newest to oldest.
 */
package com.wellatec.door;

import static com.wellatec.door.DoorTest.pick;
import static com.wellatec.door.DoorTest.row;
import static com.wellatec.door.DoorTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellatec.R;
import com.wellatec.ServerTest;
import com.wellatec.activity.device.smartlife.SmartClockActivity;
import com.wellatec.activity.device.smartlife.SmartClockHistoryActivity;
import com.wellatec.activity.device.smartlife.SmartHistoryParkActivity;
import com.wellatec.activity.device.smartlife.SmartHistoryRoadActivity;
import com.wellatec.activity.device.smartlife.SmartLifeActivity;
import com.wellatec.activity.device.smartlife.SmartParkActivity;
import com.wellatec.activity.device.smartlife.SmartPaymentActivity;
import com.wellatec.activity.device.smartlife.SmartRoadActivity;
import com.wellatec.network.DRApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

/** J34–J36: guest parking, ground locks, parking-space fees and records. */
public class SmartLifeTest extends ServerTest {

    /** Signs in and answers the screen the smart-life grid's tile opens. */
    private Intent openFromGrid(int tile) throws InterruptedException {
        signIn();
        SmartLifeActivity life = Robolectric.buildActivity(SmartLifeActivity.class).setup().get();
        // getNextStartedActivity removes what it returns, so this empties the queue and the next
        // intent popped is the tile's.
        while (shadowOf(life).getNextStartedActivity() != null) {
            // drop what the sign-in started
        }
        GridView grid = (GridView) life.findViewById(R.id.sports);
        // The click goes through the grid's item listener with a view the adapter builds; the
        // tests use position 0 for guest parking, 1 for ground locks and 3 for parking spaces.
        grid.performItemClick(grid.getAdapter().getView(tile, null, grid), tile, 0);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(life).getNextStartedActivity()) != null);
        return next[0];
    }

    private static Intent next(Activity activity) throws InterruptedException {
        // A one-slot array keeps the intent popped inside the lambda, since popping again after
        // the wait would lose it.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static int count(View list) {
        ListAdapter adapter = ((PullToRefreshListView) list).getRefreshableView().getAdapter();
        // The cast to HeaderViewListAdapter holds only for the pull-to-refresh lists, which add a
        // header row.
        return ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount();
    }

    private static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** A text of the last dialog shown that has the view (loading dialogs come in between). */
    private static String dialogText(int id) {
        // Loading dialogs may be the newest shown, so the loop walks back from the newest and
        // returns null when no dialog has the view.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View view = dialogs.get(i).getWindow().getDecorView().findViewById(id);
            if (view != null) {
                return ((TextView) view).getText().toString();
            }
        }
        return null;
    }

    private double balance() {
        // Read from the store on each call, so polling it sees the server's updates.
        return server.store.first("members", "memberId", "m1").get("balance").getAsDouble();
    }

    @Test
    public void ownerBooksGuestParking() throws Exception {
        SmartParkActivity park = Robolectric.buildActivity(SmartParkActivity.class, openFromGrid(0)).setup().get();
        // `price` is a private float loaded from the server; times picked before it arrives would
        // give a zero fee.
        waitFor(() -> (float) ReflectionHelpers.getField(park, "price") > 0);
        ((EditText) park.findViewById(R.id.car_num_et)).setText("渝C88888");
        park.findViewById(R.id.start_date_tv).performClick();
        pick(2099, 0, 5, 8, 0);
        park.findViewById(R.id.end_date_tv).performClick();
        // 08:00 to 10:15 is 2 hours 15 minutes, shown as such on the screen.
        pick(2099, 0, 5, 10, 15);
        assertEquals("2小时15分钟", text(park, R.id.extra_time_tv));
        // at the community's visitor price (type 5)
        assertEquals("￥9.0", text(park, R.id.money_tv));

        // Owner pays is stored as paymentMethod 1.
        park.findViewById(R.id.owner_tv).performClick();
        park.findViewById(R.id.commit_tv).performClick();
        // Commit opens a payment dialog; only its confirm button sends the booking.
        dialogView().findViewById(R.id.payment_commit_tv).performClick();
        waitFor(() -> server.store.first("guests", "carNum", "渝C88888") != null);
        // The success title is in a dialog shown after the loading dialog, hence the search over
        // all shown dialogs.
        waitFor(() -> "预约成功".equals(dialogText(R.id.smart_dialog_title_tv)));
        JsonObject guest = server.store.first("guests", "carNum", "渝C88888");
        assertEquals("2099-01-05 08:00", guest.get("startDate").getAsString());
        assertEquals("2099-01-05 10:15", guest.get("endDate").getAsString());
        assertEquals(1, guest.get("paymentMethod").getAsInt());
        // The store keeps the amount with two decimals, while the screen shows "9.0".
        assertEquals("9.00", guest.get("amount").getAsString());
        // A successful booking clears the car number so that the next booking starts empty.
        assertEquals("", text(park, R.id.car_num_et));

        park.findViewById(R.id.right).performClick();
        assertEquals(SmartHistoryParkActivity.class.getName(), next(park).getComponent().getClassName());
    }

    @Test
    public void endPickAfterACancelledStartPickFillsTheEnd() throws Exception {
        signIn();
        SmartParkActivity park = Robolectric.buildActivity(SmartParkActivity.class).setup().get();
        park.findViewById(R.id.start_date_tv).performClick();
        pick(2099, 0, 5, -1, 0);
        ShadowDialog.getLatestDialog().cancel();
        park.findViewById(R.id.end_date_tv).performClick();
        pick(2099, 0, 6, 9, 30);
        assertEquals("", text(park, R.id.start_date_tv));
        assertEquals("2099-01-06 09:30", text(park, R.id.end_date_tv));
    }

    @Test
    public void parkingRecordsCancelAndPay() throws Exception {
        // an ended stay, an arrived guest, a booking the owner paid
        String now = LocalDateTime.now().minusMinutes(90).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        for (String guest : new String[]{"{status:3,startDate:'2026-12-10 08:00',amountPaid:'15.00'}",
                "{status:1,startDate:'" + now + "',amountPaid:'0.00'}", "{status:0,startDate:'2099-01-02 08:00',amountPaid:'10.00'}"}) {
            JsonObject row = JsonParser.parseString(guest).getAsJsonObject();
            for (String field : new String[]{"memberId:m1", "communityId:c1", "carNum:渝C11111", "guestName:王五", "endDate:2099-01-02 10:00"}) {
                // A split limit of 2 keeps the colon inside "2099-01-02 10:00" as part of the
                // value.
                row.addProperty(field.split(":", 2)[0], field.split(":", 2)[1]);
            }
            server.store.insert("guests", "guestId", row);
        }
        signIn();
        SmartHistoryParkActivity history = Robolectric.buildActivity(SmartHistoryParkActivity.class).setup().get();
        View list = history.findViewById(R.id.base_listview);
        waitFor(() -> count(list) == 3);
        // newest first: booked, arrived, ended; a recycled row still shows what the ended stay cost
        View ended = row(list, 2);
        assertEquals(View.VISIBLE, ended.findViewById(R.id.actual_cost_money_lt).getVisibility());
        ListAdapter adapter = ((HeaderViewListAdapter) ((PullToRefreshListView) list).getRefreshableView().getAdapter()).getWrappedAdapter();
        // Row 0's view is passed as convertView, so the ended stay is bound over a booking's row
        // and must set the cost line visible again.
        View recycled = adapter.getView(2, adapter.getView(0, null, null), null);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.actual_cost_money_lt).getVisibility());
        assertEquals("15.00元", text(recycled, R.id.actual_cost_money_tv2));
        // and the arrived guest's row, bound over the ended stay's, shows its own fee
        assertEquals("0.00元", text(adapter.getView(1, adapter.getView(2, null, null), null), R.id.actual_cost_money_tv2));

        // Cancelling the booking refunds what it paid; the balance is 110 afterwards, and the
        // payment below brings it to 104.
        row(list, 0).findViewById(R.id.cancel_tv).performClick();
        waitFor(() -> "已取消".equals(text(row(list, 0), R.id.tag_tv)));
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals(110, balance(), 0.001);

        row(list, 1).findViewById(R.id.pay_tv).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // two started hours at the visitor price
        assertEquals("6.00", text(dialogView(), R.id.money_tv).replaceAll("[^0-9.]", ""));
        dialogView().findViewById(R.id.confirm).performClick();
        waitFor(() -> balance() == 104);
        // The three-argument where selects the arrived guest by its status column.
        assertEquals("6.00", server.store.where("guests", "status", "1").get(0).get("amountPaid").getAsString());
    }

    @Test
    public void groundLockLocksInTheGarageAuthorizesAndShowsAlarms() throws Exception {
        SmartClockActivity clock = Robolectric.buildActivity(SmartClockActivity.class, openFromGrid(1)).setup().get();
        View list = clock.findViewById(R.id.base_listview);
        waitFor(() -> count(list) == 1);
        // A car that is not locked offers the lock action.
        assertEquals("锁定", text(row(list, 0), R.id.operate_tv));
        // the gate has not seen car1 come in: no lock
        row(list, 0).findViewById(R.id.operate_tv).performClick();
        waitFor(() -> "上锁失败".equals(dialogText(R.id.smart_dialog_title_tv)));
        assertEquals("爱车不在车库中，锁定无效", dialogText(R.id.smart_dialog_content_tv));
        JsonObject car = server.store.first("cars", "carId", "car1");
        // The row object is the one the server reads, so changing it marks the car as inside
        // without any request.
        car.addProperty("isInPark", true);
        row(list, 0).findViewById(R.id.operate_tv).performClick();
        waitFor(() -> "上锁成功".equals(dialogText(R.id.smart_dialog_title_tv)));
        assertTrue(car.get("isLock").getAsBoolean());

        // the locked car raised alarm al1
        car.addProperty("alarmId", "al1");
        SmartClockActivity again = Robolectric.buildActivity(SmartClockActivity.class).setup().get();
        View list2 = again.findViewById(R.id.base_listview);
        waitFor(() -> count(list2) == 1);
        assertEquals("授权", text(row(list2, 0), R.id.operate_tv));
        row(list2, 0).findViewById(R.id.operate_tv).performClick();
        waitFor(() -> "授权成功".equals(ShadowToast.getTextOfLatestToast()));
        // Authorizing sets the alarm's status to 2 in the store.
        assertEquals(2, server.store.first("carAlarms", "alarmId", "al1").get("status").getAsInt());

        // Clicking the row itself, not its button, opens the car's alarm history.
        row(list2, 0).performClick();
        SmartClockHistoryActivity alarms = Robolectric.buildActivity(SmartClockHistoryActivity.class, next(again)).setup().get();
        View alarmList = alarms.findViewById(R.id.base_listview);
        waitFor(() -> count(alarmList) == 1);
        assertEquals("渝A12345", text(row(alarmList, 0), R.id.manager_life_item_title_tv));
        assertEquals("已使用", text(row(alarmList, 0), R.id.manager_life_item_type_tv));
    }

    @Test
    public void parkingSpaceFeeIsPaidFromTheBalance() throws Exception {
        SmartRoadActivity road = Robolectric.buildActivity(SmartRoadActivity.class, openFromGrid(3)).setup().get();
        View list = road.findViewById(R.id.base_listview);
        waitFor(() -> count(list) == 1);
        assertEquals("未缴费", text(row(list, 0), R.id.my_car_date_item_tv));
        row(list, 0).performClick();
        // The screen starts payment for a result; the intent is kept so that the OK result can be
        // handed back later.
        Intent intent = shadowOf(road).getNextStartedActivityForResult().intent;
        SmartPaymentActivity payment = Robolectric.buildActivity(SmartPaymentActivity.class, intent).setup().get();
        LocalDate today = LocalDate.now();
        // The start date is filled with today, and the per-day price must load before the end date
        // is picked.
        waitFor(() -> today.toString().equals(text(payment, R.id.start_date_tv))
                && (float) ReflectionHelpers.getField(payment, "price") > 0);
        payment.findViewById(R.id.end_date_tv).performClick();
        LocalDate end = today.plusDays(3);
        // getMonthValue is 1-based and the picker 0-based, hence the minus one; -1 as the hour
        // skips the time picker.
        pick(end.getYear(), end.getMonthValue() - 1, end.getDayOfMonth(), -1, 0);
        assertEquals("3 天", text(payment, R.id.date_tv));
        // Three days cost 30.0, or 10 per day, and the balance drops by the same 30 to 70.
        assertEquals("30.0元", text(payment, R.id.price_tv));

        payment.findViewById(R.id.commit_tv).performClick();
        dialogView().findViewById(R.id.payment_commit_tv).performClick();
        waitFor(payment::isFinishing);
        assertEquals("缴费成功", ShadowToast.getTextOfLatestToast());
        JsonObject car = server.store.first("cars", "carId", "car1");
        assertTrue(car.get("hasPay").getAsBoolean());
        assertEquals(end.toString(), car.get("endDate").getAsString());
        assertEquals(70, balance(), 0.001);

        // once the paid period has ended the car shows expired and is paid for from today
        car.addProperty("endDate", today.minusDays(1).toString());
        // Handing the kept intent back with RESULT_OK makes the list screen reload both the member
        // and the cars.
        shadowOf(road).receiveResult(intent, Activity.RESULT_OK, null);
        // The cached user's balance is refreshed from the server before the list is checked.
        waitFor(() -> DRApplication.getInstance().getUser_2().balance == 70f);
        waitFor(() -> text(row(list, 0), R.id.my_car_date_item_tv).endsWith("(已过期)"));
        row(list, 0).performClick();
        SmartPaymentActivity renew = Robolectric.buildActivity(SmartPaymentActivity.class, shadowOf(road).getNextStartedActivityForResult().intent).setup().get();
        // An expired period is renewed from today, not from the old end date.
        waitFor(() -> today.toString().equals(text(renew, R.id.start_date_tv)));
    }

    @Test
    public void parkingRecordsInTwoTabsAndFilteredByDate() throws Exception {
        signIn();
        SmartRoadActivity road = Robolectric.buildActivity(SmartRoadActivity.class,
                new Intent().putExtra("type", 1).setClassName("com.wellatec", SmartRoadActivity.class.getName())).setup().get();
        View list = road.findViewById(R.id.base_listview);
        waitFor(() -> count(list) == 1);
        row(list, 0).performClick();
        SmartHistoryRoadActivity records = Robolectric.buildActivity(SmartHistoryRoadActivity.class, next(road)).setup().get();
        ViewPager pager = (ViewPager) records.findViewById(R.id.view_pager);
        // Page 0 of the pager lists entries and page 1 lists exits; each has its own list view.
        View entries = pager.getChildAt(0).findViewById(R.id.base_listview);
        View exits = pager.getChildAt(1).findViewById(R.id.base_listview);
        waitFor(() -> count(entries) == 2 && count(exits) == 1);
        assertEquals("2026-12-01 10:00:00", text(row(exits, 0), R.id.my_car_out_item_tv));

        records.findViewById(R.id.right).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.date_start_time_tv).performClick();
        // Month 11 is December, so the filter covers 2026-12-02 to 2026-12-31.
        pick(2026, 11, 2, -1, 0);
        filter.findViewById(R.id.date_end_time_tv).performClick();
        pick(2026, 11, 31, -1, 0);
        filter.findViewById(R.id.ok).performClick();
        // Of the two entries, only the one inside that range stays after the filter.
        waitFor(() -> count(entries) == 1);
        assertEquals("2026-12-03 19:00:00", text(row(entries, 0), R.id.my_car_in_item_tv));
    }
}
