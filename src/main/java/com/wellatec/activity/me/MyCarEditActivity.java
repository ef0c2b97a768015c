/*
 * Adds a new car or edits an existing one, depending on the "type" extra (0 adds, 1 edits a
 * serialized Car). The plate is built from province, city and number pickers, started for result
 * with codes 100, 200 and 300, plus a typed field. The car photo and license photo come from a
 * single-image selector with codes 400 and 500. In add mode both photos are uploaded one after the
 * other on commit, and the returned server paths go to carSubmit. In edit mode each newly picked
 * photo is uploaded at once, and commit calls carUpdate. A server status of 0 returns RESULT_OK
 * and closes the screen.
 */
package com.wellatec.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatec.network.Host;
import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.activity.InputTextActivity;
import com.wellatec.model.Car;
import com.wellatec.model.User;
import com.wellatec.net.APIManager;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.wellatec.utils.FileUtil;
import com.wellatec.utils.StringUtils;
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
 * 我的 - 车辆编辑
 */
public class MyCarEditActivity extends HeaderActivity {

    private TextView provinceView;
    private TextView cityView;
    private TextView numView;
    private EditText noView;
    private ImageView carView;
    private ImageView carNoteView;
    private TextView commitView;
    /**
     * Local paths of newly picked images, which add mode uploads on commit.
     */
    private String carFilePath;
    private String carNoteFilePath;
    /**
     * 0 means add. Any other value takes the edit branch in commit and the button text, but only 1
     * loads the Car and uploads photos as soon as they are picked.
     */
    private int type;
    /**
     * Server-side image paths. Edit mode seeds them from the Car and replaces them after uploads;
     * add mode fills them through the uploadImage chain.
     */
    private String carPath;
    private String carNotePath;
    /**
     * Built by commit and read later by commitData or carUpdate.
     */
    private String carNo;
    /**
     * Set only in edit mode, from the Car extra.
     */
    private String carID;
    private int changeCase;
    private String srString;
    /**
     * Set to true only after a replacement upload parses successfully; carUpdate reads them to
     * decide which paths to send.
     */
    private boolean editCar;
    private boolean editCarNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_car_edit);
        // A missing extra defaults to 0, so the screen opens in add mode.
        type = getIntent().getIntExtra("type", 0);
        initView();
    }

    private void initView() {
        noView = (EditText) findViewById(R.id.car_num_et);
        carView = (ImageView) findViewById(R.id.my_car_iv);
        carNoteView = (ImageView) findViewById(R.id.my_car_note_iv);
        provinceView = (TextView) findViewById(R.id.my_car_province_tv);
        cityView = (TextView) findViewById(R.id.my_car_city_tv);
        numView = (TextView) findViewById(R.id.my_car_num_tv);
        commitView = (TextView) findViewById(R.id.my_car_edit_btn);
        provinceView.setOnClickListener(this);
        cityView.setOnClickListener(this);
        numView.setOnClickListener(this);
        carView.setOnClickListener(this);
        carNoteView.setOnClickListener(this);
        commitView.setOnClickListener(this);
        commitView.setText(type == 0 ? "确定添加" : "确定编辑");
        if (type == 1) {
            Car car = (Car) getIntent().getSerializableExtra("car");
            // Without a car extra, carPath stays empty and updateData stops at its image check.
            if (car != null) {
                carID = car.carId;
                // The whole stored plate goes into the free-text field while the three picker
                // views start blank; commit joins all four.
                noView.setText(car.carNum);
                // Moves the cursor to the end of the restored plate.
                noView.setSelection(noView.length());
                // Seeding the server paths lets updateData's non-empty checks pass without picking
                // new images.
                carPath = car.img;
                carNotePath = car.license;
                ImageLoader.getInstance().displayImage(car.img, carView);
                ImageLoader.getInstance().displayImage(car.license, carNoteView);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        initHeaderStyle(HeaderStyle.LEFT, type == 0 ? getString(R.string.title_add_my_car) : getString(R.string.title_edit_my_car));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers leave every field as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                provinceView.setText(data.getStringExtra("data"));
            } else if (requestCode == 200) {
                cityView.setText(data.getStringExtra("data"));
            } else if (requestCode == 300) {
                // InputTextActivity returns its value under "extra_key" rather than "data".
                numView.setText(data.getStringExtra("extra_key"));
            } else if (requestCode == 400) {
                List<String> list = data.getStringArrayListExtra("select_result");
                if (list != null && !list.isEmpty()) {
                    // The selector is limited to one image, so only the first entry is used.
                    carFilePath = list.get(0);
                    ImageLoader.getInstance().displayImage("file://" + carFilePath, carView);
                    // Edit mode uploads at once; add mode defers the upload to commit.
                    if (type == 1) {
                        updateImage(0, carFilePath);
                    }
                }
            } else if (requestCode == 500) {
                List<String> list = data.getStringArrayListExtra("select_result");
                if (list != null && !list.isEmpty()) {
                    carNoteFilePath = list.get(0);
                    ImageLoader.getInstance().displayImage("file://" + carNoteFilePath, carNoteView);
                    if (type == 1) {
                        updateImage(1, carNoteFilePath);
                    }
                }
            }
        }
    }

    @Override
    protected void performClick(View v) {
        super.performClick(v);
        switch (v.getId()) {
            case R.id.my_car_province_tv:
                Intent provinceIntent = new Intent(this, MyChooseActivity.class);
                provinceIntent.putExtra("type", 0);
                startActivityForResult(provinceIntent, 100);
                break;
            case R.id.my_car_city_tv:
                Intent cityIntent = new Intent(this, MyChooseActivity.class);
                cityIntent.putExtra("type", 1);
                startActivityForResult(cityIntent, 200);
                break;
            case R.id.my_car_num_tv:
                Intent numIntent = new Intent(this, InputTextActivity.class);
                startActivityForResult(numIntent, 300);
                break;
            case R.id.my_car_iv:
                choosePhoto(400);
                break;
            case R.id.my_car_note_iv:
                choosePhoto(500);
                break;
            case R.id.my_car_edit_btn:
                commit();
                break;
            default:
                break;
        }
    }

    /**
     * Allows the camera and exactly one image. The request code decides which slot the result
     * fills: 400 the car photo, 500 the license photo.
     */
    private void choosePhoto(int requstCode) {
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // 是否显示拍摄图片
        intent.putExtra("show_camera", true);
        // 最大可选择图片数量
        intent.putExtra("max_select_count", 1);
        // 选择模式
        intent.putExtra("select_count_mode", 0);
        startActivityForResult(intent, requstCode);
    }

    private void commit() {
        // Commit is refused with a sign-in message when no user is stored.
        User user = DRApplication.getInstance().getUser_2();
        if (user == null) {
            showShortToast(getString(R.string.unsign_str));
            return;
        }
        // The plate is the picked province and city letter followed by the number, uppercased
        // before validation and submission, so lowercase letters are checked and sent as capitals.
        carNo = (provinceView.getText().toString() + cityView.getText().toString()
                + numView.getText().toString() + noView.getText().toString()).toUpperCase();
        // The result is empty only when all four inputs are empty.
        if (TextUtils.isEmpty(carNo)) {
            showShortToast(getString(R.string.tips_empty_car_num));
            return;
        }
        // The plate must pass StringUtils.isCarNum before any network call starts.
        if (!StringUtils.isCarNum(MyCarEditActivity.this, carNo)) {
            showShortToast(getString(R.string.tips_valid_car_num));
            return;
        }
        if (type == 0) {
            addData();
        } else {
            updateData();
        }
    }

    /**
     * Edit mode needs server paths, taken either from the original car or from replacement
     * uploads; carUpdate makes no user check of its own.
     */
    private void updateData() {
        if (TextUtils.isEmpty(carPath)) {
            showShortToast(getString(R.string.tips_select_car_image));
            return;
        }
        if (TextUtils.isEmpty(carNotePath)) {
            showShortToast(getString(R.string.tips_select_car_license_image));
            return;
        }
        carUpdate();
    }

    /**
     * Add mode needs both local files before uploading. The chain starts with the car photo
     * (imageType 0).
     */
    private void addData() {
        if (TextUtils.isEmpty(carFilePath)) {
            showShortToast(getString(R.string.tips_select_car_image));
            return;
        }
        if (TextUtils.isEmpty(carNoteFilePath)) {
            showShortToast(getString(R.string.tips_select_car_license_image));
            return;
        }
        uploadImage(0, carFilePath);
    }

    /**
     * Compresses the image and posts it with type 0 to Host.upload(). On success with imageType 0
     * it stores carPath and then uploads the license photo; with imageType 1 it stores carNotePath
     * and calls commitData. For example, one commit in add mode makes two uploads and then one
     * submit.
     */
    private void uploadImage(final int imageType, String path) {
        RequestParams params = new RequestParams();
        try {
            String compressPath = FileUtil.compressFileImage(path);
            File file = new File(compressPath);
            // If no compressed file exists, the method returns before the dialog is shown, so
            // nothing happens and the user can tap again.
            if (!file.exists()) {
                return;
            }
            params.put("type", 0);
            params.put("file", file);
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        }
        showDialog(this);
        APIManager.getInstance(this).post(Host.upload(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // An HTTP failure only closes the dialog; the chain stops with no message.
                dismissDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dismissDialog();
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // The constructor either returns an object or throws, so JSON errors land in
                    // the catch.
                    if (jsonObject != null) {
                        if (imageType == 0) {
                            // The response's "data" field holds the server path of the uploaded
                            // file. If parsing fails, the chain stops and an error message is
                            // shown.
                            carPath = jsonObject.getString("data");
                            uploadImage(1, carNoteFilePath);
                        } else {
                            carNotePath = jsonObject.getString("data");
                            commitData();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showShortToast("图片上传失败");
                }
            }
        });
    }

    /**
     * Performs the same upload as uploadImage, but as a single step in edit mode; no submit
     * follows. On success it stores the server path and sets that image's edit flag.
     */
    private void updateImage(final int imageType, String path) {
        RequestParams params = new RequestParams();
        try {
            String compressPath = FileUtil.compressFileImage(path);
            File file = new File(compressPath);
            if (!file.exists()) {
                return;
            }
            params.put("type", 0);
            params.put("file", file);
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        }
        showDialog(this);
        APIManager.getInstance(this).post(Host.upload(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dismissDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (jsonObject != null) {
                        if (imageType == 0) {
                            carPath = jsonObject.getString("data");
                            editCar = true;
                        } else {
                            carNotePath = jsonObject.getString("data");
                            editCarNote = true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    dismissDialog();
                }
            }
        });
    }

    /**
     * The user is checked again because this runs asynchronously after both uploads. It sends the
     * user id, the plate and both server paths.
     */
    private void commitData() {
        User user = DRApplication.getInstance().getUser_2();
        if (user == null) {
            showShortToast(getString(R.string.unsign_str));
            return;
        }
        NetworkRequest.getInstance().carSubmit(user.id, carNo, carPath, carNotePath, new retrofit.Callback<BaseObjectType>() {
            @Override
            public void success(BaseObjectType baseObjectType, Response response) {
                if (baseObjectType != null) {
                    showShortToast(baseObjectType.message);
                    // A non-zero status shows the server's message but keeps the screen open so
                    // the user can retry.
                    if (baseObjectType.status == 0) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                showShortToast("添加失败，请检查网络");
            }
        });
    }

    private void carUpdate() {
        // A new path is sent only for an image whose replacement upload succeeded on this screen;
        // otherwise an empty string goes in its place.
        NetworkRequest.getInstance().carUpdate(carID, carNo, editCar ? carPath : "", editCarNote ? carNotePath : "", new retrofit.Callback<BaseObjectType>() {
            @Override
            public void success(BaseObjectType baseObjectType, Response response) {
                if (baseObjectType != null) {
                    showShortToast(baseObjectType.message);
                    if (baseObjectType.status == 0) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                showShortToast("编辑失败，请检查网络");
            }
        });
    }
}
