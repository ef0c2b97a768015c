/*
 * Drives the rope, treadmill and bike screens as a user would, with sign-in and uploads going to
 * the ServerTest server. A scanned device, its GATT service and its notification frames are fed in
 * through Robolectric's Bluetooth shadows. The tests then check screen text, dialogs, toasts and
 * the rows the server stored. bluetooth() runs before each test so screens can bind BLEService.
 * connect() sets gatt and data, which frame, stop and callback read, so it must come before them
 * in a test.
 */
package com.wellatec.activity.device.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellatec.R;
import com.wellatec.ServerTest;
import com.wellatec.activity.MainActivity;
import com.wellatec.activity.device.GrantDialog;
import com.wellatec.activity.technology.TechnologyActivity;
import com.wellatec.network.DRApplication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.UUID;

import tv.lanbefen.blemodule.service.BLEService;

/** The sport jobs (J54-J58) from their openers, with a BLE device behind Robolectric's shadows. */
public class SportJobsTest extends ServerTest {

    /**
     * FEE7 and FEC8 are the service and notifying characteristic used for the treadmill and bike
     * devices; the rope uses ROPE_SERVICE and ROPE_READ.
     */
    static final String FEE7 = "0000fee7-0000-1000-8000-00805f9b34fb";
    static final String FEC8 = "0000fec8-0000-1000-8000-00805f9b34fb";
    static final String ROPE_SERVICE = "00001814-0000-1000-8000-00805f9b34fb";
    static final String ROPE_READ = "0000ffa6-0000-1000-8000-00805f9b34fb";

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created in bluetooth(); its connect manager also serves as the scan callback that
     * advertise() calls.
     */
    BLEService ble;
    /**
     * Both hold the most recent connection made by connect(), so frame() and stop() act on that
     * device only.
     */
    BluetoothGatt gatt;
    BluetoothGattCharacteristic data;

    @Before
    public void bluetooth() {
        // Turns on the BLE feature and the adapter, so the screens' Bluetooth checks pass; the
        // last Bluetooth-off test turns the adapter back off itself.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ble = Robolectric.buildService(BLEService.class).create().get();
        // Any bindService to BLEService's component now connects to this instance's binder, so
        // screen and test share one service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BLEService.class), ble.onBind(new Intent(app, BLEService.class)));
    }

    /** From home, opens the technology screen, taps one of its tiles and opens the screen that checkGrant starts. */
    <T extends Activity> T fromTile(int tile, Class<T> type) throws InterruptedException {
        // The home button opens the technology screen, whose tile then starts the wanted activity.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.home_technology_lt).performClick();
        TechnologyActivity tech = next(home, TechnologyActivity.class);
        tech.findViewById(tile).performClick();
        return next(tech, type);
    }

    /** Opens the next screen of the given class that the activity starts (others are passed over). */
    static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] started = new Intent[1];
        // Each looper pass drains the started intents and consumes those of other classes, so a
        // skipped intent cannot be fetched again later.
        waitFor(() -> {
            Intent intent = shadowOf(from).getNextStartedActivity();
            while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
                intent = shadowOf(from).getNextStartedActivity();
            }
            started[0] = intent;
            return intent != null;
        });
        // Builds the activity from the found intent, so it receives the extras its opener set.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Only dialogs still showing count, so one already dismissed is passed over; the first match
     * is returned.
     */
    static <T extends Dialog> T shown(Class<T> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return type.cast(dialog);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The device advertises to the running scan. */
    void advertise(String mac, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        ((BluetoothAdapter.LeScanCallback) ble.getConnectManager()).onLeScan(device, -60, new byte[0]);
        waitIdle();
    }

    static void waitIdle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The control button's device dialog: the device shows up, a tap connects, the link comes up. */
    void connect(Activity screen, String mac, String name, String service, String read) {
        // The control button opens the device dialog and starts the scan that advertise() answers.
        screen.findViewById(R.id.control).performClick();
        advertise(mac, name);
        ListView list = shown(BluetoothSelectorDialog.class).findViewById(R.id.list);
        assertEquals(name, ((BluetoothSelectorAdapter) list.getAdapter()).getItem(0).name);
        list.performItemClick(null, 0, 0);
        // Takes the last GATT opened on this device, which is the one the tap just created.
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).getBluetoothGatts();
        gatt = gatts.get(gatts.size() - 1);
        // Builds a primary service with one notifying characteristic and its descriptor, and makes
        // it discoverable so the app's service discovery finds it.
        BluetoothGattService s = new BluetoothGattService(UUID.fromString(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        data = new BluetoothGattCharacteristic(UUID.fromString(read),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        data.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        s.addCharacteristic(data);
        shadowOf(gatt).addDiscoverableService(s);
        // Reports the link as up through the very callback the app passed when it connected.
        callback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        waitIdle();
    }

    BluetoothGattCallback callback() {
        return shadowOf(gatt).getGattCallback();
    }

    /**
     * Parses the hex string two digits per byte; "03" becomes one byte of 3, and "fa" becomes 250,
     * which the cast stores as -6. An odd trailing digit is dropped.
     */
    void frame(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // The value is set before the notification, because the app reads it from the
        // characteristic inside onCharacteristicChanged.
        data.setValue(b);
        callback().onCharacteristicChanged(gatt, data);
        waitIdle();
    }

    /** The stop button ends the session; the link goes down. */
    void stop(Activity screen, int button) {
        screen.findViewById(button).performClick();
        // The link drop is reported after the button press, so the screen sees the end of the
        // session first.
        callback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        waitIdle();
    }

    @Test
    public void ropeSessionFromTheTechnologyTileIsSubmitted() throws Exception {
        signIn();
        RopeActivity rope = fromTile(R.id.home_clound_lt, RopeActivity.class);
        assertEquals("跳绳", rope.titleView.getText().toString());
        assertEquals("无对战方", text(rope, R.id.phone_number));
        // The rank arrives from the server after the screen opens, so the test waits for it.
        waitFor(() -> text(rope, R.id.rank).equals("3"));

        connect(rope, "C0:11:22:33:44:55", "LanbefenSkip_1", ROPE_SERVICE, ROPE_READ);
        // The timer reading zero shows the session started once the link came up.
        waitFor(() -> text(rope, R.id.persist_time).equals("00:00:00"));
        // Sends four one-byte frames, 00 through 03; after the last, both the count and the
        // control button read 3.
        for (int jump = 0; jump <= 3; jump++) {
            frame("0" + jump);
        }
        assertEquals("3", text(rope, R.id.persist_count));
        assertEquals("3", text(rope, R.id.control));

        stop(rope, R.id.stop);
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // The newest submission is the last row of the sportData table.
        JsonObject row = server.store.table("sportData").get(server.store.table("sportData").size() - 1);
        assertEquals("m1", row.get("memberId").getAsString());
        assertEquals("0", row.get("deviceType").getAsString());
        assertEquals("3", row.get("steps").getAsString());
        RopeResultDialog result = shown(RopeResultDialog.class);
        assertEquals("3", ((TextView) result.findViewById(R.id.persist_step)).getText().toString());
        assertEquals(View.VISIBLE, rope.findViewById(R.id.tips).getVisibility());
    }

    @Test
    public void treadmillSessionAnswersAReceivedChallenge() throws Exception {
        signIn();
        RunningActivity running = fromTile(R.id.home_life_lt, RunningActivity.class);
        waitFor(() -> running.findViewById(R.id.pk).isSelected());
        assertEquals("3", text(running, R.id.rank));

        running.findViewById(R.id.athletics).performClick();
        // The challenge list is started for a result, with type 1 for the treadmill.
        Intent asked = shadowOf(running).getNextStartedActivityForResult().intent;
        assertEquals(1, asked.getIntExtra("type", -1));
        AthleticsActivity athletics = Robolectric.buildActivity(AthleticsActivity.class, asked).setup().get();
        ListView rows = ((PullToRefreshListView) athletics.findViewById(R.id.list)).getRefreshableView();
        // The pull-to-refresh list adds one row before and one after the data, so a count above 2
        // means the server's rows are in, and position 1 is the first of them.
        waitFor(() -> rows.getAdapter().getCount() > 2);
        rows.performItemClick(null, 1, 1);
        shown(ReceiveChallengeDialog.class).findViewById(R.id.confirm).performClick();
        assertTrue(athletics.isFinishing());
        // Hands the accepted challenge back to the treadmill screen, which then shows the opponent
        // and their result.
        shadowOf(running).receiveResult(asked, Activity.RESULT_OK, shadowOf(athletics).getResultIntent());
        assertEquals("zhaoliu", text(running, R.id.phone_number));
        assertEquals("3.0", text(running, R.id.value));

        connect(running, "C0:F1:22:33:44:55", "HNKSPFAF1", FEE7, FEC8);
        // After these two frames the figures read one minute, 10.0 distance, 50.0 power and a
        // pulse of 72.
        frame("faf123000a000a000546000acc");
        frame("faf1230046006e0037480014cc");
        assertEquals("00:01:00", text(running, R.id.persist_time));
        assertEquals("10.0", text(running, R.id.distance));
        assertEquals("50.0", text(running, R.id.persist_power));
        assertEquals("72", text(running, R.id.pulse));

        // On the treadmill the cancel button ends the session; the opponent is then cleared from
        // the screen.
        stop(running, R.id.cancel);
        waitFor(() -> "无对战方".equals(text(running, R.id.phone_number)));
        JsonObject pk = server.store.first("pks", "pkId", "pk1");
        // The challenge row on the server gets status 2, and recipientResult holds the distance
        // the screen showed.
        assertEquals(2, pk.get("status").getAsInt());
        assertEquals("10.0", pk.get("recipientResult").getAsString());
        assertEquals("00:01:00", server.store.first("sportData", "pkId", "pk1").get("duration").getAsString());
        assertEquals("10.0", ((TextView) shown(RunningResultDialog.class).findViewById(R.id.distance)).getText().toString());
    }

    @Test
    public void bikeSessionIsSubmitted() throws Exception {
        signIn();
        CircleActivity bike = fromTile(R.id.home_technology_lt, CircleActivity.class);
        connect(bike, "C0:F0:22:33:44:55", "HNKSPFAF0", FEE7, FEC8);
        // Bike frames are shorter than the treadmill's, yet the same time, distance and pulse are
        // expected.
        frame("faf023000a000a000546cc");
        frame("faf0230046006e003748cc");
        assertEquals("00:01:00", text(bike, R.id.persist_time));
        assertEquals("10.0", text(bike, R.id.distance));
        assertEquals("72", text(bike, R.id.pulse));

        stop(bike, R.id.stop);
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // The row is found by its duration, and the bike session is stored with type 2.
        JsonObject row = server.store.first("sportData", "duration", "00:01:00");
        assertEquals("2", row.get("type").getAsString());
        assertEquals("10.0", row.get("distance").getAsString());
        assertEquals("50.0", row.get("calorie").getAsString());
        shown(RiddingResultDialog.class);
    }

    @Test
    public void challengeLaunchedByPhone() throws Exception {
        signIn();
        RopeActivity rope = Robolectric.buildActivity(RopeActivity.class).setup().get();
        rope.findViewById(R.id.athletics).performClick();
        Intent asked = shadowOf(rope).getNextStartedActivityForResult().intent;
        AthleticsActivity athletics = Robolectric.buildActivity(AthleticsActivity.class, asked).setup().get();
        athletics.findViewById(R.id.right).performClick();
        // The same dialog object is reused for the second attempt, since the right button shows it
        // again.
        LaunchChallengeDialog dialog = shown(LaunchChallengeDialog.class);
        ((EditText) dialog.findViewById(R.id.phone)).setText("13900000000");
        dialog.findViewById(R.id.confirm).performClick();
        // The first number is one the server does not know, so a toast appears and the challenge
        // screen stays open.
        waitFor(() -> "该号码未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!athletics.isFinishing());

        athletics.findViewById(R.id.right).performClick();
        ((EditText) dialog.findViewById(R.id.phone)).setText("13800000022");
        dialog.findViewById(R.id.confirm).performClick();
        waitFor(athletics::isFinishing);
        // A known number creates the challenge on the server and finishes the screen, returning
        // the new record in the result extras.
        Athletics launched = (Athletics) shadowOf(athletics).getResultIntent().getSerializableExtra("athletics");
        assertEquals("wangwu", launched.recipientName);
        JsonObject pk = server.store.first("pks", "pkId", launched.id);
        assertEquals("m1", pk.get("promoterId").getAsString());
        assertEquals("m22", pk.get("recipientId").getAsString());
        // Type 0 matches the rope screen the list was opened from.
        assertEquals(0, pk.get("type").getAsInt());
        // the opponent has no result yet
        shadowOf(rope).receiveResult(asked, Activity.RESULT_OK, shadowOf(athletics).getResultIntent());
        // With no opponent result yet, the value field shows this text.
        assertEquals("暂无成绩", text(rope, R.id.value));
    }

    @Test
    public void ranksOfTheDayWeekAndMonth() throws Exception {
        signIn();
        RopeActivity rope = Robolectric.buildActivity(RopeActivity.class).setup().get();
        rope.findViewById(R.id.look_rank).performClick();
        LookRankActivity ranks = next(rope, LookRankActivity.class);
        ViewPager pager = (ViewPager) ranks.findViewById(R.id.pager);
        // All three pages are made, and each waits for its own reply, so the test waits until
        // every list has rows.
        waitFor(() -> pager.getChildCount() == 3 && rows(pager, 0).getCount() > 0 && rows(pager, 1).getCount() > 0
                && rows(pager, 2).getCount() > 0);
        assertEquals("today: zhaoliu only", 1, rows(pager, 0).getCount());
        View first = rows(pager, 0).getView(0, null, pager);
        assertEquals("1", ((TextView) first.findViewById(R.id.rank)).getText().toString());
        // The phone is shown with its middle four digits masked.
        assertEquals("1380****021", ((TextView) first.findViewById(R.id.phone)).getText().toString());
        assertEquals("300.0", ((TextView) first.findViewById(R.id.value)).getText().toString());
        assertEquals("the week: wangwu, zhaoliu, zhangsan", 3, rows(pager, 1).getCount());
        assertEquals(200.0, rows(pager, 1).getItem(2).value, 0);
        ((RadioButton) ranks.findViewById(R.id.shopping_tab_market_rb)).setChecked(true);
        assertEquals(2, pager.getCurrentItem());
    }

    /** The rank list of a page of the pager, in the order the pages were made (day, week, month). */
    static RankAdapter rows(ViewPager pager, int page) {
        // The pull-to-refresh list wraps its adapter with a header and footer, so the RankAdapter
        // is taken from inside the HeaderViewListAdapter.
        PullToRefreshListView list = pager.getChildAt(page).findViewById(R.id.base_listview);
        return (RankAdapter) ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    @Test
    public void historiesOfTheThreeSports() throws Exception {
        signIn();
        RopeActivity rope = Robolectric.buildActivity(RopeActivity.class).setup().get();
        rope.findViewById(R.id.right).performClick();
        View row = firstRow(next(rope, RopeHistoryActivity.class));
        assertEquals("200", ((TextView) row.findViewById(R.id.persist_step)).getText().toString());
        assertEquals("00:03:20", ((TextView) row.findViewById(R.id.persist_time)).getText().toString());
        assertEquals("60", ((TextView) row.findViewById(R.id.persist_count)).getText().toString());
        row = firstRow(Robolectric.buildActivity(RunningHistoryActivity.class).setup().get());
        assertEquals("2.0", ((TextView) row.findViewById(R.id.persist_distance)).getText().toString());
        row = firstRow(Robolectric.buildActivity(CircleHistoryActivity.class).setup().get());
        assertEquals("8.0", ((TextView) row.findViewById(R.id.persist_distance)).getText().toString());
        // The bike session's date is expected three days before today, in ISO form.
        assertEquals(java.time.LocalDate.now().minusDays(3).toString(), ((TextView) row.findViewById(R.id.date)).getText().toString());
    }

    static View firstRow(Activity history) throws InterruptedException {
        ListView list = ((PullToRefreshListView) history.findViewById(R.id.list)).getRefreshableView();
        waitFor(() -> list.getAdapter().getCount() > 2);
        // A count of 3 means header, one session and footer, so position 1 is that session.
        assertEquals("one session of this sport", 3, list.getAdapter().getCount());
        return list.getAdapter().getView(1, null, list);
    }

    @Test
    public void sportMainOpensTheGrantedSports() throws Exception {
        signIn();
        // Takes the bike grant away from the member before the main screen asks for it.
        server.store.first("members", "memberId", "m1").addProperty("grantBike", false);
        SportMainActivity main = Robolectric.buildActivity(SportMainActivity.class).setup().get();
        GridView sports = (GridView) main.findViewById(R.id.sports);
        sports.performItemClick(null, 1, 0);
        next(main, RunningActivity.class);
        // Position 2 is the bike; without the grant it brings up GrantDialog instead of opening
        // the bike screen.
        sports.performItemClick(null, 2, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GrantDialog);
        // Drains every remaining started intent and fails if any of them opens the bike screen.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertTrue(started.toString(), !started.getComponent().getClassName().equals(CircleActivity.class.getName()));
        }
    }

    @Test
    public void deviceDialogRescansAndTipsWhenBluetoothIsOff() throws Exception {
        signIn();
        RopeActivity rope = Robolectric.buildActivity(RopeActivity.class).setup().get();
        rope.findViewById(R.id.control).performClick();
        advertise("C0:11:22:33:44:01", "LanbefenSkip_1");
        // A device named "Phone" is left out of the list, so only the rope stays.
        advertise("C0:11:22:33:44:02", "Phone");
        BluetoothSelectorDialog dialog = shown(BluetoothSelectorDialog.class);
        ListView list = (ListView) dialog.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        // The update button clears the list and scans again, so only devices heard after it are
        // listed.
        dialog.findViewById(R.id.update).performClick();
        assertEquals(0, list.getAdapter().getCount());
        advertise("C0:11:22:33:44:03", "ITONPedometerBLE");
        assertEquals("C0:11:22:33:44:03", ((BluetoothSelectorAdapter) list.getAdapter()).getItem(0).macAddress);
        list.performItemClick(null, 0, 0);
        // Tapping the pedometer opens exactly one GATT link to it.
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:11:22:33:44:03")).getBluetoothGatts().size());

        // With the adapter off, each sport screen shows BluetoothTipsDialog on creation. Cancel
        // finishes the screen; confirm opens the system Bluetooth settings and also finishes it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        RunningActivity off = Robolectric.buildActivity(RunningActivity.class).setup().get();
        shown(BluetoothTipsDialog.class).findViewById(R.id.cancel).performClick();
        waitIdle();
        assertTrue(off.isFinishing());
        CircleActivity settings = Robolectric.buildActivity(CircleActivity.class).setup().get();
        shown(BluetoothTipsDialog.class).findViewById(R.id.confirm).performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void ownAnsweredAndDeclinedChallenges() throws Exception {
        signIn();
        AthleticsActivity rope = Robolectric.buildActivity(AthleticsActivity.class,
                new Intent(app, AthleticsActivity.class).putExtra("type", 0)).setup().get();
        ListView rows = ((PullToRefreshListView) rope.findViewById(R.id.list)).getRefreshableView();
        waitFor(() -> rows.getAdapter().getCount() > 2);
        // The first row of the type 0 list is the member's own challenge, so tapping it gives a
        // toast and nothing more.
        rows.performItemClick(null, 1, 1);
        assertEquals("您不能与自己进行竞技比赛", ShadowToast.getTextOfLatestToast());

        AthleticsActivity running = Robolectric.buildActivity(AthleticsActivity.class,
                new Intent(app, AthleticsActivity.class).putExtra("type", 1)).setup().get();
        ListView received = ((PullToRefreshListView) running.findViewById(R.id.list)).getRefreshableView();
        waitFor(() -> received.getAdapter().getCount() > 2);
        received.performItemClick(null, 1, 1);
        shown(ReceiveChallengeDialog.class).findViewById(R.id.cancel).performClick();
        // Declining sets the challenge's status to 1 both on the server and in the list's item,
        // and only then is the row rebuilt.
        waitFor(() -> server.store.first("pks", "pkId", "pk1").get("status").getAsInt() == 1
                && ((Athletics) received.getAdapter().getItem(1)).status == 1);
        View row = received.getAdapter().getView(1, null, received);
        assertEquals("认输", ((TextView) row.findViewById(R.id.right_value)).getText().toString());
        // A second tap on the declined challenge is refused with a toast.
        received.performItemClick(null, 1, 1);
        assertEquals("您不能重复竞技", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bikeOwnScanConnectsRidingNamesOnlyAndCancelLeavesAChallenge() throws Exception {
        signIn();
        CircleActivity bike = Robolectric.buildActivity(CircleActivity.class).setup().get();
        Athletics pk = new Athletics();
        pk.id = "pk9";
        pk.recipientPhone = "13800000021";
        pk.recipientName = "zhaoliu";
        bike.findViewById(R.id.athletics).performClick();
        // Injects the challenge straight through the activity result, without opening the
        // challenge list.
        shadowOf(bike).receiveResult(shadowOf(bike).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("athletics", pk));
        assertEquals("zhaoliu", text(bike, R.id.phone_number));
        bike.findViewById(R.id.cancel).performClick();
        assertEquals("无对战方", text(bike, R.id.phone_number));
        // Cancelling with no session running only clears the opponent, without the toast a stop
        // shows.
        assertTrue(!"停止".equals(ShadowToast.getTextOfLatestToast()));

        bike.findViewById(R.id.control).performClick();
        BluetoothAdapter.LeScanCallback own = null;
        // The bike screen starts its own scan beside BLEService's, and the loop picks the callback
        // that is not the service's.
        for (BluetoothAdapter.LeScanCallback c : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            if (c != ble.getConnectManager()) {
                own = c;
            }
        }
        BluetoothDevice phone = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:11:22:33:44:07");
        shadowOf(phone).setName("Xiaomi phone");
        own.onLeScan(phone, -50, new byte[0]);
        BluetoothDevice cycle = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:F0:22:33:44:08");
        shadowOf(cycle).setName("HNKSPFAF0");
        own.onLeScan(cycle, -50, new byte[0]);
        waitIdle();
        // A name the bike does not recognise gets no link, while the matching bike name gets
        // exactly one.
        assertEquals(0, shadowOf(phone).getBluetoothGatts().size());
        assertEquals(1, shadowOf(cycle).getBluetoothGatts().size());
    }

    @Test
    public void sessionAfterLogoutIsNotSubmitted() throws Exception {
        signIn();
        RunningActivity running = Robolectric.buildActivity(RunningActivity.class).setup().get();
        connect(running, "C0:F1:22:33:44:55", "HNKSPFAF1", FEE7, FEC8);
        frame("faf123000a000a000546000acc");
        frame("faf1230046006e0037480014cc");
        // The user is cleared after the frames, so the session ends without a signed-in member.
        DRApplication.getInstance().setUser(null);
        int sessions = server.store.table("sportData").size();
        stop(running, R.id.stop);
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());
        shown(RunningResultDialog.class);
        // The wait and the idle give any late upload time to reach the server before the row count
        // is compared.
        Thread.sleep(300);
        waitIdle();
        assertEquals(sessions, server.store.table("sportData").size());
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sessionWhoseUploadFailsSaysSo() throws Exception {
        signIn();
        RunningActivity running = Robolectric.buildActivity(RunningActivity.class).setup().get();
        connect(running, "C0:F1:22:33:44:55", "HNKSPFAF1", FEE7, FEC8);
        frame("faf123000a000a000546000acc");
        frame("faf1230046006e0037480014cc");
        // With the server stopped, the upload fails and the failure toast is awaited.
        server.stop();
        stop(running, R.id.stop);
        waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void restartZeroesTheFiguresAndAnEmptySessionSubmitsNothing() throws Exception {
        signIn();
        RunningActivity running = Robolectric.buildActivity(RunningActivity.class).setup().get();
        connect(running, "C0:F1:22:33:44:55", "HNKSPFAF1", FEE7, FEC8);
        frame("faf123000a000a000546000acc");
        frame("faf1230046006e0037480014cc");
        // Restart zeroes the figures, and the next frames are measured from the first frame after
        // it: ten seconds and 1.0 distance.
        running.findViewById(R.id.restart).performClick();
        assertEquals("0", text(running, R.id.distance));
        frame("faf123004600780037480014cc");
        frame("faf12300500082003c48001ecc");
        assertEquals("00:00:10", text(running, R.id.persist_time));
        assertEquals("1.0", text(running, R.id.distance));

        RunningActivity empty = Robolectric.buildActivity(RunningActivity.class).setup().get();
        int sessions = server.store.table("sportData").size();
        // A second screen connects with no frames at all; stopping it shows the tips, no result
        // dialog and no new row.
        connect(empty, "C0:F1:22:33:44:66", "HNKSPFAF1", FEE7, FEC8);
        stop(empty, R.id.stop);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tips).getVisibility());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof RunningResultDialog));
        Thread.sleep(300);
        waitIdle();
        assertEquals(sessions, server.store.table("sportData").size());
    }
}
