/*
 * Sets up a list that can be pulled in both directions over a FaceAdapter and hands each pull to
 * the adapter together with the list view. Pull-down calls refreshUp and pull-up calls
 * refreshDown. The activity keeps no rows of its own and makes no requests itself; loading lives
 * in the adapter.
 */
package com.wellatec.activity.security;

import android.os.Bundle;
import android.widget.ListView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.adapter.security.FaceAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 人脸识别: the member's face-device registrations; a row opens its recognition records.
 */
public class FaceActivity extends HeaderActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_alert);
		// final so the anonymous refresh listener can hand this same list view to the adapter.
		final PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.base_listview);
		listView.setEmptyView(findViewById(R.id.empty_view));
		final FaceAdapter adapter = new FaceAdapter(this);
		listView.setAdapter(adapter);
		// BOTH enables pulling down and pulling up, so either callback below can fire.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		initRefreshListView(this, listView);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				adapter.refreshUp(listView);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				adapter.refreshDown(listView);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		initHeaderStyle(HeaderStyle.LEFT, getString(R.string.title_face));
	}
}
