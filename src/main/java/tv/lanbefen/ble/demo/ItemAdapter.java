/*
 * Backs a ListView with a list of CPBluetoothDevice, showing each device's name over its MAC
 * address in the platform's two-line row. setNewData swaps in a new list and asks the list to
 * redraw. getView reuses a recycled row when given one and inflates a new one only when
 * convertView is null.
 */
package tv.lanbefen.ble.demo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tv.lanbefen.blemodule.bean.CPBluetoothDevice;

/**
 * The devices found by ConnectAct's scan: name over MAC address.
 */
public class ItemAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CPBluetoothDevice> data = new ArrayList<>();

    public ItemAdapter(Context context) {
        this.context = context;
    }

    public void setNewData(ArrayList<CPBluetoothDevice> data) {
        // The caller's list itself is kept, not a copy, so the adapter reads whatever that list
        // holds.
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CPBluetoothDevice getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change meaning when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        CPBluetoothDevice device = data.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(device.name);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(device.macAddress);
        return convertView;
    }
}
