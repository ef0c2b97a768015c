/*
 * Builds a pager of three pull-to-refresh list pages, each bound to a different list adapter
 * chosen by its position. The first instantiateItem call for a position inflates the list, creates
 * its adapter and stores both in two maps keyed by position. Later calls for that position reuse
 * the stored pair and only re-add the view to the container. destroyItem only detaches the view,
 * so every cached page and adapter lives as long as this pager. refresh assumes position 2 has
 * already been instantiated, because marketAdapter is only assigned there.
 */
package com.wellatec.adapter.shopping;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.wellatec.R;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.adapter.MPagerAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

/**
 * Pager with three pull-to-refresh list pages (shops, services, market). Each page's list view and adapter are created once
 * per position and cached, so paging away and back keeps the loaded rows.
 */
public class ShoppingFilterViewPagerAdapter extends MPagerAdapter {

    /**
     * Context given to the constructor; the page adapters are built with it, while inflation uses
     * the container's context.
     */
    public Context mContext;

    /**
     * Page list views keyed by position (0 to 2). An entry is added once and never removed.
     */
    private Map<Integer, PullToRefreshListView> listViews;
    /**
     * Adapter bound to each cached list view, under the same position key.
     */
    private Map<Integer, BaseListViewAdapter> adapters;

    private ShoppingAdapter shoppingAdapter;
    private ServicerAdapter servicerAdapter;
    private MarketAdapter marketAdapter;

    /**
     * Shared field, overwritten by each instantiateItem call with the adapter it created or looked
     * up for that position.
     */
    private BaseListViewAdapter adapter = null;

    public ShoppingFilterViewPagerAdapter(Context mContext) {
        this.mContext = mContext;

        listViews = new HashMap<Integer, PullToRefreshListView>();
        adapters = new HashMap<Integer, BaseListViewAdapter>();
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {

        // Shadows the field so that the layout is inflated with the container's context.
        Context mContext = container.getContext();
        PullToRefreshListView plv = null;

        // Cache hit: reuse the existing list and adapter so their loaded rows and listeners stay
        // in place.
        if (listViews.containsKey(new Integer(position))) {
            plv = listViews.get(new Integer(position));
            adapter = adapters.get(new Integer(position));
        } else {
            //listView
            plv = (PullToRefreshListView) LayoutInflater.from(mContext).inflate(R.layout.
                    base_listview_layout_one, container, false).findViewById(R.id.base_listview);
            // Enables both pull directions, which initItem maps to refreshUp and refreshDown.
            plv.setMode(PullToRefreshBase.Mode.BOTH);
            initRefreshListView(mContext, plv);
            listViews.put(new Integer(position), plv);


            //adapter
            if (position == 0) {
                shoppingAdapter = new ShoppingAdapter(this.mContext);
                adapter = shoppingAdapter;
            } else if (position == 1) {
                servicerAdapter = new ServicerAdapter(this.mContext);
                adapter = servicerAdapter;
            } else if (position == 2) {
                marketAdapter = new MarketAdapter(this.mContext);
                adapter = marketAdapter;
            }
            // getCount limits positions to 0, 1 and 2, so one of the three branches above always
            // sets adapter before it is stored.
            adapters.put(new Integer(position), adapter);

            //item
            initItem(position, plv, adapter);
        }

        // Runs on cached pages too, because destroyItem detached the view from the container.
        container.addView(plv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return plv;
    }

    /**
     * Connects the pull gestures to the adapter: pulling down calls refreshUp and pulling up calls
     * refreshDown, each given this list view. The adapter is then set on the list.
     */
    private void initItem(int position, PullToRefreshListView plv, final BaseListViewAdapter adapter) {
        // Final copy so the anonymous listener can capture it.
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
        // Only detaches the view; it stays in listViews for reuse.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the list view itself, so identity is the test.
        return view == object;
    }

    @Override
    public int getCount() {
        return 3;
    }

    public void refresh() {
        // Reloads the market page. Null is passed because no list view is involved.
        marketAdapter.refreshUp(null);
    }
}
