/*
 * Backs the car list: request(page) fetches the user's cars through NetworkRequest.carList and
 * hands the list to notifiData. Each row's ViewHolder shows the car image, plate, in-garage tag
 * and lock controls. Tapping a row opens SmartClockHistoryActivity for that car, and the operate
 * and cancel buttons call carLock or carAlarm. Their callbacks call refreshUp(null) to reload.
 * Every network call first checks DRApplication's getUser_2() and only shows a "未登录" toast when it
 * is null.
 */
package com.wellatec.activity.device.smartlife;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.dialog.SmartClockDialog;
import com.wellatec.model.Car;
import com.wellatec.model.User;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 智能管家-地锁adapter
 * 
 */
public class SmartClockAdapter extends BaseListViewAdapter<Car> {

	public SmartClockAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public void request(int page) {
		User user = DRApplication.getInstance().getUser_2();
		// With no logged-in user only a toast appears and notifiData is not called, so the list
		// keeps whatever rows it had.
		if(user == null){
			Toast.makeText(mContext, "未登录", Toast.LENGTH_SHORT).show();
		}else{
			NetworkRequest.getInstance().carList(user.id, 1, page,
				new Callback<BaseSequenceType<Car>>() {
					@Override
					public void success(BaseSequenceType<Car> t, Response arg1) {
						notifiData(t.getList());
					}
					// This callback does nothing on failure, so a failed request leaves the
					// current rows in place.
					@Override
					public void failure(RetrofitError arg0) {
					}
				});
		}
	}

	@Override
	protected View getView(int postion, View convertView) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		ViewHolder holder;
		// A recycled row reuses the ViewHolder stored in its tag, so listeners are wired only when
		// a row is first inflated; init then rebinds the holder to the current item.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.smart_clock_item_layout,
					null);
			holder = new ViewHolder(mContext, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.init(getItem(postion));
		return convertView;
	}

	private class ViewHolder implements View.OnClickListener {
		private TextView cancelView;
		private TextView operateView;
		private TextView alertView;
		private Car car;
		private Context context;
		private ImageView headView;
		private TextView numView;
		private TextView tagView;

		/**
		 * Listeners are attached once here and read the car field only at click time, so they act
		 * on whichever item init last bound to this recycled row.
		 */
		public ViewHolder(Context context, View view) {
			this.context = context;
			headView = (ImageView) view.findViewById(R.id.my_car_item_iv);
			numView = (TextView) view.findViewById(R.id.my_car_num_item_tv);
			alertView = (TextView) view.findViewById(R.id.alert_tv);
			cancelView = (TextView) view.findViewById(R.id.cancel_tv);
			operateView = (TextView) view.findViewById(R.id.operate_tv);
			tagView = (TextView) view.findViewById(R.id.my_car_tag_item_tv);
			cancelView.setOnClickListener(this);
			operateView.setOnClickListener(this);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context,
							SmartClockHistoryActivity.class);
					// carId is the key SmartClockHistoryActivity reads to load this car's history.
					intent.putExtra("carId", car.carId);
					context.startActivity(intent);
				}
			});
		}

		private void init(Car car) {
			this.car = car;
			// The car's license field is used as the image URI for the row's head view.
			ImageLoader.getInstance().displayImage(car.license, headView);
			numView.setText("车牌：" + car.carNum);

			// 入库展示
			if (car.isInPark) {
				tagView.setText("车库中");
				tagView.setTextColor(context.getResources().getColor(
						R.color.gray_color));
			} else {
				tagView.setText("未入库");
				tagView.setTextColor(context.getResources().getColor(
						R.color.blue));
			}
			// 是否锁定展示
			if (car.isLock) {
				cancelView.setVisibility(View.VISIBLE);
				cancelView.setText("解锁");
				if (TextUtils.isEmpty(car.alarmId)) {
					alertView.setVisibility(View.GONE);
					operateView.setVisibility(View.GONE);
				} else {
					alertView.setVisibility(View.VISIBLE);
					operateView.setVisibility(View.VISIBLE);
					operateView.setText("授权");
				}
			} else {
				operateView.setText("锁定");
				operateView.setVisibility(View.VISIBLE);
				cancelView.setVisibility(View.GONE);
				alertView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onClick(View view) {
			// operate_tv toggles the lock when there is no alarm and authorizes the alarm
			// otherwise; cancel_tv always toggles. Example: a locked car with an empty alarmId has
			// operate hidden, so its unlock goes through cancel_tv and carLock(false).
			switch (view.getId()) {
			case R.id.operate_tv:
				if (TextUtils.isEmpty(car.alarmId)) {
					carLock(car.isLock ? false : true);
				} else {
					carAlarm();
				}
				break;
			case R.id.cancel_tv:
				carLock(car.isLock ? false : true);
				break;
			}
		}

		/**
		 * lock is the requested new state, the inverse of car.isLock at click time; it is also
		 * passed to the dialog to describe the action.
		 */
		private void carLock(final boolean lock) {
			
			User user = DRApplication.getInstance().getUser_2();
			if(user == null){
				Toast.makeText(context, "未登录", Toast.LENGTH_SHORT).show();
			}else{
				NetworkRequest.getInstance().carLock(user.id, car.carId, lock,
					new Callback<BaseObjectType>() {
						@Override
						public void failure(RetrofitError arg0) {
							Toast.makeText(context, "操作失败，请检查网络",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void success(BaseObjectType bo, Response r) {
							// A null body shows nothing and skips the reload. Otherwise the list
							// is reloaded, then status 0 shows dialog variant 0, and any other
							// status shows variant 1 with the message that the car is not in the
							// garage so locking has no effect.
							if (bo != null) {
								SmartClockDialog dialog = new SmartClockDialog(
										context, R.style.dialog);
								refreshUp(null);
								if (bo.status == 0) {
									dialog.show(0, lock, car.carNum, null);
								} else {
									dialog.show(1, lock, car.carNum,
											"爱车不在车库中，锁定无效");
								}
							}
						}
					});
			}
		}

		/**
		 * Sends the row's alarmId to authorize the pending alarm.
		 */
		private void carAlarm() {
			
			User user = DRApplication.getInstance().getUser_2();
			if(user == null){
				Toast.makeText(context, "未登录", Toast.LENGTH_SHORT).show();
			}else{
				NetworkRequest.getInstance().carAlarm(user.id,
						car.alarmId, new Callback<BaseObjectType>() {
							@Override
							public void success(BaseObjectType t,
									Response arg1) {
								// The server's message is toasted whatever the status, but only
								// status 0 reloads the list.
								if (t != null) {
									Toast.makeText(context, t.message,
											Toast.LENGTH_SHORT).show();
									if (t.status == 0) {
										refreshUp(null);
									}
								}
							}
							@Override
							public void failure(RetrofitError arg0) {
								Toast.makeText(context, "授权失败，请检查网络",
										Toast.LENGTH_SHORT).show();
							}
						});
			}
		}
	}
}
