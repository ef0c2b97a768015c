package tv.lanbefen.blemodule.manager;

import android.content.Context;
import android.content.SharedPreferences;

import tv.lanbefen.blemodule.type.CPDevice;

/**
 * Keeps, per device type, the address of the last device connected, so a later scan that sees it
 * connects again. An empty address clears it.
 */
public class CPAddressManager {

    private static final String NAME = "cp_auto_address";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static String key(CPDevice device) {
        return device == null ? CPDevice.NONE.name() : device.name();
    }

    public static String getAutoAddress(Context context, CPDevice device) {
        String address = preferences(context).getString(key(device), null);
        return address == null || address.length() == 0 ? null : address;
    }

    public static void setAutoAddress(Context context, CPDevice device, String address) {
        preferences(context).edit().putString(key(device), address).apply();
    }
}
