/*
 * Lists the push messages of one category through MessageAdapter, with the category chosen by the
 * integer "type" extra. The header shows the matching entry of message_titles, or a fixed notice
 * title when type is 0. Pull gestures and incoming push messages all call adapter.refresh(), so
 * new messages appear while the screen is open.
 */
package com.wellatec.activity.message;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.adapter.MessageAdapter;
import com.wellatec.greendao.PushMessage;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MessageListActivity extends HeaderActivity {

	private String[] titles;
	private int type;
	private MessageAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		titles = getResources().getStringArray(R.array.message_titles);
		// Defaults to 0 when the extra is missing; MessageActivity sends values from 1 upward.
		type = getIntent().getIntExtra("type", 0);
		initView();
	}

	private void initView(){
		PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.base_listview);
		adapter = new MessageAdapter(this,type);
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		TextView emptyView = (TextView)findViewById(R.id.empty_view);
		// The empty view appears whenever the adapter reports no rows.
		listView.setEmptyView(emptyView);
		initRefreshListView(this, listView);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				adapter.refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				adapter.refresh();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (type == 0) {
			initHeaderStyle(HeaderStyle.LEFT, "小区公告");
		} else {
			// The type is 1-based, so type 3 shows titles[2]. If the array has fewer than type
			// entries, the header is left empty.
			initHeaderStyle(HeaderStyle.LEFT, titles.length >= type ? titles[type - 1] : "");
		}
	}

	@Override
	protected void handlePushMessage(PushMessage msg) {
		super.handlePushMessage(msg);
		if(adapter != null){
			adapter.refresh();
		}
	}
}
