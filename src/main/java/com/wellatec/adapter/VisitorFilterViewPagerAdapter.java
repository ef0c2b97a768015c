/*
 * Supplies a two-page pager in which each page is a pull-to-refresh list: page 0 is backed by a
 * QCodeHistoryAdapter and page 1 by a SmartHistoryParkAdapter. instantiateItem builds a page the
 * first time its position is requested and caches both the list view and its adapter by position.
 * Later calls reuse the cached pair. destroyItem only detaches the view, so a page that comes back
 * is the same object, with the same adapter and refresh listener still attached.
 */
package com.wellatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.wellatec.R;
import com.wellatec.activity.device.smartlife.SmartHistoryParkAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

public class VisitorFilterViewPagerAdapter extends MPagerAdapter {

    /**
     * Set on each instantiateItem call to the adapter for that position. It is only used inside
     * that method.
     */
    private BaseListViewAdapter adapter = null;

    private QCodeHistoryAdapter shoppingAdapter;
    private SmartHistoryParkAdapter servicerAdapter;


    /**
     * Caches keyed by page position. Because of them, a position asked for again gets back the
     * same list view and adapter instead of new ones.
     */
    private Map<Integer, PullToRefreshListView> listViews;
    private Map<Integer, BaseListViewAdapter> adapters;
    public Context mContext;

    public VisitorFilterViewPagerAdapter(Context context) {
        mContext = context;
        listViews = new HashMap<>();
        adapters = new HashMap<>();
    }

    @Override
    public View instantiateItem(final ViewGroup container, int position) {
        final Context context = container.getContext();
        PullToRefreshListView plv = null;
        // Cache hit: the page was built before, so the stored view and adapter are reused and no
        // new listener is set.
        if (listViews.containsKey(new Integer(position))) {
            plv = listViews.get(new Integer(position));
            adapter = adapters.get(new Integer(position));
        } else {
            // The layout is inflated without attaching, and the list is then taken out of its
            // inflated parent. A View that already has a parent cannot be added to the container
            // later in this method.
            plv = (PullToRefreshListView) LayoutInflater.from(context).inflate(R.layout.base_listview_layout_one, container, false).findViewById(R.id.base_listview);
            if (plv.getParent() != null) {
                ((ViewGroup) plv.getParent()).removeView(plv);
            }
            // Mode.BOTH enables pull-down and pull-up, so both callbacks registered in initItem
            // can fire.
            plv.setMode(PullToRefreshBase.Mode.BOTH);
            initRefreshListView(context, plv);
            listViews.put(new Integer(position), plv);
            // The position selects the adapter. getCount returns 2, so only 0 and 1 occur here.
            if (position == 0) {
                shoppingAdapter = new QCodeHistoryAdapter(mContext);
                adapter = shoppingAdapter;
            } else if (position == 1) {
                servicerAdapter = new SmartHistoryParkAdapter(mContext);
                adapter = servicerAdapter;
            }
            adapters.put(new Integer(position), adapter);
            initItem(position, plv, adapter);
        }
        // Adding the view again on every call works because destroyItem removed it from the
        // container.
        container.addView(plv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return plv;
    }


    /**
     * Sends pull-down to the adapter's refreshUp and pull-up to its refreshDown, passing the list
     * view itself in both cases, then attaches the adapter.
     */
    private void initItem(int position, PullToRefreshListView plv, final BaseListViewAdapter adapter) {
        final PullToRefreshListView finalPlv = plv;
        plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                adapter.refreshUp(finalPlv);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                adapter.refreshDown(finalPlv);
            }
        });
        plv.setAdapter(adapter);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in listViews for the cache path in instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
