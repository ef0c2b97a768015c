/*
 * Shows the baby's alert history in a pull-to-refresh list backed by LoveHistoryAdapter, which
 * receives the "type" extra (default 4) at construction. A pull down calls refreshUp and a pull up
 * calls refreshDown. The header is set in onStart, with the title "呼救记录" for type 4 and "脱落记录"
 * otherwise, and a filter icon on the right. Tapping the icon opens AlertChooseDialog, and the
 * chosen value is passed to the adapter.
 */
package com.wellatec.activity.love;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.adapter.love.LoveHistoryAdapter;
import com.wellatec.dialog.AlertChooseDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 守护者呼救记录
 */
public class LoveHistoryAlertActivity extends HeaderActivity {

    private LoveHistoryAdapter adapter;
    private Baby baby;
    /**
     * Read once in onCreate; the dialog's choice goes only to the adapter and does not change this
     * field.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_love_history_alert);
        type = getIntent().getIntExtra("type", 4);
        if (getIntent() != null && getIntent().hasExtra("baby")) {
            baby = (Baby) getIntent().getSerializableExtra("baby");
        }
        initView();
    }

    private void initView() {
        final PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.base_listview);
        adapter = new LoveHistoryAdapter(this, baby, type);
        listView.setAdapter(adapter);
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
    protected void onStart() {
        super.onStart();
        // This runs on every start, and the title comes from the field, so a type picked in the
        // dialog does not change the title.
        initHeaderStyle(HeaderStyle.BOTH, type == 4 ? "呼救记录" : "脱落记录");
        setRightImg(R.mipmap.choose_icon);
    }

    @Override
    protected void onRightClick(View view) {
        super.onRightClick(view);
        AlertChooseDialog dialog = new AlertChooseDialog(this);
        dialog.setOnChooseClickListener(new AlertChooseDialog.OnChooseListener() {
            @Override
            public void onChoose(int type) {
                // The dialog's parameter shadows the field, so only the adapter receives the new
                // type.
                adapter.setType(type);
            }
        });
        dialog.show();
    }
}
