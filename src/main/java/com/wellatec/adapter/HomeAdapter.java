/*
 * Binds home menu entries to cells that show an icon looked up through ResourceUtils and the
 * entry's name. The list arrives only through setData, which swaps it in and redraws, and request
 * does nothing. Tapping a cell passes the context and that menu's type to IndexMenu.generateMenu.
 */
package com.wellatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.model.IndexMenu;
import com.wellatec.utils.ResourceUtils;

import java.util.List;

/**
 * Grid of home menu cells, one for each menu setData received.
 */
public class HomeAdapter extends BaseListViewAdapter {

    private LayoutInflater layoutInflater;

    /**
     * Holds the reference passed to setData. It is null until the first call, and getCount reports
     * that as zero items.
     */
    private List<IndexMenu.Menu> menuList;

    public HomeAdapter(Context context) {
        super(context);
        layoutInflater = LayoutInflater.from(mContext);
    }

    public void setData(List<IndexMenu.Menu> menuList) {
        this.menuList = menuList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return menuList == null ? 0 : menuList.size();
    }

    @Override
    protected View getView(int postion, View convertView) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.home_item_layout, null);
            holder = new ViewHolder(mContext, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Skips binding when the position is past the current list, so a recycled cell keeps
        // showing its previous menu.
        if(postion < menuList.size()) {
            holder.init(menuList.get(postion));
        }
        return convertView;
    }

    @Override
    public void request(int page) {
    }

    private static class ViewHolder {

        private TextView titleView;
        private Context context;
        private ImageView headView;

        public ViewHolder(Context context, View convertView) {
            this.context = context;
            headView = (ImageView) convertView.findViewById(R.id.home_item_iv);
            titleView = (TextView) convertView.findViewById(R.id.home_item_tv);

            // The listener is registered once per inflated cell and reads the menu field when the
            // click happens. A recycled cell therefore acts on whatever menu init bound last, and
            // it does nothing before its first bind.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(menu != null) {
                        IndexMenu.generateMenu(context,menu.type);
                    }
                }


            });
        }

        private IndexMenu.Menu menu;

        public void init(IndexMenu.Menu menu) {
            this.menu = menu;
            headView.setVisibility(View.VISIBLE);
            headView.setImageResource(ResourceUtils.getHomeLargeResource(menu));
            titleView.setText(menu.name);
        }
    }
}
