/*
 * Binds sport history records to list rows and loads them page by page from the sport history
 * endpoint. request builds the call from the application's stored user id and the page number. On
 * success it hands the returned list to the base adapter's notifiData. On failure it shows a toast
 * and ends the refresh state of the attached pull-to-refresh list, if there is one. Each row is
 * drawn by ViewHolder, which turns the record's date string into separate time and date labels.
 */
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

public class CircleHistoryAdapter extends BaseListViewAdapter<SportModel> {

    public CircleHistoryAdapter(Context mContext) {
        super(mContext);
    }

    public CircleHistoryAdapter(Context mContext, int row) {
        super(mContext, row);
    }


    public CircleHistoryAdapter(Context mContext,String url) {
        super(mContext,url);
    }

    public CircleHistoryAdapter(Context mContext, ArrayList<SportModel> list) {
        super(mContext, list);
    }

    /**
     * Reuses recycled rows: the holder is created once per inflated row and stored as its tag, so
     * later calls skip the findViewById lookups and only rebind the data.
     */
    @Override
    protected View getView(int postion, View convertView) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.circle_history_item_layout, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.init(getItem(postion));
        return convertView;
    }

    @Override
    public void request(int page) {
        // Without a user id there is nothing to query, so a toast saying the user is not logged in
        // is shown and no request is sent.
        if (DRApplication.getInstance().userID == null){
            Toast.makeText(mContext,"未登录",Toast.LENGTH_SHORT).show();
            return;
        }
        NetworkRequest.getInstance().sportHistory(DRApplication.getInstance().userID,2,page, new Callback<BaseSequenceType<SportModel>>() {
            @Override
            public void success(BaseSequenceType<SportModel> sportModelBaseSequenceType, Response response) {
                notifiData(sportModelBaseSequenceType.getList());
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(mContext,"加载失败",Toast.LENGTH_SHORT).show();
                // Guarded so that a failure while no list view is attached does not throw.
                if (plv != null) {
                    plv.onRefreshComplete();
                }
            }
        });
    }

    public class ViewHolder extends DRViewHolder<SportModel> {
        private TextView time, date;
        private TextView distance, duration, power;

        public ViewHolder(View view) {
            super(view);
            time = (TextView) view.findViewById(R.id.time);
            date = (TextView) view.findViewById(R.id.date);
            distance = (TextView) view.findViewById(R.id.persist_distance);
            duration = (TextView) view.findViewById(R.id.persist_time);
            power = (TextView) view.findViewById(R.id.persist_power);


        }

        /**
         * entity.date is parsed with the pattern yyyy/MM/dd HH:mm:ss. For example, a value ending
         * in 08:30:00 shows 08:30 in the time label and the same day as yyyy-MM-dd in the date
         * label.
         */
        @Override
        public void init(SportModel entity) {
            Calendar calendar = AndroidCalendarWidgets.getCalendarByFormat("yyyy/MM/dd HH:mm:ss", entity.date);
            time.setText(AndroidCalendarWidgets.getFormat("HH:mm", calendar));
            date.setText(AndroidCalendarWidgets.getFormat("yyyy-MM-dd", calendar));
            distance.setText(entity.distance);
            duration.setText(entity.duration);
            power.setText(entity.calorie);
        }
    }
}
