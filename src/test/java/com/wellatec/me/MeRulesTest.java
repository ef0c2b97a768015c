/*
 * Covers the rules and error paths behind the Me screens: paging of the coupon list, checks on the
 * recharge amount, a paid WeChat recharge, plate validation, and the photos a car needs. Like
 * MeJobsTest it builds activities with Robolectric against ServerTest's server and inspects
 * toasts, dialogs and server.store rows. Two tests reach private fields by reflection: the
 * pull-to-refresh listener, and the static paid flag on PayStandIn. That flag is shared by every
 * test, so the test that sets it puts it back to false in a finally block.
 */
package com.wellatec.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dr.pay.common.PayStandIn;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.wellatec.R;
import com.wellatec.ServerTest;
import com.wellatec.activity.me.MyCarActivity;
import com.wellatec.activity.me.MyCarEditActivity;
import com.wellatec.activity.me.MyCouponActivity;
import com.wellatec.activity.me.WalletEditActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** The rules and error paths the Me jobs rest on. */
public class MeRulesTest extends ServerTest {

    private static ListView list(Activity activity) {
        return ((PullToRefreshBase<ListView>) activity.findViewById(R.id.base_listview)).getRefreshableView();
    }

    /** Rows in a pull-to-refresh list, without its loading header and footer. */
    private static int rows(Activity activity) {
        ListView list = list(activity);
        // For example, an adapter count of 12 with one header and one footer gives 10 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void myCouponsPullUpLoadsTheNextPage() throws Exception {
        signIn();
        // Eleven copies plus the seeded coupon make 12 of m1's coupons, codes C0 to C10 for the
        // copies, which is more than the first page of 10 holds.
        for (int i = 0; i < 11; i++) {
            JsonObject coupon = server.store.first("memberCoupons", "memberId", "m1").deepCopy();
            coupon.addProperty("code", "C" + i);
            server.store.insert("memberCoupons", "memberCouponId", coupon);
        }
        MyCouponActivity coupons = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
        waitFor(() -> rows(coupons) == 10);
        // A pull-up gesture is not simulated; the listener the screen registered is read from the
        // library's private field and called directly.
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        listener.setAccessible(true);
        PullToRefreshBase<ListView> plv = (PullToRefreshBase<ListView>) coupons.findViewById(R.id.base_listview);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(plv)).onPullUpToRefresh(plv);
        // After the second page loads, all 12 coupons are listed.
        waitFor(() -> rows(coupons) == 12);
        ListView list = list(coupons);
        // Header count plus 11 is the last data row, the copy with code C10.
        TextView code = (TextView) list.getAdapter().getView(list.getHeaderViewsCount() + 11, null, list).findViewById(R.id.code_tv);
        assertEquals("兑换码：C10", code.getText().toString());
    }

    @Test
    public void rechargeAmountIsCheckedBeforeAnyPayment() throws Exception {
        signIn();
        WalletEditActivity edit = Robolectric.buildActivity(WalletEditActivity.class).setup().get();
        EditText price = (EditText) edit.findViewById(R.id.price_tv);
        // Each case pairs a typed amount with its expected toast: an empty field, zero, and a
        // value with a leading zero.
        String[][] cases = {{"", "请输入充值金额"}, {"0", "请输入有效的数量"}, {"05", "请输入有效的数量"}};
        for (String[] c : cases) {
            price.setText(c[0]);
            edit.findViewById(R.id.wallet_commit_tv).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // A payment chooser would be a popup, so its absence shows that no payment was offered.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        // The payments table keeps its seeded 3 rows, so invalid amounts send nothing.
        assertEquals(3, server.store.table("payments").size());
    }

    @Test
    public void paidWeChatRechargeClosesTheScreenForTheWalletToReload() throws Exception {
        signIn();
        Field paid = PayStandIn.class.getDeclaredField("paid");
        paid.setAccessible(true);
        // The field is static, so null is given as its target.
        paid.set(null, true);
        try {
            WalletEditActivity edit = Robolectric.buildActivity(WalletEditActivity.class).setup().get();
            ((EditText) edit.findViewById(R.id.price_tv)).setText("20");
            edit.findViewById(R.id.wallet_commit_tv).performClick();
            MeJobsTest.clickPaymentRow(R.id.payment_dialog_weichat);
            waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.pay_finish_title_tv) != null);
            assertEquals("支付成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pay_finish_title_tv)).getText().toString());
            // Advances the main looper clock by 800 ms so that tasks posted with a delay up to
            // then run before the screen is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
            assertTrue(edit.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
            // The second type-1 payment is the new recharge; method 2 records WeChat, where the
            // Alipay job expects 1.
            assertEquals(2, server.store.where("payments", "type", "1").get(1).get("method").getAsInt());
        } finally {
            paid.set(null, false);
        }
    }

    /**
     * Editing an existing car validates the plate before sending, uppercases it, and keeps both
     * stored photos when no new ones are picked.
     */
    @Test
    public void carEditSendsThePlateAndKeepsPhotosNotReplaced() throws Exception {
        signIn();
        MyCarActivity cars = Robolectric.buildActivity(MyCarActivity.class).setup().get();
        waitFor(() -> rows(cars) == 1);
        ListView list = list(cars);
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.my_car_operate_item_tv).performClick();
        Intent toEdit = shadowOf(cars).getNextStartedActivityForResult().intent;
        MyCarEditActivity edit = Robolectric.buildActivity(MyCarEditActivity.class, toEdit).setup().get();
        EditText plate = (EditText) edit.findViewById(R.id.car_num_et);
        assertEquals("渝A12345", plate.getText().toString());
        // "渝a5432" has four digits after the letter and is refused with a toast; "渝a54321" below
        // is accepted and stored as "渝A54321".
        plate.setText("渝a5432");
        edit.findViewById(R.id.my_car_edit_btn).performClick();
        assertEquals("车牌号码无效", ShadowToast.getTextOfLatestToast());
        plate.setText("渝a54321");
        edit.findViewById(R.id.my_car_edit_btn).performClick();
        waitFor(edit::isFinishing);
        JsonObject car = server.store.first("cars", "carId", "car1");
        assertEquals("渝A54321", car.get("carNum").getAsString());
        // No photo was picked, so the stored paths stay as they were seeded.
        assertEquals("/upload/car1.png", car.get("img").getAsString());
        assertEquals("/upload/license1.png", car.get("license").getAsString());
    }

    /**
     * A new car cannot be saved until both photos are picked; the first missing one stops the save
     * with a toast.
     */
    @Test
    public void newCarNeedsBothPhotosBeforeAnyUpload() throws Exception {
        signIn();
        MyCarEditActivity edit = Robolectric.buildActivity(MyCarEditActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.car_num_et)).setText("渝B12345");
        edit.findViewById(R.id.my_car_edit_btn).performClick();
        assertEquals("请选择车辆照片", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        // The cars table still holds only its seeded row, so nothing was sent.
        assertEquals(1, server.store.table("cars").size());
    }
}
