/*
 * Gives every item the same inset of space pixels on all four sides, so two neighbouring items end
 * up twice space apart.
 */
package com.wellatec.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Keeps space pixels around every item of a RecyclerView. */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

	private final int space;

	public SpacesItemDecoration(int space) {
		this.space = space;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.left = space;
		outRect.right = space;
		outRect.bottom = space;
		outRect.top = space;
	}
}
