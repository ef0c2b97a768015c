/*
 * Stand-in for the Quintic OTA library (com.quintic.libota), which is not published: the UUIDs
 * of the firmware-update characteristics and the result codes of otaManager. Written from the
 * module's callers only.
 */
package com.quintic.libota;

import java.util.UUID;

public class bleGlobalVariables {

    /** Service of the firmware-update characteristics. */
    public static final UUID UUID_OTA_SERVICE = UUID.fromString("0000fee8-0000-1000-8000-00805f9b34fb");
    /** The device answers on this characteristic (one status byte: 0 = block taken). */
    public static final UUID UUID_OTA_NOTIFY_CHARACTERISTIC = UUID.fromString("0000fed1-0000-1000-8000-00805f9b34fb");
    /** Firmware blocks are written to this characteristic. */
    public static final UUID UUID_OTA_WRITE_CHARACTERISTIC = UUID.fromString("0000fed2-0000-1000-8000-00805f9b34fb");

    public enum otaResult {
        OTA_RESULT_SUCCESS,
        OTA_RESULT_NOT_STARTED,
        OTA_RESULT_FILE_ERROR,
        OTA_RESULT_INTERFACE_ERROR,
        OTA_RESULT_DEVICE_ERROR,
        OTA_RESULT_STOPPED
    }
}
