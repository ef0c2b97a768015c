/*
 * Shows the rope history in a pull-to-refresh list that loads in both directions: pulling down
 * calls the adapter's refreshUp and pulling up calls refreshDown, each passing the list view.
 * Before either call, a shared label listener stamps the loading layout with the current date and
 * time.
 */
package com.wellatec.activity.device.sport;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.ListView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class RopeHistoryActivity extends HeaderActivity {
    private PullToRefreshListView listView;
    private RopeHistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sport_history_layout);
        listView = (PullToRefreshListView) findViewById(R.id.list);
        // This listener is never registered on the view itself; both pull handlers call it to set
        // the "last updated" label.
        final PullToRefreshBase.OnRefreshListener<ListView> labelListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            }
        };

        adapter = new RopeHistoryAdapter(this);
        listView.setAdapter(adapter);
        // BOTH enables pull-down and pull-up, which map to the two methods of OnRefreshListener2
        // below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        initRefreshListView(this, listView);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                labelListener.onRefresh(refreshView);
                adapter.refreshUp(listView);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                labelListener.onRefresh(refreshView);
                adapter.refreshDown(listView);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the left header button, with the "history" title.
        initHeaderStyle(HeaderStyle.LEFT, "历史记录");
    }
}
