/*
 * Displays one visitor QR code passed in the intent as a serialized QCode. initView fills the
 * visitor detail labels, and fillCode renders the code string as a bitmap, writes it to a JPEG
 * file and shows it. The share button sends that file. Without the extra the screen finishes at
 * once, and a message posted to the handler re-renders the code from its string payload.
 */
package com.wellatec.activity.device.door;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.activity.device.model.QCode;
import com.wellatec.utils.ShareTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 门禁二维码
 */
public class DoorQcodeActivity extends HeaderActivity {

    /**
     * Intent extra key under which the caller puts the serialized QCode.
     */
    public static final String QCODE_EXTRA = "qcode";
    private QCode qcode;

    private ImageView qcodeImageView;
    /**
     * The JPEG written by the last fillCode; it is null after a failed open, which disables
     * sharing.
     */
    private File file;

    private TextView    car;
    private TextView    name;
    private TextView    count;
    private TextView    sex;
    private TextView    endDate;
    private TextView    status;


    /**
     * msg.obj must be a String; it replaces both the shown code and the shared file.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            fillCode((String) msg.obj);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.door_qcode_layout);
        if (getIntent() != null && getIntent().hasExtra(QCODE_EXTRA)) {
            qcode = (QCode) getIntent().getSerializableExtra(QCODE_EXTRA);
            initView(qcode);
            findViewById(R.id.cancel).setOnClickListener(this);
            findViewById(R.id.share).setOnClickListener(this);

            // Must be assigned before fillCode, which sets the bitmap on it.
            qcodeImageView = (ImageView) findViewById(R.id.code);
            fillCode(qcode.codeKey);

            // Revoked (status 2) or expired codes hide the other view.
            if (qcode.isExpire || qcode.status == 2) {
                findViewById(R.id.other).setVisibility(View.INVISIBLE);
            }

        }else {
            finish();
        }
    }

    /**
     * 初始化视图
     * @param qcode 二维码对象
     */
    private void initView(QCode qcode) {
        if (qcode != null) {
            car = (TextView) findViewById(R.id.car);
            name = (TextView) findViewById(R.id.name);
            count = (TextView) findViewById(R.id.count);
            sex = (TextView) findViewById(R.id.sex);
            endDate = (TextView) findViewById(R.id.endDate);
            status = (TextView) findViewById(R.id.status);

            // Status 2 is checked first, so a code that is both revoked and expired shows as
            // revoked.
            if (qcode.status == 2) {
                status.setText("(已废除)");
            }else if (qcode.isExpire) {
                status.setText("(已过期)");
            }else {
                status.setText("(正常)");
            }
            car.setText(qcode.isCar ? "是" : "否");
            // visitorSex 0 shows male and any other value female; the endDate label shows the
            // range start ~ expire.
            sex.setText(qcode.visitorSex == 0 ? "男" : "女");
            count.setText(qcode.count + "次");
            name.setText(qcode.visitorName);
            endDate.setText(qcode.startDate + " ~ " + qcode.expireDate);
        }
    }

    @Override
    protected void performClick(View view) {
        super.performClick(view);
        int id = view.getId();
        switch (id) {
            case R.id.share:
                // Sharing needs the written file; without one the click is ignored.
                if (file != null) {
                    ShareTools.shareSdk(this, "门禁二维码", file.getPath());
                }
                break;
            case R.id.cancel:
                finish();
                break;
            default: break;
        }
    }

    /**
     * 填充二维码到视图
     * @param str 二维码内容
     */
    private void fillCode(String str) {
        //生成二维码图片
        Bitmap bitmap = QCodeGeneatorTools.create2DCoderBitmap(str, getResources().getDisplayMetrics().widthPixels * 2 / 3, getResources().getDisplayMetrics().widthPixels * 2 / 3);
        // Each call reuses the same temp.jpg, overwriting the last code, and file is set before
        // the write and cleared when the file cannot be opened.
        file = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        FileOutputStream out = null;
        try {
            // Saved at JPEG quality 100; the bitmap is square with a side two thirds of the screen
            // width, so a 1080 px wide screen gives 720 px.
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            file = null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The image is shown even when writing the file failed.
        qcodeImageView.setImageBitmap(bitmap);
    }

    @Override
    protected void onStart() {
        super.onStart();
        initHeaderStyle(HeaderStyle.LEFT, "二维码生成");
    }
}
