/*
 * Lists wristband alarm records for the signed-in user and lets the user grant handling of an
 * alarm. request(page) picks between two wriststrapAlarmList calls. While status is -1 it sends
 * only user id, type and page; after setType it also sends status. Either way the returned list
 * goes to notifiData, and failures are ignored. Each row shows a title chosen from the alarm type
 * and a label and color chosen from status and isGrant. Tapping a row opens the alarm detail
 * screen. The commit button calls wriststrapAlarmGrant and calls refreshUp when the response
 * status is 0.
 */
package com.wellatec.adapter.love;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.love.Baby;
import com.wellatec.activity.love.LoveAlertDetailActivity;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.model.User;
import com.wellatec.model.love.WristsrapAlarm;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoveHistoryAdapter extends BaseListViewAdapter<WristsrapAlarm> {

    /**
     * type is fixed at construction. status starts at -1, which request treats as no status
     * filter, until setType changes it.
     */
    private int type, status = -1;
    private Baby baby;

    public LoveHistoryAdapter(Context context, Baby baby, int type) {
        super(context, "");
        this.baby = baby;
        this.type = type;
        // The first load starts as soon as the adapter is built.
        refreshUp(null);
    }

    /**
     * Despite its name, this sets the status filter and leaves type alone. Example: setType(2)
     * makes status 2, so refreshUp leads to the call that also passes status 2.
     */
    public void setType(int type) {
        status = type;
        refreshUp(null);
    }

    @Override
    protected View getView(int postion, View convertView) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.love_history_item_layout, null);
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
        User user = DRApplication.getInstance().getUser_2();
        if (user != null) {
            // The -1 sentinel selects the call without a status argument.
            if (status == -1) {
                NetworkRequest.getInstance().wriststrapAlarmList(user.id, type, page
                        , new Callback<BaseSequenceType<WristsrapAlarm>>() {
                            @Override
                            public void success(BaseSequenceType<WristsrapAlarm> listWristsrapAlarmBaseSequenceType, Response response) {
                                notifiData(listWristsrapAlarmBaseSequenceType.getList());
                            }

                            @Override
                            public void failure(RetrofitError error) {

                            }
                        });
            } else {
                NetworkRequest.getInstance().wriststrapAlarmList(user.id, status, type, page
                        , new Callback<BaseSequenceType<WristsrapAlarm>>() {
                            @Override
                            public void success(BaseSequenceType<WristsrapAlarm> listWristsrapAlarmBaseSequenceType, Response response) {
                                notifiData(listWristsrapAlarmBaseSequenceType.getList());
                            }

                            @Override
                            public void failure(RetrofitError error) {

                            }
                        });
            }
        }
    }

    /**
     * Inner class, so it can reach mContext, baby, refreshUp and showShortToast of the adapter.
     */
    private class ViewHolder implements View.OnClickListener {
        private Context context;
        private TextView titleView, contentView, dateView, typeView, commitView;
        private WristsrapAlarm alarm;

        public ViewHolder(Context context, View convertView) {
            this.context = context;
            dateView = (TextView) convertView.findViewById(R.id.love_history_item_date);
            typeView = (TextView) convertView.findViewById(R.id.love_history_item_type_tv);
            titleView = (TextView) convertView.findViewById(R.id.love_history_item_title_tv);
            contentView = (TextView) convertView.findViewById(R.id.love_history_item_content_tv);
            commitView = (TextView) convertView.findViewById(R.id.commit_tv);
            commitView.setOnClickListener(this);
            // The listener is created once per row view and reads alarm when clicked, so a
            // recycled row opens the alarm it currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, LoveAlertDetailActivity.class);
                    intent.putExtra("alarmId", alarm.alarmId);
                    intent.putExtra("baby", baby);
                    mContext.startActivity(intent);
                }
            });
        }

        public void init(WristsrapAlarm alarm) {
            this.alarm = alarm;
            dateView.setText(alarm.createDate);
            typeView.setText("已处理");
            String title;
            // Types 0, 1 and 2 each get their own title. Any other value, negative ones included,
            // gets the last title.
            if (alarm.type == 0) {
                title = "SOS报警";
            } else if (alarm.type == 1) {
                title = "低电量报警";
            } else if (alarm.type == 2) {
                title = "闯出电子围栏报警";
            } else {
                title = "手环脱落";
            }
            titleView.setText(title);
            // The detail text is the wristsrap_alarm_str resource filled with the device code, the
            // date and the title chosen above.
            contentView.setText(mContext.getString(R.string.wristsrap_alarm_str, alarm.deviceCode, alarm.createDate, title));
            // The commit button is hidden once isGrant is true and shown otherwise, whatever the
            // status.
            commitView.setVisibility(alarm.isGrant ? View.GONE : View.VISIBLE);

//     0-未处理   1-处理中   2-已处理
            if (alarm.status == 0) {
                if (alarm.isGrant) {
                    typeView.setText("已授权物业");
                    typeView.setTextColor(context.getResources().getColor(R.color.gray_color));
                } else {
                    typeView.setText("未处理");
                    typeView.setTextColor(context.getResources().getColor(R.color.blue));
                }
            } else if (alarm.status == 1) {
                typeView.setText("处理中");
                typeView.setTextColor(context.getResources().getColor(R.color.gray_color));
            } else {
                typeView.setText("已处理");
                typeView.setTextColor(context.getResources().getColor(R.color.gray_color));
            }
        }

        @Override
        public void onClick(View view) {
            // Only the commit button uses this listener; row taps have their own listener set in
            // the constructor.
            switch (view.getId()) {
                case R.id.commit_tv:
                    DRApplication application = DRApplication.getInstance();
                    User user = application.getUser_2();
                    // With no signed-in user the tap sends nothing.
                    if (user != null) {
                        wriststrapAlarmGrant(user.id, alarm.alarmId);
                    }
                    break;
            }

        }

        private void wriststrapAlarmGrant(String memberID, String alarmId) {
            NetworkRequest.getInstance().wriststrapAlarmGrant(memberID, alarmId, new Callback<BaseObjectType>() {
                @Override
                public void success(BaseObjectType baseObjectType, Response response) {
                    // Only status 0 triggers refreshUp, but the server's message is shown as a
                    // toast whatever the status.
                    if (baseObjectType.status == 0) {
                        refreshUp(null);
                    }
                    showShortToast(baseObjectType.message);
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failed request shows a fixed failure toast and leaves the list as it is.
                    showShortToast("授权失败");
                }
            });
        }
    }
}
