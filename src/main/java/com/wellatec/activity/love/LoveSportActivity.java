/*
 * Shows a watch's calories, steps and distance for one day, starting with today, and lets the user
 * choose another date. onCreate binds the views and requests logon/sport for the user's device
 * code, using the date label's text as the query. The reply is parsed into a Sport object and
 * written into the three labels. Picking a date updates the label and repeats the request.
 */
package com.wellatec.activity.love;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.model.User;
import com.wellatec.network.DRApplication;
import com.wellatec.network.net.LoveNetwork;
import com.wellatec.utils.AndroidCalendarWidgets;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LoveSportActivity extends HeaderActivity {

	private TextView calories;
	private TextView distance;
	private TextView step;
	private TextView date;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_love_sport);
		user = DRApplication.getInstance().getUser_2();
		// Without a usable user, the views stay unbound and no request or click listener is set
		// up.
		if (user != null && user.checkLoveUseable()) {
			calories = (TextView) findViewById(R.id.calories);
			distance = (TextView) findViewById(R.id.distance);
			step = (TextView) findViewById(R.id.step);
			date = (TextView) findViewById(R.id.date);
			date.setText(getDate());
			date.setOnClickListener(this);
			getSportData();
		}
	}

	private void update(Sport sport) {
		// Each value is formatted through a string resource that supplies its unit.
		calories.setText(getString(R.string.kcal_str, sport.calories));
		step.setText(getString(R.string.step_str, sport.steps));
		distance.setText(getString(R.string.meter_str, sport.distance));
	}

	private String getDate() {
		Calendar calendar = Calendar.getInstance();
		// Formats today in the default time zone as year-month-day, the same form the request
		// query uses.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return simpleDateFormat.format(calendar.getTime());
	}

	private void getSportData() {
		// The query date is read from the label text, so the label and the shown figures stay in
		// step.
		LoveNetwork.getInstance().execute(user.accountId, user.token,
				"logon/sport/" + user.deviceCode + "?date=" + date.getText(),
				"", "GET", new LoveNetwork.OnContentCallback() {

					@Override
					public void onCallback(int statusCode, String content,
							String action) {
						System.out.println(content);
						// An empty body is ignored whatever the status; otherwise any status but
						// 200 shows a failure toast.
						if (!TextUtils.isEmpty(content)) {
							if (statusCode != 200) {
								Toast.makeText(LoveSportActivity.this, "获取失败", 0)
										.show();
							} else {
								Gson gson = new Gson();
								Sport sport = gson
										.fromJson(content, Sport.class);
								update(sport);
							}
						}
					}
				});
	}

	@Override
	protected void performClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.date:
			// The picker opens on the date currently shown, and its callback refetches for the new
			// date.
			AndroidCalendarWidgets.showDatePicker(this, date.getText()
					.toString(), new AndroidCalendarWidgets.OnDateCallback() {

				@Override
				public void onDateSet(DatePicker datePicker, String dateString) {
					date.setText(dateString);
					getSportData();
				}
			});
			break;

		default:
			break;
		}
	}

	@Override
	protected void initHeaderView() {
		super.initHeaderView();
		initHeaderStyle(HeaderActivity.HeaderStyle.LEFT,
				getString(R.string.tips_love_sport));
	}
}
