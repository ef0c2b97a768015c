/*
 * Uses the same wiring as the face registration screen, but over a FaceListAdapter that is built
 * with the faceDevicePersonId extra. Pull-down calls refreshUp and pull-up calls refreshDown.
 * Loading lives in the adapter; the activity only forwards the pulls.
 */
package com.wellatec.activity.security;

import android.os.Bundle;
import android.widget.ListView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.adapter.security.FaceListAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 人脸识别记录 of one registration (extra "faceDevicePersonId"), or of all the member's when none is given.
 */
public class FaceListActivity extends HeaderActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_alert);
		final PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.base_listview);
		listView.setEmptyView(findViewById(R.id.empty_view));
		// getStringExtra returns null when the extra is absent, and that null goes to the adapter
		// as it is.
		final FaceListAdapter adapter = new FaceListAdapter(this, getIntent().getStringExtra("faceDevicePersonId"));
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
		initHeaderStyle(HeaderStyle.LEFT, getString(R.string.title_face_record));
	}
}
