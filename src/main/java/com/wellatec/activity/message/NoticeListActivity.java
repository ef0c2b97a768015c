/*
 * Lists community notices through NoticeListAdapter, reusing the message-list layout and its empty
 * view. Pulling down calls refreshUp and pulling up calls refreshDown, both with a null view
 * argument. Any incoming push message, whatever its type, also triggers refreshUp.
 */
package com.wellatec.activity.message;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.adapter.NoticeListAdapter;
import com.wellatec.greendao.PushMessage;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class NoticeListActivity extends HeaderActivity{

	private NoticeListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		initView();
	}

	private void initView(){
		PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.base_listview);
		adapter = new NoticeListAdapter(this);
		listView.setAdapter(adapter);
		// DISABLED is set here; the refresh listener below only fires if the mode is later changed
		// to allow pulls.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		TextView emptyView = (TextView)findViewById(R.id.empty_view);
		listView.setEmptyView(emptyView);
		initRefreshListView(this, listView);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				adapter.refreshUp(null);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				adapter.refreshDown(null);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		initHeaderStyle(HeaderStyle.LEFT, "小区公告");
	}

	@Override
	protected void handlePushMessage(PushMessage msg) {
		super.handlePushMessage(msg);
		if(adapter != null){
			// Unlike NeighborZoneDetailActivity, this does not filter by message type, so every
			// push message reloads the notice list from the top.
			adapter.refreshUp(null);
		}
	}
}
