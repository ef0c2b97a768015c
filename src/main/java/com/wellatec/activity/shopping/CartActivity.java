/*
 * Shows the user's cart in a pull-to-refresh list backed by CartAdapter, and keeps the total price
 * and header state in step with it. Each time the adapter finishes loading, loadFinish adds up
 * price times quantity and fetches the cart count from the server. When that count is 0, the
 * delete button and bottom bar are hidden. The delete button clears the cart on the server and
 * then reloads the list. The commit button opens OrderEditActivity with the loaded entries, and an
 * OK result from it is passed back as this screen's result.
 */
package com.wellatec.activity.shopping;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.adapter.BaseListViewAdapter;
import com.wellatec.adapter.shopping.CartAdapter;
import com.wellatec.model.User;
import com.wellatec.model.shopping.Cart;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CartActivity extends HeaderActivity implements BaseListViewAdapter.OnLoadFinishListener{

    private PullToRefreshListView listView;
    private CartAdapter adapter;
    private TextView totalView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        initView();
    }

    private void initView() {

        totalView = (TextView) findViewById(R.id.total_price_tv);
        // Clicks on the commit button are handled by the case in performClick below.
        findViewById(R.id.cart_commit_btn).setOnClickListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.base_listview);
        adapter = new CartAdapter(this);
        // The adapter reports each completed load through loadFinish.
        adapter.setOnLoadFinishListener(this);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        TextView emptyView = (TextView) findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);
        CartActivity.initRefreshListView(this, listView);
        // Both pull directions call the same refreshUp, so pulling up does the same thing as
        // pulling down.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                adapter.refreshUp(listView);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                adapter.refreshUp(listView);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        initHeaderStyle(HeaderStyle.BOTH, getString(R.string.title_cart));
        // The right header button shows a delete icon and clears the cart through onRightClick.
        setRightImg(R.mipmap.cart_delete_icon);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result closes the cart and forwards OK to the screen that opened it; the request
        // code is not checked.
        if (resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onRightClick(View view) {
        super.onRightClick(view);
        clearCart();
    }

    @Override
    public void performClick(View view) {
        super.performClick(view);
        switch (view.getId()){
            case R.id.cart_commit_btn:
                Intent intent = new Intent(this, OrderEditActivity.class);
                // Passes the adapter's entity list as the "data" extra, and starts the order
                // screen for a result with request code 100.
                intent.putExtra("data", adapter.entities);
                startActivityForResult(intent, 100);
                break;
        }
    }

    private void clearCart(){
        // Does nothing without a logged-in user. On status 0 it reloads both the list and the
        // count; failures and other statuses are ignored.
        final User user = DRApplication.getInstance().getUser_2();
        if (user != null){
            NetworkRequest.getInstance().clearCart(user.id, new Callback<BaseObjectType>() {
                @Override
                public void success(BaseObjectType baseObjectType, Response response) {
                    if (baseObjectType != null){

                        if (baseObjectType.status == 0){
                            adapter.refreshUp(listView);
                            loadCartQuantity();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    @Override
    public void loadFinish() {
        // The server count is fetched alongside the local total, so the header and bottom bar
        // follow the server's quantity.
        loadCartQuantity();
        List<Cart> carts = adapter.entities;
        // The total is the sum of price × quantity. For example, lines of 12.5 × 2 and 3 × 1 give
        // 28.0, which is formatted with money_str.
        float money = 0;
        for (Cart cart : carts){
            money += cart.price*cart.quantity;
        }
        totalView.setText(getString(R.string.money_str, money));
    }

    /** =============================== 网络请求 ===============================*/
    private void loadCartQuantity(){
        // Fetches the cart item count, stores it on the user and saves the user back to the
        // application. It then hides the delete button and bottom bar when the count is 0 and
        // shows them otherwise.
        final User user = DRApplication.getInstance().getUser_2();
        if (user != null){
            NetworkRequest.getInstance().cartQuantity(user.id, new Callback<BaseObjectType<Integer>>() {
                @Override
                public void success(BaseObjectType<Integer> baseObjectType, Response response) {
                    if (baseObjectType != null){
                        if (baseObjectType.status == 0){
                            int quantity = baseObjectType.data;
                            user.setQuantity(quantity);
                            DRApplication.getInstance().setUser(user);

                            right.setVisibility(quantity == 0 ? View.GONE : View.VISIBLE);
                            findViewById(R.id.cart_bottom_lt).setVisibility(quantity == 0 ? View.GONE : View.VISIBLE);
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
