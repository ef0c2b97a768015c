/*
 * Shows one flea-market item the user has posted, and lets the owner delete it, switch it between
 * for sale and not for sale, or hand it to one of the members who reserved it. onCreate reads a
 * Market from the "market" intent extra, fills the header views from it, then asks the server for
 * the full detail. On success comfirmData replaces the shared market field and adds one row per
 * reserving member. The header's right button is labelled in onStart from market.status and opens
 * a confirm dialog that calls productDelete or productSale. A successful write (status 0) sets
 * RESULT_OK and finishes, so the calling screen can reload.
 */
package com.wellatec.activity.me;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.TextHeaderActivity;
import com.wellatec.dialog.ExitDialog;
import com.wellatec.dialog.PhoneDialog;
import com.wellatec.dialog.SmartPaymentDialog;
import com.wellatec.model.shopping.Market;
import com.wellatec.model.shopping.MarketMember;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.NetworkRequest;
import com.wellatec.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 功能描述：我的跳蚤市场详细
 */
public class MyMarketDetailActivity extends TextHeaderActivity {

    private ImageView headerView;
    private TextView nameView;
    private TextView priceView;
    private TextView discriptView;
    private TextView mobileView;
    private TextView countView;
    private LinearLayout membersLayout;
    /**
     * Shared item state: first the intent extra, then the server copy stored by comfirmData, so
     * later clicks read the newest status, isSale and productId.
     */
    private Market market;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_market_detail);

        // 初始化界面
        market = (Market) getIntent().getSerializableExtra("market");
        // Must run after market is read, because initView fills the views from it; loadDetail then
        // refines the data asynchronously.
        initView();
        // 加载商品数据
        loadDetail();

    }

    private void initView() {

        headerView = (ImageView) findViewById(R.id.image_iv);
        nameView = (TextView) findViewById(R.id.name_tv);
        priceView = (TextView) findViewById(R.id.price_tv);
        discriptView = (TextView) findViewById(R.id.discript_tv);
        mobileView = (TextView) findViewById(R.id.mobile_tv);
        countView = (TextView) findViewById(R.id.count_tv);
        membersLayout = (LinearLayout) findViewById(R.id.my_market_detail_lt);

        // 设置数据
        if (market != null) {
            ImageLoader.getInstance().displayImage(market.img, headerView, ImageLoaderUtils.getOptions(ImageLoaderUtils.IMAGE_TYPE.RECT_IMAGE));
            nameView.setText(market.name);
            priceView.setText(getString(R.string.money_str, market.price));
            discriptView.setText(market.discript);
            // 手机号显示为超链接
            Spanned s = Html.fromHtml(market.memberMobile + " " + market.memberName);
            // Mobile number and member name are joined with a space and parsed as HTML; the
            // auto-link mask and LinkMovementMethod make the number inside it a tappable link.
            mobileView.setText(s);
            mobileView.setAutoLinkMask(Linkify.ALL);
            mobileView.setMovementMethod(LinkMovementMethod.getInstance());

            // 设置商品流拍或者预定的人数
            if (market.isComplete) {
                // A finished item (sold or failed to sell) shows a fixed tip; otherwise count_str
                // is formatted with the number of reservations.
                countView.setText(getString(R.string.tips_market_success_str));
            } else {
                countView.setText(getString(R.string.count_str, market.count));
            }
        }

    }

    /**
     * 功能描述：商品分配
     *
     * @param userId    用户ID
     * @param productId 商品id
     */
    private void productBingo(String userId, String productId) {
        // Assigns the product to the chosen member; any non-null response shows its message, and
        // only status 0 closes the screen with RESULT_OK.
        NetworkRequest.getInstance().productBingo(userId, productId, new Callback<BaseObjectType>() {

            @Override
            public void failure(RetrofitError arg0) {

            }

            @Override
            public void success(BaseObjectType object, Response arg1) {
                if (object != null) {
                    showShortToast(object.message);
                    if (object.status == 0) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 初始化头部样式
        initHeaderStyle(HeaderStyle.BOTH, getString(R.string.market_detail_str));

        // 设置头部按钮文字
        if (market.status == 0) {
            // Status 0 gets a delete label; status 1 items that are not complete get a toggle
            // label, e.g. isSale true gives market_unsale_str; other combinations set no right
            // text here.
            setRightText("删除");
        } else if (market.status == 1 && !market.isComplete) {
            if (market.isSale) {
                // 可售,显示取消出售
                setRightText(getString(R.string.market_unsale_str));
            } else {
                setRightText(getString(R.string.market_sale_str));
            }
        }

    }

    @Override
    protected void onRightClick(View v) {
        super.onRightClick(v);

        ExitDialog dialog = new ExitDialog(this);
        dialog.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Decided at click time from the current market: status 0 deletes, any other
                // status flips the sale flag, e.g. isSale true calls productSale(false).
                if (market.status == 0) {
                    // 删除商品
                    productDelete();
                } else {
                    // 切换售卖状态
                    productSale(!market.isSale);
                }
            }
        });
        // The prompt follows the same choice as the confirm action, so the question asked matches
        // what will run.
        if (market.status == 0) {
            dialog.show("您确定删除当前的跳蚤商品么？");
        } else {
            dialog.show(market.isSale ? getString(R.string.tips_market_unsale_str) : getString(R.string.tips_market_sale_str));
        }

    }

    /**
     * 功能描述：设置商品售卖状态
     */
    private void productSale(boolean b) {

        // Sends the wanted new state b, not the current one; status 0 closes with RESULT_OK.
        NetworkRequest.getInstance().productSale(market.productId, b, new Callback<BaseObjectType>() {

            @Override
            public void failure(RetrofitError arg0) {

            }

            @Override
            public void success(BaseObjectType object, Response arg1) {
                if (object != null) {
                    showShortToast(object.message);
                    if (object.status == 0) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }
        });

    }

    /**
     * 功能描述：删除商品
     */
    private void productDelete() {

        NetworkRequest.getInstance().productDelete(market.productId, new Callback<BaseObjectType>() {

            @Override
            public void failure(RetrofitError arg0) {


            }

            @Override
            public void success(BaseObjectType object, Response arg1) {
                if (object != null) {
                    showShortToast(object.message);
                    if (object.status == 0) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * 功能描述：获取商品详细信息
     */
    private void loadDetail() {

        // Fetches the full item, including its member list, by the productId from the intent
        // extra.
        NetworkRequest.getInstance().productDetail(market.productId, new Callback<BaseObjectType<Market>>() {

            @Override
            public void failure(RetrofitError arg0) {

            }

            @Override
            public void success(BaseObjectType<Market> p1, Response p2) {
                // Only status 0 responses are used; comfirmData skips a null object.
                if (p1.status == 0) {
                    Market object = p1.getObject();
                    comfirmData(object);
                }
            }
        });


    }

    /**
     * 预约信息
     */
    private void comfirmData(Market object) {
        if (object != null) {
            // Later clicks and productBingo use this server copy; the header views filled by
            // initView are not refilled here.
            market = object;
            // 是否已流拍或者卖出
            final boolean isComplete = object.isComplete;
            // With a null list no rows are added.
            List<MarketMember> members = object.members;
            if (members != null) {
                for (final MarketMember member : members) {
                    // 预约人员
                    View view = LayoutInflater.from(this).inflate(R.layout.my_market_detail_subscribe_item_layout, null);
                    // Each member gets its own row, inflated without a parent and appended to
                    // membersLayout by the end of the loop.
                    ImageView header_item_iv = (ImageView) view.findViewById(R.id.header_item_iv);
                    TextView mobile_item_tv = (TextView) view.findViewById(R.id.mobile_item_tv);
                    TextView address_item_tv = (TextView) view.findViewById(R.id.address_item_tv);
                    TextView name_item_tv = (TextView) view.findViewById(R.id.name_item_tv);

                    // 设置数据
                    ImageLoader.getInstance().displayImage(member.memberImg, header_item_iv, ImageLoaderUtils.getOptions(ImageLoaderUtils.IMAGE_TYPE.ROUND_IMAGE));
                    mobile_item_tv.setText(member.memberMobile);
                    address_item_tv.setText(member.memberAddress);
                    name_item_tv.setText(member.memberName);

                    // The winner tag is only made visible here; other rows keep the layout's
                    // default visibility.
                    if (member.isWinner) {
                        // 该用户获取商品
                        view.findViewById(R.id.tag_item_tv).setVisibility(View.VISIBLE);
                    }
                    // 当前商品处于售卖该状态;已售卖或者流拍,不显示
                    if (market.isSale) {
                        // The confirm-payment button shows only while the item is for sale and not
                        // complete, e.g. isSale true with isComplete true hides it.
                        view.findViewById(R.id.commit_item_tv).setVisibility(isComplete ? View.GONE : View.VISIBLE);
                    } else {
                        view.findViewById(R.id.commit_item_tv).setVisibility(View.GONE);
                    }


                    // 设置点击事件
                    view.findViewById(R.id.call_item_iv).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Offers to call this row's member, using the member captured by the
                            // loop variable.
                            PhoneDialog dialog = new PhoneDialog(MyMarketDetailActivity.this, R.style.dialog);
                            dialog.show(MyMarketDetailActivity.this, member.memberMobile);
                        }
                    });
                    // 确认付款
                    view.findViewById(R.id.commit_item_tv).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // A confirm dialog reminds the seller that payment is collected
                            // offline before the item is assigned.
                            SmartPaymentDialog dialog = new SmartPaymentDialog(MyMarketDetailActivity.this);
                            dialog.setConfirmClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // market is read when the button is pressed, so the current
                                    // productId is sent together with this row's memberId.
                                    productBingo(member.memberId, market.productId);
                                }
                            });
                            dialog.show(getString(R.string.tips_market_sale), "跳蚤市场为线下交易,记得收款!");

                        }
                    });


                    // 加入布局
                    membersLayout.addView(view);
                }

            }

        }
    }
}
