/*
 * Searches items of the kind set by the "type" intent extra and shows the results in a
 * pull-to-refresh list. Type 2 uses SearchMarketAdapter and every other value uses
 * ShoppingSearchAdapter. Only the matching adapter is created, and each later call branches on
 * type in the same way so it reaches the one that exists. Pulling down or up asks that adapter to
 * reload or page. The keyboard action hands the typed keyword to the adapter, attaches the empty
 * view and hides the keyboard.
 */
package com.wellatec.activity.shopping;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.adapter.shopping.SearchMarketAdapter;
import com.wellatec.adapter.shopping.ShoppingSearchAdapter;
import com.wellatec.utils.AppUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class SearchActivity extends Activity implements View.OnClickListener {
    private ShoppingSearchAdapter adapter;
    private SearchMarketAdapter marketAdapter;
    private PullToRefreshListView listView;
    private EditText inputView;
    /**
     * Still null when initView builds the adapters. The real keyword reaches them only later,
     * through setKeyword or setKeyWord.
     */
    private String keyword;
    /**
     * Defaults to 0 when the extra is missing. ShoppingActivity passes its pager index here, so
     * its tab order decides the value.
     */
    private int type;//（0商品， 1为服务，2为菜场）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        type = getIntent().getIntExtra("type", 0);
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.base_listview);
        if (type == 2) {
            marketAdapter = new SearchMarketAdapter(this, keyword);
            listView.setAdapter(marketAdapter);
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    marketAdapter.refreshUp(listView);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    marketAdapter.refreshDown(listView);
                }
            });
        } else {
            adapter = new ShoppingSearchAdapter(this, keyword);
            listView.setAdapter(adapter);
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
        }
        // BOTH enables pulling down and pulling up, which the listeners above map to refreshUp and
        // refreshDown.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        final TextView emptyView = (TextView) findViewById(R.id.empty_view);
        // The empty view stays hidden and is attached only after a search, so no empty-result text
        // appears before the user has searched.
        emptyView.setVisibility(View.GONE);
        inputView = (EditText) findViewById(R.id.search_et);
        inputView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The hint follows the type; any value other than 0 or 1 gets the market hint.
        if (type == 0) {
            inputView.setHint(getString(R.string.hint_shop_keyword));
        } else if (type == 1) {
            inputView.setHint(getString(R.string.hint_service_keyword));
        } else {
            inputView.setHint(getString(R.string.hint_market_keyword));
        }
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // This runs for any editor action, not only search, and passes the text as typed,
                // including an empty string.
                keyword = inputView.getText().toString();
                if (type == 2) {
                    marketAdapter.setKeyword(keyword);
                } else {
                    // ShoppingSearchAdapter also receives the type, so one adapter class serves
                    // both goods and services.
                    adapter.setKeyWord(type, keyword);
                }
                listView.setEmptyView(emptyView);
                AppUtils.closeSoftInputFromWindow(SearchActivity.this, inputView);
                // Returning false lets the default editor-action handling still run.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
