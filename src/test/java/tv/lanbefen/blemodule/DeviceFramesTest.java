/*
 * Runs hex frames directly through device objects built by DeviceFactory, with no BLE link, and
 * checks the sport values they report to a Recorder. parse feeds each frame to sportData in order,
 * calls recycler, and returns the recorded lines. The tests cover each family's field mapping,
 * frames with an unknown command, the treadmill dropping speeds above its maximum, and command
 * frames written with whole hex bytes for the index and checksum.
 */
package tv.lanbefen.blemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import tv.lanbefen.blemodule.device.BaseDevice;
import tv.lanbefen.blemodule.device.DeviceFactory;
import tv.lanbefen.blemodule.device.RidingDevice_V2;
import tv.lanbefen.blemodule.type.CPDevice;
import tv.lanbefen.blemodule.util.BLEValueUtil;

/** Frames of each device family become sport values. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceFramesTest {

    private List<String> parse(CPDevice type, String... frames) {
        BleRig.Recorder rec = new BleRig.Recorder();
        // Each call builds a new device with its own recorder, so no events or counts carry over
        // between calls.
        BaseDevice device = DeviceFactory.createDevice(type, RuntimeEnvironment.getApplication(), rec);
        for (String f : frames) {
            device.sportData(f);
        }
        // recycler is called only after every frame has been fed in. The events are read
        // afterwards.
        device.recycler();
        return rec.all();
    }

    private static void has(List<String> events, String... expected) {
        // Checks that the expected lines are a subset of the events. On failure the message shows
        // the full list.
        assertTrue(events.toString(), events.containsAll(Arrays.asList(expected)));
    }

    @Test
    public void eachFamily() {
        // The plain RIDING family is fed bare frames without the faf header that the other
        // families use.
        has(parse(CPDevice.RIDING, "0000000000003c0041", "0000000000003d003c"), "ride SPEED=6.5", "ride TIME=01:00");
        has(parse(CPDevice.RIDING_V1, "faf50c21003c00640032004148cc0d", "fa28baa13e19747d0b25"), "ride DEVICETIME=12-31-23-59",
                "ride TIME=01:00", "ride DISTANCE=1.0", "ride CALORIE=5.0", "ride SPEED=6.5", "ride PULSE=72");
        has(parse(CPDevice.RIDING_V2, "faf023003c006400320041034801cc"),
                "ride TIME=01:00", "ride SPEED=6.5", "ride DAMP=3", "ride PULSE=72", "ride MODEL=1");
        has(parse(CPDevice.RIDING_V3, "faf023003c0064003248000000cc"), "ride TIME=01:00", "ride DISTANCE=10.0", "ride CALORIE=50", "ride PULSE=72");
        // Each jumping frame is a single byte.
        List<String> jumps = parse(CPDevice.JUMPING, "01", "02", "03");
        has(jumps, "jump STEP=1", "jump STEP=2");
        assertTrue("the first notification only arms the count", !jumps.contains("jump STEP=3"));
        // The space only splits the literal for readability. replace removes it, so the device
        // gets one 26-digit hex string.
        has(parse(CPDevice.SHAKING, "faf323003c0064000048 01f4cc".replace(" ", "")), "shake TIME=01:00", "shake STEP=500", "shake PULSE=72");
        has(parse(CPDevice.ABPOWER, "faf422003c000501cc"), "ab MODEL=01", "ab SPEED=5", "ab TIME=01:00");
        has(parse(CPDevice.EMPOWER, "faf523003c006400324801f4cc"), "em TIME=01:00", "em DISTANCE=10.0", "em CALORIE=50", "em PULSE=72", "em STEP=500");
    }

    @Test
    public void unknownCommandIsDropped() {
        // families[i] goes with frames[i], and every frame carries command byte 99 under that
        // family's header.
        CPDevice[] families = {CPDevice.RUNING, CPDevice.SHAKING, CPDevice.ABPOWER, CPDevice.EMPOWER};
        String[] frames = {"faf199000000cc", "faf399000000cc", "faf499000000cc", "faf599000000cc"};
        for (int i = 0; i < families.length; i++) {
            List<String> events = parse(families[i], frames[i]);
            // a device's own 3 s speed timer may fire before the frame is read
            events.removeIf(e -> e.endsWith(" SPEED=0"));
            assertEquals("[]", events.toString());
        }
    }

    @Test
    public void treadmillDropsSpeedsAboveItsMax() {
        List<String> events = parse(CPDevice.RUNING, "faf120000f000864cc", // max speed 10.0
                "faf1220064006502cc", "faf1220000006502cc", "faf1220005006510cc", // 10.1 in frame types 2, 22, 36
                "faf1220000006402cc"); // 10.0
        // The 10.1 frames still report their distance and slope. Only the speed is dropped.
        has(events, "run DISTANCE=10.0", "run SLOPE=5", "run SPEED=10.0");
        assertTrue(events.toString(), !events.contains("run SPEED=10.1"));
    }

    @Test
    public void commandFramesKeepWholeBytes() {
        // The checksum works on hex pairs: 01 and 02 give 03.
        assertEquals("03", BLEValueUtil.getCheckValue("0102"));

        // Sets the global Contans.isBle to 0 before the device is created.
        Contans.isBle = 0;
        RidingDevice_V2 bike = (RidingDevice_V2) DeviceFactory.createDevice(CPDevice.RIDING_V2,
                RuntimeEnvironment.getApplication(), new BleRig.Recorder());
        // A bare service holding only the write characteristic stands in for the GATT. It is
        // handed to the bike under the RIDING_SERVICE_V2 key, so a command ends up as the
        // characteristic's value.
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(RidingDevice_V2.RIDING_SERVICE_V2),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BleRig.WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(write);
        HashMap<String, BluetoothGattService> services = new HashMap<>();
        services.put(RidingDevice_V2.RIDING_SERVICE_V2, service);
        bike.setServices(services);
        // the record index is four hex digits and the checksum one byte, also past 9 and past 72
        bike.requestOffLineData(10);
        // The index 10 is written as 000a.
        assertEquals("faf505b2000ac10d", BleRig.hex(write.getValue()));
        bike.removeOffLineData(80);
        // The index 80 is written as 0050.
        assertEquals("faf505b10050060d", BleRig.hex(write.getValue()));
    }
}
