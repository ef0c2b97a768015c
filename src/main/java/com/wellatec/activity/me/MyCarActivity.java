/*
 * Shows the user's cars in a pull-to-refresh list whose loading is handed to MyCarAdapter. Pulling
 * down calls refreshUp and pulling up calls refreshDown, each given the list view. The add button
 * opens MyCarEditActivity for a result, and any RESULT_OK that comes back calls refreshUp again so
 * the new car appears.
 */
package com.wellatec.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.adapter.me.MyCarAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 我的 - 车辆管理
 */
public class MyCarActivity extends HeaderActivity {

    private PullToRefreshListView listView;
    private MyCarAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_car);
        initView();
    }

    private void initView() {
        findViewById(R.id.my_car_add_tv).setOnClickListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.base_listview);
        adapter = new MyCarAdapter(this);
        listView.setAdapter(adapter);
        // BOTH enables both pull gestures, so both callbacks of the OnRefreshListener2 below can
        // fire.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        TextView textView = (TextView) findViewById(R.id.empty_view);
        // The empty_view text is shown in place of the list whenever the adapter has no rows.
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
    protected void onStart() {
        super.onStart();
        initHeaderStyle(HeaderStyle.LEFT, getString(R.string.title_my_car));
    }

    @Override
    protected void performClick(View v) {
        super.performClick(v);
        switch (v.getId()) {
            case R.id.my_car_add_tv:
                Intent addIntent = new Intent(this, MyCarEditActivity.class);
                // Request code 100 is never checked on return; onActivityResult reacts to the
                // result code alone.
                startActivityForResult(addIntent, 100);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // MyCarEditActivity sets RESULT_OK only when the server answers with status 0, so a
        // cancelled or failed edit does not trigger a reload.
        if (resultCode == RESULT_OK) {
            adapter.refreshUp(listView);
        }
    }
}
