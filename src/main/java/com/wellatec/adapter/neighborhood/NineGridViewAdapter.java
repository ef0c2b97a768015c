/*
 * Adapts a list of image paths to a grid, one image per cell, and opens ImagePagerActivity at the
 * tapped image. The list is held by reference, so a caller that edits it in place and calls
 * notifyDataSetChanged changes what the grid shows. Each cell view keeps a ViewHolder that
 * remembers its current position, and the holder's click listener reads that position.
 */
package com.wellatec.adapter.neighborhood;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.wellatec.R;
import com.wellatec.activity.ImagePagerActivity;
import com.wellatec.view.MImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.Serializable;
import java.util.List;

public class NineGridViewAdapter extends BaseAdapter {
    private List<String> paths;
    private LayoutInflater layoutInflater;
    private Context context;

    public NineGridViewAdapter(Context context, List<String> paths) {
        this.paths = paths;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid.
        return paths == null ? 0 : paths.size();
    }

    @Override
    public Object getItem(int i) {
        return paths == null ? Integer.valueOf(0) : (Serializable) paths.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions double as item ids.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.mimage_view_layout, null);
            viewHolder = new ViewHolder(context, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.init(i);
        return convertView;
    }

    private class ViewHolder {
        private MImageView imageView;
        private int position;

        public ViewHolder(final Context context, View convertView) {
            imageView = (MImageView) convertView.findViewById(R.id.image_iv);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Before launching, the tapped cell's measured size is stored in the static
                    // ImagePagerActivity.imageSize. The whole path list and the tapped index are
                    // then passed along.
                    ImagePagerActivity.imageSize = new ImageSize(view.getMeasuredWidth(), view.getMeasuredHeight());
                    ImagePagerActivity.startImagePagerActivity(context, paths, position);
                }
            });
        }

        public void init(int i) {
            // position is set before the empty check, so the click listener, which is created once
            // per view, always uses the index from the latest bind.
            this.position = i;
            if (paths == null || paths.isEmpty()) {
                return;
            }
            String path = paths.get(i);
            // Null or empty paths are not passed to the image loader.
            if (!TextUtils.isEmpty(path)) {
                ImageLoader.getInstance().displayImage(path, imageView);
            }
        }
    }
}
