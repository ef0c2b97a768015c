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
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.wellatec.R;
import com.wellatec.ServerTest;
import com.wellatec.activity.technology.TechnologyActivity;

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

    static final String FEE7 = "0000fee7-0000-1000-8000-00805f9b34fb";
    static final String FEC8 = "0000fec8-0000-1000-8000-00805f9b34fb";
    static final String ROPE_SERVICE = "00001814-0000-1000-8000-00805f9b34fb";
    static final String ROPE_READ = "0000ffa6-0000-1000-8000-00805f9b34fb";

    final Application app = RuntimeEnvironment.getApplication();
    BLEService ble;
    BluetoothGatt gatt;
    BluetoothGattCharacteristic data;

    @Before
    public void bluetooth() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ble = Robolectric.buildService(BLEService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BLEService.class), ble.onBind(new Intent(app, BLEService.class)));
    }

    /** Taps a tile of the technology screen and opens the screen that checkGrant starts. */
    <T extends Activity> T fromTile(int tile, Class<T> type) throws InterruptedException {
        TechnologyActivity tech = Robolectric.buildActivity(TechnologyActivity.class).setup().get();
        tech.findViewById(tile).performClick();
        return next(tech, type);
    }

    /** Opens the next screen of the given class that the activity starts (others are passed over). */
    static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent intent = shadowOf(from).getNextStartedActivity();
            while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
                intent = shadowOf(from).getNextStartedActivity();
            }
            started[0] = intent;
            return intent != null;
        });
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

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
        screen.findViewById(R.id.control).performClick();
        advertise(mac, name);
        ListView list = shown(BluetoothSelectorDialog.class).findViewById(R.id.list);
        assertEquals(name, ((BluetoothSelectorAdapter) list.getAdapter()).getItem(0).name);
        list.performItemClick(null, 0, 0);
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).getBluetoothGatts();
        gatt = gatts.get(gatts.size() - 1);
        BluetoothGattService s = new BluetoothGattService(UUID.fromString(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        data = new BluetoothGattCharacteristic(UUID.fromString(read),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        data.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        s.addCharacteristic(data);
        shadowOf(gatt).addDiscoverableService(s);
        callback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        waitIdle();
    }

    BluetoothGattCallback callback() {
        return shadowOf(gatt).getGattCallback();
    }

    void frame(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        data.setValue(b);
        callback().onCharacteristicChanged(gatt, data);
        waitIdle();
    }

    /** The stop button ends the session; the link goes down. */
    void stop(Activity screen, int button) {
        screen.findViewById(button).performClick();
        callback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        waitIdle();
    }

    @Test
    public void ropeSessionFromTheTechnologyTileIsSubmitted() throws Exception {
        signIn();
        RopeActivity rope = fromTile(R.id.home_clound_lt, RopeActivity.class);
        waitFor(() -> text(rope, R.id.rank).equals("3"));

        connect(rope, "C0:11:22:33:44:55", "LanbefenSkip_1", ROPE_SERVICE, ROPE_READ);
        waitFor(() -> text(rope, R.id.persist_time).equals("00:00:00"));
        for (int jump = 0; jump <= 3; jump++) {
            frame("0" + jump);
        }
        assertEquals("3", text(rope, R.id.persist_count));
        assertEquals("3", text(rope, R.id.control));

        stop(rope, R.id.stop);
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject row = server.store.table("sportData").get(server.store.table("sportData").size() - 1);
        assertEquals("m1", row.get("memberId").getAsString());
        assertEquals("0", row.get("deviceType").getAsString());
        assertEquals("3", row.get("steps").getAsString());
        RopeResultDialog result = shown(RopeResultDialog.class);
        assertEquals("3", ((TextView) result.findViewById(R.id.persist_step)).getText().toString());
        assertEquals(View.VISIBLE, rope.findViewById(R.id.tips).getVisibility());
    }
}
