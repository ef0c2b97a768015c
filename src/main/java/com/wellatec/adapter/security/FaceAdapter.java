/*
 * Shows the logged-in user's face-device records as a paged list. request sends the user id from
 * DRApplication and the page number to NetworkRequest.faceDeviceRecord and passes the returned
 * list to notifiData. getView binds each row through a cached ViewHolder. Tapping a row opens
 * FaceListActivity with that record's faceDevicePersonId, the id FaceListAdapter uses to load the
 * matching face records.
 */
package com.wellatec.adapter.security;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.security.FaceListActivity;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.model.FaceDevice;
import com.wellatec.model.User;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FaceAdapter extends BaseListViewAdapter<FaceDevice>{

    public FaceAdapter(Context context) {
        super(context);
        refreshUp(null);
    }

    @Override
    public void request(int pageNum) {
        User user = DRApplication.getInstance().getUser_2();
        if(user==null){

        }else{
            // The page number comes from the base adapter and goes out unchanged with the user id,
            // and the result arrives later in the callback.
            NetworkRequest.getInstance().faceDeviceRecord(user.id,pageNum
                    ,new Callback<BaseSequenceType<FaceDevice>>(){

                        @Override
                        public void failure(RetrofitError error) {
                        }

                        @Override
                        public void success(BaseSequenceType<FaceDevice> faceDeviceBaseSequenceType,
                                            Response response) {
                            // Only the list inside the response envelope is handed on.
                            notifiData(faceDeviceBaseSequenceType.getList());
                        }

                    });
        }
    }

    @Override
    protected View getView(int postion, View convertView){
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewHolder viewHolder;
        // A row is inflated only when there is none to recycle, and the holder is kept as the
        // view's tag so recycled rows skip the findViewById lookups.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.face_item_layout,null);
            viewHolder = new ViewHolder(mContext,convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.init(getItem(postion));
        return convertView;
    }
    private class ViewHolder{
        private TextView dateView;
        private TextView numView;
        private TextView nameView;
        private FaceDevice faceDevice;
        private Context context;
        /**
         * The click listener is attached once per inflated row and reads the faceDevice field when
         * clicked, so a recycled row opens the record init last bound to it.
         */
        public ViewHolder(final Context context, View convertView){
            this.context = context;
            dateView = (TextView) convertView.findViewById(R.id.date_tv);
            numView = (TextView) convertView.findViewById(R.id.num_tv);
            nameView = (TextView) convertView.findViewById(R.id.name_tv);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, FaceListActivity.class);
                    intent.putExtra("faceDevicePersonId",faceDevice.faceDevicePersonId);
                    context.startActivity(intent);
                }
            });
        }

        public void init(FaceDevice data){
            this.faceDevice = data;
            // The name and id are joined with full-width parentheses, so personName "A" and
            // personId 7 give "A（7）".
            nameView.setText(data.personName+"（"+data.personId+"）");
            dateView.setText(data.createDate);
            // The device number gets the label "设备号：", so no 12 shows "设备号：12".
            numView.setText("设备号："+data.no);
        }
    }
}
