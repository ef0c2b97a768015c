/*
 * Draws a child's watch location track on an AMap 2D map for a chosen time window. onCreate reads
 * a serialized Baby from the intent, fills the start and end fields with two hours ago and now,
 * and runs a first query. The query button, and the date-then-time pickers behind the start and
 * end fields, feed the same query method. query checks the window, fetches locations through
 * LoveNetwork, parses the JSON into LocateHistory items and passes them to update, which replaces
 * the previous drawing. Each activity lifecycle callback is forwarded to the MapView.
 */
package com.wellatec.activity.love;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.network.net.LoveNetwork;
import com.wellatec.utils.AndroidCalendarWidgets;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 爱孩子历史轨迹
 */
public class LoveHistoryNotesActivity extends HeaderActivity {

	private MapView mapView;
	private TextView start, end, query;
	private AMap aMap;
	/**
	 * The polyline and both markers are kept so update can remove the previous track before
	 * drawing a new one.
	 */
	private Polyline polyline;
	private Marker startMarker;
	private Marker endMarker;

	/**
	 * Stays null when the intent has no "baby" extra, and query then does nothing.
	 */
	private Baby baby;

	/**
	 * An empty field falls back to two hours before now.
	 */
	private String getStart() {
		String date = start.getText().toString();
		if (TextUtils.isEmpty(date)) {
			return getDate(-2);
		}
		return date;
	}

	private String getEnd() {
		String date = end.getText().toString();
		if (TextUtils.isEmpty(date)) {
			return getDate(0);
		}
		return date;
	}

	/**
	 * Offsets the current time by the given hours and formats it; at 14:30:00, an offset of -2
	 * gives 12:30:00 on the same day, and a negative offset that crosses midnight rolls back to
	 * the previous date.
	 */
	private String getDate(int hour) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.HOUR, hour);

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return simpleDateFormat.format(calendar.getTime());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_love_history_notes);

		if (getIntent() != null && getIntent().hasExtra("baby")) {
			baby = (Baby) getIntent().getSerializableExtra("baby");
		}

		mapView = (MapView) findViewById(R.id.map);
		// The MapView must get onCreate with the saved state before init calls getMap.
		mapView.onCreate(savedInstanceState);
		start = (TextView) findViewById(R.id.start);
		end = (TextView) findViewById(R.id.end);
		start.setText(getDate(-2));
		start.setOnClickListener(this);
		end.setText(getDate(0));
		end.setOnClickListener(this);
		query = (TextView) findViewById(R.id.query);
		query.setOnClickListener(this);
		// aMap must be set before query, because a response leads to update, which adds overlays
		// through aMap.
		init();
		query(getStart(), getEnd());
	}

	@Override
	protected void onStart() {
		super.onStart();
		initHeaderStyle(HeaderStyle.LEFT, getString(R.string.title_love_history_notes));
	}

	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * The window must be ordered, must end no later than now, and may span at most two hours;
	 * 12:00:00 to 14:01:00 is 121 minutes and is rejected, while exactly two hours passes.
	 */
	private void query(String startDate, String endDate) {
		if (baby != null) {
			Calendar start = AndroidCalendarWidgets.getCalendarByFormat("yyyy-MM-dd HH:mm:ss", startDate);
			Calendar end = AndroidCalendarWidgets.getCalendarByFormat("yyyy-MM-dd HH:mm:ss", endDate);
			if (start.after(end)) {
				Toast.makeText(this, "开始时间不能晚于结束时间", Toast.LENGTH_SHORT).show();
				return;
			}
			Calendar current = Calendar.getInstance();
			if (end.after(current)) {
				Toast.makeText(this, "结束时间不能晚于当前时间", Toast.LENGTH_SHORT).show();
				return;
			}
			// 轨迹持续时间2小时
			if (end.getTimeInMillis() - start.getTimeInMillis() > 1000 * 60 * 60 * 2) {
				Toast.makeText(this, "请选择两小时范围内", Toast.LENGTH_SHORT).show();
				return;
			}

			try {
				// Both times are URL-encoded, so the space becomes "+" and each colon becomes
				// "%3A"; "utf-8" is always supported, so the catch below is not reached in
				// practice.
				LoveNetwork.getInstance().execute(baby.accountId, baby.token,
						String.format("logon/watchLocation/%s", baby.watchDeviceId)
								+ "?startTime=" + URLEncoder.encode(startDate, "utf-8") 
								+ "&endTime="+ URLEncoder.encode(endDate, "utf-8")  
								+ "&intervalInMinute=1",
						"", "GET", new LoveNetwork.OnContentCallback() {
							@Override
							public void onCallback(int status, String content, String url) {
								System.out.println(content);
								// An empty body is ignored silently, even when the status is not
								// 200.
								if (!TextUtils.isEmpty(content)) {
									if (status != 200) {
										Toast.makeText(LoveHistoryNotesActivity.this, "查询失败", Toast.LENGTH_SHORT)
												.show();
										return;
									}
									Gson gson = new Gson();
									Type type = new TypeToken<ArrayList<LocateHistory>>() {
									}.getType();
									List<LocateHistory> list = gson.fromJson(content, type);
									update(list);
								}
							}
						});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	private void update(List<LocateHistory> history) {
		if (polyline != null) {
			polyline.remove();
		}
		if (startMarker != null) {
			startMarker.remove();
		}
		if (endMarker != null) {
			endMarker.remove();
		}

		// An empty result still clears the old track first, so the map shows nothing for that
		// window.
		if (history.size() < 1) {
			Toast.makeText(this, "此时间段没有运动轨迹", Toast.LENGTH_SHORT).show();
			return;
		}
		// Points are joined in list order, so the first item marks the start and the last marks
		// the end; a single item puts both markers on the same spot.
		PolylineOptions polylineOptions = new PolylineOptions();
		for (LocateHistory item : history) {
			polylineOptions.add(new LatLng(item.latitude, item.longitude));
		}

		// Opaque red, 10 pixels wide, with geodesic segments.
		polylineOptions.width(10).geodesic(true).color(Color.argb(255, 255, 1, 1));

		polyline = aMap.addPolyline(polylineOptions);
		MarkerOptions startMarkerOptions = new MarkerOptions();
		LocateHistory startItem = history.get(0);
		// Centres the map on the first point at zoom level 14.
		mapView.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(startItem.latitude, startItem.longitude), 14));
		startMarkerOptions.position(new LatLng(startItem.latitude, startItem.longitude));
		startMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.startmarker));
		startMarker = mapView.getMap().addMarker(startMarkerOptions);

		LocateHistory endItem = history.get(history.size() - 1);
		MarkerOptions endMarkerOptions = new MarkerOptions();
		endMarkerOptions.position(new LatLng(endItem.latitude, endItem.longitude));
		endMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.endmarker));
		endMarker = mapView.getMap().addMarker(endMarkerOptions);
	}

	/**
	 * Returns the yyyy-MM-dd part of a "yyyy-MM-dd HH:mm:ss" string to seed the date picker; if
	 * parsing fails, the calendar keeps the current time, so today's date is used.
	 */
	private String getDateByString(String date) {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			calendar.setTime(simpleDateFormat.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return dateFormat.format(calendar.getTime());
	}

	/**
	 * Returns the HH:mm:ss part in the same way to seed the time picker, with the current time on
	 * a parse failure.
	 */
	private String getTimeByString(String date) {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			calendar.setTime(simpleDateFormat.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		return dateFormat.format(calendar.getTime());
	}

	@Override
	protected void performClick(View v) {
		switch (v.getId()) {
		case R.id.start:
			AndroidCalendarWidgets.showDatePicker(this, getDateByString(getStart()), new AndroidCalendarWidgets.OnDateCallback() {
				@Override
				public void onDateSet(DatePicker view, final String date) {
					AndroidCalendarWidgets.showTimePicker(LoveHistoryNotesActivity.this, getTimeByString(getStart()),
							new AndroidCalendarWidgets.OnTimeCallback() {
								@Override
								public void onTimeSet(TimePicker view, String date2) {
									start.setText(date + " " + date2 + ":00");
								}
							});
				}
			});
			break;
		case R.id.end:
			AndroidCalendarWidgets.showDatePicker(this, getDateByString(getEnd()), new AndroidCalendarWidgets.OnDateCallback() {
				@Override
				public void onDateSet(DatePicker view, final String date) {
					AndroidCalendarWidgets.showTimePicker(LoveHistoryNotesActivity.this, getTimeByString(getEnd()),
							new AndroidCalendarWidgets.OnTimeCallback() {
								@Override
								public void onTimeSet(TimePicker view, String date2) {
									end.setText(date + " " + date2 + ":00");
								}
							});
				}
			});
			break;
		case R.id.query:
			query(getStart(), getEnd());
			break;
		}
	}

}
