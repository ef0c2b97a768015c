/*
 * Activity that scans for one kind of BLE fitness device, chosen by the "device" int extra, lists
 * what is found and connects the device the user taps. onCreate builds the list, creates a Handler
 * on the main thread and binds BLEService; once the bind succeeds, the CPCallBack is registered.
 * Callbacks send messages to that Handler: what 0 refreshes the list after a device is added, and
 * what 1 carries a Boolean connection result. A true result broadcasts tv.lanbefen.ble.connect and
 * finishes. onDestroy removes the callback and unbinds.
 */
package tv.lanbefen.ble.demo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import tv.lanbefen.blemodule.bean.CPBluetoothDevice;
import tv.lanbefen.blemodule.callback.CPCallBack;
import tv.lanbefen.blemodule.service.BLEService;
import tv.lanbefen.blemodule.type.CPDevice;
import tv.lanbefen.blemodule.type.CPDeviceState;
import tv.lanbefen.connect.R;

public class ConnectAct extends Activity implements Handler.Callback {

    private final String TAG = "ConnectAct";
    /**
     * Found devices in the order they arrive. The list is cleared on each search tap and on every
     * state message, and list positions index into it.
     */
    private ArrayList<CPBluetoothDevice> deviceResult = new ArrayList<>();
    private BLEService bleService;
    private ItemAdapter itemAdapter;
    private Handler handler;

    /**
     * Codes expected in the "device" extra. Values with no case, such as 3 or 5, leave
     * tmpDeviceName null, and scanDevices is called with null.
     */
    private final int DEVICE_JUMP = 1;
    private final int DEVICE_RUNNING = 2;
    private final int DEVICE_BIKE = 4;
    private final int DEVICE_DUMBBELL = 6;
    private final int DEVICE_ABPOWER = 7;
    private final int DEVICE_EMPOWER = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cpconnect_main);
        initView();
        // Created before the bind, so the callback registered later in onServiceConnected always
        // has a handler to post to.
        handler = new Handler(this);
        bindService(new Intent(this, BLEService.class), serviceConnection,
                BIND_AUTO_CREATE);
    }

    private void initView() {
        final ListView listView = (ListView) findViewById(R.id.listview);

        itemAdapter = new ItemAdapter(this);
        listView.setAdapter(itemAdapter);
        Button searchBt = (Button) findViewById(R.id.search);
        searchBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the shared list and handing it to the adapter empties the view before
                // the new scan.
                deviceResult.clear();
                itemAdapter.setNewData(deviceResult);
                CPDevice tmpDeviceName = null;
                Bundle bundle = ConnectAct.this.getIntent().getExtras();
                // getInt gives 0 when the key is absent, which falls to the default case. For
                // example, device=4 selects RIDING.
                int tmpInt = bundle.getInt("device");
                switch (tmpInt) {
                case DEVICE_JUMP:
                    tmpDeviceName = CPDevice.JUMPING;
                    break;
                case DEVICE_RUNNING:
                    tmpDeviceName = CPDevice.RUNING;
                    break;
                case DEVICE_BIKE:
                    tmpDeviceName = CPDevice.RIDING;
                    break;
                case DEVICE_DUMBBELL:
                    tmpDeviceName = CPDevice.SHAKING;
                    break;
                case DEVICE_ABPOWER:
                    tmpDeviceName = CPDevice.ABPOWER;
                    break;
                case DEVICE_EMPOWER:
                    tmpDeviceName = CPDevice.EMPOWER;
                    break;
                default:
                    break;
                }
                // bleService stays null until onServiceConnected has run; a tap before then
                // scans nothing.
                if (bleService != null) {
                    bleService.scanDevices(tmpDeviceName);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The tapped position is used directly as an index into deviceResult, the same
                // list the adapter shows.
                CPBluetoothDevice scanResult = deviceResult.get(position);
                bleService.connectDevice(scanResult.name, scanResult.macAddress);

            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
        // Sent after onDevicesChanged appends a device; the adapter is given the list again so it
        // shows the new entry.
        case 0:
            Log.d("cxm---", deviceResult.size() + "");
            itemAdapter.setNewData(deviceResult);
            break;
        case 1:
            // The Boolean is set by onStateChanged: true for STATE_OK and false for
            // STATE_DISCONNECTED.
            Boolean isConnect = (Boolean) msg.obj;
            deviceResult.clear();
            itemAdapter.setNewData(deviceResult);
            // A connected device triggers the broadcast and closes the activity. A disconnect only
            // empties the list.
            if (isConnect) {
                sendBroadcast(new Intent().setAction("tv.lanbefen.ble.connect"));
                finish();
            }
            break;

        default:
            break;
        }

        // Returning false lets Handler's own handleMessage run as well; the plain Handler used
        // here does nothing in it.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // bleService is null if the bind never completed; unbindService is still called in either
        // case.
        if (bleService != null) {
            bleService.removeCallBack(callBack);
        }
        unbindService(serviceConnection);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        // Left empty, so bleService keeps its last reference after the service goes away.
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // Any exception here is swallowed and bleService stays null, so search taps do
                // nothing.
                BLEService.BLEBinder bleBinder = (BLEService.BLEBinder) service;
                bleService = bleBinder.getService();
                bleService.addCallBack(callBack);
            } catch (Exception e) {
            }
        }

    };

    private CPCallBack callBack = new CPCallBack() {

        @Override
        public void onStateChanged(CPDeviceState stateEvt) {
            Log.i(TAG, "stateChanged**" + stateEvt);
            // Message.obtain takes a message from the shared pool rather than allocating a new
            // one.
            Message msg = Message.obtain();
            msg.what = 1;
            if (CPDeviceState.STATE_OK == stateEvt) {
                msg.obj = true;
            } else if (CPDeviceState.STATE_DISCONNECTED == stateEvt) {
                msg.obj = false;
            } else {
                // States other than OK and DISCONNECTED are dropped without a message.
                return;
            }
            handler.sendMessage(msg);
        }

        @Override
        public void onDevicesChanged(String macAddress, String deviceName) {
            Log.i(TAG, deviceName + "**onDevicesChanged**" + macAddress);
            // Each report is appended with no duplicate check, so a device reported twice is
            // listed twice.
            CPBluetoothDevice deviceItem = new CPBluetoothDevice();
            deviceItem.macAddress = macAddress;
            deviceItem.name = deviceName;
            deviceResult.add(deviceItem);
            handler.sendEmptyMessage(0);
        }

    };

}
