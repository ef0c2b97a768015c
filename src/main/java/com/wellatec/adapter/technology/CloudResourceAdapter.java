/*
 * Shows a community's cloud resources of one type. setType stores the type and reloads. request
 * sends the community and the type but not the page number, so every page request asks for the
 * same list. Each row shows the resource name, and for type 0 also an image.
 */
package com.wellatec.adapter.technology;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatec.network.Host;
import com.wellatec.R;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.model.technology.CloudResource;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.NetworkRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CloudResourceAdapter extends BaseListViewAdapter<CloudResource> {

    /**
     * Stays 0 until setType is called.
     */
    private int type;
    /**
     * Kept for request, which sends it with every call.
     */
    private String communityId;

    public CloudResourceAdapter(Context mContext, String communityId) {
        super(mContext, communityId);
        this.communityId = communityId;
    }

    public void setType(int type) {
        this.type = type;
        refreshUp(null);
    }

    @Override
    public void request(int page) {
        // The page parameter is not forwarded. Failures are ignored and leave the list unchanged.
        NetworkRequest.getInstance().cloudResourceList(communityId, type, new Callback<BaseSequenceType<CloudResource>>() {
            @Override
            public void success(BaseSequenceType<CloudResource> sequence, Response response) {
                notifiData(sequence.getList());
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    @Override
    protected View getView(int postion, View convertView) {

        ViewHolder holder;

        if (convertView == null) {
            // layoutInflater comes from the base class.
            convertView = layoutInflater.inflate(R.layout.resource_item_layout, null);
            // The holder keeps a copy of the type, refreshed on every bind; init uses that copy.
            holder = new ViewHolder(mContext, type, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.type = type;
        }

        holder.init(getItem(postion));

        return convertView;
    }

    /**
     * Static nested class, so it cannot see the adapter's type field and must receive its own
     * copy.
     */
    private static class ViewHolder {

        private Context context;
        private ImageView headerView;
        private TextView nameView;
        private int type;

        public ViewHolder(Context context, int type, View convertView) {
            this.context = context;
            this.type = type;
            headerView = (ImageView) convertView.findViewById(R.id.resource_item_iv);
            nameView = (TextView) convertView.findViewById(R.id.resource_item_name_tv);
        }

        public void init(CloudResource cloudResource) {
            // The name is set for every type; only the image depends on type.
            nameView.setText(cloudResource.name);
            // Only type 0 shows an image. Its url is relative and is appended to the host setting's
            // base; other types hide the image.
            if (type == 0) {
                headerView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(Host.images() + cloudResource.url, headerView);
            } else {
                // GONE also removes the image's space from the row's layout.
                headerView.setVisibility(View.GONE);
            }
        }
    }
}
