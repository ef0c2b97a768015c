/*
 * A two-page ViewPager kept in step with two independent radio buttons: page 0 goes with releaseRB
 * and page 1 with joinRB. Checking a button moves the pager and unchecks the other button. Swiping
 * the pager sets both buttons in onPageSelected. The header title is set in initHeaderView rather
 * than in onStart.
 */
package com.wellatec.activity.neighborhood;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.adapter.MyNeighborhoodFilterViewPagerAdapter;

public class MyNeighborhoodActivity extends HeaderActivity implements RadioGroup.OnCheckedChangeListener,ViewPager.OnPageChangeListener{

	private RadioButton releaseRB;
	private RadioButton joinRB;
	private ViewPager viewPager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_neighborhood);
		initView();
	}

	@Override
	protected void initHeaderView() {
		super.initHeaderView();
		initHeaderStyle(HeaderStyle.LEFT, "我的动态");
	}

	private void initView(){
		releaseRB = (RadioButton)findViewById(R.id.relase_rb);
		joinRB = (RadioButton)findViewById(R.id.join_rb);
		viewPager = (ViewPager)findViewById(R.id.view_pager);
		MyNeighborhoodFilterViewPagerAdapter adapter = new MyNeighborhoodFilterViewPagerAdapter(this);
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(this);
		// The buttons are not tied together by a RadioGroup here, so each listener must uncheck
		// the other one itself. The round trip through onPageSelected ends because CompoundButton
		// only calls the listener when the checked state actually changes.
		releaseRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					viewPager.setCurrentItem(0);
					joinRB.setChecked(false);
				}
			}
		});
		joinRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					viewPager.setCurrentItem(1);
					releaseRB.setChecked(false);
				}
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int id) {
		if (id == R.id.cash_in) {
			viewPager.setCurrentItem(0);
		} else if (id == R.id.cash_out) {
			viewPager.setCurrentItem(1);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Any position other than 0 is treated as the join page.
		if (position == 0) {
			releaseRB.setChecked(true);
			joinRB.setChecked(false);
		} else {
			releaseRB.setChecked(false);
			joinRB.setChecked(true);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}
