/*
 * Lets the user write a neighbourhood post with a title, details and up to six photos, and submit
 * it. The incoming "type" sets the category; type 3 instead shows a radio group for choosing the
 * category and opens the photo picker at once. Submitting checks the text, then either calls
 * commitData directly or first uploads the compressed photos and passes the image string the
 * server returns into commitData. The paths field holds the current photo selection and is shared
 * by the picker, the thumbnail strip and the upload. A successful submit ends with RESULT_OK so
 * the calling list reloads.
 */
package com.wellatec.activity.neighborhood;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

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

public class NeighborhoodReleaseActivity extends TextHeaderActivity {

    private EditText titleView;
    private EditText contentView;
    private LinearLayout photoLayout;

    /**
     * Current photo selection as file paths. It is null until the picker first returns, and each
     * picker result replaces it whole.
     */
    private ArrayList<String> paths;
    /**
     * Category that is actually submitted; the radio group can change it.
     */
    private int type;
    /**
     * The category as launched, used only for the header title, because type is overwritten for
     * type 3.
     */
    private int releaseType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neighborhood_release);
        type = getIntent().getIntExtra("type", 0);
        releaseType = type;
        initView();
        // type 3: the user picks the category here
        if (type == 3) {
            type = 0;
            findViewById(R.id.type_lt).setVisibility(View.VISIBLE);
            RadioGroup typeGroup = (RadioGroup) findViewById(R.id.type_rg);
            typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    if (i == R.id.type_rb_one) {
                        type = 0;
                    } else if (i == R.id.type_rb_two) {
                        type = 1;
                    } else {
                        type = 2;
                    }
                }
            });
            // Checking the first button fires the listener, which sets type 0 again, so the
            // selection and the field agree from the start.
            typeGroup.check(R.id.type_rb_one);
            // The picker opens immediately only on this path; for a fixed category it waits for a
            // tap on the add tile.
            choosePhoto();
        }
    }

    private void initView() {
        titleView = (EditText) findViewById(R.id.title_et);
        contentView = (EditText) findViewById(R.id.content_et);

        photoLayout = (LinearLayout) findViewById(R.id.manager_edit_image_lt);
        addFirstView();
    }

    /**
     * Resets the strip to a single tappable add tile that opens the picker. The same tile is
     * placed first when fewer than six photos are chosen.
     */
    private void addFirstView() {
        photoLayout.removeAllViews();
        ImageView imageView = new ImageView(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(180, 180);
        imageView.setLayoutParams(params);
        int padding = 10;
        imageView.setPadding(padding, padding / 2, 0, padding / 2);
        imageView.setImageResource(R.mipmap.add_icon);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePhoto();
            }
        });
        photoLayout.addView(imageView);
    }

    @Override
    protected void initHeaderView() {
        super.initHeaderView();
        String titile = "发布动态";
        if (releaseType == 0) {
            titile = "活动召集";
        } else if (releaseType == 1) {
            titile = "邻里互帮";
        } else if (releaseType == 2) {
            titile = "其他";
        }
        initHeaderStyle(HeaderStyle.BOTH, titile);
        setRightText("提交");
    }

    private void choosePhoto() {
        // Must match the limit of 6 checked in onActivityResult, which hides the add tile once
        // that many photos are chosen.
        int maxCount = 6;
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // whether show camera
        intent.putExtra("show_camera", true);
        // max select image amount
        intent.putExtra("max_select_count", maxCount);
        // single or multi
        intent.putExtra("select_count_mode", 1);
        // default select images (support array list)
        intent.putStringArrayListExtra("default_list", paths);
        // The current selection is sent as default_list, and onActivityResult replaces paths with
        // whatever list the picker returns.
        startActivityForResult(intent, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 选择照片
            case 200:
                if (resultCode == RESULT_OK) {
                    // The returned list replaces paths entirely. A cancelled picker skips this
                    // branch and keeps the old selection and thumbnails.
                    paths = data.getStringArrayListExtra("select_result");
                    photoLayout.removeAllViews();
                    // A null result leaves the strip empty, without even the add tile.
                    if (null == paths) {
                        return;
                    }
                    // Below the limit the add tile goes first, followed by one 180-pixel thumbnail
                    // per photo. At six photos only thumbnails remain, and tapping any of them
                    // reopens the picker.
                    if (paths.size() < 6) {
                        addFirstView();
                    }
                    for (String path : paths) {
                        ImageView imageView = new ImageView(this);
                        int padding = 10;
                        imageView.setPadding(padding, 0, 0, 0);
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(180, 180);
                        imageView.setLayoutParams(params);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ImageLoader.getInstance().displayImage("file://" + path, imageView);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                choosePhoto();
                            }
                        });
                        photoLayout.addView(imageView);
                    }
                }
                break;
        }
    }

    @Override
    protected void onRightClick(View view) {
        super.onRightClick(view);
        AppUtils.closeSoftInputFromWindow(this, titleView);
        String title = titleView.getText().toString();
        if (TextUtils.isEmpty(title)) {
            showShortToast("标题不能为空");
            return;
        }
        String content = contentView.getText().toString();
        if (TextUtils.isEmpty(content)) {
            showShortToast("详情不能为空");
            return;
        }
        // Posts without photos skip the upload and are submitted with an empty images value.
        if (null == paths || paths.isEmpty()) {
            commitData("");
        } else {
            uploadImage(paths);
        }
    }

    /**
     * Compresses each photo, sends them all in one multipart request to Host.upload(), and on
     * success passes the returned data string into commitData. The progress dialog covers only the
     * upload.
     */
    private void uploadImage(List<String> filePath) {
        RequestParams params = new RequestParams();
        try {
            int size = filePath.size();
            StringBuffer buffer = new StringBuffer();
            File[] files = new File[size];
            for (int i = 0; i < size; i++) {
                // Reads from the paths field; onRightClick passes that same list as filePath, so
                // the two agree.
                String path = paths.get(i);
                File file = new File(FileUtil.compressFileImage(path));
                // One "0" is added per file and the values are joined by commas, so three photos
                // give "0,0,0".
                buffer.append("0");
                if (i != size - 1) {
                    buffer.append(",");
                }
                files[i] = file;
            }
            params.put("type", buffer.toString());
            params.put("file", files);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            showShortToast("图片读取失败");
            return;
        }
        showDialog(this);
        APIManager.getInstance(this).post(Host.upload(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // An upload failure only closes the dialog, so the user stays on the form and can
                // submit again.
                dismissDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (null != jsonObject) {
                        // The response's "data" field is passed on unchanged as the images value.
                        // A missing field throws JSONException and shows the upload-failed toast.
                        String path = jsonObject.getString("data");
                        commitData(path);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showShortToast("图片上传失败");
                } finally {
                    // This runs after commitData has only queued its request, so the dialog closes
                    // before the submit result arrives.
                    dismissDialog();
                }
            }
        });
    }

    private void commitData(String images) {
        // The upload callback also calls this method, so the user and both fields are checked
        // again here rather than relying on the checks in onRightClick.
        User user = DRApplication.getInstance().getUser_2();
        if (null == user) {
            showShortToast(getString(R.string.unsign_str));
            return;
        }
        String title = titleView.getText().toString();
        if (TextUtils.isEmpty(title)) {
            showShortToast("标题不能为空");
            return;
        }
        String content = contentView.getText().toString();
        if (TextUtils.isEmpty(content)) {
            showShortToast("详情不能为空");
            return;
        }
        // Sends type, which for a type-3 launch is the radio choice, not releaseType.
        NetworkRequest.getInstance().dynamicSubmit(user.id, type, title, content,
                images, new Callback<BaseObjectType>() {
                    @Override
                    public void success(BaseObjectType baseObjectType, Response response) {
                        if (null != baseObjectType) {
                            showShortToast(baseObjectType.message);
                            // Only status 0 closes the screen with RESULT_OK. Any other status
                            // shows the server's message and keeps the form open.
                            if (baseObjectType.status == 0) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showShortToast("提交失败");
                    }
                });
    }
}
