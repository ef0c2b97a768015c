/*
 * Two-page pager in which page 0 holds a pull-to-refresh list backed by NeighborZoneAdapter and
 * page 1 one backed by NeighborReplyAdapter. Each page's view is built on first instantiation,
 * cached by position and re-added to the container on later visits. As a result, its list adapter
 * and loaded rows survive paging away and back.
 */
package com.wellatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.adapter.neighborhood.NeighborReplyAdapter;
import com.wellatec.adapter.neighborhood.NeighborZoneAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

public class MyNeighborhoodFilterViewPagerAdapter extends MPagerAdapter {
    public Context mContext;
    /**
     * Keyed by page position. Entries are never removed, so destroyItem only detaches a view from
     * the container.
     */
    private Map<Integer, View> views;
    private Map<Integer, PullToRefreshListView> listViews;

    /**
     * Constructor
     *
     * @param context      activity上下文
     */
    public MyNeighborhoodFilterViewPagerAdapter(Context context) {
        mContext = context;
        views = new HashMap<>();
        listViews = new HashMap<>();
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        View view = null;
        // A cached view was detached in destroyItem, so it can be added to the container again
        // below. No new adapter is created for a page that was already built.
        if (views.containsKey(new Integer(position))) {
            view = views.get(new Integer(position));
        } else {
            view = LayoutInflater.from(context).inflate(
                    R.layout.base_listview_layout_two, container, false);
            PullToRefreshListView plv = (PullToRefreshListView) view.findViewById(R.id.base_listview);
            TextView textView = (TextView) view.findViewById(R.id.empty_view);
            // The list shows the empty_view text while its adapter has no rows.
            plv.setEmptyView(textView);
            BaseListViewAdapter adapter;
            if (position == 0) {
                adapter = new NeighborZoneAdapter(context);
            } else {
                adapter = new NeighborReplyAdapter(context);
            }


            views.put(new Integer(position), view);
            listViews.put(new Integer(position), plv);
            initItem(position, plv, adapter);
            initRefreshListView(context, plv);
        }

        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }


    /**
     * Mode.BOTH enables both gestures: pulling down calls the adapter's refreshUp and pulling up
     * calls its refreshDown, and each receives this same list view.
     */
    private void initItem(int position, PullToRefreshListView plv, final BaseListViewAdapter adapter) {
        plv.setMode(PullToRefreshBase.Mode.BOTH);
        final PullToRefreshListView finalPlv = plv;
        plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                adapter.refreshUp(finalPlv);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                adapter.refreshDown(finalPlv);
            }
        });
        plv.setAdapter(adapter);
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object object) {
        viewGroup.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the views themselves, exactly as instantiateItem returns them.
        return view == object;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
