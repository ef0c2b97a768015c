/*
 * Lists group-buy entries the signed-in user has posted, showing date, title, description, image,
 * booking count and a status label, and opens a detail screen on tap. request needs a signed-in
 * user and sends the user id and community id with the page to NetworkRequest.productMyList,
 * passing the result to notifiData. getView reuses rows through the ViewHolder kept in each tag.
 * Its click listener starts MyMarketDetailActivity for the Market last bound, with the result
 * going back to MyMarketActivity.
 */
package com.wellatec.adapter.me;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.me.MyMarketActivity;
import com.wellatec.activity.me.MyMarketDetailActivity;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.model.User;
import com.wellatec.model.shopping.Market;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 拼团
 * 
 * 
 */
public class MyMarketAdapter extends BaseListViewAdapter<Market> {

	public MyMarketAdapter(Context context) {
		super(context);
	}

	@Override
	public void request(int currentPage) {
		User user=DRApplication.getInstance().getUser_2();
		if (user==null) {
			return;
		}
		// The user id and the community id both come from the same stored user object.
		NetworkRequest.getInstance().productMyList(user.id,user.communityId,currentPage, new Callback<BaseSequenceType<Market>>() {

			@Override
			public void success(BaseSequenceType<Market> result, Response response) {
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
			convertView = layoutInflater.inflate(R.layout.my_market_item_layout, null);
			holder = new ViewHolder(mContext, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.init(getItem(position));
		return convertView;
	}

	public class ViewHolder {

		private TextView dateView;// 日期
		private TextView tagView;// 状态；
		private TextView titleView;// 标题
		private TextView discriptView;// 宣传词
		private TextView countView;// 预约人员
		private ImageView headView;
		private Market market;
		private Context context;

		public ViewHolder(final Context context, View view) {
			this.context = context;
			dateView = (TextView) view.findViewById(R.id.date_tv);
			tagView = (TextView) view.findViewById(R.id.tag_tv);
			titleView = (TextView) view.findViewById(R.id.market_item_title_tv);
			discriptView = (TextView) view.findViewById(R.id.market_item_name_tv);
			countView = (TextView) view.findViewById(R.id.count_tv);
			headView = (ImageView) view.findViewById(R.id.market_item_iv);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The cast needs the Context to be a MyMarketActivity, and request code 100
					// routes the reply back to it.
					Intent intent=new Intent(context, MyMarketDetailActivity.class);
					intent.putExtra("market", market);
					((MyMarketActivity)context).startActivityForResult(intent, 100);
					
				}
			});
		}

		public void init(Market market) {
			this.market=market;
			dateView.setText(market.createDate);
			titleView.setText(market.name);
			discriptView.setText(market.discript);
			ImageLoader.getInstance().displayImage(market.img, headView);
			// A count of 3 shows "3人预约", meaning three people have booked.
			countView.setText(market.count + "人预约");
			final int status=market.status;
			// Status 0 means under review and is blue; 1 means approved and is gray, with its text
			// set by the flags below; 2 means review failed.
			if (status == 0) {
				tagView.setText("正在审核");
				tagView.setTextColor(context.getResources().getColor(R.color.blue));
			} else if (status == 1) {
				tagView.setTextColor(context.getResources().getColor(R.color.gray_color));
				// isComplete is checked first, so a finished deal reads "deal closed" even while
				// still on sale.
				if (market.isComplete) {
					tagView.setText("交易结束");
				} else {
					// An approved entry that is not complete reads "taken down" when isSale is
					// false and "listed" when it is true.
					if (!market.isSale) {
						tagView.setText("已下架");
					} else {
						tagView.setText("已上架");
					}
				}
			} else if (status == 2) {
				// Status values other than 0, 1 and 2 leave the label's text and color from the
				// previous bind of a recycled row.
				tagView.setTextColor(context.getResources().getColor(R.color.gray_color));
				tagView.setText("审核失败");
			}
			
		}
	}
}
