/*
 * Shows a car's road history in two tabs, each a page of a two-page ViewPager, with the radio
 * tabs, the indicator and the pager kept in step in both directions. The car number comes from the
 * carNum intent extra and goes to the pager adapter. The header's filter icon applies a chosen
 * date range to the page currently shown.
 */
package com.wellatec.activity.device.smartlife;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.dialog.DateFilterDialog;
import com.wellatec.view.Indicator;

public class SmartHistoryRoadActivity extends HeaderActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener{
    private RadioGroup tabView;
    private ViewPager viewPager;
    private Indicator indicator;
    private String carNum;
    private SmartHistoryRoadFilterViewPagerAdapter adapter;
    /**
     * Index of the selected page, updated in onPageSelected. It defaults to 0, matching the tab
     * checked at start.
     */
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_history_road);
        carNum=getIntent().getStringExtra("carNum");
        initView();
    }

    private void initView() {
        tabView=(RadioGroup)findViewById(R.id.wallet_tab_rg);
        indicator=(Indicator)findViewById(R.id.tab_indicator);
        // The first tab is checked before the listener is attached, so onCheckedChanged cannot run
        // while viewPager is still null.
        tabView.check(R.id.cash_in);
        tabView.setOnCheckedChangeListener(this);
        viewPager=(ViewPager)findViewById(R.id.view_pager);
        adapter=new SmartHistoryRoadFilterViewPagerAdapter(this,carNum);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void initHeaderView() {
        super.initHeaderView();
        initHeaderStyle(HeaderActivity.HeaderStyle.LEFT,getString(R.string.title_smart_road_history));
        setRightImg(R.mipmap.filter_icon);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        if(i==R.id.cash_in){
            viewPager.setCurrentItem(0);
            indicator.scroll(0);
        }else  if(i==R.id.cash_out){
            viewPager.setCurrentItem(1);
            indicator.scroll(1);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int page) {
        currentPage=page;
        indicator.scroll(page);
        // Checking the tab calls onCheckedChanged, which asks for the page already selected, so
        // the exchange between tab and pager ends there.
        tabView.check((page==0)?R.id.cash_in:R.id.cash_out);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    protected void onRightClick(View view) {
        super.onRightClick(view);
        DateFilterDialog dateFilterDialog=new DateFilterDialog(this);
        dateFilterDialog.show(this, new DateFilterDialog.OnDateCallback() {
            @Override
            public void callBack(String start, String end) {
                 // Only the current page's adapter gets the new range; a page not yet created is
                 // skipped in the pager adapter.
                 if(adapter!=null){
                     adapter.loadData(currentPage,start,end);
                 }
            }
        });
    }
}
