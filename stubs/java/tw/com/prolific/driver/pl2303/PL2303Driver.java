/*
 * Stand-in for Prolific's PL2303 USB-serial driver (tw.com.prolific.driver.pl2303), which is
 * not published. It finds a PL2303 adapter (vendor 067b, product 2303) among the devices the
 * UsbManager lists, asks for permission through the given action when it lacks it, and then
 * models the serial line: write() hands the bytes to the dongle (see written()), read() returns
 * what the dongle sent (see receive()). The dongle itself is a device and is played by whoever
 * drives the line, e.g. a test.
 */
package tw.com.prolific.driver.pl2303;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class PL2303Driver {

    public enum BaudRate {
        B9600, B19200, B38400, B57600, B115200
    }

    public static final int VENDOR_ID = 0x067b;
    public static final int PRODUCT_ID = 0x2303;

    /** Bytes the dongle has sent and the app has not read yet. */
    private static final ArrayDeque<Byte> fromDongle = new ArrayDeque<>();
    /** Each write the app made, in order. */
    private static final List<byte[]> toDongle = new ArrayList<>();

    private final UsbManager usbManager;
    private final Context context;
    private final String permissionAction;
    private UsbDevice device;
    private boolean open;
    private BaudRate baudRate;
    private boolean dtr;

    public PL2303Driver(UsbManager usbManager, Context context, String permissionAction) {
        this.usbManager = usbManager;
        this.context = context;
        this.permissionAction = permissionAction;
    }

    public boolean PL2303USBFeatureSupported() {
        return usbManager != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
    }

    /** Opens the first PL2303 adapter attached; asks for permission when it may not use it yet. */
    public boolean enumerate() {
        if (usbManager == null) {
            return false;
        }
        for (UsbDevice d : usbManager.getDeviceList().values()) {
            if (d.getVendorId() == VENDOR_ID && d.getProductId() == PRODUCT_ID) {
                device = d;
                if (usbManager.hasPermission(d)) {
                    open = true;
                    return true;
                }
                Intent intent = new Intent(permissionAction).setPackage(context.getPackageName());
                usbManager.requestPermission(d, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
                return false;
            }
        }
        return false;
    }

    public boolean isConnected() {
        return open;
    }

    public boolean InitByBaudRate(BaudRate rate, int timeout) {
        if (!open) {
            return false;
        }
        baudRate = rate;
        return true;
    }

    /** Up to buf.length bytes the dongle sent; 0 when none, -1 when the port is closed. */
    public int read(byte[] buf) {
        if (!open) {
            return -1;
        }
        synchronized (fromDongle) {
            int n = 0;
            while (n < buf.length && !fromDongle.isEmpty()) {
                buf[n++] = fromDongle.poll();
            }
            return n;
        }
    }

    /** Sends len bytes of data to the dongle; the count written, or -1 when the port is closed. */
    public int write(byte[] data, int len) {
        if (!open) {
            return -1;
        }
        byte[] copy = new byte[len];
        System.arraycopy(data, 0, copy, 0, len);
        synchronized (toDongle) {
            toDongle.add(copy);
            toDongle.notifyAll();
        }
        return len;
    }

    public void setDTR(boolean on) {
        dtr = on;
    }

    public void end() {
        open = false;
        device = null;
    }

    // The dongle's side of the line.

    /** The dongle sends these bytes to the app. */
    public static void receive(byte[] data) {
        synchronized (fromDongle) {
            for (byte b : data) {
                fromDongle.add(b);
            }
        }
    }

    /** Everything the app wrote so far, as one lowercase hex string per write. */
    public static List<String> written() {
        List<String> out = new ArrayList<>();
        synchronized (toDongle) {
            for (byte[] w : toDongle) {
                StringBuilder sb = new StringBuilder();
                for (byte b : w) {
                    sb.append(String.format("%02x", b & 0xff));
                }
                out.add(sb.toString());
            }
        }
        return out;
    }

    /** Empties both directions of the line. */
    public static void reset() {
        synchronized (fromDongle) {
            fromDongle.clear();
        }
        synchronized (toDongle) {
            toDongle.clear();
        }
    }
}
