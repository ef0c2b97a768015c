/*
 * Feeds a list view with the signed-in user's past running sessions. request(page) fetches one
 * page through NetworkRequest.sportHistory and hands the returned list to notifiData on success.
 * On failure it shows a toast and stops the refresh indicator held in plv, if there is one.
 * getView reuses row views through the ViewHolder kept as the view tag, and ViewHolder.init fills
 * one row from a SportModel.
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

public class RunningHistoryAdapter extends BaseListViewAdapter<SportModel> {

    public RunningHistoryAdapter(Context mContext) {
        super(mContext);
    }

    public RunningHistoryAdapter(Context mContext, int id) {
        super(mContext, id);
    }

    public RunningHistoryAdapter(Context mContext, String UUID) {
        super(mContext, UUID);
    }

    public RunningHistoryAdapter(Context mContext, ArrayList<SportModel> entities) {
        super(mContext, entities);
    }

    @Override
    protected View getView(int postion, View convertView) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is passed in; the holder is stored as the
        // tag so later calls skip the findViewById lookups.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.running_history_item_layout, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.init(getItem(postion));
        return convertView;
    }


    @Override
    public void request(int page) {
        // Without a user id no request is sent, so the list stays unchanged and only a short toast
        // appears.
        if (DRApplication.getInstance().userID == null) {
            Toast.makeText(mContext, "未登录", Toast.LENGTH_SHORT).show();
        } else {
            // The user id, a fixed second argument of 1 and the requested page are passed on; the
            // callback runs when the response or error arrives.
            NetworkRequest.getInstance().sportHistory(DRApplication.getInstance().userID, 1, page, new Callback<BaseSequenceType<SportModel>>() {
                @Override
                public void success(BaseSequenceType<SportModel> sportModelBaseSequenceType, Response response) {
                    notifiData(sportModelBaseSequenceType.getList());
                }

                @Override
                public void failure(RetrofitError error) {
                    Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
                    // plv may be null, so it is checked before the refresh indicator is stopped.
                    if (plv != null) {
                        plv.onRefreshComplete();
                    }
                }
            });
        }
    }

    public class ViewHolder extends DRViewHolder<SportModel> {

        private TextView date;

        private TextView time;

        private TextView distance;

        private TextView duration;

        private TextView power;

        public ViewHolder(View view) {
            super(view);
            time = (TextView) view.findViewById(R.id.time);
            date = (TextView) view.findViewById(R.id.date);
            distance = (TextView) view.findViewById(R.id.persist_distance);
            duration = (TextView) view.findViewById(R.id.persist_time);
            power = (TextView) view.findViewById(R.id.persist_power);
        }

        @Override
        public void init(SportModel o) {
            // o.date must match yyyy/MM/dd HH:mm:ss; the parsed calendar is then shown twice, as
            // hours and minutes in the time view and as a dash-separated year-month-day in the
            // date view.
            Calendar cal = AndroidCalendarWidgets.getCalendarByFormat("yyyy/MM/dd HH:mm:ss", o.date);
            time.setText(AndroidCalendarWidgets.getFormat("HH:mm", cal));
            date.setText(AndroidCalendarWidgets.getFormat("yyyy-MM-dd", cal));
            // Distance, duration and calorie are shown as the raw strings from the model, with no
            // unit or rounding added.
            distance.setText(o.distance);
            duration.setText(o.duration);
            power.setText(o.calorie);
        }
    }
}
