/*
 * Smoke-tests resources and activities under Robolectric. One test inflates every generated layout
 * id into a plain host activity. The other signs in through ServerTest and then creates each
 * activity the manifest declares. Both collect failures in a list and compare it with an empty
 * one, so a single run names every broken layout or screen rather than stopping at the first.
 */
package com.wellatec;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Every layout inflates, and every activity of the manifest is created with no missing resource or class. */
public class ScreensTest extends ServerTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> broken = new ArrayList<>();
        for (Field layout : R.layout.class.getFields()) {
            try {
                // Each R.layout field is a static int, read with getInt(null); the FrameLayout
                // parent with attach set to true lets the root's layout parameters resolve as they
                // would in a real container.
                LayoutInflater.from(host).inflate(layout.getInt(null), new FrameLayout(host), true);
            } catch (RuntimeException e) {
                broken.add(layout.getName() + ": " + e);
            }
        }
        assertEquals(new ArrayList<String>(), broken);
    }

    @Test
    public void everyActivityIsCreated() throws Exception {
        // Signing in first puts a user in DRApplication, so each screen is created in the
        // logged-in state.
        signIn();
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.wellatec", PackageManager.GET_ACTIVITIES).activities;
        List<String> broken = new ArrayList<>();
        for (ActivityInfo info : activities) {
            try {
                Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).setup();
            } catch (Throwable e) {
                // a screen that needs its opener's extras may stop on them; a missing part may not
                for (Throwable t = e; t != null; t = t.getCause()) {
                    // Walks the cause chain, since setup may wrap the real error in other
                    // exceptions; only these kinds count, and the break keeps it to one entry per
                    // activity.
                    if (t instanceof Resources.NotFoundException || t instanceof InflateException
                            || t instanceof ClassCastException || t instanceof LinkageError
                            || t instanceof ClassNotFoundException) {
                        broken.add(info.name + ": " + t);
                        break;
                    }
                }
            }
        }
        assertEquals(new ArrayList<String>(), broken);
    }
}
