/*
 * Shows the full details of one order, which arrives as a serialized Order in the launching Intent
 * under the "order" extra. onCreate reads that extra before initView, because initView binds every
 * view from it. initView fills the merchant, delivery, buyer, date, memo and payment rows. It also
 * picks a status tag text and colour from shippingStatus, paymentStatus and orderStatus, and
 * inflates one row per goods item into the content layout. Without the extra, no view is filled
 * and the layout keeps its defaults.
 */
package com.wellatec.activity.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.model.shopping.Goods;
import com.wellatec.model.shopping.Order;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyOderDetailActivity extends HeaderActivity {

    private TextView tagView;
    private TextView totalView;
    private TextView priceView;
    private TextView noView;
    private TextView memberView;
    private TextView mobileView;
    private TextView addressView;
    private TextView dateView;
    private TextView dateView2;
    private TextView memoView;
    private TextView methodView;
    private TextView merchantNameView;
    private TextView deliveryNameView;
    private ImageView merchantHeaderView;
    private Order order;
    private LinearLayout contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_oder_detail);
        // Must be read before initView runs; a missing extra leaves this null and the whole
        // binding block is skipped.
        order= (Order) getIntent().getSerializableExtra("order");
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The header title is reapplied on every start, not only when the activity is created.
        initHeaderStyle(HeaderStyle.LEFT,getString(R.string.title_order_detail));
    }
    private void initView(){
        tagView= (TextView) findViewById(R.id.tag_tv);
        totalView= (TextView) findViewById(R.id.total_tv);
        priceView= (TextView) findViewById(R.id.total_price_tv);
        noView= (TextView) findViewById(R.id.order_no_tv);
        memberView= (TextView) findViewById(R.id.member_tv);
        mobileView= (TextView) findViewById(R.id.mobile_tv);
        addressView= (TextView) findViewById(R.id.address_tv);
        dateView= (TextView) findViewById(R.id.date_tv);
        dateView2= (TextView) findViewById(R.id.date_tv2);
        memoView= (TextView) findViewById(R.id.memo_tv);
        methodView= (TextView) findViewById(R.id.paymentmethod_tv);
        merchantNameView= (TextView) findViewById(R.id.merchant_tv);
        deliveryNameView = (TextView) findViewById(R.id.delivery_name_tv);

        merchantHeaderView= (ImageView) findViewById(R.id.merchant_iv);
        contentLayout= (LinearLayout) findViewById(R.id.my_order_detail_lt);
        if(order!=null){
            ImageLoader.getInstance().displayImage(order.merchantImg,merchantHeaderView);
            merchantNameView.setText(order.merchantName);
            String deliveryName = order.distributorName;
            // Three delivery cases. If the merchant ships itself, the seller text is shown. If a
            // distributor was chosen, its name is shown, but only when non-empty; otherwise the
            // row keeps its layout text. If neither, the whole delivery row is hidden.
            if(order.isMerchantShipping){
                deliveryNameView.setText(getString(R.string.delivery_str, getString(R.string.delivery_seller_str)));
            } else if(order.hasDistribute){
                if(!TextUtils.isEmpty(deliveryName)){
                    deliveryNameView.setText(getString(R.string.delivery_str, deliveryName));
                }
            } else{
                findViewById(R.id.delivery_lt).setVisibility(View.GONE);
            }
            priceView.setText(getString(R.string.total_price_str,order.price));//总金额
            noView.setText(getString(R.string.order_no_str,order.orderSn));
            memberView.setText(getString(R.string.member_str,order.memberName));
            mobileView.setText(getString(R.string.mobile_str,order.memberMobile));
            addressView.setText(getString(R.string.address_str,order.memberAddress));//address

            dateView.setText(getString(R.string.date_str,order.createDate));
            // Order type 0 gets the delivery-time label and any other type gets the service-time
            // label; the distribute date is appended unformatted.
            dateView2.setText((order.type == 0 ? "配送时间：" : "服务时间：") + order.distributeDate);

            String memo= order.memo;
            // Visibility is set in both branches, so the memo row ends in a known state whatever
            // the layout default is.
            if(!TextUtils.isEmpty(memo)){
                findViewById(R.id.memo_lt).setVisibility(View.VISIBLE);
                memoView.setText("备注："+order.memo);
            }else{
                findViewById(R.id.memo_lt).setVisibility(View.GONE);
            }
            int shippingStatus= order.shippingStatus;

            // Later assignments in this branch override earlier ones. Example: shippingStatus 0,
            // type 0, paymentStatus 0 and orderStatus 3 first set a pending text in red. The
            // unpaid text then replaces it and hides the payment row. Finally the step-4 text in
            // blue wins. A shippingStatus other than 0, 1 or 2 leaves the tag as the layout
            // defines it.
            if(shippingStatus==0) { //0:待配送 1:配送中 2:已完成
                if(order.type == 0){
                    if(!order.hasDistribute && !order.isMerchantShipping){//待配送(未选配送商)
                        tagView.setText(getString(R.string.tips_delivery_step1));
                    }else{
                        tagView.setText(getString(R.string.tips_delivery_step2));
                    }
                }else{
                    tagView.setText(getString(R.string.tips_service_step1));
                }
                tagView.setTextColor(getResources().getColor(R.color.red_color));
                // The unpaid text replaces the pending text but keeps the red colour set just
                // above.
                if(order.paymentStatus == 0){//未支付时
                    findViewById(R.id.paymentmethod_lt).setVisibility(View.GONE);
                    tagView.setText(getString(R.string.tips_unpayment));//未支付
                }

                if(order.orderStatus==3){
                    tagView.setText(getString(R.string.tips_delivery_step4));
                    tagView.setTextColor(getResources().getColor(R.color.blue));
                }

            } else if(shippingStatus==1){
                tagView.setText(order.type == 0 ? getString(R.string.tips_delivery_step2) : getString(R.string.tips_service_step2));
                tagView.setTextColor(getResources().getColor(R.color.blue));
            }else if(shippingStatus==2){
                tagView.setText(order.type == 0 ? getString(R.string.tips_delivery_step3) : getString(R.string.tips_service_step3));
                tagView.setTextColor(getResources().getColor(R.color.blue));
            }
            // Codes map as 0 wallet, 1 Alipay, 2 WeChat, 3 offline and -1 hidden, with any other
            // value shown as "other". Code -1 hides only the method text view, whereas the unpaid
            // case above hides the whole payment row.
            int paymentMethod = order.paymentMethod;
            if(paymentMethod==0){
                methodView.setText(getString(R.string.method_str,getString(R.string.payment_method_wallet)));
            }else if(paymentMethod==1){
                methodView.setText(getString(R.string.method_str,getString(R.string.payment_method_alipay)));
            }else if(paymentMethod==2){
                methodView.setText(getString(R.string.method_str,getString(R.string.payment_method_weichat)));
            }else if(paymentMethod==3){
                methodView.setText(getString(R.string.method_str,getString(R.string.payment_method_offline)));
            }else if(paymentMethod== -1) {
                methodView.setVisibility(View.GONE);
            }else {
                methodView.setText(getString(R.string.method_str,getString(R.string.payment_method_other)));
            }
            List<Goods> datas=order.goods;
            if(datas!=null){
                for(Goods goods:datas){
                    // With a null parent, the layout params of the item's root are not applied;
                    // addView gives the row the container's default params.
                    View view=LayoutInflater.from(this).inflate(R.layout.goods_item_layout,null);
                    TextView nameView= (TextView) view.findViewById(R.id.goods_name_tv);
                    TextView numView= (TextView) view.findViewById(R.id.goods_num_tv);
                    // Goods whose isSale is false get a suffix appended to the name marking them
                    // as no longer on sale.
                    nameView.setText(goods.goodsName + (goods.isSale ? "" : "（已下架）"));
                    // Shows unit price and quantity, not a line total; for example, a goodPrice of
                    // 12.5 and goodsNum 2 display as "￥12.5 x2".
                    numView.setText("￥"+goods.goodPrice+" x"+goods.goodsNum);
                    contentLayout.addView(view);
                }
            }
        }
    }
}
