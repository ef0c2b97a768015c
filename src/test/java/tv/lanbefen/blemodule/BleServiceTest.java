/*
 * Drives BLEService through BleRig the same way the sport screens use it, with one fresh rig per
 * test. The tests cover several paths: name-filtered scanning; connecting and parsing a running
 * frame; reconnecting by itself after a drop; a MAC-prefix whitelist fetched from a stub address
 * server; a broadcast sent while the app is in the background; and control commands. Control
 * commands are checked against the exact hex of the last GATT write, and parsed data against the
 * Recorder's text lines. The last tests cover an unknown mode code, the authentication reply and a
 * complete OTA transfer.
 */
package tv.lanbefen.blemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.wellatec.network.Host;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import tv.lanbefen.blemodule.ablilty.IDampable;
import tv.lanbefen.blemodule.type.CPDevice;
import tv.lanbefen.stub.AddressServer;

/** The module as the sport screens use it: BLEService on the BLE transport. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleServiceTest {
    /**
     * Each test gets its own rig, so reusing this MAC across tests is fine. The AB test uses a
     * different one.
     */
    static final String MAC = "C0:F1:22:33:44:55";

    @Test
    public void scanConnectParseAndReconnect() {
        BleRig rig = new BleRig();
        rig.service.scanDevices(CPDevice.RUNING);
        rig.advertise(MAC, "HNKSPFAF1");
        rig.advertise("C0:11:22:33:44:66", "Phone");
        // The "Phone" advertisement produces no event, so exactly one found line is recorded.
        assertEquals("[found " + MAC + " HNKSPFAF1]", rig.rec.all().toString());

        rig.service.connectDevice("HNKSPFAF1", MAC);
        rig.linkUp(MAC);
        // STATE_CONNECTED arrives without a device type. STATE_OK carries RUNING once services
        // have been found.
        assertTrue(rig.rec.all().contains("state STATE_CONNECTED null"));
        assertTrue(rig.rec.all().contains("state STATE_OK RUNING"));

        rig.notify("faf123003c006400324801f4cc");
        assertTrue(rig.rec.all().containsAll(java.util.Arrays.asList("run TIME=01:00", "run DISTANCE=10.0",
                "run CALORIE=50", "run PULSE=72", "run STEP=500")));

        // The link drops; the next scan that sees the device connects to it again by itself.
        rig.callback.onConnectionStateChange(rig.gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(rig.rec.all().contains("state STATE_DISCONNECTED RUNING"));
        // connectDevice is not called again here. The test relies on the service reconnecting as
        // soon as the scan sees the known MAC.
        rig.service.scanDevices(CPDevice.RUNING);
        rig.advertise(MAC, "HNKSPFAF1");
        // Two GATTs means a second connection was opened.
        assertEquals(2, rig.gattCount(MAC));
    }

    @Test
    public void addressServiceWhitelistsDevicesByMacPrefix() throws Exception {
        // The stub answers channel ch7 with the prefix C0:F1:99.
        AddressServer addresses = new AddressServer().add("ch7", "C0:F1:99");
        int port = Host.PORT;
        // The stub runs on the port that start returns. The old value is restored in the finally
        // block so other tests are not affected.
        Host.PORT = addresses.start(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            Bundle meta = new Bundle();
            meta.putString("CP_CHANNELID", "ch7");
            // The channel metadata is set before the rig exists, so it is already present when the
            // service is created.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
            BleRig rig = new BleRig();
            // Polls up to 200 times, about four seconds in all, idling the looper and sleeping 20
            // ms each time, until the shared preferences file named after the package holds
            // net_address.
            for (int i = 0; i < 200 && !app.getSharedPreferences(app.getPackageName(), 0).contains("net_address"); i++) {
                BleRig.idle();
                Thread.sleep(20);
            }
            // Exactly one request was sent, with the channel id as its body.
            assertEquals("[{\"channelId\":\"ch7\"}]", addresses.requests().toString());
            rig.service.scanDevices(CPDevice.RUNING);
            rig.advertise("C0:F1:99:00:00:01", "Unnamed");
            // Both devices have the same name, so only the MAC prefix separates the one that is
            // reported from the one that is dropped.
            rig.advertise("C0:F1:98:00:00:01", "Unnamed");
            assertEquals("[found C0:F1:99:00:00:01 Unnamed]", rig.rec.all().toString());
        } finally {
            Host.PORT = port;
            addresses.stop();
        }
    }

    @Test
    public void sessionInTheBackgroundAnnouncesTheDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        // The launcher is the top task, so the app counts as being in the background.
        top.topActivity = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
        BleRig rig = new BleRig();
        rig.connect(CPDevice.RUNING, MAC, "HNKSPFAF1");
        // Waits just over two seconds of real time before the data frame arrives.
        Thread.sleep(2100);
        rig.notify("faf123003c006400324801f4cc");
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the most recent broadcast is checked.
        assertEquals("cn.lanbefen.action.connect.success", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void linkLostBeforeDiscoveryReportsDisconnected() {
        BleRig rig = new BleRig();
        rig.service.scanDevices(CPDevice.RUNING);
        rig.advertise(MAC, "HNKSPFAF1");
        rig.service.connectDevice("HNKSPFAF1", MAC);
        // The first and only GATT is used, because linkUp is never called: the link fails before
        // any services are discovered.
        BluetoothGatt gatt = org.robolectric.Shadows.shadowOf(rig.device(MAC)).getBluetoothGatts().get(0);
        org.robolectric.Shadows.shadowOf(gatt).getGattCallback()
                .onConnectionStateChange(gatt, BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(rig.rec.all().contains("state STATE_DISCONNECTED RUNING"));
    }

    @Test
    public void treadmillControlWritesFrames() {
        BleRig rig = new BleRig();
        rig.connect(CPDevice.RUNING, MAC, "HNKSPFAF1");
        // Advances the clock by 300 ms so the command the service schedules after connecting gets
        // written.
        BleRig.idleFor(300);
        assertEquals("faf1a32200c5", rig.written());
        rig.notify("faf120000f0008c8cc");
        rig.notify("faf1220258003201cc");
        // After these two device frames the service reports a maximum speed of 20.
        assertEquals(20.0f, rig.service.getMaxSpeed(), 0f);

        rig.service.setSpeed(6.5f);
        assertEquals("faf1a20000004101e4", rig.written());
        rig.service.setSpeed(25f);
        // 25 is above the maximum of 20, so the last write is still the 6.5 frame.
        assertEquals("out of range: nothing sent", "faf1a20000004101e4", rig.written());
        rig.service.setSlope(5);
        assertEquals("faf1a20005004101e9", rig.written());
        rig.service.setTime(30);
        assertEquals("faf1a2001e000001c1", rig.written());
        rig.service.setDistance(2.5f);
        assertEquals("faf1a20019000002bd", rig.written());
        rig.service.setCalorie(50);
        assertEquals("faf1a20032000003d7", rig.written());
        rig.service.setProgram(2, 30);
        assertEquals("faf1a2070800005203", rig.written());
        rig.service.setModel("02");
        assertEquals("faf1a20000000002a4", rig.written());
        rig.service.setOnOff(true);
        assertEquals("faf1a200000000f395", rig.written());
        rig.service.setDate();
        Calendar c = Calendar.getInstance();
        // Only the prefix is compared. Calendar.MONTH counts from zero, hence the +1, and the
        // remaining bytes change with the day and time.
        assertTrue(rig.written().startsWith(String.format("faf1a4%02x%02x", c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1)));
        assertTrue(rig.service.getData());
        // getData both returns true and writes a request frame.
        assertEquals("faf1a32300c6", rig.written());
        rig.notify("faf125010c110008003c006400320041000348cc"); // an offline record of 17 December
        // The whole event list is the failure message, so a mismatch shows what was actually
        // parsed.
        assertTrue(rig.rec.all().toString(), rig.rec.all().toString().contains("\"dataTime\":\"12-17\""));
    }

    @Test
    public void dampAndStepOnTheirDevices() {
        BleRig bike = new BleRig();
        // The bike rig uses the same MAC as the treadmill tests, but it has its own service and
        // GATT.
        bike.connect(CPDevice.RIDING, MAC, "HNKSPFAF0");
        bike.notify("faf022030000320101cc");
        bike.service.setDamp(2);
        assertEquals("faf0a20200003201d7", bike.written());

        BleRig ab = new BleRig();
        ab.connect(CPDevice.ABPOWER, "C0:F4:22:33:44:55", "HNKSPFAF4");
        // setStep is sent only to the AB device, which sits on its own rig and MAC.
        ab.service.setStep(100);
        assertEquals("faf4a200640000070d", ab.written());
    }

    @Test
    public void unknownModeCodeFromTheDevice() {
        BleRig rig = new BleRig();
        rig.connect(CPDevice.RUNING, MAC, "HNKSPFAF1");
        rig.notify("faf120000f0008c8cc");
        rig.notify("faf1220000004104cc"); // mode 04 is not a listed code
        rig.service.setSlope(5);
        assertEquals("sent as mode 30", "faf1a2000500413018", rig.written());
        rig.service.setSpeed(8f);
        // A later speed change keeps that substituted mode byte.
        assertEquals("faf1a2000500503027", rig.written());

        BleRig bike = new BleRig();
        bike.connect(CPDevice.RIDING, MAC, "HNKSPFAF0");
        bike.notify("faf022030000320401cc");
        // before can be null if nothing has been written yet; assertEquals handles that.
        String before = bike.written();
        ((IDampable) bike.service.getConnectManager().getDevice()).setDamp(2);
        assertEquals("nothing sent", before, bike.written());
    }

    @Test
    public void authenticationAnswersType30() {
        BleRig rig = new BleRig();
        rig.connect(CPDevice.RUNING, MAC, "HNKSPFAF1");
        rig.notify("faf130000000000000cc");
        // The reply to the type-30 frame is read straight from the last write.
        String answer = rig.written();
        assertTrue(answer, answer.startsWith("faf1b0"));
        // 22 hex digits means an 11-byte reply. The byte after the command byte must be odd.
        assertEquals(22, answer.length());
        assertEquals(1, Integer.parseInt(answer.substring(6, 8), 16) % 2);
    }

    @Test
    public void otaUpdateRunsToTheEnd() throws Exception {
        BleRig rig = new BleRig();
        rig.connect(CPDevice.RUNING, MAC, "HNKSPFAF1");
        File firmware = File.createTempFile("firmware", ".bin");
        // The image bytes count up from 0 to 94, so any block can be recognised by its values.
        byte[] image = new byte[95];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) i;
        }
        try (FileOutputStream out = new FileOutputStream(firmware)) {
            out.write(image);
        }
        // Nothing is idled between setUpdate and the queries, so the transfer has already finished
        // by the time setUpdate returns.
        rig.service.setUpdate(firmware.getPath());
        String info = rig.service.getUpdateInfo();
        assertTrue(info, info.startsWith("100;"));
        // The last write holds the image's final 15 bytes, 80 through 94.
        assertEquals("the last block", "505152535455565758595a5b5c5d5e", rig.written());
        // Asked again, the service reports no update.
        assertEquals("update over", null, rig.service.getUpdateInfo());
    }
}
