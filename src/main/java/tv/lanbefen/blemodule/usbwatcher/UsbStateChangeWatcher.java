package tv.lanbefen.blemodule.usbwatcher;

import tv.lanbefen.blemodule.type.CPDevice;

/**
 * State of the USB dongle: 0 the port is open, 1 it failed, 2 the dongle reports its status.
 */
public interface UsbStateChangeWatcher {
    void UsbState(int state, CPDevice cpDevice);
}
