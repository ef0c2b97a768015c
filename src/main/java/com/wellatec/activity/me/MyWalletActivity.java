/*
 * Shows the current user's wallet balance, with links to recharge and to the transaction history.
 * The cached user's balance is shown at once. loadData then fetches the server balance, stores it
 * in the cached user and redraws the label. It runs on every onStart, and again whenever a
 * launched screen returns RESULT_OK.
 */
package com.wellatec.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.TextHeaderActivity;
import com.wellatec.model.User;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyWalletActivity extends TextHeaderActivity {

    private TextView priceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        initView();
    }

    private void initView() {
        findViewById(R.id.wallet_commit_tv).setOnClickListener(this);
        priceView = (TextView)findViewById(R.id.wallet_price_tv);

        User user = DRApplication.getInstance().getUser_2();
        if (user != null) {
            // The cached value is shown first, so the label is filled while the server request is
            // still running.
            priceView.setText(getString(R.string.money_str, user.balance));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        initHeaderStyle(HeaderStyle.BOTH, getString(R.string.title_my_wallet));
        setRightText(getString(R.string.title_my_wallet_note));
        loadData();
    }

    @Override
    public void performClick(View view) {
        super.performClick(view);
        switch (view.getId()) {
            case R.id.wallet_commit_tv: {
                Intent intent = new Intent(this, WalletEditActivity.class);
                // Both child screens use request code 100. onActivityResult does not check the
                // code and reacts only to RESULT_OK, which WalletEditActivity returns after a
                // successful recharge.
                startActivityForResult(intent, 100);
                break;
            }
        }
    }

    @Override
    protected void onRightClick(View view) {
        super.onRightClick(view);
        Intent intent = new Intent(this,WalletNotesActivity.class);
        startActivityForResult(intent,100);
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            loadData();
        }
    }

    private void loadData(){
        User user = DRApplication.getInstance().getUser_2();
		if(user!=null) {
			// A final copy is needed so the anonymous callback can update this user.
			final User u = user;
			NetworkRequest.getInstance().profileBalance(u.id, new Callback<BaseObjectType<String>>() {
				@Override
				public void success(BaseObjectType<String> balanceResult, Response response) {
					// An empty or null balance leaves the cached value and the label unchanged.
					// Otherwise the text is parsed as a float, for example "12.50" becomes 12.5,
					// and saved through setUser so other screens read the new value.
					String balance = balanceResult.getObject();
					if (!TextUtils.isEmpty(balance)) {
						u.setBalance(Float.parseFloat(balance));
						DRApplication.getInstance().setUser(u);
						priceView.setText(getString(R.string.money_str, u.balance));
					}
				}

				// Failures are ignored, and the label keeps the last value it showed.
				@Override
				public void failure(RetrofitError error) {
				}
			});
		}
    }

}
