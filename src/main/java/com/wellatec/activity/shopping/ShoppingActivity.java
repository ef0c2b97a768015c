/*
 * Shopping home with three tabs, shop, servicer and market, kept in step with a ViewPager and an
 * Indicator. Checking a radio button moves the pager and the indicator, and swiping the pager
 * checks the matching button, which runs the same path again. Header search opens SearchActivity
 * with the current page index as its type, header cart opens CartActivity and the order icon opens
 * MyOrderActivity; none of them opens for a visitor. The cart badge reads the stored user's
 * quantity. After a result of RESULT_OK, the pages refresh and the quantity is refetched and saved
 * back to the user.
 */
package com.wellatec.activity.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.me.MyOrderActivity;
import com.wellatec.adapter.shopping.ShoppingFilterViewPagerAdapter;
import com.wellatec.model.User;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.wellatec.view.Indicator;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShoppingActivity extends BaseShoppingActivity implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
    private TextView tagView;
    private RadioGroup tabGroup;
    private ViewPager pager;
    private Indicator indicator;
    private ShoppingFilterViewPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping);
        initView();
    }

    /**
     * 初始化UI
     */
    private void initView() {
        initHeaderView("购物", R.mipmap.search_white_icon, R.mipmap.cart_normal_icon);
        tagView = (TextView) findViewById(R.id.tag_tv);
        tabGroup = (RadioGroup) findViewById(R.id.shopping_tab_rg);
        indicator = (Indicator) findViewById(R.id.shopping_tab_indicator);
        findViewById(R.id.order_iv).setOnClickListener(this);
        tabGroup.setOnCheckedChangeListener(this);
        // This runs before pager is assigned, so onCheckedChanged sees a null pager and skips. The
        // pager then starts on page 0, which matches the shop tab.
        tabGroup.check(R.id.shopping_tab_shop_rb);
        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new ShoppingFilterViewPagerAdapter(this);
        pager.addOnPageChangeListener(this);
        pager.setAdapter(adapter);
        // Keeps neighbouring pages alive, so the three tabs are not rebuilt when switching between
        // them.
        pager.setOffscreenPageLimit(3);
        setTagView();
    }

    /**
     * 设置购物车上的数量
     */
    private void setTagView() {
        User user = DRApplication.getInstance().getUser_2();
        if (user != null) {
            // A positive count shows, e.g. 4 as "4". Zero or below hides the badge with INVISIBLE,
            // which keeps its layout space. With no user the badge is left as it was.
            int quantity = user.quantity;
            if (quantity > 0) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setText(quantity + "");
            } else {
                tagView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws the badge from the stored user when coming back to this screen.
        setTagView();
    }

    @Override
    protected void onRightClick(View v) {
        super.onRightClick(v);
        if (!DRApplication.getInstance().isVisitor()) {
            Intent intent = new Intent(this, SearchActivity.class);
            // Page index 0, 1 or 2 becomes SearchActivity's type, so the pager order must match
            // its goods, service and market codes.
            intent.putExtra("type", pager.getCurrentItem());
            startActivity(intent);
        }
    }

    @Override
    protected void onSubRightClick(View v) {
        super.onSubRightClick(v);
        if (!DRApplication.getInstance().isVisitor()) {
            Intent intent = new Intent(this, CartActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.order_iv && !DRApplication.getInstance().isVisitor()) {
            Intent intent = new Intent(this, MyOrderActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Checking a button also triggers onCheckedChanged, which is what moves the indicator
        // after a swipe.
        if (position == 0) {
            tabGroup.check(R.id.shopping_tab_shop_rb);
        } else if (position == 1) {
            tabGroup.check(R.id.shopping_tab_servicer_rb);
        } else if (position == 2) {
            tabGroup.check(R.id.shopping_tab_market_rb);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The null check covers the initial check made in initView before the pager exists.
        if (pager != null) {
            if (checkedId == R.id.shopping_tab_shop_rb) {
                pager.setCurrentItem(0);
                indicator.scroll(0);
            } else if (checkedId == R.id.shopping_tab_servicer_rb) {
                pager.setCurrentItem(1);
                indicator.scroll(1);
            } else if (checkedId == R.id.shopping_tab_market_rb) {
                pager.setCurrentItem(2);
                indicator.scroll(2);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reloads the pages and refetches the cart count; any other result changes
        // nothing.
        if (resultCode == RESULT_OK) {
            adapter.refresh();
            loadCartQuantity();
        }
    }

    /**
     * 加载购物车中产品数量
     */
    private void loadCartQuantity() {
        final User user = DRApplication.getInstance().getUser_2();
        if (user != null) {
            // With status 0, the count is stored on the user, saved through setUser and redrawn.
            // Failures and other statuses keep the old badge.
            NetworkRequest.getInstance().cartQuantity(user.id, new retrofit.Callback<BaseObjectType<Integer>>() {
                @Override
                public void success(BaseObjectType<Integer> baseObjectType, Response response) {
                    if (baseObjectType != null) {
                        if (baseObjectType.status == 0) {
                            int quantity = baseObjectType.data;
                            user.setQuantity(quantity);
                            DRApplication.getInstance().setUser(user);
                            setTagView();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
    }
}
