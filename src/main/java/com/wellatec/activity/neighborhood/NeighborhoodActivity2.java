/*
 * Shows the same kind of paged category list in an XListView with pull-to-refresh and load-more,
 * drawing each post as a card with a category tag, a title, a date and its first image at a random
 * height. The listener callbacks onRefresh and onLoadMore call loadData. loadData refills or
 * extends the shared datas list and stops both loading indicators whether the request succeeds or
 * fails. When the release screen reports a new post, isRefresh is set along with the page-1
 * reload, so back() passes RESULT_OK on to the screen that opened this one.
 */
package com.wellatec.activity.neighborhood;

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
import com.wellatec.activity.TextHeaderActivity;
import com.wellatec.model.User;
import com.wellatec.model.neighbor.NeighborZone;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.wellatec.utils.ImageLoaderUtils;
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

public class NeighborhoodActivity2 extends TextHeaderActivity implements XListView.IXListViewListener {
    private XListView listView;
    private List<NeighborZone> datas;
    private StaggeredAdapter adapter;

    /**
     * Next page to request. It is reset to 1 when a page-1 load succeeds and incremented only when
     * a page returns items, so an empty page is asked for again on the next load-more.
     */
    private int currentPage = 1;
    private int type = 0;

    /**
     * Set once a post has been published from here, so back() reports RESULT_OK to the caller and
     * the caller can reload too.
     */
    private boolean isRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neighborhood2);
        type = getIntent().getIntExtra("type", 0);

        listView = (XListView) findViewById(R.id.xlist_view);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        datas = new ArrayList<>();
        adapter = new StaggeredAdapter(this, datas);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);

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
    protected void onLeftClick(View view) {
        // Routed through back(), like the system back key, so the header's back button also passes
        // on the refresh flag.
        back();
    }

    @Override
    protected void onRightClick(View view) {
        super.onRightClick(view);
        Intent intent = new Intent(this, NeighborhoodReleaseActivity.class);
        intent.putExtra("type", type);
        startActivityForResult(intent, 400);
    }

    private void loadData(final int page) {
        final User user = DRApplication.getInstance().getUser_2();
        if (null == user) {
            return;
        }
        NetworkRequest.getInstance().neighborhoodList(user.communityId, type, page, new Callback<BaseSequenceType<NeighborZone>>() {
            @Override
            public void success(BaseSequenceType<NeighborZone> baseSequenceType, Response response) {
                // Page 1 comes from a pull-to-refresh, the first load or a reload after
                // publishing; it clears the old rows before the new ones are added.
                if (page == 1) {
                    datas.clear();
                    currentPage = 1;
                }
                List<NeighborZone> temp = baseSequenceType.getList();
                if (null != temp && temp.size() > 0) {
                    currentPage++;
                    datas.addAll(temp);
                }
                adapter.notifyDataSetChanged();
                // The refresh timestamp is updated only for first-page loads, not for load-more.
                if (page == 1) {
                    listView.setRefreshTime(TimeFormate.getTime(1));
                }
                // Both indicators are stopped whichever gesture started the load, so neither one
                // keeps spinning.
                listView.stopLoadMore();
                listView.stopRefresh();
            }

            @Override
            public void failure(RetrofitError error) {
                // A failure leaves datas and currentPage unchanged, so retrying load-more asks for
                // the same page.
                listView.stopLoadMore();
                listView.stopRefresh();
                showShortToast("加载失败");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code counts here; the release screen is the only one this activity starts
        // for a result.
        if (resultCode == RESULT_OK) {
            isRefresh = true;
            loadData(1);
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        if (isRefresh) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void onRefresh() {
        loadData(1);
    }

    @Override
    public void onLoadMore() {
        loadData(currentPage);
    }

    /**
     * BaseAdapter over the activity's list. It holds the same list object, so notifyDataSetChanged
     * shows whatever loadData changed.
     */
    private class StaggeredAdapter extends BaseAdapter {
        private Context context;
        private List<NeighborZone> datas;

        public StaggeredAdapter(Context context, List<NeighborZone> datas) {
            this.context = context;
            this.datas = datas;
        }

        @Override
        public int getCount() {
            return null == datas ? 0 : datas.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // A new row inflates the layout and caches its views in a holder stored in the view's
            // tag. A recycled row reuses that holder, and init rebinds every field, including the
            // click target.
            if (null == view) {
                view = LayoutInflater.from(context)
                        .inflate(R.layout.neighborhood_item_layout, null);
                holder = new ViewHolder(context, view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.init(datas.get(i));
            return view;
        }

        /**
         * Holds the row's subviews. The click listener is attached to the content_lt child, not to
         * the whole row.
         */
        private class ViewHolder {
            private View itemView;
            private TextView tagView;
            private TextView contentView;
            private TextView dateView;
            private LinearLayout headerView;

            /**
             * The context parameter is not stored; init uses the enclosing adapter's context for
             * the image view and for starting the detail screen.
             */
            public ViewHolder(final Context context, View itemView) {
                this.itemView = itemView.findViewById(R.id.content_lt);
                headerView = (LinearLayout) itemView.findViewById(R.id.header_iv);
                tagView = (TextView) itemView.findViewById(R.id.tag_tv);
                contentView = (TextView) itemView.findViewById(R.id.content_tv);
                dateView = (TextView) itemView.findViewById(R.id.date_tv);
            }

            public void init(final NeighborZone zone) {
                int type = zone.type;
                // Types 0 and 1 each get their own label and background; every other value falls
                // through to the third label.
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
                String imagePath = "";
                // Only the first image is used; a post without images keeps the empty path set
                // above.
                if (null != images && images.length > 0) {
                    imagePath = images[0];
                }
                // random height gives the staggered look
                XCRoundRectImageView headerIV = new XCRoundRectImageView(context);
                // nextInt(150) yields 0 to 149, so heights range from 260 to 409 pixels; for
                // example, a draw of 40 gives 300. A new image view is built on every bind, so a
                // recycled row gets a fresh height each time it scrolls back into view.
                int height = (260 + new Random().nextInt(150));
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, height);
                headerIV.setLayoutParams(params);
                headerIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Clearing the container first keeps exactly one image view per row, even when the
                // row is recycled.
                headerView.removeAllViews();
                headerView.addView(headerIV);
                ImageLoader.getInstance().displayImage(imagePath, headerIV, ImageLoaderUtils.getOptions());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The detail screen is started without asking for a result, so nothing
                        // here reloads after it closes.
                        Intent intent = new Intent(context, NeighborZoneDetailActivity.class);
                        intent.putExtra("dynamicId", zone.dynamicId);
                        context.startActivity(intent);
                    }
                });
            }
        }
    }
}
