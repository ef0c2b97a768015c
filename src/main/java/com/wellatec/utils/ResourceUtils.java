/*
 * Maps numeric menu codes to mipmap and drawable resource ids for home tiles, round sub-menu icons
 * and toolbar selectors. Each method starts from a fallback id and replaces it in a switch, so
 * codes outside the handled cases return the fallback rather than failing.
 */
package com.wellatec.utils;

import com.wellatec.R;
import com.wellatec.model.IndexMenu;

public class ResourceUtils {
	
	/**
	 * Handles menu.type values 0 to 8. Any other value returns the neighbor icon, which is also
	 * the result for case 0.
	 */
	public static int getHomeLargeResource(IndexMenu.Menu menu) {
		int resId = R.mipmap.large_neighbor_icon;
		switch (menu.type) {
		case 0:
			resId = R.mipmap.large_neighbor_icon;
			break;
		case 1:
			resId = R.mipmap.large_technology_icon;
			break;
		case 2:
			resId = R.mipmap.large_shopping_icon;
			break;
		case 3:
			resId = R.mipmap.large_sport_icon;
			break;
		case 4:
			resId = R.mipmap.large_heart_icon;
			break;
		case 5:
			resId = R.mipmap.large_manager_icon;
			break;
		case 6:
			resId = R.mipmap.large_life_icon;
			break;
		case 7:
			resId = R.mipmap.large_safe_icon;
			break;
		case 8:
			resId = R.mipmap.large_face_icon;
			break;
		}
		return resId;
	}
	
	
	/**
	 * Chooses by parentType first and then, for parents 1, 3 and 6, by type. The round sport icon
	 * is returned when parentType is outside 0 to 8, or when the type is unmatched under those
	 * three parents. For example, parentType 3 with type 5 returns round_sport_icon.
	 */
	public static int getRoundResource(IndexMenu.Menu menu) {
		int resId = R.mipmap.round_sport_icon;
		switch (menu.parentType) {
		case 0:
			resId = R.mipmap.round_neighbor_icon;
			break;
		case 1:
			if (menu.type == 0) {
				resId = R.mipmap.round_tecknology_bless_icon;
			} else if (menu.type == 1) {
				resId = R.mipmap.round_technology_yuyue_icon;
			}
			break;
		case 2:
			// For parentType 2 the shopping icon is returned whatever the type.
			resId = R.mipmap.round_shopping_icon;
			if (menu.type == 0) {
			} else if (menu.type == 1) {
			}
			break;
		case 3:
			if (menu.type == 0) {
				resId = R.mipmap.round_tiaosun_icon;
			} else if (menu.type == 1) {
				resId = R.mipmap.round_run_icon;
			} else if (menu.type == 2) {
				resId = R.mipmap.round_danche_icon;
			}
			break;
		case 4:
			resId = R.mipmap.round_wristband_icon;
			break;
		case 5:
			resId = R.mipmap.round_manager_icon;
			break;
		case 6:
			if (menu.type == 0) {
				resId = R.mipmap.round_intelligent_icon;
			} else if (menu.type == 1) {
				resId = R.mipmap.round_door_icon;
			} else if (menu.type == 2) {
				resId = R.mipmap.round_parking_icon;
			} else if (menu.type == 3) {
				resId = R.mipmap.round_car_clock_icon;
			}
			break;
		case 7:
			resId = R.mipmap.round_clever_alert_icon;
			break;
		case 8:
			resId = R.mipmap.round_face_icon;
			break;
		}
		return resId;
	}
	
	
	/**
	 * Takes a bare type code rather than a menu. It uses the same 0 to 8 order as
	 * getHomeLargeResource, and any other value returns the neighbor selector.
	 */
	public static int getToolbarResource(int type) {
		int resId = R.drawable.selector_neighbor;
		switch (type) {
		case 0:
			resId = R.drawable.selector_neighbor;
			break;
		case 1:
			resId = R.drawable.selector_tech;
			break;
		case 2:
			resId = R.drawable.selector_shopping;
			break;
		case 3:
			resId = R.drawable.selector_sport;
			break;
		case 4:
			resId = R.drawable.selector_love;
			break;
		case 5:
			resId = R.drawable.selector_manager;
			break;
		case 6:
			resId = R.drawable.selector_life;
			break;
		case 7:
			resId = R.drawable.selector_safe;
			break;
		case 8:
			resId = R.drawable.selector_face;
			break;
		}
		return resId;
	}

}
