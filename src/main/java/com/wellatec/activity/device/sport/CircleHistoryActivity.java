/*
 * Shows a pull-to-refresh list of past sport records for the logged-in user, fed by
 * CircleHistoryAdapter. Pulling works from both ends of the list. Each pull first stamps the
 * loading header with the current date and time as its last-updated label. It then calls the
 * adapter's refreshUp on a pull-down or refreshDown on a pull-up, passing the list view along.
 */
package com.wellatec.activity.device.sport;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.ListView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class CircleHistoryActivity extends HeaderActivity {

    private PullToRefreshListView listView;
    private CircleHistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sport_history_layout);
        listView = (PullToRefreshListView) findViewById(R.id.list);
        // Kept as a plain listener object and not registered with the list, so both pull
        // directions below can share the label update.
        final PullToRefreshBase.OnRefreshListener<ListView> labelListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Update the LastUpdatedLabel
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            }
        };
        adapter = new CircleHistoryAdapter(this);
        listView.setAdapter(adapter);
        // BOTH enables pulling from the top and from the bottom; without it the pull-up callback
        // below would never fire.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        initRefreshListView(this,listView);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                labelListener.onRefresh(listViewPullToRefreshBase);
                adapter.refreshUp(listView);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                labelListener.onRefresh(listViewPullToRefreshBase);
                adapter.refreshDown(listView);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sets a header with a left-side button and the title "历史记录".
        initHeaderStyle(HeaderStyle.LEFT,"历史记录");
    }
}
