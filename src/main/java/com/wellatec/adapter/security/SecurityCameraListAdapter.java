/*
 * Lists the user's camera channels page by page and leads to a channel's latest alert. request
 * loads a page from NetworkRequest.getChannelList for the DRApplication user id and passes it to
 * notifiData. On failure it shows "加载失败" and ends any pull-to-refresh. Each row shows the
 * channel's name, alert count, number, date and a status of "警报" (alarm) or "正常" (normal). Tapping
 * a row whose hasSecurity count is above zero calls lookAlert, which fetches that channel's alerts
 * and opens LookCameraActivity with the first one.
 */
package com.wellatec.adapter.security;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.activity.device.security.Channel;
import com.wellatec.activity.device.security.ChannelAlert;
import com.wellatec.activity.device.security.LookCameraActivity;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SecurityCameraListAdapter extends BaseListViewAdapter<Channel>{
    public SecurityCameraListAdapter(Context context) {
        // Only the base constructor runs here. Unlike the three other adapters in this package, no
        // refreshUp or refreshDown call follows.
        super(context);
    }

    @Override
    public void request(int pageNum) {
        if(DRApplication.getInstance().userID==null){

        }else{
            NetworkRequest.getInstance().getChannelList(DRApplication.getInstance().userID, pageNum
                    , new Callback<BaseSequenceType<Channel>>() {
                        @Override
                        public void success(BaseSequenceType<Channel> channelBaseSequenceType, Response response) {
                            notifiData(channelBaseSequenceType.getList());
                        }
                        @Override
                        public void failure(RetrofitError retrofitError) {
                            Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
                            // The list view is checked first because this callback can run when no
                            // list view has been set.
                            if (plv != null) {
                                plv.onRefreshComplete();
                            }
                        }
                    });
        }
    }

    @Override
    protected View getView(final int postion, View convertView){
        final ViewHolder holder;
        if(convertView == null){
            convertView  = layoutInflater.inflate(R.layout.security_camera_item_layout, null);
            holder = new ViewHolder(mContext,convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // A new listener is set on every bind. It looks up the item by position at click time and
        // does nothing for channels whose hasSecurity is 0 or less.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getItem(postion).hasSecurity>0){
                    lookAlert(getItem(postion));
                }
            }
        });
        holder.init(getItem(postion));
        return convertView;
    }

    private static class ViewHolder {
        private Context context;
        private TextView name;
        private TextView date;
        private TextView status;
        private TextView num;
        private TextView channel;

        public ViewHolder(Context context,View convertView){
            this.context = context;
            date = (TextView) convertView.findViewById(R.id.date);
            status = (TextView) convertView.findViewById(R.id.status);
            num = (TextView) convertView.findViewById(R.id.num);
            channel = (TextView) convertView.findViewById(R.id.channel);
            name = (TextView) convertView.findViewById(R.id.name);
        }

        public void init(final Channel chan){
            name.setText(chan.name);
            if(chan.hasSecurity>0){
                status.setText("警报");
                // Colours are ARGB: opaque red for an alarm and opaque dark gray (#333333)
                // otherwise.
                status.setTextColor(Color.parseColor("#FFFF0000"));
            }else{
                status.setText("正常");
                status.setTextColor(Color.parseColor("#FF333333"));
            }
            // Prepending "" turns the numeric count into a String. setText with an int argument
            // would instead look up a string resource with that id.
            num.setText(""+chan.hasSecurity);
            channel.setText(chan.no+"号通道");
            date.setText(chan.date);
        }
    }

    /**
     * Fetches one channel's alerts by channelId. When at least one alert comes back, it opens
     * LookCameraActivity with the first one as the "channel" extra, the same extra
     * SecurityAlertListAdapter sends, so the viewer gets a ChannelAlert either way. An empty
     * result opens nothing.
     */
    private void lookAlert(Channel channel){
        NetworkRequest.getInstance().getChannelAlertByChannel(channel.channelId, new Callback<BaseSequenceType<ChannelAlert>>() {
            @Override
            public void success(BaseSequenceType<ChannelAlert> channelAlertBaseSequenceType, Response response) {
                if(channelAlertBaseSequenceType.getSize()!=0){
                    Intent intent = new Intent(mContext, LookCameraActivity.class);
                    // Index 0 is the first alert in the order the server returned them.
                    intent.putExtra("channel",channelAlertBaseSequenceType.getList().get(0));
                    mContext.startActivity(intent);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {

            }
        });
    }
}
