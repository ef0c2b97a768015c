/*
 * Shows the user's skill entries in a pull-to-refresh list whose data is loaded by
 * MyApllyBlessListAdapter. Pulling down calls refreshUp and pulling up calls refreshDown, and each
 * call is given the list view. A push message of type "technology" starts the same reload as a
 * pull-down.
 */
package com.wellatec.activity.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.adapter.technology.MyApllyBlessListAdapter;
import com.wellatec.greendao.PushMessage;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 描述：我的技能表
 */
public class MyTechnologyActivity extends HeaderActivity {

    private PullToRefreshListView listView;
    private MyApllyBlessListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_technology);
        initView();
    }

    private void initView() {
        listView = (PullToRefreshListView) findViewById(R.id.base_listview);
        adapter = new MyApllyBlessListAdapter(this);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);//下拉刷新和加载更多

        TextView emptyView = (TextView)findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);//设置listview无数据时显示的view

        initRefreshListView(this,listView);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads through refreshUp, and the push handler below uses the same
                // call.
                adapter.refreshUp(listView);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up loads through refreshDown.
                adapter.refreshDown(listView);
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        initHeaderStyle(HeaderStyle.LEFT, getString(R.string.title_my_technology));
    }

    @Override
    protected void handlePushMessage(PushMessage message) {
        super.handlePushMessage(message);
        // The null check covers messages that arrive before initView has created the adapter.
        // Messages of other types go only to the superclass.
        if (adapter != null) {
            //数据改变时通知刷新列表
            if (TextUtils.equals(message.getMessageType(), "technology")) {
                adapter.refreshUp(listView);
            }
        }

    }
}
