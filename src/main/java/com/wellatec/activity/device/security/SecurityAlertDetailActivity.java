/*
 * Shows one security alert's detail by inflating one of three layouts into contentLayout, chosen
 * from the "type" intent extra. The type is compared with the ordinals of Fields.SECURITY NORMAL,
 * PENDDING and PROCESS; any other value adds no layout. Only the pending layout wires its cancel
 * and commit views to the activity as click listener. performClick then routes those two ids to
 * cancelAlert and authorizeAlert.
 */
package com.wellatec.activity.device.security;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.model.Fields;

public class SecurityAlertDetailActivity extends HeaderActivity {

	private TextView locationView;
	private TextView dateView;
	private LinearLayout contentLayout;
	/**
	 * The alert's status, from the intent's "type" extra (pending when absent). This is compared
	 * to enum ordinals, so reordering Fields.SECURITY changes which layout appears.
	 */
	private int type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_alert_detail);
		// Must run before initView, which branches on type to pick the layout.
		type = getIntent().getIntExtra("type", type);
		initView();
	}

	private void initView() {
		dateView = (TextView) findViewById(R.id.date);
		locationView = (TextView) findViewById(R.id.name);
		contentLayout = (LinearLayout) findViewById(R.id.security_alert_detail_content_lt);
		// Checked in order NORMAL, PENDDING, PROCESS; a value matching none of the three ordinals
		// leaves contentLayout without added content.
		if (type == Fields.SECURITY.NORMAL.ordinal()) {
			initNormalView();
		} else if (type == Fields.SECURITY.PENDDING.ordinal()) {
			initPenddingView();
		} else if (type == Fields.SECURITY.PROCESS.ordinal()) {
			initProcessView();
		}
	}

	private void initNormalView() {
		// Inflated with a null parent and then added, so the root's XML layout attributes are not
		// applied and addView's default layout params are used instead.
		View view = LayoutInflater.from(this).inflate(
				R.layout.security_alert_normal_layout, null);
		contentLayout.addView(view);
	}

	private void initPenddingView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.security_alert_pendding_layout, null);
		// The activity itself is the listener for both buttons; their clicks are told apart by id
		// in performClick.
		view.findViewById(R.id.security_alert_cancel_tv).setOnClickListener(
				this);
		view.findViewById(R.id.security_alert_commit_tv).setOnClickListener(
				this);
		contentLayout.addView(view);
	}

	private void initProcessView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.security_alert_process_layout, null);
		LinearLayout lt = (LinearLayout) view
				.findViewById(R.id.security_alert_process_content_lt);
		contentLayout.addView(view);
	}

	@Override
	protected void onStart() {
		super.onStart();
		initHeaderStyle(HeaderStyle.LEFT,
				getString(R.string.title_security_alert_detail));
	}

	@Override
	public void performClick(View view) {
		super.performClick(view);
		// Only the two pending-layout button ids are handled here; any other id does nothing
		// beyond the superclass call.
		switch (view.getId()) {
		case R.id.security_alert_cancel_tv:
			cancelAlert();
			break;
		case R.id.security_alert_commit_tv:
			authorizeAlert();
			break;
		}
	}

	private void cancelAlert() {

	}

	private void authorizeAlert() {

	}
}
