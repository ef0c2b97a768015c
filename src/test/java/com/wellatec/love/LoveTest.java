/*
 * Robolectric tests for the family-love screens of the watch: the care map, the fence, alarms and
 * their handling, the track, voice messages, sport figures, watch settings, contacts and switching
 * devices. The server's store holds the watch tables, such as watches, watchLocations, fences,
 * wristStrapAlarms, watchContacts and audios, and the tests change rows in them directly to set up
 * each case. Most tests begin with `care()`, which signs in, builds the care map and waits for its
 * `baby` field. They then go on with `open()`, which clicks a view, checks which screen the
 * started intent names and builds it. Pushes are simulated by handing a JPush intent to
 * PushReceiver, and private screen state is read by reflection through `field()`.
 */
package com.wellatec.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.Polyline;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellatec.R;
import com.wellatec.ServerTest;
import com.wellatec.activity.ImagePagerActivity;
import com.wellatec.activity.MainActivity;
import com.wellatec.activity.device.GrantDialog;
import com.wellatec.activity.love.CircleSettingActivity;
import com.wellatec.activity.love.DeviceListActivity;
import com.wellatec.activity.love.FamilyLoveActivity;
import com.wellatec.activity.love.LoveActivity;
import com.wellatec.activity.love.LoveAddContactActivity;
import com.wellatec.activity.love.LoveAlertDetailActivity;
import com.wellatec.activity.love.LoveContactActivity;
import com.wellatec.activity.love.LoveEditContactActivity;
import com.wellatec.activity.love.LoveHistoryAlertActivity;
import com.wellatec.activity.love.LoveHistoryNotesActivity;
import com.wellatec.activity.love.LoveSettingActivity;
import com.wellatec.activity.love.LoveSportActivity;
import com.wellatec.activity.love.LoveVoiceActivity;
import com.wellatec.activity.love.MediaPlayerService;
import com.wellatec.model.User;
import com.wellatec.network.DRApplication;
import com.wellatec.network.PushReceiver;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/** The family-love jobs (J45–J53), each started as its opener starts it, against the watch stand-in. */
public class LoveTest extends ServerTest {

    @Test
    public void careMapShowsTheWatchAndAFamilyPushGrantsTheAlarm() throws Exception {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home love tile opens the care map for a member who has a watch.
        FamilyLoveActivity love = open(main, R.id.home_love_lt, FamilyLoveActivity.class);
        TextView address = (TextView) love.findViewById(R.id.love_address_tv);
        // The address and the fence circle load separately, so the wait needs both before either
        // is checked.
        waitFor(() -> address.getText().length() > 0 && field(love, "circle") != null);
        assertEquals("广东省深圳市南山区", address.getText().toString());
        assertEquals("80%", ((TextView) love.findViewById(R.id.progress_percent)).getText().toString());
        Circle fence = (Circle) field(love, "circle");
        assertEquals(500, fence.getRadius(), 0);
        // Alpha 51 blue is the inside-the-fence fill; a later test checks red with the same alpha
        // for a watch outside.
        assertEquals(Color.argb(51, 77, 171, 245), fence.getFillColor());
        assertEquals(22.5329, ((Marker) field(love, "currentMarker")).getPosition().latitude, 1e-6);
        // Only checks that the sport screen opens from the care map; its figures are tested on
        // their own.
        open(love, R.id.love_sport_tv, LoveSportActivity.class);

        // the watch's SOS comes as a family push; the member lets the property handle it
        push(love, "family", "SOS", "a1");
        // The receiver posts the dialog to the main looper, so idling it makes the dialog show.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("SOS报警", ((TextView) dialog.findViewById(R.id.title_tv)).getText().toString());
        // Confirming grants the alarm, which the server marks with isGrant.
        dialog.findViewById(R.id.confirm).performClick();
        waitFor(() -> toast("授权成功"));
        assertTrue(server.store.first("wristStrapAlarms", "alarmId", "a1").get("isGrant").getAsBoolean());
    }

    @Test
    public void fenceIsSetByATapAndTheRadiusButtonsThenDeleted() throws Exception {
        CircleSettingActivity fence = open(care(), R.id.love_safe_tv, CircleSettingActivity.class);
        TextView number = (TextView) fence.findViewById(R.id.number);
        // The radius field shows the stored fence's radius once it has loaded.
        waitFor(() -> "500".equals(number.getText().toString()));
        // A tap on the map sets the new fence centre.
        fence.onMapClick(new com.amap.api.maps2d.model.LatLng(22.5410, 114.0546));
        fence.findViewById(R.id.plus).performClick();
        fence.findViewById(R.id.plus).performClick();
        fence.findViewById(R.id.minus).performClick();
        // The buttons step by 100: 500 + 100 + 100 - 100 = 600.
        assertEquals("600", number.getText().toString());
        fence.findViewById(R.id.ok).performClick();
        waitFor(() -> toast("设置围栏成功"));
        JsonObject stored = server.store.first("fences", "watchDeviceId", "W0001");
        assertEquals(22.5410, stored.get("latitude").getAsDouble(), 1e-9);
        assertEquals(600, stored.get("radius").getAsInt());

        fence.findViewById(R.id.delete).performClick();
        waitFor(() -> toast("删除成功"));
        // Deleting resets the shown radius to 0 and removes every fence row of the watch.
        assertEquals("0", number.getText().toString());
        assertTrue(server.store.where("fences", "watchDeviceId", "W0001").isEmpty());
    }

    @Test
    public void alarmDetailShowsTheHandlingAndItsPictures() throws Exception {
        LoveHistoryAlertActivity list = open(care(), R.id.love_lose_tv, LoveHistoryAlertActivity.class);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.base_listview)).getRefreshableView();
        waitFor(() -> rows(rows) > 0);
        // Offsetting by the header count picks the first data row.
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals("手环脱落", ((TextView) row.findViewById(R.id.love_history_item_title_tv)).getText().toString());
        row.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The row passes its alarm's id to the detail screen, which loads the handling from it.
        assertEquals("a2", intent.getStringExtra("alarmId"));
        LoveAlertDetailActivity detail = Robolectric.buildActivity(LoveAlertDetailActivity.class, intent).setup().get();
        TextView content = (TextView) detail.findViewById(R.id.state_content_tv);
        waitFor(() -> content.getText().length() > 0);
        assertEquals("已在小区东门找到手表", content.getText().toString());
        // Two children make up the handling state list; the last child in the image row is a
        // picture that opens the image pager.
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.state_lt)).getChildCount());
        ViewGroup images = (ViewGroup) detail.findViewById(R.id.state_content_lt);
        images.getChildAt(images.getChildCount() - 1).performClick();
        assertEquals(ImagePagerActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void trackDrawsTheLastTwoHoursWithStartAndEnd() throws Exception {
        LocalDateTime now = LocalDateTime.now();
        // Three hours back lies outside the two-hour window, so only the four later fixes are in
        // range.
        fix(now.minusHours(3), 22.50, 113.90);
        fix(now.minusMinutes(100), 22.51, 113.91);
        fix(now.minusMinutes(60), 22.52, 113.92);
        fix(now.minusMinutes(60).plusSeconds(20), 22.525, 113.925);
        fix(now.minusMinutes(30), 22.53, 113.93);
        LoveHistoryNotesActivity track = open(care(), R.id.love_history_tv, LoveHistoryNotesActivity.class);
        waitFor(() -> field(track, "polyline") != null);
        // Four fixes are in range but the line has three points: of the two fixes 20 seconds apart
        // only one is drawn.
        assertEquals(3, ((Polyline) field(track, "polyline")).getPoints().size());
        // Start and end markers sit on the oldest and newest fixes drawn, at 100 and 30 minutes
        // back.
        assertEquals(22.51, ((Marker) field(track, "startMarker")).getPosition().latitude, 1e-9);
        assertEquals(22.53, ((Marker) field(track, "endMarker")).getPosition().latitude, 1e-9);
    }

    @Test
    public void voiceIsRecordedSentAndPlayed() throws Exception {
        LoveVoiceActivity voice = open(care(), R.id.love_voice_tv, LoveVoiceActivity.class);
        ListView rows = ((PullToRefreshListView) voice.findViewById(R.id.base_listview)).getRefreshableView();
        waitFor(() -> rows(rows) == 1);

        View button = voice.findViewById(R.id.voice);
        // Holding the button starts recording; isVoice becomes true once the recorder runs.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        waitFor(() -> (Boolean) field(voice, "isVoice"));
        // The recorder creates an .amr file in the files directory; overwriting it with known
        // bytes lets the download be compared later.
        File[] recorded = voice.getFilesDir().listFiles((dir, name) -> name.endsWith(".amr"));
        byte[] amr = "#!AMR\n recorded".getBytes("UTF-8");
        Files.write(recorded[0].toPath(), amr);
        // Five seconds of looper time pass between press and release, matching the release's event
        // time of 5000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 5000, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> toast("语音发送成功"));
        // The sent message is added as a second row after the send succeeds.
        waitFor(() -> rows(rows) == 2);

        // the newest is the last row; tapping it plays the file the watch server keeps
        rows.getAdapter().getView(rows.getHeaderViewsCount() + 1, null, rows).performClick();
        // Playing starts MediaPlayerService with the file's URL on the watch server in the "file"
        // extra.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MediaPlayerService.class.getName(), play.getComponent().getClassName());
        try (InputStream in = new URL(play.getStringExtra("file")).openStream()) {
            assertEquals(new String(amr, "UTF-8"), new String(in.readAllBytes(), "UTF-8"));
        }

        // the watch answers: a voice push reloads the messages
        JsonObject answer = new JsonObject();
        answer.addProperty("watchDeviceId", "W0001");
        answer.addProperty("senderType", "WATCH");
        answer.addProperty("filename", "/upload/answer.amr");
        // A time a minute ahead makes the watch's answer sort as the newest message.
        answer.addProperty("createTime", time(LocalDateTime.now().plusMinutes(1)));
        server.store.table("audios").add(answer);
        // A null alarm id leaves extend0 out of the push extras.
        push(voice, "family", "voice", null);
        waitFor(() -> rows(rows) == 3);

        // a press released at once, before the recorder has started, leaves nothing recording or ticking
        synchronized (voice) { // the recording thread waits until the release has been handled
            // Holding the main queue's monitor keeps other threads from posting to it until the
            // press, the release and the idle have run.
            synchronized (Looper.getMainLooper().getQueue()) {
                button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
                button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
        }
        // Gives the recording thread time to run once both monitors are released.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse((Boolean) field(voice, "isVoice"));
        // Message what=1 is the handler message this test checks; none may remain after the quick
        // release.
        assertFalse(((Handler) field(voice, "handler")).hasMessages(1));
    }

    @Test
    public void sportShowsTheFiguresOfThePickedDate() throws Exception {
        // the family menu's care screen (IndexMenu FAMILY) shows the same watch and opens its sport
        signIn();
        // Built directly after sign-in, without an intent from the menu.
        LoveActivity love = Robolectric.buildActivity(LoveActivity.class).setup().get();
        TextView address = (TextView) love.findViewById(R.id.love_address_tv);
        TextView battery = (TextView) love.findViewById(R.id.progress_percent);
        waitFor(() -> address.getText().length() > 0 && battery.getText().length() > 0);
        assertEquals("广东省深圳市南山区 80%", address.getText() + " " + battery.getText());
        LoveSportActivity sport = open(love, R.id.love_sport_tv, LoveSportActivity.class);
        TextView step = (TextView) sport.findViewById(R.id.step);
        waitFor(() -> step.getText().length() > 0);
        // Before a date is picked the step count shows 0.
        assertEquals(sport.getString(R.string.step_str, 0), step.getText().toString());
        sport.findViewById(R.id.date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 11 is December, so the figures shown are those of 2026-12-01.
        picker.updateDate(2026, 11, 1);
        // The positive button is clicked through the dialog so its listener runs as a user's tap
        // would.
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> step.getText().toString().equals(sport.getString(R.string.step_str, 3200)));
        assertEquals(sport.getString(R.string.kcal_str, 120.5), ((TextView) sport.findViewById(R.id.calories)).getText().toString());
        assertEquals(sport.getString(R.string.meter_str, 2300.0), ((TextView) sport.findViewById(R.id.distance)).getText().toString());
    }

    @Test
    public void watchSettingsReachTheWatch() throws Exception {
        LoveSettingActivity setting = open(care(), R.id.love_setting_tv, LoveSettingActivity.class);
        TextView name = (TextView) setting.findViewById(R.id.watch_name);
        // Commands need the loaded `setting`, so the wait covers both it and the name.
        waitFor(() -> "小宝".equals(name.getText().toString()) && field(setting, "setting") != null);
        JsonObject watch = server.store.first("watches", "id", "b1");

        setting.findViewById(R.id.love_setting_model_tv).performClick();
        Dialog model = ShadowDialog.getLatestDialog();
        // The third model option stores an upload interval of 3600.
        model.findViewById(R.id.love_model_dialog_three).performClick();
        model.findViewById(R.id.love_dialog_commit_tv).performClick();
        waitFor(() -> "3600".equals(watch.getAsJsonObject("setting").get("upload").getAsString()));

        setting.findViewById(R.id.love_setting_msg_tv).performClick();
        Dialog sos = ShadowDialog.getLatestDialog();
        ((EditText) sos.findViewById(R.id.love_dialog_et)).setText("13800000009");
        sos.findViewById(R.id.love_dialog_commit_tv).performClick();
        waitFor(() -> "13800000009".equals(watch.getAsJsonObject("setting").get("sosSms").getAsString()));

        setting.findViewById(R.id.phone_pane).performClick();
        // The phone pane opens an input screen; its result is handed back with the number under
        // "extra_key".
        shadowOf(setting).receiveResult(shadowOf(setting).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("extra_key", "13900000099"));
        TextView phone = (TextView) setting.findViewById(R.id.phone_number);
        waitFor(() -> "13900000099".equals(phone.getText().toString()));
        assertEquals("13900000099", watch.get("phoneNumber").getAsString());

        setting.findViewById(R.id.love_setting_search_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.love_dialog_commit_tv).performClick();
        waitFor(() -> toast(setting.getString(R.string.tips_love_command_successful)));
        setting.findViewById(R.id.poweroff).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.love_dialog_commit_tv).performClick();
        waitFor(() -> toast("关机成功"));
        // Each action sends one command, and they are kept in the order they were clicked.
        assertEquals("[\"setting upload\",\"setting sosSms\",\"find\",\"poweroff\"]", watch.get("commands").toString());
        // After power-off the watch is stored as offline.
        assertFalse(watch.get("online").getAsBoolean());
    }

    @Test
    public void contactsAreAddedEditedAndDeleted() throws Exception {
        LoveContactActivity contacts = contacts();
        ListView rows = ((PullToRefreshListView) contacts.findViewById(R.id.base_listview)).getRefreshableView();
        // One contact exists before the add.
        waitFor(() -> rows(rows) == 1);

        contacts.findViewById(R.id.right).performClick();
        LoveAddContactActivity add = Robolectric.buildActivity(LoveAddContactActivity.class,
                shadowOf(contacts).getNextStartedActivity()).setup().get();
        ((TextView) add.findViewById(R.id.name)).setText("爸爸");
        ((TextView) add.findViewById(R.id.phone)).setText("13800000002");
        // The sos2 option stores the contact with sosType SOS2.
        add.findViewById(R.id.sos2).performClick();
        add.findViewById(R.id.confirm).performClick();
        waitFor(add::isFinishing);
        assertEquals("爸爸", server.store.first("watchContacts", "sosType", "SOS2").get("name").getAsString());
        // The add screen was built separately, so its OK result is handed to the list by hand;
        // that makes the list reload.
        shadowOf(contacts).receiveResult(new Intent(contacts, LoveAddContactActivity.class), Activity.RESULT_OK, null);
        waitFor(() -> rows(rows) == 2);

        int first = rows.getHeaderViewsCount();
        // The first data row is contact wc1, which the edit screen gets from the intent.
        rows.performItemClick(rows.getAdapter().getView(first, null, rows), first, 0);
        LoveEditContactActivity edit = Robolectric.buildActivity(LoveEditContactActivity.class,
                shadowOf(contacts).getNextStartedActivity()).setup().get();
        assertEquals("妈妈", ((TextView) edit.findViewById(R.id.name)).getText().toString());
        ((TextView) edit.findViewById(R.id.name)).setText("妈妈(上班)");
        edit.findViewById(R.id.confirm).performClick();
        waitFor(edit::isFinishing);
        assertEquals("妈妈(上班)", server.store.first("watchContacts", "id", "wc1").get("name").getAsString());

        rows.getAdapter().getView(first, null, rows).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.love_dialog_commit_tv).performClick();
        waitFor(() -> toast("删除联系人成功"));
        // Two contacts before the delete, one after.
        assertEquals(1, server.store.where("watchContacts", "watchDeviceId", "W0001").size());
    }

    @Test
    public void switchingTheBraceletGivesTheOtherWatch() throws Exception {
        LoveSettingActivity setting = open(care(), R.id.love_setting_tv, LoveSettingActivity.class);
        waitFor(() -> field(setting, "baby") != null);
        DeviceListActivity devices = open(setting, R.id.device_manager, DeviceListActivity.class);
        ListView rows = (ListView) devices.findViewById(R.id.list);
        // A plain ListView without a header, so position 1 is the second watch.
        waitFor(() -> rows.getAdapter().getCount() == 2);
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 0);
        waitFor(devices::isFinishing);
        User user = DRApplication.getInstance().getUser_2();
        // Switching replaces the cached user's device code and token and the member's stored
        // deviceId.
        assertEquals("W0002", user.deviceCode);
        assertEquals("wt-m1b", user.token);
        assertEquals("b2", server.store.first("members", "memberId", "m1").get("deviceId").getAsString());
    }

    // --- the rules the jobs rest on

    @Test
    public void outsideTheFenceTurnsRedAndALowBatteryIsMarked() throws Exception {
        // A current fix at this point lies outside the stored fence and becomes the watch's latest
        // position.
        fix(LocalDateTime.now(), 22.5410, 114.0546);
        // A battery level of 20 gets the low-battery mark, shown as the percent view being
        // selected.
        server.store.first("watches", "id", "b1").addProperty("battery", 20);
        FamilyLoveActivity love = care();
        TextView address = (TextView) love.findViewById(R.id.love_address_tv);
        waitFor(() -> address.getText().length() > 0 && field(love, "circle") != null);
        assertEquals("广东省深圳市福田区", address.getText().toString());
        assertEquals(Color.argb(51, 249, 65, 67), ((Circle) field(love, "circle")).getFillColor());
        assertTrue(love.findViewById(R.id.progress_percent).isSelected());
    }

    @Test
    public void aMemberWithoutAWatchIsAskedForTheGrant() throws Exception {
        // Without a device code, the tile shows the grant dialog instead of opening the care map.
        server.store.first("members", "memberId", "m1").remove("deviceCode");
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home_love_lt).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof GrantDialog);
    }

    @Test
    public void refusedWatchCredentialsLeaveTheScreensWaitingForTheWatch() throws Exception {
        // The watch server refuses this token, so the watch profile never loads.
        server.store.first("members", "memberId", "m1").addProperty("token", "expired");
        signIn();
        LoveSettingActivity setting = Robolectric.buildActivity(LoveSettingActivity.class).setup().get();
        // Lets the refused request finish and its answer reach the main looper before the click.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        setting.findViewById(R.id.love_setting_search_tv).performClick();
        // Without a loaded watch, commands only get the loading tip, and the name stays empty.
        assertEquals(setting.getString(R.string.loading_baby_info), ShadowToast.getTextOfLatestToast());
        assertTrue(((TextView) setting.findViewById(R.id.watch_name)).getText().length() == 0);
    }

    @Test
    public void aSwitchedOffOrUnreachableWatchReportsFailure() throws Exception {
        LoveSettingActivity setting = open(care(), R.id.love_setting_tv, LoveSettingActivity.class);
        waitFor(() -> field(setting, "setting") != null);
        // An offline watch makes find and the model change fail; the upload value stays 600.
        server.store.first("watches", "id", "b1").addProperty("online", false);
        setting.findViewById(R.id.love_setting_search_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.love_dialog_commit_tv).performClick();
        waitFor(() -> toast(setting.getString(R.string.tips_love_command_unsuccessful)));
        setting.findViewById(R.id.love_setting_model_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.love_dialog_commit_tv).performClick();
        waitFor(() -> toast("设置失败,手环已断线"));
        assertEquals("600", server.store.first("watches", "id", "b1").getAsJsonObject("setting").get("upload").getAsString());

        // with no watch server at all the failure still reaches the screen, on its own thread
        server.stop();
        // Clears earlier toasts so the wait below cannot match an old failure tip.
        ShadowToast.reset();
        setting.findViewById(R.id.poweroff).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.love_dialog_commit_tv).performClick();
        // The failure toast still arrives even though the request fails without any server answer.
        waitFor(() -> toast("关机失败,手环已断线"));
    }

    @Test
    public void alarmListsFilterByKindAndStatusAndAGrantIsGivenOnce() throws Exception {
        LoveHistoryAlertActivity list = open(care(), R.id.love_call_tv, LoveHistoryAlertActivity.class);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.base_listview)).getRefreshableView();
        int first = rows.getHeaderViewsCount();
        // This list shows two alarms; the second row is the low-battery one.
        waitFor(() -> rows(rows) == 2);
        assertEquals("低电量报警", ((TextView) rows.getAdapter().getView(first + 1, null, rows)
                .findViewById(R.id.love_history_item_title_tv)).getText().toString());

        list.findViewById(R.id.right).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        // Choosing the second kind narrows the list to one alarm and changes the screen title.
        choose.findViewById(R.id.alert_two).performClick();
        choose.findViewById(R.id.confirm).performClick();
        waitFor(() -> rows(rows) == 1);
        assertEquals("呼救记录", list.titleView.getText().toString());
        View row = rows.getAdapter().getView(first, null, rows);
        assertEquals("未处理", ((TextView) row.findViewById(R.id.love_history_item_type_tv)).getText().toString());
        row.findViewById(R.id.commit_tv).performClick();
        waitFor(() -> toast("授权成功"));
        // The granted row hides its grant button once it is rebuilt.
        waitFor(() -> rows.getAdapter().getView(first, null, rows).findViewById(R.id.commit_tv).getVisibility() == View.GONE);
        // One grant adds one entry to the alarm's times.
        assertEquals(1, server.store.first("wristStrapAlarms", "alarmId", "a1").getAsJsonArray("times").size());
        // The stale row view keeps its button, and clicking it again gets the already-granted tip.
        row.findViewById(R.id.commit_tv).performClick();
        waitFor(() -> toast("已授权物业处理"));
    }

    @Test
    public void aTrackRangeMustEndBeforeNowWithinTwoHours() throws Exception {
        LoveHistoryNotesActivity track = open(care(), R.id.love_history_tv, LoveHistoryNotesActivity.class);
        TextView start = (TextView) track.findViewById(R.id.start);
        TextView end = (TextView) track.findViewById(R.id.end);
        LocalDateTime hourAgo = LocalDateTime.now().minusHours(1);
        // Start lies 2 hours and 1 second before end, so the range exceeds two hours.
        start.setText(time(hourAgo.minusHours(2).minusSeconds(1)));
        end.setText(time(hourAgo));
        track.findViewById(R.id.query).performClick();
        assertEquals("请选择两小时范围内", ShadowToast.getTextOfLatestToast());
        // Start is 1 second after end; the order tip shows, not the span tip.
        start.setText(time(hourAgo.plusSeconds(1)));
        track.findViewById(R.id.query).performClick();
        assertEquals("开始时间不能晚于结束时间", ShadowToast.getTextOfLatestToast());
        start.setText(time(hourAgo));
        // Exactly two hours passes the span check, but the end lies an hour after now.
        end.setText(time(hourAgo.plusHours(2)));
        track.findViewById(R.id.query).performClick();
        assertEquals("结束时间不能晚于当前时间", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondContactOfTheSameSosKindIsRefused() throws Exception {
        LoveContactActivity contacts = contacts();
        contacts.findViewById(R.id.right).performClick();
        LoveAddContactActivity add = Robolectric.buildActivity(LoveAddContactActivity.class,
                shadowOf(contacts).getNextStartedActivity()).setup().get();
        ((TextView) add.findViewById(R.id.name)).setText("奶奶");
        ((TextView) add.findViewById(R.id.phone)).setText("13800000003");
        // With no kind clicked, the form's kind matches the one contact already stored, so the add
        // is refused.
        add.findViewById(R.id.confirm).performClick();
        waitFor(add::isFinishing);
        assertEquals("添加失败,此类型已添加", ShadowToast.getTextOfLatestToast());
        // The refused add finishes with RESULT_CANCELED, so the list has no reason to reload.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
        assertEquals(1, server.store.where("watchContacts", "watchDeviceId", "W0001").size());
    }

    // --- helpers

    /** The signed-in member's care map (the home love tile), once the watch's profile has loaded. */
    FamilyLoveActivity care() throws Exception {
        signIn();
        FamilyLoveActivity love = Robolectric.buildActivity(FamilyLoveActivity.class).setup().get();
        // Later screens need the watch profile, which sets `baby` once it arrives.
        waitFor(() -> field(love, "baby") != null);
        return love;
    }

    /** The contacts screen, opened from the watch settings. */
    LoveContactActivity contacts() throws Exception {
        LoveSettingActivity setting = open(care(), R.id.love_setting_tv, LoveSettingActivity.class);
        // The contacts entry needs the loaded watch profile of the settings screen.
        waitFor(() -> field(setting, "baby") != null);
        return open(setting, R.id.love_setting_contact_tv, LoveContactActivity.class);
    }

    /** Clicks the view and starts the screen it opens with the intent it gave. */
    static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails on the wrong screen before trying to build it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A position the watch reports. */
    void fix(LocalDateTime at, double latitude, double longitude) {
        JsonObject fix = new JsonObject();
        fix.addProperty("watchDeviceId", "W0001");
        // Watch rows store time as "yyyy-MM-dd HH:mm:ss", the format of `time`.
        fix.addProperty("time", time(at));
        fix.addProperty("latitude", latitude);
        fix.addProperty("longitude", longitude);
        server.store.table("watchLocations").add(fix);
    }

    /** A JPush message as the push service hands it to the app. */
    static void push(Activity screen, String type, String kind, String alarmId) throws Exception {
        // The receiver acts on ACTION_MESSAGE_RECEIVED; the message and the extras JSON carry the
        // push.
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        push.putExtra(JPushInterface.EXTRA_MESSAGE, "小宝的手表");
        push.putExtra(JPushInterface.EXTRA_EXTRA, new org.json.JSONObject().put("type", type)
                .put("extend1", kind).put("extend0", alarmId).toString());
        // Called on the screen's context, so whatever the receiver shows appears over that screen.
        new PushReceiver().onReceive(screen, push);
    }

    static int rows(ListView list) {
        // Header and footer views count in the adapter, so both are taken off.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static boolean toast(String text) {
        // String.valueOf turns a missing toast into "null", so the comparison never throws.
        return text.equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    static String time(LocalDateTime at) {
        return at.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** A screen's field that only the map (not shown here) would reveal. */
    static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the screen's own class, not at its superclasses.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            // A wrong field name fails the test as an assertion.
            throw new AssertionError(e);
        }
    }
}
