/*
 * Shows the lock history of one car, identified by the "carId" extra that SmartClockAdapter puts
 * on its row click. The id is passed to SmartClockHistoryAdapter, which loads its first data on
 * construction. Pulling down calls refreshUp and pulling up calls refreshDown on that adapter,
 * each given the list view. The screen reuses the activity_smart_clock layout, including its empty
 * view.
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
 * 智能管家-地锁历史
 * 
 */
public class SmartClockHistoryActivity extends HeaderActivity {

	private PullToRefreshListView listView;
	private SmartClockHistoryAdapter adapter;
	private String carId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_clock);
		// Read before initView because the adapter receives carId when it is built; getStringExtra
		// returns null if the extra is missing.
		carId = getIntent().getStringExtra("carId");
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		initHeaderStyle(HeaderStyle.LEFT,
				getString(R.string.title_smart_clock_history));
	}

	private void initView() {
		listView = (PullToRefreshListView) findViewById(R.id.base_listview);
		adapter = new SmartClockHistoryAdapter(this, carId);
		listView.setAdapter(adapter);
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
