/*
 * Backs the lock history list of one car. The constructor stores the car id and calls
 * refreshUp(null) at once, so data loads without a pull. request(page) calls
 * NetworkRequest.carAlarm with the user id, car id and page, and passes the returned list to
 * notifiData. Each row binds a Car item to manager_life_item_layout, showing date, plate, a
 * formatted description and a status tag.
 */
package com.wellatec.activity.device.smartlife;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.model.Car;
import com.wellatec.model.User;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SmartClockHistoryAdapter extends BaseListViewAdapter<Car> {

	private String carID;

	public SmartClockHistoryAdapter(Context mContext, String carID) {
		super(mContext, carID);
		// Assigned before refreshUp so that request can read the id if the first load starts
		// during construction.
		this.carID = carID;
		refreshUp(null);
	}

	@Override
	public void request(int page) {

		User user = DRApplication.getInstance().getUser_2();
		// With no logged-in user nothing is sent and, unlike SmartClockAdapter, no toast is shown.
		if(user != null){
			NetworkRequest.getInstance().carAlarm(user.id, carID,
				page, new Callback<BaseSequenceType<Car>>() {
					@Override
					public void success(BaseSequenceType<Car> t, Response arg1) {
						notifiData(t.getList());
					}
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.manager_life_item_layout,
					null);
			holder = new ViewHolder(mContext, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.init(getItem(postion));
		return convertView;
	}

	private class ViewHolder {
		private Context context;
		private TextView dateView;
		private TextView titleView;
		private TextView tagView;
		private TextView contentView;
		private Car car;

		public ViewHolder(Context context, View convertView) {
			this.context = context;
			dateView = (TextView) convertView
					.findViewById(R.id.manager_life_item_date);
			tagView = (TextView) convertView
					.findViewById(R.id.manager_life_item_type_tv);
			titleView = (TextView) convertView
					.findViewById(R.id.manager_life_item_title_tv);
			contentView = (TextView) convertView
					.findViewById(R.id.manager_life_item_content_tv);
		}

		private void init(Car car) {
			this.car = car;
			dateView.setText(car.createDate);
			titleView.setText(car.carNum);
			// R.string.discript is formatted with the plate and the creation date as its two
			// arguments.
			contentView.setText(mContext.getString(R.string.discript,
					car.carNum, car.createDate));
			// Status 0 and 3 use gray text, 1 and 2 use blue. Any other status leaves the tag's
			// earlier text and color, which on a recycled row belong to a previous item.
			int status = car.status;
			if (status == 0) {
				tagView.setText(context.getString(R.string.tips_smart_clock_unoperate));
				tagView.setTextColor(context.getResources().getColor(
						R.color.gray_color));
			} else if (status == 1) {
				tagView.setText(context.getString(R.string.tips_smart_clock_process));
				tagView.setTextColor(context.getResources().getColor(
						R.color.color_blue));
			} else if (status == 2) {
				tagView.setText(context.getString(R.string.tips_smart_clock_operate));
				tagView.setTextColor(context.getResources().getColor(
						R.color.color_blue));
			} else if (status == 3) {
				tagView.setText(context.getString(R.string.tips_smart_clock_cancel));
				tagView.setTextColor(context.getResources().getColor(
						R.color.gray_color));
			}
		}
	}
}
