/*
 * Base for paged list adapters. A subclass implements request(page) and passes rows back through
 * notifiData. A page-1 result replaces the list, and later pages are appended at the end. pageSize
 * holds the last page that returned rows, so refreshDown asks for the page after it. The
 * Context-only and int constructors start loading page 1 at once with no refresh view, and the
 * String constructor leaves loading to the subclass.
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

public abstract class BaseListViewAdapter<T> extends BaseAdapter {

	public ArrayList<T> entities;
	public LayoutInflater layoutInflater;
	protected Context mContext;
	public PullToRefreshListView plv;
	public int pageSize = 0;
	public int currentPage = 0;
	/**
	 * Stored by setOnLoadFinishListener; ShoppingListActivity implements it and fetches the cart
	 * quantity when it is called.
	 */
	protected OnLoadFinishListener finishListener;
	public int type;

	public BaseListViewAdapter(Context mContext, ArrayList<T> entities) {
		super();
		this.mContext = mContext;
		this.entities = entities;
		this.layoutInflater = LayoutInflater.from(this.mContext);
	}

	public BaseListViewAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		this.layoutInflater = LayoutInflater.from(this.mContext);
		this.entities = new ArrayList<T>();
		// request(1) runs during construction, before any subclass constructor body has assigned
		// its fields.
		refreshDown(null);
	}

	/**
	 * parentId is not kept here. CityAdapter stores its own copy and calls refreshUp after that.
	 */
	public BaseListViewAdapter(Context mContext, String parentId) {
		super();
		this.mContext = mContext;
		this.layoutInflater = LayoutInflater.from(this.mContext);
		this.entities = new ArrayList<T>();
	}

	public BaseListViewAdapter(Context context, int type) {
		this.type = type;
		this.mContext = context;
		this.layoutInflater = LayoutInflater.from(this.mContext);
		this.entities = new ArrayList<T>();
		refreshDown(null);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView);
	}

	protected abstract View getView(int position, View convertView);

	public abstract void request(int page);

	/**
	 * Always reloads page 1. A null plv keeps the previously stored view.
	 */
	public void refreshUp(PullToRefreshListView plv) {
		if (plv != null) {
			this.plv = plv;
		}
		request(plv, 1);
	}

	/**
	 * Without a network connection, currentPage is not changed and request(page) is not called, so
	 * a later notifiData still uses the previous page number.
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
			// Completion is delayed one second, and the Runnable reads the plv field when it runs.
			plv.postDelayed(new Runnable() {
				@Override
				public void run() {

					plv.onRefreshComplete();
				}
			}, 1000);
		}
		// Example: pageSize 2 and a refreshUp gives currentPage 1. The result clears the list, and
		// if it holds rows pageSize becomes 1. An empty page-1 result leaves an empty list and
		// pageSize 2.
		if (currentPage == 1) {
			this.entities.clear();
		}
		if (list != null && list.size() > 0) {
			this.pageSize = this.currentPage;
			this.refresh(list);
		}
		// Runs even when nothing was added, so a cleared page 1 is drawn empty.
		notifyDataSetChanged();
	}

	public void refreshDown(PullToRefreshListView plv) {
		request(plv, this.pageSize + 1);
	}

	private void refresh(List<T> list) {
		if (list != null) {
			this.entities.addAll(list);
		}
	}

	/**
	 * 设置加载完成监听
	 */
	public void setOnLoadFinishListener(OnLoadFinishListener finishListener) {
		this.finishListener = finishListener;
	}

	public void showShortToast(String text) {
		Toast.makeText(this.mContext, text, Toast.LENGTH_SHORT).show();
	}

	public interface OnLoadFinishListener {
		public void loadFinish();
	}

}
