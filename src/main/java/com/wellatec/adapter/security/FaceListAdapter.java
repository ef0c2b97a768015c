/*
 * Lists the face-recognition records for one faceDevicePersonId, which is the id FaceAdapter
 * passes when a device record is tapped. request sends that id, the logged-in user's id and the
 * page number to NetworkRequest.faceDeviceRecordList and passes the returned list to notifiData.
 * On failure it shows a "加载失败" (load failed) toast and ends any pull-to-refresh in progress.
 * getView binds each row through a ViewHolder kept as the view's tag.
 */
package com.wellatec.adapter.security;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.model.FaceNote;
import com.wellatec.model.User;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FaceListAdapter extends BaseListViewAdapter<FaceNote>{
    /**
     * Fixed at construction and sent with every page request.
     */
    private String faceDevicePersonId;
    public FaceListAdapter(Context context,String faceDevicePersonId) {
        super(context,faceDevicePersonId);
        // The id is stored before refreshUp is called, so any request made from that call already
        // carries it.
        this.faceDevicePersonId = faceDevicePersonId;
        refreshUp(null);
    }

    @Override
    public void request(int pageNum) {
        User user = DRApplication.getInstance().getUser_2();
        if(user==null){

        }else{
            NetworkRequest.getInstance().faceDeviceRecordList(
                    user.id,faceDevicePersonId,pageNum
                    ,new Callback<BaseSequenceType<FaceNote>>(){

                        @Override
                        public void failure(RetrofitError error) {
                            Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
                            // The list view is checked first because this callback can run when no
                            // list view has been set.
                            if (plv != null) {
                                plv.onRefreshComplete();
                            }
                        }

                        @Override
                        public void success(BaseSequenceType<FaceNote> faceNoteBaseSequenceType,
                                            Response response) {
                            notifiData(faceNoteBaseSequenceType.getList());
                        }

                    });
        }
    }

    @Override
    protected View getView(int postion, View convertView){
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewHolder viewHolder;
        // A row is inflated only when none is offered for reuse. A reused row gets its holder back
        // from the tag.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.face_list_item_layout,null);
            viewHolder = new ViewHolder(mContext,convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.init(getItem(postion));
        return convertView;
    }

    private class ViewHolder{
        private Context context;
        private TextView dateView;
        private TextView tagView;
        private TextView noView;
        private TextView nameView;
        private TextView pointView;
        public ViewHolder(final Context context, View convertView){
            // The context is kept only to look up the status colours in init.
            this.context = context;
            dateView = (TextView) convertView.findViewById(R.id.face_item_date);
            tagView = (TextView) convertView.findViewById(R.id.face_item_tag);
            noView = (TextView) convertView.findViewById(R.id.face_item_no);
            nameView = (TextView) convertView.findViewById(R.id.face_item_name);
            pointView = (TextView) convertView.findViewById(R.id.face_item_point);
        }

        public void init(FaceNote data){
            nameView.setText(data.customerName);
            // A status of 0 is a successful match, shown as "成功" (success) in blue. Any other
            // value, for example 1 or -1, is shown as "失败" (failed) in gray.
            tagView.setText(data.status==0?"成功":"失败");
            tagView.setTextColor(context.getResources().getColor(data.status==0?R.color.blue:R.color.gray_color));
            dateView.setText(data.createDate);
            noView.setText(data.customerNo);
            pointView.setText(data.score);
        }
    }
}
