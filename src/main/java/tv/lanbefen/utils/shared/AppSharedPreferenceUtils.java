package tv.lanbefen.utils.shared;

import android.content.Context;

/**
 * Settings of the module, in the preferences file named after the package (the one that also
 * keeps "net_address"). An unset number reads as 0.
 */
public class AppSharedPreferenceUtils {

    public static int getInt(Context context, String key) {
        return context.getSharedPreferences(context.getPackageName(), 0).getInt(key, 0);
    }
}
