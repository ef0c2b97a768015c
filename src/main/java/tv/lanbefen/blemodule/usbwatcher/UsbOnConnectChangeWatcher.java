package tv.lanbefen.blemodule.usbwatcher;

/**
 * Link through the USB dongle: 0 connected (values is the MAC), 1 and 2 error or dropped,
 * 3 a data frame.
 */
public interface UsbOnConnectChangeWatcher {
    void UsbOnConnect(String values, int cmd);
}
