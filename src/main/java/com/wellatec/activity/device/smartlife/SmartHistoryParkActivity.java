/*
 * Lists entries from SmartHistoryParkAdapter in a pull-to-refresh list in its own layout, with a
 * text view shown when the list is empty. Pulling down calls the adapter's refreshUp and pulling
 * up calls its refreshDown, each given the list view. The header title is set in onStart, so it is
 * applied again each time the screen becomes visible.
 */
package com.wellatec.activity.device.smartlife;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 智能管家-停车缴费纪录
 * 
 */
public class SmartHistoryParkActivity extends HeaderActivity {

	private PullToRefreshListView listView;
	private SmartHistoryParkAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_history_park);
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		initHeaderStyle(HeaderStyle.LEFT, getString(R.string.title_smart_park_history));
	}

	private void initView() {
		listView = (PullToRefreshListView) findViewById(R.id.base_listview);
		adapter = new SmartHistoryParkAdapter(this);
		listView.setAdapter(adapter);
		// Mode.BOTH enables both pull directions, so both callbacks of the listener below can
		// fire.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		TextView textView = (TextView)findViewById(R.id.empty_view);
		listView.setEmptyView(textView);
		initRefreshListView(this, listView);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				adapter.refreshUp(listView);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				adapter.refreshDown(listView);
			}
		});
	}
}
