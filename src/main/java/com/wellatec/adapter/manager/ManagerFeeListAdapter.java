/*
 * Lists unpaid bills for the logged-in user and opens a payment screen for the tapped bill.
 * request calls NetworkRequest.unPayList with the user id, the adapter's type and the page, hands
 * the returned list to the base adapter, and shows the error text as a toast on failure. Each
 * row's ViewHolder turns the bill's expiry date into a month title and shows the unit price and
 * total. Tapping a row starts ManagerFeeActivity for a result, carrying the same type and the
 * bill's paymentId.
 */
package com.wellatec.adapter.manager;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.activity.manager.ManagerFeeActivity;
import com.wellatec.activity.manager.ManagerFeeListActivity;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.model.User;
import com.wellatec.model.manager.ManagerListFee;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.wellatec.utils.AndroidCalendarWidgets;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 未缴费账单列表
 */
public class ManagerFeeListAdapter extends BaseListViewAdapter<ManagerListFee> {

    public ManagerFeeListAdapter(Context context, int type) {
        super(context, type);
    }

    @Override
    public void request(int page) {

        User user = DRApplication.getInstance().getUser_2();
        // No request is made without a logged-in user.
        if (user == null)
            return;
        NetworkRequest.getInstance().unPayList(user.id, type, page, new Callback<BaseSequenceType<ManagerListFee>>() {
            @Override
            public void success(BaseSequenceType<ManagerListFee> managerHistoryFeeBaseSequenceType, Response response) {
                notifiData(managerHistoryFeeBaseSequenceType.getList());
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected View getView(int postion, View convertView) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.manager_fee_item_layout, null);
            holder = new ViewHolder(mContext, convertView);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        holder.init(getItem(postion));

        return convertView;
    }

    /**
     * Inner rather than static so the click listener can read the adapter's type field.
     */
    private class ViewHolder {

        private Context context;

        private TextView titleView, priceView;
        private TextView totalView;

        private ManagerListFee fee;

        public ViewHolder(Context context, View convertView) {
            this.context = context;

            titleView = (TextView) convertView.findViewById(R.id.title_tv);
            priceView = (TextView) convertView.findViewById(R.id.price_tv);
            totalView = (TextView) convertView.findViewById(R.id.total_price_tv);

            // Set once when the row is inflated; it reads fee at click time, so a recycled row
            // opens the bill it currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The context has to be a ManagerFeeListActivity because of the cast that
                    // follows; request code 100 lets that activity receive the result.
                    Intent intent = new Intent(context, ManagerFeeActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("paymentId", fee.paymentId);
                    ((ManagerFeeListActivity) context).startActivityForResult(intent, 100);
                }
            });
        }

        public void init(ManagerListFee fee) {
            this.fee = fee;
            // If expireDate fails to parse, the calendar keeps the current time, so the title
            // falls back to the current month.
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                calendar.setTime(new Date(sd.parse(fee.expireDate).getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The title is the expiry year and month followed by 账单 (bill).
            titleView.setText(AndroidCalendarWidgets.getFormat("yyyy年MM月", calendar) + "账单");
            // Concatenates left to right, so number 3, unit 吨 and price 2.5 give 3吨x2.5元.
            priceView.setText(fee.number + fee.unit + "x" + fee.price + "元");
            totalView.setText(context.getString(R.string.total_price_str, fee.totalamount));
        }

    }
}
