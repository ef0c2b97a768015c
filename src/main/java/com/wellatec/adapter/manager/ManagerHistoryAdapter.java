/*
 * Shows the logged-in user's payment history, one row per past payment. request calls
 * NetworkRequest.paymentHistory with the user id, the adapter's type and the page, and passes the
 * returned list to the base adapter. On failure nothing happens, and the list keeps what it had.
 * getView inflates manager_history_item_layout once per recycled view. A static ViewHolder then
 * fills in the date, payment method, payment id, price line and total from string resources.
 */
package com.wellatec.adapter.manager;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.model.User;
import com.wellatec.model.manager.ManagerHistoryFee;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ManagerHistoryAdapter extends BaseListViewAdapter<ManagerHistoryFee> {

    public ManagerHistoryAdapter(Context context, int type) {
        super(context, type);
    }

    @Override
    public void request(int page) {

        // No request is made without a logged-in user.
        User user = DRApplication.getInstance().getUser_2();
        if (user == null)
            return;
        NetworkRequest.getInstance().paymentHistory(user.id, type, page, new Callback<BaseSequenceType<ManagerHistoryFee>>() {
            @Override
            public void success(BaseSequenceType<ManagerHistoryFee> managerHistoryFeeBaseSequenceType, Response response) {
                notifiData(managerHistoryFeeBaseSequenceType.getList());
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    @Override
    protected View getView(int postion, View convertView) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.manager_history_item_layout, null);
            holder = new ViewHolder(mContext, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.init(getItem(postion));

        return convertView;
    }

    /**
     * Static, so it keeps its own Context instead of reaching the adapter's.
     */
    private static class ViewHolder {

        private Context context;
        private TextView dateView, idView, tagView, payTypeView, feeView;
        private TextView totalView;

        public ViewHolder(Context context, View convertView) {
            this.context = context;

            dateView = (TextView) convertView.findViewById(R.id.manager_history_item_date);
            idView = (TextView) convertView.findViewById(R.id.manager_history_item_id_tv);
            tagView = (TextView) convertView.findViewById(R.id.manager_history_item_tag);
            payTypeView = (TextView) convertView.findViewById(R.id.manager_history_item_paytype_tv);
            feeView = (TextView) convertView.findViewById(R.id.manager_history_item_fee_tv);
            totalView = (TextView) convertView.findViewById(R.id.manager_history_item_total_tv);
        }

        public void init(ManagerHistoryFee historyFee) {
            dateView.setText(historyFee.modifyDate);
            // Maps paymentMethod to a label placed inside fee_method_str: 0 balance, 1 Alipay, 2
            // WeChat Pay, 3 UnionPay. Any other value, including negative ones, shows 未知
            // (unknown).
            switch (historyFee.paymentMethod) {
                case 0:
                    payTypeView.setText(context.getString(R.string.fee_method_str, "余额支付"));
                    break;
                case 1:
                    payTypeView.setText(context.getString(R.string.fee_method_str, "支付宝"));
                    break;
                case 2:
                    payTypeView.setText(context.getString(R.string.fee_method_str, "微信支付"));
                    break;
                case 3:
                    payTypeView.setText(context.getString(R.string.fee_method_str, "银联支付"));
                    break;
                default:
                    payTypeView.setText(context.getString(R.string.fee_method_str, "未知"));
                    break;
            }

            idView.setText(context.getString(R.string.fee_id_str, historyFee.id));
            // fee_history_str receives price, number and unit as its first, second and third
            // format arguments.
            feeView.setText(context.getString(R.string.fee_history_str, historyFee.paymentPrice, historyFee.paymentNumber, historyFee.paymentUnit));
            totalView.setText(context.getString(R.string.fee_history_toatal_str, historyFee.amount));

        }

    }

}
