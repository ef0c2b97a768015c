/*
 * Runs the form for filing a repair request: a text description, a visit time picked through a
 * date dialog followed by a time dialog, and up to six photos. The "提交" header button checks the
 * content and the time. If photos are chosen, it first uploads them in one multipart POST to
 * Host.upload() and passes the returned "data" string to commitRepair as the image path; with no
 * photos, commitRepair gets "". A status of 0 from the submit call sets RESULT_OK and finishes the
 * activity. The paths field is shared state: the image selector's result sets it, the selector
 * gets it back as the preselected list when reopened, and uploadImages reads it.
 */
package com.wellatec.activity.manager;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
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
import com.wellatec.utils.TimeFormate;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utils.multi_image_selector.MultiImageSelectorActivity;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ManagerRepairEditActivity extends TextHeaderActivity {

    /**
     * The text in this view is both what the user sees and the visit time that is sent. It only
     * ever holds a value that passed TimeFormate.checkTime.
     */
    private TextView dateView;

    private EditText contentView;

    private LinearLayout photoLayout;

    /**
     * Stays null until the selector returns a result; null means the upload step is skipped.
     */
    private ArrayList<String> paths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_repair_edit);

        initView();
    }

    private void initView() {
        dateView = (TextView) findViewById(R.id.date_tv);
        // Taps are routed to this activity's onClick override.
        dateView.setOnClickListener(this);
        contentView = (EditText) findViewById(R.id.manager_edit_content_et);
        photoLayout = (LinearLayout) findViewById(R.id.manager_edit_image_lt);

        addFirstView();
    }

    /**
     * Clears the layout and puts the add tile first; tapping the tile opens the selector.
     */
    private void addFirstView() {
        photoLayout.removeAllViews();
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(180, 180));
        imageView.setPadding(10, 5, 0, 5);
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
    protected void onStart() {
        super.onStart();
        initHeaderStyle(TextHeaderActivity.HeaderStyle.BOTH, "报修");
        setRightText("提交");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the date view is handled here; other ids go only to the superclass.
        switch (v.getId()) {
            case R.id.date_tv:
                showDatePickerDialog();
                break;
        }
    }

    @Override
    protected void onRightClick(View view) {
        super.onRightClick(view);
        AppUtils.closeSoftInputFromWindow(ManagerRepairEditActivity.this, contentView);
        String content = contentView.getText().toString();
        // The same checks run again in commitRepair because the upload callback also reaches it.
        // Checking here first stops images from being uploaded for a form that would then be
        // rejected.
        if (TextUtils.isEmpty(content)) {
            showShortToast(getString(R.string.tips_repairs_content));
        } else {
            String date = dateView.getText().toString();
            if(TextUtils.isEmpty(date)) {
                showShortToast("上门时段不能为空");
                return;
            }
            if(!TimeFormate.checkTime(date)) {
                showShortToast("上门时段无效");
                return;
            }
            // An empty but non-null list still takes the upload route.
            if(paths != null) {
                uploadImages(paths);
            } else {
                commitData("");
            }
        }
    }

    /**
     * Request code 200 is matched in onActivityResult. Passing the current paths preselects them,
     * so the new result replaces the whole selection.
     */
    private void choosePhoto() {
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("max_select_count", 6);
        intent.putExtra("select_count_mode", 1);
        intent.putStringArrayListExtra("default_list", paths);
        startActivityForResult(intent, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 获取返回的图片列表
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            // Replaces the previous selection outright and redraws every tile.
            paths = data.getStringArrayListExtra("select_result");
            photoLayout.removeAllViews();
            if (paths != null) {
                // The add tile appears only while fewer than six photos are chosen; any thumbnail
                // also reopens the selector.
                if (paths.size() < 6) {
                    addFirstView();
                }
                for (String path : paths) {
                    ImageView imageView = new ImageView(this);
                    imageView.setPadding(10, 0, 0, 0);
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(180, 180));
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
        }
    }

    private void commitData(String path) {
        commitRepair(path);
    }

    private void commitRepair(String path) {
        // Without a signed-in user this stops with a toast, even when the images have already been
        // uploaded.
        User user = DRApplication.getInstance().getUser_2();
        if (user == null) {
            Toast.makeText(this, getString(R.string.unsign_str), Toast.LENGTH_SHORT).show();
            return;
        }
        String content = contentView.getText().toString();
        if (TextUtils.isEmpty(content)) {
            showShortToast(getString(R.string.tips_repairs_content));
        } else {
            String date = dateView.getText().toString();
            if(TextUtils.isEmpty(date)) {
                showShortToast("上门时段不能为空");
                return;
            }
            if(!TimeFormate.checkTime(date)) {
                showShortToast("上门时段无效");
                return;
            }
            // The server message is shown for every response; only status 0 counts as accepted.
            NetworkRequest.getInstance().repairSubmit(user.id, content, path, date, new Callback<BaseObjectType>() {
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
                public void failure(RetrofitError error) {
                    showShortToast("提交失败，请重试");
                }
            });
        }
    }

    /**
     * Compresses each image and posts all of them in a single request. It is called with paths
     * itself, so reading paths.get(i) follows the same list as filePath.
     */
    private void uploadImages(List<String> filePath) {
        RequestParams params = new RequestParams();
        try {
            int size = filePath.size();

            // One "0" type entry per file, comma separated
            StringBuffer buffer = new StringBuffer();
            File[] files = new File[size];
            for(int i = 0; i < size; i++) {
                String path = paths.get(i);
                File file = new File(FileUtil.compressFileImage(path));
                buffer.append("0");
                if(i != size - 1) {
                    buffer.append(",");
                }
                files[i] = file;
            }
            params.put("type", buffer.toString());
            params.put("file", files);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            showShortToast("图片处理失败，请重新选择");
            return;
        }
        // Closed in both callbacks: directly on failure, and in finally on success.
        showDialog(ManagerRepairEditActivity.this);
        APIManager.getInstance(this).post(Host.upload(), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dismissDialog();
                showShortToast("图片上传失败，请重试");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (jsonObject != null) {
                        // A missing "data" key throws JSONException and shows the failure toast.
                        // An empty value submits nothing and only closes the dialog.
                        String path = jsonObject.getString("data");
                        if (!TextUtils.isEmpty(path)) {
                            commitData(path);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showShortToast("图片上传失败，请重试");
                } finally {
                    dismissDialog();
                }
            }
        });
    }

    /**
     * Pads to two digits; for example, 7 becomes "07".
     */
    private DecimalFormat format = new DecimalFormat("00");

    /**
     * Kept in fields so their own listeners can dismiss them.
     */
    private DatePickerDialog datePickerDialog;

    private TimePickerDialog timePickerDialog;

    /**
     * Opens at today's date, and choosing a date leads straight into the time picker.
     */
    private void showDatePickerDialog() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, so 0 becomes "01".
                String dateStr = year + "-" + format.format(monthOfYear + 1) + "-" + format.format(dayOfMonth);
                showTimePickerDialog(dateStr);
                datePickerDialog.dismiss();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        if (!datePickerDialog.isShowing()) {
            datePickerDialog.show();
        }
    }

    private void showTimePickerDialog(final String dateStr) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The picker opens at the current time. The false flag selects 12-hour display, but
        // hourOfDay still arrives as 0–23.
        timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // For example, 9:05 becomes "09:05" after the date. A time that fails checkTime
                // leaves the previous value and shows a toast.
                String timeStr = dateStr + " " + format.format(hourOfDay) + ":" + format.format(minute);
                if(TimeFormate.checkTime(timeStr)) {
                    dateView.setText(timeStr);
                } else {
                    showShortToast(getString(R.string.tips_invalid_end_time_str));
                }
                timePickerDialog.dismiss();
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        if (!timePickerDialog.isShowing()) {
            timePickerDialog.show();
        }
    }
}
