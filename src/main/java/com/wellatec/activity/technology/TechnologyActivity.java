/*
 * Menu screen with five tiles, each registered with this activity as its click listener, and
 * clicks are handled in performClick. Visitors get no reaction at all. The safe tile shows tips.
 * The other tiles each build an intent for their screen and pass it to IndexMenu.checkGrant
 * together with a main-menu ordinal and a sub-menu ordinal.
 */
package com.wellatec.activity.technology;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.activity.device.sport.CircleActivity;
import com.wellatec.activity.device.sport.RopeActivity;
import com.wellatec.activity.device.sport.RunningActivity;
import com.wellatec.activity.device.technology.ApplyBlessActivity;
import com.wellatec.model.IndexMenu;
import com.wellatec.model.MainMenu;
import com.wellatec.network.DRApplication;

/**
 * 科技互动
 */
public class TechnologyActivity extends HeaderActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_technology);
		findViewById(R.id.home_safe_lt).setOnClickListener(this);
		findViewById(R.id.home_love_lt).setOnClickListener(this);
		findViewById(R.id.home_life_lt).setOnClickListener(this);
		findViewById(R.id.home_clound_lt).setOnClickListener(this);
		findViewById(R.id.home_technology_lt).setOnClickListener(this);
	}

	@Override
	protected void initHeaderView() {
		super.initHeaderView();
		initHeaderStyle(HeaderStyle.LEFT, "科技互动");
	}

	@Override
	protected void performClick(View v) {
		// When isVisitor is true the whole switch is skipped, so a tap does nothing and gives no
		// feedback.
		if (!DRApplication.getInstance().isVisitor()) {
			switch (v.getId()) {
			case R.id.home_safe_lt:
				showTips(this);
				break;
			case R.id.home_love_lt: {
				Intent intent = new Intent(this, ApplyBlessActivity.class);
				// The bless screen passes the TECH ordinal with sub-menu 0. The three sport
				// screens pass SPORT and their SportSubMenu ordinal. These numbers follow the enum
				// declaration order, so reordering MainMenu or SportSubMenu changes what
				// checkGrant receives.
				IndexMenu.checkGrant(this, intent, MainMenu.TECH.ordinal(), 0);
			}
				break;
			case R.id.home_life_lt: {
				Intent intent = new Intent(this, RunningActivity.class);
				IndexMenu.checkGrant(this, intent, MainMenu.SPORT.ordinal(), IndexMenu.SportSubMenu.RUN.ordinal());
			}
				break;
			case R.id.home_clound_lt: {
				Intent intent = new Intent(this, RopeActivity.class);
				IndexMenu.checkGrant(this, intent, MainMenu.SPORT.ordinal(), IndexMenu.SportSubMenu.ROPE.ordinal());
			}
				break;
			case R.id.home_technology_lt: {

				Intent intent = new Intent(this, CircleActivity.class);
				IndexMenu.checkGrant(this, intent, MainMenu.SPORT.ordinal(), IndexMenu.SportSubMenu.CIRCLE.ordinal());
			}
				break;
			}

		}
	}
}
