/*
 * Lists the signed-in user's cars with plate number, image and review status, and lets approved or
 * rejected cars be opened for editing. request asks NetworkRequest.carList for one page and passes
 * the result to notifiData; with no signed-in user it shows a short toast instead. getView reuses
 * rows through the ViewHolder kept in each row's tag. That holder is also the click listener of
 * its operate button and opens MyCarEditActivity for the car it last bound, with the result going
 * back to MyCarActivity.
 */
package com.wellatec.adapter.me;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.activity.me.MyCarActivity;
import com.wellatec.activity.me.MyCarEditActivity;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.model.Car;
import com.wellatec.model.User;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 我的车蜜
 * 
 */
public class MyCarAdapter extends BaseListViewAdapter<Car> {

	public MyCarAdapter(Context context) {
		super(context);

	}

	@Override
	protected View getView(int postion, View convertView) {

		// The inflater is built here from mContext on each call instead of using an inherited one.
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.my_car_item_layout, null);
			holder = new ViewHolder(mContext, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.init(getItem(postion));

		return convertView;
	}

	@Override
	public void request(int currentPage) {
		User user=DRApplication.getInstance().getUser_2();
		if (user==null) {
			// The toast text means "not logged in".
			Toast.makeText(mContext, "未登录", Toast.LENGTH_SHORT).show();
			return;
		}
		// The second argument is fixed at 0, while the page number is passed through unchanged.
		NetworkRequest.getInstance().carList(user.id,0, currentPage, new Callback<BaseSequenceType<Car>>() {

			@Override
			public void failure(RetrofitError arg0) {
				
			}

			@Override
			public void success(BaseSequenceType<Car> result, Response arg1) {
				notifiData(result.getList());
			}
		});
	}

	private static class ViewHolder implements View.OnClickListener {

		private ImageView headView;
		private TextView numView;
		private TextView tagView;
		private TextView operateView;

		private Context context;
		private Car car;

		public ViewHolder(Context context,View view) {
			this.context=context;
			headView = (ImageView) view.findViewById(R.id.my_car_item_iv);
			numView = (TextView) view.findViewById(R.id.my_car_num_item_tv);
			tagView = (TextView) view.findViewById(R.id.my_car_tag_item_tv);
			operateView = (TextView) view.findViewById(R.id.my_car_operate_item_tv);
			// The holder itself is the listener, so one object handles the tap for whichever car
			// init last stored.
			operateView.setOnClickListener(this);
			
		}

		private void init(Car car) {
			this.car=car;
			ImageLoader.getInstance().displayImage(car.img, headView);
		
			numView.setText("车牌："+car.carNum);
			int status=car.verify;
			// verify 0 means under review: the label is blue and the operate button is hidden, so
			// a pending car cannot be opened for editing.
			if (status == 0) {
				tagView.setText("正在审核");
				tagView.setTextColor(context.getResources().getColor(R.color.color_blue));
				operateView.setVisibility(View.GONE);
			} else if (status == 1) {
				// Values 1 (approved) and 2 (rejected) are gray with the button shown; any other
				// value changes neither label nor button, so a recycled row keeps the previous
				// car's status.
				tagView.setText("审核通过");
				tagView.setTextColor(context.getResources().getColor(R.color.gray_color));
				operateView.setVisibility(View.VISIBLE);
			}else if (status == 2) {
				tagView.setText("审核失败");
				tagView.setTextColor(context.getResources().getColor(R.color.gray_color));
				operateView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onClick(View arg0) {
			// The car and type 1 are sent as extras; the cast needs the Context to be a
			// MyCarActivity, and request code 100 routes the reply to that activity's result
			// handler.
			Intent intent=new Intent(context, MyCarEditActivity.class);
			intent.putExtra("car", car);
			intent.putExtra("type", 1);
			((MyCarActivity)context).startActivityForResult(intent, 100);
		}
	}
}
