/*
 * Home screen: builds the tile layout, then asks the server for the banner list and the menu grid
 * of the stored user's community. The replies fill a ViewPager with a circle indicator and a
 * GridView adapter. Taps on tiles open feature screens, and five of them are gated on
 * DRApplication.isVisitor(). The visitor-park and door tiles first fetch fresh member info, so the
 * server's grant flags decide between opening the screen and showing the grant dialog. Family love
 * instead checks the cached user's checkLove(). Network loads start only when a user is stored in
 * DRApplication.
 */
package com.wellatec.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.wellatec.R;
import com.wellatec.activity.cloud.CloudActivity;
import com.wellatec.activity.convenientlife.CommunicationActivity;
import com.wellatec.activity.convenientlife.ConvenientLifeActivity;
import com.wellatec.activity.convenientlife.VisitorParkActivity;
import com.wellatec.activity.device.door.DoorActivity;
import com.wellatec.activity.love.FamilyLoveActivity;
import com.wellatec.activity.message.MessageActivity;
import com.wellatec.activity.security.SingleCameraPreviewActivity;
import com.wellatec.activity.technology.TechnologyActivity;
import com.wellatec.adapter.HomeAdapter;
import com.wellatec.adapter.ViewPagerAdapter;
import com.wellatec.fragment.BaseFragment;
import com.wellatec.model.Banner;
import com.wellatec.model.IndexMenu;
import com.wellatec.model.User;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.wellatec.utils.ImageLoaderUtils;
import com.wellatec.view.CirclePageIndicator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Banner pager and its indicator, found in onCreateView and filled later by initBannerView
     * once the banner reply arrives.
     */
    private ViewPager bannerView;
    private CirclePageIndicator indicator;
    /**
     * Created empty in onCreateView; loadMenu's reply hands it the centers list.
     */
    private HomeAdapter menuAdapter;

    /**
     * The bundle is empty; no arguments are read back in this class.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, null);
        ScrollView scrollView = (ScrollView) view.findViewById(R.id.home_scrollview);
        scrollView.smoothScrollTo(0, 0);
        view.findViewById(R.id.home_visitors_iv).setOnClickListener(this);
        view.findViewById(R.id.home_door_iv).setOnClickListener(this);
        view.findViewById(R.id.home_message_iv).setOnClickListener(this);
        view.findViewById(R.id.home_safe_lt).setOnClickListener(this);
        view.findViewById(R.id.home_love_lt).setOnClickListener(this);
        view.findViewById(R.id.home_life_lt).setOnClickListener(this);
        view.findViewById(R.id.home_clound_lt).setOnClickListener(this);
        view.findViewById(R.id.home_technology_lt).setOnClickListener(this);
        view.findViewById(R.id.home_communication_lt).setOnClickListener(this);
        bannerView = (ViewPager) view.findViewById(R.id.home_banner_vp);
        indicator = (CirclePageIndicator) view.findViewById(R.id.home_banner_indicatoer);
        // The adapter exists before loadMenu is called, so a reply always finds a non-null target.
        menuAdapter = new HomeAdapter(getActivity());
        ((GridView) view.findViewById(R.id.home_menu_gv)).setAdapter(menuAdapter);
        // Both loads are asynchronous and run on each view creation, so a rebuilt view fetches
        // banners and menu again.
        loadBanner();
        loadMenu();
        return view;
    }

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    private void initBannerView(List<Banner> list) {
        List<View> views = new ArrayList<>();
        // A null or empty list leaves the pager and indicator untouched.
        if (list == null || list.isEmpty()) return;
        for (final Banner item : list) {
            ImageView image = new ImageView(getActivity());
            image.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Each banner's url loads asynchronously with rect-image options. CENTER_CROP fills
            // the page and cuts off edges when aspect ratios differ.
            ImageLoader.getInstance().displayImage(item.url, image, ImageLoaderUtils.getOptions(ImageLoaderUtils.IMAGE_TYPE.RECT_IMAGE));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            views.add(image);
        }
        ViewPagerAdapter adapter = new ViewPagerAdapter(views);
        bannerView.setAdapter(adapter);
        // The limit equals the page count, e.g. 5 banners keep 5 pages on each side, so every page
        // stays built while swiping.
        bannerView.setOffscreenPageLimit(views.size());
        // Bound last, once the pager already has its adapter.
        indicator.setViewPager(bannerView);
    }

    private void loadBanner() {
        // Skipped when no user is stored; the request is keyed on that user's communityId.
        if (DRApplication.getInstance().getUser_2() != null) {
            NetworkRequest.getInstance().bannerList(DRApplication.getInstance().getUser_2().communityId, new Callback<BaseSequenceType<Banner>>() {
                @Override
                public void success(BaseSequenceType<Banner> item, Response response) {
                    // The reply can arrive after the fragment has left its activity. isAdded()
                    // then stops initBannerView, which builds views with getActivity().
                    if (isAdded()) {
                        initBannerView(item.getList());
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    private void loadMenu() {
        if (DRApplication.getInstance().getUser_2() != null) {
            NetworkRequest.getInstance().indexMenu(DRApplication.getInstance().getUser_2().communityId, new Callback<BaseObjectType<IndexMenu>>() {
                @Override
                public void success(BaseObjectType<IndexMenu> item, Response response) {
                    // A reply without an object leaves the grid as it was.
                    if (item.getObject() != null) {
                        menuAdapter.setData(item.getObject().centers);
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Visitor park and door go through loadData for a server grant check. Message and camera
        // open directly, and family love needs the cached user's checkLove(); all five are gated
        // on isVisitor(). Life, cloud, technology and communication open for everyone.
        switch (v.getId()) {
            case R.id.home_visitors_iv:
                // When isVisitor() returns true, this branch opens nothing.
                if (!DRApplication.getInstance().isVisitor()) {
                    Intent visitorIntent = new Intent(getActivity(), VisitorParkActivity.class);
                    // The activity is started only from loadData's reply, after a network round
                    // trip.
                    loadData(visitorIntent, 0);
                }
                break;
            case R.id.home_door_iv:
                if (!DRApplication.getInstance().isVisitor()) {
                    Intent doorIntent = new Intent(getActivity(), DoorActivity.class);
                    loadData(doorIntent, 1);
                }
                break;
            case R.id.home_message_iv:
                if (!DRApplication.getInstance().isVisitor()) {
                    Intent messageIntent = new Intent(getActivity(), MessageActivity.class);
                    startActivity(messageIntent);
                }
                break;
            case R.id.home_safe_lt:
                if (!DRApplication.getInstance().isVisitor()) {
                    Intent safeIntent = new Intent(getActivity(), SingleCameraPreviewActivity.class);
                    startActivity(safeIntent);
                }
                break;
            case R.id.home_love_lt:
                if (!DRApplication.getInstance().isVisitor()) {
                    // Unlike the visitor and door tiles, this grant comes from the cached user
                    // with no network call. A missing user counts as no grant.
                    if (DRApplication.getInstance().getUser_2() != null && DRApplication.getInstance().getUser_2().checkLove()) {
                        Intent loveIntent = new Intent(getActivity(), FamilyLoveActivity.class);
                        startActivity(loveIntent);
                    } else {
                        showGrant(getActivity());
                    }
                }
                break;
            case R.id.home_life_lt:
                Intent lifeIntent = new Intent(getActivity(), ConvenientLifeActivity.class);
                startActivity(lifeIntent);
                break;
            case R.id.home_clound_lt:
                Intent cloudIntent = new Intent(getActivity(), CloudActivity.class);
                startActivity(cloudIntent);
                break;
            case R.id.home_technology_lt:
                Intent technologyIntent = new Intent(getActivity(), TechnologyActivity.class);
                startActivity(technologyIntent);
                break;
            case R.id.home_communication_lt:
                Intent communicationIntent = new Intent(getActivity(), CommunicationActivity.class);
                startActivity(communicationIntent);
                break;
        }
    }

    // type 0 checks the visitor code grant, otherwise the door grant
    private void loadData(final Intent intent, final int type) {
        // Looks up the member by DRApplication's userID, so the check uses the flags in this reply
        // rather than the cached user.
        NetworkRequest.getInstance().getMemberInfo(DRApplication.getInstance().userID, new Callback<BaseObjectType<User>>() {
            @Override
            public void success(BaseObjectType<User> user, Response response) {
                User item = user.getObject();
                // no member in the reply, or the screen has gone: nothing to open
                if (item == null || !isAdded()) {
                    return;
                }
                boolean grant;
                // e.g. type 1 with grantRock false shows the grant dialog instead of opening
                // DoorActivity.
                if (type == 0) {
                    grant = item.grantCode;
                } else {
                    grant = item.grantRock;
                }
                if (grant) {
                    startActivity(intent);
                } else {
                    showGrant(getActivity());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Toast only while attached, since showShortToast needs getActivity().
                if (isAdded()) {
                    showShortToast("网络请求失败，请稍后重试");
                }
            }
        });
    }
}
