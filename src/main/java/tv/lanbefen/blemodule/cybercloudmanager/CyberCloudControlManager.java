/*
 * Drives one connection through the cloud box. connect stores the MAC and saves it as the
 * auto-connect address, and the box status watcher then calls CyberOnConnect. A connect event
 * builds the device object, reports state, starts reading and writing, and registers this manager
 * with its connection manager; an error event unregisters it. One second after connecting, and
 * then every 50 seconds, handleMessage asks the device to set security.
 */
package tv.lanbefen.blemodule.cybercloudmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import tv.lanbefen.blemodule.ablilty.ISecurityable;
import tv.lanbefen.blemodule.callback.CPCallBack;
import tv.lanbefen.blemodule.cybercloudwatcher.OnConnectChangeWatcher;
import tv.lanbefen.blemodule.device.BaseDevice;
import tv.lanbefen.blemodule.device.DeviceFactory;
import tv.lanbefen.blemodule.manager.CPAddressManager;
import tv.lanbefen.blemodule.type.CPDevice;
import tv.lanbefen.blemodule.type.CPDeviceState;
import tv.lanbefen.blemodule.util.CyberCloudUtil;

/**
 * 控制管理类
 */
public class CyberCloudControlManager implements OnConnectChangeWatcher, Handler.Callback {
    private final String TAG = "CCCManager";
    private Context context;
    private CyberCloudUtil cyberCloudUtil = null;
    private CPDevice curDevice = null;
    private CyberCloudConnectManager cyberCloudConnectManager = null;
    private String mac = null;
    private CPCallBack callBack;
    private BaseDevice baseDevice = null;
    private Handler handler = new Handler(this);

    public CyberCloudControlManager(Context context, CyberCloudUtil cyberCloudUtil, CPCallBack callBack, CPDevice curDevice, CyberCloudConnectManager connectManager) {
        this.context = context;
        this.cyberCloudUtil = cyberCloudUtil;
        this.callBack = callBack;
        this.curDevice = curDevice;
        this.cyberCloudConnectManager = connectManager;
        cyberCloudUtil.regOnConnectStatusWatcher(this);
    }

    @Override
    public void CyberOnConnect(String result, int valus) {
        Log.i(TAG, "**onConnectionStateChange**" );
        // valus 0 means connected, 1 an error and 2 a data frame in result; other codes are
        // ignored.
        switch (valus) {
            case 0:
                callBack.onStateChanged(CPDeviceState.STATE_CONNECTED);
                // The device object is built only on the first connect event, so a later connect
                // through the same manager reuses it.
                if (baseDevice == null) {
                    baseDevice = DeviceFactory.createDevice(curDevice, context, callBack);
                    baseDevice.setDeviceType(curDevice);
                    baseDevice.setAddress(mac);
                }
                // STATE_OK is a shared enum constant, so its device field is overwritten before
                // each report.
                CPDeviceState cpDeviceState = CPDeviceState.STATE_OK;
                cpDeviceState.setDevice(baseDevice.getDeviceType());
                callBack.onStateChanged(cpDeviceState);
                cyberCloudUtil.startReadAndWrite();
                // Registering under the device's own type lets the connection manager's getDevice
                // and disconnectDevice find this instance.
                cyberCloudConnectManager.setCurDevice(baseDevice.getDeviceType());
                cyberCloudConnectManager.getDevices().put(baseDevice.getDeviceType(), CyberCloudControlManager.this);
                // The first security call waits one second after connecting; handleMessage ignores
                // the message's what value.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(3);
                    }
                }, 1000);
                break;
            case 1:
                error();
                break;
            case 2:
                // Assumes a connect event came first; baseDevice is null before that. Cloud frames
                // start at the command byte; the modules cut a 4-character flag, as in the USB
                // dongle's "faef" frames.
                baseDevice.sportData("faef" + result);
                break;
            default:
                break;
        }
    }

    public void connect(String mac) {
        // The MAC is kept for disconnect and set as the device address on connect.
        this.mac = mac;
        cyberCloudUtil.connectDevice(mac);
        // 存入地址列表
        CPAddressManager.setAutoAddress(context, curDevice, mac);
    }

    public void disconnect() {
        cyberCloudUtil.disconnectDevice(mac);
    }

    /**
     * Each run sends a message to handleMessage, which posts this runnable again, giving a
     * 50-second cycle.
     */
    private Runnable securityRunnable = new Runnable() {

        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        // A device that does not implement ISecurityable fails the cast; the catch then removes
        // the pending runnable, which ends the cycle.
        try {
            ((ISecurityable)baseDevice).setSecurity();
            if (securityRunnable != null){
                handler.postDelayed(securityRunnable, 50000);
            }

        } catch (Exception e) {
            handler.removeCallbacks(securityRunnable);
        }
        return false;
    }

    private void error() {
        // Reports the disconnect for this manager's type, asks the box to drop the link and
        // removes this manager from the map, so lookups return null.
        CPDeviceState cpDeviceState = CPDeviceState.STATE_DISCONNECTED;
        cpDeviceState.setDevice(curDevice);
        callBack.onStateChanged(cpDeviceState);
        disconnect();
        cyberCloudConnectManager.getDevices().remove(curDevice);
        // Clearing pending callbacks and messages stops further repeats after a disconnect.
        handler.removeCallbacksAndMessages(null);
    }

    public BaseDevice getDevice() {
        return baseDevice;
    }
}
