/*
 * Shows the door opening history in a pull-to-refresh list backed by DoorHistoryAdapter,
 * refreshable from both ends, with a count label that the public update method sets.
 */
package com.wellatec.activity.device.door;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.adapter.DoorHistoryAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class DoorHistoryActivity extends HeaderActivity {

    private TextView count;
    private PullToRefreshListView listView;
    private DoorHistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.door_history_layout);

        count = (TextView) findViewById(R.id.count);
        listView = (PullToRefreshListView) findViewById(R.id.list);
        adapter = new DoorHistoryAdapter(this);
        listView.setAdapter(adapter);
        // BOTH enables pulling from either end; pulling down calls the adapter's refreshUp and
        // pulling up calls refreshDown, each given the list view.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        initRefreshListView(this, listView);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                adapter.refreshUp(listView);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                adapter.refreshDown(listView);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        initHeaderStyle(HeaderStyle.LEFT, getString(R.string.title_door_empty_history));
    }

    /**
     * Passes num as the single argument of the tips_door_count format string; for example, 5 fills
     * that string's placeholder.
     */
    public void update(int num) {
        count.setText(getString(R.string.tips_door_count, num));
    }

    /**
     * The header is left-only, so the right-click hook does nothing.
     */
    @Override
    protected void onRightClick(View view) {}
}
