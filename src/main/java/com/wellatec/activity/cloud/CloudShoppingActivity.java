/*
 * Shows a pull-to-refresh shopping list fed by a ShoppingAdapter, behind TextHeaderActivity's
 * login check and push-message receiver. The empty view appears when the adapter has no rows. A
 * pull from the top calls refreshUp and a pull from the bottom calls refreshDown, each given the
 * list view.
 */
package com.wellatec.activity.cloud;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.TextHeaderActivity;
import com.wellatec.adapter.shopping.ShoppingAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class CloudShoppingActivity extends TextHeaderActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up the list and empty views.
        setContentView(R.layout.activity_market_list);
        initView();
    }

    private void initView() {
        final PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.base_listview);
        final ShoppingAdapter adapter = new ShoppingAdapter(this);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        TextView emptyView = (TextView) findViewById(R.id.empty_view);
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
        // Runs after super.onStart has bound the header views, which the style needs. The activity
        // may already be finishing for a user who is not logged in. The right view is made visible
        // but keeps whatever text the layout gives it.
        initHeaderStyle(HeaderStyle.BOTH, "社区电商");
    }
}
