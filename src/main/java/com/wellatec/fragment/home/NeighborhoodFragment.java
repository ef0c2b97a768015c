/*
 * Shows the current user's community neighborhood entries in a pull-to-refresh, load-more list,
 * with buttons that open the category, market, posting and my-entries screens. loadData fetches
 * one page through NetworkRequest and appends it to the list that the fragment and
 * StaggeredAdapter share, so the adapter sees every change once notifyDataSetChanged is called.
 * Refreshing, or returning from a screen with RESULT_OK, reloads page 1, while load-more requests
 * currentPage. Each row shows a category tag, title, date and the entry's first image at a random
 * height, and tapping a row opens the entry's detail screen.
 */
package com.wellatec.fragment.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.neighborhood.MyNeighborhoodActivity;
import com.wellatec.activity.neighborhood.NeighborZoneDetailActivity;
import com.wellatec.activity.neighborhood.NeighborhoodActivity2;
import com.wellatec.activity.neighborhood.NeighborhoodReleaseActivity;
import com.wellatec.activity.shopping.MarketListActivity;
import com.wellatec.fragment.BaseFragment;
import com.wellatec.model.User;
import com.wellatec.model.neighbor.NeighborZone;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.wellatec.utils.ImageLoaderUtils;
import com.wellatec.utils.SharePreHelper;
import com.wellatec.utils.TimeFormate;
import com.wellatec.view.XCRoundRectImageView;
import com.wellatec.widget.xlistview.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the click listener for all header buttons and as the XListView listener that drives
 * refresh and load-more.
 */
public class NeighborhoodFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener {
    private XListView listView;
    private StaggeredAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so it must only be modified in place and
     * never reassigned.
     */
    private List<NeighborZone> datas;
    private ImageView rightView;
    /**
     * Page number the next load-more requests; it only advances when a page arrives with at least
     * one entry.
     */
    private int currentPage = 1;

    public static NeighborhoodFragment newInstance() {
        NeighborhoodFragment fragment = new NeighborhoodFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_neighborhood, null);
        view.findViewById(R.id.activity_tv).setOnClickListener(this);
        view.findViewById(R.id.market_tv).setOnClickListener(this);
        view.findViewById(R.id.neighborhood_tv).setOnClickListener(this);
        view.findViewById(R.id.other_tv).setOnClickListener(this);
        view.findViewById(R.id.camera_iv).setOnClickListener(this);
        rightView = (ImageView) view.findViewById(R.id.right_iv);
        rightView.setOnClickListener(this);
        // Must run after rightView is assigned, because setDataTag sets that view's image.
        setDataTag();
        listView = (XListView) view.findViewById(R.id.xlist_view);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        datas = new ArrayList<>();
        adapter = new StaggeredAdapter(getActivity(), datas);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        // Initial fetch; page 1 clears the list and resets the paging counter when it succeeds.
        loadData(1);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Every button is gated by this check, so nothing opens when isVisitor(true) returns true.
        if (!DRApplication.getInstance().isVisitor(true)) {
            Intent intent = null;
            switch (view.getId()) {
                case R.id.activity_tv:
                    intent = new Intent(getActivity(), NeighborhoodActivity2.class);
                    intent.putExtra("type", 0);
                    // Each category screen gets its own request code, but onActivityResult ignores
                    // the code and reloads on any RESULT_OK.
                    startActivityForResult(intent, 100);
                    break;
                case R.id.neighborhood_tv:
                    intent = new Intent(getActivity(), NeighborhoodActivity2.class);
                    intent.putExtra("type", 1);
                    startActivityForResult(intent, 200);
                    break;
                case R.id.other_tv:
                    intent = new Intent(getActivity(), NeighborhoodActivity2.class);
                    intent.putExtra("type", 2);
                    startActivityForResult(intent, 300);
                    break;
                case R.id.market_tv:
                    intent = new Intent(getActivity(), MarketListActivity.class);
                    startActivity(intent);
                    break;
                case R.id.camera_iv:
                    intent = new Intent(getActivity(), NeighborhoodReleaseActivity.class);
                    intent.putExtra("type", 3);
                    startActivityForResult(intent, 400);
                    break;
                case R.id.right_iv:
                    intent = new Intent(getActivity(), MyNeighborhoodActivity.class);
                    startActivity(intent);
                    // Opening my entries clears the stored dynamic flag and switches to the plain
                    // icon that setDataTag shows when the flag is false.
                    rightView.setImageResource(R.mipmap.my_dynamic_icon);
                    SharePreHelper.getIns().setDynamic(false);
                    break;
            }
        }
    }

    /**
     * Does nothing when there is no current user, so the list's loading indicators are left as
     * they are. Example: a refresh that returns 10 entries clears the list, sets currentPage to 1
     * and then to 2, so the next load-more requests page 2. If page 2 comes back empty,
     * currentPage stays 2 and the following load-more asks for page 2 again.
     */
    private void loadData(final int page) {
        User user = DRApplication.getInstance().getUser_2();
        if (user != null) {
            NetworkRequest.getInstance().neighborhoodList(user.communityId, page, new Callback<BaseSequenceType<NeighborZone>>() {
                @Override
                public void failure(RetrofitError error) {
                    // currentPage is left unchanged here, so the next load-more retries the same
                    // page.
                    listView.stopLoadMore();
                    listView.stopRefresh();
                }

                @Override
                public void success(BaseSequenceType<NeighborZone> baseSequenceType, Response arg1) {
                    // Only a page-1 response replaces the list; any other page is appended after
                    // the existing entries.
                    if (page == 1) {
                        datas.clear();
                        currentPage = 1;
                    }
                    List<NeighborZone> temp = baseSequenceType.getList();
                    if (temp != null && temp.size() > 0) {
                        currentPage++;
                        datas.addAll(temp);
                    }
                    adapter.notifyDataSetChanged();
                    if (page == 1) {
                        // The refresh time label is updated only after a full reload, not after
                        // load-more.
                        listView.setRefreshTime(TimeFormate.getTime(1));
                    }
                    listView.stopLoadMore();
                    listView.stopRefresh();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any screen that returns RESULT_OK, whatever its request code, causes a full reload from
        // page 1.
        if (resultCode == getActivity().RESULT_OK) {
            loadData(1);
        }
    }

    /**
     * Chooses the second icon variant while the stored dynamic flag is true, and the plain icon
     * otherwise.
     */
    public void setDataTag() {
        if (SharePreHelper.getIns().getDynamic()) {
            rightView.setImageResource(R.mipmap.my_dynamic_icon2);
        } else {
            rightView.setImageResource(R.mipmap.my_dynamic_icon);
        }
    }

    @Override
    public void onRefresh() {
        loadData(1);
    }

    @Override
    public void onLoadMore() {
        // Requests the next page that has not yet been loaded, as tracked by the success callback
        // in loadData.
        loadData(currentPage);
    }

    /**
     * Holds a reference to the fragment's list, not its own copy, so loadData's clear and addAll
     * calls show up here after notifyDataSetChanged.
     */
    private class StaggeredAdapter extends BaseAdapter {
        private List<NeighborZone> datas;
        private Context context;

        public StaggeredAdapter(Context context, List<NeighborZone> datas) {
            this.context = context;
            this.datas = datas;
        }

        @Override
        public int getCount() {
            // A null list is treated as empty.
            return null == datas ? 0 : datas.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            // A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
            // once per inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.neighborhood_item_layout, null);
                vh = new ViewHolder(context, convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // Rebinds every field on each call, because a recycled row still shows the previous
            // entry's content.
            vh.init(datas.get(position));
            return convertView;
        }

        private class ViewHolder {
            private LinearLayout headerView;
            private TextView tagView;
            private TextView contentView;
            private TextView dateView;
            private View itemView;

            public ViewHolder(Context context, View v) {
                itemView = v.findViewById(R.id.content_lt);
                headerView = (LinearLayout) v.findViewById(R.id.header_iv);
                tagView = (TextView) v.findViewById(R.id.tag_tv);
                contentView = (TextView) v.findViewById(R.id.content_tv);
                dateView = (TextView) v.findViewById(R.id.date_tv);
            }

            public void init(final NeighborZone zone) {
                int type = zone.type;
                // Types 0 and 1 get their own label and background; any other value, including
                // unexpected ones, falls into the third tag.
                if (type == 0) {
                    tagView.setText("活动召集");
                    tagView.setBackgroundResource(R.mipmap.activity_tag_icon);
                } else if (type == 1) {
                    tagView.setText("邻里互帮");
                    tagView.setBackgroundResource(R.mipmap.neighbor_tag_icon);
                } else {
                    tagView.setText("其他");
                    tagView.setBackgroundResource(R.mipmap.other_tag_icon);
                }
                contentView.setText(zone.title);
                dateView.setText(TimeFormate.getStandardDate(zone.createDate));
                String[] images = zone.images;
                // The url stays empty when the entry has no images array or the array is empty.
                String url = "";
                if (images != null && images.length > 0) {
                    url = images[0];
                }
                XCRoundRectImageView cmv = new XCRoundRectImageView(
                        StaggeredAdapter.this.context);
                // random height for a staggered look
                Random r = new Random();
                int min = 260,
                        range = 150;
                // nextInt(150) returns 0 to 149, so the height runs from 260 to 409 pixels.
                // Because it is drawn again on each bind, a row can change height when it is
                // rebound.
                int randomInt = r.nextInt(range);
                int height = min + randomInt;
                cmv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                cmv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Clears the image view added by the previous bind, so a recycled row does not
                // pile up images.
                headerView.removeAllViews();
                headerView.addView(cmv);
                ImageLoader.getInstance().displayImage(url, cmv, ImageLoaderUtils.getOptions());
                // The listener is replaced on each bind and captures this entry, so a recycled row
                // opens the entry it currently shows.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, NeighborZoneDetailActivity.class);
                        intent.putExtra("dynamicId", zone.dynamicId);
                        context.startActivity(intent);
                    }
                });
            }
        }
    }
}
