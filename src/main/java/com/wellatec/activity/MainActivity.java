/*
 * Hosts the main screen: a five-tab bottom bar whose tabs switch fragments inside one container,
 * with a center image that jumps to the home tab at index 2. Fragments are recovered by tag or
 * created on first selection, then hidden or shown in a single transaction so only one is visible.
 * Tabs 1 and 3 are refused and the previous highlight is restored. At startup it registers a
 * receiver for "logout.action" and requests the door key configuration for the current user.
 * Logout is reached from that broadcast or from two back presses within two seconds; it clears the
 * stored user even when the server call fails.
 */
package com.wellatec.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.wellatec.R;
import com.wellatec.activity.device.door.DoorOther;
import com.wellatec.dialog.NoticeDialog;
import com.wellatec.fragment.home.FurnitureFragment;
import com.wellatec.fragment.home.HomeFragment;
import com.wellatec.fragment.home.MeFragment;
import com.wellatec.fragment.home.NeighborhoodFragment;
import com.wellatec.fragment.home.ShoppingFragment;
import com.wellatec.greendao.PushMessage;
import com.wellatec.model.TabEntity;
import com.wellatec.model.User;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends HeaderActivity implements OnTabSelectListener {

    private FragmentManager fragmentManager;
    /**
     * Each fragment field is either recovered by tag in initView or created on first selection;
     * null means "not yet added to the container", which both setTabSelection and hideFragments
     * rely on.
     */
    private HomeFragment homeFragment;
    private NeighborhoodFragment neighborhoodFragment;
    private ShoppingFragment shoppingFragment;
    private FurnitureFragment furnitureFragment;
    private MeFragment meFragment;

    private ImageView centerView;

    private CommonTabLayout commonTabLayout;

    /**
     * Index of the tab last actually shown, used by onTabSelect to restore the highlight when a
     * refused tab is tapped; starts at 2, the home tab.
     */
    private int currentPositon = 2;

    /**
     * Indexes 0 to 4 match the cases in setTabSelection; index 2 has no label because the center
     * ImageView sits over it.
     */
    private String[] tabsArray = {"邻里", "电商", "", "家居", "我的"};

    /**
     * Parallel to tabsArray and mIconSelectIds: initToolBar indexes all three with the same i, so
     * they must stay the same length.
     */
    private int[] mIconUnselectIds = {
            R.mipmap.tab_neighbor_normal, R.mipmap.tab_shopping_normal,
            R.mipmap.tab_shopping_normal, R.mipmap.tab_furniture_normal, R.mipmap.tab_me_normal};

    private int[] mIconSelectIds = {
            R.mipmap.tab_neighbor_pressed, R.mipmap.tab_shopping_pressed,
            R.mipmap.tab_shopping_normal, R.mipmap.tab_furniture_pressed, R.mipmap.tab_me_pressed};

    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        IntentFilter filter = new IntentFilter();
        filter.addAction("logout.action");
        // Registered here and unregistered in onDestroy, so the broadcast triggers logout only
        // while this activity exists.
        registerReceiver(receiver, filter);
        listkey();
    }

    private void initView() {
        centerView = (ImageView) findViewById(R.id.home_iv);
        centerView.setOnClickListener(this);
        fragmentManager = getFragmentManager();
        // After the activity is recreated, the manager still holds the earlier fragments under
        // these tags; picking them up here makes setTabSelection show them instead of adding a
        // second copy.
        neighborhoodFragment = (NeighborhoodFragment) fragmentManager.findFragmentByTag("neighborhood");
        shoppingFragment = (ShoppingFragment) fragmentManager.findFragmentByTag("shopping");
        homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("home");
        furnitureFragment = (FurnitureFragment) fragmentManager.findFragmentByTag("furniture");
        meFragment = (MeFragment) fragmentManager.findFragmentByTag("me");
        // Must run before the next line, because it is what assigns commonTabLayout.
        initToolBar();
        // The tab highlight and the visible fragment are set separately: setCurrentTab only marks
        // the tab, and setTabSelection swaps the fragment.
        commonTabLayout.setCurrentTab(2);
        setTabSelection(2);
    }

    private void initToolBar() {
        for (int i = 0; i < tabsArray.length; i++) {
            mTabEntities.add(new TabEntity(tabsArray[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }
        commonTabLayout = (CommonTabLayout) findViewById(R.id.common_tab_layout);
        commonTabLayout.setTabData(mTabEntities);
        // Taps on the bar arrive in onTabSelect below.
        commonTabLayout.setOnTabSelectListener(this);
    }

    @Override
    public void performClick(View v) {
        super.performClick(v);
        switch (v.getId()) {
            case R.id.home_iv:
                // The center image selects the home tab by the same two steps initView uses, and
                // records it as the current position.
                currentPositon = 2;
                commonTabLayout.setCurrentTab(currentPositon);
                setTabSelection(currentPositon);
                break;
        }
    }

    private void listkey() {
        // On success the door configuration is stored in the application singleton for other
        // screens; a failure is ignored, so whatever was stored before stays.
        NetworkRequest.getInstance().listKey(DRApplication.getInstance().userID, new Callback<BaseObjectType<DoorOther>>() {
            @Override
            public void success(BaseObjectType<DoorOther> stringBaseSequenceType, Response response) {
                DRApplication.getInstance().setDoorConfig(stringBaseSequenceType.getObject());
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * type 1 (the logout broadcast) opens LoginActivity before finishing; type 0 (double back
     * press) only finishes. With no stored user nothing happens at all.
     */
    public void logout(final int type) {
        final User user = DRApplication.getInstance().getUser_2();
        if (user == null) {
            return;
        }

        // A guest session with id "-1" has nothing to end on the server, so the activity just
        // closes.
        if (TextUtils.equals("-1", user.id)) {
            // 游客状态下
            finish();
            return;
        }
        NetworkRequest.getInstance().logout(user.id, new Callback<BaseObjectType>() {
            @Override
            public void success(BaseObjectType baseObjectType, Response response) {
                if (type == 1) {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                DRApplication.getInstance().setUser(null);
                DRApplication.getInstance().setUserName(null);
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                // Failure reuses the success path with null arguments, which that path never
                // reads, so local logout always completes even if the server call fails.
                success(null, null);
            }
        });
    }

    protected void onDestroy() {
        super.onDestroy();

        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always shows the hint.
     */
    private long exitTime;

    public void onBackPressed() {
        // Example: a press at time t shows the hint; a second press at t+1500 ms logs out, while
        // one at t+2500 ms shows the hint again and starts a new window.
        if (System.currentTimeMillis() - exitTime > 2000) {
            showShortToast(getString(R.string.tips_exit_str));
            exitTime = System.currentTimeMillis();
        } else {
            logout(0);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (TextUtils.equals("logout.action", intent.getAction())) {
                // 收到退出广播，退出
                logout(1);
            }
        }
    };

    @Override
    public void onTabSelect(int position) {
        // Tabs 1 and 3 only show a tip: the bar is set back to currentPositon and the visible
        // fragment is left alone. Example: on tab 2, tapping 3 leaves tab 2 highlighted and shown.
        if (position == 1 || position == 3) {
            showTips(this);
            //保持当前选中状态
            commonTabLayout.setCurrentTab(currentPositon);
        } else {
            currentPositon = position;
            setTabSelection(currentPositon);
        }
    }

    @Override
    public void onTabReselect(int position) {

    }

    private void setTabSelection(int position) {
        // The center icon shows its active image only while the home tab is selected.
        centerView.setImageResource(position == 2 ? R.mipmap.home_center_icon : R.mipmap.home_center_normal_icon);
        // 开启一个Fragment事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragments(transaction);
        // Each case adds the fragment with its tag the first time and only shows it afterwards;
        // the tag matches the lookup in initView.
        switch (position) {
            case 0:
                // 设置邻里
                if (neighborhoodFragment == null) {
                    neighborhoodFragment = NeighborhoodFragment.newInstance();
                    transaction.add(R.id.container_fragment, neighborhoodFragment, "neighborhood");
                } else {
                    transaction.show(neighborhoodFragment);
                }
                break;
            case 1:
                // 设置电商
                if (shoppingFragment == null) {
                    shoppingFragment = ShoppingFragment.newInstance();
                    transaction.add(R.id.container_fragment, shoppingFragment, "shopping");
                } else {
                    transaction.show(shoppingFragment);
                }
                break;
            case 2:
                // 设置家园
                if (homeFragment == null) {
                    homeFragment = HomeFragment.newInstance();
                    transaction.add(R.id.container_fragment, homeFragment, "home");
                } else {
                    transaction.show(homeFragment);
                }

                break;
            case 3:
                // 设置家居
                if (furnitureFragment == null) {
                    furnitureFragment = FurnitureFragment.newInstance();
                    transaction.add(R.id.container_fragment, furnitureFragment, "furniture");
                } else {
                    transaction.show(furnitureFragment);
                }
                break;
            case 4:
                // 设置我的
                if (meFragment == null) {
                    meFragment = MeFragment.newInstance();
                    transaction.add(R.id.container_fragment, meFragment, "me");
                } else {
                    transaction.show(meFragment);
                }
                break;
        }

        // The hides and the add or show go into one commit, so the switch is applied together.
        transaction.commit();
    }

    /**
     * Fragments never created are skipped, since hide needs an instance.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (neighborhoodFragment != null) {
            transaction.hide(neighborhoodFragment);
        }
        if (shoppingFragment != null) {
            transaction.hide(shoppingFragment);
        }
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (furnitureFragment != null) {
            transaction.hide(furnitureFragment);
        }
        if (meFragment != null) {
            transaction.hide(meFragment);
        }
    }

    /**
     * A "notice" push opens the offline-notice dialog; a "dynamic" push marks the neighborhood
     * fragment, but only if it has already been created.
     */
    protected void handlePushMessage(PushMessage message) {
        super.handlePushMessage(message);
        if (TextUtils.equals(message.getMessageType(), "notice")) {
            // 下线通知
            NoticeDialog noticeDialog = NoticeDialog.getInstance(this, message);
            noticeDialog.show();
        } else if (TextUtils.equals(message.getMessageType(), "dynamic")) {
            // 社区动态
            if (neighborhoodFragment != null) {
                neighborhoodFragment.setDataTag();
            }
        }
    }
}
