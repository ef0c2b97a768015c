/*
 * Checks the app's entry screen: the package's launch intent must name LoginActivity, which is
 * then built and set up under Robolectric. The texts a user would see are gathered from its
 * window's view tree, printed with the server's port, and must equal the expected list exactly and
 * in order.
 */
package com.wellatec.start;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatec.ServerTest;
import com.wellatec.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The start (README): the stand-in servers on this machine, then the app's launcher activity under
 * Robolectric, and what its screen shows.
 */
public class StartTest extends ServerTest {

    @Test
    public void launcherShowsLoginScreen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.wellatec");
        // The launch intent comes from the manifest's launcher entry, so this fails if another
        // activity becomes the launcher; the same intent then starts the activity.
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = (LoginActivity) Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

        List<String> texts = new ArrayList<>();
        visibleTexts(login.getWindow().getDecorView(), texts);
        System.out.println("stand-in servers on http://127.0.0.1:" + server.port() + "; "
                + launch.getComponent().getShortClassName() + " shows: " + String.join(" | ", texts));

        // The list follows a depth-first walk of the view tree, so the same word can appear twice,
        // and reordering the layout fails the test.
        assertEquals(List.of("登录", "请输入手机号", "请输入密码（不少于6位）", "记住密码", "登录", "注册", "忘记密码", "游客登录"), texts);
    }

    /** The texts a person sees: each shown text view's text, or its hint while it is empty. */
    private static void visibleTexts(View view, List<String> into) {
        // A hidden or gone view drops its whole subtree, so texts inside an invisible container
        // are never listed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Buttons, checkboxes and edit fields are TextViews too, so an empty input adds its
            // hint instead of nothing.
            CharSequence shown = text.length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                into.add(shown.toString());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
