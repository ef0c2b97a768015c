/*
 * An Android bound service that picks a device transport from a stored "initService" preference,
 * Bluetooth LE support and system properties, and records the choice in Contans.isBle (0, 2 or
 * 99). It then builds a connection manager through ConnectManagerFactory with its own callback.
 * Device events reach that callback, go to ShareServerService.clientService when one is set, and
 * are then fanned out to registered CPCallBack listeners by notifyChanged using integer event
 * codes. Control methods cast the manager's current device to each ability interface and swallow
 * any failure. Clients reach the instance through BLEBinder, and onCreate also fetches and caches
 * an address record in the background.
 */
package tv.lanbefen.blemodule.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quintic.libota.otaManager;

import java.util.ArrayList;
import java.util.List;

import tv.lanbefen.blemodule.Contans;
import tv.lanbefen.blemodule.ablilty.ICalorieable;
import tv.lanbefen.blemodule.ablilty.IChallengeTimeable;
import tv.lanbefen.blemodule.ablilty.IDampable;
import tv.lanbefen.blemodule.ablilty.IDataable;
import tv.lanbefen.blemodule.ablilty.IDateable;
import tv.lanbefen.blemodule.ablilty.IDistanceable;
import tv.lanbefen.blemodule.ablilty.IModelable;
import tv.lanbefen.blemodule.ablilty.IOnOffable;
import tv.lanbefen.blemodule.ablilty.IProgramable;
import tv.lanbefen.blemodule.ablilty.ISlopeable;
import tv.lanbefen.blemodule.ablilty.ISpeedable;
import tv.lanbefen.blemodule.ablilty.IStepable;
import tv.lanbefen.blemodule.ablilty.ITimeable;
import tv.lanbefen.blemodule.ablilty.IUpdateable;
import tv.lanbefen.blemodule.ablilty.IUserPropertyable;
import tv.lanbefen.blemodule.callback.CPCallBack;
import tv.lanbefen.blemodule.cybercloudmanager.BaseConnect;
import tv.lanbefen.blemodule.cybercloudmanager.ConnectManagerFactory;
import tv.lanbefen.blemodule.cybercloudmanager.CyberCloudConnectManager;
import tv.lanbefen.blemodule.manager.CPAddressManager;
import tv.lanbefen.blemodule.type.CPABPowerType;
import tv.lanbefen.blemodule.type.CPDevice;
import tv.lanbefen.blemodule.type.CPDeviceState;
import tv.lanbefen.blemodule.type.CPEMPowerType;
import tv.lanbefen.blemodule.type.CPJumpingType;
import tv.lanbefen.blemodule.type.CPRidingType;
import tv.lanbefen.blemodule.type.CPRunningType;
import tv.lanbefen.blemodule.type.CPShakingType;
import tv.lanbefen.blemodule.usbmanager.UsbStateReceiver;
import tv.lanbefen.blemodule.util.MySystemProperties;
import tv.lanbefen.blemodule.util.UsbUtil;
import tv.lanbefen.netmodule.bean.LyaddressRequest;
import tv.lanbefen.netmodule.bean.LyaddressResult;
import tv.lanbefen.netmodule.model.APIModel;
import tv.lanbefen.utils.shared.AppSharedPreferenceUtils;

public class BLEService extends Service implements IUserPropertyable, IDampable,
        ICalorieable, IDistanceable, IDateable, ISlopeable, ISpeedable, IChallengeTimeable,
        ITimeable, IOnOffable, IProgramable, IModelable, IDataable, IStepable, IUpdateable {
    private final String TAG = "BLEService";
    /**
     * Event codes passed to notifyChanged; each code selects which CPCallBack overload is invoked
     * and how the varargs values are cast, so a code and its argument list must always be sent
     * together.
     */
    private final int onDevicesChanged = 0;
    private final int onStateChanged = 1;
    private final int onRidingDataChanged = 2;
    private final int onJumpingDataChanged = 3;
    private final int onRunningDataChanged = 4;
    private final int onShakingDataChanged = 5;
    private final int onABPowerDataChanged = 6;
    private final int onDevicesChangedWithRssi = 7;
    private final int onRssiChanged = 8;
    private final int onEMPowerDataChanged = 9;
    private final int onJumpingCalDataChanged = 10;
    private final int onJumpingDataChangedType = 11;
    /**
     * Created once by open() during onCreate; scan and connect methods null-check it, while the
     * ability methods rely on their catch blocks when it is null.
     */
    private BaseConnect connectManager;
    /**
     * Self reference handed out by BLEBinder.getService; onDestroy sets it to null, so a binder
     * kept after destruction returns null.
     */
    private BLEService manager;
    private CyberCloudConnectManager cyberCloudConnectManager;
    private BLEBinder mBinder = null;
    /**
     * Timing state for dataUpdate: 0 means idle, a positive value is the time data was first seen
     * while the app was in the background, and -1 is set after newDevice broadcasts, which stops
     * further timing until a disconnect resets it to 0.
     */
    private long dataTime = 0l;
    /**
     * Listeners notified in list order on the thread that delivers the event; addCallBack keeps
     * entries distinct by equals.
     */
    private ArrayList<CPCallBack> callBacks = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        manager = this;
        // Must run before the branches below, because they read isBle.
        isBleAvailable();

        // A stored "initService" of 1 allows only the USB path and 2 allows only the BLE path; any
        // other value falls through to the system-property checks.
        if (AppSharedPreferenceUtils.getInt(getApplicationContext(),"initService") == 1){
            if (UsbUtil.getInstance().isBleBar(getApplicationContext())) {
                // USB path: the receiver is built with the serial from UsbUtil and registered, and
                // onDestroy unregisters it.
                Contans.isBle = 2;
                Log.d("cxm",""+Contans.isBle);
                usbStateReceiver = new UsbStateReceiver(getApplicationContext(), UsbUtil.getInstance().mSerial);
                usbStateReceiver.registerReceiver();
            } else {
                Contans.isBle = 99;
            }
        } else if (AppSharedPreferenceUtils.getInt(getApplicationContext(),"initService") == 2){
            // BLE is chosen only above API level 17 and when the package manager reports the
            // Bluetooth LE feature; otherwise the code is 99 with no USB fallback.
            if (Build.VERSION.SDK_INT > 17 && isBle) {
                Contans.isBle = 0;
            } else {
                Contans.isBle = 99;
            }
        } else if (MySystemProperties.get("hw.has.bluetooth") == null || !MySystemProperties.get("hw.has.bluetooth").equals("false")) {
            if (Build.VERSION.SDK_INT > 17 && isBle) {
                Contans.isBle = 0;
            } else if (UsbUtil.getInstance().isBleBar(getApplicationContext())) {
                Contans.isBle = 2;
                Log.d("cxm",""+Contans.isBle);
                usbStateReceiver = new UsbStateReceiver(getApplicationContext(), UsbUtil.getInstance().mSerial);
                usbStateReceiver.registerReceiver();
            } else {
                Contans.isBle = 99;
            }
        } else {
            // With Bluetooth reported absent, a null or "MBX" brand gets the same BLE-then-USB
            // fallback; any other brand takes the USB path without calling isBleBar.
            if (MySystemProperties.get("ro.product.brand") == null || MySystemProperties.get("ro.product.brand").equals("MBX")) {
                if (Build.VERSION.SDK_INT > 17 && isBle) {
                    Contans.isBle = 0;
                } else if (UsbUtil.getInstance().isBleBar(getApplicationContext())) {
                    Contans.isBle = 2;
                    Log.d("cxm",""+Contans.isBle);
                    usbStateReceiver = new UsbStateReceiver(getApplicationContext(), UsbUtil.getInstance().mSerial);
                    usbStateReceiver.registerReceiver();
                } else {
                    Contans.isBle = 99;
                }
            } else {
                Contans.isBle = 2;
                Log.d("cxm",""+Contans.isBle);
                usbStateReceiver = new UsbStateReceiver(getApplicationContext(), UsbUtil.getInstance().mSerial);
                usbStateReceiver.registerReceiver();
            }
        }

        Log.d("cxm",""+Contans.isBle);
        // Must follow the selection above, because the factory receives Contans.isBle to decide
        // which connection manager to build.
        open();
        // Runs the address lookup off the main thread; its result only lands in shared
        // preferences.
        new GetAddressTask(this).execute();
    }
    /**
     * Set only when the USB path is chosen; null otherwise, which is why every unregister call is
     * null-checked.
     */
    private UsbStateReceiver usbStateReceiver;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand***" + isBack());

        isBleAvailable();
        if (AppSharedPreferenceUtils.getInt(getApplicationContext(),"initService") == 1){
            if (UsbUtil.getInstance().isBleBar(getApplicationContext())) {
                Contans.isBle = 2;
                Log.d("cxm",""+Contans.isBle);
                if (null != usbStateReceiver)
                    usbStateReceiver.unRegisterReceiver();
                usbStateReceiver = new UsbStateReceiver(getApplicationContext(), UsbUtil.getInstance().mSerial);
                usbStateReceiver.registerReceiver();
            } else {
                Contans.isBle = 99;
            }
        } else if (AppSharedPreferenceUtils.getInt(getApplicationContext(),"initService") == 2){
            if (Build.VERSION.SDK_INT > 17 && isBle) {
                Contans.isBle = 0;
            } else {
                Contans.isBle = 99;
            }
        } else if (MySystemProperties.get("hw.has.bluetooth") == null || !MySystemProperties.get("hw.has.bluetooth").equals("false")) {
            if (Build.VERSION.SDK_INT > 17 && isBle) {
                Contans.isBle = 0;
            } else if (UsbUtil.getInstance().isBleBar(getApplicationContext())) {
                Contans.isBle = 2;
                Log.d("cxm",""+Contans.isBle);
                if (null != usbStateReceiver)
                    usbStateReceiver.unRegisterReceiver();
                usbStateReceiver = new UsbStateReceiver(getApplicationContext(), UsbUtil.getInstance().mSerial);
                usbStateReceiver.registerReceiver();
            } else {
                Contans.isBle = 99;
            }
        } else {
            if (MySystemProperties.get("ro.product.brand") == null || MySystemProperties.get("ro.product.brand").equals("MBX")) {
                if (Build.VERSION.SDK_INT > 17 && isBle) {
                    Contans.isBle = 0;
                } else if (UsbUtil.getInstance().isBleBar(getApplicationContext())) {
                    Contans.isBle = 2;
                    Log.d("cxm",""+Contans.isBle);
                    if (null != usbStateReceiver)
                        usbStateReceiver.unRegisterReceiver();
                    usbStateReceiver = new UsbStateReceiver(getApplicationContext(), UsbUtil.getInstance().mSerial);
                    usbStateReceiver.registerReceiver();
                } else {
                    Contans.isBle = 99;
                }
            } else {
                Contans.isBle = 2;
                Log.d("cxm",""+Contans.isBle);
                if (null != usbStateReceiver)
                    usbStateReceiver.unRegisterReceiver();
                usbStateReceiver = new UsbStateReceiver(getApplicationContext(), UsbUtil.getInstance().mSerial);
                usbStateReceiver.registerReceiver();
            }
        }
        Log.d("cxm",""+Contans.isBle);

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The callback passed here is the service's private one, so every device event enters through
     * it before reaching listeners.
     */
    private void open() {
        connectManager = ConnectManagerFactory.CreatConnectManager(getApplicationContext(), callBack,Contans.isBle);
    }

    /**
     * Does nothing when no connection manager exists.
     */
    public void scanDevices(CPDevice cpDevice) {
        if (connectManager != null) {
            connectManager.startScan(cpDevice);
        }
    }

    public void stopScan() {
        if (connectManager != null) {
            connectManager.stopScan();
        }
    }

    /**
     * The progress toast appears only while one of this app's activities is on top; the connection
     * request itself is sent either way.
     */
    public void connectDevice(String name, String address) {
        if (connectManager != null) {
            if (!isBack())
                Toast.makeText(getApplicationContext(), "连接设备中...", Toast.LENGTH_SHORT).show();
            connectManager.connectDevice(address);
        }
    }

    /**
     * The request is passed on only while the app is in the foreground; from the background this
     * call has no effect.
     */
    public void disconnectDevice() {
        if (connectManager != null) {
            if (!isBack())
                connectManager.disconnectDevice();
        }
    }

    /**
     * A listener already present by equals is not added twice; a null entry is skipped later by
     * notifyChanged.
     */
    public void addCallBack(CPCallBack bleCallBack) {
        if (!callBacks.contains(bleCallBack))
            callBacks.add(bleCallBack);
    }

    /**
     * Callback owned by the service and given to the connection manager. Most events first go to
     * ShareServerService.clientService, where any exception is printed and not rethrown, and then
     * to the listeners.
     */
    private CPCallBack callBack = new tv.lanbefen.blemodule.callback.CPCallBack() {
        @Override
        public void onDevicesChanged(String address, String deviceName) {
            notifyChanged(onDevicesChanged, address, deviceName);
        }

        @Override
        public void onDevicesChanged(String address, String deviceName, int rssi) {
            notifyChanged(onDevicesChangedWithRssi, address, deviceName, rssi);
        }

        @Override
        public void onRssiChanged(int rssi) {
            notifyChanged(onRssiChanged, rssi);
        }

        @Override
        public void onStateChanged(CPDeviceState state) {
            if (ShareServerService.clientService != null) {
                try {
                    ShareServerService.clientService.onStateChanged(state.getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A successful state posts message 0 for the success toast and starts the
            // background-switch logic with the state's device.
            if (state == CPDeviceState.STATE_OK) {
                handler.sendEmptyMessage(0);
                dataUpdate(state.getDevice());
            } else if (state == CPDeviceState.STATE_DISCONNECTED) {
                // Clearing dataTime on disconnect lets the next session start its two-second
                // timing again.
                handler.sendEmptyMessage(1);
                dataTime = 0l;
            }
            notifyChanged(onStateChanged, state);
        }

        @Override
        public void onRidingDataChanged(CPRidingType key, String type) {
            super.onRidingDataChanged(key, type);
            if (ShareServerService.clientService != null) {
                try {
                    ShareServerService.clientService.onRidingDataChanged(key.getValue(), type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            notifyChanged(onRidingDataChanged, key, type);
            // Riding and running data feed dataUpdate with a fixed device type, so repeated data
            // can trigger newDevice after the timing window.
            dataUpdate(CPDevice.RIDING);
        }

        @Override
        public void onJumpingDataChanged(CPJumpingType key, String type) {
            super.onJumpingDataChanged(key, type);
            // The type-keyed jumping overload and the calorie overload go only to listeners, not
            // to ShareServerService.clientService.
            notifyChanged(onJumpingDataChangedType, key, type);
        }

        @Override
        public void onJumpingDataChanged(int number) {
            super.onJumpingDataChanged(number);
            if (ShareServerService.clientService != null) {
                try {
                    ShareServerService.clientService.onJumpingDataChanged(number);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            notifyChanged(onJumpingDataChanged, number);
        }
        @Override
        public void onJumpingDataChanged(int number,int calorie) {
            super.onJumpingDataChanged(number,calorie);
            notifyChanged(onJumpingCalDataChanged, number,calorie);
        }
        @Override
        public void onRunningDataChanged(CPRunningType key, String type) {
            super.onRunningDataChanged(key, type);
            if (ShareServerService.clientService != null) {
                try {
                    ShareServerService.clientService.onRunningDataChanged(key.getValue(), type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            notifyChanged(onRunningDataChanged, key, type);
            dataUpdate(CPDevice.RUNING);
        }

        @Override
        public void onShakingDataChanged(CPShakingType key, String type) {
            super.onShakingDataChanged(key, type);
            if (ShareServerService.clientService != null) {
                try {
                    ShareServerService.clientService.onShakingDataChanged(key.getValue(), type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            notifyChanged(onShakingDataChanged, key, type);
        }

        @Override
        public void onABPowerDataChanged(CPABPowerType key, String type) {
            super.onABPowerDataChanged(key, type);
            if (ShareServerService.clientService != null) {
                try {
                    ShareServerService.clientService.onABPowerDataChanged(key.getValue(), type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            notifyChanged(onABPowerDataChanged, key, type);
        }

        @Override
        public void onEMPowerDataChanged(CPEMPowerType key, String type) {
            super.onEMPowerDataChanged(key, type);
            if (ShareServerService.clientService != null) {
                try {
                    ShareServerService.clientService.onEMPowerDataChanged(key.getValue(), type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            notifyChanged(onEMPowerDataChanged, key, type);
        }
    };

    /**
     * Created without an explicit Looper, so it is bound to the thread that constructs the
     * service; device callbacks use it to get the toast shown on that thread. Message 1 currently
     * does nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (!isBack())
                        Toast.makeText(getApplicationContext(), "与设备连接成功!", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    if (!isBack()) {
                    }
                    break;
            }
        }
    };

    /**
     * Casts values by position according to the code, e.g. onDevicesChangedWithRssi expects
     * (String address, String name, Integer rssi) and unboxes values[2]; wrong types throw
     * ClassCastException. Unknown codes are ignored. Listeners must not add or remove callbacks
     * during dispatch, since the list is iterated directly.
     */
    private void notifyChanged(int location, Object... values) {
        for (CPCallBack item : callBacks) {
            if (null != item)
                switch (location) {
                    case onDevicesChanged:
                        item.onDevicesChanged((String) values[0], (String) values[1]);
                        break;
                    case onDevicesChangedWithRssi:
                        item.onDevicesChanged((String) values[0], (String) values[1], (int) values[2]);
                        break;
                    case onStateChanged:
                        item.onStateChanged((CPDeviceState) values[0]);
                        break;
                    case onRidingDataChanged:
                        item.onRidingDataChanged((CPRidingType) values[0], (String) values[1]);
                        break;
                    case onJumpingDataChanged:
                        item.onJumpingDataChanged((int) values[0]);
                        break;
                    case onJumpingDataChangedType:
                        item.onJumpingDataChanged((CPJumpingType) values[0], (String) values[1]);
                        break;
                    case onRunningDataChanged:
                        item.onRunningDataChanged((CPRunningType) values[0], (String) values[1]);
                        break;
                    case onRssiChanged:
                        item.onRssiChanged((int) values[0]);
                        break;
                    case onShakingDataChanged:
                        item.onShakingDataChanged((CPShakingType) values[0], (String) values[1]);
                        break;
                    case onABPowerDataChanged:
                        item.onABPowerDataChanged((CPABPowerType) values[0], (String) values[1]);
                        break;
                    case onEMPowerDataChanged:
                        item.onEMPowerDataChanged((CPEMPowerType) values[0], (String) values[1]);
                        break;
                    case onJumpingCalDataChanged:
                        item.onJumpingDataChanged((int)values[0],(int)values[1]);
                        break;
                }

        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // One binder is created lazily and returned for every bind.
        if (null == mBinder) {
            mBinder = new BLEBinder();
        }
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public class BLEBinder extends Binder {
        /**
         * Returns null once onDestroy has run.
         */
        public BLEService getService() {
            return manager;
        }
    }

    /**
     * Returns -1 when there is no manager (NullPointerException), no current device, or a device
     * that does not implement IDampable (ClassCastException); all are caught silently.
     */
    @Override
    public int getMaxDamp() {
        int max = -1;
        try {
            IDampable iDampable = (IDampable) connectManager.getDevice();
            max = iDampable.getMaxDamp();
        } catch (Exception e) {
        }
        return max;
    }

    /**
     * The boolean only reports that the request call completed without throwing; the device's own
     * return value is discarded. The other boolean getters below follow the same pattern.
     */
    @Override
    public boolean getDamp() {
        boolean bln = false;
        try {
            IDampable iDampable = (IDampable) connectManager.getDevice();
            iDampable.getDamp();
            bln = true;
        } catch (Exception e) {
        }
        return bln;
    }

    /**
     * Setters give no feedback: a missing manager or a device without the interface makes the call
     * a silent no-op.
     */
    @Override
    public void setDamp(int value) {
        try {
            IDampable iDampable = (IDampable) connectManager.getDevice();
            iDampable.setDamp(value);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean getCalorie() {
        boolean bln = false;
        try {
            ICalorieable iCalorieable = (ICalorieable) connectManager.getDevice();
            iCalorieable.getCalorie();
            bln = true;
        } catch (Exception e) {
        }
        return bln;
    }

    @Override
    public void setCalorie(float value) {
        try {
            ICalorieable iCalorieable = (ICalorieable) connectManager.getDevice();
            iCalorieable.setCalorie(value);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean getDistance() {
        boolean bln = false;
        try {
            IDistanceable iDistanceable = (IDistanceable) connectManager.getDevice();
            iDistanceable.getDistance();
            bln = true;
        } catch (Exception e) {
        }
        return bln;
    }

    @Override
    public void setDistance(float value) {
        try {
            IDistanceable iDistanceable = (IDistanceable) connectManager.getDevice();
            iDistanceable.setDistance(value);
        } catch (Exception e) {
        }
    }

    /**
     * Same -1 sentinel as getMaxDamp for any failure.
     */
    @Override
    public int getMaxSlope() {
        int max = -1;
        try {
            ISlopeable iSlopeable = (ISlopeable) connectManager.getDevice();
            max = iSlopeable.getMaxSlope();
        } catch (Exception e) {
        }
        return max;
    }

    @Override
    public void setSlope(int value) {
        try {
            ISlopeable iSlopeable = (ISlopeable) connectManager.getDevice();
            iSlopeable.setSlope(value);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean getSlope() {
        boolean bln = false;
        try {
            ISlopeable iSlopeable = (ISlopeable) connectManager.getDevice();
            iSlopeable.getSlope();
            bln = true;
        } catch (Exception e) {
        }
        return bln;
    }

    /**
     * Failure yields -1.0f, so callers must treat negative speeds as "unknown".
     */
    @Override
    public float getMaxSpeed() {
        float max = -1;
        try {
            ISpeedable iSpeedable = (ISpeedable) connectManager.getDevice();
            max = iSpeedable.getMaxSpeed();
        } catch (Exception e) {
        }
        return max;
    }

    /**
     * Same -1.0f failure sentinel as getMaxSpeed.
     */
    @Override
    public float getMinSpeed() {
        float min = -1;
        try {
            ISpeedable iSpeedable = (ISpeedable) connectManager.getDevice();
            min = iSpeedable.getMinSpeed();
        } catch (Exception e) {
        }
        return min;
    }

    @Override
    public boolean getSpeed() {
        boolean bln = false;
        try {
            ISpeedable iSpeedable = (ISpeedable) connectManager.getDevice();
            iSpeedable.getSpeed();
            bln = true;
        } catch (Exception e) {
        }
        return bln;
    }

    @Override
    public void setSpeed(float value) {
        try {
            ISpeedable iSpeedable = (ISpeedable) connectManager.getDevice();
            iSpeedable.setSpeed(value);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean getTime() {
        boolean bln = false;
        try {
            ITimeable iTimeable = (ITimeable) connectManager.getDevice();
            iTimeable.getTime();
            bln = true;
        } catch (Exception e) {
        }
        return bln;
    }

    @Override
    public void setTime(int value) {
        try {
            ITimeable iTimeable = (ITimeable) connectManager.getDevice();
            iTimeable.setTime(value);
        } catch (Exception e) {

        }
    }

    @Override
    public boolean getOnOff() {
        boolean bln = false;
        try {
            IOnOffable iOnOffable = (IOnOffable) connectManager.getDevice();
            iOnOffable.getOnOff();
            bln = true;
        } catch (Exception e) {
        }
        return bln;
    }

    @Override
    public void setOnOff(boolean value) {
        try {
            IOnOffable iOnOffable = (IOnOffable) connectManager.getDevice();
            iOnOffable.setOnOff(value);
        } catch (Exception e) {
        }
    }

    @Override
    public void setProgram(int max, int min) {
        try {
            IProgramable iProgramable = (IProgramable) connectManager.getDevice();
            iProgramable.setProgram(max, min);
        } catch (Exception e) {

        }
    }

    @Override
    public void setUserPropert(int sex, int age) {
        try {
            IUserPropertyable iUserPropertyable = (IUserPropertyable) connectManager.getDevice();
            iUserPropertyable.setUserPropert(sex, age);
        } catch (Exception e) {

        }
    }

    @Override
    public boolean getProgram() {
        boolean bln = false;
        try {
            IProgramable iProgramable = (IProgramable) connectManager.getDevice();
            iProgramable.getProgram();
            bln = true;
        } catch (Exception e) {
        }
        return bln;
    }

    @Override
    public void setChallengeTime(int value) {
        try {
            IChallengeTimeable iChallengeTimeable = (IChallengeTimeable) connectManager.getDevice();
            iChallengeTimeable.setChallengeTime(value);
        } catch (Exception e) {
        }
    }

    /**
     * Unlike the other setters, this reports true when the device accepted the call without
     * throwing.
     */
    @Override
    public boolean setModel(String value) {
        boolean bln = false;
        try {
            IModelable iModelable = (IModelable) connectManager.getDevice();
            iModelable.setModel(value);
            bln = true;
        } catch (Exception e) {
        }
        return bln;
    }

    /**
     * Returns null when the model cannot be read for any reason.
     */
    @Override
    public String getModel() {
        String model = null;
        try {
            IModelable iModelable = (IModelable) connectManager.getDevice();
            model = iModelable.getModel();
        } catch (Exception e) {
        }
        return model;
    }

    @Override
    public boolean getData() {
        boolean bln = false;
        try {
            IDataable iDataable = (IDataable) connectManager.getDevice();
            iDataable.getData();
            bln = true;
        } catch (Exception e) {
        }
        return bln;
    }

    @Override
    public void setStep(int value) {
        try {
            IStepable iStepable = (IStepable) connectManager.getDevice();
            iStepable.setStep(value);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean getStep() {
        boolean bln = false;
        try {
            IStepable iStepable = (IStepable) connectManager.getDevice();
            iStepable.getStep();
            bln = true;
        } catch (Exception e) {
        }
        return bln;
    }

    @Override
    public boolean getDate() {
        boolean bln = false;
        try {
            IDateable iDateable = (IDateable) connectManager.getDevice();
            iDateable.getDate();
            bln = true;
        } catch (Exception e) {
        }
        return bln;
    }

    @Override
    public void setDate() {
        try {
            IDateable iDateable = (IDateable) connectManager.getDevice();
            iDateable.setDate();
        } catch (Exception e) {
        }
    }

    /**
     * Unlike the other getters, this returns the device's own answer, and false on any failure.
     */
    @Override
    public boolean getUpdate() {
        boolean bln = false;
        try {
            IUpdateable iUpdateable = (IUpdateable) connectManager.getDevice();
            bln = iUpdateable.getUpdate();
        } catch (Exception e) {
        }
        return bln;
    }

    @Override
    public void setUpdate(String path) {
        try {
            IUpdateable iUpdateable = (IUpdateable) connectManager.getDevice();
            iUpdateable.setUpdate(path);
        } catch (Exception e) {
        }
    }

    @Override
    public otaManager getUpdateManager() {
        // Always returns null, whatever device is connected.
        return null;
    }

    @Override
    public String getUpdateInfo() {
        // Null when no device supports IUpdateable or the call throws.
        String version = null;
        try {
            IUpdateable iUpdateable = (IUpdateable) connectManager.getDevice();
            version = iUpdateable.getUpdateInfo();
        } catch (Exception e) {
        }
        return version;
    }

    @Override
    public void onDestroy() {
        // Listeners in callBacks are not cleared here; callers use clearCallBacks or
        // removeCallBack for that.
        super.onDestroy();
        if (null != usbStateReceiver)
            usbStateReceiver.unRegisterReceiver();
        manager = null;
    }

    public void clearCallBacks() {
        // Removes every listener, including ones added by other clients of the same service.
        callBacks.clear();
    }

    public void removeCallBack(CPCallBack callBack) {
        callBacks.remove(callBack);
    }

    public void clearAutoAddress(CPDevice cpDevice) {
        // Stores an empty string as the remembered address for the given device type.
        CPAddressManager.setAutoAddress(getApplicationContext(), cpDevice, "");
    }

    /**
     * Makes the device current on the connection manager. Only when the app is in the background
     * does it broadcast the connect-success action with its extra and set dataTime to -1, which
     * blocks both branches of dataUpdate until a disconnect.
     */
    private void newDevice(CPDevice cpDevice) {
        getConnectManager().setCurDevice(cpDevice);
        if (isBack()) {
            Intent intent = new Intent("cn.lanbefen.action.connect.success");
            intent.putExtra("lanbefen", "cn.lanbefen.action.activity.logoactivity");
            sendBroadcast(intent);
            dataTime = -1;
        }
    }

    public void setSelectDevice(CPDevice cpDevice) {
        // No null check: calling this before open() throws NullPointerException.
        connectManager.setCurDevice(cpDevice);
    }

    public BaseConnect getConnectManager() {
        return connectManager;
    }

    ////判断是否离开新界面
    public void dataUpdate(CPDevice cpDevice) {
        // Jumping and shaking devices switch at once. For others, take data first seen in the
        // background at t=10000 ms: dataTime becomes 10000, data at 11500 ms does nothing (1500 ≤
        // 2000), and data at 12100 ms calls newDevice. If the app is foreground when dataTime is
        // 0, nothing starts. If newDevice runs in the foreground, dataTime stays positive, so each
        // later update calls setCurDevice again.
        if (cpDevice == CPDevice.JUMPING || cpDevice == CPDevice.SHAKING) {
            newDevice(cpDevice);
        } else {
            if (dataTime == 0 && isBack()) {
                dataTime = System.currentTimeMillis();
            } else if (dataTime > 0 && System.currentTimeMillis() - dataTime > 2 * 1000) {
                newDevice(cpDevice);
            }
        }
    }

    public boolean isBack() {
        // Looks only at the top task; an empty task list counts as foreground. What
        // getRunningTasks exposes depends on the platform version, so the result can differ across
        // devices.
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (!taskInfo.isEmpty()) {
            ComponentName topActivity = taskInfo.get(0).topActivity;
            // Any top activity from a different package means the app is treated as in the
            // background.
            if (!topActivity.getPackageName().equals(getApplicationContext().getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Filled by isBleAvailable before every transport selection.
     */
    private boolean isBle = false;

    private static final int USB_STATE_MSG = 32;
    private static final int USB_STATE_ON = 33;
    private static final int USB_STATE_OFF = 34;

    private void isBleAvailable() {
        // Reports whether the device declares the Bluetooth LE system feature, not whether
        // Bluetooth is switched on.
        PackageManager pm = getPackageManager();
        isBle = pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    private class TmpModel {
        private String model = "0";
        private String value = "0";
        private String time = "0";
    }

    private TmpModel tmpModel;

    /**
     * Looks up an address record using the channel id from manifest metadata and caches it in
     * shared preferences; any failure leaves the stored value unchanged.
     */
    private class GetAddressTask extends AsyncTask<Void, Void, Object> {
        private Context context;

        public GetAddressTask(Context context) {
            this.context = context;
        }

        @Override
        protected Object doInBackground(Void... voids) {
            // Stays null on any exception, which makes onPostExecute skip writing.
            LyaddressResult result = null;
            try {
                // A missing request class throws ClassNotFoundException here, which the catch
                // turns into a null result before any request is built.
                Class.forName("tv.lanbefen.netmodule.bean.LyaddressRequest");
                LyaddressRequest request = new LyaddressRequest();
                // May be null if the metadata key is absent, in which case the request is sent
                // without a channel id.
                request.channelId = getMetaData(context, "CP_CHANNELID");
                result = APIModel.getInstance().lyaddressSelect(request);
            } catch (Exception e) {
            }
            return result;
        }

        /**
         * Runs on the main thread after doInBackground.
         */
        @Override
        protected void onPostExecute(Object mm) {
            super.onPostExecute(mm);
            if (null != mm) {
                // Uses a preferences file named after the package in private mode (0); commit
                // writes synchronously, replacing any earlier "net_address" value.
                SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(context.getPackageName(), 0).edit();
                Gson gson = new Gson();
                editor.putString("net_address", gson.toJson(mm));
                editor.commit();
            }
        }
    }

    /**
     * Converts any metadata value to text, e.g. an integer value 5 becomes "5"; a missing key or
     * absent metadata bundle throws NullPointerException, which is printed and yields null.
     */
    public static String getMetaData(Context context, String key) {
        String data = null;
        try {
            ApplicationInfo info =
                    context.getPackageManager().
                            getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            data = info.metaData.get(key).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
    /**
     * Returns the transport code chosen by the latest onCreate or onStartCommand selection.
     */
    public int getSupportHardware(){
        return Contans.isBle;
    }
}
