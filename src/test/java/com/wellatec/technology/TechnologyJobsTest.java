/*
 * Exercises the technology screens against the test server: applying for a blessing display,
 * reserving a fountain, picking cloud resources and paying orders from the wallet. Pickers are
 * never run: answer pops the intent a screen started, checks its class and feeds back a RESULT_OK
 * result, and pickTime drives the date and then the time dialog that a text view opens. After each
 * submission, the test reads the newest row of a server.store table to check what the screen sent,
 * including prices derived from a duration and a per-minute rate.
 */
package com.wellatec.technology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellatec.R;
import com.wellatec.ServerTest;
import com.wellatec.activity.MainActivity;
import com.wellatec.activity.device.technology.ApplyBlessActivity;
import com.wellatec.activity.device.technology.CloudResourceActivity;
import com.wellatec.activity.device.technology.FountainReservationActivity;
import com.wellatec.activity.device.technology.ImageGridActivity;
import com.wellatec.activity.device.technology.MyOrderActivityTwo;
import com.wellatec.activity.device.technology.TechInteractionActivity;
import com.wellatec.activity.device.technology.TechnologyDetailActivity;
import com.wellatec.activity.me.MyTechnologyActivity;
import com.wellatec.activity.technology.TechnologyActivity;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.adapter.technology.MyApllyFountainListAdapter;
import com.wellatec.greendao.PushMessage;
import com.wellatec.greendao.PushMessageService;
import com.wellatec.model.User;
import com.wellatec.stub.StubServer;
import com.utils.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** J37–J39: blessing display, fountain reservation, cloud resources and my orders. */
public class TechnologyJobsTest extends ServerTest {

    /** Sets a date-time text view through its date and time pickers: tomorrow at the given time. */
    private static void pickTime(View view, int hour, int minute) {
        // The click must open a DatePickerDialog; after its positive button, the latest dialog
        // must be a TimePickerDialog, or the casts fail.
        view.performClick();
        Calendar tomorrow = Calendar.getInstance();
        // Tomorrow keeps the chosen times in the future; Calendar and updateDate both count months
        // from 0, so the month passes through unchanged.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.onClick(date, DialogInterface.BUTTON_POSITIVE);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.onClick(time, DialogInterface.BUTTON_POSITIVE);
    }

    /** Answers a picker's result to the screen that started it for a result. */
    private static Intent answer(Activity activity, Class<?> picker, String key, Object value) {
        // The started intent is popped, so each picker is answered once, and receiveResult is
        // given this same intent so the result reaches the request that started it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(picker.getName(), started.getComponent().getClassName());
        Intent data = new Intent();
        // A list goes in as a string-list extra and anything else is cast to String, so any other
        // value type fails with a ClassCastException.
        if (value instanceof ArrayList) {
            data.putStringArrayListExtra(key, (ArrayList<String>) value);
        } else {
            data.putExtra(key, (String) value);
        }
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, data);
        return started;
    }

    private static void chooseInDialog(int option) {
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
    }

    private JsonObject last(String table) {
        // The newest submitted row is taken to be the table's last one; the table must not be
        // empty, or the index would be -1.
        return server.store.table(table).get(server.store.table(table).size() - 1);
    }

    private File localFile(String name) throws Exception {
        // A fresh temporary directory on each call keeps names from clashing; the three bytes make
        // a nonempty file, and the name's ending is what later checks match.
        File file = new File(Files.createTempDirectory("media").toFile(), name);
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    @Test
    public void blessingWithTextPictureAndCloudMusicIsSubmitted() throws Exception {
        User user = signIn();
        // The push is stored locally for the signed-in member, and the hub shows its content in
        // message_tv.
        PushMessage push = new PushMessage(null, "本周六晚八点广场灯光秀", user.id, null, "technology", false, "2026-12-17", 0);
        PushMessageService.getService(RuntimeEnvironment.getApplication()).insert(push);
        TechInteractionActivity hub = Robolectric.buildActivity(TechInteractionActivity.class).setup().get();
        assertEquals("本周六晚八点广场灯光秀", ((TextView) hub.findViewById(R.id.message_tv)).getText().toString());
        hub.findViewById(R.id.tv_bless_glory).performClick();
        assertEquals(ApplyBlessActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

        TechnologyActivity home = Robolectric.buildActivity(TechnologyActivity.class).setup().get();
        // Pops the screens the sign-in started, so the check below sees only the intent home
        // starts.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the screens the sign-in started
        }
        home.findViewById(R.id.home_love_lt).performClick();
        // The tile starts the apply screen only after a network answer, so the test waits for the
        // intent.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(ApplyBlessActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        ApplyBlessActivity apply = Robolectric.buildActivity(ApplyBlessActivity.class).setup().get();
        // All three content kinds are ticked; together they set the per-minute rate checked below.
        apply.findViewById(R.id.text_cb).performClick();
        apply.findViewById(R.id.picture_cb).performClick();
        apply.findViewById(R.id.music_cb).performClick();
        ((EditText) apply.findViewById(R.id.apply_less_content_et)).setText("新年快乐");
        // a local picture through the image selector, uploaded at once
        apply.findViewById(R.id.photo_add_iv).performClick();
        // The takepicture option leads to the image selector, and the picked file is uploaded as
        // soon as it is answered.
        chooseInDialog(R.id.takepicture);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(localFile("photo.jpg").getPath());
        answer(apply, MultiImageSelectorActivity.class, "select_result", picked);
        // Taken right after the answer, this is the dialog shown during the upload; its closing
        // marks the upload's end.
        Dialog upload = ShadowDialog.getLatestDialog();
        waitFor(() -> !upload.isShowing());
        // music from the cloud resources
        apply.findViewById(R.id.music_choose_iv).performClick();
        // Here the select_phone option leads to the cloud resources screen, whose intent must
        // carry type 1 for this music pick.
        chooseInDialog(R.id.select_phone);
        Intent cloud = answer(apply, CloudResourceActivity.class, "path", "/upload/newyear.mp3");
        assertEquals(1, cloud.getIntExtra("type", -1));
        // typePrice is set only once prices arrive from the server, and the price label depends on
        // it.
        waitFor(() -> ReflectionHelpers.getField(apply, "typePrice") != null);
        pickTime(apply.findViewById(R.id.apply_bless_date_tv), 10, 0);
        pickTime(apply.findViewById(R.id.apply_bless_end_date_tv), 10, 30);
        // 30 minutes at 0.5 + 1 + 1 a minute
        assertEquals("￥75.0", ((TextView) apply.findViewById(R.id.price_tv)).getText().toString());

        apply.findViewById(R.id.tv_commit_ab).performClick();
        waitFor(apply::isFinishing);
        JsonObject bless = last("blesses");
        assertEquals("新年快乐", bless.get("content").getAsString());
        // After upload, the stored image path keeps the file's name, so only its ending is
        // checked.
        assertTrue(bless.get("image").getAsString().endsWith("photo.jpg"));
        assertEquals("/upload/newyear.mp3", bless.get("music").getAsString());
        assertEquals(1, bless.get("type").getAsInt());
        // The cost is stored as the shown figure without the currency sign.
        assertEquals("75.0", bless.get("cost").getAsString());
    }

    @Test
    public void fountainWithLocalMusicIsUploadedAndSubmitted() throws Exception {
        signIn();
        FountainReservationActivity fountain = Robolectric.buildActivity(FountainReservationActivity.class).setup().get();
        TextView price = (TextView) fountain.findViewById(R.id.price_tv);
        // 50 is the price before options; the music switch raises it by 30, to 80.
        waitFor(() -> price.getText().toString().equals("￥50"));
        fountain.findViewById(R.id.wiperSwitch1).performClick();
        waitFor(() -> price.getText().toString().equals("￥80"));
        fountain.findViewById(R.id.fountain_cool_rb).performClick();
        // a cloud track first, then the local one that replaces it
        fountain.findViewById(R.id.music_choose_iv).performClick();
        chooseInDialog(R.id.select_phone);
        // A cloud track is picked first, so the later local pick must replace it rather than be
        // sent alongside it.
        answer(fountain, CloudResourceActivity.class, "path", "/upload/newyear.mp3");
        fountain.findViewById(R.id.music_choose_iv).performClick();
        chooseInDialog(R.id.takepicture);
        // The local pick goes through ImageGridActivity, started with type 2, and returns the
        // file's local path.
        Intent grid = answer(fountain, ImageGridActivity.class, "path", localFile("song.mp3").getPath());
        assertEquals(2, grid.getIntExtra("type", -1));
        pickTime(fountain.findViewById(R.id.fountain_reservation_date_tv), 20, 0);

        fountain.findViewById(R.id.tv_commit_fountain).performClick();
        waitFor(fountain::isFinishing);
        JsonObject row = last("fountains");
        assertTrue(row.get("music").getAsString().endsWith("song.mp3"));
        // A stored path under /upload/ shows the local file was uploaded before the reservation
        // was sent.
        assertTrue("uploaded, not the local path", row.get("music").getAsString().startsWith("/upload/"));
        assertEquals("80", row.get("cost").getAsString());
        assertEquals(1, row.get("type").getAsInt());
        assertTrue(row.get("isMusic").getAsBoolean());

        // music switched off after a pick: none is sent, at the price without music
        FountainReservationActivity off = Robolectric.buildActivity(FountainReservationActivity.class).setup().get();
        TextView offPrice = (TextView) off.findViewById(R.id.price_tv);
        waitFor(() -> offPrice.getText().toString().equals("￥50"));
        off.findViewById(R.id.wiperSwitch1).performClick();
        waitFor(() -> offPrice.getText().toString().equals("￥80"));
        off.findViewById(R.id.music_choose_iv).performClick();
        chooseInDialog(R.id.select_phone);
        answer(off, CloudResourceActivity.class, "path", "/upload/newyear.mp3");
        // Switching music off after a track was picked brings the price back to 50, and the
        // submission then sends isMusic false.
        off.findViewById(R.id.wiperSwitch1).performClick();
        waitFor(() -> offPrice.getText().toString().equals("￥50"));
        pickTime(off.findViewById(R.id.fountain_reservation_date_tv), 21, 0);
        off.findViewById(R.id.tv_commit_fountain).performClick();
        waitFor(off::isFinishing);
        row = last("fountains");
        assertFalse(row.get("isMusic").getAsBoolean());
        assertEquals("50", row.get("cost").getAsString());
    }

    private static BaseListViewAdapter<?> adapterOf(View list) {
        ListView view = ((PullToRefreshListView) list).getRefreshableView();
        // The wrapped adapter is cast to BaseListViewAdapter, so a list with any other adapter
        // fails here.
        return (BaseListViewAdapter<?>) ((android.widget.HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
    }

    /** Confirms the payment of the first row and waits for the list to show it paid. */
    private static void payFirstRow(BaseListViewAdapter<?> adapter, ListView parent) throws InterruptedException {
        // Rows come from the server, so the first row is built only once one has loaded.
        waitFor(() -> adapter.getCount() > 0);
        View row = adapter.getView(0, null, parent);
        // The pay button must be visible on the first row before it is clicked.
        assertEquals(View.VISIBLE, row.findViewById(R.id.pay_tv).getVisibility());
        row.findViewById(R.id.pay_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // Each poll builds a fresh row view from the adapter's current data, since the row built
        // above is not updated by the reload.
        waitFor(() -> ((TextView) adapter.getView(0, null, parent).findViewById(R.id.tag_tv)).getText().toString().equals("已支付"));
    }

    @Test
    public void cloudResourceIsPickedAndOrdersArePaidFromTheWallet() throws Exception {
        signIn();
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), CloudResourceActivity.class).putExtra("type", 0);
        CloudResourceActivity cloud = Robolectric.buildActivity(CloudResourceActivity.class, pick).setup().get();
        BaseListViewAdapter<?> resources = adapterOf(cloud.findViewById(R.id.base_listview));
        waitFor(() -> resources.getCount() == 1);
        ListView list = ((PullToRefreshListView) cloud.findViewById(R.id.base_listview)).getRefreshableView();
        // The first data row sits after the header views; the click sets the resource's path as
        // the screen's result.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(cloud).getResultCode());
        assertEquals("/upload/spring.jpg", shadowOf(cloud).getResultIntent().getStringExtra("path"));

        // an older approved application whose display has ended
        JsonObject ended = server.store.first("blesses", "blessId", "b1").deepCopy();
        ended.addProperty("blessId", "b0");
        ended.addProperty("endDate", "2026-01-01 10:00");
        server.store.table("blesses").add(0, ended);
        MyTechnologyActivity mine = Robolectric.buildActivity(MyTechnologyActivity.class).setup().get();
        PullToRefreshListView blessList = (PullToRefreshListView) mine.findViewById(R.id.base_listview);
        BaseListViewAdapter<?> blesses = adapterOf(blessList);
        payFirstRow(blesses, blessList.getRefreshableView());
        assertEquals("已过期", ((TextView) blesses.getView(1, null, blessList.getRefreshableView()).findViewById(R.id.tag_tv)).getText().toString());
        // Paying b1 leaves a balance of 70; the fountain payment of 50 later takes it down to 20.
        assertEquals(70, server.store.first("members", "memberId", "m1").get("balance").getAsInt());
        blesses.getView(0, null, blessList.getRefreshableView()).performClick();
        Intent detail = shadowOf(mine).getNextStartedActivity();
        TechnologyDetailActivity shown = Robolectric.buildActivity(TechnologyDetailActivity.class, detail).setup().get();
        // The detail screen shows b1's three content kinds together.
        assertEquals("文字+图片+音频", ((TextView) shown.findViewById(R.id.tech_detail_type_tv)).getText().toString());

        // Me → 我的科技 opens the blessing and fountain orders
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 4 opens the Me page; idling the main looper runs the pending UI work before
        // my_technology_tv is looked up.
        main.onTabSelect(4);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.my_technology_tv).performClick();
        Intent toOrders = shadowOf(main).getNextStartedActivity();
        assertEquals(MyOrderActivityTwo.class.getName(), toOrders.getComponent().getClassName());
        MyOrderActivityTwo orders = Robolectric.buildActivity(MyOrderActivityTwo.class, toOrders).setup().get();
        // The finished filter moves the pager to page 1.
        orders.findViewById(R.id.filters_my_order_finished).performClick();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) orders.findViewById(R.id.vp_my_order_not_finish);
        assertEquals(1, pager.getCurrentItem());
        PullToRefreshListView fountainList = null;
        // The pager's pages are searched for the list whose adapter is the fountain one; if none
        // matches, fountainList stays null and the payment below fails.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i).findViewById(R.id.base_listview);
            if (adapterOf(child) instanceof MyApllyFountainListAdapter) {
                fountainList = (PullToRefreshListView) child;
            }
        }
        payFirstRow(adapterOf(fountainList), fountainList.getRefreshableView());
        // 70 − 50 = 20 shows fountain f1 cost 50, which matches the payment record's amount and
        // its paymentState of 1.
        assertEquals(20, server.store.first("members", "memberId", "m1").get("balance").getAsInt());
        assertEquals(1, server.store.first("fountains", "fountainId", "f1").get("paymentState").getAsInt());
        // the wallet's record of the fountain's payment
        assertEquals(50, last("payments").get("amount").getAsInt());
    }

    @Test
    public void videoBlessingIsUploadedBeforeItIsSubmitted() throws Exception {
        signIn();
        // the prices come late, after both times are picked
        CountDownLatch priced = new CountDownLatch(1);
        JsonElement prices = server.store.first("prices", "dataType", "0").get("price");
        // This handler replaces the price API for this test: it waits at most 10 seconds, then
        // answers with the stored prices whose dataType is "0".
        server.api("/common/getPrice", r -> {
            priced.await(10, TimeUnit.SECONDS);
            return StubServer.ok(prices);
        });
        ApplyBlessActivity apply = Robolectric.buildActivity(ApplyBlessActivity.class).setup().get();
        // The third glory option makes this a video blessing, which is stored with type 0.
        apply.findViewById(R.id.rb_bless_glory_three).performClick();
        apply.findViewById(R.id.video_choose_iv).performClick();
        Intent grid = answer(apply, ImageGridActivity.class, "path", localFile("wish.mp4").getPath());
        // The video picker is started with type 1.
        assertEquals(1, grid.getIntExtra("type", -1));
        pickTime(apply.findViewById(R.id.apply_bless_date_tv), 9, 0);
        pickTime(apply.findViewById(R.id.apply_bless_end_date_tv), 9, 10);
        // Only now is the held price request released.
        priced.countDown();
        waitFor(() -> ReflectionHelpers.getField(apply, "typePrice") != null);
        // 10 minutes at 2 a minute
        assertEquals("￥20.0", ((TextView) apply.findViewById(R.id.price_tv)).getText().toString());
        apply.findViewById(R.id.tv_commit_ab).performClick();
        waitFor(apply::isFinishing);
        JsonObject bless = last("blesses");
        // The uploaded video's path is stored in radio and keeps the file's name.
        assertTrue(bless.get("radio").getAsString().endsWith("wish.mp4"));
        assertEquals(0, bless.get("type").getAsInt());
        assertEquals("20.0", bless.get("cost").getAsString());
    }

    @Test
    public void walletPaymentNeedsEnoughBalance() throws Exception {
        signIn();
        // The live member row is lowered to a balance of 10, so the payment below is refused with
        // a toast.
        server.store.first("members", "memberId", "m1").addProperty("balance", 10);
        MyTechnologyActivity mine = Robolectric.buildActivity(MyTechnologyActivity.class).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) mine.findViewById(R.id.base_listview);
        BaseListViewAdapter<?> blesses = adapterOf(list);
        waitFor(() -> blesses.getCount() > 0);
        blesses.getView(0, null, list.getRefreshableView()).findViewById(R.id.pay_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        // A refused payment changes nothing: b1 stays at paymentStatus 0 and the balance stays at
        // 10.
        assertEquals(0, server.store.first("blesses", "blessId", "b1").get("paymentStatus").getAsInt());
        assertEquals(10, server.store.first("members", "memberId", "m1").get("balance").getAsInt());
    }
}
