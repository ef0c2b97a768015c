/*
 * Shows past payments of one type, chosen by the "type" extra, in a pull-to-refresh list backed by
 * ManagerHistoryAdapter. Pulling down calls refreshUp and pulling up calls refreshDown, both with
 * the list view. The header title wraps the type's title in the title_manager_payment_note string.
 */
package com.wellatec.activity.manager;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.adapter.manager.ManagerHistoryAdapter;
import com.wellatec.model.Property;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class ManagerHistoryActivity extends HeaderActivity {

    private String[] titles;

    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_history);
        titles = getResources().getStringArray(R.array.manager_titles);
        type = getIntent().getIntExtra("type", Property.TYPE_WATER);
        initView();
    }

    private void initView() {
        // listView and adapter are final locals so the refresh listener can capture them; nothing
        // else in the class reaches them after initView.
        final PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.base_listview);
        final ManagerHistoryAdapter adapter = new ManagerHistoryAdapter(this, type);
        listView.setAdapter(adapter);
        listView.setMode(Mode.BOTH);
        TextView emptyView = (TextView) findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);
        initRefreshListView(this, listView);

        listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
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
        // type must be a valid index into manager_titles. The LEFT style means no right button is
        // configured here.
        initHeaderStyle(HeaderStyle.LEFT, getString(R.string.title_manager_payment_note, titles[type]));
    }
}
