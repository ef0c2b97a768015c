/*
 * Paged list adapter in which page 0 is the reload page and each loaded page is inserted at the
 * top, above the rows already shown. No constructor starts a load; the owner must call refreshUp
 * or refreshDown. notifiData closes the pull-to-refresh indicator after one second. It refreshes
 * the list directly for an empty result, and through refresh for a non-empty one.
 */
package com.wellatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.wellatec.network.net.Tools;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListView2Adapter<T> extends BaseAdapter {

	public ArrayList<T> entities;
	public LayoutInflater layoutInflater;
	protected Context mContext;
	public PullToRefreshListView plv;
	public int pageSize = 0;
	public int currentPage = 0;
	/**
	 * Stored by setOnLoadFinishListener and protected so subclasses can call it.
	 */
	protected OnLoadFinishListener finishListener;
	public int type;

	public BaseListView2Adapter(Context mContext, ArrayList<T> entities) {
		super();
		this.mContext = mContext;
		this.entities = entities;
		this.layoutInflater = LayoutInflater.from(this.mContext);
	}

	public BaseListView2Adapter(Context mContext) {
		super();
		this.mContext = mContext;
		this.layoutInflater = LayoutInflater.from(this.mContext);
		this.entities = new ArrayList<T>();
	}

	public BaseListView2Adapter(Context mContext, String parentId) {
		super();
		this.mContext = mContext;
		this.layoutInflater = LayoutInflater.from(this.mContext);
		this.entities = new ArrayList<T>();
	}

	public BaseListView2Adapter(Context context, int type) {
		this.type = type;
		this.mContext = context;
		this.layoutInflater = LayoutInflater.from(this.mContext);
		this.entities = new ArrayList<T>();
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public T getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Adds outside the paging flow, so pageSize and currentPage stay unchanged and the next
	 * refreshDown still asks for the page after the last one that returned rows.
	 */
	public void addItem(T item) {
		// Appends the item at the end of the list.
		entities.add(item);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView);
	}

	protected abstract View getView(int position, View convertView);

	public abstract void request(int page);

	public void refreshUp(PullToRefreshListView plv) {
		if (plv != null) {
			this.plv = plv;
		}
		// Reload uses page 0 here, unlike page 1 in the other base adapters.
		request(plv, 0);
	}

	/**
	 * When the network check fails, currentPage is not changed and request(page) is not called.
	 */
	private void request(PullToRefreshListView plv, int page) {
		if (!Tools.checkNetwork(mContext)) {
			if (plv != null) {
				plv.onRefreshComplete();
			}
		} else {
			if (plv != null) {
				this.plv = plv;
			}
			this.currentPage = page;
			request(this.currentPage);
		}
	}

	public void notifiData(List<T> list) {
		if (plv != null) {
			// The Runnable reads the plv field when it runs, one second later, so a view stored in
			// the meantime is the one completed.
			plv.postDelayed(new Runnable() {
				@Override
				public void run() {

					plv.onRefreshComplete();
				}
			}, 1000);
		}
		// Example: refreshUp sets currentPage 0, and its result clears the list and sets pageSize
		// 0. A following refreshDown asks for page 1, and those rows go above the page-0 rows.
		if (currentPage == 0) {
			this.entities.clear();
		}
		if (list != null && list.size() > 0) {
			this.pageSize = this.currentPage;
			this.refresh(list);
		} else {
			notifyDataSetChanged();
		}
	}

	public void refreshDown(PullToRefreshListView plv) {
		request(plv, this.pageSize + 1);
	}

	private void refresh(List<T> list) {
		if (list != null) {
			// New rows go on top. Selecting list.size() keeps the previous first row in view: 20
			// inserted rows selects index 20. The selection is skipped when no plv is set.
			this.entities.addAll(0, list);
			notifyDataSetChanged();
			if (plv != null) {
				plv.getRefreshableView().setSelection(list.size());
			}
		}
	}

	/**
	 * 设置加载完成监听
	 */
	public void setOnLoadFinishListener(OnLoadFinishListener finishListener) {
		this.finishListener = finishListener;
	}

	/**
	 * Short toast shown on the adapter's context.
	 */
	public void showShortToast(String text) {
		Toast.makeText(this.mContext, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Callback whose loadFinish takes no arguments.
	 */
	public interface OnLoadFinishListener {
		public void loadFinish();
	}

}
