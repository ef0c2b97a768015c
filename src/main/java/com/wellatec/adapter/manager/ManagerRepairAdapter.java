/*
 * Lists the logged-in user's repair requests and opens a detail screen for the tapped one. request
 * pages through NetworkRequest.repairList and passes each page's list to the base adapter,
 * ignoring failures. Rows reuse manager_life_item_layout. A static ViewHolder fills in the date, a
 * fixed repair title, a status tag and the content text. Tapping a row starts
 * ManagerRepairDetailActivity with Property.TYPE_REPAIR and the bound Repair object.
 */
package com.wellatec.adapter.manager;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.manager.ManagerRepairDetailActivity;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.model.Property;
import com.wellatec.model.User;
import com.wellatec.model.manager.Repair;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ManagerRepairAdapter extends BaseListViewAdapter<Repair> {

    public ManagerRepairAdapter(Context context) {
        super(context);

    }

    @Override
    public void request(int page) {

        // No request is made without a logged-in user.
        User user = DRApplication.getInstance().getUser_2();
        if (user == null)
            return;

        NetworkRequest.getInstance().repairList(user.id, page, new Callback<BaseSequenceType<Repair>>() {
            @Override
            public void success(BaseSequenceType<Repair> managerHistoryFeeBaseSequenceType, Response response) {
                notifiData(managerHistoryFeeBaseSequenceType.getList());
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    @Override
    protected View getView(int postion, View convertView) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Same layout as the complaint list, so the holder looks up the manager_life_item ids.
            convertView = layoutInflater.inflate(R.layout.manager_life_item_layout, null);
            holder = new ViewHolder(mContext, convertView);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        holder.init(getItem(postion));

        return convertView;
    }

    private static class ViewHolder {

        private Context context;
        private TextView dateView;
        private TextView tagView, titleView;
        private TextView contentView;

        private Repair repair;

        public ViewHolder(Context context, View convertView) {
            this.context = context;

            dateView = (TextView) convertView.findViewById(R.id.manager_life_item_date);

            tagView = (TextView) convertView.findViewById(R.id.manager_life_item_type_tv);
            titleView = (TextView) convertView.findViewById(R.id.manager_life_item_title_tv);
            contentView = (TextView) convertView.findViewById(R.id.manager_life_item_content_tv);


            // Set once per inflated view; it reads repair at click time, so a recycled row opens
            // the repair it currently shows. Passing repair through putExtra requires Repair to be
            // Serializable or Parcelable.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ManagerRepairDetailActivity.class);
                    intent.putExtra("type", Property.TYPE_REPAIR);
                    intent.putExtra("Repair", repair);
                    context.startActivity(intent);
                }
            });
        }

        public void init(Repair repair) {
            this.repair = repair;
            dateView.setText(repair.date);
            titleView.setText(context.getString(R.string.repair_str));

            // Status 0, 1 and 2 each select their own string; any other value, including
            // negatives, selects the cancel string.
            int state = repair.status;
            if (state == 0)
                tagView.setText(context.getString(R.string.tips_smart_clock_unoperate));
            else if (state == 1)
                tagView.setText(context.getString(R.string.tips_smart_clock_operate));
            else if (state == 2)
                tagView.setText(context.getString(R.string.tips_smart_clock_process));
            else
                tagView.setText(context.getString(R.string.tips_smart_clock_cancel));


            // Only status 0 is shown in blue; every other status is gray.
            tagView.setTextColor(context.getResources().getColor(repair.status == 0 ? R.color.color_blue : R.color.gray_color));


            contentView.setText(repair.content);
        }

    }
}
