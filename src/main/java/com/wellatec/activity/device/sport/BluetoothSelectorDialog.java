/*
 * Dialog that lists CPBluetoothDevice entries for the user to pick from. The owner fills the list
 * with updateDevice or empties it with clear, and learns about choices through
 * OnSelectorBluetooth. A refresh button reports through OnRefreshOnclick, and the owner is
 * expected to rescan and push new devices. The adapter and list are created in onCreate, which
 * Dialog runs when first shown. clear and updateDevice therefore need the dialog to have been
 * shown once.
 */
package com.wellatec.activity.device.sport;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellatec.R;

import java.util.List;

import tv.lanbefen.blemodule.bean.CPBluetoothDevice;

public class BluetoothSelectorDialog extends Dialog implements AdapterView.OnItemClickListener {



    private BluetoothSelectorAdapter adapter;
    private ListView list;
    private OnSelectorBluetooth onSelectorBluetoothListener;
    public OnRefreshOnclick onRefreshOnclick;

    public BluetoothSelectorDialog(Context context) {
        super(context);
    }

    public void setOnRefreshOnclick(OnRefreshOnclick onRefreshOnclick)
    {
        this.onRefreshOnclick = onRefreshOnclick;
    }

    public void clear()
    {
        adapter.clear();
    }
    public void updateDevice(List<CPBluetoothDevice> devices)
    {
        adapter.update(devices);
    }

    public BluetoothSelectorDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BluetoothSelectorDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no listener set, taps on devices do nothing.
        if(onSelectorBluetoothListener != null)
        {
            // The position is used as is, since this plain ListView has no header rows.
            onSelectorBluetoothListener.onSelectorBluetooth((CPBluetoothDevice)adapter.getItem(position));
        }
    }

    public void setOnSelectorBluetoothListener(OnSelectorBluetooth onSelectorBluetoothListener) {
        this.onSelectorBluetoothListener = onSelectorBluetoothListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_layout);
        adapter = new BluetoothSelectorAdapter(getContext());
        list = (ListView)findViewById(R.id.list);
        list.setAdapter(adapter);
        // The refresh button only notifies the owner. It neither clears nor reloads the list
        // itself.
        findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onRefreshOnclick != null)
                    onRefreshOnclick.onRefresh();
            }
        });
        list.setOnItemClickListener(this);
    }

    public interface OnSelectorBluetooth
    {
        void onSelectorBluetooth(CPBluetoothDevice device);
    }


    public interface OnRefreshOnclick
    {
        void onRefresh();
    }
}
