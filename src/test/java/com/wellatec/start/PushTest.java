/*
 * Drives the app's push handling against the stub server from ServerTest. Each test first signs
 * the member in and builds the main tabs. It then broadcasts a message-received intent shaped like
 * the push SDK's and drains the main looper. Only after that does it check screens, stored
 * messages and shared preferences. Messages are sorted by the type field of the extras JSON, and
 * stored() reads them back for member m1.
 */
package com.wellatec.start;

import static com.wellatec.start.StartJobsTest.nextStarted;
import static com.wellatec.start.StartJobsTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellatec.R;
import com.wellatec.ServerTest;
import com.wellatec.activity.LoginActivity;
import com.wellatec.activity.MainActivity;
import com.wellatec.activity.NoticeDialogActivity;
import com.wellatec.activity.message.MessageActivity;
import com.wellatec.activity.message.MessageListActivity;
import com.wellatec.dialog.NoticeDialog;
import com.wellatec.greendao.PushMessage;
import com.wellatec.greendao.PushMessageService;
import com.wellatec.utils.SharePreHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** Push messages, handed to the app as the push SDK does, with the member signed in on the main tabs. */
public class PushTest extends ServerTest {

    /**
     * Main tabs built after sign-in: the dynamic test reads its badge icon, and the kick test
     * checks that it finishes once the login screen is created.
     */
    private MainActivity main;

    @Before
    public void openMainTabs() throws Exception {
        signIn();
        // signIn leaves the intent for the main tabs queued, so it is popped here and later
        // nextStarted calls see only what each test triggers.
        nextStarted();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Sends a message-received broadcast with the message text and extras such as
     * {"type":"notice"} for type notice, then runs the main looper so the receiver's work has
     * happened before the caller asserts.
     */
    private static void push(String text, String type) {
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        // An intent that carries a category reaches only receivers whose filter lists that
        // category.
        intent.addCategory("com.wellatec");
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, text);
        intent.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"" + type + "\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, so idling it runs the receiver and anything
        // it posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads every stored message of member m1 whose type is in the one-element array.
     */
    private static List<PushMessage> stored(String type) {
        return PushMessageService.getService(RuntimeEnvironment.getApplication()).getAllMessage("m1", new String[]{type});
    }

    @Test
    public void messageCentreListsPushesByType() {
        push("本月水费已缴清", "life_service");

        MessageActivity centre = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView rows = ((PullToRefreshListView) centre.findViewById(R.id.base_listview)).getRefreshableView();
        View row = rows.getAdapter().getView(1, null, rows); // the list's header comes first
        assertEquals("本月水费已缴清", ((TextView) row.findViewById(R.id.message_item_name_tv)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.message_tag_iv).getVisibility());
        row.performClick();
        Intent toList = nextStarted();
        assertEquals(MessageListActivity.class.getName(), toList.getComponent().getClassName());

        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class, toList).setup().get();
        ListView messages = ((PullToRefreshListView) list.findViewById(R.id.base_listview)).getRefreshableView();
        assertEquals(1 + 2, messages.getAdapter().getCount()); // with the refresh header and footer
        View item = messages.getAdapter().getView(1, null, messages);
        item.findViewById(R.id.message_list_item_lt).performClick();
        // Tapping the row body marks the one life_service message as read in storage.
        assertTrue(stored("life_service").get(0).getIsRead());
        item.findViewById(R.id.message_item_delete_btn).performClick();
        // Delete removes it from storage, and the adapter drops back to just the refresh header
        // and footer.
        assertTrue(stored("life_service").isEmpty());
        assertEquals(2, messages.getAdapter().getCount());
    }

    @Test
    public void noticeShowsEachMessageAndDynamicSetsTheBadge() {
        push("明天停水", "notice");
        NoticeDialog notice = (NoticeDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("明天停水", ((TextView) notice.findViewById(R.id.notice_content)).getText().toString());
        push("后天停电", "notice");
        assertEquals("后天停电", ((TextView) notice.findViewById(R.id.notice_content)).getText().toString());

        // Tab 0 is selected first so the right-side icon checked below is on the shown tab.
        tab(main, 0);
        push("新动态", "dynamic");
        // A dynamic push both sets a flag in shared preferences and swaps the icon to
        // my_dynamic_icon2.
        assertTrue(SharePreHelper.getIns().getDynamic());
        assertEquals(R.mipmap.my_dynamic_icon2,
                shadowOf(((ImageView) main.findViewById(R.id.right_iv)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void kickEndsOnTheLoginScreen() {
        push("您的账号已在其他设备登录", "kick");
        // A kick starts a separate notice activity instead of a dialog over the current screen.
        Intent toNotice = nextStarted();
        assertEquals(NoticeDialogActivity.class.getName(), toNotice.getComponent().getClassName());

        NoticeDialogActivity notice = Robolectric.buildActivity(NoticeDialogActivity.class, toNotice).setup().get();
        assertEquals("您的账号已在其他设备登录", ((TextView) notice.findViewById(R.id.notice_content)).getText().toString());
        // Closing the notice starts the login screen.
        notice.findViewById(R.id.close_iv).performClick();
        Intent toLogin = nextStarted();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // Main only finishes once the login activity is actually created, so building it is what
        // closes both main and the notice.
        assertFalse(main.isFinishing());
        Robolectric.buildActivity(LoginActivity.class, toLogin).setup();
        assertTrue(main.isFinishing());
        assertTrue(notice.isFinishing());
    }
}
