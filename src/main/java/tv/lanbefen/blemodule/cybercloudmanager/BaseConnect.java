/*
 * Common contract for connection back ends: scan for a device type, connect by MAC, disconnect,
 * and return the connected device.
 */
package tv.lanbefen.blemodule.cybercloudmanager;

import tv.lanbefen.blemodule.device.BaseDevice;
import tv.lanbefen.blemodule.type.CPDevice;

/**
 * 连接管理的基类接口
 */
public interface BaseConnect {

    void startScan(CPDevice curDevice);

    void stopScan();

    void connectDevice(String mac);

    void disconnectDevice();

    BaseDevice getDevice();


    void setCurDevice(CPDevice curDevice);

}
