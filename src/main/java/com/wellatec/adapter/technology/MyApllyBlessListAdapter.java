/*
 * Shows the logged-in user's bless requests page by page. Each row shows dates, cost, form and a
 * status tag, and a pay button appears only when the request can be paid. Tapping a row opens the
 * technology detail screen with type 0. Tapping pay opens a confirmation dialog; confirming calls
 * blessPay, shows the server's message and reloads the list on status 0. Nothing loads at
 * construction.
 */
package com.wellatec.adapter.technology;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.device.technology.TechnologyDetailActivity;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.dialog.ExitDialog;
import com.wellatec.model.User;
import com.wellatec.model.technology.Bless;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyApllyBlessListAdapter extends BaseListViewAdapter<Bless> {

    /**
     * Only the context is stored, and no first load is started here.
     */
    public MyApllyBlessListAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public void request(int page) {
        // With no logged-in user no request is sent.
        User user = DRApplication.getInstance().getUser_2();
        if (null != user) {
            // Failures are ignored and leave the list unchanged.
            NetworkRequest.getInstance().blessList(user.id, page, new Callback<BaseSequenceType<Bless>>() {
                @Override
                public void success(BaseSequenceType<Bless> sequence, Response response) {
                    notifiData(sequence.getList());
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }

    }

    @Override
    public View getView(int position, View convertView) {

        ViewHolder holder;

        // Inflate once per row, keep the holder on the tag, then rebind below.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.my_apply_bless_and_fb_item_list, null);
            holder = new ViewHolder(mContext, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.init(getItem(position));
        return convertView;
    }

    /**
     * Inner class, so it uses the adapter's mContext, showShortToast and refreshUp. Listeners are
     * set once and act on the bless field last set by init.
     */
    public class ViewHolder implements View.OnClickListener {

        private Context context;
        private TextView dateView;
        private TextView playDateView;
        private TextView endDateView;
        private TextView priceView;
        private TextView priceTagView;
        private TextView tagView;
        private TextView typeView;
        private TextView payView;
        private LinearLayout priceLayout;

        private Bless bless;

        public ViewHolder(Context context, View convertView) {

            this.context = context;
            dateView = (TextView) convertView.findViewById(R.id.date_tv);
            playDateView = (TextView) convertView.findViewById(R.id.play_date_tv);
            endDateView = (TextView) convertView.findViewById(R.id.play_end_date_tv);
            priceView = (TextView) convertView.findViewById(R.id.price_tv);
            priceTagView = (TextView) convertView.findViewById(R.id.price_tag_tv);
            tagView = (TextView) convertView.findViewById(R.id.tag_tv);
            typeView = (TextView) convertView.findViewById(R.id.type_tv);
            payView = (TextView) convertView.findViewById(R.id.pay_tv);
            priceLayout = (LinearLayout) convertView.findViewById(R.id.price_lt);

            // The pay button is handled by onClick below, which asks for confirmation first.
            payView.setOnClickListener(this);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The detail screen always gets type 0 along with the bound bless.
                    Intent intent = new Intent(context, TechnologyDetailActivity.class);
                    intent.putExtra("type", 0);
                    intent.putExtra("bless", bless);
                    context.startActivity(intent);
                }
            });
        }

        public void init(Bless bless) {
            this.bless = bless;
            dateView.setText(bless.createDate);
            // The labels read "play time" and "end time" before each date.
            playDateView.setText("播放时间：" + bless.startDate);
            endDateView.setText("结束时间：" + bless.endDate);
            // Cost is filled into the money_str format string.
            priceView.setText(mContext.getString(R.string.money_str, bless.cost));
            int commitType = bless.type;
            // Type 0 is video. Any other value is shown as text, image and audio.
            if (commitType == 0) {
                typeView.setText("祝福形式：视频");
            } else {
                typeView.setText("祝福形式：文字+图片+音频");
            }
            // The status is picked in this order: expired first, then audit status 0 (pending) or
            // 2 (rejected), then payment status. For example, a request that is not expired, with
            // auditStatus 1 and paymentStatus 0, gets the blue to-pay tag and a visible pay
            // button.
            if (bless.isExpire) {
                tagView.setText("已过期");
                tagView.setTextColor(mContext.getResources().getColor(R.color.gray_color));
                // An expired request shows only whether it was paid, and its price stays red while
                // unpaid.
                priceTagView.setText(bless.paymentStatus == 0 ? "待支付:" : "已支付:");
                priceView.setTextColor(mContext.getResources().getColor(bless.paymentStatus == 0 ? R.color.red_color : R.color.gray_black));
                // Each branch sets the pay button's visibility, because a recycled row may still
                // show it from an earlier item.
                payView.setVisibility(View.GONE);
            } else {
                // Default for requests that are not expired. The paid branch below replaces this
                // label and colour.
                priceTagView.setText("待支付:");
                priceView.setTextColor(mContext.getResources().getColor(R.color.red_color));
                // Any audit status other than 0 or 2 falls through to the payment checks.
                if (bless.auditStatus == 0) {
                    tagView.setText("待审核");
                    payView.setVisibility(View.GONE);
                    tagView.setTextColor(mContext.getResources().getColor(R.color.blue));
                } else if (bless.auditStatus == 2) {
                    tagView.setText("被驳回");
                    payView.setVisibility(View.GONE);
                    tagView.setTextColor(mContext.getResources().getColor(R.color.gray_color));
                } else if (bless.paymentStatus == 0) {
                    tagView.setText("待支付");
                    payView.setVisibility(View.VISIBLE);
                    tagView.setTextColor(mContext.getResources().getColor(R.color.blue));
                } else {
                    tagView.setText("已支付");
                    priceTagView.setText("已支付:");
                    priceView.setTextColor(mContext.getResources().getColor(R.color.gray_black));
                    payView.setVisibility(View.GONE);
                    tagView.setTextColor(mContext.getResources().getColor(R.color.gray_color));
                    priceView.setTextColor(mContext.getResources().getColor(R.color.gray_black));
                }
            }
        }

        /**
         * Pays for the bound bless with a fixed 0 as the third argument. The server's message is
         * shown whatever the status, and the list reloads only on status 0.
         */
        private void paymentPay() {
            User user = DRApplication.getInstance().getUser_2();
            // With no logged-in user nothing is sent.
            if (null != user) {
                NetworkRequest.getInstance().blessPay(user.id, bless.blessId, 0, new Callback<BaseObjectType>() {
                    @Override
                    public void success(BaseObjectType baseObjectType, Response response) {
                        showShortToast(baseObjectType.message);
                        if (baseObjectType.status == 0) {
                            refreshUp(null);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showShortToast("支付失败");
                    }
                });
            }
        }

        @Override
        public void onClick(View v) {
            // Only the pay button is handled; other ids do nothing.
            switch (v.getId()) {
                case R.id.pay_tv:
                    // No payment is made here. It starts only from the listener set on this
                    // dialog.
                    ExitDialog dialog = new ExitDialog(context);
                    dialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            paymentPay();
                        }
                    });
                    dialog.show("确认支付？");
                    break;
            }
        }
    }

}
