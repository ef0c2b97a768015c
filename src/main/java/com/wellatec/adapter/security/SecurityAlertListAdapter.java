/*
 * Pages through the user's channel alerts, optionally narrowed to one alert type. request picks a
 * getChannelAlert overload by type. A type of -1 asks for every alert, and any other value is sent
 * as a filter. Both paths pass the page to notifiData, or on failure toast "加载失败" and pass an
 * empty list. setType stores the filter and calls refreshUp. Each row shows the alert's time,
 * name, status and channel. Tapping a row opens LookCameraActivity with the whole ChannelAlert as
 * the "channel" extra.
 */
package com.wellatec.adapter.security;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.activity.device.security.ChannelAlert;
import com.wellatec.activity.device.security.LookCameraActivity;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SecurityAlertListAdapter extends BaseListViewAdapter<ChannelAlert>{

    /**
     * -1 means no filter. Any other number is sent to the server as the alert type.
     */
    private int type = -1;

    /**
     * Changing the type restarts the list.
     */
    public void setType(int type) {
        this.type = type;
        refreshUp(null);
    }

    public SecurityAlertListAdapter(Context context) {
        // The loading base constructor would run request before type is -1, so the first page is
        // loaded here, once the fields are set.
        super(context, (String) null);
        refreshDown(null);
    }

    @Override
    public void request(int pageNum) {
        // Without a logged-in user no request is sent, and a "未登录" (not logged in) toast is shown
        // instead.
        if(DRApplication.getInstance().userID==null){
            Toast.makeText(mContext,"未登录",Toast.LENGTH_SHORT).show();
        }else{
            if(type==-1){
                String userID = DRApplication.getInstance().userID;
                NetworkRequest.getInstance().getChannelAlert(DRApplication.getInstance().userID, pageNum, new Callback<BaseSequenceType<ChannelAlert>>() {
                    @Override
                    public void success(BaseSequenceType<ChannelAlert> channelBaseSequenceType, Response response) {
                        notifiData(channelBaseSequenceType.getList());
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        Toast.makeText(mContext,"加载失败",Toast.LENGTH_SHORT).show();
                        // An empty list takes the place of the page, so notifiData still runs
                        // after a failed load.
                        notifiData(new ArrayList<ChannelAlert>());
                    }
                });
            }else {
                // Same as the branch above, with the stored type added to the request.
                NetworkRequest.getInstance().getChannelAlert(DRApplication.getInstance().userID, type, pageNum, new Callback<BaseSequenceType<ChannelAlert>>() {
                    @Override
                    public void success(BaseSequenceType<ChannelAlert> channelBaseSequenceType, Response response) {
                        notifiData(channelBaseSequenceType.getList());
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        Toast.makeText(mContext,"加载失败",Toast.LENGTH_SHORT).show();
                        notifiData(new ArrayList<ChannelAlert>());
                    }
                });
            }
        }
    }

    @Override
    protected View getView(int postion, View convertView){
        ViewHolder holder;
        if(convertView == null){
            convertView  = layoutInflater.inflate(R.layout.security_alert_item_layout, null);
            holder = new ViewHolder(mContext,convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs for both new and recycled rows, and it also replaces the row's click listener with
        // one for this item.
        holder.init(getItem(postion));
        return convertView;
    }

    /**
     * The class is static, so it uses the context passed to its constructor rather than the
     * adapter's fields.
     */
    private static class ViewHolder {
        private View convertView;
        private Context context;
        private TextView date;
        private TextView name;
        private TextView status;
        private TextView channel;

        public ViewHolder(Context context,View convertView){
            this.context = context;
            this.convertView = convertView;
            date = (TextView) convertView.findViewById(R.id.date);
            name = (TextView) convertView.findViewById(R.id.name);
            status = (TextView) convertView.findViewById(R.id.status);
            channel = (TextView) convertView.findViewById(R.id.channel);
        }

        public void init(final ChannelAlert data){
            date.setText(data.date);
            name.setText(data.name);
            // Status 0 shows "未处理" (not handled) in blue, or "已授权物业" (handed to property
            // management) in gray when isGrant is set. Status 1 shows "处理中" (in progress) and 2
            // shows "已处理" (handled). Any other value, for example 3, shows "已忽略" (ignored). Every
            // state except an ungranted 0 is gray.
            if(data.status==0){
                status.setText(data.isGrant?"已授权物业":"未处理");
                status.setTextColor(context.getResources().getColor(data.isGrant?R.color.gray_color:R.color.blue));
            }else if(data.status==1){
                status.setText("处理中");
                status.setTextColor(context.getResources().getColor(R.color.gray_color));
            }else if(data.status==2){
                status.setText("已处理");
                status.setTextColor(context.getResources().getColor(R.color.gray_color));
            }else{
                status.setText("已忽略");
                status.setTextColor(context.getResources().getColor(R.color.gray_color));
            }
            // Channel label, so no 4 shows "4号通道" (channel 4).
            channel.setText(data.no+"号通道");
            // The listener is set again on every init and captures the final data parameter, so a
            // recycled row opens the alert it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, LookCameraActivity.class);
                    // The ChannelAlert object itself goes into the Intent, so it has to be
                    // Parcelable or Serializable for this putExtra call.
                    intent.putExtra("channel",data);
                    context.startActivity(intent);
                }
            });
        }
    }

}
