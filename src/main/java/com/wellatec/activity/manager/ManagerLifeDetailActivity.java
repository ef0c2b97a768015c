/*
 * Shows one complaint and how it was handled. The Suggest from the "Suggest" extra fills the
 * title, content, address and date at once, and its suggestId drives loadSuggestData. That reply
 * adds the handling text, two rows of thumbnails and a state timeline. The header's telephone icon
 * runs loadPhoneData, which fetches the community phone number for the signed-in user and opens
 * PhoneDialog with it. Tapping a thumbnail opens ImagePagerActivity on that image set at the
 * tapped position.
 */
package com.wellatec.activity.manager;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.activity.ImagePagerActivity;
import com.wellatec.dialog.PhoneDialog;
import com.wellatec.model.Property;
import com.wellatec.model.User;
import com.wellatec.model.manager.ManagerState;
import com.wellatec.model.manager.Suggest;
import com.wellatec.model.manager.SuggestDetail;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 投诉详情
 */
public class ManagerLifeDetailActivity extends HeaderActivity {

    private LinearLayout imgLayout;
    private LinearLayout stateLayout;
    private LinearLayout handImgLayout;
    private TextView contentView;
    private TextView dateView;
    private TextView addressView;
    private TextView handleView;
    private TextView titleView;

    /**
     * Defaults to Property.TYPE_COPLAINTS; the Suggest fields are copied into the views only for
     * that type.
     */
    private int type;

    /**
     * Read from the intent before initView and loadSuggestData. loadSuggestData reads
     * suggest.suggestId with no null check, so the extra must be present.
     */
    private Suggest suggest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_life_detail);
        type = getIntent().getIntExtra("type", Property.TYPE_COPLAINTS);
        suggest = (Suggest) getIntent().getSerializableExtra("Suggest");
        initView();
        loadSuggestData();
    }

    private void initView() {
        handleView = (TextView) findViewById(R.id.handle_title_tv);
        titleView = (TextView) findViewById(R.id.manager_life_detail_title_tv);
        contentView = (TextView) findViewById(R.id.manager_life_detail_content_tv);
        dateView = (TextView) findViewById(R.id.manager_life_detail_date_tv);
        addressView = (TextView) findViewById(R.id.manager_life_detail_address_tv);
        imgLayout = (LinearLayout) findViewById(R.id.manager_life_img_lt);
        handImgLayout = (LinearLayout) findViewById(R.id.manager_life_handle_img_lt);
        stateLayout = (LinearLayout) findViewById(R.id.manager_life_detail_state_layout);
        // The header block is always shown; the fields below are filled only for a complaint with
        // a Suggest present.
        findViewById(R.id.manager_life_header_lt).setVisibility(View.VISIBLE);

        if (type == Property.TYPE_COPLAINTS && suggest != null) {
            // The handling section shows only when suggest.state is 1; any other state hides it.
            findViewById(R.id.handle_lt).setVisibility(suggest.state == 1 ? View.VISIBLE : View.GONE);

            contentView.setText(suggest.content);
            titleView.setText(suggest.type);
            addressView.setText(suggest.address);
            dateView.setText(getString(R.string.manager_life_detail_date_str, suggest.createDate));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        initHeaderStyle(HeaderStyle.BOTH, getString(R.string.title_my_complaint));
        setRightImg(R.mipmap.telephone_icon);
    }

    @Override
    protected void onRightClick(View v) {
        super.onRightClick(v);
        loadPhoneData();
    }

    private void initImageLayout(LinearLayout layout, final String[] images) {
        if (images != null) {
            // Thumbnails are appended to whatever the layout already holds; a null array adds
            // nothing.
            int lenth = images.length;
            for (int i = 0; i < lenth; i++) {
                String path = images[i];
                final ImageView imageView = new ImageView(this);
                imageView.setPadding(10, 0, 0, 0);
                // Each thumbnail is a fixed 180 by 180 pixel square with 10 pixels of left
                // padding, cropped to fill.
                imageView.setLayoutParams(new ViewGroup.LayoutParams(180, 180));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.getInstance().displayImage(path, imageView);
                // The tag keeps this thumbnail's index, so a tap on the third image, tag 2, opens
                // the pager at position 2.
                imageView.setTag(i);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The pager's static imageSize is set from the tapped view's measured size
                        // before the pager starts.
                        ImagePagerActivity.imageSize = new ImageSize(v.getMeasuredWidth(), v.getMeasuredHeight());
                        ImagePagerActivity.startImagePagerActivity(ManagerLifeDetailActivity.this, Arrays.asList(images), (Integer) imageView.getTag());
                    }
                });
                layout.addView(imageView);
            }
        }
    }

    private void initStateLayout(List<ManagerState> list) {
        // Cleared first, so each call rebuilds the timeline from the list alone; a null list
        // leaves it empty.
        stateLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                ManagerState state = list.get(i);
                View view = inflater.inflate(R.layout.manager_life_detail_state_item_layout, null);
                TextView stateView = (TextView) view.findViewById(R.id.manager_life_detail_state_tv);
                TextView nameView = (TextView) view.findViewById(R.id.manager_life_detail_state_name_tv);
                TextView timeView = (TextView) view.findViewById(R.id.manager_life_detail_state_date_tv);
                ImageView tagView = (ImageView) view.findViewById(R.id.manager_life_detail_state_iv);
                // An empty name or date hides its view, though the text is still set.
                if (TextUtils.isEmpty(state.name)) {
                    nameView.setVisibility(View.GONE);
                }
                nameView.setText(getString(R.string.operator_str, state.name));
                if (TextUtils.isEmpty(state.date)) {
                    timeView.setVisibility(View.GONE);
                }
                timeView.setText(state.date);
                stateLayout.addView(view);
                // Row 0 is drawn in blue with the blue marker and no top connector. The last row
                // has no bottom connector, so a single row shows neither line.
                if (i == 0) {
                    stateView.setTextColor(getResources().getColor(R.color.color_blue));
                    nameView.setTextColor(getResources().getColor(R.color.color_blue));
                    timeView.setTextColor(getResources().getColor(R.color.color_blue));
                    tagView.setImageResource(R.drawable.blue_icon);
                    view.findViewById(R.id.manager_life_detail_state_line_top).setVisibility(View.INVISIBLE);
                }
                if (i == size - 1) {
                    view.findViewById(R.id.manager_life_detail_state_line_bottom).setVisibility(View.INVISIBLE);
                }
                // Labels depend on the list size, not on each state's own value, except for one
                // status check. With size 2, row 0 reads step4 when its status is 3 and step2
                // otherwise, and row 1 reads step1. With size 3 the rows read step3, step2, step1.
                // A list longer than three gets no label from this code.
                if (size == 1) {
                    stateView.setText(getString(R.string.tips_manager_coplaint_step1));
                } else if (size == 2) {
                    if (i == 0) {
                        stateView.setText(state.status == 3 ? getString(R.string.tips_manager_coplaint_step4) : getString(R.string.tips_manager_coplaint_step2));
                    } else {
                        stateView.setText(getString(R.string.tips_manager_coplaint_step1));
                    }
                } else if (size == 3) {
                    if (i == 0) {
                        stateView.setText(getString(R.string.tips_manager_coplaint_step3));
                    } else if (i == 1) {
                        stateView.setText(getString(R.string.tips_manager_coplaint_step2));
                    } else {
                        stateView.setText(getString(R.string.tips_manager_coplaint_step1));
                    }
                }
            }
        }
    }


    private void loadSuggestData() {
        // The reply fills the handling text, the complaint's own images, the handling images and
        // the timeline. A null object or a failed request leaves the screen as initView set it.
        NetworkRequest.getInstance().getSuggest(suggest.suggestId, new Callback<BaseObjectType<SuggestDetail>>() {
            @Override
            public void success(BaseObjectType<SuggestDetail> repairDetailBaseObjectType, Response response) {
                SuggestDetail object = repairDetailBaseObjectType.getObject();
                if (object != null) {
                    handleView.setText(object.handleDetail);
                    initImageLayout(imgLayout, object.images);
                    initImageLayout(handImgLayout, object.handleImgs);
                    initStateLayout(object.times);
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    private void loadPhoneData() {
        // With no user, the tap does nothing and no request is sent.
        User user = DRApplication.getInstance().getUser_2();
        if (user != null) {
            NetworkRequest.getInstance().communityPhone(user.communityId, new Callback<BaseObjectType<String>>() {
                @Override
                public void success(BaseObjectType<String> stringBaseObjectType, Response response) {
                    // A present but empty phone number gives the empty-mobile toast; a null
                    // response body shows nothing.
                    if (stringBaseObjectType != null) {
                        String phone = stringBaseObjectType.getObject();
                        if (!TextUtils.isEmpty(phone)) {
                            PhoneDialog phoneDialog = new PhoneDialog(ManagerLifeDetailActivity.this, R.style.dialog);
                            phoneDialog.show(ManagerLifeDetailActivity.this, phone);
                        } else {
                            showShortToast(getString(R.string.title_manager_empty_mobile));
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // A request failure shows a fixed message rather than the error's own text.
                    showShortToast("获取物业电话失败");
                }
            });
        }
    }

}
