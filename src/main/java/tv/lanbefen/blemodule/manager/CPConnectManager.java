/*
 * Finds fitness devices over Bluetooth LE and starts connections to them. startScan puts the
 * wanted device type in curDevice and starts a legacy LE scan. onLeScan drops repeats and keeps
 * only devices whose trimmed name is in a per-type list or whose address passes an address test.
 * It reports each kept device through both onDevicesChanged overloads and posts it to handler.
 * handleMessage connects when the address equals the one CPAddressManager stored for the type,
 * which CPControlManager writes on each connect; that CPControlManager adds itself to devides
 * under its type once services are found, and disconnectDevice and getDevice look it up by
 * curDevice.
 */
package tv.lanbefen.blemodule.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.lanbefen.blemodule.Contans;
import tv.lanbefen.blemodule.bean.CPBluetoothDevice;
import tv.lanbefen.blemodule.callback.CPCallBack;
import tv.lanbefen.blemodule.cybercloudmanager.BaseConnect;
import tv.lanbefen.blemodule.device.BaseDevice;
import tv.lanbefen.blemodule.type.CPDevice;
import tv.lanbefen.netmodule.bean.Lyaddress;
import tv.lanbefen.netmodule.bean.LyaddressResult;

public class CPConnectManager implements BluetoothAdapter.LeScanCallback,
        BaseConnect, Handler.Callback {
    private final String TAG = "CPConnectManager";
    private BluetoothAdapter bluetoothAdapter;
    private Context context;
    private CPCallBack callBack;

    /**
     * Devices already accepted in the current scan; startScan clears it so each scan reports
     * devices afresh.
     */
    private ArrayList<BluetoothDevice> scanResult = new ArrayList<BluetoothDevice>();
    private Map<String, CPBluetoothDevice> searchResult = new HashMap<String, CPBluetoothDevice>();
    /**
     * Type being looked for; NONE lets any known type pass the filters and lets handleMessage pick
     * the type from stored addresses. CPControlManager also sets it through setCurDevice.
     */
    private CPDevice curDevice = null;

    /**
     * Built without a Looper argument, so it uses the Looper of the thread that constructs this
     * manager, and handleMessage runs there rather than on the scan callback thread.
     */
    private Handler handler = new Handler(this);

    /**
     * Advertised names per type, matched exactly and case-sensitively against the trimmed name.
     */
    private final String[] jumpingNames = {"ITONPedometerBLE", "LanbefenSkip_1","CP_Skipping?"};
    private final String[] ridingNames = {"Henortek BT Fitness", "HRT QPPS", "FLAMME_BLE", "HNKSPFAF0"};
    private final String[] runningNames = {"HNKSPFAF1", "HNKSPFAFA1"};
    private final String[] shakingNames = {"HNKSPFAF3"};
    private final String[] abpowerNames = {"HNKSPFAF4"};
    private final String[] empowerNames = {"HNKSPFAF5"};

    /**
     * Two-character codes that isCurDev compares with characters 3 and 4 of a MAC address; jumping
     * devices have no code, so they are matched only by name.
     */
    private final String ridingAddress = "F0";
    private final String shakingAddress = "F3";
    private final String runningAddress = "F1";
    private final String abpowerAddress = "F4";
    private final String empowerAddress = "F5";
    /**
     * Live connections by type; CPControlManager fills and empties it, this class only reads it.
     */
    private HashMap<CPDevice, CPControlManager> devides = new HashMap<>();


    public CPConnectManager(Context context, CPCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
        // If the service is missing or getAdapter throws, bluetoothAdapter stays null: scans then
        // do nothing and connectDevice hands null to CPControlManager.
        BluetoothManager bluetoothManager = (BluetoothManager) context
                .getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {// 手机支持蓝牙
            try {
                bluetoothAdapter = bluetoothManager.getAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        Log.i(TAG, device.getName() + "***" + device.getAddress());
        // Skips a device object already in the list; the loop below also catches a different
        // object with the same address.
        if (!(scanResult != null && !scanResult.contains(device)))
            return;
        for (int i = 0; i < scanResult.size(); i++) {
            if (scanResult.get(i).getAddress().equals(device.getAddress()))
                return;
        }
        String name = device.getName();
        // A device with no name is reported as DefaultName; that string is in no name list, so
        // such a device can pass only by its address.
        if (TextUtils.isEmpty(device.getName())) {
            name = "DefaultName";
        } else {
            name = name.trim();
        }
        String address = device.getAddress();
        boolean jumpingFlag = false;

        // With this flag set only the address test decides; otherwise a known name or a stored
        // network address is enough.
        if(Contans.asdlkfj){
            if(!isTestDev(address)){
                return;
            }
            scanResult.add(device);

            // Both overloads are called; only the one with rssi posts the message that may start a
            // connection.
            findDevice(name, address);
            findDevice(name, address, rssi);
        }else{
            jumpingFlag = isCurDevice(name);
            if (!(jumpingFlag || isNetAddress(address))) {
                return;
            }
            scanResult.add(device);

            findDevice(name, address);
            findDevice(name, address, rssi);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        Log.i(TAG, "curDevice***" + curDevice);
        Log.i(TAG, "address***" + CPAddressManager.getAutoAddress(context, curDevice));
        // Messages reach this handler only from findDevice with rssi, so obj is always a
        // CPBluetoothDevice.
        CPBluetoothDevice device = (CPBluetoothDevice) msg.obj;
        // With no type chosen, every type's stored address is checked, and each match sets
        // curDevice and connects; with a type chosen, only that type's stored address counts.
        if (curDevice == CPDevice.NONE) {
            for (CPDevice d : CPDevice.values()) {
                String address = CPAddressManager.getAutoAddress(context, d);
                if (address != null && address.equals(device.macAddress)) {
                    curDevice = d;
                    connectDevice(device.macAddress);
                }
            }
        } else {
            if (device.macAddress.equals(CPAddressManager.getAutoAddress(context, curDevice))) {
                connectDevice(device.macAddress);
            }
        }
        // Returning false lets the Handler fall through to its own handleMessage, which is not
        // overridden.
        return false;
    }

    @Override
    public void startScan(CPDevice device) {
        Log.i(TAG, "***startScan***" + device);
        // The old results are cleared and any running scan stopped before startLeScan, so a device
        // seen before is accepted and reported again.
        scanResult.clear();
        curDevice = device;
        stopScan();
        if (bluetoothAdapter != null) {
            bluetoothAdapter.startLeScan(this);
        }
    }

    @Override
    public void stopScan() {
        Log.i(TAG, "***stopScan***");
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(this);
        }
    }


    /**
     * A name counts for a type when it is in that type's list and curDevice is that type or NONE;
     * for example HNKSPFAF1 passes when curDevice is RUNING or NONE and fails when it is RIDING.
     */
    private boolean isCurDevice(String name) {
        boolean jumpingFlag = false;
        if (isMyDevice(CPDevice.JUMPING, name)) {
            if (curDevice == CPDevice.JUMPING || curDevice == CPDevice.NONE) {
                jumpingFlag = true;
            }
        }
        boolean ridingFlag = false;
        if (isMyDevice(CPDevice.RIDING, name)) {
            if (curDevice == CPDevice.RIDING || curDevice == CPDevice.NONE) {
                ridingFlag = true;
            }
        }
        boolean runingFlag = false;
        if (isMyDevice(CPDevice.RUNING, name)) {
            if (curDevice == CPDevice.RUNING || curDevice == CPDevice.NONE) {
                runingFlag = true;
            }
        }

        boolean shakingFlag = false;
        if (isMyDevice(CPDevice.SHAKING, name)) {
            if (curDevice == CPDevice.SHAKING || curDevice == CPDevice.NONE) {
                shakingFlag = true;
            }
        }

        boolean abpowerFlag = false;
        if (isMyDevice(CPDevice.ABPOWER, name)) {
            if (curDevice == CPDevice.ABPOWER || curDevice == CPDevice.NONE) {
                abpowerFlag = true;
            }
        }
        boolean empowerFlag = false;
        if (isMyDevice(CPDevice.EMPOWER, name)) {
            if (curDevice == CPDevice.EMPOWER || curDevice == CPDevice.NONE) {
                empowerFlag = true;
            }
        }

        return jumpingFlag || ridingFlag || runingFlag || shakingFlag ||  abpowerFlag || empowerFlag;
    }


    private boolean isLocalBlueTooth(CPDevice device, String name) {
        String[] temps = null;
        // Types without a case here, such as NONE or the riding versions, leave temps null and
        // never match.
        switch (device) {
            case JUMPING:
                temps = jumpingNames;
                break;
            case RIDING:
                temps = ridingNames;
                break;
            case RUNING:
                temps = runningNames;
                break;
            case SHAKING:
                temps = shakingNames;
                break;
            case ABPOWER:
                temps = abpowerNames;
                break;
            case EMPOWER:
                temps = empowerNames;
                break;
        }

        if (temps != null) {
            for (int i = 0; i < temps.length; i++) {
                if (name.equals(temps[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isMyDevice(CPDevice device, String name) {

        return isLocalBlueTooth(device, name);
    }


    private void findDevice(String name, String address) {
        callBack.onDevicesChanged(address, name);
    }

    /**
     * Reports the device with its signal strength, then posts it as a message with what 1 so the
     * connect decision in handleMessage runs on the handler's thread.
     */
    private void findDevice(String name, String address, int rssi) {
        callBack.onDevicesChanged(address, name, rssi);

        Message msg = Message.obtain();
        msg.what = 1;
        CPBluetoothDevice device = new CPBluetoothDevice();
        device.macAddress = address;
        device.name = name;
        msg.obj = device;
        handler.sendMessage(msg);
    }


    @Override
    public void connectDevice(String macAddress) {
        // A new CPControlManager is made on every call; it enters devides only after its services
        // are discovered, so until then disconnectDevice and getDevice do not see it.
        CPControlManager manager = new CPControlManager(context, bluetoothAdapter, callBack, curDevice, this);
        manager.connect(macAddress);
    }

    @Override
    public void disconnectDevice() {
        CPControlManager manager = devides.get(curDevice);
        if (manager != null) {
            manager.disconnect();
        }
    }

    @Override
    public BaseDevice getDevice() {
        CPControlManager manager = devides.get(curDevice);
        if (manager != null) {
            return manager.getDevice();
        } else {
            return null;
        }
    }


    @Override
    public void setCurDevice(CPDevice device) {
        this.curDevice = device;
    }

    /**
     * Returns the map itself, which CPControlManager changes after service discovery and on error.
     */
    public HashMap<CPDevice, CPControlManager> getDevices() {
        return devides;
    }

    /**
     * Accepts an address whose first eight characters appear in an entry of the list saved as JSON
     * under net_address in the app's private preferences, and whose characters 3 and 4 fit
     * curDevice. For example 12:F1:34:56:78:9A gives the prefix 12:F1:34, which fits when
     * curDevice is RUNING; with curDevice NONE or JUMPING isCurDev returns false, so nothing
     * passes.
     */
    private boolean isNetAddress(String address) {
        boolean flag = false;
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String json = preferences.getString("net_address", "");
        Gson gson = new Gson();
        try {
            // Throws when the result class is not on the classpath; that, bad JSON, a short
            // address or any other failure lands in the empty catch and gives false.
            Class.forName("tv.lanbefen.netmodule.bean.LyaddressResult");
            LyaddressResult result = gson.fromJson(json, LyaddressResult.class);
            if (result != null && result.address != null) {
                List<Lyaddress> addresses = result.address;
                String add = address.substring(0, 8);
                for (Lyaddress _add : addresses) {
                    if (_add.address.contains(add) && isCurDev(curDevice, add)) {
                        flag = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * Address-based counterpart of isCurDevice: an address passes when its code fits a type and
     * curDevice is that type or NONE. JUMPING is left out since it has no code.
     */
    private boolean isTestDev(String address){
        boolean ridingFlag = false;
        if (isCurDev(CPDevice.RIDING, address)) {
            if (curDevice == CPDevice.RIDING || curDevice == CPDevice.NONE) {
                ridingFlag = true;
            }
        }
        boolean runingFlag = false;
        if (isCurDev(CPDevice.RUNING, address)) {
            if (curDevice == CPDevice.RUNING || curDevice == CPDevice.NONE) {
                runingFlag = true;
            }
        }

        boolean shakingFlag = false;
        if (isCurDev(CPDevice.SHAKING, address)) {
            if (curDevice == CPDevice.SHAKING || curDevice == CPDevice.NONE) {
                shakingFlag = true;
            }
        }

        boolean abpowerFlag = false;
        if (isCurDev(CPDevice.ABPOWER, address)) {
            if (curDevice == CPDevice.ABPOWER || curDevice == CPDevice.NONE) {
                abpowerFlag = true;
            }
        }
        boolean empowerFlag = false;
        if (isCurDev(CPDevice.EMPOWER, address)) {
            if (curDevice == CPDevice.EMPOWER || curDevice == CPDevice.NONE) {
                empowerFlag = true;
            }
        }

        return  ridingFlag || runingFlag || shakingFlag ||  abpowerFlag || empowerFlag;
    }

    private boolean isCurDev(CPDevice device, String address) {
        String tempDev = null;
        switch (device) {
            case JUMPING:
                break;
            case RIDING:
                tempDev = ridingAddress;
                break;
            case RUNING:
                tempDev = runningAddress;
                break;
            case SHAKING:
                tempDev = shakingAddress;
                break;
            case ABPOWER:
                tempDev = abpowerAddress;
                break;
            case EMPOWER:
                tempDev = empowerAddress;
                break;
        }
        if (tempDev != null) {
            // Needs an address of at least five characters; 12:F1:34:56:78:9A gives F1, the
            // running code.
            if (address.substring(3, 5).equals(tempDev)) {
                return true;
            }
        }
        return false;
    }
}
