/*
 * Each MyOrderTypes constant ties a layout id to a fixed title and drives one tab of a two-tab
 * filter bar. init wires a single tab: it finds the tab under the given root, attaches the click
 * listener, and sets the label text and size. select highlights its own tab. It finds every view
 * again by id in the ViewGroup it is given, so it does not read the fields that init stores.
 */
package com.wellatec.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatec.R;

public class Types {

	public enum MyOrderTypes {

		FILTER_MY_ORDER_NOT_FINISHED(R.id.filters_my_order_not_finished, "祝福光彩"),

		FILTER_MY_ORDER_FINISHED(R.id.filters_my_order_finished, "喷泉预约");

		/**
		 * Layout id of this constant's tab container. Both init and select find the tab by this
		 * id, so each id must be present in the layout they search.
		 */
		public int id;
		private String title;
		private LinearLayout filterTabView;
		private ImageView image;
		private TextView label;

		MyOrderTypes(int id, String title) {
			this.id = id;
			this.title = title;
		}

		/**
		 * findViewById returns null when the id is not under rootView, and the listener call would
		 * then throw NullPointerException. setTextSize(float) takes scaled pixels, so 18 follows
		 * the user's font scale.
		 */
		public void init(View rootView, View.OnClickListener onClickListener) {
			filterTabView = rootView.findViewById(id);
			filterTabView.setOnClickListener(onClickListener);
			label = (TextView) filterTabView.findViewById(R.id.label);
			label.setText(title);
			label.setTextSize(18);
		}

		/**
		 * Works in two passes: first every tab's label is deselected and its image hidden, then
		 * only this tab is set. Exactly one tab ends up highlighted, whatever was selected before.
		 * Every tab needs child views with the ids label and image.
		 */
		public void select(ViewGroup filtersType) {
			for (MyOrderTypes filter : values()) {
				ViewGroup itemFilter = (ViewGroup) filtersType.findViewById(filter.id);
				TextView tvFilter = (TextView) itemFilter.findViewById(R.id.label);
				tvFilter.setSelected(false);
				ImageView image = (ImageView) itemFilter.findViewById(R.id.image);
				image.setVisibility(View.INVISIBLE);
				tvFilter.refreshDrawableState();
			}
			ViewGroup itemFilter = (ViewGroup) filtersType.findViewById(id);
			TextView tvFilter = (TextView) itemFilter.findViewById(R.id.label);
			tvFilter.setSelected(true);
			tvFilter.refreshDrawableState();
			ImageView image = (ImageView) itemFilter.findViewById(R.id.image);
			image.setVisibility(View.VISIBLE);
		}

	}

}
