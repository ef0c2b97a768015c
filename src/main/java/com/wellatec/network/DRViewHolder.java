/*
 * Base holder for list item views; the abstract init binds one item to the view, and findViewById
 * applies the app typeface to text views.
 */
package com.wellatec.network;

import android.view.View;
import android.widget.TextView;

public abstract class DRViewHolder<T> {
    private View view;

    public DRViewHolder(View view) {
        this.view = view;
    }

    /**
     * Searches the given view, not the stored one; TextView results, which include Buttons, get
     * the app font.
     */
    public View findViewById(View view, int id) {
        View v = view.findViewById(id);
        if (v != null && v instanceof TextView) {
            TextView tv = (TextView) v;
            tv.setTypeface(DRApplication.getInstance().getTypeFace());
        }
        return v;
    }

    public abstract void init(T t);
}
