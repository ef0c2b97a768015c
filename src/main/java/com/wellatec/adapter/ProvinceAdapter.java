/*
 * Lists provinces fetched from the network as plain text rows, one per province, each showing only
 * its name.
 */
package com.wellatec.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.model.Province;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.NetworkRequest;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProvinceAdapter extends BaseListViewAdapter<Province> {

    public ProvinceAdapter(Context context) {
        super(context);
    }

    @Override
    public void request(int page) {
        // The page argument is not sent, so every request asks for the whole list. A failed call
        // leaves the current rows as they are.
        NetworkRequest.getInstance().getProvinces(new Callback<BaseSequenceType<Province>>() {
            @Override
            public void success(BaseSequenceType<Province> managerHistoryFeeBaseSequenceType, Response response) {
                // The list inside the response wrapper is handed to notifiData in the base
                // adapter.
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
            // text_item_layout must have a TextView as its root, because the holder casts the
            // inflated view itself instead of looking up a child.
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

        public void init(Province province) {
            titleView.setText(province.name);
        }
    }
}
