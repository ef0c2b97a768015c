/*
 * Shows the security alert list in a pull-to-refresh list backed by SecurityAlertListAdapter, with
 * a text view shown when the list is empty. Pulling down calls the adapter's refreshUp and pulling
 * up calls its refreshDown, each given the list view. The header's right icon opens
 * AlertChooseDialog, and the type picked there goes to adapter.setType. The list is also reloaded
 * with refreshUp(null) when the activity restarts and when a push message of type "securityRecord"
 * arrives.
 */
package com.wellatec.activity.device.security;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.adapter.security.SecurityAlertListAdapter;
import com.wellatec.dialog.AlertChooseDialog;
import com.wellatec.greendao.PushMessage;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class SecurityAlertActivity extends HeaderActivity {

	/**
	 * Kept as a field rather than a local so that onRightClick, onRestart and handlePushMessage
	 * can reach the adapter built in initView.
	 */
	private SecurityAlertListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_alert);
		initView();
	}

	private void initView() {
		final PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.base_listview);
		adapter = new SecurityAlertListAdapter(this);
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

	@Override
	protected void onStart() {
		super.onStart();
		// Set in onStart rather than onCreate, so the header title and style are applied again
		// each time the activity becomes visible.
		initHeaderStyle(HeaderStyle.BOTH,
				getString(R.string.title_security_alert));
		setRightImg(R.mipmap.choose_icon);
	}

	@Override
	protected void onRightClick(View view) {
		super.onRightClick(view);
		AlertChooseDialog dialog = new AlertChooseDialog(this);
		dialog.setOnChooseClickListener(new AlertChooseDialog.OnChooseListener() {
			@Override
			public void onChoose(int type) {
				adapter.setType(type);
			}
		});
		dialog.show();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (adapter != null) {
			// Called with null instead of the list view, unlike the pull callbacks, because no
			// pull gesture started this reload.
			adapter.refreshUp(null);
		}
	}

	@Override
	protected void handlePushMessage(PushMessage message) {
		super.handlePushMessage(message);
		// TextUtils.equals returns false for a null message type, so untyped and other pushes do
		// not trigger a reload.
		if (TextUtils.equals(message.getMessageType(), "securityRecord")) {
			adapter.refreshUp(null);
		}
	}
}
