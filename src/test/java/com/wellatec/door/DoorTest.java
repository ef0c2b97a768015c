package com.wellatec.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.talvelio.api.lling.LLingOpenDoorHandler;
import com.wellatec.R;
import com.wellatec.ServerTest;
import com.wellatec.activity.InputTextActivity;
import com.wellatec.activity.MainActivity;
import com.wellatec.activity.device.door.DoorActivity;
import com.wellatec.activity.device.door.DoorHistoryActivity;
import com.wellatec.activity.device.door.DoorQcodeActivity;
import com.wellatec.activity.device.door.QCodeHistoryActivity;
import com.wellatec.activity.device.door.QcodeGeneratorActivity;
import com.wellatec.network.DRApplication;
import com.wellatec.stub.DoorController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.List;

/** J31–J33: opening the door, visitor QR codes, door and QR history. */
public class DoorTest extends ServerTest {

    private DoorController controller;

    @Before
    public void startController() throws Exception {
        controller = DoorController.start(server.store, 0);
        LLingOpenDoorHandler.PORT = controller.getPort();
    }

    @After
    public void stopController() throws Exception {
        controller.close();
    }

    /** Signs in, lets the main screen fetch the keys, and answers what the home tile opens. */
    private Intent openFromHome(int tile) throws InterruptedException {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> DRApplication.getInstance().getDoorConfig() != null);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the sign-in started
        }
        main.findViewById(tile).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        return next[0];
    }

    private List<JsonObject> opens(String type) {
        return server.store.where("accessRecords", row -> type.equals(row.get("operationType").getAsString()));
    }

    @Test
    public void openDoorFromHomeTile() throws Exception {
        Intent intent = openFromHome(R.id.home_door_iv);
        assertEquals(DoorActivity.class.getName(), intent.getComponent().getClassName());
        DoorActivity door = Robolectric.buildActivity(DoorActivity.class, intent).setup().get();

        door.findViewById(R.id.open).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> opens("1").size() == 1);
        // the controller got the decoded key and opened door A1; the answer closed the tips
        assertEquals("1234", controller.commands.get(0).getAsJsonArray("keys").get(0).getAsString());
        assertEquals("A1", opens("1").get(0).get("systemId").getAsString());
        assertEquals("m1", opens("1").get(0).get("memberId").getAsString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refusedKeyIsNotRecordedAndNoDoorsGivesTip() throws Exception {
        DoorActivity door = Robolectric.buildActivity(DoorActivity.class, openFromHome(R.id.home_door_iv)).setup().get();
        // the door's key changed since the app fetched its keys
        server.store.first("doors", "recode", "A1").addProperty("key", "9999");
        door.findViewById(R.id.open).performClick();
        waitFor(() -> controller.commands.size() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(controller.opened.isEmpty());
        assertTrue(opens("1").isEmpty());

        // a community without doors: no buttons, a tip
        DRApplication.getInstance().setDoorConfig(null);
        Robolectric.buildActivity(DoorActivity.class).setup();
        assertEquals("抱歉，您小区暂时没有门禁设备", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shakeOpensOnlyWhileOnTheDoorScreen() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        ActivityController<DoorActivity> door = Robolectric.buildActivity(DoorActivity.class, openFromHome(R.id.home_door_iv)).setup();
        door.get().findViewById(R.id.toggle).performClick();

        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setTimestamp(1).setValues(new float[]{25, 0, 9.8f}).build());
        waitFor(() -> opens("2").size() == 1);

        door.pause().stop().destroy();
        Thread.sleep(1100);
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setTimestamp(2).setValues(new float[]{25, 0, 9.8f}).build());
        Thread.sleep(500);
        waitFor(() -> true);
        assertEquals(1, controller.commands.size());
    }
}
