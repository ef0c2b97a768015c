/*
 * Lists one kind of resident record, picked by the "type" extra: complaints, repairs or packages,
 * with complaints as the default. The type selects the adapter in initView and the header title
 * and right-hand text in onStart. Pulling the list calls the adapter's refreshUp or refreshDown.
 * The right button opens an editor for a result, and either a RESULT_OK return or a push message
 * reloads the list.
 */
package com.wellatec.activity.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.TextHeaderActivity;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.adapter.manager.ManagerPackageAdapter;
import com.wellatec.adapter.manager.ManagerRepairAdapter;
import com.wellatec.adapter.manager.ManagerSuggetAdapter;
import com.wellatec.greendao.PushMessage;
import com.wellatec.model.Property;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class ManagerLifeActivity extends TextHeaderActivity {

    private PullToRefreshListView listView;
    private String[] titles;

    private int type;
    /**
     * Stays null when type matches none of the three handled types. It is chosen once in initView
     * and shared by the refresh listener, onActivityResult and handlePushMessage.
     */
    private BaseListViewAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_life);
        titles = getResources().getStringArray(R.array.manager_titles);
        // Complaints are the default when the extra is missing, which also decides the title and
        // the adapter.
        type = getIntent().getIntExtra("type", Property.TYPE_COPLAINTS);
        initView();
    }

    private void initView() {
        listView = (PullToRefreshListView) findViewById(R.id.base_listview);
        // Each handled type gets its own adapter; all three are driven only through the
        // BaseListViewAdapter refresh methods.
        if (type == Property.TYPE_COPLAINTS) {
            adapter = new ManagerSuggetAdapter(this);
        } else if (type == Property.TYPE_REPAIR) {
            adapter = new ManagerRepairAdapter(this);
        } else if (type == Property.TYPE_PACKAGE) {
            adapter = new ManagerPackageAdapter(this);
        }
        listView.setAdapter(adapter);
        // Both pull directions are enabled, so the listener wires up both refreshUp and
        // refreshDown.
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
        // Packages get no right-hand button, unlike complaints and repairs.
        if (type == Property.TYPE_COPLAINTS) {
            initHeaderStyle(HeaderStyle.BOTH, "投诉记录");
            setRightText("投诉");
        } else if (type == Property.TYPE_REPAIR) {
            initHeaderStyle(HeaderStyle.BOTH, "报修单");
            setRightText("报修");
        } else if (type == Property.TYPE_PACKAGE) {
            initHeaderStyle(HeaderStyle.LEFT, "快递查询");
        }
    }

    @Override
    protected void onRightClick(View v) {
        super.onRightClick(v);
        Intent intent;
        // Complaints open ManagerEditActivity with the type. Repairs open ManagerRepairEditActivity
        // without it; packages show no right button.
        if (type == Property.TYPE_COPLAINTS) {
            intent = new Intent(this, ManagerEditActivity.class);
            intent.putExtra("type", type);
        } else {
            intent = new Intent(this, ManagerRepairEditActivity.class);
        }
        // Request code 100 is not checked on return; only the result code is.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful edit reloads. This reload passes the list view, while the push path
        // passes null.
        if (resultCode == RESULT_OK) {
            adapter.refreshUp(listView);
        }
    }

    @Override
    protected void handlePushMessage(PushMessage message) {
        super.handlePushMessage(message);
        // Guarded against a null adapter, so a push for an unhandled type is ignored.
        if (adapter != null) {
            adapter.refreshUp(null);
        }
    }
}
