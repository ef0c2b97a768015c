package com.talvelio.api.lling.utils;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Log switch of the door SDK: each tag can be turned on or off; a tag never set logs.
 */
public class Logger {

    private static final Map<String, Boolean> enabled = new HashMap<String, Boolean>();

    public static synchronized void setLogEnabled(String tag, boolean enable) {
        enabled.put(tag, enable);
    }

    public static synchronized void log(String tag, String msg) {
        Boolean on = enabled.get(tag);
        if (on == null || on) {
            Log.d(tag, msg);
        }
    }
}
