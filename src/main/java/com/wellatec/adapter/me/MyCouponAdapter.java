/*
 * Lists the signed-in user's coupons page by page, showing value, redeem code, ID and whether each
 * has been used. request makes no call when no user is signed in; otherwise it passes one page
 * from NetworkRequest.couponList to notifiData. getView reuses each row's ViewHolder from its tag
 * and rebinds the Coupon on every call. Rows only display data and have no click handling.
 */
package com.wellatec.adapter.me;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.model.Coupon;
import com.wellatec.model.User;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 优惠劵
 * 
 */
public class MyCouponAdapter extends BaseListViewAdapter<Coupon> {

	public MyCouponAdapter(Context context) {
		super(context);
	}

	@Override
	public void request(int currentPage) {
		User user=DRApplication.getInstance().getUser_2();
		if (user==null) {
			return;
		}
		NetworkRequest.getInstance().couponList(user.id,currentPage, new Callback<BaseSequenceType<Coupon>>() {

			@Override
			public void success(BaseSequenceType<Coupon> result, Response response) {
				notifiData(result.getList());
			}

			@Override
			public void failure(RetrofitError error) {
			}
		});
	}

	@Override
	public View getView(int position, View convertView) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.coupon_item_layout, null);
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
		private TextView tagView;
		private TextView codeView;
		private TextView codeIDView;

		/**
		 * The context argument is not stored, since the holder needs only its four text views.
		 */
		public ViewHolder(Context context, View view) {
			couponValueView = (TextView) view.findViewById(R.id.coupon_value_tv);
			tagView = (TextView) view.findViewById(R.id.tag_tv);
			codeView = (TextView) view.findViewById(R.id.code_tv);
			codeIDView = (TextView) view.findViewById(R.id.code_id_tv);
		}

		public void init(Coupon coupon) {
			// The price gets a full-width yen sign; the code and key get labels meaning "redeem
			// code" and "ID".
			couponValueView.setText("￥"+coupon.price);
			codeView.setText("兑换码："+coupon.code);
			codeIDView.setText("ID："+coupon.key);
			// The label reads "used" when isUse is true and "unused" otherwise.
			tagView.setText(coupon.isUse ? "已使用":"未使用");
			
		}
	}
}
