/*
 * Shows the visit history as ViewPager pages driven by a radio tab row, with a sliding Indicator,
 * and keeps the two in sync both ways. Selecting a page checks the matching tab, and checking a
 * tab moves the pager and scrolls the indicator.
 */
package com.wellatec.activity.convenientlife;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.adapter.VisitorFilterViewPagerAdapter;
import com.wellatec.view.Indicator;

public class VisitorParkHistoryActivity extends HeaderActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener{

	private RadioGroup tabGroup;
	private Indicator indicator;
	private ViewPager pager;
	private VisitorFilterViewPagerAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visitor_park_history);
		
		initView();
	}

	private void initView() {
		tabGroup = (RadioGroup) findViewById(R.id.shopping_tab_rg);
		indicator = (Indicator) findViewById(R.id.shopping_tab_indicator);
		tabGroup.setOnCheckedChangeListener(this);
		// The tab is checked here before pager is assigned, which fires onCheckedChanged while
		// pager is still null; the null check there prevents a crash.
		tabGroup.check(R.id.shopping_tab_shop_rb);
		
		pager = (ViewPager) findViewById(R.id.pager);
		adapter = new VisitorFilterViewPagerAdapter(this);
		pager.addOnPageChangeListener(this);
		pager.setAdapter(adapter);
		
		// Keeps up to two pages on each side alive, so switching tabs does not recreate the
		// adjacent page.
		pager.setOffscreenPageLimit(2);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		initHeaderStyle(HeaderStyle.LEFT, "历史预约");
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Only positions 0 and 1 are mapped to tabs; any other position leaves the checked tab
		// unchanged.
		if(position == 0){
			tabGroup.check(R.id.shopping_tab_shop_rb);
		}else if (position == 1){
			tabGroup.check(R.id.shopping_tab_servicer_rb);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group,   int checkedId) {
		// Checking a tab from onPageSelected comes back here and sets the current item to the page
		// already shown.
		if(pager != null){
			if(checkedId == R.id.shopping_tab_shop_rb){
				pager.setCurrentItem(0);
				indicator.scroll(0);
			}else if(checkedId == R.id.shopping_tab_servicer_rb){
				pager.setCurrentItem(1);
				indicator.scroll(1);
			}
		}
	}


}
