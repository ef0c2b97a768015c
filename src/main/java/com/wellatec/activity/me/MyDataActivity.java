/*
 * Shows the signed-in member's profile and lets the member edit name, phone, height, weight and
 * avatar, sending each edit to the server. loadData fetches the member by the cached user's id,
 * and updateView fills every field and stores the fetched user back in DRApplication. Taps open
 * InputTextActivity or MultiImageSelectorActivity for a result. onActivityResult writes the
 * returned value into its view and calls profileEdit, which builds the request from the text
 * currently shown in the four editable views. An avatar change goes through uploadImages first,
 * and the path it returns is then sent by profileEdit; a successful save reloads the profile from
 * the server.
 */
package com.wellatec.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatec.network.Host;
import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.activity.InputTextActivity;
import com.wellatec.model.User;
import com.wellatec.net.APIManager;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.wellatec.utils.FileUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utils.multi_image_selector.MultiImageSelectorActivity;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 我的资料首页
 */
public class MyDataActivity extends HeaderActivity {
    /**
     * Tapping the header image starts the avatar picker through choosePhoto.
     */
    private ImageView headerView;
    private TextView statusView, nameView, phoneView;
    private TextView heightView, weightView;
    private TextView address, community, sex;
    /**
     * Each of these shows the authorize or unauthorize text for one grant flag of the user.
     */
    private TextView rope, circle, running, security, door;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_data);

        // Views must be bound before loadData, because its callback writes into them.
        initView();
        loadData();
    }

    private void initView() {
        headerView = (ImageView) findViewById(R.id.my_data_header_iv);
        statusView = (TextView) findViewById(R.id.my_data_status_tv);
        nameView = (TextView) findViewById(R.id.my_data_name_tv);
        phoneView = (TextView) findViewById(R.id.my_data_phone_tv);
        heightView = (TextView) findViewById(R.id.my_data_height_tv);
        weightView = (TextView) findViewById(R.id.my_data_weight_tv);
        address = (TextView) findViewById(R.id.address);
        community = (TextView) findViewById(R.id.community);
        sex = (TextView) findViewById(R.id.sex);
        rope = (TextView) findViewById(R.id.rope);
        circle = (TextView) findViewById(R.id.circle);
        running = (TextView) findViewById(R.id.running);
        security = (TextView) findViewById(R.id.security);
        door = (TextView) findViewById(R.id.grantDoor);

        nameView.setOnClickListener(this);
        phoneView.setOnClickListener(this);
        heightView.setOnClickListener(this);
        weightView.setOnClickListener(this);
        headerView.setOnClickListener(this);
    }

    private void loadData() {
        // Only the cached user's id is used here; the values that get displayed come from the
        // server response.
        User user = DRApplication.getInstance().getUser_2();
        // Without a signed-in user nothing is fetched, and the views keep their layout defaults.
        if (user == null) {
            showShortToast(getString(R.string.unsign_str));
            return;
        }

        NetworkRequest.getInstance().getMemberInfo(user.id, new retrofit.Callback<BaseObjectType<User>>() {
            @Override
            public void success(BaseObjectType<User> userBaseObjectType, Response response) {
                // The server payload is what gets shown and cached; updateView does nothing if it
                // is null.
                User user = userBaseObjectType.getObject();
                updateView(user);
            }

            @Override
            public void failure(RetrofitError error) {
                showShortToast("Failed to load data");
            }
        });
    }

    private void updateView(User user) {
        if (user != null) {

            // Status 2 and 0 each set their own text and show the enable view, and 1 hides that
            // view; any other value leaves both unchanged.
            if (user.status == 2) {
                statusView.setText(getString(R.string.account_reject_str));
                findViewById(R.id.enable).setVisibility(View.VISIBLE);
            } else if (user.status == 1) {
                findViewById(R.id.enable).setVisibility(View.GONE);
            } else if (user.status == 0) {
                statusView.setText(getString(R.string.account_verify_str));
                findViewById(R.id.enable).setVisibility(View.VISIBLE);
            }

            nameView.setText(user.name);
            phoneView.setText(user.mobile);

            // Units are added for display, so a height of 175 shows as "175cm"; performClick and
            // profileEdit strip them again.
            heightView.setText(String.valueOf(user.height + "cm"));
            weightView.setText(String.valueOf(user.weight + "kg"));

            address.setText(user.doorNum);
            community.setText(user.communityName);
            // Gender 0 maps to male_str, and every other value maps to female_str.
            sex.setText(user.gender == 0 ? getString(R.string.male_str) : getString(R.string.female_str));
            door.setText(user.grantCode ? getString(R.string.authorize_str) : getString(R.string.unauthorize_str));
            circle.setText(user.grantBike ? getString(R.string.authorize_str) : getString(R.string.unauthorize_str));
            running.setText(user.grantTreadmill ? getString(R.string.authorize_str) : getString(R.string.unauthorize_str));
            rope.setText(user.grantRope ? getString(R.string.authorize_str) : getString(R.string.unauthorize_str));
            security.setText(user.grantFace ? getString(R.string.authorize_str) : getString(R.string.unauthorize_str));

            ImageLoader.getInstance().displayImage(user.img, headerView);
            // Stores the fresh user so that other screens reading DRApplication see the same data.
            DRApplication.getInstance().setUser(user);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The header is set on every start, with the left-only style and this screen's title.
        initHeaderStyle(HeaderStyle.LEFT, getString(R.string.title_my_data));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor or picker changes nothing.
        if (resultCode == RESULT_OK) {
            // Request codes 100 to 400 match the ones performClick uses for name, phone, height
            // and weight; each editor returns its text under extra_key.
            if (requestCode == 100) {
                String name = data.getStringExtra("extra_key");
                nameView.setText(name);
                // Passes an empty image string. profileEdit reads all four views, so the value
                // just written is sent together with the unchanged ones.
                profileEdit("");
            } else if (requestCode == 200) {
                String phone = data.getStringExtra("extra_key");
                phoneView.setText(phone);
                profileEdit("");
            } else if (requestCode == 300) {
                String height = data.getStringExtra("extra_key");
                // The editor's text has no unit, so the view shows the bare number until the
                // reload after a successful save adds "cm" again.
                heightView.setText(height);
                profileEdit("");
            } else if (requestCode == 400) {
                String weight = data.getStringExtra("extra_key");
                weightView.setText(weight);
                profileEdit("");
            } else if (requestCode == 500) {
                // The picker allows up to nine images, but only the first returned path is used.
                List<String> list = data.getStringArrayListExtra("select_result");
                if (list != null && list.size() > 0) {
                    String imgFile = list.get(0);
                    ImageLoader.getInstance().displayImage("file://" + imgFile, headerView);
                    uploadImages(imgFile);
                }
            }
        }
    }

    @Override
    protected void performClick(View view) {
        super.performClick(view);

        Intent intent;
        // Each field editor receives the current text as its default, plus an input type and a
        // length limit, and replies through onActivityResult with the matching request code.
        switch (view.getId()) {
            case R.id.my_data_header_iv:
                choosePhoto();
                break;
            case R.id.my_data_name_tv:
                intent = new Intent(MyDataActivity.this, InputTextActivity.class);
                intent.putExtra("default_text", nameView.getText().toString());
                intent.putExtra("input_type", 1);
                intent.putExtra("length", 10);
                startActivityForResult(intent, 100);
                break;
            case R.id.my_data_phone_tv:
                intent = new Intent(MyDataActivity.this, InputTextActivity.class);
                intent.putExtra("default_text", phoneView.getText().toString());
                intent.putExtra("input_type", 3);
                intent.putExtra("length", 11);
                startActivityForResult(intent, 200);
                break;
            case R.id.my_data_height_tv:
                intent = new Intent(MyDataActivity.this, InputTextActivity.class);
                String height = heightView.getText().toString();
                // Strips the unit so the editor starts with the bare number; for example, "175cm"
                // becomes "175".
                if (height.contains("cm")) {
                    height = height.replace("cm", "");
                }
                intent.putExtra("default_text", height);
                intent.putExtra("input_type", 2);
                intent.putExtra("length", 3);
                startActivityForResult(intent, 300);
                break;
            case R.id.my_data_weight_tv:
                intent = new Intent(MyDataActivity.this, InputTextActivity.class);
                String weight = weightView.getText().toString();
                if (weight.contains("kg")) {
                    weight = weight.replace("kg", "");
                }
                intent.putExtra("default_text", weight);
                intent.putExtra("input_type", 2);
                intent.putExtra("length", 3);
                startActivityForResult(intent, 400);
                break;
        }
    }

    private void choosePhoto() {
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // The camera entry is enabled, and the result comes back under request code 500.
        intent.putExtra("show_camera", true);
        intent.putExtra("max_select_count", 9);
        intent.putExtra("select_count_mode", 0);
        startActivityForResult(intent, 500);
    }

    /**
     * 编辑个人信息
     */
    private void profileEdit(String image) {
        // The member id comes from the cached user; if there is none, the edit stops with a toast.
        User user = DRApplication.getInstance().getUser_2();
        if (user == null) {
            showShortToast(getString(R.string.unsign_str));
            return;
        }

        // Name and phone must be non-empty, while height and weight are sent as shown without such
        // a check.
        String name = nameView.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showShortToast(getString(R.string.tips_input_name));
            return;
        }

        String mobile = phoneView.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            showShortToast(getString(R.string.tips_input_contact_phone));
            return;
        }

        String height = heightView.getText().toString();
        String weight = weightView.getText().toString();
        // Units are removed before sending, so "60kg" goes out as "60"; text that already lacks a
        // unit is sent unchanged.
        NetworkRequest.getInstance().profileEdit(user.id, name, image, mobile,
                height.contains("cm") ? height.replace("cm", "") : height,
                weight.contains("kg") ? weight.replace("kg", "") : weight,
                new retrofit.Callback<BaseObjectType>() {

                    @Override
                    public void success(BaseObjectType baseObjectType, Response response) {
                        // Reloading replaces the edited views with the server's values and adds
                        // the units back.
                        loadData();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showShortToast("Failed to save");
                        // Restores the views to the values the server holds.
                        loadData();
                    }
                });
    }

    private void uploadImages(String filePath) {
        // The progress dialog is closed in the request's onFinish, or directly in the else branch
        // when the compressed file does not exist.
        showDialog(this);

        // FileUtil.compressFileImage returns a path, and the file at that path is uploaded instead
        // of the picked one.
        File fileCompressed = new File(FileUtil.compressFileImage(filePath));
        if (fileCompressed.exists()) {
            RequestParams params = new RequestParams();
            // The type field is sent as 0 alongside the file.
            params.put("type", 0);
            try {
                params.put("file", fileCompressed);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                dismissDialog();
            }

            APIManager.getInstance(this).post(Host.upload(), params, new TextHttpResponseHandler() {
                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish runs after both success and failure, so the dialog closes either
                    // way.
                    dismissDialog();
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject != null) {
                            // The uploaded image's path is read from the data key. A missing key
                            // throws JSONException, which is caught below, and then no profile
                            // edit follows.
                            String path = jsonObject.getString("data");
                            if (!TextUtils.isEmpty(path)) {
                                // The path is sent as profileEdit's image argument, along with the
                                // current text fields.
                                profileEdit(path);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    showShortToast("Failed to upload image");
                    // Restores the avatar the server holds.
                    loadData();
                }
            });
        } else {
            dismissDialog();
        }
    }
}
