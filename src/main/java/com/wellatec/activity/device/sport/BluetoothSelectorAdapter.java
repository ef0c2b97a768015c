package com.wellatec.activity.device.sport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.lanbefen.blemodule.bean.CPBluetoothDevice;

/**
 * Rows of BluetoothSelectorDialog: one scanned device each, its name above its MAC address.
 */
public class BluetoothSelectorAdapter extends BaseAdapter {

    private Context context;
    private List<CPBluetoothDevice> devices = new ArrayList<CPBluetoothDevice>();

    public BluetoothSelectorAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        devices.clear();
        notifyDataSetChanged();
    }

    /**
     * Shows the given list as it is; it is copied, so the caller may keep changing its own list.
     */
    public void update(List<CPBluetoothDevice> list) {
        devices.clear();
        devices.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public CPBluetoothDevice getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        CPBluetoothDevice device = devices.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(device.name);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(device.macAddress);
        return convertView;
    }
}
