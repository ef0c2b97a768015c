/*
 * Pages through one car's road passage records for the signed-in user and shows entry time, exit
 * time, duration and fee per row. The type chosen by the pager, plus an optional date range set
 * through loadData, go into every request. Rows reuse their views through a ViewHolder kept in the
 * view's tag.
 */
package com.wellatec.activity.device.smartlife;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.model.CarRecord;
import com.wellatec.model.User;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SmartHistoryRoadAdapter extends BaseListViewAdapter<CarRecord>{
    private String carNum;
    private String start,end;
    private int type;



    /**
     * carNum and type are assigned before refreshUp because the first request, started right here,
     * reads them. start and end are still null, so the first load sends no range.
     */
    public SmartHistoryRoadAdapter(Context context,String carNum,int type) {
        super(context,carNum);
        this.carNum=carNum;
        this.type=type;
        refreshUp(null);
    }

    /**
     * Stores the range before calling refreshUp, so the reload and any page requested after it
     * carry the new dates.
     */
    public void loadData(String start,String end){
         this.start=start;
         this.end=end;
         refreshUp(null);
    }
    @Override
    public void request(int pageNO) {
       User user=DRApplication.getInstance().getUser_2();
        if(user!=null){
            NetworkRequest.getInstance().carRecordList(user.id,carNum, start, end,type,pageNO,new Callback<BaseSequenceType<CarRecord>>() {
                @Override
                public void success(BaseSequenceType<CarRecord> carRecordBaseSequenceType, Response response) {
                    notifiData(carRecordBaseSequenceType.getList());
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }

    }

    /**
     * Same recycling as the park list: inflate only without convertView, keep the holder in the
     * tag, and rebind on every call.
     */
    @Override
    protected View getView(int postion, View convertView) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.smart_road_history_item_layout, null);
            holder = new ViewHolder(mContext, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.init(getItem(postion));
        return convertView;
    }

    private class ViewHolder implements View.OnClickListener{
        private Context context;
       
        private ImageView headerView;
      
        private TextView timeView;
       
        private TextView priceView;
       
        private TextView noView;
       
        private TextView outView;
       
        private TextView inView;
      
        private RelativeLayout outLayout,inLayout;
        private CarRecord carRecord;
        public ViewHolder(Context context, View view) {
            this.context=context;
            headerView = (ImageView)view.findViewById(R.id.my_car_item_iv);
            timeView = (TextView)view.findViewById(R.id.my_car_time_tv);
            priceView = (TextView)view.findViewById(R.id.my_car_price_tv);
            noView = (TextView)view.findViewById(R.id.my_car_num_item_tv);
            outView = (TextView)view.findViewById(R.id.my_car_out_item_tv);
            inView = (TextView)view.findViewById(R.id.my_car_in_item_tv);
            outLayout = (RelativeLayout)view.findViewById(R.id.out_lt);
            inLayout = (RelativeLayout)view.findViewById(R.id.in_lt);
        }

        /**
         * Every view is set on each call because rows are recycled. The out and in rows hide when
         * their dates are empty. The price line's visibility follows the duration, not the money,
         * so a record with a fee but no time shows no price, and one with time but no money shows
         * an empty price.
         */
        private void init(CarRecord carRecord) {
            this.carRecord=carRecord;

            // Universal Image Loader loads carImage into this row's image view asynchronously.
            ImageLoader.getInstance().displayImage(carRecord.carImage,headerView);
            noView.setText(context.getString(R.string.tips_smart_car_num,carRecord.carNum));
            if(TextUtils.isEmpty(carRecord.outDate)){
                outLayout.setVisibility(View.GONE);
            }else{
                outLayout.setVisibility(View.VISIBLE);
                outView.setText(carRecord.outDate);
            }
            if(TextUtils.isEmpty(carRecord.inDate)){
                inLayout.setVisibility(View.GONE);
            }else{
                inLayout.setVisibility(View.VISIBLE);
                inView.setText(carRecord.inDate);
            }

            if(!TextUtils.isEmpty(carRecord.time)){
                timeView.setText(context.getString(R.string.tips_total_str,carRecord.time));
                priceView.setVisibility(View.VISIBLE);
            }else {
                timeView.setText("");
                priceView.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(carRecord.money)){
                priceView.setText(context.getString(R.string.fee_str,carRecord.money));
            }else {
                priceView.setText("");
            }
        }

        @Override
        public void onClick(View view) {
        	
        }
    }
}
