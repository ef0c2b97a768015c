package com.wellatec.technology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellatec.R;
import com.wellatec.ServerTest;
import com.wellatec.activity.device.technology.ApplyBlessActivity;
import com.wellatec.activity.device.technology.CloudResourceActivity;
import com.wellatec.activity.device.technology.FountainReservationActivity;
import com.wellatec.activity.device.technology.ImageGridActivity;
import com.wellatec.activity.device.technology.MyOrderActivityTwo;
import com.wellatec.activity.device.technology.TechInteractionActivity;
import com.wellatec.activity.device.technology.TechnologyDetailActivity;
import com.wellatec.activity.me.MyTechnologyActivity;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.greendao.PushMessage;
import com.wellatec.greendao.PushMessageService;
import com.wellatec.model.User;
import com.utils.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;

/** J37–J39: blessing display, fountain reservation, cloud resources and my orders. */
public class TechnologyJobsTest extends ServerTest {

    /** Sets a date-time text view through its date and time pickers: tomorrow at the given time. */
    private static void pickTime(View view, int hour, int minute) {
        view.performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.onClick(date, DialogInterface.BUTTON_POSITIVE);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.onClick(time, DialogInterface.BUTTON_POSITIVE);
    }

    /** Answers a picker's result to the screen that started it for a result. */
    private static Intent answer(Activity activity, Class<?> picker, String key, Object value) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(picker.getName(), started.getComponent().getClassName());
        Intent data = new Intent();
        if (value instanceof ArrayList) {
            data.putStringArrayListExtra(key, (ArrayList<String>) value);
        } else {
            data.putExtra(key, (String) value);
        }
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, data);
        return started;
    }

    private static void chooseInDialog(int option) {
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
    }

    private JsonObject last(String table) {
        return server.store.table(table).get(server.store.table(table).size() - 1);
    }

    private File localFile(String name) throws Exception {
        File file = new File(Files.createTempDirectory("media").toFile(), name);
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    @Test
    public void blessingWithTextPictureAndCloudMusicIsSubmitted() throws Exception {
        User user = signIn();
        PushMessage push = new PushMessage(null, "本周六晚八点广场灯光秀", user.id, null, "technology", false, "2026-12-17", 0);
        PushMessageService.getService(RuntimeEnvironment.getApplication()).insert(push);
        TechInteractionActivity hub = Robolectric.buildActivity(TechInteractionActivity.class).setup().get();
        assertEquals("本周六晚八点广场灯光秀", ((TextView) hub.findViewById(R.id.message_tv)).getText().toString());
        hub.findViewById(R.id.tv_bless_glory).performClick();
        assertEquals(ApplyBlessActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

        ApplyBlessActivity apply = Robolectric.buildActivity(ApplyBlessActivity.class).setup().get();
        apply.findViewById(R.id.text_cb).performClick();
        apply.findViewById(R.id.picture_cb).performClick();
        apply.findViewById(R.id.music_cb).performClick();
        ((EditText) apply.findViewById(R.id.apply_less_content_et)).setText("新年快乐");
        // a local picture through the image selector, uploaded at once
        apply.findViewById(R.id.photo_add_iv).performClick();
        chooseInDialog(R.id.takepicture);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(localFile("photo.jpg").getPath());
        answer(apply, MultiImageSelectorActivity.class, "select_result", picked);
        Dialog upload = ShadowDialog.getLatestDialog();
        waitFor(() -> !upload.isShowing());
        // music from the cloud resources
        apply.findViewById(R.id.music_choose_iv).performClick();
        chooseInDialog(R.id.select_phone);
        Intent cloud = answer(apply, CloudResourceActivity.class, "path", "/upload/newyear.mp3");
        assertEquals(1, cloud.getIntExtra("type", -1));
        waitFor(() -> ReflectionHelpers.getField(apply, "typePrice") != null);
        pickTime(apply.findViewById(R.id.apply_bless_date_tv), 10, 0);
        pickTime(apply.findViewById(R.id.apply_bless_end_date_tv), 10, 30);
        // 30 minutes at 0.5 + 1 + 1 a minute
        assertEquals("￥75.0", ((TextView) apply.findViewById(R.id.price_tv)).getText().toString());

        apply.findViewById(R.id.tv_commit_ab).performClick();
        waitFor(apply::isFinishing);
        JsonObject bless = last("blesses");
        assertEquals("新年快乐", bless.get("content").getAsString());
        assertTrue(bless.get("image").getAsString().endsWith("photo.jpg"));
        assertEquals("/upload/newyear.mp3", bless.get("music").getAsString());
        assertEquals(1, bless.get("type").getAsInt());
        assertEquals("75.0", bless.get("cost").getAsString());
    }
}
