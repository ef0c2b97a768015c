/*
 * Robolectric tests that run the same scan, connect and data sequence over two transports and
 * check the app's callbacks. The first test uses a PL2303 USB dongle. The PL2303Driver class keeps
 * every frame the app writes as a hex string, and its receive() feeds in the device's replies. The
 * second test uses the CyberCloud bridge. There CyberSDK.output() lists what the app sent and
 * input() plays the device. A BleRig.Recorder collects every callback as a string such as "found
 * …", "state …" or "run …", and the assertions match those strings. The USB steps poll with
 * waitFor, while the cloud steps mostly assert straight after each input.
 */
package tv.lanbefen.blemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import CyberCloud.Sdk.CyberSDK;
import tv.lanbefen.blemodule.cybercloudmanager.BaseConnect;
import tv.lanbefen.blemodule.cybercloudmanager.ConnectManagerFactory;
import tv.lanbefen.blemodule.service.BLEService;
import tv.lanbefen.blemodule.type.CPDevice;
import tv.lanbefen.blemodule.util.CyberCloudUtil;
import tw.com.prolific.driver.pl2303.PL2303Driver;

/** The USB dongle and the cloud bridge carry the same jobs as BLE. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UsbAndCloudTest {
    /**
     * The six address bytes at the end of the scan reply and of the connect frame below are
     * exactly these, "c0f122334455".
     */
    static final String MAC = "c0:f1:22:33:44:55";

    /**
     * Makes at most 250 rounds of BleRig.idle() plus a 20 ms sleep, about five seconds, then
     * asserts once more, so a timeout fails with the step's name as the message.
     */
    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            BleRig.idle();
            Thread.sleep(20);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /**
     * Frames written earlier stay in the driver's list, so callers compare this count before and
     * after an action to detect a new send.
     */
    private static int count(String frame) {
        return Collections.frequency(PL2303Driver.written(), frame);
    }

    @Test
    public void usbDongleScanConnectParseAndReconnect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Stored in the app's package-named prefs before the service is built below, so the value
        // is already in place when the service is created.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putInt("initService", 1).commit();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        // UsbDevice is created without a constructor and filled in by reflection with the PL2303
        // vendor and product ids. It is then registered as attached, with permission granted.
        UsbDevice dongle = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(dongle, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(dongle, "mVendorId", PL2303Driver.VENDOR_ID);
        ReflectionHelpers.setField(dongle, "mProductId", PL2303Driver.PRODUCT_ID);
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(dongle, true);
        // Clears the driver's recorded frames and inputs, so every count in this test covers only
        // this run.
        PL2303Driver.reset();

        BleRig.Recorder rec = new BleRig.Recorder();
        BLEService service = Robolectric.buildService(BLEService.class).create().get();
        service.addCallBack(rec);
        // Fails early, before any frame is expected, if the service does not report 2 with the
        // dongle attached.
        assertEquals(2, service.getSupportHardware());

        service.scanDevices(CPDevice.RUNING);
        waitFor("scan sent", () -> count("faefc000000000000000") > 0);
        // The address in the "found" event is read from the last six bytes of this reply, and the
        // name falls back to DefaultName.
        PL2303Driver.receive(BleRig.bytes("faef4010c0f122334455"));
        waitFor("device listed", () -> rec.all().contains("found " + MAC + " DefaultName"));
        // Addresses that hold a status code ("4009", "f4005") are scan results all the same.
        PL2303Driver.receive(BleRig.bytes("faef4010c0f140092233"));
        PL2303Driver.receive(BleRig.bytes("faef4010c0f1f4005233"));
        waitFor("both listed", () -> rec.all().containsAll(Arrays.asList(
                "found c0:f1:40:09:22:33 DefaultName", "found c0:f1:f4:00:52:33 DefaultName")));
        // The whole event list is the failure message, so a stray state event shows up in the
        // report.
        assertTrue(rec.all().toString(), rec.all().stream().noneMatch(e -> e.startsWith("state ")));

        service.connectDevice("DefaultName", MAC);
        // The connect frame is awaited only after this reply, in the same order as the reconnect
        // step at the end.
        PL2303Driver.receive(BleRig.bytes("faef4011000000000000"));
        waitFor("connect sent", () -> count("faefc014c0f122334455") > 0);
        PL2303Driver.receive(BleRig.bytes("faef4005000000000000"));
        PL2303Driver.receive(BleRig.bytes("faef4009000000000000"));
        waitFor("connected", () -> rec.all().contains("state STATE_OK RUNING"));

        // The "run" prefix in the expected events follows the RUNING device type passed to
        // scanDevices. The two frames together must give all five values.
        PL2303Driver.receive(BleRig.bytes("faef23003c0064003248"));
        PL2303Driver.receive(BleRig.bytes("faef3301f4cc00000000"));
        waitFor("data", () -> rec.all().containsAll(Arrays.asList("run TIME=01:00", "run DISTANCE=10.0",
                "run CALORIE=50", "run PULSE=72", "run STEP=500")));

        // The dongle drops the link; the next scan that sees the device connects to it again.
        PL2303Driver.receive(BleRig.bytes("faef4007000000000000"));
        waitFor("disconnected", () -> rec.all().contains("state STATE_DISCONNECTED RUNING"));
        // Snapshots the counts, so the waits below look for new sends and not the ones already
        // made.
        int scans = count("faefc000000000000000");
        int connects = count("faefc014c0f122334455");
        service.scanDevices(CPDevice.RUNING);
        waitFor("second scan", () -> count("faefc000000000000000") > scans);
        // No connectDevice call is made here. The scan result for the known MAC, followed by the
        // 4011 reply, must be enough to produce a new connect frame.
        PL2303Driver.receive(BleRig.bytes("faef4010c0f122334455"));
        PL2303Driver.receive(BleRig.bytes("faef4011000000000000"));
        waitFor("connected again", () -> count("faefc014c0f122334455") > connects);
    }

    @Test
    public void cloudBridgeScanConnectParse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clears the stub's static callback, registered names and output, which may be left over
        // from an earlier test.
        CyberSDK.reset();
        Contans.isBle = 1;
        BleRig.Recorder rec = new BleRig.Recorder();
        BaseConnect cloud = ConnectManagerFactory.CreatConnectManager(app, rec, 1);
        // "box" must match the name given to CyberSDK.input. The stub drops input from
        // unregistered names and records no output for them.
        CyberCloudUtil.getInstance().setDev_desc("box");
        CyberCloudUtil.getInstance().initDevice();

        cloud.startScan(CPDevice.ABPOWER);
        // The same scan body as on USB, but without the leading faef.
        assertTrue(CyberSDK.output().toString(), CyberSDK.output().contains("c000000000000000"));
        // The same result is sent twice, and the exact list below requires a single "found" event.
        CyberSDK.input("box", 1, BleRig.bytes("4000aaaaaa445566"));
        CyberSDK.input("box", 1, BleRig.bytes("4000aaaaaa445566"));
        BleRig.idle();
        assertEquals("[found aa:aa:aa:44:55:66 DefaultName]", rec.all().toString());

        cloud.connectDevice("aa:aa:aa:44:55:66");
        // Unlike USB, the connect frame is checked straight after the call, with no reply needed
        // first.
        assertTrue(CyberSDK.output().contains("0c04aaaaaa445566"));
        CyberSDK.input("box", 1, BleRig.bytes("4005000000000000"));
        // Checked without idling, so the input callback has to reach the recorder during the input
        // call itself.
        assertTrue(rec.all().contains("state STATE_OK ABPOWER"));
        CyberSDK.input("box", 1, BleRig.bytes("23003c0064003248"));
        CyberSDK.input("box", 1, BleRig.bytes("3301f4cc00000000"));
        assertTrue(rec.all().toString(), rec.all().containsAll(Arrays.asList("ab TIME=01:00", "ab DISTANCE=10.0",
                "ab CALORIE=50", "ab PULSE=72", "ab STEP=500")));

        // One second after the link is up the device is authenticated with its address.
        BleRig.idleFor(1000);
        // Only the latest output is checked, so the authentication frame has to be the last thing
        // sent once the clock has advanced.
        String last = CyberSDK.output().get(CyberSDK.output().size() - 1);
        assertTrue(last, last.startsWith("faf4b0"));
    }
}
