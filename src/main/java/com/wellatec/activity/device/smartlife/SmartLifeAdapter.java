/*
 * Supplies a fixed list of four tiles, each with a title string and two image resources, to a
 * list-style widget. getView inflates the row layout only when no recycled view is passed in, and
 * stores a ViewHolder in the view's tag so later calls reuse the looked-up child views. Each call
 * then copies one SmartLife entry into the holder's two images and text.
 */
package com.wellatec.activity.device.smartlife;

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

public class SmartLifeAdapter extends BaseAdapter{

    /**
     * Filled once in the constructor. getCount, getItem and getView all index into it, so valid
     * positions run from 0 to size minus one.
     */
    public List<SmartLife> sports;
    public Context context;

    /**
     * The order of the adds fixes each tile's position: park 0, clock 1, door 2, road 3.
     */
    public SmartLifeAdapter(Context context){
        this.context = context;
        sports = new ArrayList<>();
        SmartLife smartLife = new SmartLife();
        smartLife.name = context.getString(R.string.title_smart_park);
        smartLife.res = R.mipmap.smart_park_bg;
        smartLife.res_flag = R.mipmap.smart_park_flag;
        sports.add(smartLife);

        SmartLife smartLife2 = new SmartLife();
        smartLife2.name = context.getString(R.string.title_smart_clock);
        smartLife2.res = R.mipmap.smart_clock_bg;
        smartLife2.res_flag = R.mipmap.smart_clock_flag;
        sports.add(smartLife2);

        SmartLife smartLife3 = new SmartLife();
        smartLife3.name = context.getString(R.string.title_smart_door);
        smartLife3.res = R.mipmap.smart_door_bg;
        smartLife3.res_flag = R.mipmap.smart_door_flag;
        sports.add(smartLife3);

        SmartLife smartLife4 = new SmartLife();
        smartLife4.name = context.getString(R.string.title_smart_road);
        smartLife4.res = R.mipmap.smart_road_bg;
        smartLife4.res_flag = R.mipmap.smart_road_flag;
        sports.add(smartLife4);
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
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SmartLife sport = sports.get(position);
        ViewHolder holder;
        if(null == convertView){
            // Inflating with a null parent means the root's layout parameters from the XML are not
            // applied against the parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.sport_item_layout,null);
            holder = new ViewHolder(convertView);
            // The tag carries the holder, so a recycled view takes the else branch and skips the
            // findViewById lookups.
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Every field is set on each call, so a recycled view never shows values left over from an
        // earlier row.
        holder.flag.setImageResource(sport.res_flag);
        holder.image.setImageResource(sport.res);
        holder.name.setText(sport.name);
        return convertView;
    }

    /**
     * Inner rather than static, so each instance is tied to an adapter instance. res fills the
     * holder's image view and res_flag fills its flag view.
     */
    public class SmartLife{
        public String name;
        public int res;
        public int res_flag;
    }

    public static class ViewHolder extends DRViewHolder {
        public ImageView flag;
        public ImageView image;
        public TextView name;
        /**
         * Left empty. The holder's views are all bound in the constructor instead.
         */
        @Override
        public void init(Object o) {

        }

        public ViewHolder(View convertView) {
            super(convertView);
            flag = (ImageView) convertView.findViewById(R.id.flag);
            image = (ImageView) convertView.findViewById(R.id.image);
            name = (TextView) findViewById(convertView, R.id.name);
        }
    }
}
