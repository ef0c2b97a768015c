package com.wellatec.activity.device.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.model.User;
import com.wellatec.network.DRApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tv.lanbefen.blemodule.service.BLEService;

/** The rope screen starts on the bound BLE service, its header and its layout. */
@RunWith(RobolectricTestRunner.class)
public class RopeActivityTest {

    @Test
    public void ropeScreenStartsDisconnected() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        User user = new User();
        user.id = "7";
        DRApplication.getInstance().setUser(user);
        BLEService service = Robolectric.buildService(BLEService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BLEService.class), service.onBind(new Intent(app, BLEService.class)));

        ActivityController<RopeActivity> controller = Robolectric.buildActivity(RopeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        RopeActivity activity = controller.get();

        assertFalse(activity.isFinishing());
        assertEquals("跳绳", activity.titleView.getText().toString());
        assertTrue(activity.findViewById(R.id.control).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tips).getVisibility());
        assertEquals("无对战方", ((TextView) activity.findViewById(R.id.phone_number)).getText().toString());
        controller.pause().stop().destroy();
    }
}
