/*
 * Holds one lazily created instance that stores the login name, password, remember-password flag
 * and dynamic-password flag in SharedPreferences, using the key constants below. Unlike a per-call
 * editor, one editor is created in initialize and reused by every setter. initialize must
 * therefore run before any setter or getter, or the null sp or editor throws.
 */
package com.wellatec.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class SharePreHelper {
	
	public static final String LOGIN_NAME = "_name";
	public static final String LOGIN_PSW = "_psw";
	public static final String REMENBER_PSW = "_remenber_psw";
	public static final String DYNAMIC = "_dynamic";
	
	private static SharePreHelper helper;
	
	private SharePreHelper() {}
	
	public static SharePreHelper getIns() {
		if (helper == null)
			helper = new SharePreHelper();
		return helper;
	}
	
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	
	
	public void initialize(Context context, String shareName) {
		if (TextUtils.isEmpty(shareName))
			sp = PreferenceManager.getDefaultSharedPreferences(context);
		else
			sp = context.getSharedPreferences(shareName, Context.MODE_PRIVATE);
		// The editor is bound to the store chosen above. Re-initializing replaces both sp and the
		// editor together, so later writes go to the same file that the getters read.
		edit = sp.edit();
	}
	
	
	/**
	 * @param loginName 登录账户的名称，不是账户的ID
	 */
	public void setLoginName(String loginName) {
		edit.putString(LOGIN_NAME, loginName);
		// Each commit writes synchronously through the shared editor.
		edit.commit();
	}
	
	public String getLoginName() {
		// Returns an empty string when no name has been saved. getLoginPsw falls back the same
		// way.
		return sp.getString(LOGIN_NAME, "");
	}
	
	
	/**
	 * @param loginPsw 密码
	 */
	public void setLoginPsw(String loginPsw) {
		edit.putString(LOGIN_PSW, loginPsw);
		edit.commit();
	}
	
	public String getLoginPsw() {
		return sp.getString(LOGIN_PSW, "");
	}
	
	
	/**
	 * @param remenberPsw 是否记住密码
	 */
	public void setRemenberPsw(boolean remenberPsw) {
		edit.putBoolean(REMENBER_PSW, remenberPsw);
		edit.commit();
	}
	
	public boolean getRemenberPsw() {
		return sp.getBoolean(REMENBER_PSW, false);
	}
	
	
	/**
	 * @param isDynamic 动态密码
	 */
	public void setDynamic(boolean isDynamic) {
		edit.putBoolean(DYNAMIC, isDynamic);
		edit.commit();
	}
	
	public boolean getDynamic() {
		return sp.getBoolean(DYNAMIC, false);
	}
	
}
