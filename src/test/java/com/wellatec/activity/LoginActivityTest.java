package com.wellatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import com.wellatec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts on its launcher, LoginActivity, under DRApplication, and shows the login form. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void launcherShowsLoginScreen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.wellatec");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

        assertFalse(activity.isFinishing());
        assertEquals("登录", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertNotNull(activity.findViewById(R.id.login_user_name_ev));
        assertNotNull(activity.findViewById(R.id.login_pass_word_ev));
    }
}
