/*
 * Lists QR code history in a pull-to-refresh list backed by QCodeHistoryAdapter, refreshable from
 * both ends. Before each refresh, the pulled view's last-updated label is set to the current date
 * and time.
 */
package com.wellatec.activity.device.door;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.ListView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.adapter.QCodeHistoryAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class QCodeHistoryActivity extends HeaderActivity {

    private PullToRefreshListView listView;
    private QCodeHistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.door_history_qcode_layout);

        listView = (PullToRefreshListView) findViewById(R.id.list);
        // Not registered on the list itself; the OnRefreshListener2 below calls it by hand, so
        // both pull directions update the label.
        final PullToRefreshBase.OnRefreshListener<ListView> labelListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Combines date and time flags with FORMAT_ABBREV_ALL, so month and weekday names
                // come out abbreviated in the device locale.
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            }
        };
        adapter = new QCodeHistoryAdapter(this);
        listView.setAdapter(adapter);

        // BOTH allows pulls from the top and the bottom.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        initRefreshListView(this, listView);
        // Pulling down calls refreshUp and pulling up calls refreshDown, each after the label
        // update.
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
        initHeaderStyle(HeaderStyle.LEFT, "二维码历史记录");
    }
}
