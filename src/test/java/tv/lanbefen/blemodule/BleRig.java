/*
 * Wires up a Robolectric harness in which a real BLEService talks to a shadow GATT device instead
 * of a radio. The constructor turns on the BLE feature, creates the service and registers a
 * Recorder as its callback. A test then calls scanDevices, feeds in an advertisement with
 * advertise, calls connectDevice and brings the link up with linkUp, which can all be done at once
 * through connect. linkUp stores gatt and callback, and notify and written depend on both, so
 * those two may only be used after linkUp has run. Each step that hands work to the service ends
 * by idling the main looper, so posted tasks have run before the test asserts.
 */
package tv.lanbefen.blemodule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.quintic.libota.bleGlobalVariables;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import tv.lanbefen.blemodule.callback.CPCallBack;
import tv.lanbefen.blemodule.service.BLEService;
import tv.lanbefen.blemodule.type.CPABPowerType;
import tv.lanbefen.blemodule.type.CPDevice;
import tv.lanbefen.blemodule.type.CPDeviceState;
import tv.lanbefen.blemodule.type.CPEMPowerType;
import tv.lanbefen.blemodule.type.CPJumpingType;
import tv.lanbefen.blemodule.type.CPRidingType;
import tv.lanbefen.blemodule.type.CPRunningType;
import tv.lanbefen.blemodule.type.CPShakingType;

/** BLEService on the BLE transport, with a device of the fee7 family behind a shadow GATT. */
final class BleRig {
    /**
     * SERVICE holds the notify and write characteristics that linkUp creates. CCCD is the standard
     * Client Characteristic Configuration descriptor, which lets notifications be switched on.
     */
    static final UUID SERVICE = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Every rig created in the same test shares this Application, so its package manager and
     * broadcast shadows are also shared.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final Recorder rec = new Recorder();
    final BLEService service;
    /**
     * Both stay null until linkUp assigns them.
     */
    BluetoothGatt gatt;
    BluetoothGattCallback callback;

    BleRig() {
        // The feature flag is set first, so it is already in place when the service's create step
        // runs on the next line.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // buildService(...).create() runs the service's onCreate, and get() returns the live
        // instance the tests drive.
        service = Robolectric.buildService(BLEService.class).create().get();
        service.addCallBack(rec);
    }

    static void idle() {
        // Runs only the main-looper tasks that are due now. Delayed tasks are left for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        // Moves the paused looper clock forward by ms and runs every task that falls due in that
        // window. The tests use it to let a delayed first command go out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    BluetoothDevice device(String mac) {
        // The tests rely on calling this twice with the same MAC giving a device whose shadow
        // shows the same list of GATTs, which gattCount and linkUp read.
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
    }

    /** The device's advertisement reaches the running scan. */
    void advertise(String mac, String name) {
        BluetoothDevice d = device(mac);
        shadowOf(d).setName(name);
        ((BluetoothAdapter.LeScanCallback) service.getConnectManager()).onLeScan(d, -60, new byte[0]);
        idle();
    }

    int gattCount(String mac) {
        // Counts the GATT connections opened to the device. A reconnect shows up as one more.
        return shadowOf(device(mac)).getBluetoothGatts().size();
    }

    /** The link of the last GATT opened to mac comes up and its services are discovered. */
    void linkUp(String mac) {
        List<BluetoothGatt> gatts = shadowOf(device(mac)).getBluetoothGatts();
        // Takes the newest GATT, because after a drop and a reconnect the list holds the old one
        // as well.
        gatt = gatts.get(gatts.size() - 1);
        BluetoothGattService s = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // Gives the notify characteristic its CCCD, so that enabling notifications has a
        // descriptor to write to.
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        s.addCharacteristic(notify);
        s.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        // Adds a second service carrying the OTA write characteristic, which the update path
        // needs.
        BluetoothGattService ota = new BluetoothGattService(bleGlobalVariables.UUID_OTA_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        ota.addCharacteristic(new BluetoothGattCharacteristic(bleGlobalVariables.UUID_OTA_WRITE_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        // Both services are registered before the connected state is reported, so a discovery
        // started from that callback finds them.
        shadowOf(gatt).addDiscoverableService(s);
        shadowOf(gatt).addDiscoverableService(ota);
        // This is the callback the service passed when it opened the GATT. Tests call it directly
        // to simulate link events.
        callback = shadowOf(gatt).getGattCallback();
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
    }

    /**
     * The same name is advertised and then passed to connectDevice, so the scan result and the
     * connect request match.
     */
    void connect(CPDevice type, String mac, String name) {
        service.scanDevices(type);
        advertise(mac, name);
        service.connectDevice(name, mac);
        linkUp(mac);
    }

    /** The device notifies a frame on its data characteristic. */
    void notify(String hex) {
        // Looks up the characteristic through gatt, so it only works once linkUp has run.
        BluetoothGattCharacteristic c = gatt.getService(SERVICE).getCharacteristic(NOTIFY);
        c.setValue(bytes(hex));
        callback.onCharacteristicChanged(gatt, c);
        idle();
    }

    String written() {
        // Returns null until something has been written. The tests compare before-and-after values
        // to show that a call sent nothing.
        return hex(shadowOf(gatt).getLatestWrittenBytes());
    }

    static byte[] bytes(String hex) {
        // Each pair of hex digits becomes one byte, so an odd last digit is ignored. For example,
        // "faf1" gives parseInt values 250 and 241, which are stored as the signed bytes -6 and
        // -15.
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    static String hex(byte[] b) {
        if (b == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            // Masking with 0xff turns -6 back into 250, so it prints as "fa" rather than with a
            // sign.
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    /** Every event of the module, as "kind value" lines. */
    static final class Recorder extends CPCallBack {
        /**
         * add and all both lock on the Recorder, and all returns a copy, so a caller can iterate
         * the copy while callbacks keep adding.
         */
        final List<String> events = new ArrayList<>();

        synchronized List<String> all() {
            return new ArrayList<>(events);
        }

        private synchronized void add(String e) {
            events.add(e);
        }

        @Override public void onDevicesChanged(String mac, String name) { add("found " + mac + " " + name); }
        /**
         * A state event's device is printed as it is, so a state with no device records "null".
         */
        @Override public void onStateChanged(CPDeviceState s) { add("state " + s + " " + s.getDevice()); }
        @Override public void onRunningDataChanged(CPRunningType t, String v) { add("run " + t + "=" + v); }
        @Override public void onRidingDataChanged(CPRidingType t, String v) { add("ride " + t + "=" + v); }
        @Override public void onJumpingDataChanged(CPJumpingType t, String v) { add("jump " + t + "=" + v); }
        @Override public void onShakingDataChanged(CPShakingType t, String v) { add("shake " + t + "=" + v); }
        @Override public void onABPowerDataChanged(CPABPowerType t, String v) { add("ab " + t + "=" + v); }
        @Override public void onEMPowerDataChanged(CPEMPowerType t, String v) { add("em " + t + "=" + v); }
    }
}
