/*
 * Answers two questions through the system BluetoothManager: whether the device supports Bluetooth
 * LE, and whether its adapter is switched on.
 */
package com.wellatec.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

/** Whether the device has Bluetooth LE, and whether Bluetooth is switched on. */
public class BluetoothUtil {

    private static BluetoothAdapter getAdapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Gives null when the service or the adapter is absent; both public checks treat that as
        // false.
        return manager == null ? null : manager.getAdapter();
    }

    public static boolean isSupportBluetooth(Context context) {
        // Requires both the LE feature flag and an existing adapter.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && getAdapter(context) != null;
    }

    public static boolean isOpen(Context context) {
        BluetoothAdapter adapter = getAdapter(context);
        return adapter != null && adapter.isEnabled();
    }
}
