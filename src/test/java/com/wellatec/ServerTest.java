package com.wellatec;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.wellatec.activity.LoginActivity;
import com.wellatec.greendao.PushMessageService;
import com.wellatec.model.User;
import com.wellatec.network.DRApplication;
import com.wellatec.network.Host;
import com.wellatec.network.NetworkRequest;
import com.wellatec.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;


/**
 * Base of the job tests: a fresh stand-in server on a free port of this machine, and the app's host
 * setting pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        Host.PORT = server.port();
        // the main API client is built on the host setting and the message store in the application's
        // files: drop those an earlier test made
        forget(NetworkRequest.class, "interfaces");
        forget(PushMessageService.class, "instance");
    }

    private static void forget(Class<?> owner, String singleton) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(singleton);
        field.setAccessible(true);
        field.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs the seeded member in on the login screen, as a person does, and answers the user. */
    protected User signIn() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user_name_ev)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.login_pass_word_ev)).setText("123456");
        login.findViewById(R.id.login).performClick();
        waitFor(() -> DRApplication.getInstance().getUser_2() != null);
        return DRApplication.getInstance().getUser_2();
    }

    /** Runs the main looper, where the replies arrive, until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
