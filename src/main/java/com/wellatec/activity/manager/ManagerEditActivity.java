/*
 * Complaint form with type, place and text fields, a share checkbox and up to six picked photos.
 * On submit, any picked photos are compressed and uploaded first, and the server's data string
 * becomes the image reference. The form is then posted through suggestSubmit, which finishes with
 * RESULT_OK when the status is 0. Without photos the form goes straight to suggestSubmit with an
 * empty image string. Field checks run in commitSuggest, so with photos they happen only after the
 * upload succeeds. The photo row is rebuilt from the picker result each time, with a plus tile
 * while fewer than six are chosen.
 */
package com.wellatec.activity.manager;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.wellatec.network.Host;
import com.wellatec.R;
import com.wellatec.activity.TextHeaderActivity;
import com.wellatec.model.User;
import com.wellatec.net.APIManager;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.wellatec.utils.AppUtils;
import com.wellatec.utils.FileUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utils.multi_image_selector.MultiImageSelectorActivity;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 小区服务
 */
public class ManagerEditActivity extends TextHeaderActivity {

    private CheckBox checkBox;
    private EditText contentView, typeView, addressView;
    private LinearLayout photoLayout;
    /**
     * Paths returned by the picker. The field is null until the first pick, and whether it is null
     * decides if submit uploads images.
     */
    private ArrayList<String> paths;
    private boolean isShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_edit);
        initView();
    }

    private void initView() {
        checkBox = (CheckBox) findViewById(R.id.check_box);
        contentView = (EditText) findViewById(R.id.manager_edit_content_et);
        typeView = (EditText) findViewById(R.id.type_et);
        addressView = (EditText) findViewById(R.id.address_et);
        photoLayout = (LinearLayout) findViewById(R.id.manager_edit_image_lt);
        typeView.findFocus();
        typeView.requestFocus();
        addFirstView();
    }

    /**
     * Clears the row and adds the 180 by 180 plus tile that opens the picker.
     */
    private void addFirstView() {
        photoLayout.removeAllViews();
        ImageView item = new ImageView(this);
        item.setLayoutParams(new ViewGroup.LayoutParams(180, 180));
        item.setPadding(10, 5, 0, 5);
        item.setImageResource(R.mipmap.add_icon);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePhoto();
            }
        });
        photoLayout.addView(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        initHeaderStyle(HeaderStyle.BOTH, "我要投诉");
        setRightText("提交");
    }

    @Override
    protected void onRightClick(View view) {
        super.onRightClick(view);
        AppUtils.closeSoftInputFromWindow(this, contentView);
        // With photos, commitData runs later from the upload callback; without photos, it runs now
        // with an empty image string.
        if (paths != null) {
            uploadImages(paths);
        } else {
            commitData("");
        }
    }

    private void choosePhoto() {
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        // Allows up to six images and preselects the current paths, so a second pick edits the
        // earlier choice.
        intent.putExtra("max_select_count", 6);
        intent.putExtra("select_count_mode", 1);
        intent.putStringArrayListExtra("default_list", paths);
        startActivityForResult(intent, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 && resultCode == RESULT_OK) {
            // The new list replaces the previous one entirely.
            paths = data.getStringArrayListExtra("select_result");
            photoLayout.removeAllViews();
            if (paths != null) {
                // addFirstView clears the layout itself, so it must run before the thumbnails are
                // added. With six picks the plus tile is left out, and tapping a thumbnail reopens
                // the picker instead.
                if (paths.size() < 6) {
                    addFirstView();
                }
                for (String str : paths) {
                    ImageView view = new ImageView(this);
                    view.setPadding(10, 0, 0, 0);
                    view.setLayoutParams(new ViewGroup.LayoutParams(180, 180));
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ImageLoader.getInstance().displayImage("file://" + str, view);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            choosePhoto();
                        }
                    });
                    photoLayout.addView(view);
                }
            }
        }
    }

    private void commitData(String images) {
        commitSuggest(images);
    }

    private void commitSuggest(String images) {
        // Checks run in order: signed-in user, type, place, text. The first failure shows its
        // toast and nothing is sent.
        User user = DRApplication.getInstance().getUser_2();
        if (user == null) {
            Toast.makeText(this, getString(R.string.unsign_str), Toast.LENGTH_SHORT).show();
            return;
        }
        String type = typeView.getText().toString();
        if (TextUtils.isEmpty(type)) {
            showShortToast("投诉类型不能为空");
            return;
        }
        String address = addressView.getText().toString();
        if (TextUtils.isEmpty(address)) {
            showShortToast("地点不能为空");
            return;
        }
        String text = contentView.getText().toString();
        if (TextUtils.isEmpty(text)) {
            showShortToast(getString(R.string.tips_complaint_content));
            return;
        }
        // The checkbox state is sent with the form, and the server message is shown whatever the
        // status.
        NetworkRequest.getInstance().suggestSubmit(user.id, type, address, text, images,
                checkBox.isChecked(), new Callback<BaseObjectType>() {
                    @Override
                    public void success(BaseObjectType baseObjectType, Response response) {
                        if (baseObjectType != null) {
                            showShortToast(baseObjectType.message);
                            // Only status 0 counts as success and closes the screen with
                            // RESULT_OK.
                            if (baseObjectType.status == 0) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        showShortToast("提交失败，请检查网络后重试");
                    }
                });
    }

    private void uploadImages(List<String> paths) {
        RequestParams requestParams = new RequestParams();
        try {
            int file_num = paths.size();
            // sb gets one 0 per image, separated by commas, in step with the files array; three
            // images give 0,0,0.
            StringBuffer sb = new StringBuffer();
            File[] files = new File[file_num];
            for (int i = 0; i < file_num; i++) {
                String path = this.paths.get(i);
                //压缩图片
				File compressFile = new File(
						FileUtil.compressFileImage(path));
                sb.append("0");// 图片类型：0表示图片
                if (i != file_num - 1) {
                    sb.append(",");
                }
                files[i] = compressFile;
            }
            requestParams.put("type", sb.toString());
            requestParams.put("file", files);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            showShortToast("图片读取失败，请重新选择");
            return;
        }
        // The progress dialog is dismissed in both the failure and success callbacks.
        showDialog(this);
        APIManager.getInstance(this).post(Host.upload(),
                requestParams, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        dismissDialog();
                        showShortToast("图片上传失败，请重试");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            if (jsonObject != null) {
                                // data holds the uploaded image reference for suggestSubmit. An
                                // empty value ends the flow without a submit, and a missing key
                                // throws JSONException, which shows the failure toast.
                                String image = jsonObject.getString("data");
                                if (!TextUtils.isEmpty(image)) {
                                    commitData(image);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showShortToast("图片上传失败，请重试");
                        } finally {
                            // Closes the dialog whether or not parsing succeeded.
                            dismissDialog();
                        }
                    }
                });
    }
}
