/*
 * Runs a form for requesting a timed blessing display. The user picks a name, a start and an end
 * time, and either a text, picture and music mix or a single video. onCreate builds the form and
 * fetches a rate table. Checkbox and radio changes rebuild the content panel and call setPrice,
 * which multiplies the per-minute rate by the minutes between the two times. commit validates the
 * form, then submits at once in mix mode; in video mode it uploads the video first, and the upload
 * callback submits with the path the server returns. Picture and music paths come from upload
 * callbacks or cloud picks and are kept in shared fields until submission.
 */
package com.wellatec.activity.device.technology;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.activity.InputTextActivity;
import com.wellatec.dialog.PhoneSettingDialog;
import com.wellatec.model.Price;
import com.wellatec.model.User;
import com.wellatec.net.APIManager;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.Host;
import com.wellatec.network.NetworkRequest;
import com.wellatec.utils.PathUtil;
import com.wellatec.utils.TimeFormate;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utils.multi_image_selector.MultiImageSelectorActivity;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Also serves as the listener for the mode radio group; clicks on views registered with this
 * arrive in performClick.
 */
public class ApplyBlessActivity extends HeaderActivity implements RadioGroup.OnCheckedChangeListener {

    private EditText contentView;
    private TextView nameView;
    private RadioGroup rg_bless_glory;
    private String startTime;
    /**
     * Set to true when the picture comes from a cloud pick rather than a local upload.
     */
    private boolean imageCloud;
    private boolean musicCloud;
    private LinearLayout applyLayout;
    private View view;
    private LinearLayout videoLayout;
    /**
     * Local video path; it is only uploaded when commit runs.
     */
    private String videoPath;
    private String imagePath;
    /**
     * Local music path; upload starts as soon as it is picked.
     */
    private String musicPath;
    /**
     * Server-side music path, filled by an upload callback or a cloud pick, and sent on submission
     * when the music box is checked.
     */
    private String commitMusicPath;
    /**
     * Server-side picture path, filled the same way as the music one.
     */
    private String commitImagePath;
    private CheckBox textCB;
    private CheckBox pictureCB;
    private CheckBox musicCB;
    private TextView priceView;

    /**
     * Codes 100 (name input) and 200 (image selector) are used as literals next to these.
     */
    protected static final int REQUEST_CODE_VIDEO = 2;
    protected static final int REQUEST_CODE_MUSIC = 3;
    protected static final int REQUEST_CODE_CLOUD_MUSIC = 4;
    protected static final int REQUEST_CODE_CLOUD_PICTURE = 5;
    private ImageView videoChooseView;
    private ImageView photoChooseView;
    private List<String> paths;
    private ImageView musicView;

    /**
     * 0 in text/picture/music mode and 2 in video mode; commitData turns 0 into the flag 1 and
     * anything else into 0.
     */
    private int dataType;
    /**
     * Null until loadPrice succeeds, and setPrice does nothing while it is null.
     */
    private Price typePrice;
    private String endTime;
    private TextView dateView;
    private TimePickerDialog timePickerDialog;
    private DatePickerDialog datePickerDialog;
    /**
     * Pads to two digits, so 7 becomes "07"; this keeps picked times in the "yyyy-MM-dd HH:mm"
     * shape that setPrice parses.
     */
    private DecimalFormat format = new DecimalFormat("00");
    private ImageView musicChooseView;
    private String price = "0";
    /**
     * Set by setPrice and sent as a string by commitData.
     */
    private float totalPrice;
    private TextView endDateView;

    private View musicLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews runs before loadPrice because the price callback calls setPrice, which reads
        // the checkboxes and date views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_bless_activity);

        initViews();

        loadPrice();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, so a cancelled pick leaves every field as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CLOUD_MUSIC) {
                musicCloud = true;
                // Cloud picks return a path that is already on the server, so it goes straight
                // into the commit field with no upload.
                commitMusicPath = data.getStringExtra("path");
                musicChooseView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.app_panel_video_icon));
            } else if (requestCode == REQUEST_CODE_CLOUD_PICTURE) {
                commitImagePath = data.getStringExtra("path");
                imageCloud = true;
                // The relative cloud path is joined to the Host.images() prefix to build the URL
                // shown in the preview.
                ImageLoader.getInstance().displayImage(Host.images() + commitImagePath, photoChooseView);
            } else if (requestCode == 100) {
                // Code 100 comes from the name pane; "extra_key" carries the edited name.
                nameView.setText(data.getStringExtra("extra_key"));
            } else if (requestCode == 200) {
                if (resultCode == RESULT_OK) {
                    // Code 200 comes from choosePhoto, which allows one image, so paths.get(0) is
                    // the only pick. Uploading it as type 0 later stores the server path in
                    // commitImagePath.
                    paths = data.getStringArrayListExtra("select_result");

                    // 显示选择图片
                    if (paths != null) {
                        for (String path : paths) {
                            ImageLoader.getInstance().displayImage("file://" + path, photoChooseView);
                        }
                        uploadFile(0, paths.get(0));
                    }
                }
            } else if (requestCode == REQUEST_CODE_MUSIC) {
                musicPath = data.getStringExtra("path");
                musicChooseView.setImageResource(R.mipmap.music_default_icon);

                // 显示视频缩略图
                File file = new File(PathUtil.getInstance().getImagePath(), "thvideo" + System.currentTimeMillis());
                FileOutputStream fos = null;
                try {
                    if (!file.getParentFile().exists())
                        file.getParentFile().mkdirs();
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(musicPath, 3);
                    // Falls back to the bundled music icon when no frame can be extracted.
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.music_default_icon);
                    }
                    fos = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    musicChooseView.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                            fos = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Type 1 upload; its success callback fills commitMusicPath.
                uploadFile(1, musicPath);
            } else if (requestCode == REQUEST_CODE_VIDEO) {
                // Only the preview is built here; the video itself is uploaded by commit.
                videoPath = data.getStringExtra("path");
                videoChooseView.setImageResource(R.mipmap.app_panel_video_icon);

                // 显示视频缩略图
                File file = new File(PathUtil.getInstance().getImagePath(), "thvideo" + System.currentTimeMillis());
                FileOutputStream fos = null;
                try {
                    if (!file.getParentFile().exists())
                        file.getParentFile().mkdirs();
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, 3);
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.app_panel_video_icon);
                    }
                    fos = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    videoChooseView.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                            fos = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the fixed views and wires click and check handlers. initImageApply clears applyLayout
     * and inflates a fresh panel, so the content fields always refer to the current panel.
     */
    private void initViews() {

        repeatCheckBox = (CheckBox) findViewById(R.id.repeat_cb);
        dateView = (TextView) findViewById(R.id.apply_bless_date_tv);
        endDateView = (TextView) findViewById(R.id.apply_bless_end_date_tv);

        dateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);

        nameView = (TextView) findViewById(R.id.name);
        priceView = (TextView) findViewById(R.id.price_tv);
        findViewById(R.id.name_pane).setOnClickListener(this);
        findViewById(R.id.tv_commit_ab).setOnClickListener(this);
        applyLayout = (LinearLayout) findViewById(R.id.ll_apply_type);
        rg_bless_glory = (RadioGroup) findViewById(R.id.rg_bless_glory);

        // The default mode is checked before the listener is attached, so it does not trigger
        // onCheckedChanged.
        rg_bless_glory.check(R.id.rb_bless_glory_one);
        view = LayoutInflater.from(this).inflate(R.layout.apply_bless_picture_music, null);
        applyLayout.addView(view);
        rg_bless_glory.setOnCheckedChangeListener(this);

        initImageApply();

        // Prefills the name from the signed-in user when there is one.
        User user = DRApplication.getInstance().getUser_2();
        if (null != user) {
            nameView.setText(user.name);
        }

        textCB = (CheckBox) findViewById(R.id.text_cb);
        pictureCB = (CheckBox) findViewById(R.id.picture_cb);
        musicCB = (CheckBox) findViewById(R.id.music_cb);

        // Each box shows or hides its section in the current panel and reprices, so the price
        // follows the checked parts.
        textCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                view.findViewById(R.id.text_lt).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                setPrice();
            }
        });
        pictureCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                view.findViewById(R.id.picture_lt).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                setPrice();
            }
        });
        musicCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                view.findViewById(R.id.musit_lt).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                setPrice();
            }
        });
    }

    /**
     * Mix mode adds the rate of each checked part (type0 text, type1 picture, type2 music), and
     * video mode uses type3 alone. The sum is multiplied by the whole minutes between the start
     * and end strings. Example: text and picture checked with type0 0.5 and type1 1.0 gives 1.5;
     * 10:00 to 10:30 on the same day is 30 minutes, so the label shows "￥45.0". The label is only
     * updated when both times are set.
     */
    private void setPrice() {
        float p = 0;
        if (typePrice != null) {
            if (rg_bless_glory.getCheckedRadioButtonId() == R.id.rb_bless_glory_one) {
                if (textCB.isChecked())
                    p += typePrice.type0;
                if (pictureCB.isChecked())
                    p += typePrice.type1;
                if (musicCB.isChecked())
                    p += typePrice.type2;
            } else {
                p = typePrice.type3;
            }
            String start = dateView.getText().toString();
            if (!TextUtils.isEmpty(start)) {
                String end = endDateView.getText().toString();
                if (!TextUtils.isEmpty(end)) {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    try {
                        // The 60000 divisor turns milliseconds into minutes; both strings carry
                        // whole minutes, so nothing is lost.
                        int min = (int) ((df.parse(end).getTime() - df.parse(start).getTime()) / 60000);
                        totalPrice = min * p;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // On a parse error the label shows the earlier totalPrice.
                    priceView.setText("￥" + totalPrice);
                }
            }
        }
    }

    @Override
    public void performClick(View v) {
        super.performClick(v);
        switch (v.getId()) {
            case R.id.name_pane:
                Intent intent = new Intent(this, InputTextActivity.class);
                intent.putExtra("default_text", nameView.getText().toString());
                intent.putExtra("input_type", 1);
                intent.putExtra("length", 10);
                // The result comes back in onActivityResult under code 100.
                startActivityForResult(intent, 100);
                break;

            case R.id.apply_bless_date_tv:
                // 0 edits the start time and 1 the end time; the chosen value is passed through to
                // the time picker.
                showDatePickerDialog(0);
                break;
            case R.id.apply_bless_end_date_tv:
                showDatePickerDialog(1);
                break;
            case R.id.tv_commit_ab:
                commit();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        initHeaderStyle(HeaderActivity.HeaderStyle.LEFT, getString(R.string.title_applly_bless));
    }

    /**
     * Switching to the first option rebuilds the mix panel, shows the checkbox row and clears the
     * boxes. Switching to video builds the video panel and hides that row. Both cases reprice for
     * the new mode.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        switch (id) {
            case R.id.rb_bless_glory_one:
                initImageApply();
                findViewById(R.id.rb_bless_glory_one_lt).setVisibility(View.VISIBLE);
                // Only boxes that were checked fire their listeners when cleared; the fresh panel
                // already has all sections hidden.
                resetGloryOneView();
                setPrice();
                break;
            case R.id.rb_bless_glory_three:
                initVideoApply();
                findViewById(R.id.rb_bless_glory_one_lt).setVisibility(View.GONE);
                setPrice();
                break;
        }
    }

    private void resetGloryOneView() {
        textCB.setChecked(false);
        pictureCB.setChecked(false);
        musicCB.setChecked(false);
    }

    /**
     * Switches to mix mode by replacing the panel and pointing contentView, photoChooseView and
     * musicChooseView at the new views. The choosers open showChooseDialog with 0 for picture and
     * 1 for music.
     */
    private void initImageApply() {
        dataType = 0;
        applyLayout.removeAllViews();
        view = LayoutInflater.from(this).inflate(R.layout.apply_bless_picture_music, null);

        // 内容
        contentView = (EditText) view.findViewById(R.id.apply_less_content_et);

        // 音频缩略图
        musicView = (ImageView) view.findViewById(R.id.music_thumb_iv);

        // 编辑照片按钮
        photoChooseView = (ImageView) view.findViewById(R.id.photo_add_iv);
        photoChooseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChooseDialog(0);
            }
        });

        // 选择音乐
        musicChooseView = (ImageView) view.findViewById(R.id.music_choose_iv);

        musicLayout = view.findViewById(R.id.music_lt);
        musicLayout.setVisibility(View.GONE);


        musicChooseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChooseDialog(1);
            }
        });

        // 删除音频
        view.findViewById(R.id.music_delete_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears both the local and the server path, so commit asks for music again while
                // the music box is checked.
                musicPath = null;
                commitMusicPath = null;
                musicLayout.setVisibility(View.GONE);
            }});

        // All sections start hidden and only appear when their checkbox is checked.
        view.findViewById(R.id.text_lt).setVisibility(View.GONE);
        view.findViewById(R.id.picture_lt).setVisibility(View.GONE);
        view.findViewById(R.id.musit_lt).setVisibility(View.GONE);

        applyLayout.addView(view);
    }

    /**
     * Switches to video mode; the chooser opens ImageGridActivity with type 1, and the result
     * returns under REQUEST_CODE_VIDEO.
     */
    private void initVideoApply() {
        dataType = 2;
        applyLayout.removeAllViews();
        view = LayoutInflater.from(ApplyBlessActivity.this).inflate(R.layout.apply_bless_video, null);

        videoLayout = (LinearLayout) view.findViewById(R.id.manager_edit_video_lt);
        videoChooseView = (ImageView) view.findViewById(R.id.video_choose_iv);

        videoChooseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent videoIntent = new Intent(ApplyBlessActivity.this, ImageGridActivity.class);
                videoIntent.putExtra("type", 1);
                startActivityForResult(videoIntent, REQUEST_CODE_VIDEO);
            }
        });
        applyLayout.addView(view);
    }

    /**
     * Checks run in a fixed order: name, start present and valid, end valid, start and end order,
     * then the content of the mode. Each failure shows a toast and stops. Mix mode needs at least
     * one checked part, and each checked part needs text or a server path.
     */
    private void commit() {
        String name = nameView.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showShortToast(getString(R.string.tips_applly_name));
            return;
        } else {
            String time = dateView.getText().toString();
            if (TextUtils.isEmpty(time)) {
                showShortToast(getString(R.string.tips_play_time_str));
                return;
            } else {
                if (!TimeFormate.checkTime(time)) {
                    showShortToast(getString(R.string.tips_invalid_time_str));
                    return;
                }
            }
            String end = endDateView.getText().toString();
            if (!TimeFormate.checkTime(end)) {
                showShortToast("结束时间无效");
                return;
            }
            if (!TimeFormate.checkTime(time, end)) {
                showShortToast("播放时间不能大于结束时间");
                return;
            }

            if (dataType == 0) {
                if (textCB.isChecked() || pictureCB.isChecked() || musicCB.isChecked()) {
                    if (textCB.isChecked()) {
                        String content = contentView.getText().toString();
                        if (TextUtils.isEmpty(content)) {
                            showShortToast(getString(R.string.tips_applly_content));
                            return;
                        }
                    }

                    if (pictureCB.isChecked()) {
                        if (TextUtils.isEmpty(commitImagePath)) {
                            showShortToast(getString(R.string.tips_choose_picture));
                            return;
                        }
                    }

                    if (musicCB.isChecked()) {
                        if (TextUtils.isEmpty(commitMusicPath)) {
                            showShortToast(getString(R.string.tips_choose_music));
                            return;
                        }
                    }
                    // The empty string is ignored in mix mode, because commitData only reads img
                    // for video.
                    commitData("");
                } else {
                    showShortToast("文字、图片、音频至少选择一项");
                    return;
                }
            } else {
                if (TextUtils.isEmpty(videoPath)) {
                    showShortToast("请选择视频文件");
                    return;
                }
                // The submission happens in the upload success callback, using the server path of
                // the video.
                uploadFile(2, videoPath);
            }
        }
    }

    /**
     * Single-select picker with a camera option; its result returns under code 200.
     */
    private void choosePhoto() {
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", true);
        // 最大图片选择数量
        intent.putExtra("max_select_count", 1);
        // 设置模式 (单选)
        intent.putExtra("select_count_mode", 0);
        startActivityForResult(intent, 200);
    }

    /**
     * Types: 0 picture, 1 music, 2 video. Posts the file with a progress dialog and reads the
     * server path from the "data" field of the JSON reply. Types 0 and 1 store that path, and type
     * 2 submits with it. A path with no file behind it returns with no request and no message.
     */
    private void uploadFile(final int type, String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            RequestParams params = new RequestParams();
            params.put("type", type);
            try {
                params.put("file", file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // onFinish runs after either success or failure, so the dialog is always dismissed.
            showDialog(this);
            APIManager.getInstance(this).post(Host.upload(), params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    try {
                        JSONObject object = new JSONObject(s);
                        if (null != object) {
                            // A reply without "data" throws JSONException and only logs it, so no
                            // path is stored and no video is submitted.
                            String img = object.getString("data");
                            if (type == 0) {
                                commitImagePath = img;
                            } else if (type == 1) {
                                commitMusicPath = img;
                            }
                            if (type == 2) {
                                commitData(img);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    showShortToast("上传失败");
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissDialog();
                }
            });
        }
    }

    /**
     * Rechecks the user, name and text, since the upload callback can reach here after the form
     * has changed. It sends image and music paths only for checked parts, and the video path only
     * in video mode. The screen closes only when the reply has status 0; the server message is
     * always shown.
     */
    private void commitData(String img) {
        User user = DRApplication.getInstance().getUser_2();
        if (null == user) {
            showShortToast(getString(R.string.unsign_str));
            return;
        } else {
            String name = nameView.getText().toString();
            if (TextUtils.isEmpty(name)) {
                showShortToast(getString(R.string.tips_applly_name));
                return;
            }
            String content = null;
            if (dataType == 0) {
                if (textCB.isChecked() || pictureCB.isChecked() || musicCB.isChecked()) {
                    if (textCB.isChecked()) {
                        content = contentView.getText().toString();
                        if (TextUtils.isEmpty(content)) {
                            showShortToast(getString(R.string.tips_applly_content));
                            return;
                        }
                    }
                } else {
                    showShortToast("文字、图片、音频至少选择一项");
                    return;
                }
            }

            String start = dateView.getText().toString();
            String end = endDateView.getText().toString();
            String image = null;
            String music = null;
            String vide = null;
            if (dataType == 0) {
                // A path from an earlier pick stays in the field, but it is sent as null once its
                // box is unchecked.
                image = pictureCB.isChecked() ? commitImagePath : null;
                music = musicCB.isChecked() ? commitMusicPath : null;
            } else {
                vide = img;
            }
            NetworkRequest.getInstance().blessSubmit(user.id, name, start, end, totalPrice + "", dataType == 0 ? 1 : 0, content, image, music, vide, repeatCheckBox.isChecked(), new Callback<BaseObjectType>() {
                @Override
                public void success(BaseObjectType baseObjectType, Response response) {

                    if (null != baseObjectType) {
                        showShortToast(baseObjectType.message);
                        if (baseObjectType.status == 0)
                            finish();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    showShortToast("提交失败");
                }
            });
        }
    }

    /**
     * Its checked state is passed as a boolean to blessSubmit.
     */
    private CheckBox repeatCheckBox;

    /**
     * type 1 chooses music and anything else chooses a picture. The select_phone option opens
     * CloudResourceActivity, whose results use the cloud codes. The takepicture option opens
     * ImageGridActivity with type 2 for music, or choosePhoto for pictures.
     */
    private void showChooseDialog(final int type) {
        PhoneSettingDialog phoneSettingDialog = new PhoneSettingDialog(this, R.style.dialog);
        phoneSettingDialog.setOnclickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.select_phone:
                        if (type == 1) {
                            Intent intentAlbum = new Intent(ApplyBlessActivity.this, CloudResourceActivity.class);
                            intentAlbum.putExtra("type", 1);
                            startActivityForResult(intentAlbum, REQUEST_CODE_CLOUD_MUSIC);
                        } else {
                            Intent intentAlbum = new Intent(ApplyBlessActivity.this, CloudResourceActivity.class);
                            intentAlbum.putExtra("type", 0);
                            startActivityForResult(intentAlbum, REQUEST_CODE_CLOUD_PICTURE);
                        }
                        break;
                    case R.id.takepicture:
                        if (type == 1) {
                            Intent intent = new Intent(ApplyBlessActivity.this, ImageGridActivity.class);
                            intent.putExtra("type", 2);
                            startActivityForResult(intent, REQUEST_CODE_MUSIC);
                        } else {
                            choosePhoto();
                        }
                        break;
                }
            }
        });

        phoneSettingDialog.showDialog(type);
    }

    /**
     * Needs a signed-in user, because the community id comes from the user. On failure typePrice
     * stays null and no price is ever shown.
     */
    private void loadPrice() {
        User user = DRApplication.getInstance().getUser_2();
        if (user != null) {
            NetworkRequest.getInstance().getTypePrice(0, user.getCommunityId(), new Callback<BaseObjectType<Price>>() {
                @Override
                public void success(BaseObjectType<Price> priceBaseObjectType, Response response) {
                    if (priceBaseObjectType != null) {
                        typePrice = priceBaseObjectType.getObject();
                        setPrice();
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    /**
     * Opens on today's date. monthOfYear is zero-based, so 2 with day 5 becomes "-03-05" after +1
     * and padding. The date string is then handed to the time picker.
     */
    private void showDatePickerDialog(final int type) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String date = year + "-" + format.format(monthOfYear + 1) + "-" + format.format(dayOfMonth);
                showTimePickerDialog(date, type);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }


    /**
     * Appends "HH:mm", so 9 and 5 give "09:05", producing the "yyyy-MM-dd HH:mm" form. Times
     * rejected by the one-argument checkTime are refused. A new start is checked against the
     * existing end and a new end against the existing start. A rejected pick leaves the field
     * unchanged.
     */
    private void showTimePickerDialog(final String date, final int type) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String time = format.format(hourOfDay) + ":" + format.format(minute);
                time = date + " " + time;
                if (TimeFormate.checkTime(time)) {
                    String start = dateView.getText().toString();
                    String end = endDateView.getText().toString();
                    if (type == 0) {
                        if (!TextUtils.isEmpty(end)) {
                            if(!TimeFormate.checkTime(time, end)) {
                                showShortToast("播放时间不能大于结束时间");
                                return;
                            }
                        }
                        dateView.setText(time);
                    } else {
                        if (!TextUtils.isEmpty(start)) {
                            if(!TimeFormate.checkTime(start, time)) {
                                showShortToast("结束时间不能小于播放时间");
                                return;
                            }
                        }
                        endDateView.setText(time);
                    }
                    // recalculate once both times are set, including the one just picked
                    if(!TextUtils.isEmpty(dateView.getText()) && !TextUtils.isEmpty(endDateView.getText()))
                        setPrice();
                    // Both dialog references are dropped once a time is accepted.
                    if (null != datePickerDialog) {
                        datePickerDialog = null;
                    }
                    if (null != timePickerDialog) {
                        timePickerDialog = null;
                    }
                } else {
                    showShortToast("选择的时间不能小于当前时间");
                    return;
                }
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        timePickerDialog.show();
    }
}
