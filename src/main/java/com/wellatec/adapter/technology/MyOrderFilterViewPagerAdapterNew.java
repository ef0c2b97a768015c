/*
 * Pages a ViewPager between two pull-to-refresh lists: position 0 shows MyApllyBlessListAdapter
 * and every other position shows MyApllyFountainListAdapter. The page count is the number of
 * constants in Types.MyOrderTypes. instantiateItem builds or reuses each position's list view and
 * attaches a new adapter to it each time. Pulling down calls that adapter's refreshUp and pulling
 * up calls its refreshDown.
 */
package com.wellatec.adapter.technology;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.model.Types;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

/**
 *祝福过滤
 */
public class MyOrderFilterViewPagerAdapterNew extends PagerAdapter {
	/**
	 * Scratch references to the page being built, overwritten on every instantiateItem call.
	 */
	private PullToRefreshListView listView;
	/**
	 * Cache of list views by page position. destroyItem removes the view from the container but
	 * leaves this entry, so a revisited page reuses its list view.
	 */
	private Map<Integer,PullToRefreshListView> listViews;
	private Activity activity;

	public  Context mContext;
    private BaseListViewAdapter adapter;
	private Map<Integer, BaseListViewAdapter> adapters;


	public MyOrderFilterViewPagerAdapterNew(Activity context){
		this.activity = context;
		this.listViews = new HashMap<Integer, PullToRefreshListView>();
		this.adapters = new HashMap<Integer, BaseListViewAdapter>();
	}

	

	@Override
	public View instantiateItem(ViewGroup container, int position) {
        View contentView = null;
		// A cached position reuses its list view but still gets a fresh adapter below, so an
		// earlier page's loaded rows are not carried over.
		Context context = container.getContext();
		if(listViews.containsKey(new Integer(position))){
			listView = listViews.get(position);
			contentView = listView.getRootView();
		}else{
			contentView = LayoutInflater.from(context).inflate(R.layout.base_listview_layout_one, container, false);
			listView = (PullToRefreshListView)contentView. findViewById(R.id.base_listview);
			TextView emptyTV = (TextView)contentView.findViewById(R.id.empty_view);
			listView.setEmptyView(emptyTV);
			listViews.put(position,listView);
			// BOTH enables pull-down and pull-up, the two callbacks wired below.
			listView.setMode(PullToRefreshBase.Mode.BOTH);
		}
		if(position == 0){

            adapter = new MyApllyBlessListAdapter(context);
        }else{
            adapter = new MyApllyFountainListAdapter(context);
        }

		listView.setAdapter(adapter);
		// Final copies pin this page's adapter and list into the listener, because the listView
		// and adapter fields are overwritten when the next page is built.
		final BaseListViewAdapter pageAdapter = adapter;
		final PullToRefreshListView pageListView = listView;
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			            @Override
			            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                           pageAdapter.refreshUp(pageListView);
                        }

			            @Override
			            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                            pageAdapter.refreshDown(pageListView);
			            }
			        });

		container.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return contentView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public int getCount() {
		return Types.MyOrderTypes.values().length;
	}


	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}


}
