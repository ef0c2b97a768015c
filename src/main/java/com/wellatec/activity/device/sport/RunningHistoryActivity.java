/*
 * Shows the user's running history in a pull-to-refresh list backed by RunningHistoryAdapter.
 * Pulling from either end first stamps the header's last-updated label with the current date and
 * time, then asks the adapter to load: refreshUp on pull-down and refreshDown on pull-up.
 */
package com.wellatec.activity.device.sport;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.ListView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class RunningHistoryActivity extends HeaderActivity {

	private PullToRefreshListView listView;
	private RunningHistoryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sport_history_layout);

		listView = (PullToRefreshListView) findViewById(R.id.list);
		// Never registered on the list itself; both directions of the two-way listener below call
		// it to update the label.
		final PullToRefreshBase.OnRefreshListener<ListView> labelListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			}
		};
		adapter = new RunningHistoryAdapter(this);
		listView.setAdapter(adapter);
		// BOTH enables the pull-down and pull-up gestures that the listener below handles.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		initRefreshListView(this, listView);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {

				labelListener.onRefresh(listViewPullToRefreshBase);
				adapter.refreshUp(listView);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
				labelListener.onRefresh(listViewPullToRefreshBase);
				adapter.refreshDown(listView);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		initHeaderStyle(HeaderStyle.LEFT, "历史记录");

	}
}
