package tv.lanbefen.blemodule.callback;

import tv.lanbefen.blemodule.type.CPABPowerType;
import tv.lanbefen.blemodule.type.CPDeviceState;
import tv.lanbefen.blemodule.type.CPEMPowerType;
import tv.lanbefen.blemodule.type.CPJumpingType;
import tv.lanbefen.blemodule.type.CPRidingType;
import tv.lanbefen.blemodule.type.CPRunningType;
import tv.lanbefen.blemodule.type.CPShakingType;

/**
 * 设备一些信息的回调类
 */
public abstract class CPCallBack {

    /**
     * 蓝牙广播的信号强弱改变的回调
     * 
     * @param rssi
     */
    public void onRssiChanged(int rssi) {
    }

    /**
     * 搜索到蓝牙设备的结果回调
     * 
     * @param mac
     *            设备蓝牙MAC地址
     * @param name
     *            设备名称
     */
    public void onDevicesChanged(String mac, String name) {
    }

    /**
     * Variant that also carries signal strength. Like every method here its body is empty, so a
     * subclass overrides only the callbacks it needs. CyberCloudConnectManager calls only the
     * two-argument form, always passing "DefaultName" as the name.
     */
    public void onDevicesChanged(String mac, String name, int rssi) {
    }


    /**
     * 设备当前状态
     * 
     * @param deviceState
     */
    public void onStateChanged(CPDeviceState deviceState) {
    }

    // ===================================以下为不同电器设备类型的数据回调====================================//

    /**
     * 骑行设备数据回调
     * 
     * @param para
     */
    public void onRidingDataChanged(CPRidingType type, String para) {
    }

    /**
     * 跳绳数据回调
     * 
     * @param times
     */
    public void onJumpingDataChanged(int times) {
    }

    /**
     * 跳绳卡路里消耗
     * @param count
     * @param calorie
     */
    public void onJumpingDataChanged(int count ,int calorie) {
    }

    /**
     * 跳绳数据回调
     *
     * @param type
     * @param jumpingData
     */
    public void onJumpingDataChanged(CPJumpingType type ,
                                     String jumpingData) {
    }

    /**
     * 跑步机数据回调
     * 
     * @param para
     */
    public void onRunningDataChanged(CPRunningType type, String para) {
    }

    /**
     * 按摩器数据回调
     * 
     * @param para
     */
    public void onShakingDataChanged(CPShakingType type, String para) {
    }

    /**
     * 腹肌器数据回调
     * 
     * @param para
     */
    public void onABPowerDataChanged(CPABPowerType type, String para) {
    }

    /**
     * EMPower设备数据回调
     * 
     * @param para
     */
    public void onEMPowerDataChanged(CPEMPowerType type, String para) {
    }

}
