/*
 * Runs the shopping screens end to end under Robolectric against the test server, and holds the
 * static helpers that MarketOrderJobsTest imports. rows and row read pull-to-refresh lists through
 * their wrapped adapter, and next follows a started intent into its activity. payWith, confirm and
 * payResult drive the payment popup, the yes/no dialog and the result dialog, in the order
 * checkout shows them. addToCart writes cart rows straight into server.store, so cart tests start
 * from known items. Results are read back from the member's balance, orders, payments and cart
 * rows.
 */
package com.wellatec.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellatec.R;
import com.wellatec.ServerTest;
import com.wellatec.activity.CaptureActivity;
import com.wellatec.activity.cloud.*;
import com.wellatec.activity.me.MyIntegralExchangeActivity;
import com.wellatec.activity.shopping.*;
import com.wellatec.dialog.PayFinishDialog;
import com.wellatec.fragment.home.ShoppingFragment;
import com.wellatec.model.shopping.Goods;
import com.wellatec.network.DRApplication;
import com.wellatec.model.shopping.Market;
import com.wellatec.model.shopping.Merchat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Shopping jobs: shops and goods, search, cart and checkout, booking a service, the cloud hub. */
public class ShoppingJobsTest extends ServerTest {

    /** The adapter behind a pull-to-refresh list, without its header and footer rows. */
    static ListAdapter rows(View list) {
        // Both casts are required: the view must be a PullToRefreshListView with a header-wrapped
        // adapter, otherwise a ClassCastException ends the test.
        ListView view = ((PullToRefreshListView) list).getRefreshableView();
        return ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
    }

    static View row(View list, int position) {
        // A new view is inflated on every call, so a row that is kept shows the data from when it
        // was fetched, and clicks on it reach the listeners bound in getView.
        return rows(list).getView(position, null, ((PullToRefreshListView) list).getRefreshableView());
    }

    /** Starts the activity its opener started, with the same intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Reading the next started intent consumes it, so calls must follow the order in which the
        // screen started activities.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }


    /** Picks an option of the payment popup. */
    static void payWith(int option) {
        // The payment choice is a popup window, not a dialog, so it is found as the application's
        // latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(option).performClick();
    }

    /** Confirms the latest yes/no dialog. */
    static void confirm() {
        // Acts on whichever dialog appeared last, so it must be called right after the step that
        // opens the confirm.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
    }

    /** The title of the payment result dialog, once it shows. */
    static String payResult() throws InterruptedException {
        // Waiting for this dialog type, rather than any dialog, skips past a confirm dialog that
        // may still be the latest one.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayFinishDialog);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pay_finish_title_tv)).getText().toString();
    }

    double balance() {
        // The member row is read afresh on each call, so the value is what the server stored last.
        return server.store.first("members", "memberId", "m1").get("balance").getAsDouble();
    }

    @Test
    public void shopGoodsDetailAddToCart() throws Exception {
        signIn();
        CloudActivity cloud = Robolectric.buildActivity(CloudActivity.class).setup().get();
        // The hub's shopping entry opens the shopping screen, whose pager page 0 lists the two
        // shops.
        cloud.findViewById(R.id.shopping_tv).performClick();
        ShoppingActivity shopping = next(cloud, ShoppingActivity.class);
        ViewPager pager = (ViewPager) shopping.findViewById(R.id.pager);
        View shops = pager.getChildAt(0);
        waitFor(() -> rows(shops).getCount() == 2);
        row(shops, 0).performClick();
        ShoppingListActivity list = next(shopping, ShoppingListActivity.class);
        View goods = list.findViewById(R.id.base_listview);
        waitFor(() -> rows(goods).getCount() == 2);
        // add one from the list row, then two more from the goods' detail
        row(goods, 0).findViewById(R.id.shopping_list_item_commit_tv).performClick();
        TextView badge = (TextView) list.findViewById(R.id.tag_tv);
        waitFor(() -> "1".equals(badge.getText().toString()));
        row(goods, 0).performClick();
        ProductDetailActivity detail = next(list, ProductDetailActivity.class);
        TextView title = (TextView) detail.findViewById(R.id.product_title_tv);
        waitFor(() -> title.getText().length() > 0);
        assertEquals("农夫山泉 550ml", title.getText().toString());
        ((ViewGroup) detail.findViewById(R.id.count_tv)).getChildAt(2).performClick(); // +
        detail.findViewById(R.id.commit_tv).performClick();
        waitFor(detail::isFinishing);
        // The list started the detail for a result, and delivering OK makes it refresh the badge.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitFor(() -> "3".equals(badge.getText().toString()));
        assertEquals(3, server.store.first("cart", "goodsId", "g1").get("quantity").getAsInt());
        // the count comes with the member at the next login
        DRApplication.getInstance().setUser(null);
        signIn();
        TextView next = (TextView) Robolectric.buildActivity(ShoppingActivity.class).setup().get().findViewById(R.id.tag_tv);
        assertEquals("3", next.getText().toString());
    }

    @Test
    public void searchServicesAndMarket() throws Exception {
        signIn();
        ShoppingActivity shopping = Robolectric.buildActivity(ShoppingActivity.class).setup().get();
        ((RadioGroup) shopping.findViewById(R.id.shopping_tab_rg)).check(R.id.shopping_tab_servicer_rb);
        // The checked tab decides what the search covers; with services checked, the right button
        // opens a search over providers.
        shopping.findViewById(R.id.right).performClick();
        SearchActivity search = next(shopping, SearchActivity.class);
        EditText input = (EditText) search.findViewById(R.id.search_et);
        View list = search.findViewById(R.id.base_listview);
        input.setText("水");
        // The search runs on the keyboard's search action, not while text is typed.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // the service providers' water station, not the shop that sells water
        waitFor(() -> rows(list).getCount() == 1);
        row(list, 0).performClick();
        // The provider row starts its screen with the Merchat as the merchant extra.
        assertEquals("清泉水站", ((Merchat) shadowOf(search).getNextStartedActivity().getSerializableExtra("merchant")).name);

        ((RadioGroup) shopping.findViewById(R.id.shopping_tab_rg)).check(R.id.shopping_tab_market_rb);
        shopping.findViewById(R.id.right).performClick();
        SearchActivity market = next(shopping, SearchActivity.class);
        EditText marketInput = (EditText) market.findViewById(R.id.search_et);
        View found = market.findViewById(R.id.base_listview);
        marketInput.setText("绘本");
        marketInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(found).getCount() == 1);
        row(found, 0).performClick();
        // A market result is started for a result and carries the Market as the market extra.
        assertEquals("p2", ((Market) shadowOf(market).getNextStartedActivityForResult().intent.getSerializableExtra("market")).productId);
    }

    @Test
    public void cartCheckoutWithWallet() throws Exception {
        signIn();
        ShoppingActivity shopping = Robolectric.buildActivity(ShoppingActivity.class).setup().get();
        // Two of g1 and one of g3 come to ￥17.5, and one more g1 brings it to ￥20.0, so g1 costs
        // 2.5 each and g3 costs 12.5.
        addToCart("g1", 2);
        addToCart("g3", 1);
        shopping.findViewById(R.id.sub_right).performClick();
        CartActivity cart = next(shopping, CartActivity.class);
        View list = cart.findViewById(R.id.base_listview);
        TextView total = (TextView) cart.findViewById(R.id.total_price_tv);
        waitFor(() -> "￥17.5".equals(total.getText().toString()));
        ((ViewGroup) row(list, 0).findViewById(R.id.count_tv)).getChildAt(2).performClick(); // + on the water
        waitFor(() -> "￥20.0".equals(total.getText().toString()));
        assertEquals(3, server.store.first("cart", "goodsId", "g1").get("quantity").getAsInt());
        cart.findViewById(R.id.cart_commit_btn).performClick();
        OrderEditActivity order = Robolectric.buildActivity(OrderEditActivity.class,
                shadowOf(cart).getNextStartedActivityForResult().intent).setup().get();
        ((TextView) order.findViewById(R.id.time_tv)).setText("2099-01-01 10:00");
        // The time was set straight on the text view, which bypasses the time picker.
        order.findViewById(R.id.commit_btn).performClick();
        payWith(R.id.payment_dialog_wallet);
        confirm();
        assertEquals("支付成功", payResult());
        // Idling the looper for a second lets the screen finish after the result dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(order.isFinishing());
        // 100 less the 20 paid leaves 80, and the last payments row records that 20.
        assertEquals(80.0, balance(), 0.001);
        List<JsonObject> wallet = server.store.table("payments"); // the wallet's record of it
        assertEquals(20.0, wallet.get(wallet.size() - 1).get("amount").getAsDouble(), 0.001);
        // one paid order per shop
        assertEquals(2, server.store.where("orders", o -> o.has("paySn") && o.get("paymentStatus").getAsInt() == 1).size());
        assertTrue(server.store.table("cart").isEmpty());
    }

    @Test
    public void cartDeleteAndClear() throws Exception {
        signIn();
        addToCart("g1", 2);
        addToCart("g3", 1);
        addToCart("g2", 1);
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        View list = cart.findViewById(R.id.base_listview);
        // Deleting row 1 removes g3, the second item added.
        waitFor(() -> rows(list).getCount() == 3);
        row(list, 1).findViewById(R.id.message_item_delete_btn).performClick();
        waitFor(() -> rows(list).getCount() == 2);
        assertEquals(null, server.store.first("cart", "goodsId", "g3"));
        // The right button clears the whole cart, and an empty cart hides the bottom bar.
        cart.findViewById(R.id.right).performClick();
        waitFor(() -> rows(list).getCount() == 0 && cart.findViewById(R.id.cart_bottom_lt).getVisibility() == View.GONE);
        assertTrue(server.store.table("cart").isEmpty());
    }

    @Test
    public void cartCountThatFailsToChangeIsPutBack() throws Exception {
        signIn();
        addToCart("g1", 2);
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        View list = cart.findViewById(R.id.base_listview);
        waitFor(() -> rows(list).getCount() == 1);
        ViewGroup count = (ViewGroup) row(list, 0).findViewById(R.id.count_tv);
        // With the server stopped the change request fails, and the counter must go back to 2
        // instead of keeping 3.
        server.stop();
        count.getChildAt(2).performClick(); // +
        waitFor(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", ((TextView) count.getChildAt(1)).getText().toString());
    }

    private void addToCart(String goodsId, int quantity) {
        JsonObject goods = server.store.first("goods", "goodsId", goodsId);
        // Gson parses this lenient text with unquoted keys; the price element's own JSON text is
        // spliced in, so a numeric price stays a number.
        server.store.insert("cart", "itemId", JsonParser.parseString("{memberId: m1, isSale: true, goodsId: " + goodsId
                + ", quantity: " + quantity + ", goodsName: '" + goods.get("name").getAsString() + "', price: " + goods.get("price") + "}").getAsJsonObject());
    }

    @Test
    public void bookServiceStaysToBePaid() throws Exception {
        signIn();
        ShoppingActivity shopping = Robolectric.buildActivity(ShoppingActivity.class).setup().get();
        // Pager page 1 lists the three service categories.
        View services = ((ViewPager) shopping.findViewById(R.id.pager)).getChildAt(1);
        waitFor(() -> rows(services).getCount() == 3);
        row(services, 0).performClick();
        ServicerListActivity servicer = next(shopping, ServicerListActivity.class);
        View list = servicer.findViewById(R.id.base_listview);
        waitFor(() -> rows(list).getCount() == 1);
        row(list, 0).findViewById(R.id.servicer_list_item_reserve_tv).performClick();
        ReserveActivity reserve = next(servicer, ReserveActivity.class);
        ((TextView) reserve.findViewById(R.id.time_tv)).setText("2099-01-01 10:00");
        ((ViewGroup) reserve.findViewById(R.id.count_tv)).getChildAt(2).performClick(); // two sessions
        // Two sessions make ￥120.0, so one session costs 60.
        assertEquals("￥120.0", ((TextView) reserve.findViewById(R.id.total_price_tv)).getText().toString());
        reserve.findViewById(R.id.service_reserve_commit_btn).performClick();
        // This option's pay step reports unpaid because PayStandIn's paid flag is false unless a
        // test sets it.
        payWith(R.id.payment_dialog_alipay);
        // the payment SDK answers unpaid: the order waits to be paid
        assertEquals("支付失败", payResult());
        // After the failure the screen stays open, and the order is kept with paymentStatus 0 and
        // the chosen time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(reserve.isFinishing());
        JsonObject order = server.store.first("orders", "type", "1");
        assertEquals("120.0", order.get("price").getAsString());
        assertEquals(0, order.get("paymentStatus").getAsInt());
        assertEquals("2099-01-01 10:00", order.get("distributeDate").getAsString());
    }

    @Test
    public void cloudHub() throws Exception {
        signIn();
        CloudActivity cloud = Robolectric.buildActivity(CloudActivity.class).setup().get();
        // The first two entries only start other screens, so they are checked by class name alone.
        cloud.findViewById(R.id.qcode_tv).performClick();
        assertEquals(CaptureActivity.class.getName(), shadowOf(cloud).getNextStartedActivity().getComponent().getClassName());
        cloud.findViewById(R.id.integral_tv).performClick();
        assertEquals(MyIntegralExchangeActivity.class.getName(), shadowOf(cloud).getNextStartedActivity().getComponent().getClassName());
        cloud.findViewById(R.id.house_tv).performClick();
        CloudServicerListActivity house = next(cloud, CloudServicerListActivity.class);
        View houses = house.findViewById(R.id.base_listview);
        waitFor(() -> rows(houses).getCount() == 1);
        assertEquals("两室一厅出租", ((Goods) rows(houses).getItem(0)).name);
        cloud.findViewById(R.id.water_tv).performClick();
        CloudServicerListActivity water = next(cloud, CloudServicerListActivity.class);
        View list = water.findViewById(R.id.base_listview);
        waitFor(() -> rows(list).getCount() == 1);
        row(list, 0).findViewById(R.id.servicer_list_item_reserve_tv).performClick();
        ReserveActivity reserve = next(water, ReserveActivity.class);
        ((TextView) reserve.findViewById(R.id.time_tv)).setText("2099-01-01 10:00");
        reserve.findViewById(R.id.service_reserve_commit_btn).performClick();
        // The unionpay_lt option is hidden on this booking's popup.
        assertEquals(View.GONE, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.unionpay_lt).getVisibility());
        payWith(R.id.payment_dialog_offline);
        confirm();
        assertEquals("支付成功", payResult());
        // The offline order, with paymentMethod 3, stores its goods as an array whose first entry
        // names the water service.
        assertEquals("桶装水 18.9L", server.store.first("orders", "paymentMethod", "3").get("goods").getAsJsonArray().get(0).getAsJsonObject().get("goodsName").getAsString());
    }

    @Test
    public void walletShortOfMoneyMakesNoOrder() throws Exception {
        signIn();
        // k1 is read from the store and passed as the goods extra, which skips the lists.
        Goods cleaning = new Gson().fromJson(server.store.first("goods", "goodsId", "k1"), Goods.class);
        ReserveActivity reserve = Robolectric.buildActivity(ReserveActivity.class,
                new Intent().putExtra("goods", cleaning)).setup().get();
        ((TextView) reserve.findViewById(R.id.time_tv)).setText("2099-01-01 10:00");
        ((ViewGroup) reserve.findViewById(R.id.count_tv)).getChildAt(2).performClick(); // 120 > 100
        reserve.findViewById(R.id.service_reserve_commit_btn).performClick();
        payWith(R.id.payment_dialog_wallet);
        // With too little in the wallet a toast shows instead of the result dialog; no money is
        // taken and no order is added.
        waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof PayFinishDialog);
        assertEquals(100.0, balance(), 0.001);
        assertEquals(2, server.store.table("orders").size()); // the seeded ones
    }

    @Test
    public void screensNothingReachesListShops() throws Exception {
        signIn();
        // Both screens are built with no intent, and each must list the two shops.
        for (Class<? extends Activity> type : Arrays.asList(CloudShoppingActivity.class, ServiceListActivity.class)) {
            View list = Robolectric.buildActivity(type).setup().get().findViewById(R.id.base_listview);
            waitFor(() -> rows(list).getCount() == 2);
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The fragment is added to a bare Activity with commitNow, so its views exist at once.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, ShoppingFragment.newInstance()).commitNow();
        ViewPager pager = (ViewPager) host.findViewById(R.id.pager);
        // The pager holds three pages, and the first lists the two shops.
        waitFor(() -> pager.getChildCount() == 3 && rows(pager.getChildAt(0)).getCount() == 2);
        // the cart changed while its screen was open; the badge follows when it returns
        assertEquals(View.INVISIBLE, host.findViewById(R.id.tag_tv).getVisibility());
        host.findViewById(R.id.cart_iv).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(host).getNextStartedActivityForResult();
        Intent cart = forResult.intent;
        assertEquals(CartActivity.class.getName(), cart.getComponent().getClassName());
        assertTrue("Android returns no result to a screen started with no request code", forResult.requestCode >= 0);
        JsonObject item = new JsonObject();
        item.addProperty("memberId", "m1");
        item.addProperty("quantity", 2);
        // The cart row is added while the cart screen counts as open, so only a reload on return
        // can show it; its quantity of 2 becomes the badge text.
        server.store.insert("cart", "itemId", item);
        shadowOf(host).receiveResult(cart, Activity.RESULT_OK, null);
        waitFor(() -> "2".equals(((TextView) host.findViewById(R.id.tag_tv)).getText().toString()));
    }

    @Test
    public void marketTabOpensDetailAndReloads() throws Exception {
        signIn();
        ShoppingActivity shopping = Robolectric.buildActivity(ShoppingActivity.class).setup().get();
        View market = ((ViewPager) shopping.findViewById(R.id.pager)).getChildAt(2);
        waitFor(() -> rows(market).getCount() == 2);
        row(market, 1).performClick();
        Intent opened = shadowOf(shopping).getNextStartedActivityForResult().intent;
        assertEquals(MarketDetailActivity.class.getName(), opened.getComponent().getClassName());
        // Taking p1 off sale between launch and return is the change the reload must pick up,
        // which leaves one row.
        server.store.first("products", "productId", "p1").addProperty("isSale", false);
        shadowOf(shopping).receiveResult(opened, Activity.RESULT_OK, null);
        waitFor(() -> rows(market).getCount() == 1);
    }
}
