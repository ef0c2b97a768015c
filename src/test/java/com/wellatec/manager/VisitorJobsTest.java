/*
 * Drives the visitor-pass, visitor-parking and car-service screens through Robolectric, then
 * checks both what the screens show and the rows the server wrote to server.store. Each test signs
 * in, builds a starting activity and clicks through it. It follows each screen change with next,
 * which takes the intent the previous activity started and builds the new screen from it. fill and
 * historyPage hold the steps the tests share: filling the booking form, and waiting until a page
 * of the booking history has loaded at least one row.
 */
package com.wellatec.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellatec.R;
import com.wellatec.activity.MainActivity;
import com.wellatec.activity.convenientlife.ConvenientCarActivity;
import com.wellatec.activity.convenientlife.ConvenientLifeActivity;
import com.wellatec.activity.convenientlife.VisitorParkActivity;
import com.wellatec.activity.convenientlife.VisitorParkHistoryActivity;
import com.wellatec.activity.device.GrantDialog;
import com.wellatec.activity.device.door.DoorQcodeActivity;
import com.wellatec.activity.device.model.QCode;
import com.wellatec.activity.device.smartlife.SmartClockActivity;
import com.wellatec.dialog.SmartClockDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Visitor passes and visitor parking (J30), and the car services of the convenient-life hub. */
public class VisitorJobsTest extends JobTest {

    /**
     * Fills the guest name and both times on a booking form, leaving the car, payer and open-count
     * choices to the caller.
     */
    private static void fill(VisitorParkActivity form, String name) {
        ((EditText) form.findViewById(R.id.name_et)).setText(name);
        // The 9 and 11 given here are the hours tomorrow, so every filled form books a two-hour
        // stay; the parking test's expected price of 6.0 depends on that gap.
        pickTomorrow(form.findViewById(R.id.date_tv), 9);
        pickTomorrow(form.findViewById(R.id.leave_date_tv), 11);
    }

    /** The list on page i of the history, once it holds a row. */
    private static ListView historyPage(VisitorParkHistoryActivity history, int i) throws InterruptedException {
        // The history keeps its lists in a ViewPager, so the page is selected first and its child
        // is read only after the pager has built it.
        ViewPager pager = (ViewPager) history.findViewById(R.id.pager);
        pager.setCurrentItem(i);
        // Waits until the pager holds two children, both history pages; getChildAt(i) below then
        // relies on child index i being page i.
        waitFor(() -> pager.getChildCount() == 2);
        ListView list = ((PullToRefreshListView) pager.getChildAt(i)).getRefreshableView();
        // A pull-to-refresh list counts its loading header and footer as adapter items, so the
        // list only holds a data row once the count goes past them; without this wait, getView at
        // the header count would ask for a row that is not there.
        waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        return list;
    }

    /**
     * With no car chosen, committing the form must create a door pass and open its code screen
     * rather than a parking booking.
     */
    @Test
    public void passWithoutACarOpensTheCode() throws Exception {
        signedIn();
        ConvenientLifeActivity life = Robolectric.buildActivity(ConvenientLifeActivity.class).setup().get();
        life.findViewById(R.id.convenient_life_visitor).performClick();
        // The visitor tile on the convenient-life hub must start the booking form; next fails if a
        // different screen was started.
        VisitorParkActivity form = next(life, VisitorParkActivity.class);
        fill(form, "李四");
        ((EditText) form.findViewById(R.id.open_count_et)).setText("3");
        // The open count of 3 typed above is checked below as the stored validNum.
        form.findViewById(R.id.commit_tv).performClick();
        DoorQcodeActivity code = next(form, DoorQcodeActivity.class);

        // The code screen receives the pass as a serialized QCode under "qcode"; matching its
        // codeKey against the first stored qcodes row proves the screen shows the code the server
        // created.
        QCode shown = (QCode) code.getIntent().getSerializableExtra("qcode");
        JsonObject stored = server.store.table("qcodes").get(0);
        assertEquals(stored.get("codeKey").getAsString(), shown.codeKey);
        assertEquals("李四", stored.get("guestName").getAsString());
        assertEquals(3, stored.get("validNum").getAsInt());
        // The pass expires at the leave time shown on the form, not at the arrival time.
        assertEquals(text(form, R.id.leave_date_tv), stored.get("expireDate").getAsString());
        assertTrue(form.isFinishing());
        // Page 0 of the history lists door passes; a freshly built history screen must show the
        // new pass in its first data row.
        ListView codes = historyPage(Robolectric.buildActivity(VisitorParkHistoryActivity.class).setup().get(), 0);
        View row = codes.getAdapter().getView(codes.getHeaderViewsCount(), null, codes);
        assertEquals("李四", text(row, R.id.name));
    }

    /**
     * Here the form is reached from the home tile instead of the hub, and a car with the visitor
     * as payer is booked, booked again and then found in the history.
     */
    @Test
    public void parkingForACarFromTheHomeTileAndItsHistory() throws Exception {
        signedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home_visitors_iv).performClick();
        VisitorParkActivity form = next(main, VisitorParkActivity.class);
        ((RadioGroup) form.findViewById(R.id.visitor_car_rg)).check(R.id.visitor_car_yes_rb);
        ((RadioGroup) form.findViewById(R.id.pay_rg)).check(R.id.visitor_pay_rb);
        ((EditText) form.findViewById(R.id.car_num_et)).setText("渝a12345");
        // The plate was typed with a lowercase letter; the success dialog below shows it
        // uppercased, "渝a12345" becoming "渝A12345".
        fill(form, "王五");
        // two hours at the community's visitor price (getPrice type 5)
        assertEquals("￥6.0", text(form, R.id.money_tv));
        form.findViewById(R.id.commit_tv).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SmartClockDialog);
        assertTrue(dialogText().contains("预约成功，车牌渝A12345"));
        JsonObject guest = server.store.table("guests").get(0);
        assertEquals("王五", guest.get("guestName").getAsString());
        // the payer choice is sent: the visitor pays
        assertEquals(1, guest.get("paymentMethod").getAsInt());
        // A successful booking clears the name field, while a refused one keeps it.
        assertEquals("", text(form, R.id.name_et));

        // the same car again is refused and the form keeps what was typed
        ((EditText) form.findViewById(R.id.car_num_et)).setText("渝A12345");
        // The plate is now typed in uppercase, and it matches the first booking's plate once that
        // plate's letter is uppercased, so the server refuses it as a duplicate.
        fill(form, "王五");
        form.findViewById(R.id.commit_tv).performClick();
        waitFor(() -> dialogText().contains("该车辆已有预约"));
        assertEquals("王五", text(form, R.id.name_et));
        // The refusal writes no row: guests still holds only the first booking.
        assertEquals(1, server.store.table("guests").size());

        // The form's right header button opens the booking history.
        form.findViewById(R.id.right).performClick();
        VisitorParkHistoryActivity history = next(form, VisitorParkHistoryActivity.class);
        // Page 1 of the history lists car bookings.
        ListView parked = historyPage(history, 1);
        View row = parked.getAdapter().getView(parked.getHeaderViewsCount(), null, parked);
        assertEquals("访客：王五 男", text(row, R.id.car_name_tv));
        // a new booking is waiting for the car, and can still be cancelled
        assertEquals("未到达", text(row, R.id.tag_tv));
    }

    /**
     * The door system's online flag is read on every tap: the clock tile opens while the
     * community's access system is online, and the note tile is blocked after it goes offline.
     */
    @Test
    public void carServicesNeedTheDoorSystemOnline() throws Exception {
        signedIn();
        ConvenientCarActivity car = Robolectric.buildActivity(ConvenientCarActivity.class).setup().get();
        car.findViewById(R.id.convenient_life_car_clock).performClick();
        next(car, SmartClockActivity.class);

        // The flag is changed in the store after the first tap, so only the second request sees
        // community c1 offline.
        server.store.first("accessSystems", "communityId", "c1").addProperty("online", false);
        car.findViewById(R.id.convenient_life_car_note).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GrantDialog);
        assertEquals("你所在小区门禁系统已掉线！|", dialogText());
        // The offline dialog replaces navigation: the note tile starts no screen.
        assertNull(shadowOf(car).getNextStartedActivity());
    }
}
