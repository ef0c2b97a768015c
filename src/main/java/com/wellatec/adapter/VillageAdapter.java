/*
 * Lists the communities that belong to one parent id as text rows showing each community's name,
 * with loading started as soon as the adapter is built.
 */
package com.wellatec.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.model.Village;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.NetworkRequest;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class VillageAdapter extends BaseListViewAdapter<Village> {

    private String id;

    public VillageAdapter(Context context, String id) {
        // The id is also handed to the base constructor along with the context.
        super(context, id);
        this.id = id;
        // Loading starts from the constructor itself, with refreshUp given no list view.
        refreshUp(null);
    }

    @Override
    public void request(int page) {
        // The page argument is unused, so each call fetches the full list for the stored id. A
        // failure leaves the rows unchanged.
        NetworkRequest.getInstance().communityList(id, new Callback<BaseSequenceType<Village>>() {
            @Override
            public void success(BaseSequenceType<Village> managerHistoryFeeBaseSequenceType, Response response) {
                notifiData(managerHistoryFeeBaseSequenceType.getList());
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
            // The inflated view is itself the row's TextView, and the holder casts it directly.
            convertView = layoutInflater.inflate(R.layout.text_item_layout, null);
            holder = new ViewHolder(mContext, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.init(getItem(postion));
        return convertView;
    }

    private static class ViewHolder {

        private TextView titleView;
        private Context context;

        public ViewHolder(Context context, View convertView) {
            this.context = context;
            titleView = (TextView) convertView;
        }

        public void init(Village village) {
            titleView.setText(village.name);
        }
    }
}
