/*
 * Shows the detail screen for one repair request, passed in the launching intent under the key
 * "Repair". onCreate reads that Repair, and initView fills the description, the dates and the
 * handling row from it. loadRepairData then fetches the full RepairDetail by repairId and fills
 * the handling text, two rows of thumbnails and the progress timeline. The telephone button on the
 * right of the header looks up the signed-in user's community phone and opens a PhoneDialog. The
 * Repair must be read before initView and loadRepairData run, because both use it.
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
import com.wellatec.model.User;
import com.wellatec.model.manager.ManagerState;
import com.wellatec.model.manager.Repair;
import com.wellatec.model.manager.RepairDetail;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.wellatec.view.MImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ManagerRepairDetailActivity extends HeaderActivity {

    /**
     * imgLayout holds the photos sent with the request, handImgLayout the photos added while
     * handling it, and stateLayout the timeline rows.
     */
    private LinearLayout imgLayout, stateLayout, handImgLayout;

    /**
     * dateView shows the submission date through a format string; dateView2 shows achieveDate as
     * it arrives.
     */
    private TextView handleView, contentView, dateView, dateView2;

    /**
     * Read from the intent; its repairId keys the detail request.
     */
    private Repair repair;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_life_detail);

        // Must run before initView and loadRepairData, which both read this field.
        repair = (Repair) getIntent().getSerializableExtra("Repair");

        initView();

        loadRepairData();
    }

    private void initView() {
        handleView = (TextView) findViewById(R.id.handle_title_tv);
        titleView = (TextView) findViewById(R.id.manager_life_detail_title_tv);
        contentView = (TextView) findViewById(R.id.manager_life_detail_content_tv);
        dateView = (TextView) findViewById(R.id.manager_life_detail_date_tv);
        dateView2 = (TextView) findViewById(R.id.date_tv);
        imgLayout = (LinearLayout) findViewById(R.id.manager_life_img_lt);
        stateLayout = (LinearLayout) findViewById(R.id.manager_life_detail_state_layout);
        handImgLayout = (LinearLayout) findViewById(R.id.manager_life_handle_img_lt);

        findViewById(R.id.manager_life_header_lt).setVisibility(View.GONE);
        findViewById(R.id.date_lt).setVisibility(View.VISIBLE);
        if (repair != null) {
            // Only status 1 shows the handling row; every other status value hides it.
            findViewById(R.id.handle_lt).setVisibility(repair.status == 1 ? View.VISIBLE : View.GONE);
            contentView.setText(repair.content);
            dateView.setText(getString(R.string.manager_life_detail_date_str, repair.date));
            dateView2.setText(repair.achieveDate);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set in onStart rather than onCreate, so the header is rebuilt each time the screen
        // becomes visible.
        initHeaderStyle(HeaderActivity.HeaderStyle.BOTH, getString(R.string.title_repairs_detail));
        setRightImg(R.mipmap.telephone_icon);
    }

    @Override
    protected void onRightClick(View view) {
        super.onRightClick(view);
        // Each tap issues a new phone request; nothing is cached between taps.
        loadPhoneData();
    }

    /**
     * Appends one 180x180 thumbnail per URL in array order, without clearing the layout first. A
     * null array adds nothing.
     */
    private void initImageLayout(LinearLayout layout, final String[] images) {
        if (images != null) {
            int lenth = images.length;
            for (int i = 0; i < lenth; i++) {
                String path = images[i];
                final MImageView imageView = new MImageView(this);
                imageView.setPadding(10, 0, 0, 0);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(180, 180));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.getInstance().displayImage(path, imageView);
                // The tag keeps the thumbnail's index so that a tap opens the pager there. For
                // example, the third image has tag 2, and the pager starts at position 2 of the
                // full list.
                imageView.setTag(i);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The pager reads the image size from a static field, so it is set before
                        // the pager starts.
                        ImagePagerActivity.imageSize = new ImageSize(view.getMeasuredWidth(),
                                view.getMeasuredHeight());
                        ImagePagerActivity.startImagePagerActivity(ManagerRepairDetailActivity.this,
                                Arrays.asList(images),
                                (int) imageView.getTag());
                    }
                });
                layout.addView(imageView);
            }
        }
    }

    /**
     * Rebuilds the timeline from scratch, since it clears the layout first. A null list leaves the
     * timeline empty.
     */
    private void initStateLayout(List<ManagerState> states) {
        stateLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        if (states != null) {
            int size = states.size();
            for (int i = 0; i < size; i++) {
                ManagerState state = states.get(i);
                View view = inflater.inflate(R.layout.manager_life_detail_state_item_layout, null);
                TextView stateView = (TextView) view.findViewById(R.id.manager_life_detail_state_tv);
                TextView nameView = (TextView) view.findViewById(R.id.manager_life_detail_state_name_tv);
                TextView timeView = (TextView) view.findViewById(R.id.manager_life_detail_state_date_tv);
                ImageView tagView = (ImageView) view.findViewById(R.id.manager_life_detail_state_iv);
                // Rows with an empty name or date are hidden, but their text is still set; a null
                // name gives a hidden row.
                if (TextUtils.isEmpty(state.name)) {
                    nameView.setVisibility(View.GONE);
                }
                nameView.setText("处理人：" + state.name);
                if (TextUtils.isEmpty(state.date)) {
                    timeView.setVisibility(View.GONE);
                }
                timeView.setText(state.date);
                stateLayout.addView(view);

                // The first row is highlighted in blue, and its top connector is hidden because
                // nothing lies above it.
                if (i == 0) {
                    stateView.setTextColor(getResources().getColor(R.color.color_blue));
                    nameView.setTextColor(getResources().getColor(R.color.color_blue));
                    timeView.setTextColor(getResources().getColor(R.color.color_blue));
                    tagView.setImageResource(R.drawable.blue_icon);
                    view.findViewById(R.id.manager_life_detail_state_line_top).setVisibility(View.INVISIBLE);
                }

                // The last row's bottom connector is hidden. With a single entry, both connectors
                // of that row are hidden.
                if (i == size - 1) {
                    view.findViewById(R.id.manager_life_detail_state_line_bottom).setVisibility(View.INVISIBLE);
                }

                // The first entry is the latest step
                if (size == 1) {
                    // Row i gets the label for step (size - i). For example, with 3 entries, row 1
                    // gets step 2. Lists longer than three get no label text from this code.
                    stateView.setText(getString(R.string.tips_manager_repairs_step1));
                } else if (size == 2) {
                    if(i == 0) {
                        stateView.setText(getString(R.string.tips_manager_repairs_step2));
                    } else {
                        stateView.setText(getString(R.string.tips_manager_repairs_step1));
                    }
                } else if (size == 3) {
                    if(i == 0) {
                        stateView.setText(getString(R.string.tips_manager_repairs_step3));
                    } else if(i == 1) {
                        stateView.setText(getString(R.string.tips_manager_repairs_step2));
                    } else {
                        stateView.setText(getString(R.string.tips_manager_repairs_step1));
                    }
                }
            }
        }
    }

    private void loadRepairData() {
        // On success with a null detail, the screen keeps only the intent data. Failure is
        // ignored.
        NetworkRequest.getInstance().getRepair(repair.repairId, new Callback<BaseObjectType<RepairDetail>>() {
            @Override
            public void success(BaseObjectType<RepairDetail> repairDetailBaseObjectType, Response response) {
                RepairDetail detail = repairDetailBaseObjectType.getObject();
                if (detail != null) {
                    handleView.setText(detail.handleDetail);
                    initImageLayout(imgLayout, detail.images);
                    initImageLayout(handImgLayout, detail.handleImgs);
                    initStateLayout(detail.times);
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    private void loadPhoneData() {
        // Does nothing when no user is signed in.
        User user = DRApplication.getInstance().getUser_2();
        if (user != null) {
            NetworkRequest.getInstance().communityPhone(user.communityId, new Callback<BaseObjectType<String>>() {
                @Override
                public void success(BaseObjectType<String> stringBaseObjectType, Response response) {
                    // A null response wrapper is ignored. An empty phone number shows a toast
                    // instead of the dialog.
                    if (stringBaseObjectType != null) {
                        String phone = stringBaseObjectType.getObject();
                        if (!TextUtils.isEmpty(phone)) {
                            PhoneDialog phoneDialog = new PhoneDialog(ManagerRepairDetailActivity.this, R.style.dialog);
                            phoneDialog.show(ManagerRepairDetailActivity.this, phone);
                        } else {
                            showShortToast(getString(R.string.title_manager_empty_mobile));
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    showShortToast("获取物业电话失败");
                }
            });
        }
    }
}
