package tv.lanbefen.blemodule.usbwatcher;

/**
 * A device seen by the USB dongle's scan: its MAC ("aa:bb:cc:dd:ee:ff") and the dongle's slot
 * number for it.
 */
public interface OnUsbScanWatcher {
    void UsbOnScan(String address, String num);
}
