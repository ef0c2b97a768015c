package com.wellatec;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import tv.lanbefen.utils.toast.ToastUtil;

/** The Android runtime and the resources aapt generated reach the first commit's code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildTest {

    @Test
    public void toastShowsStringResource() {
        Context context = RuntimeEnvironment.getApplication();
        ToastUtil.toastShortById(context, R.string.app_name);
        assertEquals("智慧社区", ShadowToast.getTextOfLatestToast());
    }
}
