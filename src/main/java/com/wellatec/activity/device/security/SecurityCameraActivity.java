/*
 * Lists security cameras in a pull-to-refresh list driven by SecurityCameraListAdapter. Pulling
 * down calls the adapter's refreshUp and pulling up calls its refreshDown, each given the list
 * view. Unlike the alert list, the adapter is kept in a local variable and no empty view is set.
 */
package com.wellatec.activity.device.security;

import android.os.Bundle;
import android.widget.ListView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.adapter.security.SecurityCameraListAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class SecurityCameraActivity extends HeaderActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_camera);
		initView();
	}

	private void initView() {
		final PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.base_listview);
		// Declared final so the anonymous refresh listener can capture it; nothing else in the
		// activity needs the adapter afterwards.
		final SecurityCameraListAdapter adapter = new SecurityCameraListAdapter(
				this);
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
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

	@Override
	protected void onStart() {
		super.onStart();
		initHeaderStyle(HeaderStyle.LEFT,
				getString(R.string.title_security_camera));
	}
}
