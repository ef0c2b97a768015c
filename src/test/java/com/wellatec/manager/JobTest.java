package com.wellatec.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellatec.R;
import com.wellatec.ServerTest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** What the manager-area job tests share: following the screens a tap starts, list rows, dialogs, pickers. */
public abstract class JobTest extends ServerTest {

    /** Signs the seeded member in and forgets the screens the login started. */
    protected void signedIn() throws InterruptedException {
        signIn();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drained
        }
    }

    /** Waits for the screen the activity starts and starts it with the same intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Row i of a pull-to-refresh list, once the replies have filled it (row views bind their clicks). */
    static View row(Activity activity, int i) throws InterruptedException {
        PullToRefreshListView list = activity.findViewById(R.id.base_listview);
        ListAdapter adapter = list.getRefreshableView().getAdapter();
        int headers = list.getRefreshableView().getHeaderViewsCount();
        waitFor(() -> adapter.getCount() > headers + i + list.getRefreshableView().getFooterViewsCount());
        return shown(activity, i);
    }

    /** Row i as the list binds it now. */
    static View shown(Activity activity, int i) {
        PullToRefreshListView list = activity.findViewById(R.id.base_listview);
        int headers = list.getRefreshableView().getHeaderViewsCount();
        return list.getRefreshableView().getAdapter().getView(headers + i, null, list.getRefreshableView());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Every text the latest dialog shows. */
    static String dialogText() {
        StringBuilder out = new StringBuilder();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Picks tomorrow at the given hour in the date and time pickers the view opens. */
    static void pickTomorrow(View view, int hour) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        view.performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
