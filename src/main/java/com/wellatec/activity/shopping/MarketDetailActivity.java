/*
 * Shows one market item passed as the "market" intent extra and lets the user join it through the
 * server. An int "type" extra, 0 by default, decides whether the bottom bar with the commit button
 * is shown. For an item with hasChoose set, the bar stays but the button is disabled, grayed out
 * and shows the reserved text. Pressing the button calls productJoin, which toasts the server
 * message and, on status 0, returns OK and closes the screen.
 */
package com.wellatec.activity.shopping;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.model.User;
import com.wellatec.model.shopping.Market;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.wellatec.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MarketDetailActivity extends HeaderActivity {

    private Market market;
    private int type;

    private ImageView headerView;
    private TextView nameView;
    private TextView priceView;
    private TextView discriptView;
    private TextView commitBtn;
    private TextView mobileView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_detail);
        market = (Market) getIntent().getSerializableExtra("market");
        // type defaults to 0, which shows the bottom bar; any other value hides it.
        type = getIntent().getIntExtra("type", 0);
        initView();
    }

    private void initView() {
        findViewById(R.id.market_detail_bottom_lt).setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        commitBtn = (TextView) findViewById(R.id.market_detail_commit_btn);
        commitBtn.setOnClickListener(this);
        headerView = (ImageView) findViewById(R.id.image_iv);
        nameView = (TextView) findViewById(R.id.name_tv);
        priceView = (TextView) findViewById(R.id.price_tv);
        discriptView = (TextView) findViewById(R.id.discript_tv);
        mobileView = (TextView) findViewById(R.id.mobile_tv);


        // The views are filled only when the extra was present; a missing market leaves them at
        // their layout defaults.
        if (market != null){
            nameView.setText(market.name);
            priceView.setText(getString(R.string.money_str, market.price));
            discriptView.setText(market.discript);
            mobileView.setText(market.memberMobile+" "+market.memberName);
            // The item image is loaded with the rectangle display options.
            ImageLoader.getInstance().displayImage(market.img, headerView, ImageLoaderUtils.getOptions(ImageLoaderUtils.IMAGE_TYPE.RECT_IMAGE));

            if (market.hasChoose){
                commitBtn.setEnabled(false);
                commitBtn.setBackgroundResource(R.drawable.gray_btn_bg);
                commitBtn.setText(getString(R.string.tips_reserve));
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        initHeaderStyle(HeaderStyle.LEFT, getString(R.string.title_market_detail));
    }

    @Override
    protected void performClick(View view) {
        super.performClick(view);
        switch (view.getId()){
            case R.id.market_detail_commit_btn:
                productJoin();

                break;
        }
    }

    private void productJoin(){
        // Requires a logged-in user; without one, the tap does nothing.
        User user = DRApplication.getInstance().getUser_2();
        if (user != null){
            NetworkRequest.getInstance().productJoin(user.id, market.productId,new Callback<BaseObjectType>() {
                @Override
                public void success(BaseObjectType baseObjectType, Response response) {
                    if (baseObjectType != null){
                        // The server message is shown for every parsed response, whether or not
                        // the join succeeded.
                        showShortToast(baseObjectType.message);
                        if (baseObjectType.status == 0){
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // A network failure shows its error text only when one is present.
                    if (error != null && error.getMessage() != null){
                        showShortToast(error.getMessage());
                    }
                }
            });
        }
    }


}
