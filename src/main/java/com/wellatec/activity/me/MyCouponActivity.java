/*
 * Lists the user's coupons in a pull-to-refresh list backed by MyCouponAdapter. Pulling down calls
 * refreshUp and pulling up calls refreshDown, each given the list view, and the empty_view text is
 * shown when the adapter has no rows.
 */
package com.wellatec.activity.me;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.adapter.me.MyCouponAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 我的 - 优惠券
 */
public class MyCouponActivity extends HeaderActivity {

    private PullToRefreshListView listView;
    private MyCouponAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon);
        initView();
    }

    private void initView() {
        listView = (PullToRefreshListView) findViewById(R.id.base_listview);
        adapter = new MyCouponAdapter(this);
        listView.setAdapter(adapter);
        // BOTH mode enables both gestures, so both listener callbacks can run.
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
    protected void initHeaderView() {
        super.initHeaderView();
        initHeaderStyle(HeaderStyle.LEFT, getString(R.string.title_my_coupon));
    }
}
