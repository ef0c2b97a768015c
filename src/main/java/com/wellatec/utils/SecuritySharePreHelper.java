/*
 * Holds one lazily created instance that reads and writes flags and strings in a SharedPreferences
 * store. The flags are family toggle, monitor, alarm and check-all; the strings are time, camera
 * channel and channel id. initialize must be called first, because sp stays null until then and
 * every accessor would throw. An empty or null name selects the default preferences file, and any
 * other name selects a private named file. Each setter opens its own editor and commits
 * synchronously, so the value is on disk when the setter returns.
 */
package com.wellatec.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class SecuritySharePreHelper {

    private static SecuritySharePreHelper helper;

    private SecuritySharePreHelper() {
    }

    public static SecuritySharePreHelper getInstance() {
        if (helper == null)
            helper = new SecuritySharePreHelper();
        return helper;
    }

    private SharedPreferences sp;

    /**
     * Calling this again switches every later read and write to the newly chosen store.
     */
    public void initialize(Context context, String shareName) {
        if (TextUtils.isEmpty(shareName))
            sp = PreferenceManager.getDefaultSharedPreferences(context);
        else
            sp = context.getSharedPreferences(shareName, Context.MODE_PRIVATE);
    }

    public void setFamilyToggle(boolean isOpen) {
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("familyToggle", isOpen);
        // commit() writes synchronously and returns whether the write succeeded; that result is
        // not checked here.
        edit.commit();
    }

    public boolean isFamilyToggle() {
        // Reads false when the key has never been written. The other boolean getters behave the
        // same way.
        return sp.getBoolean("familyToggle", false);
    }

    public boolean isMonitor() {
        return sp.getBoolean("isMonitor", false);
    }

    public void setMonitor(boolean isMonitor) {
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("isMonitor", isMonitor);
        edit.commit();
    }

    public boolean isAlarm() {
        return sp.getBoolean("isAlarm", false);
    }

    public void setAlarm(boolean isAlarm) {
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("isAlarm", isAlarm);
        edit.commit();
    }

    public void setCheckAll(boolean checkAll) {
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("checkAll", checkAll);
        edit.commit();
    }

    public boolean isCheckAll() {
        return sp.getBoolean("checkAll", false);
    }

    public void setTime(String time) {
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("time", time);
        edit.commit();
    }

    public String getTime() {
        // Returns an empty string when no time has been stored. The camera getters also default to
        // an empty string.
        return sp.getString("time", "");
    }

    public void setCameraChannel(String channel) {
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("channel", channel);
        edit.commit();
    }

    /**
     * The channel id is stored under its own key, separate from "channel", so the two values are
     * set and read independently.
     */
    public void setCameraChannelid(String channelid) {
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("channelid", channelid);
        edit.commit();
    }

    public String getCameraChannel() {
        return sp.getString("channel", "");
    }

    public String getCameraChannelid() {
        return sp.getString("channelid", "");
    }
}
