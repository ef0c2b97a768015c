/*
 * Lists the user's cars for lock control in a pull-to-refresh list backed by SmartClockAdapter,
 * with a text view shown when the list is empty. Pulling down calls the adapter's refreshUp and
 * pulling up calls its refreshDown, each given the list view. The header is set in onStart, so it
 * is applied again each time the screen becomes visible.
 */
package com.wellatec.activity.device.smartlife;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class SmartClockActivity extends HeaderActivity {

	private PullToRefreshListView listView;
	private SmartClockAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_smart_clock);
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		initHeaderStyle(HeaderStyle.LEFT, getString(R.string.title_smart_clock));
	}

	private void initView() {
		listView = (PullToRefreshListView) findViewById(R.id.base_listview);
		adapter = new SmartClockAdapter(this);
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
