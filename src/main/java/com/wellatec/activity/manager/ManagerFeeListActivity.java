/*
 * Lists fees of one type, taken from the "type" extra, in a pull-to-refresh list fed by
 * ManagerFeeListAdapter. Pulling down calls the adapter's refreshUp and pulling up calls
 * refreshDown, each given the list view. A returning activity result or an incoming push message
 * calls refreshUp with null instead. The header's right image opens ManagerHistoryActivity for the
 * same type.
 */
package com.wellatec.activity.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.adapter.manager.ManagerFeeListAdapter;
import com.wellatec.greendao.PushMessage;
import com.wellatec.model.Property;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class ManagerFeeListActivity extends HeaderActivity {

    private ManagerFeeListAdapter adapter;
    private PullToRefreshListView listView;
    private int feeType = 1;

    private String[] titles;

    /**
     * Index into titles and the type handed to both the adapter and the history screen; defaults
     * to Property.TYPE_WATER.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_fee_list);
        titles = getResources().getStringArray(R.array.manager_titles);
        type = getIntent().getIntExtra("type", Property.TYPE_WATER);
        initView();
    }

    private void initView() {
        listView = (PullToRefreshListView) findViewById(R.id.base_listview);
        adapter = new ManagerFeeListAdapter(this, type);
        listView.setAdapter(adapter);
        // Mode.BOTH enables both pull directions, so both listener methods below can fire.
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
        // The BOTH style with the history icon gives this screen its right-hand button, which
        // onRightClick handles.
        initHeaderStyle(HeaderStyle.BOTH, titles[type]);
        setRightImg(R.mipmap.history_icon);
    }

    @Override
    protected void onRightClick(View v) {
        super.onRightClick(v);
        Intent intent = new Intent(this, ManagerHistoryActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after any returning screen, whatever the requestCode or resultCode. It passes
        // null rather than the list view, as the push path also does.
        if (adapter != null) {
            adapter.refreshUp(null);
        }
    }

    @Override
    protected void handlePushMessage(PushMessage message) {
        super.handlePushMessage(message);
        if (adapter != null) {
            adapter.refreshUp(null);
        }
    }
}
