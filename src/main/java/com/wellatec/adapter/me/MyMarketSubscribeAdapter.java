/*
 * Lists group-buy entries the signed-in user has booked, showing image, name, contact mobile,
 * description and an outcome label. request stops when no user is signed in; otherwise it passes
 * one page from NetworkRequest.productMyOrder to notifiData. getView reuses rows through the
 * ViewHolder kept in each tag. Its click listener, set once, opens MarketDetailActivity for the
 * Market last bound by init, using a plain startActivity so no particular activity type is
 * required.
 */
package com.wellatec.adapter.me;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.shopping.MarketDetailActivity;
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
 * 拼团预约
 * 
 * 
 */
public class MyMarketSubscribeAdapter extends BaseListViewAdapter<Market> {

	public MyMarketSubscribeAdapter(Context context) {
		super(context);
	}

	@Override
	public void request(int currentPage) {
		User user=DRApplication.getInstance().getUser_2();
		if (user==null) {
			return;
		}
		NetworkRequest.getInstance().productMyOrder(user.id, currentPage, new Callback<BaseSequenceType<Market>>() {

			@Override
			public void failure(RetrofitError arg0) {
				
			}

			@Override
			public void success(BaseSequenceType<Market> markets, Response arg1) {
				notifiData(markets.getList());
			}
		});

	}
	
	@Override
	protected View getView(int postion, View convertView) {
		
		// The inflater is built here from mContext on each call instead of using an inherited one.
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.market_item_layout, null);
			holder = new ViewHolder(mContext, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.init(getItem(postion));

		return convertView;
	}

	private static class ViewHolder {

		private ImageView headerView;// 头像
		private TextView titleView;// 名字
		private TextView mobileView;// 电话
		private TextView discriptView;// 描述
		private TextView tagView;// 拼团标签
		private Market market;

		/**
		 * The context is captured by the click listener rather than stored in a field, which is
		 * all the static holder needs.
		 */
		public ViewHolder(final Context context, View view) {
			
			headerView = (ImageView) view.findViewById(R.id.market_item_iv);
			titleView = (TextView) view.findViewById(R.id.market_item_title_tv);
			mobileView = (TextView) view.findViewById(R.id.market_item_mobile_tv);
			discriptView = (TextView) view.findViewById(R.id.market_item_discript_tv);
			tagView = (TextView) view.findViewById(R.id.market_item_tag_tv);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(context, MarketDetailActivity.class);
					intent.putExtra("market", market);
					// type 1 is sent with the market to the detail screen.
					intent.putExtra("type", 1);
					context.startActivity(intent);
				}
			});
		}

		public void init(Market market) {
			this.market=market;
			ImageLoader.getInstance().displayImage(market.img, headerView);
			titleView.setText(market.name);
			mobileView.setText(market.memberMobile);
			discriptView.setText(market.discript);
			// Off sale always shows "taken down" whatever the completion state; on sale and
			// complete shows the bid outcome; on sale and not complete shows "in progress".
			if (market.isSale) {
				if (market.isComplete) {
					// For example isSale true, isComplete true, isWinner false shows "未中标",
					// meaning the bid was not won.
					tagView.setText(market.isWinner ? "已中标":"未中标");
				}else{
					tagView.setText("进行中");
				}
			}else{
				tagView.setText("已下架");
			}

		}
	}
}
