/*
 * Top-level menu kinds by ordinal; index maps values too large to CHAT.
 */
package com.wellatec.model;

public enum MainMenu {
	CHAT, TECH, BUY, SPORT, FAMILY, PROPERTY, LIFE, SECURITY, FACE;

	public static MainMenu index(int i) {
		return i >= MainMenu.values().length ? CHAT : MainMenu.values()[i];
	}
}
