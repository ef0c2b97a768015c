/*
 * Lists the user's orders in a pull-to-refresh list, leaving the loading to OrderAdapter. Pulling
 * down calls refreshUp and pulling up calls refreshDown, each given the list view. The list is
 * also reloaded through refreshUp when a started activity returns RESULT_OK, and whenever a push
 * message arrives.
 */
package com.wellatec.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.adapter.me.OrderAdapter;
import com.wellatec.greendao.PushMessage;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MyOrderActivity extends HeaderActivity {


    private PullToRefreshListView listView;
    private OrderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        initView();
    }

    private void initView(){
        listView = (PullToRefreshListView) findViewById(R.id.base_listview);
        adapter = new OrderAdapter(this);
        listView.setAdapter(adapter);
        // BOTH enables both pull directions, so both listener callbacks below can fire.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        TextView emptyView = (TextView)findViewById(R.id.empty_view);
        // The empty view shows whenever the adapter holds no orders.
        listView.setEmptyView(emptyView);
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
        initHeaderStyle(HeaderStyle.LEFT,getString(R.string.title_my_order));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is ignored, so any child returning OK reloads the list from the start.
        // MyOrderEditActivity, for one, returns OK after a successful payment.
        if (resultCode == Activity.RESULT_OK ) {
            adapter.refreshUp(listView);
        }
    }

    @Override
    protected void handlePushMessage(PushMessage pushMessage) {
        super.handlePushMessage(pushMessage);
        // The adapter only exists once initView has run. Here refreshUp receives null rather than
        // the list view.
        if (adapter != null){
            adapter.refreshUp(null);
        }
    }
}
