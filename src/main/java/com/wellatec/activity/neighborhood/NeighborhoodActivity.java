/*
 * Shows a paged list of neighbourhood posts for one category, chosen by the "type" intent extra,
 * in a two-column staggered grid with swipe gestures for refresh and for loading more. Each
 * gesture posts a message to the handler, which calls loadData with page 1 or with currentPage.
 * loadData fetches the list for the user's community and either refills or extends the shared
 * datas list that the adapter renders. The header's right button opens the release screen, and a
 * RESULT_OK from it reloads the first page.
 */
package com.wellatec.activity.neighborhood;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.wellatec.R;
import com.wellatec.activity.TextHeaderActivity;
import com.wellatec.adapter.neighborhood.NeighborhoodAdapter;
import com.wellatec.model.User;
import com.wellatec.model.neighbor.NeighborZone;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.wellatec.widget.MSwipeRefreshLayout;
import com.wellatec.widget.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NeighborhoodActivity extends TextHeaderActivity {
    private RecyclerView mRecyclerView;
    private MSwipeRefreshLayout refreshLayout;
    private List<NeighborZone> datas;
    private NeighborhoodAdapter neighborhoodAdapter;

    /**
     * Next page to fetch. It is reset to 1 on a first-page success and incremented after every
     * non-empty page, so once page 1 returns items it is 2. An empty page leaves it unchanged, so
     * the next load asks for the same page again.
     */
    private int currentPage = 1;
    /**
     * Category sent to the server and passed on to the release screen. Values 0, 1 and 2 each get
     * their own header title; any other value keeps the default title.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neighborhood);
        type = getIntent().getIntExtra("type", 0);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        // The adapter is given this same list object, so loadData changes it in place and then
        // only needs to call notifyDataSetChanged.
        datas = new ArrayList<>();
        neighborhoodAdapter = new NeighborhoodAdapter(this, datas);
        mRecyclerView.setAdapter(neighborhoodAdapter);
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(5));

        refreshLayout = (MSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(new MSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The indicator is switched on here, but the handler switches it off as soon as it
                // handles message 0, which is before the response arrives.
                refreshLayout.setRefreshing(true);
                handler.sendEmptyMessage(0);
            }
        });
        refreshLayout.setOnLoadListener(new MSwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                handler.sendEmptyMessage(1);
            }
        });
        refreshLayout.setColor(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setMode(MSwipeRefreshLayout.Mode.BOTH);
        refreshLayout.setLoadNoFull(false);

        loadData(1);
    }

    @Override
    protected void initHeaderView() {
        super.initHeaderView();
        String titile = "发布动态";
        if (type == 0) {
            titile = "活动召集";
        } else if (type == 1) {
            titile = "邻里互帮";
        } else if (type == 2) {
            titile = "其他";
        }
        initHeaderStyle(HeaderStyle.BOTH, titile);
        setRightText("发布");
    }

    @Override
    protected void onRightClick(View view) {
        super.onRightClick(view);
        Intent intent = new Intent(this, NeighborhoodReleaseActivity.class);
        intent.putExtra("type", type);
        // The request code 400 is not checked in onActivityResult; any RESULT_OK result reloads
        // page 1.
        startActivityForResult(intent, 400);
    }

    private void loadData(final int page) {
        final User user = DRApplication.getInstance().getUser_2();
        // Without a signed-in user nothing is requested and the list stays as it is.
        if (null == user) {
            return;
        }
        NetworkRequest.getInstance().neighborhoodList(user.communityId, type, page, new Callback<BaseSequenceType<NeighborZone>>() {
            @Override
            public void success(BaseSequenceType<NeighborZone> baseSequenceType, Response response) {
                // A first-page response replaces the list instead of appending to it, so a refresh
                // never duplicates items.
                if (page == 1) {
                    datas.clear();
                    currentPage = 1;
                }
                List<NeighborZone> temp = baseSequenceType.getList();
                if (null != temp && temp.size() > 0) {
                    currentPage++;
                    datas.addAll(temp);
                }
                neighborhoodAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            loadData(1);
        }
    }

    // 0: pull-to-refresh, 1: load next page
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 reloads from the first page. Message 1 requests currentPage, which the
            // last successful load left pointing at the next page.
            if (msg.what == 0) {
                refreshLayout.setRefreshing(false);
                loadData(1);
            } else if (msg.what == 1) {
                refreshLayout.setLoading(false);
                loadData(currentPage);
            }
        }
    };
}
