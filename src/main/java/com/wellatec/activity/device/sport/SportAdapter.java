/*
 * Backs the sport picker grid with a fixed list of three sports, each with a title, a picture and
 * a flag image resource. The constructor builds the list once, and getView binds each entry into a
 * recycled row whose ViewHolder is kept as the view tag.
 */
package com.wellatec.activity.device.sport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.network.DRViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SportAdapter extends BaseAdapter{

    public Context context;
    public List<Sport> sports;

    public SportAdapter(Context context) {
        this.context = context;
        // Order matters: SportMainActivity maps grid positions 0, 1 and 2 to the rope, running and
        // cycling screens, so the entries must stay in this order.
        sports = new ArrayList<>();
        Sport rope = new Sport();
        rope.name = "跳绳";
        rope.res = R.mipmap.rope_image;
        rope.res_flag = R.mipmap.rope_flag;
        sports.add(rope);
        Sport run = new Sport();
        run.name = "跑步";
        run.res = R.mipmap.run_image;
        run.res_flag = R.mipmap.run_flag;
        sports.add(run);
        Sport circle = new Sport();
        circle.name = "动感单车";
        circle.res = R.mipmap.circle_image;
        circle.res_flag = R.mipmap.circle_flag;
        sports.add(circle);
    }

    @Override
    public int getCount() {
        return sports.size();
    }

    @Override
    public Object getItem(int position) {
        return sports.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must use the position, not the id, to tell entries
        // apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Sport sport = sports.get(position);
        ViewHolder holder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.sport_item_layout,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Binding happens here rather than in ViewHolder.init, which is empty, so rows are filled
        // on every call, whether the view is new or recycled.
        holder.flag.setImageResource(sport.res_flag);
        holder.image.setImageResource(sport.res);
        holder.name.setText(sport.name);
        return convertView;
    }

    public static class ViewHolder extends DRViewHolder{

        public ImageView flag;
        public ImageView image;
        public TextView name;

        public ViewHolder(View view) {
            super(view);
            flag = (ImageView) view.findViewById(R.id.flag);
            image = (ImageView) view.findViewById(R.id.image);
            // name is looked up through the DRViewHolder helper, while the two images use
            // view.findViewById directly.
            name = (TextView) findViewById(view,R.id.name);
        }

        @Override
        public void init(Object o) {

        }
    }

    public class Sport{
        public int res;
        public int res_flag;
        public String name;
    }
}
