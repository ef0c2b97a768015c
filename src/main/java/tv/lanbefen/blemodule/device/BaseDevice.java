/*
 * Holds the connection state and transport logic shared by every device type, while subclasses
 * supply their service and characteristic UUIDs and the frame handling. After a connection, the
 * caller fills in services, bluetoothGatt and address. Subclass startSport then enables
 * notifications through the protected startSport, and commands go out through the protected
 * pushDataToBLE. Contans.isBle chooses the transport: 0 writes to the GATT characteristic, 1 hands
 * the frame to CyberCloudUtil, and any other value sends it through UsbUtil. The isUpdate flag is
 * shared with subclasses so that command writes are refused during a firmware upload.
 */
package tv.lanbefen.blemodule.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.quintic.libota.BluetoothLeInterface;
import com.quintic.libota.otaManager;

import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

import tv.lanbefen.blemodule.Contans;
import tv.lanbefen.blemodule.callback.CPCallBack;
import tv.lanbefen.blemodule.type.CPDevice;
import tv.lanbefen.blemodule.type.CPDeviceState;
import tv.lanbefen.blemodule.util.BLEValueUtil;
import tv.lanbefen.blemodule.util.CyberCloudUtil;
import tv.lanbefen.blemodule.util.UsbUtil;

public abstract class BaseDevice {
    //公用的**********************
    //设备的GATT
    protected BluetoothGatt bluetoothGatt;
    //设备的Service（蓝牙服务）
    protected HashMap<String, BluetoothGattService> services;
    //监听接口
    protected CPCallBack callback = null;
    //设备地址
    protected String address;
    //开始数据获取的标志
    private String CLIENT_CONFIGURATION = "00002902-0000-1000-8000-00805f9b34fb";
    //主线程
    protected Handler handler = null;
    //上下文
    protected Context context;
    protected Random random = new Random();

    /**
     * Holds the collapsed type set by setDeviceType, so it never holds RIDING_V1, V2 or V3.
     */
    protected CPDevice deviceType = null;

    /**
     * Subclasses set this during firmware upload; while it is true pushDataToBLE returns false
     * immediately.
     */
    protected boolean isUpdate = false;


    /**
     * Subclasses may declare their own fields with these names, which hides these inherited
     * instances from their code.
     */
    protected BluetoothLeInterface leInterface = new BluetoothLeInterface() {
        @Override
        public boolean bleInterfaceInit(BluetoothGatt gatt) {
            return super.bleInterfaceInit(gatt);
        }
    };
    protected otaManager updateManager = new otaManager();//升级服务


    /**
     * @param context  上下文
     * @param callback 回调
     */
    public BaseDevice(Context context, CPCallBack callback) {
        this.context = context;
        this.callback = callback;
        // Bound to the context's main looper, so anything posted to it runs on the UI thread.
        this.handler = new Handler(context.getMainLooper());
    }
//公用************************************************************************

    /**
     * 连接成功调用
     * 设置设备的服务
     *
     * @param services 设备的服务
     */
    public void setServices(HashMap<String, BluetoothGattService> services) {
        // The map is keyed by service UUID string; startSport trims the key before looking it up,
        // but pushDataToBLE uses it exactly as given.
        this.services = services;
    }

    /**
     * 连接成功调用
     * 设置设备的gatt
     *
     * @param bluetoothGatt 设备的gatt
     */
    public void setBluetoothGatt(BluetoothGatt bluetoothGatt) {
        // Needed before startSport or pushDataToBLE can reach the device; both check it for null
        // before using it.
        this.bluetoothGatt = bluetoothGatt;
    }

    /**
     * 设置设备的地址
     *
     * @param address 设备的地址
     */
    public void setAddress(String address) {
        this.address = address;
    }


    public String getAddress() {
        return this.address;
    }


    public void setDeviceType(CPDevice deviceType) {
        // All three numbered riding variants are recorded as plain RIDING, so getDeviceType cannot
        // tell them apart.
        if (deviceType == CPDevice.RIDING_V1 || deviceType == CPDevice.RIDING_V2 || deviceType == CPDevice.RIDING_V3) {
            this.deviceType = CPDevice.RIDING;
        } else
            this.deviceType = deviceType;
    }

    public CPDevice getDeviceType() {
        return this.deviceType;
    }

    /**
     * 将十六进制字符串转换成字节数组
     *
     * @param data 十六进制字符
     * @return
     */
    public byte[] parseHexStringToBytes(String data) {
        // Characters matched by the pattern are stripped before decoding, so separators in the
        // input do not shift the byte pairs.
        String tmp = data.replaceAll("[^[0-9][a-f]]", "");
        // Integer division drops an odd trailing digit, so "abc" yields a single byte from "ab".
        byte[] ret = new byte[tmp.length() / 2];
        for (int i = 0; i < ret.length; ++i) {
            String subStr = tmp.substring(2 * i, 2 * i + 2);
            // Values above 7f wrap into negative bytes, so "fa" decodes to 250 and is stored as
            // -6.
            ret[i] = Long.decode("0x" + subStr).byteValue();
        }
        return ret;
    }

    /**
     * 将数据转换成字符
     *
     * @param src
     * @return
     */
    public String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // A null or empty array gives null, not an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Single-digit values get a leading zero to keep two characters per byte, so the byte
            // 5 becomes "05", and -6 (masked to 250) becomes "fa".
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * 获取校验码 子类自己算
     *
     * @param sum
     * @return
     */
    protected String getCheckStr(int sum) {
        // When the converted sum is longer than two characters, only the first character is
        // dropped, so a three-character result keeps its last two.
        String checkStr = BLEValueUtil.parse10to16L2(sum);
        if (checkStr.length() > 2) {
            checkStr = checkStr.substring(1);
        }
        return checkStr;
    }


    /**
     * 获得设备的数据，需要找到特定的服务和特定的特征值，
     * 开始读取并监听此特征
     */
    protected void startSport(String serviceUUID, String charaUUID) {
        // Only the direct BLE transport needs notification setup; the cloud and USB transports
        // skip it entirely.
        if (Contans.isBle == 0) {
            BluetoothGattService mBluetoothGattService = services.get(serviceUUID.trim());
            if (mBluetoothGattService == null) {
                // A missing service shows a toast and stops without any callback, whereas a
                // missing characteristic is reported as STATE_DISCONNECTING.
                Toast.makeText(context, "设备异常", Toast.LENGTH_SHORT).show();//找不到服务呀
                return;
            }
            //找特征
            BluetoothGattCharacteristic mBluetoothGattCharac = mBluetoothGattService.getCharacteristic(UUID.fromString(charaUUID));
            if (mBluetoothGattCharac == null) {
                callback.onStateChanged(CPDeviceState.STATE_DISCONNECTING);
            } else {
                //先判断是否有通知监听
                int prop = mBluetoothGattCharac.getProperties();
                // Enabling notifications locally is needed only when the characteristic supports
                // notify or indicate, and it needs a live gatt.
                if ((prop & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
                    if (bluetoothGatt == null)
                    {
                        callback.onStateChanged(CPDeviceState.STATE_DISCONNECTING);
                        return;
                    }
                    // This switches on local delivery only; the descriptor write below is what
                    // tells the remote device to start sending.
                    bluetoothGatt.setCharacteristicNotification(mBluetoothGattCharac, true);
                }
                // CLIENT_CONFIGURATION is the standard Client Characteristic Configuration
                // descriptor, 0x2902.
                BluetoothGattDescriptor descriptor = mBluetoothGattCharac.getDescriptor(UUID.fromString(CLIENT_CONFIGURATION));
                byte[] vals = null;
                // When both properties are present, notify is chosen over indicate.
                if ((prop & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    vals = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
                } else if ((prop & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
                    vals = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
                }
                // With no configuration descriptor, or with neither property, nothing is written
                // and no data will arrive.
                if (descriptor != null && vals != null) {
                    descriptor.setValue(vals);
                    bluetoothGatt.writeDescriptor(descriptor);
                }
            }
        }
    }

    /**
     * 向设备写入指令
     * 1----先判断是否在升级
     * 2----是BLE的话将数据写入特征
     * 3----否则通过云端或USB发送
     *
     * @param sportData 每种运动封装好的命令
     * @return 写入是否成功
     */
    protected boolean pushDataToBLE(String serviceUUID, String charaUUID, String sportData) {
        boolean resultBoolean = false;//写入是否成功
        // Only 0 means direct BLE; the else branch below separates 1 (cloud) from every other
        // value (USB).
        boolean isBLE = Contans.isBle == 0;
        boolean result = false;
        // While an upload is running, commands are refused so they cannot interfere with the OTA
        // transfer.
        if (isUpdate)//正在升级
        {
            return false;
        }

        Log.i("lanbefen_test", "push***" + sportData);
        if (isBLE) {
            //接收，转数字
            byte[] bt = parseHexStringToBytes(sportData);
            // The service key is not trimmed here, unlike in startSport.
            BluetoothGattService mBluetoothGattServiceGattService = services.get(serviceUUID);//找到指定服务，
            if (mBluetoothGattServiceGattService == null) {
                Toast.makeText(context, "设备异常!", Toast.LENGTH_SHORT).show();
            } else {
                //获取服务下的写入特征
                BluetoothGattCharacteristic mBluetoothGattCharacteristic = mBluetoothGattServiceGattService.getCharacteristic(UUID.fromString(charaUUID));
                if (mBluetoothGattCharacteristic != null) {
                    mBluetoothGattCharacteristic.setValue(bt);
                    // writeCharacteristic only reports whether the write was started; a missing
                    // characteristic or a null gatt leaves the result false.
                    if (bluetoothGatt != null)
                        resultBoolean = bluetoothGatt.writeCharacteristic(mBluetoothGattCharacteristic);//通知蓝牙
                }
            }
        } else {
            // The cloud and USB paths report success as soon as the frame is handed off, with no
            // confirmation from the device.
            if (Contans.isBle == 1) {
                CyberCloudUtil.getInstance().sendToBle(sportData);
                result = true;
            } else {
                UsbUtil.getInstance().sendMsgToBar(sportData);
                result = true;
            }
        }
        // Exactly one of the two flags can be set, depending on which transport branch ran.
        return resultBoolean || result;
    }

    /**
     * 是否有数据,用于判断通知是不是这两个服务发来的
     *
     * @param charaUUID 读取数据的uuid
     * @param uuid      通知蓝牙的uuid
     * @return
     */
    protected boolean isData(String charaUUID, UUID uuid) {
        // A malformed charaUUID makes UUID.fromString throw IllegalArgumentException rather than
        // return false.
        return UUID.fromString(charaUUID).equals(uuid);
    }


//接口***********************************************************************

    /**
     * 这个运动开始
     * 具体过程， 但设备连上一个服务是，可以根据设备写特定的方法
     */
    public abstract void startSport();

    /**
     * 通知是否来自读取数据的特征
     *
     * @param uuid
     * @return
     */
    public abstract boolean isData(UUID uuid);//是否是数据

    /**
     * 写入指令
     *
     * @param sportData
     * @return
     */
    public abstract boolean pushDataToBLE(String sportData);

    /**
     * 处理设备发来的数据
     *
     * @param data
     */
    public abstract void sportData(String data);


    /**
     * 回收
     */
    public abstract void recycler();


}
