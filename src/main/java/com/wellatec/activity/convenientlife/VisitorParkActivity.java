/*
 * Collects a visitor's details and either requests a door QR code or submits a vehicle visit,
 * depending on the car radio choice. onCreate loads the visitor-type labels, wires the views and
 * starts an asynchronous price fetch. The start and end text views are filled only through the
 * date and time dialogs, which write "yyyy-MM-dd HH:mm" strings. Those same strings are read back
 * by validation, by the duration and fee calculation in setExtraTime, and by both submit paths.
 * The shared price field stays 0 until the price request succeeds, so the fee shown before then is
 * zero.
 */
package com.wellatec.activity.convenientlife;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.activity.device.door.DoorQcodeActivity;
import com.wellatec.activity.device.model.QCode;
import com.wellatec.dialog.SmartClockDialog;
import com.wellatec.model.User;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.wellatec.utils.AndroidCalendarWidgets;
import com.wellatec.utils.StringUtils;
import com.wellatec.utils.TimeFormate;
import com.wellatec.view.MGridView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class VisitorParkActivity extends HeaderActivity {

	private EditText nameView;
	private EditText carNumView;
	private EditText openCountView;
	private TextView extralTimeView;
	private TextView moneyView;
	private TextView dateView;
	private DatePickerDialog datePickerDialog;
	private TimePickerDialog timePickerDialog;
	private int changeCase;
	private String[] visitors;
	private MAdapter adapter;
	private TextView endDateView;
	private String srString;
	private TextView dateTagView;
	private TextView dateEndTagView;
	private RadioGroup payGroup;
	private RadioGroup carGroup;
	private RadioGroup genderGroup;
	private float price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visitor_park);
		// The labels must be loaded before initView sets the adapter, because getCount reports 0
		// while visitors is null.
		visitors = getResources().getStringArray(R.array.visitor_titles);
		initView();

		// Runs last and asynchronously, so the form is usable before the price arrives.
		loadPrice();
	}

	private void initView() {
		MGridView gridView = (MGridView) findViewById(R.id.grid_view);
		adapter = new MAdapter(this);
		gridView.setAdapter(adapter);

		nameView = (EditText) findViewById(R.id.name_et);
		carNumView = (EditText) findViewById(R.id.car_num_et);
		openCountView = (EditText) findViewById(R.id.open_count_et);
		extralTimeView = (TextView) findViewById(R.id.extra_time_tv);
		moneyView = (TextView) findViewById(R.id.money_tv);
		dateTagView = (TextView) findViewById(R.id.date_tag_tv);
		dateEndTagView = (TextView) findViewById(R.id.date_end_tag_tv);
		dateView = (TextView) findViewById(R.id.date_tv);
		endDateView = (TextView) findViewById(R.id.leave_date_tv);
		dateView.setOnClickListener(this);
		endDateView.setOnClickListener(this);

		findViewById(R.id.commit_tv).setOnClickListener(this);
		payGroup = (RadioGroup) findViewById(R.id.pay_rg);
		carGroup = (RadioGroup) findViewById(R.id.visitor_car_rg);
		genderGroup = (RadioGroup) findViewById(R.id.gender_rg);
		
		// The listener is attached before the check calls below, so the initial selection already
		// sets the labels and shows the matching layout.
		carGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				if(checkedId == R.id.visitor_car_yes_rb){
					dateTagView.setText("预计到访时间");
					dateEndTagView.setText("预计离开时间");
					findViewById(R.id.car_lt).setVisibility(View.VISIBLE);
					findViewById(R.id.door_lt).setVisibility(View.GONE);
				}else{
					dateTagView.setText("开始时间");
					dateEndTagView.setText("结束时间");
					findViewById(R.id.car_lt).setVisibility(View.GONE);
					findViewById(R.id.door_lt).setVisibility(View.VISIBLE);
				}
			}
		});
		genderGroup.check(R.id.male_rb);
		// The form starts in no-car mode, so submitting opens the QR code path until the user
		// selects the car option.
		carGroup.check(R.id.visitor_car_no_rg);
		payGroup.check(R.id.owner_tv);
	}

	@Override
	protected void performClick(View v) {
		super.performClick(v);
		switch (v.getId()) {
		case R.id.date_tv: // 选择开始日期时间
			showDatePickerDialog(0);
			break;
		case R.id.commit_tv:
			
			// The car radio decides the submit path: commitData for a vehicle visit,
			// generatorQCode for a door code.
			boolean hasVehicle = false;
			if(carGroup.getCheckedRadioButtonId() == R.id.visitor_car_yes_rb){
				hasVehicle = true;
			}else{
				hasVehicle = false;
			}
			
			if(hasVehicle)
			commitData();
			else
			generatorQCode();
			break;
		case R.id.leave_date_tv: // 选择结束时间
			showDatePickerDialog(1);
			break;
		default:
			break;
		}
	}
	/**
	 * Validates the door-code form in order (login, name, open count against the user's cap, start
	 * and end times) and stops at the first failure with a toast. On success it sends the chosen
	 * visitor label, not its index.
	 */
	private void generatorQCode() {
		User user = DRApplication.getInstance().getUser_2();
		if (user == null) {
			Toast.makeText(VisitorParkActivity.this, "还未登录 ", Toast.LENGTH_SHORT).show();
			return;
		}
		String guestName = nameView.getText().toString();
		if (TextUtils.isEmpty(guestName)) {
			Toast.makeText(VisitorParkActivity.this, "请输入访问者姓名", Toast.LENGTH_SHORT).show();
			return;
		}
		int guestSex = 0;
		if(genderGroup.getCheckedRadioButtonId() == R.id.male_rb){
			guestSex = 0;
		}else{
			guestSex = 1;
		}
		String startTime = dateView.getText().toString();
		String endTime = endDateView.getText().toString();
		String openCountValue = openCountView.getText().toString();
		if (TextUtils.isEmpty(openCountValue)
				|| Integer.parseInt(openCountValue) <= 0) {
			Toast.makeText(VisitorParkActivity.this, "请输入有效次数", Toast.LENGTH_SHORT).show();
			return;
		}
		// A codeOpenTimes of -1 skips the cap check. For example, with a cap of 5 an entry of 6 is
		// refused and an entry of 5 is accepted.
		if (DRApplication.getInstance().getUser_2().codeOpenTimes != -1) {
			if (Integer.parseInt(openCountValue) > DRApplication
					.getInstance().getUser_2().codeOpenTimes) {
				Toast.makeText(
						VisitorParkActivity.this,
						"有效次数不能超过"
								+ DRApplication.getInstance()
										.getUser_2().codeOpenTimes
								+ "次", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if (TextUtils.isEmpty(startTime)) {
			showShortToast("开始时间不能为空");
			return;
		}
		if (!TimeFormate.checkTime(startTime)) {
			showShortToast("开始时间无效");
			return;
		}
		if (TextUtils.isEmpty(endTime)) {
			showShortToast("离开时间不能为空");
			return;
		}
		// The parsed start date is compared with the current moment moved back one day, not with
		// the current moment.
		Calendar now = Calendar.getInstance();
		now.add(Calendar.DATE, -1);
		Calendar calendar1 = AndroidCalendarWidgets
				.getCalendarByFormat("yyyy-MM-dd", startTime);
		// 开始日期不能早于昨天
		if (calendar1.before(now)) {
			Toast.makeText(VisitorParkActivity.this, "您输入的时间小于当前时间",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The end time is refused only when both checks fail; passing either one lets it through.
		if (!TimeFormate.checkTime(endTime)) {
			if (!TimeFormate.checkTime(startTime, endTime)) {
				showShortToast("离开时间无效");
				return;
			}
		}
		NetworkRequest.getInstance().generateQcode(
				DRApplication.getInstance().userID,
				visitors[adapter.currentPositon], user.username,
				Integer.parseInt(openCountValue), false, guestSex, guestName,
				startTime, endTime, new Callback<BaseObjectType<QCode>>() {

					@Override
					public void failure(RetrofitError error) {
						Toast.makeText(VisitorParkActivity.this,
								"生成二维码失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void success(BaseObjectType<QCode> qCodeResult,
							Response response) {
						// Any status but 0 is a failure; success opens the QR code screen with
						// the returned object and closes this one.
						if (qCodeResult.status != 0) {
							Toast.makeText(VisitorParkActivity.this,
									"生成二维码失败", Toast.LENGTH_SHORT).show();
						} else {
							Intent doorQcodeIntent = new Intent(
									VisitorParkActivity.this,
									DoorQcodeActivity.class);
							doorQcodeIntent.putExtra("qcode", qCodeResult.getObject());
							startActivity(doorQcodeIntent);
							VisitorParkActivity.this.finish();
						}
					}
				});
	}
	/**
	 * Validates the vehicle form and submits it. Unlike generatorQCode, a missing user returns
	 * without any toast, and the visitor type is sent as the adapter's index rather than its
	 * label.
	 */
	private void commitData() {
		User user = DRApplication.getInstance().getUser_2();
		if (user == null) {
			return;
		}
		// 姓名
		String nameValue = nameView.getText().toString();
		if (TextUtils.isEmpty(nameValue)) {
			showShortToast("请输入访问者姓名");
			return;
		}
		// 到访时间
		String startTimeStr = dateView.getText().toString();
		String endTimeStr = endDateView.getText().toString();
		// 车牌号
		String carNum = carNumView.getText().toString().toUpperCase();
		
		if (TextUtils.isEmpty(startTimeStr)) {
			showShortToast("到访时间不能为空");
			return;
		}
		if (!TimeFormate.checkTime(startTimeStr)) {
			showShortToast("到访时间无效");
			return;
		}
		if (TextUtils.isEmpty(endTimeStr)) {
			showShortToast("离开时间不能为空");
			return;
		}
		
		if (!TimeFormate.checkTime(endTimeStr)) {
			if (!TimeFormate.checkTime(startTimeStr, endTimeStr)) {
				showShortToast("离开时间无效");
				return;
			}
		}
		if (TextUtils.isEmpty(carNum)) {
			showShortToast("车牌号码不能为空");
			return;
		}
		if (!StringUtils.isCarNum(this, carNum)) {
			showShortToast("车牌号码无效");
			return;
		}
		// 性别
		int gender = 0;
		if(genderGroup.getCheckedRadioButtonId() == R.id.male_rb){
			gender = 0;
		}else{
			gender = 1;
		}
		// 停车费由谁支付
		int payMount = payGroup.getCheckedRadioButtonId() == R.id.owner_tv ? 0 : 1;
		// 提交
		NetworkRequest.getInstance().guestSubmit(user.id, user.communityId,true, nameValue, gender, adapter.currentPositon, startTimeStr, carNum, payMount, endTimeStr, new Callback<BaseObjectType>() {

				@Override
				public void failure(RetrofitError error) {
					showShortToast("提交失败");
				}

				@Override
				public void success(BaseObjectType result, Response response) {
					// A null result shows nothing; otherwise the dialog shows every status with
					// the server message, but only status 0 clears the form.
					if (result != null) {
						// 显示提交结果
						int status = result.status;
						if (status == 0) {
							//清空数据
							resetView();
						}
						SmartClockDialog dialog = new SmartClockDialog(VisitorParkActivity.this, R.style.dialog);
						dialog.show(status, result.message);
						
					}
				}
			});
	}
	
	/**
	 * Clears every input and restores the radio and grid defaults after a successful vehicle
	 * submit.
	 */
	private void resetView() {
		nameView.setText("");
		dateView.setText("");
		openCountView.setText("");
		endDateView.setText("");
		extralTimeView.setText("");
		moneyView.setText("");
		carNumView.setText("");
		
		// Reset selects the car option rather than the no-car option used at startup, so the
		// listener switches the labels and layout to car mode.
		carGroup.check(R.id.visitor_car_yes_rb);
		genderGroup.check(R.id.male_rb);
		payGroup.check(R.id.owner_tv);
		adapter.currentPositon = 0;
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Set on every onStart rather than once, so the header is re-applied whenever the screen
		// becomes visible again.
		initHeaderStyle(HeaderStyle.BOTH, "填写访问人信息");
		setRightImg(R.mipmap.history_icon);
	}
	
	@Override
	protected void onRightClick(View view) {
		super.onRightClick(view);
		
		Intent intent = new Intent(this, VisitorParkHistoryActivity.class);
		startActivity(intent);
	}

	/**
	 * Pads to two digits so the picked values match the "yyyy-MM-dd HH:mm" pattern parsed in
	 * setExtraTime. For example, month index 0 becomes "01" after the +1, and hour 9 becomes "09".
	 */
	private DecimalFormat format = new DecimalFormat("00");
	
	/**
	 * A type of 0 edits the start view and 1 edits the end view. The date dialog opens on today
	 * and hands the formatted date on to the time dialog, which performs the actual update.
	 */
	private void showDatePickerDialog(final int type) {
		Calendar calendar = Calendar.getInstance();
		// Dismisses any dialog still showing so only one date picker is open at a time.
		if (datePickerDialog != null && datePickerDialog.isShowing()) {
			datePickerDialog.dismiss();
		}
		calendar.setTimeInMillis(System.currentTimeMillis());
		datePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						String date = year + "-"
								+ format.format(monthOfYear + 1) + "-"
								+ format.format(dayOfMonth);
						showTimePickerDialog(date, type);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();
	}

	/**
	 * Combines the chosen date with the picked hour and minute, then updates the selected view
	 * only if the result passes TimeFormate.checkTime and stays ordered against the other view. It
	 * then recomputes the duration and fee.
	 */
	private void showTimePickerDialog(final String date, final int type) {
		Calendar calendar = Calendar.getInstance();

		if (timePickerDialog != null && timePickerDialog.isShowing()) {
			timePickerDialog.dismiss();
		}
		calendar.setTimeInMillis(System.currentTimeMillis());
		timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// The false argument below only makes the dialog use a 12-hour display; hourOfDay
				// is still 0 to 23, so HH is always filled correctly.
				String time = date + " " + format.format(hourOfDay) + ":"
						+ format.format(minute);

				if (TimeFormate.checkTime(time)) {
					if(type == 0){
						String endTime = endDateView.getText().toString();
						if(!TextUtils.isEmpty(endTime)){
							if(!TimeFormate.checkTime(time, endTime)){
								//开始时间大于结束时间，不能更新
								showShortToast("到访时间不能大于离开时间");
								return;
							}
						}
						dateView.setText(time);
					}else{
						String startTime = dateView.getText().toString();
						if(!TextUtils.isEmpty(startTime)){
							if(!TimeFormate.checkTime(startTime, time)){
								//结束时间小于开始时间，不能更新
								showShortToast("离开时间不能小于到访时间");
								return;
							}
						}
						endDateView.setText(time);
					}
					// Both dialog references are cleared only after a successful update; rejected
					// picks keep them.
					if (datePickerDialog != null) {
						datePickerDialog = null;
					}
					if (timePickerDialog != null) {
						timePickerDialog = null;
					}
					setExtraTime();
				} else {
					showShortToast("选择的时间不能小于当前时间");
				}
			}
		}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
				false);
		timePickerDialog.show();
	}
	
	/**
	 * Returns early until both times are set and ordered. It then shows the whole hours and
	 * leftover minutes, and charges a full price for any partial hour.
	 */
	private void setExtraTime() {
		String startTimeStr = dateView.getText().toString();
		if(TextUtils.isEmpty(startTimeStr)) return;
		String endTimeStr = endDateView.getText().toString();
		if(TextUtils.isEmpty(endTimeStr)) return;
		
		if(!TimeFormate.checkTime(startTimeStr, endTimeStr)){
			showShortToast("离开时间不能小于到访时间");
			return;
		}
		
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long start;
		try {
			start = sd.parse(startTimeStr).getTime();
			long end = sd.parse(endTimeStr).getTime();
			// For example, a 150-minute stay gives hour 2 and 30 leftover minutes, shown as
			// "2小时30分钟". With a price of 5 the fee is 2*5+5, shown as "￥15.0" because float
			// concatenation keeps the decimal. An exact 120 minutes costs 2*price.
			int minite = (int) ((end - start) / 60000L);
			int hour = minite / 60;
			extralTimeView.setText(hour+"小时"+(minite - hour*60)+"分钟");
			// 不足一小时的部分按一小时计费
			moneyView.setText("￥"+ (hour*price+(minite-hour*60>0?price:0)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders the visitor labels as a single-choice list. currentPositon holds the selected index,
	 * starting at 0, and is read by both submit paths.
	 */
	private class MAdapter extends BaseAdapter {
		public int currentPositon;
		private Context context;

		private MAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return visitors == null ? 0 : visitors.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A fresh TextView is built on every call and convertView is ignored, so the icon
			// always reflects the current selection.
			TextView textView = new TextView(context);
			textView.setText(visitors[position]);
			textView.setTextColor(getResources().getColor(R.color.gray_black));
			textView.setTextSize(12.0f);
			textView.setPadding(10, 10, 20, 10);
			textView.setCompoundDrawablePadding(10);
			textView.setCompoundDrawablesWithIntrinsicBounds(
					currentPositon == position ? R.mipmap.choose_checked
							: R.mipmap.choose_nomarl, 0, 0, 0);
			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Storing the index and then notifying redraws every cell, which moves the
					// checked icon to the tapped label.
					currentPositon = position;
					notifyDataSetChanged();
				}
			});
			return textView;
		}
	}
	/**
	 * 加载价格
	 */
	private void loadPrice() {
		User user = DRApplication.getInstance().getUser_2();
		if (user != null) {
			// The price is only fetched when a user is logged in. A failed request, an empty body
			// or an unparsable value leaves price at its current value.
			NetworkRequest.getInstance().getPrice(5,user.getCommunityId(),
					new Callback<BaseObjectType<String>>() {

						@Override
						public void failure(RetrofitError error) {
						}

						@Override
						public void success(BaseObjectType<String> priceResult,
								Response response) {
							if (priceResult != null) {
								String priceStr = priceResult.getObject();
								if (!TextUtils.isEmpty(priceStr)) {
									try {
										price = Float.parseFloat(priceStr);
									} catch (NumberFormatException e) {
									}
								}
							}
						}
					});
		}
	}
	
}
