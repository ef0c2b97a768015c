/*
 * Feeds a RecyclerView with post cards built from a caller-supplied list of NeighborZone. The list
 * is kept by reference, so the caller changes it and notifies the adapter itself. Each bind sets
 * the tag from the post type and shows the title and formatted date. It then puts a newly created
 * rounded image view of random height into the card's header container and loads the first image
 * into it. Tapping the card opens the detail screen with the post's dynamicId.
 */
package com.wellatec.adapter.neighborhood;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.neighborhood.NeighborZoneDetailActivity;
import com.wellatec.model.neighbor.NeighborZone;
import com.wellatec.utils.ImageLoaderUtils;
import com.wellatec.utils.TimeFormate;
import com.wellatec.view.XCRoundRectImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Random;

public class NeighborhoodAdapter extends RecyclerView.Adapter<NeighborhoodAdapter.MyViewHolder> {
    private List<NeighborZone> datas;
    private Context context;

    public NeighborhoodAdapter(Context context, List<NeighborZone> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.neighborhood_item_layout, parent, false);
        MyViewHolder holder = new MyViewHolder(convertView);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final NeighborZone zone = datas.get(position);
        int type = zone.type;
        if (type == 0) {
            holder.tagView.setText("活动召集");
            holder.tagView.setBackgroundResource(R.mipmap.activity_tag_icon);
        } else if (type == 1) {
            holder.tagView.setText("邻里互帮");
            holder.tagView.setBackgroundResource(R.mipmap.neighbor_tag_icon);
        } else {
            holder.tagView.setText("其他");
            holder.tagView.setBackgroundResource(R.mipmap.other_tag_icon);
        }
        holder.contentView.setText(zone.title);
        holder.dateView.setText(TimeFormate.getStandardDate(zone.createDate));
        // url stays as its initial empty string when the post has no images. Otherwise only the
        // first path is used.
        String url = "";
        if (zone.images != null && zone.images.length > 0) {
            url = zone.images[0];
        }
        // Random height gives the staggered layout its uneven rows
        XCRoundRectImageView imageView = new XCRoundRectImageView(context);
        // nextInt(100) yields 0–99, so heights run from 260 to 359 pixels. A new value is drawn on
        // every bind, so a card's height can change when it is bound again.
        int height = new Random().nextInt(100) + 260;
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Removes the image view left by the previous bind, so the header holds exactly one image.
        holder.headerView.removeAllViews();
        holder.headerView.addView(imageView);
        ImageLoader.getInstance().displayImage(url, imageView, ImageLoaderUtils.getOptions());
        // holder.itemView here is the holder's own field, the content_lt view, so only that region
        // takes the tap. The listener captures the post at this position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, NeighborZoneDetailActivity.class);
                intent.putExtra("dynamicId", zone.dynamicId);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return datas == null ? 0 : datas.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * This field shadows RecyclerView.ViewHolder.itemView. It holds the content_lt child, not
         * the whole row view.
         */
        private View itemView;
        private TextView tagView;
        private TextView contentView;
        private TextView dateView;
        /**
         * Container that each bind empties and fills with a freshly created image view.
         */
        private LinearLayout headerView;

        public MyViewHolder(View view) {
            super(view);
            itemView = view.findViewById(R.id.content_lt);
            headerView = (LinearLayout) view.findViewById(R.id.header_iv);
            tagView = (TextView) view.findViewById(R.id.tag_tv);
            contentView = (TextView) view.findViewById(R.id.content_tv);
            dateView = (TextView) view.findViewById(R.id.date_tv);
        }
    }
}
