/*
 * Supplies the two pages of the road history pager. Each page is a pull-to-refresh list backed by
 * its own SmartHistoryRoadAdapter, whose type is the page position. Pages are built on first
 * request and cached by position. destroyItem only detaches a view, so a returning page brings
 * back the same view, adapter and loaded rows. loadData forwards a date range to one page's
 * adapter.
 */
package com.wellatec.activity.device.smartlife;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.adapter.MPagerAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

public class SmartHistoryRoadFilterViewPagerAdapter extends MPagerAdapter {
    public Context mContext;

    /**
     * Caches keyed by page position; entries are added and never removed.
     */
    private Map<Integer,View> views;
    private Map<Integer,PullToRefreshListView> listViews;
    private String carId;
    private Map<Integer,SmartHistoryRoadAdapter> adapters;

    public SmartHistoryRoadFilterViewPagerAdapter(Context context,String carId) {
        mContext = context;
        this.carId=carId;
        views=new HashMap<Integer,View>();
        listViews=new HashMap<Integer,PullToRefreshListView>();
        adapters=new HashMap<Integer,SmartHistoryRoadAdapter>();
    }
    @Override
    public View instantiateItem(ViewGroup container, int position) {
        View view;
        Context context = container.getContext();
        // A cached view was taken out of the container in destroyItem, so it can be added again
        // below.
        if (views.containsKey(Integer.valueOf(position))) {
            view = views.get(Integer.valueOf(position));
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.base_listview_layout_one, container, false);
            PullToRefreshListView plv = (PullToRefreshListView) view.findViewById(R.id.base_listview);
            TextView textView = (TextView) view.findViewById(R.id.empty_view);
            plv.setEmptyView(textView);
            // Position 0 or 1 becomes the adapter's type, which selects which records the page
            // requests. The adapter starts its first load in its own constructor.
            SmartHistoryRoadAdapter adapter=new SmartHistoryRoadAdapter(context,carId,position);
            adapters.put(position,adapter);
            views.put(Integer.valueOf(position), view);
            listViews.put(Integer.valueOf(position), plv);
            initItem(position,plv,adapter);
            initRefreshListView(context, plv);
        }

        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        return view;
    }

    private void initItem(int position,final PullToRefreshListView plv,final SmartHistoryRoadAdapter adapter) {
        // BOTH enables pull-down, wired to refreshUp, and pull-up, wired to refreshDown, on the
        // same list.
        plv.setMode(PullToRefreshBase.Mode.BOTH);
        plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                adapter.refreshUp(plv);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                adapter.refreshDown(plv);
            }
        });
        plv.setAdapter(adapter);
    }


    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return 2;
    }

    public void loadData(int position,String start,String end){
        // This is null if that page has never been instantiated, and then the range is dropped.
        SmartHistoryRoadAdapter adapter=adapters.get(position);
        if(adapter!=null){
            adapter.loadData(start, end);
        }
    }
}
