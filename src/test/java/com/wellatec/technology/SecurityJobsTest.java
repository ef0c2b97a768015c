/*
 * Drives the security screens against the test server after a sign-in. Each test builds an
 * activity under Robolectric, waits for network-loaded data to reach lists, views or toasts,
 * clicks through, and checks the started intents and the rows changed in server.store. Helpers
 * unwrap the pull-to-refresh list to reach its row adapter, pop the next started intent with a
 * class check, and advance the main looper until a camera view appears. Each test begins with
 * signedIn, so the intent queue holds only what the screen under test starts.
 */
package com.wellatec.technology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellatec.R;
import com.wellatec.ServerTest;
import com.wellatec.activity.device.security.LookCameraActivity;
import com.wellatec.activity.device.security.PlaySurfaceView;
import com.wellatec.activity.device.security.SecurityAlertActivity;
import com.wellatec.activity.device.security.SecurityCameraActivity;
import com.wellatec.activity.security.ChildSecurityActivity;
import com.wellatec.activity.security.FaceActivity;
import com.wellatec.activity.security.FaceListActivity;
import com.wellatec.activity.security.FamilySafeActivity;
import com.wellatec.activity.security.FamilySecurityActivity;
import com.wellatec.activity.security.Security2Activity;
import com.wellatec.activity.security.SecurityActivity;
import com.wellatec.activity.security.SecuritySettingActivity;
import com.wellatec.activity.security.SingleCameraPreviewActivity;
import com.wellatec.activity.security.magnifymonitorActivity;
import com.wellatec.greendao.PushMessage;
import com.wellatec.network.DRActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** J40–J44: cameras, alarms, security settings, face records, child and family security. */
public class SecurityJobsTest extends ServerTest {

    /** Signs the member in and forgets the screens that the sign-in started. */
    private void signedIn() throws InterruptedException {
        signIn();
        // Each getNextStartedActivity call removes one intent, so the loop empties the queue;
        // without it, next() would first return a screen the sign-in opened and fail its class
        // check.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drained
        }
    }

    private static BaseAdapter adapterOf(Activity activity) {
        // The refreshable ListView sits inside the pull-to-refresh wrapper, and its adapter is a
        // header-wrapping one, so the rows' own adapter is the wrapped one; the cast fails if the
        // list has no such wrapper.
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.base_listview)).getRefreshableView();
        return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The camera list of a child or family security screen, once its first row reads the name. */
    private static ListView firstRowOf(Activity screen, String name) throws InterruptedException {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.base_listview)).getRefreshableView();
        // The list adapter counts header and footer views as items, so a count above their sum
        // means at least one camera row has loaded; with one header, one footer and one camera, 3
        // > 2.
        waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // Position getHeaderViewsCount() is the first data row, and its item is compared to the
        // name with equals.
        assertEquals(name, list.getAdapter().getItem(list.getHeaderViewsCount()));
        return list;
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // Pops the intent, so each started screen is checked once; if nothing was started, the
        // null intent fails with a NullPointerException.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The preview handle of the camera view the screen shows, after its login and 500 ms wait. */
    private static int previewHandle(Activity activity) throws InterruptedException {
        ViewGroup pane = (ViewGroup) activity.findViewById(R.id.camera_pane);
        waitFor(() -> {
            // idleFor runs the main looper's tasks due within 600 ms, which covers the screen's
            // 500 ms delay before it adds the camera view; each poll advances the clock again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            return pane.getChildCount() > 0;
        });
        // The pane's first child must be the PlaySurfaceView; callers treat a handle of 0 or more
        // as a started preview.
        return ((PlaySurfaceView) pane.getChildAt(0)).m_iPreviewHandle;
    }

    @Test
    public void securityMenuPreviewsTheFirstHomeCameraOnItsOwnDevice() throws Exception {
        signedIn();
        Security2Activity security = Robolectric.buildActivity(Security2Activity.class).setup().get();
        // The menu screen starts previewing as soon as it is set up, without any click.
        assertTrue(previewHandle(security) >= 0);
        security.findViewById(R.id.alert_tv).performClick();
        next(security, SecurityAlertActivity.class);
    }

    @Test
    public void alarmedChannelOpensItsAlarmWhichIsHandedToTheProperty() throws Exception {
        signedIn();
        SecurityCameraActivity cameras = Robolectric.buildActivity(SecurityCameraActivity.class).setup().get();
        BaseAdapter channels = adapterOf(cameras);
        // Channels arrive from the server, so rows are built only once both have loaded.
        waitFor(() -> channels.getCount() == 2);
        View row = channels.getView(0, null, null);
        assertEquals("警报", text(row, R.id.status));
        row.performClick();
        // The row's click starts the next screen after a network answer, so the test peeks without
        // removing until the intent is queued, and next then pops it.
        waitFor(() -> shadowOf(cameras).peekNextStartedActivity() != null);
        Intent look = next(cameras, LookCameraActivity.class);

        LookCameraActivity alarm = Robolectric.buildActivity(LookCameraActivity.class, look).setup().get();
        // the screen reloads its record (a new object) before the user acts
        Field shown = LookCameraActivity.class.getDeclaredField("alert");
        shown.setAccessible(true);
        Object fromList = look.getSerializableExtra("channel");
        waitFor(() -> {
            try {
                return shown.get(alarm) != fromList;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("客厅", text(alarm, R.id.name));
        assertEquals("未处理", text(alarm, R.id.status));
        // record is the live store row, so changing its properties changes what the server answers
        // next.
        JsonObject record = server.store.first("records", "recordId", "s2");
        record.addProperty("status", 3); // ignored elsewhere meanwhile: the server refuses
        // With status 3 already set, the grant is refused: the toast appears and the screen keeps
        // its status.
        alarm.findViewById(R.id.grant_tv).performClick();
        waitFor(() -> "该预警已处理".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("未处理", text(alarm, R.id.status));
        // Resetting the status to 0 lets the same button succeed, after which the store row reads
        // status 1 with isGrant true.
        record.addProperty("status", 0);
        alarm.findViewById(R.id.grant_tv).performClick();
        waitFor(() -> text(alarm, R.id.status).equals("处理中"));
        assertEquals(1, record.get("status").getAsInt());
        assertTrue(record.get("isGrant").getAsBoolean());
        alarm.findViewById(R.id.look_tv).performClick();
        // The full-screen camera view is built from the intent the look button started and must
        // also get a preview handle.
        magnifymonitorActivity full = Robolectric.buildActivity(magnifymonitorActivity.class, next(alarm, magnifymonitorActivity.class)).setup().get();
        assertTrue(previewHandle(full) >= 0);
    }

    @Test
    public void alarmListShowsAllThenFiltersByStatusAndReloadsOnPush() throws Exception {
        signedIn();
        SecurityAlertActivity alerts = Robolectric.buildActivity(SecurityAlertActivity.class).setup().get();
        BaseAdapter adapter = adapterOf(alerts);
        waitFor(() -> adapter.getCount() == 2);
        // The right title button opens the filter dialog; choosing alert_two and confirming
        // reloads the list with one of the two records.
        alerts.findViewById(R.id.right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_two).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> adapter.getCount() == 1);
        assertEquals("未处理", text(adapter.getView(0, null, null), R.id.status));

        // deepCopy gives a separate row with the same fields, so a reload finds one more matching
        // record; the count going from 1 to 2 is what shows the push caused a reload.
        JsonObject record = server.store.first("records", "recordId", "s2").deepCopy();
        server.store.insert("records", "recordId", record);
        PushMessage push = new PushMessage(null, "客厅报警", "m1", null, "securityRecord", false, "2026-12-17", 0);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("message.action").putExtra(DRActivity.MESSAGE_EXTRA, push));
        waitFor(() -> adapter.getCount() == 2);
    }

    @Test
    public void monitoredCameraChosenInSettingsOpensFromTheHomeSafeTile() throws Exception {
        signedIn();
        SingleCameraPreviewActivity none = Robolectric.buildActivity(SingleCameraPreviewActivity.class).setup().get();
        // With no monitored camera chosen yet, the screen finishes during setup and explains why
        // in a toast.
        assertTrue(none.isFinishing());
        assertEquals(none.getString(R.string.tips_no_monitor_camera), ShadowToast.getTextOfLatestToast());

        SecuritySettingActivity settings = Robolectric.buildActivity(SecuritySettingActivity.class).setup().get();
        GridView grid = (GridView) settings.findViewById(R.id.grid_view);
        waitFor(() -> grid.getAdapter().getCount() == 1);
        // The moniter click comes first; then clicking the single grid item chooses that camera,
        // as the later screen shows.
        settings.findViewById(R.id.moniter).performClick();
        grid.getAdapter().getView(0, null, grid).performClick();

        SingleCameraPreviewActivity home = Robolectric.buildActivity(SingleCameraPreviewActivity.class).setup().get();
        // The same screen now finds a chosen camera, starts the full-screen view and finishes once
        // the network has answered.
        waitFor(home::isFinishing);
        Intent open = next(home, magnifymonitorActivity.class);
        magnifymonitorActivity full = Robolectric.buildActivity(magnifymonitorActivity.class, open).setup().get();
        assertTrue(previewHandle(full) >= 0);
    }

    @Test
    public void cameraThatDoesNotAnswerTellsTheUser() throws Exception {
        signedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChildSecurityActivity.class);
        ChildSecurityActivity child = Robolectric.buildActivity(ChildSecurityActivity.class, intent).setup().get();
        ListView list = firstRowOf(child, "儿童房");
        // the cameras' device, the stand-in server on this machine, stops answering
        server.stop();
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        // The toast is read right after setup, so the failure must be reported during setup.
        Robolectric.buildActivity(magnifymonitorActivity.class, next(child, magnifymonitorActivity.class)).setup();
        assertEquals("摄像头连接失败，请检查你的网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void faceEntryNeedsTheGrantThenListsEachDevicesRecords() throws Exception {
        signedIn();
        SecurityActivity menu = Robolectric.buildActivity(SecurityActivity.class).setup().get();
        menu.findViewById(R.id.face_tv).performClick();
        // The next screen starts only after a server answer about the member's grant, so the test
        // waits for the intent.
        waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
        FaceActivity faces = Robolectric.buildActivity(FaceActivity.class, next(menu, FaceActivity.class)).setup().get();
        waitFor(() -> adapterOf(faces).getCount() == 2);
        adapterOf(faces).getView(0, null, null).performClick();
        Intent records = next(faces, FaceListActivity.class);
        // The first row passes its faceDevicePersonId, and that device's record list holds one
        // row.
        assertEquals("fd1", records.getStringExtra("faceDevicePersonId"));
        FaceListActivity one = Robolectric.buildActivity(FaceListActivity.class, records).setup().get();
        waitFor(() -> adapterOf(one).getCount() == 1);
        assertEquals("成功", text(adapterOf(one).getView(0, null, null), R.id.face_item_tag));
        // IndexMenu's face entry gives no device: every record of the member
        FaceListActivity all = Robolectric.buildActivity(FaceListActivity.class).setup().get();
        waitFor(() -> adapterOf(all).getCount() == 2);

        // With the grant off in the store, the same click shows a dialog and starts no screen.
        server.store.first("members", "memberId", "m1").addProperty("grantFace", false);
        menu.findViewById(R.id.face_tv).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertNull(shadowOf(menu).peekNextStartedActivity());
    }

    @Test
    public void familySafeSettingIsReadAndSavedAndHomeCamerasListed() throws Exception {
        signedIn();
        FamilySafeActivity safe = Robolectric.buildActivity(FamilySafeActivity.class).setup().get();
        // The end time reads 23:59 only once the stored setting has loaded, so the toggle and
        // commit act on loaded values.
        waitFor(() -> text(safe, R.id.end_tv).equals("23:59"));
        safe.findViewById(R.id.open_cb).performClick();
        safe.findViewById(R.id.commit_tv).performClick();
        waitFor(safe::isFinishing);
        // The commit writes the toggled isOpen back to the member's setting row before the screen
        // finishes.
        assertTrue(server.store.first("securitySettings", "memberId", "m1").get("isOpen").getAsBoolean());

        FamilySecurityActivity family = Robolectric.buildActivity(FamilySecurityActivity.class).setup().get();
        firstRowOf(family, "客厅");
    }
}
