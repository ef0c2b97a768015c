/*
 * Adapter for a complaint-style list whose rows each open ManagerLifeDetailActivity in complaint
 * mode. request loads nothing here. The ViewHolder finds the date, type, title and content views,
 * but init leaves them unchanged, so rows show whatever the layout itself holds.
 */
package com.wellatec.adapter.manager;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.manager.ManagerLifeDetailActivity;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.model.Property;

public class ManagerLifeAdapter extends BaseListViewAdapter {

    /**
     * A separate inflater built from mContext; field initializers run only after super(context)
     * has returned, so the base constructor has already run when mContext is read.
     */
    private LayoutInflater layoutInflater = LayoutInflater.from(mContext);

    public ManagerLifeAdapter(Context context) {
        super(context);

    }


    @Override
    protected View getView(int postion, View convertView) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.manager_life_item_layout, null);
            holder = new ViewHolder(mContext, convertView);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // A fresh listener replaces the old one on every bind; it passes only
        // Property.TYPE_COPLAINTS and no data about the row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ManagerLifeDetailActivity.class);
                intent.putExtra("type", Property.TYPE_COPLAINTS);
                mContext.startActivity(intent);
            }
        });
        holder.init();
        return convertView;
    }

    @Override
    public void request(int page) {
    }

    private static class ViewHolder {

        private Context context;
        private TextView dateView;
        private TextView tagView, titleView;
        private TextView contentView;

        public ViewHolder(Context context, View convertView) {
            this.context = context;

            dateView = (TextView) convertView.findViewById(R.id.manager_life_item_date);

            tagView = (TextView) convertView.findViewById(R.id.manager_life_item_type_tv);
            titleView = (TextView) convertView.findViewById(R.id.manager_life_item_title_tv);
            contentView = (TextView) convertView.findViewById(R.id.manager_life_item_content_tv);


        }

        public void init() {

        }

    }
}
