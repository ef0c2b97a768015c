/*
 * Lists one merchant's goods page by page, binding each row through a view holder. The constructor
 * starts the first load at once. request fetches the page the base class asks for and passes its
 * rows to notifiData. Tapping a row opens product detail for result. Tapping the row's commit
 * button adds one unit to the logged-in user's cart. If the server answers with status 0, the list
 * reloads and finishListener is told.
 */
package com.wellatec.adapter.shopping;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.activity.shopping.ProductDetailActivity;
import com.wellatec.activity.shopping.ShoppingListActivity;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.model.User;
import com.wellatec.model.shopping.Goods;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.wellatec.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 商城列表
 */
public class ShoppingListAdapter extends BaseListViewAdapter<Goods> {

    /**
     * Merchant whose goods are requested; it is also handed to the base constructor.
     */
    private String merchantId;

    public ShoppingListAdapter(Context mContext, String merchantId) {
        super(mContext, merchantId);
        // Set before the first load is triggered, because request reads this field.
        this.merchantId = merchantId;
        refreshUp(null);
    }

    @Override
    public void request(int page) {
        // The second argument is fixed at 0 for every page. A failed call is ignored and leaves
        // the list as it was.
        NetworkRequest.getInstance().goodsList(merchantId, 0, page, new Callback<BaseSequenceType<Goods>>() {
            @Override
            public void success(BaseSequenceType<Goods> goods, Response response) {
                notifiData(goods.getList());
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });

    }

    @Override
    protected View getView(int postion, View convertView) {

        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        ViewHolder holder;

        // Recycling: a new row is inflated only when no old row is handed back, and its holder
        // travels on the row's tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.shopping_list_item_layout, null);
            holder = new ViewHolder(mContext, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Goods good = getItem(postion);
        // Rebinds on every call, because a recycled row still shows its previous item.
        holder.init(good);

        return convertView;
    }

    /**
     * Holds one row's views and the goods last bound by init. The click listeners are set once, so
     * they read the goods field at click time and act on whichever item the row currently shows.
     */
    private class ViewHolder implements View.OnClickListener {

        private Context context;
        private ImageView headerView;
        private TextView titleView;
        private TextView discriptView;
        private TextView priceView;
        private TextView numView;
        private Goods goods;

        public ViewHolder(Context context, View convertView) {
            this.context = context;
            headerView = (ImageView) convertView.findViewById(R.id.shopping_list_item_iv);
            titleView = (TextView) convertView.findViewById(R.id.shopping_list_item_title_tv);
            discriptView = (TextView) convertView.findViewById(R.id.shopping_list_item_discript_tv);
            priceView = (TextView) convertView.findViewById(R.id.shopping_list_item_price_tv);
            numView = (TextView) convertView.findViewById(R.id.shopping_list_item_num_tv);
            convertView.findViewById(R.id.shopping_list_item_commit_tv).setOnClickListener(this);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context is cast to ShoppingListActivity, so this adapter only works
                    // inside that activity. Request code 100 lets the activity recognise the
                    // returning detail screen.
                    Intent intent = new Intent(context, ProductDetailActivity.class);
                    intent.putExtra("goodsId", goods.goodsId);
                    ((ShoppingListActivity) context).startActivityForResult(intent, 100);
                }
            });
        }

        public void init(Goods goods) {
            this.goods = goods;
            // imgs is loaded as the image URI with the rectangular-image display options.
            ImageLoader.getInstance().displayImage(goods.imgs, headerView, ImageLoaderUtils.getOptions(ImageLoaderUtils.IMAGE_TYPE.RECT_IMAGE));
            titleView.setText(goods.name);
            discriptView.setText(goods.detail);
            // Price is shown with a leading yuan sign, for example 12.5 becomes ￥12.5.
            priceView.setText("￥" + goods.price);
            // Sales volume is filled into the sale_num_str format string.
            numView.setText(context.getString(R.string.sale_num_str, goods.salesVolume));
        }


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.shopping_list_item_commit_tv:
                    // With no logged-in user the tap does nothing.
                    User user = DRApplication.getInstance().getUser_2();
                    if (null != user) {
                        insertCart(user.id, goods.goodsId);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * 提交添加到购物车
         *
         * @param userId  人员id
         * @param goodsId 商品id
         */
        private void insertCart(String userId, String goodsId) {
            // Always adds a quantity of one.
            NetworkRequest.getInstance().addCart(userId, goodsId, 1, new Callback<BaseObjectType>() {
                @Override
                public void success(BaseObjectType baseObjectType, Response response) {
                    // Only status 0 counts as added. A null body or any other status does nothing
                    // and shows no message.
                    if (null != baseObjectType && baseObjectType.status == 0) {
                        // Reloads the list so that it reflects the server after the change.
                        refreshUp(null);
                        // finishListener is optional and comes from the base class.
                        if (null != finishListener) {
                            finishListener.loadFinish();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Only a failed request shows the failure toast.
                    Toast.makeText(context, "添加购物车失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
