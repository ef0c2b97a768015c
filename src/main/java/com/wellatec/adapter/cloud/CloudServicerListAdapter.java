/*
 * Shows goods of one type in the signed-in user's community and lets a user open a reservation
 * screen for an item. request(page) asks the network layer for one page and passes the returned
 * list to notifiData. Nothing happens when there is no user or when the request fails. Each row's
 * ViewHolder remembers the goods it last displayed, so the reserve click handler, created once per
 * row view, acts on whatever item the row shows now.
 */
package com.wellatec.adapter.cloud;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.shopping.ReserveActivity;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.model.User;
import com.wellatec.model.shopping.Goods;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.wellatec.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CloudServicerListAdapter extends BaseListViewAdapter<Goods> {
    public CloudServicerListAdapter(Context context, int type) {
        super(context, type);
    }

    @Override
    public void request(int page) {
        // With no user no request is sent, and the list keeps its current contents.
        User user = DRApplication.getInstance().getUser_2();
        if (user != null) {
            // The community comes from the user, the category from the inherited type field, and
            // the page number from the caller.
            NetworkRequest.getInstance().goodsListByType(user.communityId, type, page
                    , new Callback<BaseSequenceType<Goods>>() {
                        @Override
                        public void success(BaseSequenceType<Goods> goodsBaseSequenceType, Response response) {
                            notifiData(goodsBaseSequenceType.getList());
                        }

                        // Failures are ignored: notifiData is not called, so the rows shown stay
                        // unchanged.
                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
        }
    }

    @Override
    protected View getView(int postion, View convertView) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        ViewHolder holder;
        // A row view is inflated and given a holder only once. Recycled views carry their holder
        // in the tag and are simply re-bound through init.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.servicer_list_item_layout, null);
            holder = new ViewHolder(mContext, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.init(getItem(postion));
        return convertView;
    }


    private static class ViewHolder {
        private Context context;
        private ImageView headerView;
        private TextView titleView, discriptView, priceView, numView;
        /**
         * Replaced by init on every bind; the reserve click reads it at click time, not at
         * construction.
         */
        private Goods goods;

        public ViewHolder(final Context context, View convertView) {
            this.context = context;
            headerView = (ImageView) convertView.findViewById(R.id.servicer_item_iv);
            titleView = (TextView) convertView.findViewById(R.id.servicer_item_title_tv);
            discriptView = (TextView) convertView.findViewById(R.id.servicer_item_discript_tv);
            priceView = (TextView) convertView.findViewById(R.id.servicer_item_price_tv);
            numView = (TextView) convertView.findViewById(R.id.servicer_item_num_tv);
            // Registered once when the holder is built. Because it reads the goods field when
            // clicked, a recycled row reserves the item it currently shows.
            convertView.findViewById(R.id.servicer_list_item_reserve_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DRApplication application = DRApplication.getInstance();
                    // For visitors the tap does nothing. Other users start ReserveActivity with
                    // the current goods under the "goods" extra.
                    if (!application.isVisitor()) {
                        Intent intent = new Intent(context, ReserveActivity.class);
                        intent.putExtra("goods", goods);
                        context.startActivity(intent);
                    }
                }
            });
        }

        public void init(Goods goods) {
            this.goods = goods;
            ImageLoader.getInstance().displayImage(goods.imgs, headerView, ImageLoaderUtils.getOptions(ImageLoaderUtils.IMAGE_TYPE.RECT_IMAGE));
            titleView.setText(goods.name);
            discriptView.setText(goods.detail);
            // The price is appended to the ￥ sign by string concatenation; for example, a price of
            // 25 is shown as ￥25.
            priceView.setText("￥"+goods.price);
            // The sales volume is formatted into the sale_num_str resource rather than shown as a
            // raw number.
            numView.setText(context.getString(R.string.sale_num_str, goods.salesVolume));
        }

    }
}
