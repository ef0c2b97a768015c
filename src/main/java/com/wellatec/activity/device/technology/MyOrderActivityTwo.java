/*
 * Shows the user's orders in two swipeable lists, with a row of filter tabs kept in step with the
 * pager. The tabs come from Types.MyOrderTypes and the pages from TechFilterViewPagerAdapter. A
 * tab's ordinal is its page index, so the enum order must match the adapter's page order. Clicking
 * a tab moves the pager, and swiping selects the tab for the new page.
 */
package com.wellatec.activity.device.technology;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.model.Types;

public class MyOrderActivityTwo extends HeaderActivity implements ViewPager.OnPageChangeListener{

    private LinearLayout filters_my_order;

    private ViewPager pager;

    private LinearLayout filters_my_order_layout;

    private LinearLayout ll_my_order_not_finished;

    private ViewPager vp_my_order;

    private TechFilterViewPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_activity_two);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        filters_my_order = (LinearLayout)findViewById(R.id.filters_my_order);
        // Each enum constant sets itself up inside the filter row with this activity; performClick
        // then matches clicked ids against the constants.
        for (Types.MyOrderTypes type : Types.MyOrderTypes.values()) {
            type.init(filters_my_order, this);
        }
        pager = (ViewPager)findViewById(R.id.vp_my_order_not_finish);
        adapter = new TechFilterViewPagerAdapter(this);
        pager.addOnPageChangeListener(this);
        pager.setAdapter(adapter);
        // Converts 4dp to pixels for this screen's density.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(margin);
        Types.MyOrderTypes.FILTER_MY_ORDER_NOT_FINISHED.select(filters_my_order);
    }

    @Override
    protected void onStart() {
        super.onStart();
        initHeaderStyle(HeaderStyle.LEFT, getString(R.string.title_my_technology));
    }

    @Override
    public void performClick(View v) {
        super.performClick(v);
        v.getId();
        final int id = v.getId();
        // Falls back to the not-finished tab when the clicked id matches no tab.
        Types.MyOrderTypes _tab = Types.MyOrderTypes.FILTER_MY_ORDER_NOT_FINISHED;
        for (Types.MyOrderTypes tab : Types.MyOrderTypes.values()) {
            if (tab.id == id) {
                _tab = tab;
            }
        }
        selectFilter(_tab);
    }

    private void selectFilter(Types.MyOrderTypes _tab) {
        _tab.select(filters_my_order);
        // Changing the page also fires onPageSelected, which selects the same tab again.
        pager.setCurrentItem(_tab.ordinal());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Indexes the enum by page position, so the enum needs at least as many constants as the
        // adapter's 2 pages.
        Types.MyOrderTypes.values()[position].select(filters_my_order);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
