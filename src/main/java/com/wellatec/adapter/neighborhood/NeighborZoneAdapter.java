/*
 * Lists neighborhood posts for the signed-in user's community and opens a post's detail screen on
 * tap. request fetches a page by user id and community id and passes the list to notifiData in the
 * base adapter. Each row view keeps a ViewHolder whose image list is shared by reference with its
 * own NineGridViewAdapter. Binding a post therefore refills that list and notifies the grid
 * adapter rather than building a new one. The holder also remembers the bound post, so its single
 * click listener sends that post's dynamicId.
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
import com.wellatec.model.neighbor.NeighborZone;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.wellatec.utils.ImageLoaderUtils;
import com.wellatec.view.MGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NeighborZoneAdapter extends BaseListViewAdapter<NeighborZone> {

    public NeighborZoneAdapter(Context context) {
        super(context);
    }

    @Override
    public void request(int page) {
        User user = DRApplication.getInstance().getUser_2();
        // When DRApplication has no user, nothing is requested for that page.
        if (user != null) {
            NetworkRequest.getInstance().dynamicList(user.id, user.communityId, page, new Callback<BaseSequenceType<NeighborZone>>() {
                @Override
                public void success(BaseSequenceType<NeighborZone> baseSequenceType, Response response) {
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
        // A holder is built once per inflated view and kept in its tag; recycled views reuse it.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.neighbor_zone_item_layout, null);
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
        private TextView tagView;
        private TextView nameView;
        private TextView dateView;
        private TextView contentView;
        private MGridView nineGridView;
        /**
         * Built once in the constructor over datas and never replaced. init changes what it shows
         * by editing datas.
         */
        private NineGridViewAdapter nineGridViewAdapter;
        /**
         * This is the same list instance the grid adapter reads. It must be cleared and refilled
         * in place, not reassigned, or the grid would keep reading the old list.
         */
        private List<String> datas;
        private NeighborZone zone;

        public ViewHolder(final Context context, View convertView) {
            this.context = context;
            datas = new ArrayList<>();
            headerView = (ImageView) convertView.findViewById(R.id.neighbor_item_iv);
            nameView = (TextView) convertView.findViewById(R.id.neighbor_item_name_tv);
            dateView = (TextView) convertView.findViewById(R.id.neighbor_item_date_tv);
            contentView = (TextView) convertView.findViewById(R.id.neighbor_item_introduction_tv);
            tagView = (TextView) convertView.findViewById(R.id.tag_tv);
            nineGridView = (MGridView) convertView.findViewById(R.id.grid_view);
            nineGridViewAdapter = new NineGridViewAdapter(context, datas);
            nineGridView.setAdapter(nineGridViewAdapter);
            // The zone field is read at click time, so after a rebind the tap opens the post the
            // row now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, NeighborZoneDetailActivity.class);
                    intent.putExtra("dynamicId", zone.dynamicId);
                    context.startActivity(intent);
                }
            });
        }

        public void init(final NeighborZone zone) {
            this.zone = zone;
            // The avatar is loaded with ImageLoaderUtils' options for a round image.
            ImageLoader.getInstance().displayImage(zone.memberAvatar, headerView, ImageLoaderUtils.getOptions(ImageLoaderUtils.IMAGE_TYPE.ROUND_IMAGE));
            // Clearing first drops the previous post's images when the view is recycled. A post
            // whose images is null leaves the list empty.
            datas.clear();
            if (zone.images != null) {
                datas.addAll(Arrays.asList(zone.images));
            }
            // An empty list hides the grid, so a post with no images takes no grid space.
            if (datas != null && datas.size() > 0) {
                nineGridView.setVisibility(View.VISIBLE);
            } else {
                nineGridView.setVisibility(View.GONE);
            }
            // Tells the shared grid adapter that datas has changed, so it redraws with this post's
            // images.
            nineGridViewAdapter.notifyDataSetChanged();
            nameView.setText(zone.memberName);
            // createDate is shown as it comes, without the TimeFormate formatting the card and
            // reply lists apply.
            dateView.setText(zone.createDate);
            contentView.setText(zone.content);
            int type = zone.type;
            // Type 0 and type 1 each get a label and a tag background. Any other value shows the
            // fallback pair.
            if (type == 0) {
                tagView.setText("活动召集");
                tagView.setBackgroundResource(R.mipmap.activity_tag_icon);
            } else if (type == 1) {
                tagView.setText("邻里互帮");
                tagView.setBackgroundResource(R.mipmap.neighbor_tag_icon);
            } else {
                tagView.setText("其他");
                tagView.setBackgroundResource(R.mipmap.other_tag_icon);
            }
        }
    }
}
