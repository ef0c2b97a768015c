/*
 * Stand-in for the Quintic OTA library's otaManager: sends a firmware file to the device in
 * 20-byte blocks over the OTA write characteristic, one block per completed write
 * (notifyWriteDataCompleted), and reports progress through otaGetProcess as
 * {percent, bytes per second, seconds elapsed}. A non-zero status byte from the device
 * (otaGetResult) fails the update.
 */
package com.quintic.libota;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class otaManager {

    static final int BLOCK = 20;

    private byte[] firmware;
    private int sent;
    private int pending;
    private long startTime;
    private BluetoothLeInterface link;
    private bleGlobalVariables.otaResult state = bleGlobalVariables.otaResult.OTA_RESULT_NOT_STARTED;

    public synchronized bleGlobalVariables.otaResult otaStart(String path, BluetoothLeInterface link) {
        if (link == null || !link.isReady()) {
            return bleGlobalVariables.otaResult.OTA_RESULT_INTERFACE_ERROR;
        }
        try {
            firmware = read(path);
        } catch (IOException e) {
            return bleGlobalVariables.otaResult.OTA_RESULT_FILE_ERROR;
        }
        if (firmware.length == 0) {
            return bleGlobalVariables.otaResult.OTA_RESULT_FILE_ERROR;
        }
        this.link = link;
        sent = 0;
        startTime = System.currentTimeMillis();
        state = bleGlobalVariables.otaResult.OTA_RESULT_SUCCESS;
        writeNext();
        return state;
    }

    /** The last block reached the device: send the next one. */
    public synchronized void notifyWriteDataCompleted() {
        if (state != bleGlobalVariables.otaResult.OTA_RESULT_SUCCESS) {
            return;
        }
        sent += pending;
        pending = 0;
        if (sent < firmware.length) {
            writeNext();
        }
    }

    /** The device's answer on the notify characteristic: a non-zero first byte is an error. */
    public synchronized void otaGetResult(byte[] value) {
        if (value != null && value.length > 0 && value[0] != 0 && state == bleGlobalVariables.otaResult.OTA_RESULT_SUCCESS) {
            state = bleGlobalVariables.otaResult.OTA_RESULT_DEVICE_ERROR;
        }
    }

    /** Fills {percent, bytes per second, seconds elapsed}. */
    public synchronized bleGlobalVariables.otaResult otaGetProcess(int[] info) {
        if (state != bleGlobalVariables.otaResult.OTA_RESULT_SUCCESS) {
            return state;
        }
        long elapsed = Math.max(1, System.currentTimeMillis() - startTime);
        info[0] = (int) (100L * sent / firmware.length);
        info[1] = (int) (sent * 1000L / elapsed);
        info[2] = (int) (elapsed / 1000);
        return state;
    }

    public synchronized void otaStop() {
        if (state == bleGlobalVariables.otaResult.OTA_RESULT_SUCCESS && firmware != null && sent < firmware.length) {
            state = bleGlobalVariables.otaResult.OTA_RESULT_STOPPED;
        }
    }

    private void writeNext() {
        int n = Math.min(BLOCK, firmware.length - sent);
        byte[] block = new byte[n];
        System.arraycopy(firmware, sent, block, 0, n);
        pending = n;
        if (!link.writeBlock(block)) {
            state = bleGlobalVariables.otaResult.OTA_RESULT_INTERFACE_ERROR;
        }
    }

    private static byte[] read(String path) throws IOException {
        if (path == null) {
            throw new IOException("no firmware file");
        }
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        } finally {
            in.close();
        }
        return data;
    }
}
