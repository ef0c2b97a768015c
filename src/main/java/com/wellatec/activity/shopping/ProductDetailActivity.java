/*
 * Shows one product fetched by the "goodsId" extra and lets the user add a chosen quantity to the
 * cart. loadData runs from initView and fills goods and the views. insertCart needs that loaded
 * goods and a logged-in user, and on a status-0 reply ends the screen with RESULT_OK so the caller
 * can refresh.
 */
package com.wellatec.activity.shopping;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.model.User;
import com.wellatec.model.shopping.Goods;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.wellatec.view.CountView;
import com.nostra13.universalimageloader.core.ImageLoader;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 商品，商品详情
 */
public class ProductDetailActivity extends HeaderActivity{

    private TextView productTitleView;
    private TextView saleCountView;
    private TextView priceView;
    private ImageView headerView;
    private TextView discriptView;
    private CountView countView;
    /**
     * Null until loadData's reply carries an object; insertCart does nothing while it is null.
     */
    private Goods goods;
    private String goodsId;

    @Override
    protected void onCreate(Bundle bundle){
        super.onCreate(bundle);
        setContentView(R.layout.activity_product_detail);
        goodsId = getIntent().getStringExtra("goodsId");
        initView();
    }

    private void initView(){
        headerView = (ImageView)findViewById(R.id.header_iv);
        productTitleView = (TextView)findViewById(R.id.product_title_tv);
        saleCountView = (TextView)findViewById(R.id.sale_count_tv);
        discriptView = (TextView)findViewById(R.id.discript_tv);
        priceView = (TextView)findViewById(R.id.price_tv);
        countView = (CountView)findViewById(R.id.count_tv);
        findViewById(R.id.commit_tv).setOnClickListener(this);
        // The load starts right after the views are bound, so the callback can fill them.
        loadData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        initHeaderStyle(HeaderStyle.LEFT, "详情");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if(view.getId() == R.id.commit_tv){//添加到购物车
            insertCart();
        }
    }

    /**
     * 添加到购物车
     */
    private void insertCart(){
        User user = DRApplication.getInstance().getUser_2();
        // Taps before the product has loaded, or with no user logged in, silently do nothing.
        if(user != null && goods != null){
            // Sends the goodsId from the loaded goods rather than the intent extra, with the
            // quantity read from CountView at tap time.
            NetworkRequest.getInstance().addCart(
                    user.id,//userId,
                    goods.goodsId,//goodsId,
                    countView.getNumber(),//number,
                    new Callback<BaseObjectType>() {
                        @Override
                        public void success(BaseObjectType baseObjectType, Response response) {
                            if(baseObjectType != null){
                                // The server message is toasted on every reply; only status 0
                                // closes the screen.
                                showShortToast(baseObjectType.message);
                                if(baseObjectType.status == 0){
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            showShortToast("添加失败，请稍后重试！");
                        }
                    }
            );
        }
    }

    /**
     * 加载数据
     */
    private void loadData(){
        NetworkRequest.getInstance().getGoods(goodsId, new Callback<BaseObjectType<Goods>>() {
            @Override
            public void success(BaseObjectType<Goods> goodsBaseObjectType, Response response) {
                // A reply with no object leaves goods null, so the add-to-cart button stays inert.
                goods = goodsBaseObjectType.getObject();
                if(goods != null) {
                    ImageLoader.getInstance().displayImage(goods.imgs, headerView);
                    productTitleView.setText(goods.name);
                    // sale_num_str and money_str are format resources filled with salesVolume and
                    // price.
                    saleCountView.setText(getString(R.string.sale_num_str,goods.salesVolume));
                    discriptView.setText(goods.detail);
                    priceView.setText(getString(R.string.money_str,goods.price));
                }else{
                    showTips(ProductDetailActivity.this,"暂未找到相关数据！");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure goods stays null, so adding to the cart remains inert as well.
                showTips(ProductDetailActivity.this,"加载失败，请稍后重试！");
            }
        });
    }
}
