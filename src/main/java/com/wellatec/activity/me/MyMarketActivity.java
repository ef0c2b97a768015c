/*
 * Lists the member's shop items in a pull-to-refresh list backed by MyMarketAdapter. A commit
 * button opens MyMarketEditActivity for a result, and the header's right text opens
 * MyMarketSubscribeActivity. The list reloads from the top when the editor returns RESULT_OK, and
 * also whenever a push message is handled here.
 */
package com.wellatec.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.BaseActivity;
import com.wellatec.adapter.me.MyMarketAdapter;
import com.wellatec.greendao.PushMessage;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 我的小店
 */
public class MyMarketActivity extends BaseActivity {

    private PullToRefreshListView listView;
    private MyMarketAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_market);

        initView();

    }

    private void initView() {
        findViewById(R.id.my_market_commit_btn).setOnClickListener(this);

        listView = (PullToRefreshListView) findViewById(R.id.base_listview);
        adapter = new MyMarketAdapter(this);
        listView.setAdapter(adapter);
        // Pulling down calls the adapter's refreshUp, and pulling up calls refreshDown.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        TextView textView = (TextView) findViewById(R.id.empty_view);
        listView.setEmptyView(textView);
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
        // The header is set up on every start with actions on both sides, and the right side shows
        // tips_reserve.
        initHeaderStyle(HeaderStyle.BOTH, getString(R.string.title_my_market));
        setRightText(getString(R.string.tips_reserve));
    }

    @Override
    protected void onRightClick(View view) {
        super.onRightClick(view);

        Intent intent = new Intent(MyMarketActivity.this, MyMarketSubscribeActivity.class);
        startActivity(intent);
    }

    @Override
    public void performClick(View view) {
        super.performClick(view);

        switch (view.getId()) {
            case R.id.my_market_commit_btn:
                Intent intent = new Intent(MyMarketActivity.this, MyMarketEditActivity.class);
                // Request code 100 is not checked on return; any RESULT_OK triggers the reload.
                startActivityForResult(intent, 100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // refreshUp gets null here because no pull gesture started this reload.
            adapter.refreshUp(null);
        }
    }

    @Override
    protected void handlePushMessage(PushMessage pushMessage) {
        super.handlePushMessage(pushMessage);

        // The adapter is null until initView runs, so a push handled before that is skipped.
        if (adapter != null) {
            adapter.refreshUp(null);
        }
    }
}
