/*
 * Runs one GATT connection to one device and turns its events into callbacks. connect opens the
 * link and stores the address for auto-connect; once connected it reports the state, polls the
 * RSSI every 1.5 s and discovers services. Service discovery fixes the exact device type, builds
 * the device object, reports STATE_OK, registers this manager in the connect manager's map and
 * starts the security loop. Notifications go to the device as hex sport data or to its update
 * manager, and a disconnect or failed discovery ends in error, which tears everything down.
 */
package tv.lanbefen.blemodule.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quintic.libota.bleGlobalVariables;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tv.lanbefen.blemodule.ablilty.ISecurityable;
import tv.lanbefen.blemodule.ablilty.IUpdateable;
import tv.lanbefen.blemodule.callback.CPCallBack;
import tv.lanbefen.blemodule.device.ABPowerDevice;
import tv.lanbefen.blemodule.device.BaseDevice;
import tv.lanbefen.blemodule.device.DeviceFactory;
import tv.lanbefen.blemodule.device.EMPowerDevice;
import tv.lanbefen.blemodule.device.JumpingDevice;
import tv.lanbefen.blemodule.device.RidingDevice;
import tv.lanbefen.blemodule.device.RidingDevice_V1;
import tv.lanbefen.blemodule.device.RidingDevice_V2;
import tv.lanbefen.blemodule.device.RidingDevice_V3;
import tv.lanbefen.blemodule.device.RunningDevice;
import tv.lanbefen.blemodule.device.ShakingDevice;
import tv.lanbefen.blemodule.type.CPDevice;
import tv.lanbefen.blemodule.type.CPDeviceState;

public class CPControlManager extends BluetoothGattCallback implements
        Handler.Callback {

    private final String TAG = "CPControlManager";
    private Context context;
    private BluetoothAdapter bluetoothAdapter = null;
    private BluetoothGatt bluetoothGatt = null;
    private BaseDevice baseDevice = null;
    private CPCallBack callBack;
    private CPDevice curDevice = null;
    /**
     * Discovered services keyed by trimmed UUID string and handed to the device object.
     */
    private HashMap<String, BluetoothGattService> services = new HashMap<>();
    /**
     * Last payload passed on as sport data; an identical next payload is not passed on again.
     */
    private String tmpData = "";
    private Handler handler = new Handler(this);
    private CPConnectManager cpConnectManager;
    /**
     * Posts message 0, so handleMessage runs the security step again.
     */
    private Runnable securityRunnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    };

    /**
     * Created here and again by startGetRssi after stopGetRssi cancels it, since a cancelled Timer
     * cannot take new tasks.
     */
    private Timer timer = new Timer();
    private GetRssiTask getRssiTask;


    public CPControlManager(Context context, BluetoothAdapter adapter,
                            CPCallBack callBack, CPDevice curDevice, CPConnectManager cpConnectManager) {
        this.context = context;
        bluetoothAdapter = adapter;
        this.callBack = callBack;
        this.curDevice = curDevice;
        this.cpConnectManager = cpConnectManager;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                        int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        Log.i(TAG, "**onConnectionStateChange**");
        switch (newState) {
            // Only the connected and disconnected states are handled; the status code is not
            // looked at.
            case BluetoothGatt.STATE_CONNECTED:
                callBack.onStateChanged(CPDeviceState.STATE_CONNECTED);
                startGetRssi();
                // The results arrive in onServicesDiscovered.
                gatt.discoverServices();
                break;
            case BluetoothGatt.STATE_DISCONNECTED:
                stopGetRssi();
                error();
                break;
        }
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        super.onReadRemoteRssi(gatt, rssi, status);
        callBack.onRssiChanged(rssi);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        Log.i(TAG, "**onServicesDiscovered**");
        switch (status) {
            case BluetoothGatt.GATT_SUCCESS:
                List<BluetoothGattService> list = gatt.getServices();
                if (list != null) {
                    for (BluetoothGattService s : list) {
                        // Each service UUID may refine curDevice; once a riding version is picked,
                        // later UUIDs no longer match because each riding branch needs curDevice
                        // to still be RIDING.
                        String UUID = s.getUuid().toString();
                        updateCurDevice(UUID);
                        services.put(s.getUuid().toString().trim(), s);
                    }
                    if (baseDevice == null) {
                        // Made only once per manager, with the type refined above.
                        baseDevice = DeviceFactory.createDevice(curDevice, context, callBack);
                    }
                    baseDevice.setServices(services);
                    baseDevice.setBluetoothGatt(gatt);
                    baseDevice.setAddress(bluetoothGatt.getDevice().getAddress());
                    baseDevice.setDeviceType(curDevice);
                    // STATE_OK is an enum constant, so the device type set on it stays there for
                    // every holder until the next setDevice call.
                    CPDeviceState d = CPDeviceState.STATE_OK;
                    d.setDevice(baseDevice.getDeviceType());
                    callBack.onStateChanged(d);

                    // Passing the refined type lets the connect manager's disconnectDevice and
                    // getDevice find this manager under it, for example RIDING_V2 rather than
                    // RIDING.
                    cpConnectManager.setCurDevice(baseDevice.getDeviceType());
                    cpConnectManager.getDevices().put(baseDevice.getDeviceType(), this);
                    baseDevice.startSport();
                    // After one second message 3 reaches handleMessage, which runs the security
                    // step and starts its 50-second repeat.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(3);
                        }
                    }, 1000);
                } else {
                    error();
                }
                break;
            default:
                error();
                break;
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        byte[] tmp = characteristic.getValue();
        // The hex text of the payload is both the duplicate key and the data the device parses.
        String result = baseDevice.bytesToHexString(tmp);
        Log.i(TAG, "onCharacteristicChanged***" + result);
        // A payload goes to the device only when it differs from the last one and comes from a
        // data characteristic; anything else is only checked against the OTA notify
        // characteristic.
        if (result != null && !result.equals(tmpData) && baseDevice.isData(characteristic.getUuid())) {
            baseDevice.sportData(result);
            tmpData = result;
        } else {
            if (characteristic.getUuid().equals(
                    bleGlobalVariables.UUID_OTA_NOTIFY_CHARACTERISTIC)) {
                try {
                    // A device that does not implement IUpdateable makes the cast throw, and the
                    // catch ignores it.
                    IUpdateable updateable = (IUpdateable) baseDevice;
                    updateable.getUpdateManager().otaGetResult(tmp);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt,
                                      BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        // Only OTA writes matter: success lets the update manager send its next data, failure
        // stops the update.
        if (characteristic.getUuid().equals(bleGlobalVariables.UUID_OTA_WRITE_CHARACTERISTIC)) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                try {
                    IUpdateable updateable = (IUpdateable) baseDevice;
                    updateable.getUpdateManager().notifyWriteDataCompleted();
                } catch (Exception e) {
                }
            } else {
                try {
                    IUpdateable updateable = (IUpdateable) baseDevice;
                    updateable.getUpdateManager().otaStop();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            ISecurityable d = (ISecurityable) baseDevice;
            d.setSecurity();
            if (securityRunnable != null) {
                handler.postDelayed(securityRunnable, 50 * 1000);
            }
        } catch (Exception e) {
            handler.removeCallbacks(securityRunnable);
        }
        return false;
    }

    public void connect(String address) {
        BluetoothDevice bluetoothDevice = bluetoothAdapter
                .getRemoteDevice(address);
        bluetoothGatt = bluetoothDevice.connectGatt(context, false,
                this);
        // Stored as the auto-connect address for the type before the link is up, so
        // CPConnectManager connects to it again when a later scan sees it.
        CPAddressManager.setAutoAddress(context, curDevice, address);
    }

    public void disconnect() {
        // Needs connect to have run first; error calls disconnect and then close, which releases
        // the GATT client.
        bluetoothGatt.disconnect();
    }

    public void close() {
        bluetoothGatt.close();
    }

    private void updateCurDevice(String UUID) {
        // Only RIDING can change, into one of its versions; every other branch keeps the value it
        // tests.
        if (curDevice == CPDevice.JUMPING && UUID.equals(JumpingDevice.JUMPING_SERVICE)) {
            curDevice = CPDevice.JUMPING;
        } else if (curDevice == CPDevice.RIDING && UUID.equals(RidingDevice.RIDING_SERVICE)) {
            curDevice = CPDevice.RIDING;
        } else if (curDevice == CPDevice.RIDING && UUID.equals(RidingDevice_V1.RIDING_SERVICE_V1)) {
            curDevice = CPDevice.RIDING_V1;
        } else if (curDevice == CPDevice.RIDING && UUID.equals(RidingDevice_V2.RIDING_SERVICE_V2)) {
            curDevice = CPDevice.RIDING_V2;
        } else if (curDevice == CPDevice.RIDING && UUID.equals(RidingDevice_V3.RIDING_SERVICE_V3)) {
            curDevice = CPDevice.RIDING_V3;
        } else if (curDevice == CPDevice.RUNING && UUID.equals(RunningDevice.RUNNING_SERVICE)) {
            curDevice = CPDevice.RUNING;
        } else if (curDevice == CPDevice.SHAKING && UUID.equals(ShakingDevice.SHAKING_SERVICE)) {
            curDevice = CPDevice.SHAKING;
        } else if (curDevice == CPDevice.ABPOWER && UUID.equals(ABPowerDevice.ABPOWER_SERVICE)) {
            curDevice = CPDevice.ABPOWER;
        } else if (curDevice == CPDevice.EMPOWER && UUID.equals(EMPowerDevice.EMPOWER_SERVICE)) {
            curDevice = CPDevice.EMPOWER;
        }
    }

    /**
     * Steps in order: report disconnected, stop any OTA, stop RSSI polling, drop and close the
     * GATT, release the device, remove this manager from the connect manager, then end the
     * security loop.
     */
    private void error() {
        Log.d("cxm", "error");
        CPDeviceState d = CPDeviceState.STATE_DISCONNECTED;
        // The link may drop before the services are known, while there is no device yet.
        d.setDevice(baseDevice == null ? curDevice : baseDevice.getDeviceType());
        callBack.onStateChanged(d);
        try {
            IUpdateable updateable = (IUpdateable) baseDevice;
            updateable.getUpdateManager().otaStop();
        } catch (Exception e) {
        }
        stopGetRssi();
        disconnect();
        close();
        if (baseDevice != null) {
            baseDevice.recycler();
            cpConnectManager.getDevices().remove(baseDevice.getDeviceType());
        }
        // Drops the pending security repeat and the delayed message 3; with securityRunnable null,
        // a security step already running posts no new one.
        handler.removeCallbacksAndMessages(null);
        securityRunnable = null;
    }

    public BaseDevice getDevice() {
        return baseDevice;
    }

    private void startGetRssi() {
        // Any earlier task is cancelled so only one poll runs; the new one fires at once and then
        // every 1500 ms.
        if (timer == null) {
            timer = new Timer();
        }
        if (getRssiTask != null) {
            getRssiTask.cancel();
            getRssiTask = null;
        }
        getRssiTask = new GetRssiTask();
        timer.schedule(getRssiTask, 0, 1500);
    }

    private void stopGetRssi() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (getRssiTask != null) {
            getRssiTask.cancel();
            getRssiTask = null;
        }

    }

    /**
     * Runs on the Timer's thread and only signals getRssiHandler, so readRemoteRssi is called on
     * the handler's thread.
     */
    class GetRssiTask extends TimerTask {

        @Override
        public void run() {
            getRssiHandler.sendEmptyMessage(0);
        }

    }

    /**
     * Bound to the Looper of the thread that builds this manager; each reading arrives in
     * onReadRemoteRssi.
     */
    private Handler getRssiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            bluetoothGatt.readRemoteRssi();
            super.handleMessage(msg);
        }
    };

}
