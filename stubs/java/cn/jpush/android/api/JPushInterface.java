// Stand-in for the JPush push SDK's client (cn.jpush.android.api.JPushInterface): init and the
// registration id, made once on the device and kept; plus the broadcast name and extras under which
// the push service hands a custom message to the app's receiver.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class JPushInterface {

    /** Broadcast of a custom (in-app) message; category = the app's package. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    /** String extras of that broadcast: the message text, its extras as a JSON object, its title. */
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";

    private static final String PREFS = "jpush";
    private static final String KEY_ID = "registration_id";

    /** Registers the device: a registration id is made the first time and kept in the app's prefs. */
    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getString(KEY_ID, "").length() > 0) {
            return;
        }
        byte[] bytes = new byte[10];
        new SecureRandom().nextBytes(bytes);
        StringBuilder id = new StringBuilder();
        for (byte b : bytes) {
            id.append(String.format("%02x", b & 0xff));
        }
        prefs.edit().putString(KEY_ID, id.toString()).commit();
    }

    /** The id made by {@link #init}; empty before the device has registered. */
    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ID, "");
    }
}
