/*
 * Lists the merchants of the signed-in user's community, as returned by merchantList with 0 as its
 * second argument, and opens ShoppingListActivity for a tapped merchant. request passes the user's
 * communityId and the page, then hands the list to notifiData; failures are ignored. getView
 * recycles rows through a ViewHolder in the view tag, whose init stores the merchant that the
 * click listener later sends. The code matches ServicerAdapter except for that argument, the
 * layout, the view ids and the target screen.
 */
package com.wellatec.adapter.shopping;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatec.R;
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

public class ShoppingAdapter extends BaseListViewAdapter<Merchat> {

    public ShoppingAdapter(Context context) {
        super(context);
    }

    @Override
    public void request(int page) {
        User user = DRApplication.getInstance().getUser_2();
        // Without a user from getUser_2, nothing is requested.
        if (user != null) {
            NetworkRequest.getInstance().merchantList(user.communityId, 0,page, new Callback<BaseSequenceType<Merchat>>() {
                @Override
                public void success(BaseSequenceType<Merchat> shoppingBaseSequenceType, Response response) {
                    notifiData(shoppingBaseSequenceType.getList());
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
        // Views are looked up only for a newly inflated row; a recycled row gets its holder back
        // from the tag and is only rebound by init.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.shopping_item_layout, null);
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
        private TextView addressView;
        private TextView numView;

        private Context context;
        private Merchat shopping;


        public ViewHolder(final Context context, View convertView) {
            this.context = context;
            headerView = (ImageView) convertView.findViewById(R.id.shopping_item_iv);
            titleView = (TextView) convertView.findViewById(R.id.shopping_item_title_tv);
            mobileView = (TextView) convertView.findViewById(R.id.shopping_item_mobile_tv);
            addressView = (TextView) convertView.findViewById(R.id.shopping_item_address_tv);
            numView = (TextView) convertView.findViewById(R.id.shopping_item_num_tv);
            // Set once per row; the shopping field is read at click time, so the merchant from the
            // latest init is the one opened.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When isVisitor returns true, the tap has no effect.
                    if (!DRApplication.getInstance().isVisitor()) {
                        Intent intent = new Intent(context, ShoppingListActivity.class);
                        // Passing an object through putExtra requires Merchat to be Serializable
                        // or Parcelable; it is stored under the key merchant.
                        intent.putExtra("merchant", shopping);
                        context.startActivity(intent);
                    }
                }
            });
        }

        public void init(Merchat shopping) {
            this.shopping = shopping;
            // The avatar is loaded with the rectangle options from ImageLoaderUtils, which
            // replaces the image of a recycled row.
            ImageLoader.getInstance().displayImage(shopping.avatar, headerView,ImageLoaderUtils.getOptions(ImageLoaderUtils.IMAGE_TYPE.RECT_IMAGE));
            titleView.setText(shopping.name);
            mobileView.setText(shopping.mobile);
            addressView.setText(shopping.address);
            // sale_num_str is a format string, and salesVolume fills its argument.
            numView.setText(context.getString(R.string.sale_num_str,shopping.salesVolume));
        }
    }

}
