/*
 * Shows a user's orders as list rows, each with its goods, a status tag and cancel and confirm
 * buttons. request loads one page of orders for the current user through NetworkRequest and passes
 * them to notifiData. getView gives each row view one ViewHolder and rebinds it with init. The
 * holder keeps the bound Order: its click handlers use it to open order screens, or, once an
 * ExitDialog is confirmed, to send cancel or receipt requests that call refreshUp on success. When
 * the commit button opens an edit screen, the holder's context must be a MyOrderActivity, because
 * it is cast to one there.
 */
package com.wellatec.adapter.me;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.activity.me.MyOderDetailActivity;
import com.wellatec.activity.me.MyOrderActivity;
import com.wellatec.activity.me.MyOrderEditActivity;
import com.wellatec.activity.me.MyReserveActivity;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.dialog.ExitDialog;
import com.wellatec.model.User;
import com.wellatec.model.shopping.Goods;
import com.wellatec.model.shopping.Order;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OrderAdapter extends BaseListViewAdapter<Order> {

    @Override
    public void request(final int page) {
        // With no user from getUser_2 no request is sent and the list stays as it is.
        User user = DRApplication.getInstance().getUser_2();
        if (user != null) {
            NetworkRequest.getInstance().orderList(user.id, page, new Callback<BaseSequenceType<Order>>() {
                @Override
                public void success(BaseSequenceType<Order> orderSequence, Response response) {
                    // Only the success path feeds the adapter: the list from getList goes to
                    // notifiData, which the base adapter defines.
                    notifiData(orderSequence.getList());
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }

    }

    @Override
    public View getView(int position, View convertView) {
        // The holder is made once per inflated row and stored as the view's tag, so a recycled row
        // skips the findViewById lookups and is only rebound.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.order_item_layout, null);
            viewHolder = new ViewHolder(mContext, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.init(getItem(position));
        return convertView;
    }


    public OrderAdapter(Context context) {
        super(context);
    }


    /**
     * Binds one order row and handles its button clicks. The order field always holds the item
     * bound last, so every click acts on the order the row currently shows.
     */
    public class ViewHolder implements View.OnClickListener {
        private Context context;
        private LinearLayout contentView;
        private TextView commitView;
        private TextView tagView;
        private TextView dateView;
        private TextView noView;
        private TextView cancelView;
        private TextView totalView;
        private Order order;

        public ViewHolder(Context context, View convertView) {
            this.context = context;
            contentView = (LinearLayout) convertView.findViewById(R.id.order_item_content_lt);
            commitView = (TextView) convertView.findViewById(R.id.order_item_commit_tv);
            tagView = (TextView) convertView.findViewById(R.id.order_item_tag_tv);
            dateView = (TextView) convertView.findViewById(R.id.order_item_date_tv);
            noView = (TextView) convertView.findViewById(R.id.order_item_no_tv);
            cancelView = (TextView) convertView.findViewById(R.id.order_item_cancel_tv);
            totalView = (TextView) convertView.findViewById(R.id.total_price_tv);
            cancelView.setOnClickListener(this);
            commitView.setOnClickListener(this);
            // A click anywhere on the row opens the detail screen with the order as the "order"
            // extra. The order is read when the row is clicked, not when this listener is made, so
            // a recycled row opens its current order.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, MyOderDetailActivity.class);
                    intent.putExtra("order", order);
                    context.startActivity(intent);
                }
            });

        }

        public void init(Order order) {
            this.order = order;
            // Rows are recycled, so the previous order's goods rows must be cleared before the
            // loop below adds this order's goods; otherwise they would pile up.
            contentView.removeAllViews();
            int orderStatus = order.orderStatus;
            int shippingStatus = order.shippingStatus;
            int paymentStatus = order.paymentStatus;
            dateView.setText(order.createDate);
            noView.setText("订单号：" + order.orderSn);
            totalView.setText(context.getString(R.string.total_price_str, order.price));
            // Both button labels are reset on every bind, so a recycled row never keeps text set
            // for another order, such as the payment label from the branch below.
            if (order.type == 0) {
                cancelView.setText("取消订单");
                commitView.setText("确认订单");
            } else {
                cancelView.setText("取消服务");
                commitView.setText("确认服务");
            }
            // Within shippingStatus 0 each later check overrides the earlier ones: first the
            // type-based tag, then the unpaid check, then orderStatus 3. For example, type 0 with
            // paymentStatus 0 and orderStatus 3 first gets a shipped or pending tag, then the
            // payment tag with a visible commit button, and finally the cancelled tag in gray with
            // both buttons hidden.
            if (shippingStatus == 0) {
                if (order.type == 0) {
                    // For type 0 the tag reads as shipped when either hasDistribute or
                    // isMerchantShipping is set, but only hasDistribute hides the cancel button.
                    tagView.setText((order.hasDistribute || order.isMerchantShipping) ? "已发货" : "待发货");
                    cancelView.setVisibility(order.hasDistribute ? View.GONE : View.VISIBLE);
                } else {
                    tagView.setText("待服务");
                    cancelView.setVisibility(View.VISIBLE);
                }
                tagView.setTextColor(context.getResources().getColor(R.color.blue));

                if (paymentStatus == 0) {
                    commitView.setText("去付款");
                    tagView.setText("待支付");
                    commitView.setVisibility(View.VISIBLE);
                } else {
                    commitView.setVisibility(View.GONE);
                }
                if (orderStatus == 3) {
                    tagView.setText("已取消");
                    tagView.setTextColor(context.getResources().getColor(R.color.gray_color));
                    cancelView.setVisibility(View.GONE);
                    commitView.setVisibility(View.GONE);
                }

            } else if (shippingStatus == 1) {
                // shippingStatus 1 hides cancel but keeps the commit button, which opens the
                // receipt dialog unless paymentStatus is 0.
                tagView.setText(order.type == 0 ? "已发货" : "服务中");
                tagView.setTextColor(context.getResources().getColor(R.color.gray_color));
                commitView.setVisibility(View.VISIBLE);
                cancelView.setVisibility(View.GONE);
            } else if (shippingStatus == 2) {
                tagView.setText(order.type == 0 ? "已收货" : "已服务");
                tagView.setTextColor(context.getResources().getColor(R.color.gray_color));
                cancelView.setVisibility(View.GONE);
                commitView.setVisibility(View.GONE);
            }


            // Adds one sub-row per goods item. Type 0 rows show the unit price times the quantity,
            // other types show the price alone, and items with isSale false get a suffix on their
            // title.
            for (Goods goods : order.goods) {
                View view = layoutInflater.inflate(R.layout.order_sub_item_layout, null);
                ImageView headView = (ImageView) view.findViewById(R.id.order_sub_item_iv);
                TextView titleView = (TextView) view.findViewById(R.id.order_sub_item_title_tv);
                TextView priceView = (TextView) view.findViewById(R.id.price_tv);
                titleView.setText(goods.goodsName + (goods.isSale ? "" : "（已下架）"));
                if (order.type == 0)
                    priceView.setText("￥" + goods.goodPrice + "x" + goods.goodsNum);
                else
                    priceView.setText("￥" + goods.goodPrice);

                ImageLoader.getInstance().displayImage(goods.img, headView);
                contentView.addView(view);
            }


        }

        /**
         * Sends the receipt request for the given order number. A response body with status 0
         * calls refreshUp(null), any other status shows the server message in a toast, and a null
         * body does nothing.
         */
        private void receiptOrder(String orderId) {
            NetworkRequest.getInstance().receiptOrder(orderId, new Callback<BaseObjectType>() {
                @Override
                public void success(BaseObjectType baseObjectType, Response response) {
                    if (baseObjectType != null) {
                        if (baseObjectType.status == 0) {
                            refreshUp(null);
                        } else
                            Toast.makeText(context, baseObjectType.message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }

        /**
         * Handles the response the same way as receiptOrder, for the cancel request keyed by
         * orderSn.
         */
        private void cancelOrder(String orderSn) {
            NetworkRequest.getInstance().cancelOrder(orderSn, new Callback<BaseObjectType>() {
                @Override
                public void success(BaseObjectType baseObjectType, Response response) {
                    if (baseObjectType != null) {
                        if (baseObjectType.status == 0) {
                            refreshUp(null);
                        } else
                            Toast.makeText(context, baseObjectType.message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.order_item_commit_tv:
                    // Unpaid orders go to a payment screen with the order as the "order" extra:
                    // MyOrderEditActivity for type 0 and MyReserveActivity for other types. Both
                    // are started for a result with request code 100 from the MyOrderActivity
                    // context.
                    if (order.paymentStatus == 0) {
                        if (order.type == 0) {
                            Intent intent = new Intent(context, MyOrderEditActivity.class);
                            intent.putExtra("order", order);
                            ((MyOrderActivity) context).startActivityForResult(intent, 100);
                        } else {
                            Intent intent = new Intent(context, MyReserveActivity.class);
                            intent.putExtra("order", order);
                            ((MyOrderActivity) context).startActivityForResult(intent, 100);
                        }
                    } else {
                        // Paid orders ask for confirmation first; only the dialog's click listener
                        // sends receiptOrder with the order number.
                        final ExitDialog receptDialog = new ExitDialog(context);
                        receptDialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                receiptOrder(order.orderSn);
                            }
                        });
                        receptDialog.show(order.type == 0 ? "确认订单？" : "确认服务？");
                    }
                    break;
                case R.id.order_item_cancel_tv:
                    // Cancelling always asks first, with a question worded by order type, and only
                    // the dialog's listener sends cancelOrder.
                    final ExitDialog dialog = new ExitDialog(context);
                    dialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            cancelOrder(order.orderSn);
                        }
                    });
                    dialog.show(order.type == 0 ? "取消订单？" : "取消服务？");
                    break;
            }
        }
    }
}
