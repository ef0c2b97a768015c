/*
 * Form for posting a new flea-market item with a title, a description, a price and one photo. A
 * placeholder image in photoLayout opens MultiImageSelectorActivity with request code 200. The
 * result keeps the first chosen path in path and shows it as a thumbnail. Submit checks the
 * fields, asks for confirmation, then uploadImage compresses and posts the photo. The file name
 * the server returns is sent with the form values to createProduct, which sets RESULT_OK and
 * finishes on status 0. The photo upload always comes first, and the product is created only from
 * its success callback.
 */
package com.wellatec.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wellatec.network.Host;
import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.dialog.ExitDialog;
import com.wellatec.model.User;
import com.wellatec.net.APIManager;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.wellatec.utils.FileUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.utils.multi_image_selector.MultiImageSelectorActivity;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 功能描述：我的商品编辑
 */
public class MyMarketEditActivity extends HeaderActivity {

    private EditText titleView;
    private EditText discriptionView;
    private EditText priceView;
    private LinearLayout photoLayout;
    /**
     * Local path of the chosen photo; it stays null until a selection returns, which blocks
     * submission.
     */
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_market_edit);

        initView();
        addFirstView();
    }

    private void initView() {

        photoLayout = (LinearLayout) findViewById(R.id.edit_image_lt);
        titleView = (EditText) findViewById(R.id.my_market_edit_title_et);
        discriptionView = (EditText) findViewById(R.id.my_market_edit_discription_et);
        priceView = (EditText) findViewById(R.id.my_market_edit_price_et);

        // The activity itself is the listener; the submit button is handled by the edit_commit_btn
        // case of performClick.
        findViewById(R.id.edit_commit_btn).setOnClickListener(this);

    }

    @Override
    protected void onStart() {
        super.onStart();

        // 初始化头部样式
        initHeaderStyle(HeaderStyle.LEFT, getString(R.string.title_upload_market));
    }

    /**
     * Clears the strip and adds a single 180×180 add icon whose tap opens the picker.
     */
    private void addFirstView() {

        photoLayout.removeAllViews();

        ImageView img = new ImageView(this);
        img.setLayoutParams(new ViewGroup.LayoutParams(180, 180));
        img.setPadding(10, 5, 0, 5);
        img.setImageResource(R.mipmap.add_icon);
        img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePhoto();
            }
        });
        photoLayout.addView(img);
    }

    /**
     * 从相册获取图片
     */
    private void choosePhoto() {
        // Allows camera capture, up to 6 images, select mode 0; request code 200 is matched in
        // onActivityResult.
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", true);
        // 最大图片选择数量
        intent.putExtra("max_select_count", 6);
        // 设置选择模式
        intent.putExtra("select_count_mode", 0);
        // 呼叫Activity
        startActivityForResult(intent, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The strip is cleared before the list is checked, so with a null or empty list it stays
        // empty and path keeps its earlier value.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            // 获取返回的图片列表
            List<String> paths = data.getStringArrayListExtra("select_result");

            photoLayout.removeAllViews();

            // Only the first path is kept, e.g. choosing three photos shows and uploads only
            // paths.get(0).
            if (paths != null && paths != null && paths.size() > 0) {
                // 保存图片地址
                path = paths.get(0);
                // 显示到列表中
                ImageView img = new ImageView(this);
                img.setPadding(10, 0, 0, 0);
                img.setLayoutParams(new ViewGroup.LayoutParams(180, 180));
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Tapping the thumbnail reopens the picker so the photo can be replaced.
                img.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        choosePhoto();
                    }
                });
                // 显示图片
                File file = new File(path);
                // Decoded from the local file, resized to 180×180 and centre-cropped to match the
                // view, with default_error shown until it loads.
                Picasso.with(this).load(file).placeholder(R.drawable.default_error)
                        .resize(180, 180)
                        .centerCrop().into(img);
                photoLayout.addView(img);
            }

        }
    }

    @Override
    protected void performClick(View v) {
        super.performClick(v);
        switch (v.getId()) {

            // Checks title, description, price and photo in that order; the first empty one shows
            // its tip and break leaves without the dialog.
            case R.id.edit_commit_btn:
                // 先上传图片,上传图片成功后,通知上传商品

                // 判断是否填写了必要的信息
                if (TextUtils.isEmpty(titleView.getText().toString())) {
                    // 没有填写商品标题
                    showShortToast(getString(R.string.tips_input_flea_title));
                    break;
                }
                if (TextUtils.isEmpty(discriptionView.getText().toString())) {
                    // 没有填写商品描述
                    showShortToast(getString(R.string.tips_input_flea_content));
                    break;
                }
                if (TextUtils.isEmpty(priceView.getText().toString())) {
                    // 没有填写价格
                    showShortToast(getString(R.string.tips_input_flea_price));
                    break;
                }
                if (TextUtils.isEmpty(path)) {
                    // 没有添加商品图片
                    showShortToast(getString(R.string.tips_select_flea_image));
                    break;
                }

                // 数据准备完成,检查是否需要提交;提交就先上传图片到服务器
                ExitDialog dialog = new ExitDialog(this);
                // Nothing is sent until the user confirms; the confirm action starts the upload
                // chain.
                dialog.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 上传图片
                        uploadImage(path);
                    }
                });
                dialog.show(getString(R.string.tips_flea_commit_dialog));

                break;
            default:
                break;
        }
    }

    private void uploadImage(String path) {
        // 先压缩图片
        File fileImage = new File(FileUtil.compressFileImage(path));
        // The compressed copy, not the original, is uploaded; if that file does not exist no
        // request is made.
        if (fileImage != null && fileImage.exists()) {
            // 上传图片
            RequestParams params = new RequestParams();
            // Multipart upload to Host.upload() with type 0 and the file; a FileNotFoundException
            // is printed and the post still runs.
            params.put("type", 0);
            try {
                params.put("file", fileImage);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            APIManager.getInstance(this).post(Host.upload(), params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

                }

                @Override
                public void onSuccess(int arg0, Header[] arg1, String arg2) {
                    try {
                        // Expects a JSON body whose "data" field holds the stored file name; a
                        // JSONException such as a missing field is printed and stops the chain.
                        JSONObject json = new JSONObject(arg2);
                        if (json != null) {
                            // The field text is read now, after the upload, so edits made while
                            // uploading are included.
                            String fileName = json.getString("data");
                            if (!TextUtils.isEmpty(fileName)) {
                                // 3、直接调用上传商品接口
                                String name = titleView.getText().toString();
                                String description = discriptionView.getText().toString();
                                String price = priceView.getText().toString();

                                createProduct(name, description, fileName, price);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }
    }

    /**
     * 功能描述：我的跳蚤市场商品上传
     *
     * @param productName     商品名称
     * @param productDescript 商品描述
     * @param imgUrl          商品的图片路径
     * @param productPrice    商品价格
     */
    private void createProduct(String productName, String productDescript, String imgUrl, String productPrice) {

        // With no user logged in, nothing is sent and no message is shown.
        User user = DRApplication.getInstance().getUser_2();
        if (user != null) {
            // The price goes as the entered string; a network failure shows a retry toast, a
            // non-null response shows its message, and status 0 closes with RESULT_OK.
            NetworkRequest.getInstance().createProduct(user.id, productName, productDescript, imgUrl, productPrice, new Callback<BaseObjectType>() {
                @Override
                public void failure(RetrofitError arg0) {
                    showShortToast("Failed to submit the product, please try again.");
                }

                @Override
                public void success(BaseObjectType object, Response arg1) {
                    if (object != null) {
                        showShortToast(object.message);
                        if (object.status == 0) {
                            // 上传商品信息给服务器成功;返回结果界面,并且刷新商品信息
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }
            });
        }

    }
}
