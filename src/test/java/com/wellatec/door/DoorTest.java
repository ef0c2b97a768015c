/*
 * Robolectric tests that drive the door screens against the local server of ServerTest, whose
 * `server.store` holds tables of JSON rows, and against a DoorController that the app's open-door
 * requests reach. Each test starts a controller on the same store before it runs and closes it
 * after. The port the controller reports is copied into the static `LLingOpenDoorHandler.PORT`.
 * Screens are opened by clicking a view, popping the started intent from the Robolectric shadow
 * and building the next activity from it. Results are then polled with `waitFor` until the store's
 * tables or the views show them. The static helpers `input`, `pick`, `row`, `rows` and `text` are
 * package-visible, and SmartLifeTest imports `pick`, `row` and `text`.
 */
package com.wellatec.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talvelio.api.lling.LLingOpenDoorHandler;
import com.talvelio.api.lling.network.WifiAdmin;
import com.wellatec.R;
import com.wellatec.ServerTest;
import com.wellatec.activity.InputTextActivity;
import com.wellatec.activity.MainActivity;
import com.wellatec.activity.device.door.DoorActivity;
import com.wellatec.activity.device.door.DoorHistoryActivity;
import com.wellatec.activity.device.door.DoorQcodeActivity;
import com.wellatec.activity.device.door.QCodeHistoryActivity;
import com.wellatec.activity.device.door.QcodeGeneratorActivity;
import com.wellatec.adapter.DoorHistoryAdapter;
import com.wellatec.network.DRApplication;
import com.wellatec.stub.DoorController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/** J31–J33: opening the door, visitor QR codes, door and QR history. */
public class DoorTest extends ServerTest {

    /**
     * Per-test controller; the tests read `commands` for each request it received and `opened` for
     * the doors it actually opened.
     */
    private DoorController controller;

    @Before
    public void startController() throws Exception {
        // The port is static on the handler, so it has to be overwritten here, before any
        // DoorActivity of this test is built.
        controller = DoorController.start(server.store, 0);
        LLingOpenDoorHandler.PORT = controller.getPort();
    }

    @After
    public void stopController() throws Exception {
        // JUnit runs this even when the test fails, so the next test's controller never meets one
        // left running.
        controller.close();
    }

    /** Signs in, lets the main screen fetch the keys, and answers what the home tile opens. */
    private Intent openFromHome(int tile) throws InterruptedException {
        // Sign-in comes first because MainActivity reads the signed-in member when it fetches the
        // door keys.
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking the tile before the door config arrives would not reach the door screen, so the
        // wait comes before the click.
        waitFor(() -> DRApplication.getInstance().getDoorConfig() != null);
        // getNextStartedActivity removes the intent it returns, so this empty loop empties the
        // queue and the next intent popped is the tile's.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the sign-in started
        }
        main.findViewById(tile).performClick();
        // A one-slot array lets the lambda store the popped intent; calling getNextStartedActivity
        // again after the wait would pop the next one instead.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Access records whose operationType equals `type`; the tests count "1" after a button open
     * and "2" after a shake.
     */
    private List<JsonObject> opens(String type) {
        return server.store.where("accessRecords", row -> type.equals(row.get("operationType").getAsString()));
    }

    @Test
    public void openDoorFromHomeTile() throws Exception {
        Intent intent = openFromHome(R.id.home_door_iv);
        assertEquals(DoorActivity.class.getName(), intent.getComponent().getClassName());
        DoorActivity door = Robolectric.buildActivity(DoorActivity.class, intent).setup().get();

        door.findViewById(R.id.open).performClick();
        // The tips dialog stays up while the open request is in flight; the final assertion checks
        // that the answer closed it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Waits for exactly one button-open record rather than a fixed sleep, since the request
        // runs off the main thread.
        waitFor(() -> opens("1").size() == 1);
        // the controller got the decoded key and opened door A1; the answer closed the tips
        assertEquals("1234", controller.commands.get(0).getAsJsonArray("keys").get(0).getAsString());
        assertEquals("A1", opens("1").get(0).get("systemId").getAsString());
        assertEquals("m1", opens("1").get(0).get("memberId").getAsString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void savedDoorNetworkWithIdZeroIsJoined() throws Exception {
        Field instance = WifiAdmin.class.getDeclaredField("instance"); // drop the one an earlier test made
        instance.setAccessible(true);
        // Clears the static singleton so that getInstance builds a fresh WifiAdmin on this test's
        // application and WifiManager.
        instance.set(null, null);
        WifiManager manager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiAdmin wifi = WifiAdmin.getInstance(RuntimeEnvironment.getApplication());
        // The assertion pins the setup: the saved network must get id 0, the edge case this test
        // is about.
        assertEquals(0, manager.addNetwork(wifi.createConfiguration("LLING-A1", "")));
        // Joining must succeed with that id, so 0 has to count as a found network.
        assertTrue(wifi.connectToWifiForSSID("LLING-A1"));
    }

    @Test
    public void refusedKeyIsNotRecordedAndNoDoorsGivesTip() throws Exception {
        DoorActivity door = Robolectric.buildActivity(DoorActivity.class, openFromHome(R.id.home_door_iv)).setup().get();
        // the door's key changed since the app fetched its keys
        server.store.first("doors", "recode", "A1").addProperty("key", "9999");
        door.findViewById(R.id.open).performClick();
        // Both conditions are needed: the controller has answered the single command, and the
        // screen has closed its tips afterwards.
        waitFor(() -> controller.commands.size() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        // A refused key opens nothing at the controller and leaves no access record, so the
        // history cannot count a failed open.
        assertTrue(controller.opened.isEmpty());
        assertTrue(opens("1").isEmpty());

        // a community without doors: no buttons, a tip
        DRApplication.getInstance().setDoorConfig(null);
        Robolectric.buildActivity(DoorActivity.class).setup();
        assertEquals("抱歉，您小区暂时没有门禁设备", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shakeOpensOnlyWhileOnTheDoorScreen() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is registered before the activity is built, so the screen finds it
        // when it registers its listener.
        shadowSensors.addSensor(accelerometer);
        ActivityController<DoorActivity> door = Robolectric.buildActivity(DoorActivity.class, openFromHome(R.id.home_door_iv)).setup();
        // The toggle must be clicked before the event; without it the shake below is not expected
        // to open anything.
        door.get().findViewById(R.id.toggle).performClick();

        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setTimestamp(1).setValues(new float[]{25, 0, 9.8f}).build());
        waitFor(() -> opens("2").size() == 1);

        // Pausing, stopping and destroying the screen takes it through the same lifecycle as
        // leaving it.
        door.pause().stop().destroy();
        // Waits over a second before the second shake, so a missing second open points to the
        // destroyed screen rather than to two events arriving close together.
        Thread.sleep(1100);
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setTimestamp(2).setValues(new float[]{25, 0, 9.8f}).build());
        Thread.sleep(500);
        // The sleep and an immediate wait give any request the second event started time to reach
        // the controller before the count is checked.
        waitFor(() -> true);
        assertEquals(1, controller.commands.size());
    }

    /** Fills one field of the visitor form through the input screen it opens. */
    static void input(Activity form, int pane, String text) {
        // The pane opens InputTextActivity; its intent is kept because the result is handed back
        // against the same intent.
        form.findViewById(pane).performClick();
        Intent intent = shadowOf(form).getNextStartedActivity();
        InputTextActivity input = Robolectric.buildActivity(InputTextActivity.class, intent).setup().get();
        ((EditText) input.findViewById(R.id.input)).setText(text);
        // The confirm button sets the input screen's result; receiveResult then delivers it to the
        // form, since the two screens were built separately and Robolectric does not link them.
        input.findViewById(R.id.right).performClick();
        shadowOf(form).receiveResult(intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
    }

    /** Picks the date, then the time, in the pickers the screen shows. */
    static void pick(int year, int month, int day, int hour, int minute) {
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based in DatePickerDialog, so `pick(2099, 0, 5, 14, 30)` selects
        // 2099-01-05 and then 14:30.
        date.updateDate(year, month, day);
        date.onClick(date, DialogInterface.BUTTON_POSITIVE);
        // A negative hour marks a screen that asks only for a date, so no time picker is expected
        // after the date.
        if (hour >= 0) {
            TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
            time.updateTime(hour, minute);
            time.onClick(time, DialogInterface.BUTTON_POSITIVE);
        }
    }

    /**
     * `position` counts data rows with the pull-to-refresh header left out; a null convertView
     * makes the adapter build a fresh row.
     */
    static View row(View list, int position) {
        ListView view = ((PullToRefreshListView) list).getRefreshableView();
        return rowsOf(view).getView(position, null, view);
    }

    /** The rows the screen's adapter holds, the list's own header left out. */
    static int rows(View list) {
        return rowsOf(((PullToRefreshListView) list).getRefreshableView()).getCount();
    }

    private static ListAdapter rowsOf(ListView view) {
        ListAdapter adapter = view.getAdapter();
        // Views added with addHeaderView make ListView wrap the adapter in HeaderViewListAdapter;
        // unwrapping gives the screen's own adapter and its count.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    static String text(Activity screen, int id) {
        // Reads through the decor view, so the lookup also finds views that are not in the content
        // layout.
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void visitorQrCodeIsMadeDrawnAndShared() throws Exception {
        DoorActivity door = Robolectric.buildActivity(DoorActivity.class, openFromHome(R.id.home_door_iv)).setup().get();
        door.findViewById(R.id.qcode).performClick();
        QcodeGeneratorActivity form = Robolectric.buildActivity(QcodeGeneratorActivity.class,
                shadowOf(door).getNextStartedActivity()).setup().get();
        input(form, R.id.name_pane, "赵六");
        input(form, R.id.phone_pane, "13900000009");
        input(form, R.id.count_pane, "3");
        ((EditText) form.findViewById(R.id.goal)).setText("送货");
        // One click of sex stores gender 1 and shows the female label; one click of car stores
        // isDriver true.
        form.findViewById(R.id.sex).performClick();
        form.findViewById(R.id.car).performClick();
        // The end pane opens a date picker followed by a time picker, which `pick` answers.
        form.findViewById(R.id.end_pane).performClick();
        pick(2099, 0, 5, 14, 30);
        form.findViewById(R.id.confirm).performClick();
        // The row appears before the form finishes, so the wait checks both before the saved code
        // and the started intent are read.
        waitFor(() -> server.store.first("qcodes", "guestName", "赵六") != null && form.isFinishing());

        JsonObject code = server.store.first("qcodes", "guestName", "赵六");
        assertEquals("m1", code.get("memberId").getAsString());
        assertEquals("13900000009", code.get("guestMobile").getAsString());
        assertEquals(3, code.get("validNum").getAsInt());
        assertEquals(1, code.get("gender").getAsInt());
        assertTrue(code.get("isDriver").getAsBoolean());
        assertEquals("2099-01-05 14:30", code.get("expireDate").getAsString());

        DoorQcodeActivity shown = Robolectric.buildActivity(DoorQcodeActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        assertEquals("(正常)", text(shown, R.id.status));
        // The shown range joins the first 16 characters of createDate ("yyyy-MM-dd HH:mm") to the
        // expiry with " ~ ".
        assertEquals(code.get("createDate").getAsString().substring(0, 16) + " ~ 2099-01-05 14:30", text(shown, R.id.endDate));
        assertEquals("赵六", text(shown, R.id.name));
        assertEquals("女", text(shown, R.id.sex));
        assertEquals("3次", text(shown, R.id.count));
        assertNotNull(((ImageView) shown.findViewById(R.id.code)).getDrawable());
        shown.findViewById(R.id.share).performClick();
        // Sharing starts a chooser whose EXTRA_INTENT carries the image Uri; a non-empty file
        // shows the drawn code was written out.
        Intent share = shadowOf(shown).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        File image = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(image.length() > 0);
    }

    @Test
    public void visitorFormTipsTheFirstMissingFieldAndAPastDate() throws Exception {
        signIn();
        QcodeGeneratorActivity form = Robolectric.buildActivity(QcodeGeneratorActivity.class).setup().get();
        // With every field empty, only the name tip shows, so the fields are checked in form
        // order.
        form.findViewById(R.id.confirm).performClick();
        assertEquals("请输入访问者姓名", ShadowToast.getTextOfLatestToast());
        input(form, R.id.name_pane, "赵六");
        input(form, R.id.phone_pane, "13900000009");
        input(form, R.id.count_pane, "3");
        ((EditText) form.findViewById(R.id.goal)).setText("送货");
        form.findViewById(R.id.confirm).performClick();
        assertEquals("请输入有效时间", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.end_pane).performClick();
        // A 2020 date lies before the current time and gets the past-date tip instead of a saved
        // code.
        pick(2020, 0, 5, 9, 0);
        form.findViewById(R.id.confirm).performClick();
        assertEquals("您输入的时间小于当前时间", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store.table("qcodes").isEmpty());
    }

    /** A code of the member's that a visitor has used at door A1. */
    private String usedCode() {
        // Gson's lenient parser accepts the unquoted keys; insert fills codeId, which the returned
        // row then supplies.
        JsonObject code = server.store.insert("qcodes", "codeId", JsonParser.parseString("{memberId:m1,guestName:李四,"
                + "validNum:2,codeKey:QR1,startDate:'2026-12-01 09:00',expireDate:'2099-12-31 18:00',status:0}").getAsJsonObject());
        // The record is added after insert, and the test counts on the returned row being the one
        // stored; operationType '0' shows as a QR-code open.
        server.store.insert("accessRecords", "id", JsonParser.parseString("{memberId:m1,systemId:A1,operation:'0',"
                + "operationType:'0',date:'2026-12-01 10:00:00'}").getAsJsonObject()).add("codeId", code.get("codeId"));
        return code.get("codeId").getAsString();
    }

    @Test
    public void doorHistoryOpensTheCodeUsed() throws Exception {
        usedCode();
        // an older record without operationType, a shake
        server.store.insert("accessRecords", "id", JsonParser.parseString("{memberId:m1,systemId:A1,operation:'1',"
                + "date:'2026-11-30 10:00:00'}").getAsJsonObject());
        DoorActivity door = Robolectric.buildActivity(DoorActivity.class, openFromHome(R.id.home_door_iv)).setup().get();
        door.findViewById(R.id.right).performClick();
        DoorHistoryActivity history = Robolectric.buildActivity(DoorHistoryActivity.class,
                shadowOf(door).getNextStartedActivity()).setup().get();
        View list = history.findViewById(R.id.list);
        waitFor(() -> rows(list) > 0);
        // Two records: the QR-code open from usedCode and the older shake record added here.
        assertEquals("共2条开门记录", text(history, R.id.count));
        // Row 1 is the record dated 2026-11-30, earlier than the QR-code record of 2026-12-01, so
        // the list runs newest first; without operationType it shows as a shake.
        assertEquals("摇一摇", text(row(list, 1), R.id.type));
        View row = row(list, 0);
        assertEquals("二维码", text(row, R.id.type));
        assertEquals("进", text(row, R.id.operator));
        // Clicking the QR-code row loads that record's code and opens the code screen with it.
        row.performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(history).getNextStartedActivity()) != null);
        DoorQcodeActivity shown = Robolectric.buildActivity(DoorQcodeActivity.class, next[0]).setup().get();
        assertEquals("李四", text(shown, R.id.name));

        // with the server down, a pull-down refresh tips its failure and stops refreshing
        server.stop();
        PullToRefreshListView pull = (PullToRefreshListView) list;
        // Puts the pull view into its refreshing state, as the gesture does, before the call the
        // pull-down listener makes.
        pull.setRefreshing(false); // as the pull does, then what the screen's pull-down listener runs
        ((DoorHistoryAdapter) rowsOf(pull.getRefreshableView())).refreshUp(pull);
        waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
        // The failure toast alone is not enough: the refreshing state must also end, or the list
        // would keep showing its spinner.
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void qrHistoryRevokesACode() throws Exception {
        // an older code whose time has run out
        server.store.insert("qcodes", "codeId", JsonParser.parseString("{memberId:m1,validNum:1,expireDate:'2026-01-01 09:00',status:0}").getAsJsonObject());
        String codeId = usedCode();
        signIn();
        QCodeHistoryActivity history = Robolectric.buildActivity(QCodeHistoryActivity.class).setup().get();
        View list = history.findViewById(R.id.list);
        waitFor(() -> rows(list) > 0);
        View row = row(list, 0);
        assertEquals("正常", text(row, R.id.status));
        assertEquals("已过期", text(row(list, 1), R.id.status));
        row.findViewById(R.id.delete).performClick();
        // Revoking asks for confirmation first; only the dialog's commit button sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.love_dialog_commit_tv).performClick();
        waitFor(() -> "已废除".equals(text(row(list, 0), R.id.status)));
        // Revoked codes are stored with status 2, and the row then hides its delete button so a
        // code cannot be revoked twice.
        assertEquals(2, server.store.first("qcodes", "codeId", codeId).get("status").getAsInt());
        assertEquals("废除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.delete).getVisibility());
    }
}
