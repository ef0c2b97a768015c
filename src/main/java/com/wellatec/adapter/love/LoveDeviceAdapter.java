/*
 * Shows a list of watches, each as a row with its device code and a radio button. A button is
 * checked when its device code equals the current baby's watchDeviceId. The class extends
 * BaseAdapter directly and keeps its own list, which update replaces as a whole before calling
 * notifyDataSetChanged. No rows exist until update is first called.
 */
package com.wellatec.adapter.love;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.love.Baby;
import com.wellatec.activity.love.BabyEntity;
import com.wellatec.network.DRViewHolder;

import java.util.ArrayList;
import java.util.List;

public class LoveDeviceAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater layoutInflater;
    private List<BabyEntity> babies;
    private Baby baby;

    public LoveDeviceAdapter(Context context, Baby baby) {
        this.baby = baby;
        mContext = context;
        babies = new ArrayList<>();
        layoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return babies.size();
    }

    @Override
    public Object getItem(int position) {
        return babies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.love_device_item_layout, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.init(babies.get(position));
        return convertView;
    }

    /**
     * A null argument is ignored and the old rows stay. An empty list clears all rows. Rows are
     * copied into the adapter's own list, so later changes to the caller's list are not seen until
     * the next update.
     */
    public void update(List<BabyEntity> babies) {
        if (babies != null) {
            this.babies.clear();
            this.babies.addAll(babies);
            notifyDataSetChanged();
        }
    }


    private class ViewHolder extends DRViewHolder<BabyEntity> {
        private Context context;
        private TextView watchId;
        private RadioButton button;

        public ViewHolder(View convertView) {
            super(convertView);
            watchId = (TextView) convertView.findViewById(R.id.watch_id);
            button = (RadioButton) convertView.findViewById(R.id.check);
        }

        @Override
        public void init(BabyEntity b) {
            watchId.setText(b.getDeviceCode());
            if (baby != null) {
                // TextUtils.equals treats two nulls as equal, so a row with no device code is
                // checked when watchDeviceId is also null. When baby is null, the checked state is
                // not set here at all.
                button.setChecked(TextUtils.equals(b.getDeviceCode(), baby.watchDeviceId));
            }
        }
    }

}
