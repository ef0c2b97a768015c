/*
 * Runs the Me tab's wallet, points exchange, points rules, profile and car screens end to end
 * against the local server that ServerTest provides. The tests assert on screen text and on rows
 * in server.store, whose seed data fixes the starting values for member m1, such as a balance of
 * 100 and 500 points. Screens are chained by reading the intent an activity started and building
 * the target activity from it. When a child screen finishes, the tests hand its result back with
 * receiveResult, since Robolectric does not return results itself. picked supplies an image picker
 * answer, choose works the plate-prefix chooser, and clickPaymentRow is shared with MeRulesTest.
 */
package com.wellatec.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.wellatec.R;
import com.wellatec.ServerTest;
import com.wellatec.activity.InputTextActivity;
import com.wellatec.activity.cloud.CloudActivity;
import com.wellatec.activity.me.MyCarActivity;
import com.wellatec.activity.me.MyCarEditActivity;
import com.wellatec.activity.me.MyChooseActivity;
import com.wellatec.activity.me.MyDataActivity;
import com.wellatec.activity.me.MyExchangeActivity;
import com.wellatec.activity.me.MyIntegralActivity;
import com.wellatec.activity.me.MyIntegralExchangeActivity;
import com.wellatec.activity.me.MyIntegralNotesActivity;
import com.wellatec.activity.me.MyWalletActivity;
import com.wellatec.activity.me.WalletEditActivity;
import com.wellatec.activity.me.WalletNotesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The Me tab's jobs (wallet, points exchange, profile, cars) against the stand-in server. */
public class MeJobsTest extends ServerTest {

    /**
     * Looks the member row up again on every call, so assertions see what the server changed after
     * each request rather than a copy taken earlier.
     */
    private JsonObject member() {
        return server.store.first("members", "memberId", "m1");
    }

    /** Starts the screen the activity asked for, with the intent it built. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Robolectric removes the intent from its queue when it is read, so each call consumes one
        // start; if nothing was started the intent is null and the next line fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checking the target class first makes a wrong navigation fail on the class name instead
        // of on a later cast or missing view.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** What the image picker hands back: one picture file. */
    private static Intent picked() throws Exception {
        // The file holds three arbitrary bytes, not a real image; the tests only need a path the
        // screens can read and upload.
        File file = File.createTempFile("pick", ".jpg");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // The path goes in a string list under "select_result", the extra the screens read from
        // the picker's answer.
        return new Intent().putStringArrayListExtra("select_result", new ArrayList<>(List.of(file.getPath())));
    }

    /**
     * The payment choice appears in a PopupWindow rather than a dialog, so the row is found in the
     * application's latest popup; the method is package-visible because MeRulesTest uses it too.
     */
    static void clickPaymentRow(int id) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    @Test
    public void walletRechargeStaysUnpaidAndNotesListPaidRecords() throws Exception {
        signIn();
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        // Waits for the seeded balance of 100 to load, so the later balance check compares against
        // a value the screen has already shown.
        waitFor(() -> text(wallet, R.id.wallet_price_tv).equals("￥100.0"));
        wallet.findViewById(R.id.wallet_commit_tv).performClick();
        WalletEditActivity edit = next(wallet, WalletEditActivity.class);
        ((EditText) edit.findViewById(R.id.price_tv)).setText("50");
        edit.findViewById(R.id.wallet_commit_tv).performClick();
        // An Alipay payment does not complete here, so the screen must show its failure title and
        // leave the recharge unpaid.
        clickPaymentRow(R.id.payment_dialog_alipay);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("支付失败", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pay_finish_title_tv)).getText().toString());
        // Status 0 marks an unpaid payment; the first such row is the recharge just created.
        JsonObject recharge = server.store.where("payments", p -> p.get("status").getAsInt() == 0).get(0);
        assertEquals(50f, recharge.get("amount").getAsFloat(), 0);
        // Method 1 records Alipay; the WeChat test in MeRulesTest expects 2.
        assertEquals(1, recharge.get("method").getAsInt());
        // An unpaid recharge must not credit the balance, which stays at the seeded 100.
        assertEquals(100.0, member().get("balance").getAsDouble(), 0);
        // After a failed payment the recharge screen stays open for another try.
        assertFalse(edit.isFinishing());

        // The right header button on the wallet opens its records.
        wallet.findViewById(R.id.right).performClick();
        WalletNotesActivity notes = next(wallet, WalletNotesActivity.class);
        ViewPager pager = (ViewPager) notes.findViewById(R.id.view_pager);
        // income: the seeded paid recharge, not the unpaid one; outgoing: the order and the water bill
        waitFor(() -> count(pager, 0) == 1 && count(pager, 1) == 2);
    }

    /**
     * Returns -1 while the pager has not built the page, so waitFor keeps polling instead of
     * failing on a null child. Otherwise it subtracts the list's header and footer from the
     * adapter count, so a count of 3 means one record.
     */
    private static int count(ViewPager pager, int page) {
        View child = pager.getChildAt(page);
        return child == null ? -1 : ((AbsListView) ((PullToRefreshAdapterViewBase<?>) child.findViewById(R.id.base_listview))
                .getRefreshableView()).getAdapter().getCount() - 2;
    }

    /**
     * Exchanging spends the coupon's price in points and gives m1 a coupon; a coupon dearer than
     * the remaining points is refused and leaves the points unchanged.
     */
    @Test
    public void pointsExchangeSpendsPointsForTheMembersCoupon() throws Exception {
        signIn();
        CloudActivity cloud = Robolectric.buildActivity(CloudActivity.class).setup().get();
        cloud.findViewById(R.id.integral_tv).performClick();
        MyIntegralExchangeActivity exchange = next(cloud, MyIntegralExchangeActivity.class);
        AbsListView grid = ((PullToRefreshAdapterViewBase<?>) exchange.findViewById(R.id.base_listview)).getRefreshableView();
        // Both coupons and the seeded 500 points must be loaded before a row is clicked.
        waitFor(() -> grid.getAdapter().getCount() == 2 && text(exchange, R.id.integral_tv).equals("500"));
        grid.getAdapter().getView(0, null, grid).performClick();
        // The coupon row opens the confirm screen for a result, so the intent is read from the
        // for-result queue.
        Intent started = shadowOf(exchange).getNextStartedActivityForResult().intent;
        MyExchangeActivity confirm = Robolectric.buildActivity(MyExchangeActivity.class, started).setup().get();
        confirm.findViewById(R.id.exchange_tv).performClick();
        // The exchange asks for confirmation in a dialog before it sends anything.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(confirm::isFinishing);

        // Points fall from 500 to 300, so coupon cp1 cost 200.
        assertEquals(300, member().get("point").getAsInt());
        // Index 1 is the new coupon: m1's seeded coupon comes first among its rows.
        JsonObject mine = server.store.where("memberCoupons", "memberId", "m1").get(1);
        assertEquals("cp1", mine.get("couponId").getAsString());
        assertFalse(mine.get("isUse").getAsBoolean());
        // Returning RESULT_OK makes the exchange screen reload the points, which then read 300.
        shadowOf(exchange).receiveResult(started, Activity.RESULT_OK, null);
        waitFor(() -> text(exchange, R.id.integral_tv).equals("300"));

        // the washing coupon costs 600: the exchange is refused, the points stay
        Intent second = new Intent(exchange, MyExchangeActivity.class)
                .putExtra("coupon", (java.io.Serializable) grid.getAdapter().getItem(1));
        // The second confirm screen is built from an intent assembled here, carrying the grid's
        // second item under "coupon", the extra the screen reads; no row click is needed.
        MyExchangeActivity refused = Robolectric.buildActivity(MyExchangeActivity.class, second).setup().get();
        refused.findViewById(R.id.exchange_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // The refusal arrives as a toast, the confirm screen stays open, and no points are spent.
        waitFor(() -> "积分不足".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertFalse(refused.isFinishing());
        assertEquals(300, member().get("point").getAsInt());
    }

    @Test
    public void myPointsShowTheServerCountAndTheCommunityRules() throws Exception {
        signIn();
        // Setting 420 in the store before the screen is built shows that the count displayed comes
        // from the server.
        member().addProperty("point", 420);
        MyIntegralActivity points = Robolectric.buildActivity(MyIntegralActivity.class).setup().get();
        waitFor(() -> text(points, R.id.integral_tv).equals("420"));
        points.findViewById(R.id.integral_note_tv).performClick();
        MyIntegralNotesActivity notes = next(points, MyIntegralNotesActivity.class);
        waitFor(() -> text(notes, R.id.integral_notes_tv).startsWith("每日签到"));
    }

    /**
     * Changing the name must keep the other profile fields, and changing the avatar afterwards
     * must keep the new name.
     */
    @Test
    public void profileEditsNameAndAvatar() throws Exception {
        signIn();
        MyDataActivity data = Robolectric.buildActivity(MyDataActivity.class).setup().get();
        // The stored height "175" is shown with a "cm" suffix; waiting for it makes sure the
        // profile has loaded before any edit.
        waitFor(() -> text(data, R.id.my_data_height_tv).equals("175cm"));
        data.findViewById(R.id.my_data_name_tv).performClick();
        Intent toInput = shadowOf(data).getNextStartedActivityForResult().intent;
        InputTextActivity input = Robolectric.buildActivity(InputTextActivity.class, toInput).setup().get();
        // The input screen opens pre-filled with the current name.
        assertEquals("张三", text(input, R.id.input));
        ((EditText) input.findViewById(R.id.input)).setText("李四");
        input.findViewById(R.id.right).performClick();
        // Hands back the input screen's own result code and intent, as the system would when it
        // finishes.
        shadowOf(data).receiveResult(toInput, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        waitFor(() -> member().get("name").getAsString().equals("李四"));
        // The name update must leave the mobile number and height as they were.
        assertEquals("13800000001", member().get("mobile").getAsString());
        assertEquals("175", member().get("height").getAsString());

        data.findViewById(R.id.my_data_header_iv).performClick();
        Intent toPicker = shadowOf(data).getNextStartedActivityForResult().intent;
        shadowOf(data).receiveResult(toPicker, Activity.RESULT_OK, picked());
        waitFor(() -> member().has("img"));
        String img = member().get("img").getAsString();
        // The avatar is saved as a full URL on the local server's upload path; the message shows
        // the actual value if the check fails.
        assertTrue(img, img.startsWith("http://127.0.0.1:" + server.port() + "/aplus/upload/"));
        assertEquals("李四", member().get("name").getAsString());
    }

    @Test
    public void carIsAddedWithPickedPlatePrefixAndPhotos() throws Exception {
        signIn();
        MyCarActivity cars = Robolectric.buildActivity(MyCarActivity.class).setup().get();
        AbsListView list = ((PullToRefreshAdapterViewBase<?>) cars.findViewById(R.id.base_listview)).getRefreshableView();
        // Three adapter items are the one seeded car plus the list's header and footer.
        waitFor(() -> list.getAdapter().getCount() == 3);
        cars.findViewById(R.id.my_car_add_tv).performClick();
        Intent toEdit = shadowOf(cars).getNextStartedActivityForResult().intent;
        MyCarEditActivity edit = Robolectric.buildActivity(MyCarEditActivity.class, toEdit).setup().get();
        // Row 3 in the province chooser and row 1 in the city chooser give the plate prefix "渝B";
        // with the typed "c1234" uppercased, the stored plate is "渝BC1234".
        choose(edit, R.id.my_car_province_tv, 3);
        choose(edit, R.id.my_car_city_tv, 1);
        ((EditText) edit.findViewById(R.id.car_num_et)).setText("c1234");
        edit.findViewById(R.id.my_car_iv).performClick();
        // The car photo and the licence photo each take a separate picker round trip.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked());
        edit.findViewById(R.id.my_car_note_iv).performClick();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked());
        edit.findViewById(R.id.my_car_edit_btn).performClick();
        waitFor(edit::isFinishing);

        // Index 1 is the new car: m1's seeded car comes first.
        JsonObject car = server.store.where("cars", "owner", "m1").get(1);
        assertEquals("渝BC1234", car.get("carNum").getAsString());
        // Unlike the avatar, car photos are stored as relative upload paths.
        assertTrue(car.get("img").getAsString().startsWith("/upload/"));
        assertTrue(car.get("license").getAsString().startsWith("/upload/"));
        // Returning RESULT_OK makes the car list reload, now with two cars plus header and footer.
        shadowOf(cars).receiveResult(toEdit, Activity.RESULT_OK, null);
        waitFor(() -> list.getAdapter().getCount() == 4);
    }

    /** Picks the row of the plate-prefix chooser the field opens, and hands its answer back. */
    private static void choose(MyCarEditActivity edit, int field, int row) {
        edit.findViewById(field).performClick();
        Intent intent = shadowOf(edit).getNextStartedActivityForResult().intent;
        MyChooseActivity choose = Robolectric.buildActivity(MyChooseActivity.class, intent).setup().get();
        android.widget.GridView grid = (android.widget.GridView) choose.findViewById(R.id.grid_view);
        // Passes row as both position and id, with no item view, as a tap on that grid cell would.
        grid.performItemClick(null, row, row);
        // The chooser's answer is handed back to the edit screen, which fills the tapped field
        // from it.
        shadowOf(edit).receiveResult(intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
    }
}
