package com.wellatec.shopping;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellatec.R;
import com.wellatec.ServerTest;
import com.wellatec.activity.cloud.CloudActivity;
import com.wellatec.activity.shopping.ProductDetailActivity;
import com.wellatec.activity.shopping.ShoppingActivity;
import com.wellatec.activity.shopping.ShoppingListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Shopping jobs: shops and goods, search, cart and checkout, booking a service, the cloud hub. */
public class ShoppingJobsTest extends ServerTest {

    /** The adapter behind a pull-to-refresh list, without its header and footer rows. */
    static ListAdapter rows(View list) {
        ListView view = ((PullToRefreshListView) list).getRefreshableView();
        return ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
    }

    static View row(View list, int position) {
        return rows(list).getView(position, null, ((PullToRefreshListView) list).getRefreshableView());
    }

    /** Starts the activity its opener started, with the same intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void shopGoodsDetailAddToCart() throws Exception {
        signIn();
        CloudActivity cloud = Robolectric.buildActivity(CloudActivity.class).setup().get();
        cloud.findViewById(R.id.shopping_tv).performClick();
        ShoppingActivity shopping = next(cloud, ShoppingActivity.class);
        ViewPager pager = (ViewPager) shopping.findViewById(R.id.pager);
        View shops = pager.getChildAt(0);
        waitFor(() -> rows(shops).getCount() == 2);
        row(shops, 0).performClick();
        ShoppingListActivity list = next(shopping, ShoppingListActivity.class);
        View goods = list.findViewById(R.id.base_listview);
        waitFor(() -> rows(goods).getCount() == 2);
        // add one from the list row, then two more from the goods' detail
        row(goods, 0).findViewById(R.id.shopping_list_item_commit_tv).performClick();
        TextView badge = (TextView) list.findViewById(R.id.tag_tv);
        waitFor(() -> "1".equals(badge.getText().toString()));
        row(goods, 0).performClick();
        ProductDetailActivity detail = next(list, ProductDetailActivity.class);
        TextView title = (TextView) detail.findViewById(R.id.product_title_tv);
        waitFor(() -> title.getText().length() > 0);
        assertEquals("农夫山泉 550ml", title.getText().toString());
        ((ViewGroup) detail.findViewById(R.id.count_tv)).getChildAt(2).performClick(); // +
        detail.findViewById(R.id.commit_tv).performClick();
        waitFor(detail::isFinishing);
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitFor(() -> "3".equals(badge.getText().toString()));
        assertEquals(3, server.store.first("cart", "goodsId", "g1").get("quantity").getAsInt());
    }
}
