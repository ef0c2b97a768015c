/*
 * Lists the baby's watch contacts in a pull-to-refresh list backed by LoveContactAdapter, where a
 * pull down calls refreshUp and a pull up calls refreshDown. The header's right text opens
 * LoveAddContactActivity, and tapping a row opens LoveEditContactActivity with that contact. Both
 * screens receive the same "baby" extra. Whenever either screen returns, the list reloads through
 * refreshUp(null).
 */
package com.wellatec.activity.love;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.BaseActivity;
import com.wellatec.adapter.love.LoveContactAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 守护者联系人
 */
public class LoveContactActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private LoveContactAdapter adapter;
    /**
     * Taken from the "baby" extra when present and handed unchanged to the adapter and to both
     * child screens.
     */
    private Baby baby;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_love_contact);

        if (getIntent() != null && getIntent().hasExtra("baby")) {
            baby = (Baby) getIntent().getSerializableExtra("baby");
        }
        initView();
    }

    private void initView() {
        final PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.base_listview);
        adapter = new LoveContactAdapter(this, baby);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // BOTH enables pulling in either direction, which the listener below maps to the adapter's
        // two refresh methods.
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
    protected void initHeaderView() {
        super.initHeaderView();
        initHeaderStyle(HeaderStyle.BOTH, getString(R.string.title_love_contact));
        setRightText(getString(R.string.title_love_add));
    }

    @Override
    protected void onRightClick(View v) {
        super.onRightClick(v);
        Intent intent = new Intent(this, LoveAddContactActivity.class);
        intent.putExtra("baby", baby);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This runs for any request code and any result, so even a cancelled add or edit reloads
        // the list.
        adapter.refreshUp(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, LoveEditContactActivity.class);
        intent.putExtra("baby", baby);
        // The position is shifted down by one before the lookup, so the row at list position 1
        // maps to adapter item 0.
        intent.putExtra("contact", (WatchContact) adapter.getItem(position - 1));
        startActivityForResult(intent, 200);
    }
}
