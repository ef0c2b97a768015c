/*
 * Lists replies fetched for the signed-in user's id, one row per Reply, and opens the related post
 * when a row is tapped. request gets a page through NetworkRequest.dynamicReplyMy and passes the
 * list to notifiData in the base adapter. getView reuses row views through a ViewHolder stored in
 * each view's tag. The holder binds the reply's avatar, name, text, post name and formatted date.
 * It also keeps the reply so its click handler knows which post to open.
 */
package com.wellatec.adapter.neighborhood;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.neighborhood.NeighborZoneDetailActivity;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.model.User;
import com.wellatec.model.neighbor.Reply;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.wellatec.utils.TimeFormate;
import com.nostra13.universalimageloader.core.ImageLoader;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NeighborReplyAdapter extends BaseListViewAdapter<Reply> {

    public NeighborReplyAdapter(Context context) {
        super(context);
    }

    @Override
    public void request(int page) {
        User user = DRApplication.getInstance().getUser_2();
        // When DRApplication has no user, no request is sent, so the list gets no data for that
        // page.
        if (user != null) {
            NetworkRequest.getInstance().dynamicReplyMy(user.id, page, new Callback<BaseSequenceType<Reply>>() {
                @Override
                public void success(BaseSequenceType<Reply> baseSequenceType, Response response) {
                    notifiData(baseSequenceType.getList());
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    @Override
    protected View getView(int postion, View convertView) {
        ViewHolder viewHolder;
        // The first use of a row view builds a holder and stores it as the view's tag. A recycled
        // view hands back its existing holder, so the view lookups run only once per view.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.neighbor_reply_item_layout, null);
            viewHolder = new ViewHolder(mContext, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.init(getItem(postion));
        return convertView;
    }

    private class ViewHolder {
        private Context context;
        private ImageView headerView;
        private TextView nameView;
        private TextView commentView;
        private TextView dateView;
        private TextView contentView;
        private Reply reply;

        public ViewHolder(final Context context, View convertView) {
            this.context = context;
            headerView = (ImageView) convertView.findViewById(R.id.neighbor_item_iv);
            nameView = (TextView) convertView.findViewById(R.id.neighbor_item_name_tv);
            commentView = (TextView) convertView.findViewById(R.id.neighbor_item_comment_tv);
            dateView = (TextView) convertView.findViewById(R.id.neighbor_item_date_tv);
            contentView = (TextView) convertView.findViewById(R.id.neighbor_item_content_tv);
            // The listener is set once per view but reads the holder's reply field, which init
            // replaces on each bind. So a recycled row opens the post of the reply it shows now.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, NeighborZoneDetailActivity.class);
                    intent.putExtra("dynamicId", reply.dynamicId);
                    context.startActivity(intent);
                }
            });
        }

        public void init(Reply reply) {
            this.reply = reply;
            ImageLoader.getInstance().displayImage(reply.memberAvatar, headerView);
            nameView.setText(reply.memberName);
            // commentView shows the reply's own text, while contentView shows the name of the post
            // it belongs to.
            commentView.setText(reply.content);
            contentView.setText(reply.dynamicName);
            // createDate is passed through TimeFormate.getStandardDate before it is displayed.
            dateView.setText(TimeFormate.getStandardDate(reply.createDate));
        }
    }
}
