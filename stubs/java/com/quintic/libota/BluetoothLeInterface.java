/*
 * Stand-in for the Quintic OTA library's BluetoothLeInterface: the link between otaManager and
 * the device's GATT. bleInterfaceInit finds the OTA characteristics on the connected GATT and
 * turns on the device's answers; writeBlock writes one firmware block.
 */
package com.quintic.libota;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

public class BluetoothLeInterface {

    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;

    public boolean bleInterfaceInit(BluetoothGatt gatt) {
        this.gatt = gatt;
        writeCharacteristic = null;
        if (gatt == null) {
            return false;
        }
        for (BluetoothGattService service : gatt.getServices()) {
            BluetoothGattCharacteristic write = service.getCharacteristic(bleGlobalVariables.UUID_OTA_WRITE_CHARACTERISTIC);
            if (write != null) {
                writeCharacteristic = write;
                BluetoothGattCharacteristic notify = service.getCharacteristic(bleGlobalVariables.UUID_OTA_NOTIFY_CHARACTERISTIC);
                if (notify != null) {
                    gatt.setCharacteristicNotification(notify, true);
                }
                return true;
            }
        }
        return false;
    }

    boolean isReady() {
        return gatt != null && writeCharacteristic != null;
    }

    boolean writeBlock(byte[] block) {
        if (!isReady()) {
            return false;
        }
        writeCharacteristic.setValue(block);
        return gatt.writeCharacteristic(writeCharacteristic);
    }
}
