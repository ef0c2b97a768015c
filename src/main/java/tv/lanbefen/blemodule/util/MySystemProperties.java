package tv.lanbefen.blemodule.util;

import java.lang.reflect.Method;

/**
 * Reads a system property through the hidden android.os.SystemProperties; null when it is not set
 * or cannot be read.
 */
public class MySystemProperties {

    public static String get(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            return value == null || value.length() == 0 ? null : value;
        } catch (Exception e) {
            return null;
        }
    }
}
