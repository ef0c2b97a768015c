/*
 * Callback contract that receives a toggle's new on or off state.
 */
package com.wellatec.widget;

public interface OnToggleStateChangedListener {
	void onToggleStateChanged(boolean state);
}
