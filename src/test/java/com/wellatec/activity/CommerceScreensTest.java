package com.wellatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.manager.ManagerActivity;
import com.wellatec.activity.me.MyWalletActivity;
import com.wellatec.activity.shopping.CartActivity;
import com.wellatec.activity.shopping.ShoppingActivity;
import com.wellatec.model.User;
import com.wellatec.network.DRApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main commerce screens start with every resource they look up. */
@RunWith(RobolectricTestRunner.class)
public class CommerceScreensTest {

    @Test
    public void mainScreensStart() {
        User user = new User();
        user.id = "1";
        user.balance = 12.5f;
        DRApplication.getInstance().setUser(user);

        ViewPager pager = (ViewPager) Robolectric.buildActivity(ShoppingActivity.class).setup().get().findViewById(R.id.pager);
        // shops, services and the flea market each have a page
        assertEquals(3, pager.getAdapter().getCount());
        assertNotNull(Robolectric.buildActivity(CartActivity.class).setup().get().findViewById(R.id.base_listview));
        assertNotNull(Robolectric.buildActivity(ManagerActivity.class).setup().get().findViewById(R.id.manager_water_tv));
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        // money_str takes a float here and a String elsewhere
        assertEquals("￥12.5", ((TextView) wallet.findViewById(R.id.wallet_price_tv)).getText().toString());
    }
}
