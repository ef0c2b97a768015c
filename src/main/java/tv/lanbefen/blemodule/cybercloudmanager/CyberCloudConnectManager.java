/*
 * Scans through the CyberCloudUtil box singleton and connects to devices whose MAC matches a saved
 * auto-connect address. Scan results arrive in CyberOnLeScan, where their first eight characters
 * are checked against the local prefix tables and the chosen device type. Matches are reported to
 * the callback and then posted to this class's handler. handleMessage compares the address with
 * the saved address for the current type, or for every type when curDevice is NONE, and calls
 * connectDevice. Each connection gets its own CyberCloudControlManager, which adds itself to
 * devides once connected.
 */
package tv.lanbefen.blemodule.cybercloudmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import tv.lanbefen.blemodule.bean.CPBluetoothDevice;
import tv.lanbefen.blemodule.callback.CPCallBack;
import tv.lanbefen.blemodule.cybercloudwatcher.OnLeScanWatcher;
import tv.lanbefen.blemodule.device.BaseDevice;
import tv.lanbefen.blemodule.manager.CPAddressManager;
import tv.lanbefen.blemodule.type.CPDevice;
import tv.lanbefen.blemodule.util.CyberCloudUtil;

/**
 * 连接管理类
 */
public class CyberCloudConnectManager implements OnLeScanWatcher, BaseConnect, Handler.Callback {
    private final String TAG = "CCConnectManager";
    private Context context;                            //手机环境上下文
    private CPCallBack callBack;                         //数据回调接口
    private ArrayList<String> scanResult = new ArrayList<String>();
    private CyberCloudUtil cyberCloudUtil;              //蓝牙盒子接口
    private CPDevice curDevice = null;                  //当前设备
    private Handler handler = new Handler(this);        //连接处理
    /**
     * Filled by CyberCloudControlManager only after the box reports a connection, and emptied on
     * error, so lookups by curDevice return null until then.
     */
    private HashMap<CPDevice, CyberCloudControlManager> devides = new HashMap<CPDevice, CyberCloudControlManager>();    //连接数据

    /**
     * 本地已有支持的蓝芽地址
     */
    private final String[] jumpingAddress = {"AA:JJ:AA", "AA:JJ:AB", "AA:JJ:AC"};
    /**
     * Each type has its own prefix table, matched case-insensitively against the first eight
     * characters of a scan result.
     */
    private final String[] ridingAddress = {"AA:RR:AA", "AA:RR:AB", "AA:RR:AC", "AA:RR:AD"};
    private final String[] runningAddress = {"AA:RU:AA", "AA:RU:AA"};
    private final String[] shakingAddress = {"AA:SS:AA"};
    private final String[] abpowerAddress = {"AA:AA:AA"};

    public CyberCloudConnectManager(Context context, CPCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
        // Registering as the scan watcher routes box scan results to CyberOnLeScan.
        cyberCloudUtil = CyberCloudUtil.getInstance();// 获得蓝牙盒子消息
        cyberCloudUtil.init(context);
        cyberCloudUtil.regOnLeScanWatcher(this);
    }

    @Override
    public void CyberOnLeScan(String result) {
        Log.i(TAG, "DefaultName ***" + result);
        // scanResult drops repeats until the next startScan clears it. For example, a result
        // starting with a jumping prefix passes only when curDevice is JUMPING or NONE.
        if (scanResult != null && !scanResult.contains(result) && isCurDevice(result.substring(0, 8))) {
            scanResult.add(result);
            findDevice("DefaultName", result);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        Log.i(TAG, "curDevice***" + curDevice);
        Log.i(TAG, "address***" + CPAddressManager.getAutoAddress(context, curDevice));
        // The only sender is findDevice, so msg.obj is always the CPBluetoothDevice built there.
        CPBluetoothDevice cpBluetoothDevice = (CPBluetoothDevice) msg.obj;
        // With no type chosen, every type's saved address is tried. A match sets curDevice before
        // connecting, so the new control manager is created for that type.
        if (curDevice == CPDevice.NONE) {
            CPDevice[] values = CPDevice.values();
            for (CPDevice device : values) {
                String autoAddress = CPAddressManager.getAutoAddress(context, device);
                if (autoAddress != null && autoAddress.equals(cpBluetoothDevice.macAddress)) {
                    curDevice = device;
                    connectDevice(cpBluetoothDevice.macAddress);
                }
            }
        } else {
            if (cpBluetoothDevice.macAddress.equals(CPAddressManager.getAutoAddress(context, curDevice))) {
                connectDevice(cpBluetoothDevice.macAddress);
            }
        }
        return false;
    }

    @Override
    public void startScan(CPDevice curDevice) {
        Log.i(TAG, "***startScan***" + curDevice);
        // Clearing first lets previously seen devices be reported again; the scan is stopped
        // before switching to the new type.
        scanResult.clear();
        stopScan();
        this.curDevice = curDevice;
        cyberCloudUtil.startScanDevice();
    }

    @Override
    public void stopScan() {
        Log.i(TAG, "***stopScan***");
        cyberCloudUtil.stopScanDevice();
    }

    @Override
    public void connectDevice(String mac) {
        // Each call makes a new control manager that is not stored here; it enters devides only
        // after a successful connect.
        CyberCloudControlManager manager = new CyberCloudControlManager(context, cyberCloudUtil, callBack, curDevice, this);
        manager.connect(mac);
    }

    @Override
    public void disconnectDevice() {
        // Only the manager for the current type is disconnected; if none is registered, nothing
        // happens.
        CyberCloudControlManager mCyberCloudControlManager = devides.get(curDevice);
        if (mCyberCloudControlManager != null) {
            mCyberCloudControlManager.disconnect();
        }
    }

    private boolean isCurDevice(String address) {
        // A result passes when its prefix is in a type's table and that type is either the chosen
        // one or no type is chosen.
        boolean result1 = false, result2 = false, result3 = false, result4 = false, result5 = false;// 是否有对应蓝芽地址的boolean值
        if (isLocalBlueTooth(CPDevice.JUMPING, address) && (curDevice == CPDevice.JUMPING || curDevice == CPDevice.NONE)) {
            result1 = true;
        }
        if (isLocalBlueTooth(CPDevice.RIDING, address) && (curDevice == CPDevice.RIDING|| curDevice == CPDevice.NONE)) {
            result2 = true;
        }
        if (isLocalBlueTooth(CPDevice.RUNING, address) && (curDevice == CPDevice.RUNING || curDevice == CPDevice.NONE)) {
            result3 = true;
        }
        if (isLocalBlueTooth(CPDevice.SHAKING, address) && (curDevice == CPDevice.SHAKING || curDevice == CPDevice.NONE)) {
            result4 = true;
        }
        if (isLocalBlueTooth(CPDevice.ABPOWER, address) && (curDevice == CPDevice.ABPOWER|| curDevice == CPDevice.NONE)) {
            result5 = true;
        }
        boolean result = result1 || result2 || result3 || result4 || result5;
        return result;
    }

    /**
     * The parameter shadows the field curDevice; types without a table, such as NONE, never match.
     */
    private boolean isLocalBlueTooth(CPDevice curDevice, String address) {
        String[] addresses = null;
        switch (curDevice) {
            case JUMPING:
                addresses = jumpingAddress;
                break;
            case RIDING:
                addresses = ridingAddress;
                break;
            case RUNING:
                addresses = runningAddress;
                break;
            case SHAKING:
                addresses = shakingAddress;
                break;
            case ABPOWER:
                addresses = abpowerAddress;
                break;
            default:

                break;
        }
        if (addresses != null) {
            for (int i = 0; i < addresses.length; i++) {
                if (address.equalsIgnoreCase(addresses[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 搜索到已绑定的蓝牙设备
     */
    private void findDevice(String name, String address) {
        callBack.onDevicesChanged(address, name);
        // The what value of 1 is not read by handleMessage.
        Message msg = Message.obtain();
        msg.what = 1;
        CPBluetoothDevice cpBluetoothDevice = new CPBluetoothDevice();
        cpBluetoothDevice.macAddress = address;
        cpBluetoothDevice.name = name;
        msg.obj = cpBluetoothDevice;
        handler.sendMessage(msg);
    }

    @Override
    public BaseDevice getDevice() {
        CyberCloudControlManager mCyberCloudControlManager = devides.get(curDevice);
        if(mCyberCloudControlManager!=null){
            return mCyberCloudControlManager.getDevice();
        }
        return null;
    }

    @Override
    public void setCurDevice(CPDevice device) {
        // The control manager calls this on connect so that getDevice and disconnectDevice find
        // its entry.
        this.curDevice = device;
    }

    public HashMap<CPDevice, CyberCloudControlManager> getDevices() {
        return devides;
    }
}
