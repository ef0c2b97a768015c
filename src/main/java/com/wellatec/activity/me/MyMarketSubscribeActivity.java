/*
 * Lists the flea-market items the current user has reserved, in a pull-to-refresh list. The
 * adapter does the loading and paging: pull down calls refreshUp and pull up calls refreshDown,
 * each given the list view. Mode.BOTH enables both gestures, and empty_view shows when there are
 * no rows. onStart sets a header with only the left button and the reservations title.
 */
package com.wellatec.activity.me;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.adapter.me.MyMarketSubscribeAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 功能描述：我的预约跳蚤商品
 */
public class MyMarketSubscribeActivity extends HeaderActivity {

    private PullToRefreshListView listView;
    private MyMarketSubscribeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_market_subscribe);

        initView();
    }

    private void initView() {

        listView = (PullToRefreshListView) findViewById(R.id.base_listview);
        adapter = new MyMarketSubscribeAdapter(this);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        TextView emptyView = (TextView) findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);

        // 初始化刷新界面标志
        initRefreshListView(this, listView);

        // 设置ListView刷新
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // The list view is passed on so the adapter can work on it when its refresh ends.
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

        // 初始化头部样式
        initHeaderStyle(HeaderStyle.LEFT, getString(R.string.title_market_subscribe));

    }

}
