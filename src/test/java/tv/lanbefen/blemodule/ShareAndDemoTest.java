/*
 * Tests the AIDL sharing path and the demo connect screen against a rig-driven BLEService. The
 * first test makes BLEService bindable, builds a ShareServerService and calls it through
 * IShareServer both before and after the server's own bind completes. It then registers a client
 * service that is found by intent action, and checks that data is forwarded, that remote control
 * writes to the device, and that the shared state resets when the link drops. The second test
 * opens ConnectAct with and without a bindable service and follows scanning, the device list, a
 * dropped link, a reconnect, the screen finishing and its destruction.
 */
package tv.lanbefen.blemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import tv.lanbefen.ble.demo.ConnectAct;
import tv.lanbefen.blemodule.aidl.IShareServer;
import tv.lanbefen.blemodule.service.BLEService;
import tv.lanbefen.blemodule.service.ShareClientService;
import tv.lanbefen.blemodule.service.ShareServerService;
import tv.lanbefen.blemodule.type.CPDevice;
import tv.lanbefen.blemodule.util.DataCache;

/** Another app shares the device through the AIDL services; the demo screen connects one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareAndDemoTest {
    static final String MAC = "C0:F1:22:33:44:55";
    /**
     * The intent action the sharing server resolves to reach the other app's client service.
     */
    static final String CLIENT_ACTION = "com.example.sport.SHARE_CLIENT";

    private static void bindable(Application app, Class<?> service, android.os.IBinder binder) {
        // After this, a bindService call for that component connects to the given binder through
        // the shadow app.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service), binder);
    }

    @Test
    public void clientGetsStateAndDataAndControlsTheDevice() throws Exception {
        // Clears the static client reference so that a value left by an earlier test in the same
        // JVM does not carry over.
        ShareServerService.clientService = null;
        BleRig rig = new BleRig();
        rig.connect(CPDevice.RUNING, MAC, "HNKSPFAF1");
        // Only from here can a bind to BLEService reach the rig's service.
        bindable(rig.app, BLEService.class, rig.service.onBind(null));

        ShareServerService server = Robolectric.buildService(ShareServerService.class).create().get();
        // Within one process, asInterface hands back the local stub, so these calls run directly
        // with no marshalling.
        IShareServer share = IShareServer.Stub.asInterface(server.onBind(new Intent()));
        // asked before its own bind to the BLE service has connected
        assertEquals(-1, share.getMaxSpeed(), 0);
        // While the bind is still pending, the device type reads 0.
        assertEquals(0, share.getDeviceType());
        // Idling lets the server's bind to BLEService complete.
        BleRig.idle();

        // The other app's client service answers its action.
        ShareClientService client = Robolectric.buildService(ShareClientService.class).create().get();
        BleRig.Recorder remote = new BleRig.Recorder();
        client.addCallBack(remote);
        ComponentName clientName = new ComponentName("com.example.sport", "com.example.sport.ClientService");
        // The package manager now resolves CLIENT_ACTION to this component, and binding it returns
        // the client's binder.
        shadowOf(rig.app.getPackageManager()).addServiceIfNotPresent(clientName);
        shadowOf(rig.app.getPackageManager()).addIntentFilterForService(clientName, new IntentFilter(CLIENT_ACTION));
        shadowOf(rig.app).setComponentNameAndServiceForBindService(clientName, client.onBind(new Intent(CLIENT_ACTION)));
        share.registerService(CLIENT_ACTION);
        // Idling lets the server's bind to the client service complete.
        BleRig.idle();

        rig.notify("faf123003c006400324801f4cc");
        // A frame notified on the rig reaches the remote recorder through the server and the
        // client.
        assertTrue(remote.all().toString(), remote.all().contains("run STEP=500"));
        assertEquals(2, share.getDeviceType());
        assertEquals(MAC, share.getDeviceAddress());
        // DataCache.userinfo is a static field, so the value is visible through the shared
        // interface.
        DataCache.userinfo = "{\"id\":7}";
        assertEquals("{\"id\":7}", share.getUserInfo(0));

        share.setOnOff(true);
        // A command sent through the shared interface produces the same bytes as calling the
        // service directly.
        assertEquals("faf1a200000000f395", rig.written());

        rig.callback.onConnectionStateChange(rig.gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(remote.all().contains("state STATE_DISCONNECTED RUNING"));
        // After the drop, the shared device type and address are reset to 0 and null.
        assertEquals(0, share.getDeviceType());
        assertEquals(null, share.getDeviceAddress());
    }

    @Test
    public void demoScreenScansListsAndConnects() {
        BleRig rig = new BleRig();
        Intent running = new Intent(rig.app, ConnectAct.class).putExtra("device", 2);
        // a screen whose bind gave it no service scans nothing
        Robolectric.buildActivity(ConnectAct.class, running).setup().get().findViewById(tv.lanbefen.connect.R.id.search).performClick();
        // From here on, a screen's bind reaches the rig's service.
        bindable(rig.app, BLEService.class, rig.service.onBind(null));
        ActivityController<ConnectAct> c = Robolectric.buildActivity(ConnectAct.class, running).setup();
        // Idling lets the new screen's bind connect before it is used.
        BleRig.idle();
        ConnectAct act = c.get();

        act.findViewById(tv.lanbefen.connect.R.id.search).performClick();
        rig.advertise(MAC, "HNKSPFAF1");
        ListView list = act.findViewById(tv.lanbefen.connect.R.id.listview);
        // One advertisement gives one row in the list.
        assertEquals(1, list.getAdapter().getCount());

        // the first link drops: the list empties
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        List<BluetoothGatt> gatts = shadowOf(rig.device(MAC)).getBluetoothGatts();
        BluetoothGatt dropped = gatts.get(gatts.size() - 1);
        shadowOf(dropped).getGattCallback().onConnectionStateChange(dropped, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        BleRig.idle();
        // A dropped link leaves the list empty.
        assertEquals(0, list.getCount());

        act.findViewById(tv.lanbefen.connect.R.id.search).performClick();
        rig.advertise(MAC, "HNKSPFAF1");
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // This time the link comes up with services discovered.
        rig.linkUp(MAC);
        // A completed connection finishes the screen and sends the connect broadcast.
        assertTrue(act.isFinishing());
        assertEquals("tv.lanbefen.ble.connect", shadowOf(rig.app).getBroadcastIntents().get(0).getAction());

        // once closed, the screen hears the service no more
        c.destroy();
        // The scan is started on the service directly, because the destroyed screen can no longer
        // start one.
        rig.service.scanDevices(CPDevice.RUNING);
        rig.advertise("C0:F1:22:33:44:66", "HNKSPFAF1");
        assertEquals(0, list.getAdapter().getCount());
        // Exactly one service connection has been unbound, the one belonging to the destroyed
        // screen.
        assertEquals(1, shadowOf(rig.app).getUnboundServiceConnections().size());
    }
}
