/*
 * Shows the signed-in user's cart as a list, and lets each row change its quantity or be removed.
 * request fetches the cart with listCart for the current user and hands the list to the base
 * adapter's notifiData. On failure it shows a toast and calls onRefreshComplete. Each row's holder
 * sends editCart when its CountView changes and deleteCart when the delete button is pressed. A
 * status of 0 from either call leads to refreshUp(null), so the list is reloaded from the server
 * instead of being edited locally.
 */
package com.wellatec.adapter.shopping;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.model.User;
import com.wellatec.model.shopping.Cart;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.wellatec.view.CountView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CartAdapter extends BaseListViewAdapter<Cart> {

    public CartAdapter(Context context) {
        super(context);
    }

    @Override
    public void request(int page) {
        // With no user from getUser_2 no request is made, so neither notifiData nor loadFinish
        // runs for this call.
        User user = DRApplication.getInstance().getUser_2();
        if (user != null) {
            // The page argument is unused here, because listCart receives only the user id.
            NetworkRequest.getInstance().listCart(user.id, new Callback<BaseSequenceType<Cart>>() {
                @Override
                public void success(BaseSequenceType<Cart> cartBaseSequenceType, Response response) {
                    notifiData(cartBaseSequenceType.getList());
                    // loadFinish is signalled after a load, whether it succeeds or fails.
                    if (finishListener != null) {
                        finishListener.loadFinish();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Toast.makeText(mContext, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    // plv is checked for null before onRefreshComplete, and in this class only
                    // this failure path calls it.
                    if (plv != null) {
                        plv.onRefreshComplete();
                    }
                    if (finishListener != null) {
                        finishListener.loadFinish();
                    }
                }
            });
        }
    }

    @Override
    protected View getView(int postion, View convertView) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, so views are looked up and
        // listeners attached once per inflated row; init then rebinds the holder to the item at
        // this position.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.cart_item_layout, null);
            holder = new ViewHolder(mContext, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.init(getItem(postion));
        return convertView;
    }

    /**
     * A non-static inner class, so its network callbacks can call the enclosing adapter's
     * refreshUp. Each init replaces the cart field, so the delete and count listeners, attached
     * once in the constructor, act on the row's current item.
     */
    private class ViewHolder implements View.OnClickListener {
        private TextView nameView;
        private TextView priceView;
        private CountView countView;

        private Cart cart;
        private Context context;

        public ViewHolder(Context context, View convertView) {
            this.context = context;
            nameView = (TextView) convertView.findViewById(R.id.name_tv);
            priceView = (TextView) convertView.findViewById(R.id.price_tv);
            countView = (CountView) convertView.findViewById(R.id.count_tv);
            convertView.findViewById(R.id.message_item_delete_btn).setOnClickListener(this);
            countView.setOnChangeListener(new CountView.OnChangeListener() {
                @Override
                public void change(int num) {
                    // cart is read when the change fires, so a recycled row edits its newly bound
                    // item; for example, a change to 3 sends editCart(user.id, cart.itemId, 3).
                    insertCart(cart.itemId,num);
                }
            });
        }

        public void init(Cart cart) {
            this.cart = cart;
            // A suffix is appended to the name only when isSale is false; on-sale items show the
            // bare goodsName.
            nameView.setText(cart.goodsName + (cart.isSale ? "" : "（已下架）"));
            priceView.setText("￥" + cart.price);
            countView.setNumView(cart.quantity);
        }

        private void insertCart(String itemId, int num) {
            User user = DRApplication.getInstance().getUser_2();
            if (user != null) {
                NetworkRequest.getInstance().editCart(user.id, itemId, num, new Callback<BaseObjectType>() {
                    @Override
                    public void success(BaseObjectType baseObjectType, Response response) {
                        // A null body is ignored with no toast and no refresh. Status 0 leads to
                        // refreshUp, and any other status shows baseObjectType.message.
                        if(baseObjectType != null){
                            if(baseObjectType.status == 0){
                                refreshUp(null);
                            }else{
                                Toast.makeText(context,baseObjectType.message,Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                        // Resets the CountView to cart.quantity, the value last bound by init, so
                        // the unsaved number is dropped from the display, for example from 4 back
                        // to 3.
                        countView.setNumView(cart.quantity);
                    }
                });
            }
        }

        /**
         * Handles responses the same way as insertCart, but a network failure only shows the
         * toast, since no view state was changed.
         */
        private void deleteCart(String itemId) {
            User user = DRApplication.getInstance().getUser_2();
            if (user != null) {
                NetworkRequest.getInstance().deleteCart(user.id, itemId, new Callback<BaseObjectType>() {
                    @Override
                    public void success(BaseObjectType baseObjectType, Response response) {
                        if(baseObjectType != null){
                            if(baseObjectType.status == 0){
                                refreshUp(null);
                            }else{
                                Toast.makeText(context,baseObjectType.message,Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void onClick(View v) {
            // The delete button is the only view given this listener, so other ids fall through to
            // the empty default.
            switch (v.getId()) {
                case R.id.message_item_delete_btn:
                    deleteCart(cart.itemId);
                    break;
                default:
                    break;
            }
        }
    }
}
