/*
 * Lists entries for one merchant taken from the "merchant" intent extra, using a pull-to-refresh
 * list with an empty view. The adapter is built with the merchant's id. Pulling down and up call
 * its refreshUp and refreshDown with the list view. The merchant's name becomes the header title
 * in onStart.
 */
package com.wellatec.activity.shopping;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.adapter.shopping.ServicerListAdapter;
import com.wellatec.model.shopping.Merchat;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class ServicerListActivity extends HeaderActivity {
    private Merchat merchant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servicer_list);
        // Must be present: both initView and onStart dereference it, and it is read before either
        // runs.
        merchant = (Merchat) getIntent().getSerializableExtra("merchant");
        initView();
    }

    private void initView() {
        final PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.base_listview);
        // The adapter is scoped to this merchant through merchantId.
        final ServicerListAdapter adapter = new ServicerListAdapter(this, merchant.merchantId);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        TextView emptyView = (TextView) findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);
        // The refresh listener is attached after this base-class setup, so the listener below is
        // the one in effect.
        initRefreshListView(this, listView);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {


            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
                adapter.refreshUp(listView);
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
                adapter.refreshDown(listView);

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs after onCreate, so merchant is already loaded when its name is used here.
        initHeaderStyle(HeaderStyle.LEFT, merchant.name);
    }
}
