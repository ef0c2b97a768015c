/*
 * Shows a pull-to-refresh list backed by SmartRoadAdapter. The adapter is given the intent's
 * "type" extra, which also picks the title. Pulls from either end pass paging to the adapter. When
 * a screen this activity started returns RESULT_OK, the list reloads, and the user's balance is
 * fetched and stored back on the application's user.
 */
package com.wellatec.activity.device.smartlife;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.model.User;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SmartRoadActivity extends HeaderActivity {

    private SmartRoadAdapter adapter;
    private PullToRefreshListView listView;
    private int type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_road);
        // Defaults to 0 when the extra is missing.
        type = getIntent().getIntExtra("type",0);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 0 selects the first title, and any other value selects the second.
        initHeaderStyle(HeaderStyle.LEFT,type==0 ? "车位管理费" : "停车记录");
    }

    private void initView() {
        listView = (PullToRefreshListView) findViewById(R.id.base_listview);
        adapter = new SmartRoadAdapter(this,type);
        listView.setAdapter(adapter);
        // BOTH lets the list be pulled from the top and from the bottom.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        TextView textView = (TextView) findViewById(R.id.empty_view);
        listView.setEmptyView(textView);
        initRefreshListView(this,listView);
        // Pulling down reloads the first page, pulling up loads the next one.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){//更新余额
            // The same call as a pull-down, but with no list view passed.
            adapter.refreshUp(null);
            loadData();
        }

    }

    private void loadData() {
        final User user = DRApplication.getInstance().getUser_2();
        if(null != user){
            NetworkRequest.getInstance().profileBalance(user.id, new Callback<BaseObjectType<String>>() {
                @Override
                public void success(BaseObjectType<String> stringBaseObjectType, Response response) {
                    String poit = stringBaseObjectType.getObject();
                    if(!TextUtils.isEmpty(poit)){
                        // Updates the shared user object and hands it back to the application, so
                        // later getUser_2 calls see the new balance.
                        user.setBalance(Float.parseFloat(poit));
                        DRApplication.getInstance().setUser(user);
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }
}
