/*
 * Shows the signed-in user's cars as list rows and opens a payment or history screen when a row is
 * tapped. request loads one page of cars for the user from getUser_2 and hands the list to
 * notifiData. getView then binds each car into a reused row through a ViewHolder. The type passed
 * to the constructor is forwarded to the base adapter and later read in the row click handler.
 * With type 0, a tap opens a payment dialog or the payment screen, depending on the car's state.
 * With any other type, a tap opens the car's road history.
 */
package com.wellatec.activity.device.smartlife;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.dialog.SmartPaymentDialog;
import com.wellatec.model.Car;
import com.wellatec.model.User;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SmartRoadAdapter extends BaseListViewAdapter<Car> {

    public SmartRoadAdapter(Context context, int type) {
        super(context, type);
    }


    @Override
    protected View getView(int postion, View convertView) {

        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        ViewHolder holder;
        if (convertView == null) {
            // Rows are inflated only when there is no recycled view, and the holder is stored in
            // the view's tag. Recycled rows skip the view lookups and are only rebound with the
            // new car.
            convertView = layoutInflater.inflate(R.layout.smart_road_item_layout, null);
            holder = new ViewHolder(mContext, convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.init(getItem(postion));
        return convertView;
    }

    @Override
    public void request(int page) {
        // Without a user no request is sent, so the list keeps its current contents.
        User user = DRApplication.getInstance().getUser_2();
        if (user != null) {
            NetworkRequest.getInstance().carList(user.id,
                    1
                    , page, new Callback<BaseSequenceType<Car>>() {
                        @Override
                        public void success(BaseSequenceType<Car> carBaseSequenceType, Response response) {
                            // Each successful page is passed straight to notifiData, and failures
                            // leave the list unchanged.
                            notifiData(carBaseSequenceType.getList());
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
        }
    }

    private class ViewHolder implements View.OnClickListener {
        private Context context;
        private TextView numView;
        private TextView dateView;
        private ImageView headView;
        private Car car;

        /**
         * The holder works out its views once per row. It hides the payment and history labels
         * because the whole row is the tap target here.
         */
        public ViewHolder(Context context, View view) {
            this.context = context;
            numView = (TextView) view.findViewById(R.id.my_car_num_item_tv);
            dateView = (TextView) view.findViewById(R.id.my_car_date_item_tv);
            headView = (ImageView) view.findViewById(R.id.my_car_item_iv);
            view.findViewById(R.id.payment_tv).setVisibility(View.GONE);
            view.findViewById(R.id.history_tv).setVisibility(View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The handler reads the holder's car field at tap time rather than capturing a
                    // car. A recycled row therefore always acts on the car most recently bound by
                    // init.
                    if (type == 0) {
                        // A car that is paid and not expired gets only the dialog (mode 0). An
                        // unpaid or expired car opens SmartPaymentActivity so it can be paid.
                        if (car.hasPay && !car.hasExpire) {
                            new SmartPaymentDialog(context, R.style.dialog).showDialog(0);
                        } else {
                            Intent intent = new Intent(context, SmartPaymentActivity.class);
                            intent.putExtra("car", car);
                            ((SmartRoadActivity) context).startActivityForResult(intent, 100);
                        }
                    } else {
                        Intent intent = new Intent(context, SmartHistoryRoadActivity.class);
                        intent.putExtra("carNum", car.carNum);
                        context.startActivity(intent);
                    }
                }
            });
        }

        private void init(Car car) {
            this.car = car;
            numView.setText(context.getString(R.string.tips_smart_car_num, car.carNum));
            ImageLoader.getInstance().displayImage(car.img, headView);
            // An unpaid car shows a payment prompt. A paid car shows its start and end dates, plus
            // an extra notice when expired or an empty string otherwise.
            if (!car.hasPay) {
                dateView.setText(context.getString(R.string.tips_smart_road_payment));
            } else {
                dateView.setText(context.getString(R.string.tips_smart_road_payment2, car.startDate, car.endDate,
                        car.hasExpire ? context.getString(R.string.tips_smart_road_payment3) : ""));
            }
        }

        @Override
        public void onClick(View v) {
        }
    }
}
