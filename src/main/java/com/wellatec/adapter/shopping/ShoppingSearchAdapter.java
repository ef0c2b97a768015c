/*
 * Searches merchants in the logged-in user's community by a type and a keyword, page by page.
 * Nothing loads at construction. setKeyWord stores both criteria and triggers a reload, and
 * request reads them on every page. The communityId given to the constructor only reaches the base
 * class; the request uses the user's own communityId instead. Tapping a row opens the merchant's
 * goods or services list, chosen by the current type.
 */
package com.wellatec.adapter.shopping;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.shopping.ServicerListActivity;
import com.wellatec.activity.shopping.ShoppingListActivity;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.model.User;
import com.wellatec.model.shopping.Merchat;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.wellatec.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 商城搜索
 */
public class ShoppingSearchAdapter extends BaseListViewAdapter<Merchat> {

    /**
     * Sent to the server as the search category and also decides which screen a tap opens. It is 0
     * until setKeyWord sets it.
     */
    private int type;
    private String keyword;

    public ShoppingSearchAdapter(Context mContext, String communityId) {
        super(mContext, communityId);
    }

    /**
     * Call this to start a search. Both values must be set before refreshUp, since request reads
     * them.
     */
    public void setKeyWord(int type, String keyword) {
        this.type = type;
        this.keyword = keyword;
        refreshUp(null);
    }

    @Override
    public void request(int page) {
        User user = DRApplication.getInstance().getUser_2();
        // With no logged-in user no request is sent and the list stays unchanged.
        if (null != user) {
            // Failures are ignored, leaving the previous results shown.
            NetworkRequest.getInstance().merchantList(user.communityId, type, keyword, page, new Callback<BaseSequenceType<Merchat>>() {
                @Override
                public void success(BaseSequenceType<Merchat> merchant, Response response) {
                    notifiData(merchant.getList());
                }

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

        // Same recycling pattern: inflate once, keep the holder on the tag, rebind every time.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.shopping_item_layout, null);
            holder = new ViewHolder(mContext, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Merchat merchant = getItem(postion);
        holder.init(merchant);

        return convertView;
    }

    /**
     * Inner class, so its click listener reads the adapter's current type at click time rather
     * than at bind time.
     */
    private class ViewHolder {

        private Context context;
        private ImageView headerView;
        private TextView titleView;
        private TextView mobileView;
        private TextView addressView;
        private TextView numView;
        private Merchat merchat;

        public ViewHolder(Context context, View convertView) {
            this.context = context;
            headerView = (ImageView) convertView.findViewById(R.id.shopping_item_iv);
            titleView = (TextView) convertView.findViewById(R.id.shopping_item_title_tv);
            mobileView = (TextView) convertView.findViewById(R.id.shopping_item_mobile_tv);
            addressView = (TextView) convertView.findViewById(R.id.shopping_item_address_tv);
            numView = (TextView) convertView.findViewById(R.id.shopping_item_num_tv);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // Type 0 opens ShoppingListActivity; any other value, for example 1, opens
                    // ServicerListActivity.
                    if (type == 0) {
                        intent = new Intent(context, ShoppingListActivity.class);
                    } else {
                        intent = new Intent(context, ServicerListActivity.class);
                    }
                    // The merchant bound most recently is passed along. putExtra needs Merchat to
                    // be Serializable or Parcelable.
                    intent.putExtra("merchant", merchat);
                    context.startActivity(intent);
                }
            });
        }

        public void init(Merchat merchant) {
            this.merchat = merchant;
            // The avatar is loaded with the rectangular-image options.
            ImageLoader.getInstance().displayImage(merchant.avatar, headerView, ImageLoaderUtils.getOptions(ImageLoaderUtils.IMAGE_TYPE.RECT_IMAGE));
            titleView.setText(merchant.name);
            mobileView.setText(merchant.mobile);
            addressView.setText(merchant.address);
            // Reuses the sale_num_str format with the merchant's sales volume.
            numView.setText(context.getString(R.string.sale_num_str, merchant.salesVolume));
        }

    }
}
