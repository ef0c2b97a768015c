/*
 * Reads the family security setting into two check boxes and two time text views, lets the user
 * change them, and sends all four values back on commit. The text views are the only store of the
 * times: the picker starts from a view's text and writes back to it, and save reads the text at
 * the moment of commit. A successful save toasts and closes; a failed load or save only toasts and
 * leaves the form as it is.
 */
package com.wellatec.activity.security;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.model.FamilySetting;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.wellatec.utils.AndroidCalendarWidgets;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 家庭安防: arm or disarm the home, all day or between two times ("HH:mm"); the setting is read
 * from and saved to the server.
 */
public class FamilySafeActivity extends HeaderActivity {

	private CheckBox openView;
	private CheckBox allDayView;
	private TextView startView;
	private TextView endView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_safe);
		openView = (CheckBox) findViewById(R.id.open_cb);
		allDayView = (CheckBox) findViewById(R.id.all_day_cb);
		startView = (TextView) findViewById(R.id.start_tv);
		endView = (TextView) findViewById(R.id.end_tv);
		// Clicks on these three views are handled in performClick below, which branches on their
		// ids.
		startView.setOnClickListener(this);
		endView.setOnClickListener(this);
		findViewById(R.id.commit_tv).setOnClickListener(this);

		NetworkRequest.getInstance().securityGetSetting(DRApplication.getInstance().userID, new Callback<BaseObjectType<FamilySetting>>() {
			@Override
			public void success(BaseObjectType<FamilySetting> result, Response response) {
				FamilySetting setting = result.getObject();
				// A null setting leaves the form at its layout defaults.
				if (setting != null) {
					openView.setChecked(setting.isOpen);
					allDayView.setChecked(setting.isAllDay);
					// start and end are shown exactly as the server sends them.
					startView.setText(setting.start);
					endView.setText(setting.end);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				showShortToast(getString(R.string.tips_load_failed));
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		initHeaderStyle(HeaderStyle.LEFT, getString(R.string.title_family_safe));
	}

	@Override
	protected void performClick(View view) {
		switch (view.getId()) {
			case R.id.start_tv:
			case R.id.end_tv:
				// Both time fields share this branch, and only the clicked view is updated, so
				// start and end keep separate values.
				final TextView timeView = (TextView) view;
				// The picker opens at the view's current text, for example "08:30", and the chosen
				// time replaces that text.
				AndroidCalendarWidgets.showTimePicker(this, timeView.getText().toString(), new AndroidCalendarWidgets.OnTimeCallback() {
					@Override
					public void onTimeSet(TimePicker timePicker, String time) {
						timeView.setText(time);
					}
				});
				break;
			case R.id.commit_tv:
				save();
				break;
			default:
				break;
		}
	}

	private void save() {
		// The two times are sent as the views' text even when the all-day box is checked.
		NetworkRequest.getInstance().securityUpdateSetting(DRApplication.getInstance().userID, openView.isChecked(),
				allDayView.isChecked(), startView.getText().toString(), endView.getText().toString(), new Callback<BaseObjectType>() {
					@Override
					public void success(BaseObjectType result, Response response) {
						// The success branch does not inspect the result body.
						showShortToast(getString(R.string.tips_save_successful));
						finish();
					}

					@Override
					public void failure(RetrofitError error) {
						showShortToast(getString(R.string.tips_save_failed));
					}
				});
	}
}
