/*
 * Collects a visitor's details for a door QR code and asks the server to generate one. Name, phone
 * and valid count come back from InputTextActivity through the request codes handled in
 * onActivityResult. The end time comes from a date picker followed by a time picker, and sex and
 * car come from image views whose selected state is toggled. On confirm, generatorQCode checks for
 * a logged-in user, collect validates the fields into a QCode, and a successful reply opens
 * DoorQcodeActivity and closes this screen.
 */
package com.wellatec.activity.device.door;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.activity.InputTextActivity;
import com.wellatec.activity.device.model.QCode;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.wellatec.utils.AndroidCalendarWidgets;

import java.util.Calendar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class QcodeGeneratorActivity extends HeaderActivity {

    /**
     * The selected state of these image views is the only record of sex and car; collect reads it
     * directly.
     */
    private ImageView sex , car;
    /**
     * Filled only from InputTextActivity results, never typed here.
     */
    private TextView name , phone ;
    /**
     * The visit purpose is the one field typed directly on this screen.
     */
    private EditText goal;
    /**
     * count is filled from InputTextActivity; endDate is filled by the chained pickers as "date
     * time".
     */
    private TextView count , endDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.door_generator_qcode_layout);

        // Each registered view is dispatched by id in performClick.
        findViewById(R.id.confirm).setOnClickListener(this);

        sex=(ImageView)findViewById(R.id.sex);
        name=(TextView)findViewById(R.id.name);
        phone=(TextView)findViewById(R.id.phone);
        car=(ImageView)findViewById(R.id.car);
        goal=(EditText)findViewById(R.id.goal);
        count=(TextView)findViewById(R.id.count);
        endDate=(TextView)findViewById(R.id.endDate);

        sex.setOnClickListener(this);
        findViewById(R.id.name_pane).setOnClickListener(this);
        findViewById(R.id.phone_pane).setOnClickListener(this);
        findViewById(R.id.count_pane).setOnClickListener(this);
        findViewById(R.id.end_pane).setOnClickListener(this);
        car.setOnClickListener(this);
    }



    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the header is set up again whenever the screen returns to the
        // foreground.
        initHeaderStyle(HeaderStyle.LEFT, "填写访问人信息");
    }

    @Override
    public void performClick(View v) {
        switch (v.getId()) {
            case R.id.confirm: {
                generatorQCode();
                break;
            }
            case R.id.sex:
            case R.id.car: {
                // sex and car share one branch, and each click flips that view's selected state.
                toggle((ImageView) v);
                break;
            }
            case R.id.name_pane: {
                Intent intent = new Intent(this , InputTextActivity.class) ;
                // The current text goes in as default_text so that the input screen can start from
                // the value already shown.
                intent.putExtra("input_type" , 1) ;
                intent.putExtra("default_text",name.getText()) ;
                // Request code 100 is matched in onActivityResult to write the result into name.
                startActivityForResult(intent, 100);
                break ;
            }
            case R.id.phone_pane: {
                Intent  intent = new Intent(this , InputTextActivity.class) ;
                intent.putExtra("input_type" , 3) ;
                // This request also carries length 11, which the name and count requests do not.
                intent.putExtra("length" , 11) ;
                intent.putExtra("default_text" , phone.getText()) ;
                startActivityForResult(intent, 110);
                break ;
            }
            case R.id.end_pane: {
                // The time picker opens only after a date is chosen, and the final text joins both
                // values with a space, so cancelling the date step leaves endDate unchanged.
                AndroidCalendarWidgets.showDatePicker(this, "", new AndroidCalendarWidgets.OnDateCallback() {
                    @Override
                    public void onDateSet(DatePicker datePicker, final String date) {
                        AndroidCalendarWidgets.showTimePicker(QcodeGeneratorActivity.this , "",new AndroidCalendarWidgets.OnTimeCallback() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, String dateTime) {
                                endDate.setText(date + " " + dateTime);
                            }
                        });
                    }
                });
                break ;
            }
            case R.id.count_pane: {
                Intent  intent = new Intent(this , InputTextActivity.class) ;
                intent.putExtra("input_type" , 2) ;
                intent.putExtra("default_text" , count.getText()) ;
                startActivityForResult(intent, 130);
                break ;
            }
        }
    }

    /**
     * Checks name, phone, goal, count and end date in that order. The first one that fails shows a
     * toast and makes the method return null, so later fields are not checked.
     */
    private QCode collect() {
        QCode qc = new QCode() ;
        qc.visitorName = name.getText().toString() ;
        if (TextUtils.isEmpty(qc.visitorName)) {
            Toast.makeText(this, "请输入访问者姓名", Toast.LENGTH_SHORT).show();
            qc = null ;
        } else {
            qc.visitorPhone = phone.getText().toString() ;
            if (TextUtils.isEmpty(qc.visitorPhone)) {
                Toast.makeText(this , "请输入电话" , Toast.LENGTH_SHORT).show() ;
                qc = null ;
            }else {
                // A selected sex view maps to 1 and an unselected one to 0.
                qc.visitorSex = sex.isSelected() ? 1 : 0 ;
                qc.isCar = car.isSelected() ;
                qc.goal = goal.getText().toString() ;
                if (TextUtils.isEmpty(qc.goal)) {
                    Toast.makeText(this , "请输入访问目的" , Toast.LENGTH_SHORT).show() ;
                    qc = null ;
                }else {
                    if (TextUtils.isEmpty(count.getText().toString())){
                        Toast.makeText(this , "请输入有效次数" , Toast.LENGTH_SHORT).show() ;
                        qc = null ;
                    }else {
                        qc.count = Integer.parseInt(count.getText().toString()) ;
                        if (TextUtils.isEmpty(endDate.getText().toString())) {
                            Toast.makeText(this , "请输入有效时间" , Toast.LENGTH_SHORT).show() ;
                            qc = null ;
                        }else {
                            Calendar today = Calendar.getInstance() ;
                            // The cutoff is this moment moved back one day, so only an end that
                            // falls before that cutoff is rejected.
                            today.add(Calendar.DATE , -1) ;
                            // The "yyyy-MM-dd" pattern is applied to text that also holds the
                            // picked time.
                            Calendar end = AndroidCalendarWidgets.getCalendarByFormat("yyyy-MM-dd" , endDate.getText().toString()) ;
                            if (end.before(today)) {
                                Toast.makeText(this, "您输入的时间小于当前时间", Toast.LENGTH_SHORT).show();
                                // On success only the raw endDate text is stored, not the parsed
                                // Calendar.
                                qc = null ;
                            } else qc.expireDate = endDate.getText().toString() ;
                        }
                    }
                }
            }
        }
        return qc ;
    }

    private void generatorQCode() {
        // Without a userID the request is never built and collect is not run.
        if (DRApplication.getInstance().userID == null)
            Toast.makeText(this, "还未登陆 ", Toast.LENGTH_SHORT).show();
        else {
            QCode qc = collect() ;
            if (qc != null) {
                System.out.println("date : " + qc.expireDate) ;
                NetworkRequest.getInstance().generateQcode(DRApplication.getInstance().userID , qc.goal ,
                        qc.visitorPhone , qc.count , qc.isCar , qc.visitorSex , qc.visitorName, qc.expireDate ,
                        new Callback<BaseObjectType<QCode>>() {
                                @Override
                                public void success(BaseObjectType<QCode> qCodeBaseObjectType, Response response) {
                                    // A status of 1 is handled like a network failure; any other
                                    // status counts as success.
                                    if (qCodeBaseObjectType.status == 1) {
                                        Toast.makeText(QcodeGeneratorActivity.this, "生成二维码失败", Toast.LENGTH_SHORT).show() ;
                                    }else {
                                        Intent intent = new Intent(QcodeGeneratorActivity.this, DoorQcodeActivity.class);
                                        // The returned QCode is Serializable, so it can travel as
                                        // an intent extra.
                                        intent.putExtra("qcode", qCodeBaseObjectType.getObject()) ;
                                        startActivity(intent) ;
                                        // finish removes this form from the back stack, so going
                                        // back from the QR screen skips it.
                                        finish() ;
                                    }
                                }

                            @Override
                            public void failure(RetrofitError error) {
                                Toast.makeText(QcodeGeneratorActivity.this, "生成二维码失败", Toast.LENGTH_SHORT).show() ;
                            }
                        });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are used, and each one reads the same "extra_key" extra; a
        // cancelled input leaves the field as it was.
        if (requestCode == 100 && resultCode == RESULT_OK) name.setText(data.getStringExtra("extra_key"));
        else if (requestCode == 110 && resultCode == RESULT_OK) phone.setText(data.getStringExtra("extra_key"));
        else if (requestCode == 130 && resultCode == RESULT_OK) count.setText(data.getStringExtra("extra_key"));
    }

    private void toggle(ImageView toggleButton) {
        // Clicking twice returns the view to its earlier state, for example unselected, then
        // selected, then unselected.
        toggleButton.setSelected(!toggleButton.isSelected());
    }
}
