/*
 * Lists the goods of one merchant, given at construction, and opens ReserveActivity from each
 * row's reserve button. The constructor stores the merchant id and starts the first load with
 * refreshUp(null). request calls goodsList with that id, a fixed 1 and the page, passes the result
 * to notifiData and ignores failures. Rows reuse a ViewHolder kept in the view's tag, and init
 * stores the goods that the reserve button sends.
 */
package com.wellatec.adapter.shopping;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.shopping.ReserveActivity;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.model.shopping.Goods;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.NetworkRequest;
import com.wellatec.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ServicerListAdapter extends BaseListViewAdapter<Goods> {

    private String merchantId;

    public ServicerListAdapter(Context context, String merchantId) {
        super(context, merchantId);
        // merchantId must be assigned before refreshUp, since request reads this field and not the
        // value passed to super.
        this.merchantId = merchantId;
        refreshUp(null);
    }

    @Override
    public void request(int page) {
        // Unlike the other shopping adapters, this request needs no signed-in user; only
        // merchantId and page decide it.
        NetworkRequest.getInstance().goodsList(merchantId, 1,page, new Callback<BaseSequenceType<Goods>>() {
            @Override
            public void success(BaseSequenceType<Goods> servicerBaseSequenceType, Response response) {
                notifiData(servicerBaseSequenceType.getList());
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    @Override
    protected View getView(int postion, View convertView) {
        ViewHolder holder;
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.servicer_list_item_layout, null);
            holder = new ViewHolder(mContext, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row keeps its holder in the tag, so only init runs for it, with the item at
        // this position.
        holder.init(getItem(postion));
        return convertView;
    }

    private static class ViewHolder {
        private ImageView headerView;
        private TextView titleView;
        private TextView discriptView;
        private TextView priceView;
        private TextView numView;

        private Context context;
        private Goods goods;


        public ViewHolder(final Context context, View convertView) {
            this.context = context;
            headerView = (ImageView) convertView.findViewById(R.id.servicer_item_iv);
            titleView = (TextView) convertView.findViewById(R.id.servicer_item_title_tv);
            discriptView = (TextView) convertView.findViewById(R.id.servicer_item_discript_tv);
            priceView = (TextView) convertView.findViewById(R.id.servicer_item_price_tv);
            numView = (TextView) convertView.findViewById(R.id.servicer_item_num_tv);
            // Only the reserve button responds, not the whole row, and no visitor check is made
            // before ReserveActivity opens.
            convertView.findViewById(R.id.servicer_list_item_reserve_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ReserveActivity.class);
                    // Passing an object through putExtra requires Goods to be Serializable or
                    // Parcelable; it is stored under the key goods.
                    intent.putExtra("goods", goods);
                    context.startActivity(intent);
                }
            });
        }

        public void init(Goods goods) {
            this.goods = goods;
            // The imgs value is handed to displayImage as one image URI.
            ImageLoader.getInstance().displayImage(goods.imgs, headerView,ImageLoaderUtils.getOptions(ImageLoaderUtils.IMAGE_TYPE.RECT_IMAGE));
            titleView.setText(goods.name);
            discriptView.setText(goods.detail);
            // The price is shown after a fixed currency sign, so 12.5 becomes ￥12.5.
            priceView.setText("￥" + goods.price);
            numView.setText(context.getString(R.string.sale_num_str,goods.salesVolume));
        }
    }
}
