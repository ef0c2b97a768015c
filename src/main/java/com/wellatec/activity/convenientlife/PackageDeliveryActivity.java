/*
 * Lists delivery entries in a pull-to-refresh list that can be pulled from either end, with a text
 * view shown while the adapter has no rows. Both pull directions make the same refreshUp call on
 * the adapter, passing it the list view itself.
 */
package com.wellatec.activity.convenientlife;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.adapter.manager.PackageDelivryAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class PackageDeliveryActivity extends HeaderActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_delivery);
        initView();
    }

    @Override
    protected void initHeaderView() {
        super.initHeaderView();
        initHeaderStyle(HeaderStyle.LEFT, "上门取件");
    }

    private void initView(){
        final PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.base_listview);
        final PackageDelivryAdapter adapter = new PackageDelivryAdapter(this);
        listView.setAdapter(adapter);

        // BOTH enables pulling from the top and from the bottom, so both listener callbacks can
        // fire.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        TextView emptyView = (TextView) findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);

        // Shared list setup from HeaderActivity runs before the refresh listener is attached.
        initRefreshListView(this, listView);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                adapter.refreshUp(listView);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling up makes the same adapter call as pulling down, so both directions
                // behave alike.
                adapter.refreshUp(listView);
            }
        });
    }
}
