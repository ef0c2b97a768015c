/*
 * Shows a pull-to-refresh list of market entries backed by MarketAdapter, which does the loading;
 * this activity only decides when to reload. Pulling down calls refreshUp with the list view and
 * pulling up calls refreshDown. A RESULT_OK return from the publish screen, or a push message of
 * type "market", calls refreshUp(null). The header's right button opens MyMarketEditActivity for a
 * result.
 */
package com.wellatec.activity.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.TextHeaderActivity;
import com.wellatec.activity.me.MyMarketEditActivity;
import com.wellatec.adapter.shopping.MarketAdapter;
import com.wellatec.greendao.PushMessage;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 跳蚤市场
 */
public class MarketListActivity extends TextHeaderActivity {


    /**
     * Created in initView from onCreate; handlePushMessage still checks it for null before using
     * it.
     */
    private MarketAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_list);
        initView();
    }

    private void initView() {
        final PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.base_listview);
        adapter = new MarketAdapter(this);
        listView.setAdapter(adapter);

        //设置可上拉下拉
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        TextView emptyView = (TextView) findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);
        initRefreshListView(this, listView);
        // The BOTH mode set just above makes both callbacks reachable; each hands the list view to
        // the adapter.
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
        // The header is set in onStart, so it is applied again each time the screen becomes
        // visible.
        initHeaderStyle(HeaderStyle.BOTH, "跳蚤市场");
        setRightText("发布");
    }

    @Override
    protected void onRightClick(View view) {
        super.onRightClick(view);
        Intent intent = new Intent(this, MyMarketEditActivity.class);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any child that returns RESULT_OK triggers a reload;
        // null means refreshUp gets no list view.
        if(resultCode == RESULT_OK){
            adapter.refreshUp(null);
        }
    }

    @Override
    protected void handlePushMessage(PushMessage pushMessage) {
        super.handlePushMessage(pushMessage);
        if(TextUtils.equals(pushMessage.getMessageType(), "market")){
            if(adapter != null){

                adapter.refreshUp(null);
            }
        }
    }
}
