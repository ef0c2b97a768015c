/*
 * Exercises the start-up flows against the stub server held by ServerTest: login checks and
 * failures, signing in and registering the push token, and registering or resetting a password
 * with an SMS code. It also covers member data with city and village pickers, visitor access, the
 * home grid and grants, and the me tab. Helpers drive views directly: type sets text, tab clicks a
 * tab and idles the looper, pick runs a picker to get its result, and sendCode reads the code from
 * the stub's SMS. Replies come from another thread, so their effects are polled with waitFor.
 */
package com.wellatec.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.wellatec.R;
import com.wellatec.ServerTest;
import com.wellatec.activity.DataActivity;
import com.wellatec.activity.LoginActivity;
import com.wellatec.activity.MainActivity;
import com.wellatec.activity.RegisterActivity;
import com.wellatec.activity.device.GrantDialog;
import com.wellatec.activity.device.door.DoorActivity;
import com.wellatec.activity.device.smartlife.SmartLifeActivity;
import com.wellatec.activity.device.sport.SportMainActivity;
import com.wellatec.activity.device.technology.TechInteractionActivity;
import com.wellatec.activity.love.LoveActivity;
import com.wellatec.activity.manager.ManagerActivity;
import com.wellatec.activity.security.FaceListActivity;
import com.wellatec.activity.security.SecurityActivity;
import com.wellatec.dialog.ExitDialog;
import com.wellatec.model.User;
import com.wellatec.network.DRApplication;
import com.wellatec.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.jpush.android.api.JPushInterface;

/** The start jobs: log in, register and reset the password with an SMS code, visitor, main tabs. */
public class StartJobsTest extends ServerTest {

    @Test
    public void memberLogsInToMainTabs() throws Exception {
        User user = signIn();

        assertEquals("m1", user.id);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The device row is written by an asynchronous call, so the stub store is polled until a
        // devices row for m1 exists, and its token must equal the push SDK's registration id.
        waitFor(() -> server.store.first("devices", "memberId", "m1") != null);
        assertEquals(JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()),
                server.store.first("devices", "memberId", "m1").get("token").getAsString());
    }

    @Test
    public void loginShowsHintsAndTheServersMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Empty fields are checked on the device in order, phone first, then password, and each
        // failed click only shows a toast.
        login.findViewById(R.id.login).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_user_name_ev, "zhangsan");
        login.findViewById(R.id.login).performClick();
        assertEquals("请输入密码（不少于6位）", ShadowToast.getTextOfLatestToast());

        // With a password the stub rejects, the server's message becomes the toast, no user is
        // stored, and login stays open.
        type(login, R.id.login_pass_word_ev, "111111");
        login.findViewById(R.id.login).performClick();
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(DRApplication.getInstance().getUser_2());
        assertFalse(login.isFinishing());
    }

    @Test
    public void serverDownBackTwiceStillExitsAndLoginSaysItFailed() throws Exception {
        signIn();
        nextStarted();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the server stopped, two back presses still finish main and clear the user, so
        // exiting does not depend on a reply.
        server.stop();
        main.onBackPressed();
        main.onBackPressed();
        waitFor(main::isFinishing);
        assertNull(DRApplication.getInstance().getUser_2());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_user_name_ev, "zhangsan");
        type(login, R.id.login_pass_word_ev, "123456");
        // Login against the stopped server shows the generic failure toast rather than a server
        // message.
        login.findViewById(R.id.login).performClick();
        waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerWithSmsCodeThenLogIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_register_btn).performClick();
        Intent toRegister = nextStarted();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        // sendCode returns the six-digit code from the stub's SMS, and the code button then counts
        // down from 60 seconds while disabled.
        String code = sendCode(register, "13900000002");
        TextView timer = (TextView) register.findViewById(R.id.register_code_tv);
        assertEquals("60秒后重发", timer.getText().toString());
        assertFalse(timer.isEnabled());
        // Advancing the main looper's clock by 60 seconds runs the countdown to its end and
        // enables the button again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新发送", timer.getText().toString());
        assertTrue(timer.isEnabled());

        // submit keeps clicking until the code is accepted, and registration then opens
        // DataActivity.
        submit(register, code, "abcdef");
        Intent toData = nextStarted();
        assertEquals(DataActivity.class.getName(), toData.getComponent().getClassName());
        DataActivity data = Robolectric.buildActivity(DataActivity.class, toData).setup().get();
        data.findViewById(R.id.data_city_lt).performClick();
        Intent toCity = nextStarted();
        // pick(toCity, 0, 0) taps row 0 of the first list and row 0 of the next, then returns the
        // picker's result intent, which receiveResult hands back to the data screen.
        shadowOf(data).receiveResult(toCity, Activity.RESULT_OK, pick(toCity, 0, 0)); // 重庆, 渝北区
        data.findViewById(R.id.data_village_lt).performClick();
        Intent toVillage = nextStarted();
        // The village picker is opened with the picked city's areaId, which is 5001 for that first
        // pick.
        assertEquals("5001", toVillage.getStringExtra("areaId"));
        shadowOf(data).receiveResult(toVillage, Activity.RESULT_OK, pick(toVillage, 0)); // 阳光花园
        data.findViewById(R.id.data_gender_tv).performClick();
        // Picks position 1 in the gender dialog, which is stored as gender 1.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        type(data, R.id.data_name_et, "李四");
        type(data, R.id.data_mobile_et, "13900000003");
        type(data, R.id.data_address_et, "2-1-101");
        type(data, R.id.data_height_et, "160");
        type(data, R.id.data_weight_et, "50");
        data.findViewById(R.id.data_btn).performClick();
        // Saving goes through the server, and the screen finishes once the reply arrives.
        waitFor(data::isFinishing);

        JsonObject row = server.store.first("members", "username", "13900000002");
        assertEquals("abcdef", row.get("password").getAsString());
        // The fields are joined with slashes so one assertion shows every mismatch; c1 is the
        // community of the picked village.
        assertEquals("5001/c1/1/李四/13900000003/2-1-101/160/50", row.get("areaId").getAsString() + "/"
                + row.get("communityId").getAsString() + "/" + row.get("gender").getAsInt() + "/" + row.get("name").getAsString()
                + "/" + row.get("mobile").getAsString() + "/" + row.get("doorNum").getAsString() + "/"
                + row.get("height").getAsString() + "/" + row.get("weight").getAsString());
        // Results are passed back by hand: the data screen's result finishes register, and
        // register's result puts the phone into the login field.
        shadowOf(register).receiveResult(toData, Activity.RESULT_OK, shadowOf(data).getResultIntent());
        assertTrue(register.isFinishing());
        shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        assertEquals("13900000002", ((EditText) login.findViewById(R.id.login_user_name_ev)).getText().toString());

        type(login, R.id.login_pass_word_ev, "abcdef");
        login.findViewById(R.id.login).performClick();
        // Waiting for the new member's device row shows that login has completed before the stored
        // user is checked.
        waitFor(() -> server.store.first("devices", "memberId", row.get("memberId").getAsString()) != null);
        assertEquals(row.get("memberId").getAsString(), DRApplication.getInstance().getUser_2().id);
    }

    @Test
    public void anotherCityClearsTheVillagePicked() throws Exception {
        // The credentials are given as extras, so the data screen opens without going through
        // registration.
        DataActivity data = Robolectric.buildActivity(DataActivity.class,
                new Intent().putExtra("userName", "13900000002").putExtra("password", "abcdef")).setup().get();
        data.findViewById(R.id.data_city_lt).performClick();
        Intent toCity = nextStarted();
        shadowOf(data).receiveResult(toCity, Activity.RESULT_OK, pick(toCity, 0, 0)); // 重庆, 渝北区
        data.findViewById(R.id.data_village_lt).performClick();
        Intent toVillage = nextStarted();
        shadowOf(data).receiveResult(toVillage, Activity.RESULT_OK, pick(toVillage, 0)); // 阳光花园
        data.findViewById(R.id.data_city_lt).performClick();
        toCity = nextStarted();
        // Picking another city must clear the village picked for the first one.
        shadowOf(data).receiveResult(toCity, Activity.RESULT_OK, pick(toCity, 1, 0)); // 广东, 深圳市

        assertEquals("", ((TextView) data.findViewById(R.id.data_village_tv)).getText().toString());
        data.findViewById(R.id.data_btn).performClick();
        // With no village, saving stops at the client-side prompt.
        assertEquals("请选择小区", ShadowToast.getTextOfLatestToast());
        assertTrue(data.findViewById(R.id.data_btn).isEnabled()); // nothing was sent
    }

    @Test
    public void resetPasswordWithSmsCodeThenLogIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_forget_tv).performClick();
        // The forget-password link opens RegisterActivity again, this time for a reset, which
        // finishes on success.
        RegisterActivity reset = Robolectric.buildActivity(RegisterActivity.class, nextStarted()).setup().get();
        submit(reset, sendCode(reset, "13800000001"), "654321");
        waitFor(reset::isFinishing);
        assertEquals("成功", ShadowToast.getTextOfLatestToast());

        // by the registered mobile
        type(login, R.id.login_user_name_ev, "13800000001");
        type(login, R.id.login_pass_word_ev, "654321");
        login.findViewById(R.id.login).performClick();
        waitFor(() -> server.store.first("devices", "memberId", "m1") != null);
        assertEquals("m1", DRApplication.getInstance().getUser_2().id);
    }

    @Test
    public void codeGoesOnlyToTheRightPhoneAndMustMatch() throws Exception {
        // Extra type 0 opens registration and type 1 opens reset, as the toasts below show. A
        // phone already registered can't register again, an unknown phone can't reset, and neither
        // one gets an SMS.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("type", 0)).setup().get();
        type(register, R.id.register_telephone_et, "13800000001");
        register.findViewById(R.id.register_code_tv).performClick();
        waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        RegisterActivity reset = Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("type", 1)).setup().get();
        type(reset, R.id.register_telephone_et, "13900000009");
        reset.findViewById(R.id.register_code_tv).performClick();
        waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.lastSms.isEmpty());

        // After a successful submit, the data screen's intent is popped and register stays open
        // for more attempts.
        String code = sendCode(register, "13900000002");
        submit(register, code, "abcdef");
        nextStarted();
        // Chooses a six-digit value that is sure to differ from the real code.
        type(register, R.id.register_code_ev, code.equals("123456") ? "654321" : "123456");
        register.findViewById(R.id.register_btn).performClick();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        type(register, R.id.register_code_ev, code);
        // The right code with a different phone is refused too, so a code only holds for the phone
        // it was sent to.
        type(register, R.id.register_telephone_et, "13900000004");
        register.findViewById(R.id.register_btn).performClick();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void visitorBrowsesWithoutMemberTiles() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The no-account path runs the city picker, then the village picker, then stores a visitor
        // with id -1 and the picked village's community.
        login.findViewById(R.id.no_account_login_tv).performClick();
        Intent toCity = nextStarted();
        shadowOf(login).receiveResult(toCity, Activity.RESULT_OK, pick(toCity, 1, 0)); // 广东, 深圳市
        Intent toVillage = nextStarted();
        shadowOf(login).receiveResult(toVillage, Activity.RESULT_OK, pick(toVillage, 0)); // 南山公寓
        User visitor = DRApplication.getInstance().getUser_2();
        assertEquals("-1/c3", visitor.id + "/" + visitor.communityId);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(login.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Member-only tiles refuse a visitor with a toast and start nothing.
        main.findViewById(R.id.home_door_iv).performClick();
        assertEquals("您没有此功能的权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // The visitor's grid has five cells, and an empty string marks a cell that started no
        // screen.
        assertEquals(List.of(TechInteractionActivity.class.getName(), "", SmartLifeActivity.class.getName(), "", ""), openedFromGrid(main, 5));
    }

    @Test
    public void homeGridOpensTheCommunitysMenus() throws Exception {
        signIn();
        nextStarted();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A member's community shows seven cells, and each opens its own screen in this order.
        assertEquals(List.of(TechInteractionActivity.class.getName(), SportMainActivity.class.getName(), LoveActivity.class.getName(),
                ManagerActivity.class.getName(), SmartLifeActivity.class.getName(), SecurityActivity.class.getName(),
                FaceListActivity.class.getName()), openedFromGrid(main, 7));
        // Cell 5's label is read from a new view taken from the adapter.
        assertEquals("安防", ((TextView) ((GridView) main.findViewById(R.id.home_menu_gv)).getAdapter().getView(5, null, null)
                .findViewById(R.id.home_item_tv)).getText().toString());
    }

    /** Taps each of the home grid's cells once it shows them all; answers the screen each opened, or "". */
    private static List<String> openedFromGrid(MainActivity main, int cells) throws InterruptedException {
        GridView grid = (GridView) main.findViewById(R.id.home_menu_gv);
        // The grid is filled by an asynchronous menu reply, so its count is awaited before any
        // tap.
        waitFor(() -> grid.getAdapter().getCount() == cells);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < cells; i++) {
            grid.getAdapter().getView(i, null, grid).performClick();
            Intent started = nextStarted();
            // nextStarted pops the intent, so each entry reflects one tap only, and null becomes
            // "" so the positions stay aligned.
            opened.add(started == null ? "" : started.getComponent().getClassName());
        }
        return opened;
    }

    @Test
    public void homeTilesGoThroughTheGrants() throws Exception {
        signIn();
        nextStarted();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager banners = (ViewPager) main.findViewById(R.id.home_banner_vp);
        // Banners arrive asynchronously, and the stub serves two.
        waitFor(() -> banners.getAdapter() != null);
        assertEquals(2, banners.getAdapter().getCount());

        main.findViewById(R.id.home_door_iv).performClick();
        // The door tile asks the server about grants before starting DoorActivity, hence the wait.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(DoorActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Changing the stub row in place takes the grant away for the next request, which then
        // shows a GrantDialog and starts nothing.
        server.store.first("members", "memberId", "m1").addProperty("grantRock", false);
        main.findViewById(R.id.home_door_iv).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof GrantDialog);
        assertNull(shadowOf(main).getNextStartedActivity());

        tab(main, 1);
        // Tapping tab 1 shows a not-yet-available dialog, and afterwards the tab layout reports
        // tab 2 as current.
        assertEquals("暂未开通此功能，敬请期待", dialogText());
        assertEquals(2, ((com.flyco.tablayout.CommonTabLayout) main.findViewById(R.id.common_tab_layout)).getCurrentTab());
        tab(main, 0);
        assertTrue(main.findViewById(R.id.right_iv).isShown());
    }

    @Test
    public void homeOpensNothingForAnEmptyMemberReplyNorForRepliesAfterItIsGone() throws Exception {
        signIn();
        nextStarted();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The profile handler fails on its first call and blocks every later call on the latch.
        // This keeps later replies held until the screen that asked for them has been destroyed.
        AtomicInteger answered = new AtomicInteger();
        CountDownLatch left = new CountDownLatch(1);
        server.api("/member/profile/index", r -> {
            if (answered.incrementAndGet() == 1) {
                return StubServer.fail("用户不存在");
            }
            left.await();
            return StubServer.ok(server.store.first("members", "memberId", "m1"));
        });
        main.findViewById(R.id.home_door_iv).performClick();
        // settle gives the failure reply time to reach the UI, and an empty member reply must
        // start no screen.
        settle(() -> answered.get() == 1);
        assertNull(shadowOf(main).getNextStartedActivity());

        // the banners and the member come back after the home screen has gone
        server.api("/banner/list", r -> {
            // Banner replies are held on the same latch and counted only after release.
            left.await();
            answered.incrementAndGet();
            return StubServer.ok(server.store.table("banners"));
        });
        ActivityController<MainActivity> gone = Robolectric.buildActivity(MainActivity.class).setup();
        gone.get().findViewById(R.id.home_door_iv).performClick();
        // The second home screen is paused, stopped and destroyed while its requests are still
        // held.
        gone.pause().stop().destroy();
        left.countDown();
        // Waits until the handlers have counted three runs in all, then lets the released replies
        // reach the destroyed screen, which must start nothing.
        settle(() -> answered.get() == 3);
        assertNull(shadowOf(gone.get()).getNextStartedActivity());
    }

    /** Waits for the condition, then runs the main looper a while longer for the reply it awaited. */
    private static void settle(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // After the condition holds, fifteen idle passes 20 ms apart, about 300 ms, let a reply
        // that arrives on another thread get posted and run.
        waitFor(condition);
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void meTabChecksTheVersionAndLogsOut() throws Exception {
        signIn();
        nextStarted();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(main, 4);
        main.findViewById(R.id.version_lt).performClick();
        // The stub's version list offers a newer version, so an update dialog appears, and
        // confirming it queues one DownloadManager request.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ExitDialog);
        assertEquals("确定更新？", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals(1, shadowOf(main.getSystemService(DownloadManager.class)).getRequestCount());
        // Setting the stub's version code to 1 makes the next check find nothing to update.
        server.store.table("versions").get(0).addProperty("code", 1);
        main.findViewById(R.id.version_lt).performClick();
        waitFor(() -> "暂无版本可更新！".equals(ShadowToast.getTextOfLatestToast()));

        main.findViewById(R.id.my_logout_tv).performClick();
        // Confirming logout starts login, clears the stored user and finishes main.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(DRApplication.getInstance().getUser_2());
        assertTrue(main.isFinishing());
    }

    /**
     * Pops the next activity started anywhere in the app, or null if none. Each call consumes the
     * intent, so tests also call it to drop intents they don't check.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Sets the text directly, without key events.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void tab(MainActivity main, int position) {
        // The tab layout's first child holds the tab views; clicking one and idling the looper
        // runs the tab change.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.common_tab_layout)).getChildAt(0);
        tabs.getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ExitDialog keeps its text in title_tv, while other dialogs are read from the first child
        // of their content view.
        View text = dialog instanceof ExitDialog ? dialog.findViewById(R.id.title_tv)
                : ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) text).getText().toString();
    }

    /** Asks for a code for the phone; answers the code the SMS gateway took for it. */
    private String sendCode(RegisterActivity activity, String phone) throws InterruptedException {
        type(activity, R.id.register_telephone_et, phone);
        activity.findViewById(R.id.register_code_tv).performClick();
        // The stub keeps the last SMS for each phone, and the code is the first run of six digits
        // in that text.
        waitFor(() -> server.lastSms.containsKey(phone));
        Matcher code = Pattern.compile("\\d{6}").matcher(server.lastSms.get(phone));
        assertTrue(code.find());
        return code.group();
    }

    /** Enters the code and the password twice, and sends them once the code has arrived. */
    private static void submit(RegisterActivity register, String code, String password) throws InterruptedException {
        type(register, R.id.register_code_ev, code);
        type(register, R.id.register_password_ev, password);
        type(register, R.id.register_repassword_ev, password);
        waitFor(() -> { // until then the screen answers "验证码错误"
            // Toasts are cleared on each round, so a click that shows no toast counts as accepted.
            ShadowToast.reset();
            register.findViewById(R.id.register_btn).performClick();
            return ShadowToast.shownToastCount() == 0;
        });
    }

    /** Runs the picker started with the intent, choosing the items at the positions; answers its result. */
    @SuppressWarnings("unchecked")
    private Intent pick(Intent open, int... positions) throws Exception {
        // The picker class comes from the intent's component, so one helper runs both the city and
        // the village pickers.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(open.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(type, open).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.picker_list);
        for (int position : positions) {
            // Each list may fill asynchronously, so it must hold the position before that item is
            // clicked.
            waitFor(() -> list.getAdapter().getCount() > position);
            list.performItemClick(null, position, position);
        }
        // After the last pick the picker must finish with its result set.
        assertTrue(picker.isFinishing());
        return shadowOf(picker).getResultIntent();
    }
}
