package com.wellatec.activity.device.sport;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import tv.lanbefen.ble.demo.ItemAdapter;
import tv.lanbefen.blemodule.bean.CPBluetoothDevice;

/**
 * Rows of BluetoothSelectorDialog: one scanned device each, its name above its MAC address, as the
 * device module's own scan list draws them.
 */
public class BluetoothSelectorAdapter extends ItemAdapter {

    public BluetoothSelectorAdapter(Context context) {
        super(context);
    }

    public void clear() {
        setNewData(new ArrayList<CPBluetoothDevice>());
    }

    /**
     * Shows the given list as it is; it is copied, so the caller may keep changing its own list.
     */
    public void update(List<CPBluetoothDevice> list) {
        setNewData(new ArrayList<CPBluetoothDevice>(list));
    }
}
