/*
 * Hosts a three-tab shopping screen in which a RadioGroup, an Indicator and a ViewPager stay on
 * the same page, along with search, cart and order buttons and a badge that shows the cart item
 * count. Checking a tab moves the pager and the indicator through onCheckedChanged, and swiping
 * the pager checks the matching tab through onPageSelected. The badge is drawn from the quantity
 * cached on the application's user. After the cart screen returns RESULT_OK, the pager content is
 * refreshed and the count is fetched again, saved on the user and redrawn.
 */
package com.wellatec.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.me.MyOrderActivity;
import com.wellatec.activity.shopping.CartActivity;
import com.wellatec.activity.shopping.SearchActivity;
import com.wellatec.adapter.shopping.ShoppingFilterViewPagerAdapter;
import com.wellatec.fragment.BaseFragment;
import com.wellatec.model.User;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.wellatec.view.Indicator;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShoppingFragment extends BaseFragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
    private RadioGroup tabGroup;
    private Indicator indicator;
    private ViewPager pager;
    private ShoppingFilterViewPagerAdapter adapter;
    private TextView tagView;

    public static ShoppingFragment newInstance() {
        ShoppingFragment fragment = new ShoppingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopping, null);
        tagView = (TextView) view.findViewById(R.id.tag_tv);
        tabGroup = (RadioGroup) view.findViewById(R.id.shopping_tab_rg);
        indicator = (Indicator) view.findViewById(R.id.shopping_tab_indicator);
        view.findViewById(R.id.order_iv).setOnClickListener(this);
        view.findViewById(R.id.cart_iv).setOnClickListener(this);
        view.findViewById(R.id.search_iv).setOnClickListener(this);
        tabGroup.setOnCheckedChangeListener(this);
        // Runs before pager is assigned, so onCheckedChanged skips the pager and indicator this
        // time; the pager starts on page 0 anyway.
        tabGroup.check(R.id.shopping_tab_shop_rb);
        pager = (ViewPager) view.findViewById(R.id.pager);
        adapter = new ShoppingFilterViewPagerAdapter(getActivity());
        pager.addOnPageChangeListener(this);
        pager.setAdapter(adapter);
        // Keeps up to two pages on each side of the current one, so all three tab pages stay alive
        // while the user switches between them.
        pager.setOffscreenPageLimit(2);
        setTagView();
        return view;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // Checking the tab calls onCheckedChanged, which sets the pager to the page it is already
        // on and scrolls the indicator to match.
        if (arg0 == 0) {
            tabGroup.check(R.id.shopping_tab_shop_rb);
        } else if (arg0 == 1) {
            tabGroup.check(R.id.shopping_tab_servicer_rb);
        } else if (arg0 == 2) {
            tabGroup.check(R.id.shopping_tab_market_rb);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int id) {
        // Guards the check made in onCreateView, which runs before the pager exists.
        if (pager != null) {
            if (id == R.id.shopping_tab_shop_rb) {
                pager.setCurrentItem(0);
                indicator.scroll(0);
            } else if (id == R.id.shopping_tab_servicer_rb) {
                pager.setCurrentItem(1);
                indicator.scroll(1);
            } else if (id == R.id.shopping_tab_market_rb) {
                pager.setCurrentItem(2);
                indicator.scroll(2);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setTagView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The cart is the only screen started for a result here, so RESULT_OK means the cart may
        // have changed.
        if (resultCode == getActivity().RESULT_OK) {
            adapter.refresh();
            loadCartQuantity();
        }
    }

    /**
     * Skips the request when there is no current user, and failures leave the badge unchanged.
     */
    private void loadCartQuantity() {
        final User user = DRApplication.getInstance().getUser_2();
        if (user != null) {
            NetworkRequest.getInstance().cartQuantity(user.id,
                    new Callback<BaseObjectType<Integer>>() {
                        @Override
                        public void failure(RetrofitError error) {
                        }

                        @Override
                        public void success(BaseObjectType<Integer> baseObject, Response arg1) {
                            // Status 0 is treated as success; any other status, or a null body,
                            // leaves the cached quantity as it was.
                            if (baseObject != null && baseObject.status == 0) {
                                int quantity = baseObject.data;
                                user.setQuantity(quantity);
                                // Writes the updated user back to the application so that
                                // setTagView and later getUser_2 callers read the new count.
                                DRApplication.getInstance().setUser(user);
                                setTagView();
                            }
                        }
                    });
        }
    }

    /**
     * The badge keeps its previous state when there is no user; a count of 0 or below hides it.
     */
    private void setTagView() {
        User user = DRApplication.getInstance().getUser_2();
        if (user != null) {
            int quantity = user.quantity;
            if (quantity > 0) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setText(quantity + "");
            } else {
                // INVISIBLE rather than GONE, so the badge keeps its space in the layout.
                tagView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_iv:
                // Each button checks isVisitor first, and does nothing when it returns true.
                if (!DRApplication.getInstance().isVisitor()) {
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    // Passes the current pager index, from 0 to 2, so the search screen knows
                    // which tab it was opened from.
                    intent.putExtra("type", pager.getCurrentItem());
                    startActivity(intent);
                }
                break;
            case R.id.cart_iv: // 我的购物车
                if (!DRApplication.getInstance().isVisitor()) {
                    Intent intent = new Intent(getActivity(), CartActivity.class);
                    // Started for a result so that onActivityResult can refresh the pages and the
                    // badge count after the cart closes.
                    startActivityForResult(intent, 0);
                }
                break;
            case R.id.order_iv: // 我的订单
                if (!DRApplication.getInstance().isVisitor()) {
                    Intent intent = new Intent(getActivity(), MyOrderActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }
}
