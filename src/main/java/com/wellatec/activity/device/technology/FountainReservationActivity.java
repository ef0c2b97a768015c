/*
 * Collects a fountain booking (applicant name, play time, fountain style and optional music) and
 * submits it with the price the server quotes. The music switch drives state that several methods
 * share: checkState picks price code 3 over 2 in loadPrice, and it gates both the music chooser
 * and the upload step. Music comes from a local pick (REQUEST_CODE_MUSIC, then uploadFile, whose
 * reply replaces musicPath) or a cloud url (REQUEST_CODE_MUSIC_CLOND, sent directly), and
 * useCloudResource records which. Each submit path ends in commit, which checks the fields again
 * and posts through NetworkRequest.
 */
package com.wellatec.activity.device.technology;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.activity.InputTextActivity;
import com.wellatec.dialog.PhoneSettingDialog;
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

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FountainReservationActivity extends HeaderActivity implements CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioGroup;

    /**
     * Request code for a url picked in CloudResourceActivity; onActivityResult marks the result as
     * a cloud resource.
     */
    protected static final int REQUEST_CODE_MUSIC_CLOND = 4;

    /**
     * Request code for a local file picked in ImageGridActivity; that path must be uploaded before
     * commit.
     */
    protected static final int REQUEST_CODE_MUSIC = 3;

    private RelativeLayout musicLayout;

    private ImageView musicView;

    private ImageView musicChooseView;

    private TimePickerDialog timePickerDialog;

    private DatePickerDialog datePickerDialog;

    /**
     * Holds a local file path, a cloud url, or the server's "data" string after a successful
     * upload. commit sends it only while the music switch is on.
     */
    private String musicPath;

    private TextView dateView;

    private TextView nameView;

    /**
     * Mirrors the music switch; only onCheckedChanged(CompoundButton, boolean) sets it.
     */
    private boolean checkState;

    private TextView priceView;

    private CheckBox wiperSwitch;

    /**
     * Takes 0, 1 or 2 from the radio group. It stays 0 until the user changes the choice, which
     * matches the romantic button checked in initViews.
     */
    private int fountainType;

    /**
     * Pads to two digits: 3 becomes "03", and 12 stays "12".
     */
    private DecimalFormat format = new DecimalFormat("00");

    /**
     * The last price string from loadPrice, which commit sends as it is. It is "0" until a reply
     * arrives.
     */
    private String price = "0";

    /**
     * True only after a cloud pick; a local pick or the delete button clears it. It decides
     * whether commit runs directly or after an upload.
     */
    private boolean useCloudResource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fountain_reservation_activity);
        initViews();
        // Code 2 is the no-music price, which matches the switch being unchecked in initViews.
        loadPrice(2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 100 is the request code performClick uses for InputTextActivity; its "extra_key"
            // reply becomes the applicant name.
            if (requestCode == 100) {
                nameView.setText(data.getStringExtra("extra_key"));
            }else if (requestCode == REQUEST_CODE_MUSIC_CLOND){
                musicPath = data.getStringExtra("path");
                useCloudResource = true;
                // A cloud url has no local file to make a thumbnail from, so a fixed icon is shown
                // instead.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.app_panel_video_icon);
                musicChooseView.setImageBitmap(bitmap);
            }else if (requestCode == REQUEST_CODE_MUSIC) {
                musicPath = data.getStringExtra("path");
                useCloudResource = false;
                // Each pick writes a new file named with the current millisecond time, so earlier
                // thumbnails are not overwritten.
                File file = new File(PathUtil.getInstance().getImagePath(), "thvideo" + System.currentTimeMillis());
                FileOutputStream fos = null;
                try {
                    if(!file.getParentFile().exists()){
                        file.getParentFile().mkdirs();
                    }
                    // Makes a micro thumbnail of the chosen file. A null result falls back to the
                    // same icon that cloud picks show.
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(musicPath,
                            MediaStore.Images.Thumbnails.MICRO_KIND);
                    if (bitmap == null){
                        bitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.app_panel_video_icon);
                    }
                    fos = new FileOutputStream(file);
                    // The bitmap written to disk as JPEG at quality 100 is the same one shown in
                    // the chooser view.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    musicChooseView.setImageBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    private void initViews() {
        dateView = (TextView) findViewById(R.id.fountain_reservation_date_tv);
        dateView.setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.name);
        priceView = (TextView) findViewById(R.id.price_tv);

        findViewById(R.id.name_pane).setOnClickListener(this);
        findViewById(R.id.tv_commit_fountain).setOnClickListener(this);
        findViewById(R.id.music_delete_iv).setOnClickListener(this);

        musicLayout = (RelativeLayout) findViewById(R.id.music_lt);
        musicView = (ImageView) findViewById(R.id.music_thumb_iv);
        musicChooseView = (ImageView) findViewById(R.id.music_choose_iv);
        musicChooseView.setOnClickListener(this);

        wiperSwitch = (CheckBox) findViewById(R.id.wiperSwitch1);
        // Unchecked before the listener is attached, so this does not trigger a loadPrice call.
        wiperSwitch.setChecked(false);
        wiperSwitch.setOnCheckedChangeListener(this);

        radioGroup = (RadioGroup) findViewById(R.id.fountain_rg);
        // Checked before the listener is attached, so fountainType keeps its default of 0 for this
        // button.
        radioGroup.check(R.id.fountain_romantic_rb);
        radioGroup.setOnCheckedChangeListener(this);

        final User user = DRApplication.getInstance().getUser_2();
        // Prefills the name with the signed-in user's name; the name pane lets the user change it.
        if (null != user) {
            nameView.setText(user.name);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        initHeaderStyle(HeaderStyle.LEFT, getString(R.string.title_fountain_str));
    }

    @Override
    public void performClick(View v) {
        super.performClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.name_pane:
                Intent intent = new Intent(this, InputTextActivity.class);
                // Passes the current name as the starting text. The reply arrives under request
                // code 100.
                intent.putExtra("default_text", ((TextView) findViewById(R.id.name)).getText().toString());
                intent.putExtra("input_type", 1);
                intent.putExtra("length", 10);
                startActivityForResult(intent, 100);
                break;
            case R.id.fountain_reservation_date_tv:
                showDatePickerDialog();
                break;
            case R.id.music_choose_iv:
                // The chooser opens only while the music switch is on; otherwise the tap is
                // ignored.
                if (checkState) {
                    showChooseDialog(1);
                }
                break;
            case R.id.music_delete_iv:
                // Hides the music area and forgets the choice, so a later submit with music on
                // needs a new pick.
                musicLayout.setVisibility(View.GONE);
                musicPath = null;
                useCloudResource = false;
                break;
            case R.id.tv_commit_fountain:
                String applyName = nameView.getText().toString();
                if (TextUtils.isEmpty(applyName)) {
                    showShortToast(getString(R.string.tips_applly_name));
                    return;
                }
                String playTime = dateView.getText().toString();
                if (TextUtils.isEmpty(playTime)) {
                    showShortToast(getString(R.string.tips_play_time_str));
                    return;
                }
                boolean isTime = TimeFormate.checkTime(playTime);
                if (!isTime) {
                    showShortToast(getString(R.string.tips_invalid_time_str));
                    return;
                }
                // With music on, a cloud url goes straight to commit, while a local path is
                // uploaded first and uploadFile calls commit on success. With music off, no music
                // is required.
                if (checkState) {
                    if (useCloudResource){
                        commit();
                    }else {
                        if (TextUtils.isEmpty(musicPath)) {
                            showShortToast(getString(R.string.tips_choose_music));
                            return;
                        }
                        uploadFile(musicPath);
                    }
                }else {
                    commit();
                }
                break;
        }
    }

    /**
     * Also runs from uploadFile's success callback, so it reads the sign-in, name and time again
     * at that moment instead of relying on the checks in performClick.
     */
    private void commit() {
        final User user = DRApplication.getInstance().getUser_2();
        if (user == null) {
            showShortToast(getString(R.string.unsign_str));
            return;
        }
        String applyName = nameView.getText().toString();
        if (TextUtils.isEmpty(applyName)) {
            showShortToast(getString(R.string.tips_applly_name));
            return;
        }
        String playTime = dateView.getText().toString();
        if (TextUtils.isEmpty(playTime)) {
            showShortToast(getString(R.string.tips_play_time_str));
            return;
        }
        boolean isTime = TimeFormate.checkTime(playTime);
        if (!isTime) {
            showShortToast(getString(R.string.tips_invalid_time_str));
            return;
        }
        // With music on, musicPath is sent as it is: a cloud url or the server path from the
        // upload. With music off, no music is sent.
        NetworkRequest.getInstance().fountainSubmit(user.id, applyName, playTime, "", price, 0, fountainType,
                getString(R.string.tips_applly_bless), checkState ? musicPath : null, new Callback<BaseObjectType>() {
                    @Override
                    public void success(BaseObjectType baseObjectType, Response response) {
                        if (baseObjectType != null) {
                            showShortToast(baseObjectType.message);
                            // Status 0 closes the form. The server message is shown on any parsed
                            // reply. Network failures show a failure toast.
                            if (baseObjectType.status == 0) {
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

    /**
     * Uploads the local file as multipart "file" with "type" 2. On success, the JSON "data" string
     * replaces musicPath and commit is called.
     */
    private void uploadFile(String mPath) {
        File file = new File(mPath);
        // A missing file ends here with no toast, no dialog and no submit.
        if (file.exists() == false) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("type",2);
        try {
            params.put("file", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The progress dialog is dismissed in onFinish, which async-http calls after either
        // onSuccess or onFailure.
        showDialog(this);
        APIManager.getInstance(this).post(Host.upload(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showShortToast("上传失败");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject obj = new JSONObject(responseString);
                    if (null != obj){
                        musicPath = obj.getString("data");
                        commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked button to fountainType: romantic gives 0, cool gives 1, and any other
        // id gives 2.
        if (checkedId == R.id.fountain_romantic_rb) {
            fountainType = 0;
        } else if (checkedId == R.id.fountain_cool_rb) {
            fountainType = 1;
        } else {
            fountainType = 2;
        }
    }

    /**
     * Only type 1 (music) opens a picker. The take-picture button opens the local grid with type 2
     * under request code 3. The select-phone button opens CloudResourceActivity with type 1 under
     * request code 4.
     */
    private void showChooseDialog(final int type) {
        PhoneSettingDialog mPhoneSettingDialog;
        mPhoneSettingDialog = new PhoneSettingDialog(FountainReservationActivity.this, R.style.dialog);
        mPhoneSettingDialog.setOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.takepicture:
                        if (type == 1) {
                            Intent intent = new Intent(FountainReservationActivity.this, ImageGridActivity.class);
                            intent.putExtra("type", 2);
                            startActivityForResult(intent, REQUEST_CODE_MUSIC);
                        }
                        break;
                    case R.id.select_phone:
                        if (type == 1) {
                            Intent intent = new Intent(FountainReservationActivity.this, CloudResourceActivity.class);
                            intent.putExtra("type",1);
                            startActivityForResult(intent, REQUEST_CODE_MUSIC_CLOND);
                        }
                        break;
                }
            }
        });
        mPhoneSettingDialog.showDialog(type);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning music on requests price code 3 and turning it off requests code 2, so the shown
        // price follows the switch.
        checkState = isChecked;
        loadPrice(checkState ? 3 : 2);
    }

    /**
     * Fetches the price for the given code and the user's community. Without a signed-in user
     * nothing is fetched and price stays as it was. A failed request leaves the previous price and
     * label.
     */
    private void loadPrice(int type) {
        final User user = DRApplication.getInstance().getUser_2();
        if (user != null) {
            NetworkRequest.getInstance().getPrice(type, user.getCommunityId(), new Callback<BaseObjectType<String>>() {
                @Override
                public void success(BaseObjectType<String> baseObjectType, Response response) {
                    if (null != baseObjectType) {
                        // price takes the reply object as it is; the label is updated only when
                        // that value is non-empty.
                        price = baseObjectType.getObject();
                        if (!TextUtils.isEmpty(price)) {
                            priceView.setText(getString(R.string.money_str, price));
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    /**
     * Opens at today's date; choosing a date leads on to the time picker with the formatted day.
     */
    private void showDatePickerDialog() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, hence the +1. For example, monthOfYear 2 with
                // dayOfMonth 5 gives "-03-05" after the year.
                String dateStr = year +"-"+ format.format(monthOfYear + 1) +"-"+ format.format(dayOfMonth);
                showTimePickerDialog(dateStr);
                datePickerDialog.dismiss();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private void showTimePickerDialog(final String dateStr) {
        Calendar calendar = Calendar.getInstance();
        // Starts at the current time. false shows a 12-hour clock, but hourOfDay still arrives as
        // 0 to 23.
        calendar.setTimeInMillis(System.currentTimeMillis());
        timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // For example, hourOfDay 9 and minute 7 append " 09:07". The text is set only if
                // TimeFormate.checkTime accepts it; otherwise the previous time stays.
                String finalTimeStr = dateStr + " " + format.format(hourOfDay) +":"+format.format(minute);
                if (TimeFormate.checkTime(finalTimeStr)){
                    dateView.setText(finalTimeStr);
                }else {
                    showShortToast(getString(R.string.tips_invalid_time_str));
                }
            }
        },calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),false);
        timePickerDialog.show();
    }
}
