/*
 * Shows three rank lists in a ViewPager, with a radio-button tab bar and a sliding indicator above
 * it. All three lists use the sport type from the intent extra "type", which defaults to the ROPE
 * ordinal of SportMainActivity.SportType. Tabs and pages stay in step both ways: picking a tab
 * moves the pager and the indicator. Swiping to a page checks the matching tab, which runs the tab
 * handler again.
 */
package com.wellatec.activity.device.sport;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.view.Indicator;

/**
 * 排名
 */
public class LookRankActivity extends HeaderActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener{


    private RadioGroup tabGroup;
    private Indicator indicator;
    private ViewPager pager;

    private RankFilterViewPagerAdapter adapter;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.look_rank_layout);
        type = getIntent().getIntExtra("type",SportMainActivity.SportType.ROPE.ordinal());
        initView();
    }

    private void initView() {
        tabGroup = (RadioGroup) findViewById(R.id.shopping_tab_rg);
        indicator = (Indicator) findViewById(R.id.shopping_tab_indicator);
        tabGroup.setOnCheckedChangeListener(this);
        // This fires onCheckedChanged before the pager is assigned on the next line, which is why
        // that handler checks pager for null.
        tabGroup.check(R.id.shopping_tab_shop_rb);
        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new RankFilterViewPagerAdapter(this, type);
        pager.addOnPageChangeListener(this);
        pager.setAdapter(adapter);
        // A limit of 3 covers all pages, so none is destroyed while swiping between them.
        pager.setOffscreenPageLimit(3);
    }

    @Override
    protected void onStart() {
        super.onStart();
        initHeaderStyle(HeaderStyle.LEFT, "排名列表");
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        // Page indexes 0, 1 and 2 map to the shop, servicer and market buttons; any other index is
        // ignored.
        if (i == 0)
            tabGroup.check(R.id.shopping_tab_shop_rb);
        else if (i == 1)
            tabGroup.check(R.id.shopping_tab_servicer_rb);
        else if (i == 2)
            tabGroup.check(R.id.shopping_tab_market_rb);

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // After a swipe, checking a tab sets the pager to the page it already shows, so the
        // visible effect is the indicator scroll.
        if (pager != null) {
            if (i == R.id.shopping_tab_shop_rb) {
                pager.setCurrentItem(0);
                indicator.scroll(0);
            } else if (i == R.id.shopping_tab_servicer_rb) {
                pager.setCurrentItem(1);
                indicator.scroll(1);
            } else if (i == R.id.shopping_tab_market_rb) {
                pager.setCurrentItem(2);
                indicator.scroll(2);
            }
        }
    }


}
