/*
 * Always reports eight rows, built from the contact item layout with both text fields blanked.
 * Tapping any row opens LoveAlertDetailActivity with a "type" extra of Property.TYPE_REPAIR.
 * request does nothing, and getView never reads an item, so the rows come only from the fixed
 * count.
 */
package com.wellatec.adapter.love;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.love.LoveAlertDetailActivity;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.model.Property;

public class LoveSportAdapter extends BaseListViewAdapter {
    private LayoutInflater layoutInflater;
    public LoveSportAdapter(Context context) {
        super(context);
        layoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // The fixed count replaces the inherited one, so eight rows appear with no data loaded.
        return 8;
    }

    @Override
    protected View getView(int postion, View convertView) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.love_contact_item_layout, null);
            holder = new ViewHolder(mContext, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A new listener is set on every bind. It ignores position, so every row opens the same
        // screen with the same extra.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, LoveAlertDetailActivity.class);
                intent.putExtra("type", Property.TYPE_REPAIR);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }


    private class ViewHolder {
        private Context context;
        private TextView titleView, contentView;

        public ViewHolder(Context context, View convertView) {
            this.context = context;
            titleView=(TextView)convertView.findViewById(R.id.love_contact_item_name_tv);
            contentView=(TextView)convertView.findViewById(R.id.love_contact_item_phone_tv);
            // The fields are blanked once, when the holder is created; getView does not set them
            // again.
            titleView.setText("");
            contentView.setText("");
        }
    }

    @Override
    public void request(int page) {

    }
}
