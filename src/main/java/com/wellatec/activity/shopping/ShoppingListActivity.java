/*
 * Shows one merchant's item list with pull-to-refresh at both ends, plus a header badge with the
 * user's cart quantity. The merchant comes from the launching intent's "merchant" extra, and its
 * fields are read in initView and onStart. When the adapter calls loadFinish, the cart quantity is
 * fetched, stored on the application's user, shown on the badge, and a CartFinshDialog is opened.
 * Coming back from CartActivity with RESULT_OK fetches the count again but shows no dialog.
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
import com.wellatec.adapter.shopping.ShoppingListAdapter;
import com.wellatec.dialog.CartFinshDialog;
import com.wellatec.model.User;
import com.wellatec.model.shopping.Merchat;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShoppingListActivity extends HeaderActivity implements BaseListViewAdapter.OnLoadFinishListener {
	private TextView tagView;
	private Merchat merchant;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_list);
		// getSerializableExtra returns null when the extra is absent, and initView then fails on
		// merchant.merchantId, so every launcher must put a Merchat under "merchant".
		merchant = (Merchat) getIntent().getSerializableExtra("merchant");
		initView();
	}

	private void initView() {
		final PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.base_listview);
		final ShoppingListAdapter adapter = new ShoppingListAdapter(this, merchant.merchantId);
		adapter.setOnLoadFinishListener(this);
		listView.setAdapter(adapter);
		// BOTH turns on both gestures: pulling down calls the adapter's refreshUp to reload, and
		// pulling up calls refreshDown for the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		TextView textView = (TextView) findViewById(R.id.empty_view);
		listView.setEmptyView(textView);
		initRefreshListView(this, listView);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				adapter.refreshUp(listView);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				adapter.refreshDown(listView);
			}
		});

		tagView = (TextView) findViewById(R.id.tag_tv);
		// tagView must be assigned just above, because setTagView writes to it.
		setTagView();
	}

	/**
	 * Reads the quantity cached on the application's user, not from the server. A count above zero
	 * is shown as text. Zero or less hides the badge with INVISIBLE, so it keeps its space. With
	 * no user the badge is left as it was.
	 */
	private void setTagView() {

		User user = DRApplication.getInstance().getUser_2();
		if (user != null) {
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
		// Runs when the activity comes back from being stopped, so a quantity changed elsewhere
		// shows on the badge.
		setTagView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Set in onStart rather than onCreate, so the title and cart icon are applied again each
		// time the screen becomes visible.
		initHeaderStyle(HeaderStyle.BOTH, merchant.name);
		setRightImg(R.mipmap.cart_normal_icon);
	}

	@Override
	protected void onRightClick(View view) {
		super.onRightClick(view);
		Intent intent = new Intent(this, CartActivity.class);
		// onActivityResult checks only resultCode, so request code 100 is not used to tell results
		// apart.
		startActivityForResult(intent, 100);
	}

	@Override
	public void loadFinish() {
		loadCartQuantity(0);
	}

	/**
	 * type 0 comes from loadFinish and ends with the dialog. Any other value (1 after the cart
	 * screen) only updates the badge. A failed request or a non-zero status leaves the cached
	 * quantity and badge unchanged.
	 */
	private void loadCartQuantity(final int type) {
		final User user = DRApplication.getInstance().getUser_2();
		if (user != null) {
			NetworkRequest.getInstance().cartQuantity(user.id, new Callback<BaseObjectType<Integer>>() {
				@Override
				public void success(BaseObjectType<Integer> result, Response arg1) {
					if (result != null && result.status == 0) {
						int quantity = result.data;
						user.setQuantity(quantity);
						// Writes the user back to the application, so later setTagView calls read
						// the new quantity.
						DRApplication.getInstance().setUser(user);
						setTagView();
						if (type == 0) {
							CartFinshDialog dialog = new CartFinshDialog(ShoppingListActivity.this);
							dialog.showDilog(true, 0);
						}
					}
				}

				@Override
				public void failure(RetrofitError arg0) {
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			loadCartQuantity(1);
		}
	}
}
