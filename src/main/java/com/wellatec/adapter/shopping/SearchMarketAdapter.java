/*
 * Lists products that match a search keyword and opens MarketDetailActivity for a tapped row.
 * request sends the user id, the current keyword and the page to productOtherList and hands the
 * result to notifiData; failures are ignored. setKeyword replaces the keyword and calls
 * refreshUp(null), so a new search goes through the same request path. Rows are recycled through a
 * ViewHolder stored in each row's tag, and init rebinds it to the item at each position.
 */
package com.wellatec.adapter.shopping;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.shopping.MarketDetailActivity;
import com.wellatec.activity.shopping.SearchActivity;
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

public class SearchMarketAdapter extends BaseListViewAdapter<Market> {

    /**
     * Read only when request runs, so the value held at that moment decides which search is sent.
     */
    private String keyword;

    public SearchMarketAdapter(Context context, String keyword) {
        // request sends the keyword field of this class, which this constructor and setKeyword assign.
        super(context, keyword);
        this.keyword = keyword;
    }

    public void setKeyword(String keyword){
        // The field is assigned before refreshUp, so any request the refresh triggers uses the new
        // keyword.
        this.keyword = keyword;
        refreshUp(null);
    }

    @Override
    public void request(int page) {
        User user = DRApplication.getInstance().getUser_2();
        // With no user from getUser_2, the search is not sent.
        if (user != null) {
            NetworkRequest.getInstance().productOtherList(user.id, keyword,page, new Callback<BaseSequenceType<Market>>() {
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
        private TextView numView;

        private Context context;

        private Market mall;


        public ViewHolder(final Context context, View convertView) {
            // The context is kept for the sales-count string in init and is also captured by the
            // click listener.
            this.context = context;
            headerView = (ImageView) convertView.findViewById(R.id.market_item_iv);
            titleView = (TextView) convertView.findViewById(R.id.market_item_title_tv);
            mobileView = (TextView) convertView.findViewById(R.id.market_item_mobile_tv);
            discriptView = (TextView) convertView.findViewById(R.id.market_item_discript_tv);
            numView = (TextView) convertView.findViewById(R.id.market_item_num_tv);
            // Unlike MarketAdapter, a tap opens the detail screen with no visitor check. The
            // listener reads mall at click time, and the result returns with request code 100.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MarketDetailActivity.class);
                    intent.putExtra("market", mall);
                    ((SearchActivity) context).startActivityForResult(intent, 100);
                }
            });
        }

        public void init(Market mall) {
            this.mall = mall;
            // No display options are passed, so the loader's defaults apply instead of the
            // rectangle options used by the other shopping adapters.
            ImageLoader.getInstance().displayImage(mall.img, headerView);
            titleView.setText(mall.name);
            mobileView.setText(mall.memberMobile);
            discriptView.setText(mall.discript);
            // sale_num_str is a format string, and salesVolume fills its argument.
            numView.setText(context.getString(R.string.sale_num_str,mall.salesVolume));
        }
    }
}
