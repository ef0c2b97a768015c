/*
 * Base for paged grid adapters. A subclass implements request(page) and hands the returned rows to
 * notifiData. A page-1 result replaces the contents, and later pages are appended. pageSize
 * records the last page that returned rows, so refreshDown asks for the page after it. Without a
 * network connection no request is made and only the refresh indicator is closed.
 */
package com.wellatec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.wellatec.network.net.Tools;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseGridViewAdapter<T> extends BaseAdapter {

	public ArrayList<T> entities;
	public LayoutInflater layoutInflater;
	protected Context mContext;
	public PullToRefreshGridView plv;
	/**
	 * Number of the last page that returned at least one row; 0 before any.
	 */
	public int pageSize = 0;
	/**
	 * Page of the latest request. It is set before request(page) runs, so notifiData can tell a
	 * reload (1) from an append.
	 */
	public int currentPage = 0;
	public int type;

	public BaseGridViewAdapter(Context mContext, ArrayList<T> entities) {
		super();
		this.mContext = mContext;
		this.entities = entities;
		this.layoutInflater = LayoutInflater.from(this.mContext);
	}

	public BaseGridViewAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		this.layoutInflater = LayoutInflater.from(this.mContext);
		this.entities = new ArrayList<T>();
		// Starts page 1 while the object is still being built, so the subclass's request runs
		// before any subclass constructor body has assigned its fields.
		refreshDown(null);
	}

	/**
	 * parentId is not stored and no load starts, so a subclass using this constructor must start
	 * loading itself.
	 */
	public BaseGridViewAdapter(Context mContext, String parentId) {
		super();
		this.mContext = mContext;
		this.layoutInflater = LayoutInflater.from(this.mContext);
		this.entities = new ArrayList<T>();
	}

	public BaseGridViewAdapter(Context context, int type) {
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
	public void refreshUp(PullToRefreshGridView plv) {
		if (plv != null) {
			this.plv = plv;
		}
		request(plv, 1);
	}

	/**
	 * When the network check fails, currentPage is not changed and request(page) is not called.
	 */
	private void request(PullToRefreshGridView plv, int page) {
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

	/**
	 * For example, with pageSize 3 a refreshDown asks for page 4. If page 4 comes back empty,
	 * pageSize stays 3, so the next pull asks for page 4 again. A page-1 result clears the grid
	 * even when it is empty.
	 */
	public void notifiData(List<T> list) {
		if (plv != null) {
			plv.onRefreshComplete();
		}
		if (currentPage == 1) {
			this.entities.clear();
		}
		if (list != null && list.size() > 0) {
			this.pageSize = this.currentPage;
			this.refresh(list);
		}
		notifyDataSetChanged();
	}

	public void refreshDown(PullToRefreshGridView plv) {
		request(plv, this.pageSize + 1);
	}

	private void refresh(List<T> list) {
		if (list != null) {
			this.entities.addAll(list);
		}
	}

}
