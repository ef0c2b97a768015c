/*
 * Feeds a grid of coupons that can be bought with points, each cell showing value, name and point
 * cost. request calls the couponList overload that takes only the page, so the grid loads without
 * a signed-in user, and passes the result to notifiData. getView reuses cells through the
 * ViewHolder kept in each tag. Each holder's click listener opens MyExchangeActivity with the
 * coupon it last bound, started for a result from MyIntegralExchangeActivity.
 */
package com.wellatec.adapter.me;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.me.MyExchangeActivity;
import com.wellatec.activity.me.MyIntegralExchangeActivity;
import com.wellatec.adapter.BaseGridViewAdapter;
import com.wellatec.model.Coupon;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.NetworkRequest;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 兑换优惠
 * 
 */
public class MyExchangeAdapter extends BaseGridViewAdapter<Coupon> {

	public MyExchangeAdapter(Context context) {
		super(context);

	}

	@Override
	public void request(int currentPage) {
		// Unlike the per-user coupon list, this overload sends no user id.
		NetworkRequest.getInstance().couponList(currentPage, new Callback<BaseSequenceType<Coupon>>() {

			@Override
			public void failure(RetrofitError arg0) {
			}

			@Override
			public void success(BaseSequenceType<Coupon> result, Response arg1) {
				notifiData(result.getList());
			}
		});
	}

	@Override
	public View getView(int position, View convertView) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.exchange_item_layout, null);
			holder = new ViewHolder(mContext, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.init(getItem(position));

		return convertView;
	}

	public class ViewHolder {

		private TextView couponValueView;
		private TextView nameView;
		private TextView valueView;
		private Coupon coupon;

		public ViewHolder(final Context context, View view) {
			couponValueView = (TextView) view.findViewById(R.id.coupon_value_tv);
			nameView = (TextView) view.findViewById(R.id.name_tv);
			valueView = (TextView) view.findViewById(R.id.value_tv);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The cast needs the Context to be a MyIntegralExchangeActivity, and request
					// code 100 routes the reply back to it.
					Intent intent = new Intent(context, MyExchangeActivity.class);
					intent.putExtra("coupon", coupon);
					((MyIntegralExchangeActivity) context).startActivityForResult(intent, 100);
				}
			});
		}

		public void init(Coupon coupon) {
			this.coupon=coupon;
			// Appending an empty string turns the price into text, so setText gets a CharSequence
			// whatever the field's type.
			couponValueView.setText(coupon.price+"");
			nameView.setText(coupon.name);
			// The point cost is followed by the word for points, for example 50 shows "50积分".
			valueView.setText(coupon.point+"积分");

		}

	}

}
