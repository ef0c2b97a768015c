/*
 * Wires up a pull-to-refresh list found inside a given parent view. The constructor stores the
 * parent, order type and activity, then init looks up the list, enables pulling from both ends,
 * picks an adapter by order type, registers a refresh listener and attaches the adapter. The order
 * type must be stored before init runs, since initAdapter switches on it.
 */
package com.wellatec.widget;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.wellatec.R;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.adapter.technology.MyApllyBlessListAdapter;
import com.wellatec.model.Types;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MyOrderPullToRefreshListViewNew {
	private View parent;

	private PullToRefreshListView plv;

	private BaseListViewAdapter adapter;
	
	private View view;
	
	private Types.MyOrderTypes type;
	
	private Activity activity;
	
    private int purpose;
    
    private int typeCar;
    
    private String code;
    
	public MyOrderPullToRefreshListViewNew(View parent,Types.MyOrderTypes type, Activity activity) {
		this.type = type;
		this.parent = parent;
		this.activity = activity;
		this.purpose = purpose;
		this.typeCar=typeCar;
		this.code=code;
		init();
	}
	
	public View getParent() {
		return parent;
	}

	public void initAdapter(){
		// Switching on a null type throws NullPointerException, and any type other than the two
		// cases leaves the adapter null before it is attached.
		switch (type) {
		case FILTER_MY_ORDER_NOT_FINISHED:
			adapter=new MyApllyBlessListAdapter(parent.getContext());
			break;
		case FILTER_MY_ORDER_FINISHED:
			adapter=new MyApllyBlessListAdapter(parent.getContext());
		break;
		default:
			break;
		}
		
	}

	public  BaseListViewAdapter getAdapter(){
		return adapter;
	}
	
	public void init(){
		plv=(PullToRefreshListView) parent.findViewById(R.id.plv_my_apply_bless);
		// BOTH lets the list be pulled down from the top and up from the bottom.
		plv.setMode(PullToRefreshBase.Mode.BOTH);
		initAdapter();
		plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> listViewPullToRefreshBase) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
			}
		});
		plv.setAdapter(adapter);
	}

}
