package com.wellatec.activity.device.sport;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.DRViewHolder;
import com.wellatec.network.NetworkRequest;
import com.wellatec.utils.AndroidCalendarWidgets;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RopeHistoryAdapter extends BaseListViewAdapter<SportModel> {

    public RopeHistoryAdapter(Context context) {
        super(context);
    }

    public RopeHistoryAdapter(Context context, int type) {
        super(context, type);
    }

    public RopeHistoryAdapter(Context context, String id) {
        super(context, id);
    }

    public RopeHistoryAdapter(Context context, ArrayList<SportModel> list) {
        super(context, list);
    }

    @Override
    protected View getView(final int postion, View convertView) {
        ViewHolder h;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.rope_history_item_layout,null);
            h = new ViewHolder(convertView);
            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }
        h.init(getItem(postion));
        return convertView;
    }

    @Override
    public void request(int page) {
        if (DRApplication.getInstance().userID == null) {
            Toast.makeText(mContext,"未登录",Toast.LENGTH_SHORT).show();
        } else {
            NetworkRequest.getInstance().sportHistory(DRApplication.getInstance().userID,type,page,new Callback<BaseSequenceType<SportModel>>() {

                @Override
                public void success(BaseSequenceType<SportModel> sportModelBaseSequenceType, Response response) {
                    notifiData(sportModelBaseSequenceType.getList());
                }

                @Override
                public void failure(RetrofitError error) {
                    Toast.makeText(mContext,"请求失败",Toast.LENGTH_SHORT).show();
                    if (plv != null) {
                        plv.onRefreshComplete();
                    }
                }
            });
        }
    }

    public class ViewHolder extends DRViewHolder<SportModel> {

        private TextView time,date;
        private TextView persist_step,persist_count;
        private TextView duration,power;

        public ViewHolder(View v) {
            super(v);
            time = (TextView) v.findViewById(R.id.time);
            date = (TextView) v.findViewById(R.id.date);
            persist_step = (TextView) v.findViewById(R.id.persist_step);
            persist_count = (TextView) v.findViewById(R.id.persist_count);
            duration = (TextView) v.findViewById(R.id.persist_time);
            power = (TextView) v.findViewById(R.id.persist_power);
        }

        @Override
        public void init(SportModel model) {
            Calendar c = AndroidCalendarWidgets.getCalendarByFormat("yyyy/MM/dd HH:mm:ss",model.date);
            time.setText(AndroidCalendarWidgets.getFormat("HH:mm",c));
            date.setText(AndroidCalendarWidgets.getFormat("yyyy-MM-dd",c));
            persist_step.setText(model.steps);
            persist_count.setText(model.frequency);
            duration.setText(model.duration);
            power.setText(model.calorie);
        }
    }
}
