/*
 * Shows community notices, fetched page by page from the network, for the signed-in user's
 * community. Rows reuse the message list layout, but swiping is turned off and there is a single
 * tap target that opens NoticeDetailActivity for the tapped notice.
 */
package com.wellatec.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.message.Message;
import com.wellatec.activity.message.NoticeDetailActivity;
import com.wellatec.model.User;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.daimajia.swipe.SwipeLayout;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NoticeListAdapter extends BaseListViewAdapter<Message> {

    public NoticeListAdapter(Context context) {
        super(context);
    }

    @Override
    public void request(int page) {
        // With no signed-in user no request is made. A failed request is ignored, so the list
        // keeps whatever rows it already had.
        User user = DRApplication.getInstance().getUser_2();
        if (user != null) {
            // The page number is passed straight through together with the user's community id.
            NetworkRequest.getInstance().noticeList(user.communityId,page, new Callback<BaseSequenceType<Message>>() {
                @Override
                public void success(BaseSequenceType<Message> managerHistoryFeeBaseSequenceType, Response response) {
                    // Only the list inside the response wrapper is handed to notifiData.
                    notifiData(managerHistoryFeeBaseSequenceType.getList());
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    @Override
    protected View getView(int postion, View convertView) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.message_list_item_layout, null);
            holder = new ViewHolder(mContext, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.init(getItem(postion));
        return convertView;
    }

    private class ViewHolder implements View.OnClickListener {
        private Context context;

        private TextView dateView;

        private TextView contentView;

        private Message message;

        private SwipeLayout swipeLayout;

        public ViewHolder(Context context, View convertView) {
            this.context = context;
            swipeLayout = (SwipeLayout) convertView.findViewById(R.id.message_item_swipe);
            dateView = (TextView) convertView.findViewById(R.id.message_list_item_date);
            contentView = (TextView) convertView.findViewById(R.id.message_list_item_content);
            // Only the row area gets a listener. The delete button in the shared layout gets none,
            // and swiping is turned off.
            convertView.findViewById(R.id.message_list_item_lt).setOnClickListener(this);
            swipeLayout.setSwipeEnabled(false);
        }

        public void init(Message message) {
            this.message = message;
            // Notices carry no read state here, so every row uses the darker unread color.
            contentView.setTextColor(context.getResources().getColor(R.color.gray_black));
            dateView.setText(message.date);
            contentView.setText(message.content);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.message_list_item_lt:
                    Intent intent = new Intent(context, NoticeDetailActivity.class);
                    // The tapped notice is passed whole as the message extra, so Message has to be
                    // a type an Intent can carry.
                    intent.putExtra("message", message);
                    context.startActivity(intent);
                    break;
            }
        }
    }
}
