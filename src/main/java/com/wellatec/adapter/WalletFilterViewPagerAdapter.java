/*
 * Provides two pull-to-refresh list pages, each backed by its own WalletNotesAdapter. The pages
 * differ only in the int passed to that adapter: 1 for page 0 and 0 for page 1. The whole inflated
 * layout is the page, so each list has an empty-state TextView from the same layout. Each page
 * root is cached by position when first built and returned again on later instantiateItem calls.
 * destroyItem only removes the page from the container.
 */
package com.wellatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.adapter.me.WalletNotesAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

public class WalletFilterViewPagerAdapter extends MPagerAdapter {
    public Context mContext;
    /**
     * views holds the page roots given to the pager; listViews holds the list inside each root,
     * under the same key.
     */
    private Map<Integer, View> views;
    private Map<Integer, PullToRefreshListView> listViews;

    public WalletFilterViewPagerAdapter(Context context) {
        mContext = context;
        views = new HashMap<>();
        listViews = new HashMap<>();
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        View view;
        if (views.containsKey(new Integer(position))) {
            view = views.get(new Integer(position));
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.base_listview_layout_one, container, false);
            PullToRefreshListView plv = (PullToRefreshListView) view.findViewById(R.id.base_listview);
            TextView textView = (TextView) view.findViewById(R.id.empty_view);
            // The TextView comes from the same inflated layout, so each page has its own empty
            // view for its own list.
            plv.setEmptyView(textView);

            // Example: position 0 creates WalletNotesAdapter(context, 1); position 1 creates
            // WalletNotesAdapter(context, 0).
            WalletNotesAdapter adapter = new WalletNotesAdapter(context, (position == 0) ? 1 : 0);
            views.put(new Integer(position), view);
            listViews.put(new Integer(position), plv);
            // initItem sets Mode.BOTH before registering the listener, so pulls in both directions
            // reach the adapter.
            initItem(position, plv, adapter);
            initRefreshListView(context, plv);
        }
        // The root view, not the list, is added and returned, so isViewFromObject compares against
        // this same object.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }


    private void initItem(int position, PullToRefreshListView plv, final WalletNotesAdapter adapter) {
        plv.setMode(PullToRefreshBase.Mode.BOTH);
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
        // The removed view stays in views, so instantiateItem reuses it the next time.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
