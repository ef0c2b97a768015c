/*
 * Loads one sport ranking list page by page and binds each Rank to a row showing the member
 * picture, rank number, masked phone number and score value. The (time, type) constructor stores
 * both filters and starts the first load at once. request sends the filters together with the page
 * and the stored user id. On success it passes the list to the base adapter's notifiData.
 */
package com.wellatec.activity.device.sport;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.DRViewHolder;
import com.wellatec.network.NetworkRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RankAdapter extends BaseListViewAdapter<Rank> {
    public  Context context;
    /**
     * Ranking time filter; RankFilterViewPagerAdapter passes the page position here, so its values
     * there are 0 to 2.
     */
    private int time;

    @Override
    protected View getView(int postion, View convertView) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.rank_item_layout, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        holder.init(getItem(postion));
        return convertView;
    }

    public RankAdapter(Context mContext, String url) {
        super(mContext, url);
    }

    public RankAdapter(Context mContext, int row) {
        super(mContext, row);
    }

    public RankAdapter(Context mContext, ArrayList list) {
        super(mContext, list);
    }

    /**
     * The fields are set before refreshUp because request reads them. null is passed because the
     * list view is attached only later.
     */
    public RankAdapter(Context mContext, int time,int  type) {
        super(mContext, "");
        this.time = time;
        this.type = type;
        refreshUp(null);
    }

    @Override
    public void request(int page) {
        NetworkRequest.getInstance().sportRankList(time, type, page, DRApplication.getInstance().userID, new Callback<BaseSequenceType<Rank>>() {
            @Override
            public void success(BaseSequenceType<Rank> rankBaseObjectType, Response response) {
                notifiData(rankBaseObjectType.getList());
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private class ViewHolder extends DRViewHolder<Rank> {
        private ImageView picture;
        private TextView rank, phone, value;

        public ViewHolder(View view) {
            super(view);
            picture = (ImageView) findViewById(view, R.id.picture);
            rank = (TextView) findViewById(view, R.id.rank);
            phone = (TextView) findViewById(view, R.id.phone);
            value = (TextView) findViewById(view, R.id.value);
        }

        /**
         * Numbers with at least 11 characters keep the first four characters and everything from
         * index 8 on, with the four characters in between replaced by stars: 12345678901 becomes
         * 1234****901. Shorter values are shown unchanged.
         */
        public String getMobile(String mobile) {
            if (mobile.length() >= 11) {
                return mobile.substring(0, 4) + "****" + mobile.substring(8);
            }
            return mobile;
        }

        @Override
        public void init(Rank objectType) {
            ImageLoader.getInstance().displayImage(objectType.memberImg, picture);
            // Concatenation with an empty string turns the numbers into text; a double value of 3
            // shows as 3.0.
            rank.setText(objectType.rankNo + "");
            phone.setText(getMobile(objectType.mobile));
            value.setText(objectType.value + "");
        }
    }
}
