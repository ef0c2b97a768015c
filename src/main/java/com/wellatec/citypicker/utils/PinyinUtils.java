/*
 * Maps a pinyin string to the section letter used to group cities.
 */
package com.wellatec.citypicker.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class PinyinUtils {

	/**
	 * Only the first character is checked: "beijing" gives "B", a leading "0" gives the locate
	 * label and a leading "1" gives the hot label. Null, empty or any other first character, such
	 * as "9" or a non-Latin letter, gives the locate label.
	 */
	public static String getFirstLetter(String pinyin) {
		String letter = "定位";
		if (TextUtils.isEmpty(pinyin)) {
			return letter;
		}
		String s = pinyin.substring(0, 1);
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(s).matches()) {
			return s.toUpperCase();
		} else if ("0".equals(s)) {
			return "定位";
		} else if ("1".equals(s)) {
			return "热门";
		} else {
			return letter;
		}
	}
}
