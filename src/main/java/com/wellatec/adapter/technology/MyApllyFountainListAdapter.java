/*
 * Lists the logged-in user's fountain bookings page by page, and lets a row be opened in detail or
 * paid for. request fetches a page for the current user and passes its list to notifiData. getView
 * inflates a row once, keeps a ViewHolder in the row's tag and rebinds that holder to the current
 * item on every call. The holder works out the state label, price colours and pay button from the
 * item's expiry, audit and payment fields. Its pay button asks for confirmation, then sends the
 * payment and calls refreshUp when the server reports status 0.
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
import com.wellatec.model.technology.Fountain;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 我预约的祝福List
 */
public class MyApllyFountainListAdapter extends BaseListViewAdapter<Fountain> {

    public MyApllyFountainListAdapter(Context context){
        super(context);
    }

    /**
     * Asks for the given page of the list with the user's id. Nothing is sent when no user is logged
     * in. A failed request is ignored, so the list keeps its current rows.
     */
    @Override
    public void request(int start){
        User user = DRApplication.getInstance().getUser_2();
        if(user != null) {
            NetworkRequest.getInstance().fountainList(user.id, start, new Callback<BaseSequenceType<Fountain>>() {
                @Override
                public void success(BaseSequenceType<Fountain> managerHistoryFeeBaseSequenceType, Response response) {
                    // The fetched page's list goes to notifiData from the base adapter, which
                    // holds the rows this adapter's getItem reads.
                    notifiData(managerHistoryFeeBaseSequenceType.getList());
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }


    @Override
    public View getView(int position, View view){
        ViewHolder vh;
        if (view == null) {// 判断缓存是否为空
            view = layoutInflater.inflate(R.layout.my_apply_bless_and_fb_item_list, null);
            vh = new ViewHolder(mContext,view);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        vh.init(getItem(position));

        return view;
    }

    /**
     * Holds one row's views and the Fountain bound to it. Both click handlers read the fountain
     * field when clicked, so a recycled row acts on the item it shows now.
     */
    public class ViewHolder implements View.OnClickListener {
        private Context context;

        private TextView dateView; //创建日期
        private TextView playDateView; //开播日期
        private TextView priceView;
        private TextView priceTagView;
        private Fountain fountain;
        private LinearLayout priceLayout; //价格布局
        private TextView tagView; //状态标签
        private TextView typeView;  //祝福形式(0 图片+音频 1 文字+音频 其他 视频）
        private TextView payView; //支付

        public ViewHolder(Context context, View convertView) {
            this.context = context;
            this.dateView = (TextView) convertView.findViewById(R.id.date_tv);
            this.playDateView = (TextView) convertView.findViewById(R.id.play_date_tv);
            this.priceView = (TextView) convertView.findViewById(R.id.price_tv);
            this.priceTagView = (TextView) convertView.findViewById(R.id.price_tag_tv);
            this.tagView = (TextView) convertView.findViewById(R.id.tag_tv);
            this.typeView = (TextView) convertView.findViewById(R.id.type_tv);
            this.payView = (TextView) convertView.findViewById(R.id.pay_tv);
            this.priceLayout = (LinearLayout) convertView.findViewById(R.id.price_lt);

            // Only the pay view is routed to this holder's onClick; a tap anywhere else in the row
            // goes to the listener below.
            this.payView.setOnClickListener(this);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the detail screen with a type extra of 1 and the row's current
                    // fountain.
                    Intent intent = new Intent(context, TechnologyDetailActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("fountain",fountain);
                    context.startActivity(intent);
                }
            });
        }


        /**
         * Rows are reused, so every branch below sets the tag text, tag colour and pay-button
         * visibility again; a branch that skipped one would leave the previous item's value on
         * screen.
         */
        public void init(Fountain fountain) {
            this.fountain = fountain;
            dateView.setText(fountain.createDate);

            playDateView.setText("播放时间："+fountain.startDate);

            priceView.setText(mContext.getString(R.string.money_str,fountain.cost));

        // Type 0 shows image+audio, 1 shows text+audio, and any other value, for example 2 or -1,
        // falls through to video.
        int commitType = fountain.type;
        if(commitType == 0) {
            typeView.setText("祝福形式：图片+音频");
        } else if(commitType == 1) {
            typeView.setText("祝福形式：文字+音频");
        } else {
            typeView.setText("祝福形式：视频");
        }


            // Expiry wins over the audit and payment states. An expired row never shows the pay
            // button, and its price label and colour only tell unpaid (paymentState 0, red) from
            // paid (gray_black).
            if(fountain.isExpire){
                tagView.setText("已过期");
                tagView.setTextColor(mContext.getResources().getColor(R.color.gray_color));
                priceTagView.setText(fountain.paymentState == 0 ? "待支付:" : "已支付:");
                priceView.setTextColor(mContext.getResources().getColor(fountain.paymentState == 0 ? R.color.red_color : R.color.gray_black));
                payView.setVisibility(View.GONE);
            }else{
                // Defaults for a live row: the pending-payment label and a red price. Only the
                // fully paid branch overrides them.
                priceTagView.setText("待支付:");
                priceView.setTextColor(mContext.getResources().getColor(R.color.red_color));
            // Checked in order: auditState 0 is pending review and 2 is rejected, and both hide
            // the pay button. Only after that does paymentState 0 show the button; for example,
            // auditState 1 with paymentState 0 makes the button visible.
            if(fountain.auditState == 0){
                tagView.setText("待审核");
                payView.setVisibility(View.GONE);
                tagView.setTextColor(mContext.getResources().getColor(R.color.blue));
            }else if(fountain.auditState == 2){
                tagView.setText("被驳回");
                payView.setVisibility(View.GONE);
                tagView.setTextColor(mContext.getResources().getColor(R.color.gray_color));
            }else if(fountain.paymentState == 0) {
                tagView.setText("待支付");
                payView.setVisibility(View.VISIBLE);
                tagView.setTextColor(mContext.getResources().getColor(R.color.blue));
            }else{
                tagView.setText("已支付");
                payView.setVisibility(View.GONE);
                tagView.setTextColor(mContext.getResources().getColor(R.color.gray_color));
                priceView.setTextColor(mContext.getResources().getColor(R.color.gray_black));
                priceTagView.setText("已支付:");
                priceView.setTextColor(mContext.getResources().getColor(R.color.gray_black));
            }
            }
        }


        /**
         * Sends the payment for the bound fountain's id with the user's id and a fixed 0 argument.
         * With no logged-in user nothing is sent and nothing is shown.
         */
        private void paymentPay(){

            User user = DRApplication.getInstance().getUser_2();
            if(user != null) {
                NetworkRequest.getInstance().fountainPay(user.id, fountain.fountainId, 0, new Callback<BaseObjectType>() {
                    @Override
                    public void success(BaseObjectType baseObjectType, Response response) {
                        // The server's message is shown whatever its status; only status 0
                        // triggers the refresh.
                        showShortToast(baseObjectType.message);
                        if(baseObjectType.status == 0){
                            // Passes null as the list view, since the holder has no reference to
                            // the pull-to-refresh list.
                            refreshUp(null);
                        }

                    }
                    @Override
                    public void failure(RetrofitError error) {
                        // A network or conversion failure shows a fixed payment-failed toast
                        // instead of a server message.
                        showShortToast("支付失败");
                    }
                });
            }
        }


        @Override
        public void onClick(View view) {
            // The payment request goes out only from the confirm dialog's listener, so one tap on
            // pay never charges by itself.
            switch (view.getId()){
                case R.id.pay_tv:
                     ExitDialog dialog = new ExitDialog(context);
                     dialog.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View view) {
                                                       paymentPay();
                                                   }
                                               }
                     );
                    dialog.show("确认支付？");
                    break;
            }

        }
    }

}
