/*
 * Shows the member's point balance above a pull-to-refresh grid of exchange items filled by
 * MyExchangeAdapter. On start the balance is taken from the cached user and then refreshed from
 * the server. Any child screen that returns RESULT_OK triggers the same refresh. The header's
 * right text opens MyIntegralNotesActivity.
 */
package com.wellatec.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.TextHeaderActivity;
import com.wellatec.adapter.me.MyExchangeAdapter;
import com.wellatec.model.User;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 积分兑换
 */
public class MyIntegralExchangeActivity extends TextHeaderActivity {

    private TextView integralView;
    private PullToRefreshGridView listView;
    private MyExchangeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_integral_exchange);
        initView();
    }

    private void initView() {
        integralView = (TextView) findViewById(R.id.integral_tv);
        listView = (PullToRefreshGridView) findViewById(R.id.base_listview);
        adapter = new MyExchangeAdapter(this);
        listView.setAdapter(adapter);
        // BOTH enables both pull-down and pull-up; the listener below maps them to the adapter's
        // refreshUp and refreshDown.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        TextView textView = (TextView) findViewById(R.id.empty_view);
        // This view is shown in place of the grid when the adapter has no items.
        listView.setEmptyView(textView);
        initRefreshGridView(this, listView);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                adapter.refreshUp(listView);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                adapter.refreshDown(listView);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        User user = DRApplication.getInstance().getUser_2();
        if (user != null) {
            // The cached balance is shown first, and loadData replaces it when the server answers.
            integralView.setText("" + user.point);
        }

        loadData();
    }

    @Override
    protected void initHeaderView() {
        super.initHeaderView();
        initHeaderStyle(HeaderStyle.BOTH, getString(R.string.title_my_exchange_integral));
        // The right-side text opens the points notes screen through onRightClick.
        setRightText("积分说明");
    }

    @Override
    protected void onRightClick(View view) {
        super.onRightClick(view);

        Intent intent = new Intent(MyIntegralExchangeActivity.this, MyIntegralNotesActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked, so any child screen that finishes with RESULT_OK
        // reloads the balance.
        if (resultCode == RESULT_OK) {
            loadData();
        }
    }

    private void loadData() {
        final User user = DRApplication.getInstance().getUser_2();
        if (user != null) {
            NetworkRequest.getInstance().profilePoint(user.id, new retrofit.Callback<BaseObjectType<String>>() {
                @Override
                public void success(BaseObjectType<String> stringBaseObjectType, Response response) {
                    String point = stringBaseObjectType.getObject();
                    if (!TextUtils.isEmpty(point)) {
                        // The cached user is updated before the view, so both hold the same value.
                        user.setPoint(Integer.parseInt(point));
                        DRApplication.getInstance().setUser(user);
                        // The raw string is shown here, whereas MyIntegralActivity shows the
                        // parsed user.point.
                        integralView.setText("" + point);
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }
}
