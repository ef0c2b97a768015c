package tv.lanbefen.blemodule.bean;

/**
 * 蓝牙设备对象
 */
public class CPBluetoothDevice {

    /**
     * 设备蓝牙MAC地址
     */
    public String macAddress;

    /**
     * 设备蓝牙名称
     */
    public String name;

    /**
     * 蓝牙信号强度
     */
    public int rssi;
}
