/*
 * Lists market products for the signed-in user's community and opens MarketDetailActivity for a
 * tapped row. request calls productList with the user's id, communityId and the page, then passes
 * the result to notifiData; a failure does nothing. getView reuses rows through a ViewHolder kept
 * in each row's tag. The holder's click listener reads the item that init bound last.
 */
package com.wellatec.adapter.shopping;

import android.app.Activity;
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
import com.wellatec.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MarketAdapter extends BaseListViewAdapter<Market> {

    public MarketAdapter(Context context) {
        super(context);
    }

    @Override
    public void request(int page) {
        User user = DRApplication.getInstance().getUser_2();
        // Without a user from getUser_2, nothing is requested for this page.
        if (user != null) {
            NetworkRequest.getInstance().productList(user.id, user.communityId,page, new Callback<BaseSequenceType<Market>>() {
                @Override
                public void success(BaseSequenceType<Market> mallBaseSequenceType, Response response) {
                    notifiData(mallBaseSequenceType.getList());
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    @Override
    protected View getView(int postion, View convertView) {
        ViewHolder holder;
        // The inflater is obtained from mContext on every call, but it is used only when there is
        // no row to recycle.
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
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
        private ImageView headerView;
        private TextView titleView;
        private TextView mobileView;
        private TextView discriptView;

        private Market mall;

        public ViewHolder(final Context context, View convertView) {
            headerView = (ImageView) convertView.findViewById(R.id.market_item_iv);
            titleView = (TextView) convertView.findViewById(R.id.market_item_title_tv);
            mobileView = (TextView) convertView.findViewById(R.id.market_item_mobile_tv);
            discriptView = (TextView) convertView.findViewById(R.id.market_item_discript_tv);
            // The listener is set once per row and reads the mall field at click time, so it opens
            // the item bound now, not the one the row was built for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When isVisitor returns true, the tap has no effect.
                    if (!DRApplication.getInstance().isVisitor()) {
                        // The context is the activity showing the list (the market screen or
                        // the shopping pager's market tab); the result returns to it with request
                        // code 100.
                        Intent intent = new Intent(context, MarketDetailActivity.class);
                        // Passing an object through putExtra requires Market to be Serializable or
                        // Parcelable; it is stored under the key market.
                        intent.putExtra("market", mall);
                        ((Activity) context).startActivityForResult(intent, 100);
                    }
                }
            });
        }

        public void init(Market mall) {
            this.mall = mall;
            // Universal Image Loader loads the image asynchronously with the rectangle options
            // from ImageLoaderUtils, and a recycled ImageView is pointed at the new URL.
            ImageLoader.getInstance().displayImage(mall.img, headerView,ImageLoaderUtils.getOptions(ImageLoaderUtils.IMAGE_TYPE.RECT_IMAGE));
            titleView.setText(mall.name);
            mobileView.setText(mall.memberMobile);
            discriptView.setText(mall.discript);
        }
    }
}
