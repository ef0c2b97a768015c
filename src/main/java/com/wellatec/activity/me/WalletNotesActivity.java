/*
 * Shows wallet transactions on two pages, cash in and cash out. The pages are kept in step with a
 * RadioGroup tab bar and an Indicator. Checking a tab moves the pager and the indicator, and
 * swiping a page moves the indicator and checks the matching tab, so either control drives the
 * other.
 */
package com.wellatec.activity.me;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.adapter.WalletFilterViewPagerAdapter;
import com.wellatec.view.Indicator;

/**
 * 描述：我的钱包交易明细
 */
public class WalletNotesActivity extends HeaderActivity implements RadioGroup.OnCheckedChangeListener,ViewPager.OnPageChangeListener {

    private RadioGroup tabView;
    private ViewPager viewPager;
    private Indicator indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_notes);
        initView();
    }

    private void initView(){
        tabView =(RadioGroup)findViewById(R.id.wallet_tab_rg);
        indicator = (Indicator) findViewById(R.id.tab_indicator);
        // The first tab is checked before the listener is attached, so this check does not call
        // onCheckedChanged. The pager starts on page 0 by default, which is the cash-in page.
        tabView.check(R.id.cash_in);
        tabView.setOnCheckedChangeListener(this);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        WalletFilterViewPagerAdapter adapter = new WalletFilterViewPagerAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void initHeaderView() {
        super.initHeaderView();
        initHeaderStyle(HeaderStyle.LEFT, getString(R.string.title_my_wallet_note));
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
        // Page 0 is cash in and page 1 is cash out. Any other id is ignored.
        if (checkId == R.id.cash_in) {
            viewPager.setCurrentItem(0);
            indicator.scroll(0);
        } else if (checkId == R.id.cash_out) {
            viewPager.setCurrentItem(1);
            indicator.scroll(1);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        indicator.scroll(position);
        // Checking the tab here calls onCheckedChanged, which sets the same page again and scrolls
        // the indicator a second time. That call targets the page that is already current, so the
        // two listeners do not keep calling each other.
        tabView.check(position == 0 ? R.id.cash_in : R.id.cash_out);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
