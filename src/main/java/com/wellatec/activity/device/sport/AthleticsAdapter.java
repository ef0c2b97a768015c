/*
 * Pages challenge records for one sport type and shows each as a two-sided row, promoter on the
 * left and recipient on the right. request asks sportPkList for a page using the type given at
 * construction and the application's userID, then passes a non-empty result to notifiData. getView
 * reuses rows through a DRViewHolder subclass that caches the six views and fills them in init.
 * The constructors only forward to BaseListViewAdapter.
 */
package com.wellatec.activity.device.sport;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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

public class AthleticsAdapter extends BaseListViewAdapter<Athletics> {
    public Context context;
    public AthleticsAdapter(Context context) {
        super(context);
    }

    public AthleticsAdapter(Context context, int type) {
        super(context, type);
    }

    public AthleticsAdapter(Context context, String id) {
        super(context, id);
    }

    public AthleticsAdapter(Context context, ArrayList entities) {
        super(context, entities);
    }

    @Override
    protected View getView(int postion, View convertView) {
        ViewHolder holder;
        if (convertView == null) {
            // layoutInflater comes from the base adapter. A new row and holder are made only when
            // no recycled view is available.
            convertView = layoutInflater.inflate(R.layout.athletics_item_layout, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.init(getItem(postion));
        return convertView;
    }

    @Override
    public void request(int page) {
        NetworkRequest.getInstance().sportPkList(
                type,
                page,
                DRApplication.getInstance().userID,
                new Callback<BaseSequenceType<Athletics>>() {
                    @Override
                    public void success(BaseSequenceType<Athletics> athleticsBaseSequenceType, Response response) {
                        // An empty page is not passed on, so the list keeps what it already shows.
                        // Failures are also ignored.
                        if(athleticsBaseSequenceType.getSize()!=0) notifiData(athleticsBaseSequenceType.getList());
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
    }

    private class ViewHolder extends DRViewHolder<Athletics> {

        private ImageView left_picture;
        private TextView left_phone;
        private TextView left_value;

        private ImageView right_picture;
        private TextView right_phone;
        private TextView right_value;
        public ViewHolder(View view) {
            super(view);
            // Views are looked up once per row through the DRViewHolder helper and reused for
            // every later record bound to that row.
            left_picture = (ImageView) findViewById(view, R.id.left_picture);
            left_phone = (TextView) findViewById(view,R.id.left_phone);
            left_value = (TextView) findViewById(view,R.id.left_value);

            right_picture = (ImageView) findViewById(view, R.id.right_picture);
            right_phone = (TextView) findViewById(view,R.id.right_phone);
            right_value = (TextView) findViewById(view,R.id.right_value);
        }

        @Override
        public void init(Athletics athletics) {
            ImageLoader.getInstance().displayImage(athletics.promoterImg,left_picture);
            ImageLoader.getInstance().displayImage(athletics.recipientImg,right_picture);
            left_phone.setText(athletics.promoterName);
            right_phone.setText(athletics.recipientName);
            // The recipient's result is written first and then replaced by a status text. For
            // example, status 0 shows "not accepted" and status 1 shows "conceded". Any other
            // status leaves the recipient's result visible.
            left_value.setText(athletics.promoterResult);
            right_value.setText(athletics.recipientResult);
            if(athletics.status == 0){
                right_value.setText("未接受挑战");
            }else if(athletics.status == 1){
                right_value.setText("认输");
            }
        }
    }
}
