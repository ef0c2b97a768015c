/*
 * Serves both registration (intent extra "type" 0) and password reset (any other value). Tapping
 * the code view checks the phone format, asks the server whether the number is registered, then
 * sends an SMS with a locally generated code, storing it in msgCode only after the gateway reports
 * success while a Handler counts down 60 seconds. Submitting checks the typed code against
 * msgCode, the password length and confirmation, and that the phone still matches the one the code
 * was sent to. Registration then opens DataActivity and passes the user name back on success;
 * reset calls the server directly.
 */
package com.wellatec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.Host;
import com.wellatec.network.NetworkRequest;
import com.wellatec.utils.SMSTools;
import com.wellatec.utils.StringUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 注册
 */
public class RegisterActivity extends HeaderActivity {

    private EditText phoneText, codeView, pswView, repswView;
    private TextView commitBtn, timeView;

    /**
     * 0 selects registration, any other value password reset; it decides the button text, the
     * title, and which registration status allows a code to be sent.
     */
    private int type = 0;

    /**
     * Set only after the SMS gateway reports success, so until then no typed code matches it.
     */
    private String msgCode;

    /**
     * Recorded when a code is requested and compared on submit, so a code cannot be used for a
     * number typed afterwards.
     */
    private String phone;//已获取到验证码的手机号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        type = getIntent().getIntExtra("type", 0);
        initView();
        setCheckSign(false);
    }

    private void initView() {
        phoneText = (EditText) findViewById(R.id.register_telephone_et);
        codeView = (EditText) findViewById(R.id.register_code_ev);
        pswView = (EditText) findViewById(R.id.register_password_ev);
        repswView = (EditText) findViewById(R.id.register_repassword_ev);
        commitBtn = (TextView) findViewById(R.id.register_btn);
        timeView = (TextView) findViewById(R.id.register_code_tv);
        commitBtn.setOnClickListener(this);
        commitBtn.setText(type == 0 ? getString(R.string.next_step_str) : getString(R.string.modify_str));
        findViewById(R.id.register_code_tv).setOnClickListener(this);
    }

    protected void onStart() {
        super.onStart();
        initHeaderStyle(HeaderStyle.LEFT, type == 0 ? getString(R.string.title_register_str) : getString(R.string.title_forget_str));
    }

    /**
     * The phone format check comes first for both clickable views, so with an invalid number
     * neither a code request nor a submit proceeds.
     */
    public void performClick(View v) {
        super.performClick(v);
        String phoneStr = phoneText.getText().toString();
        if (!StringUtils.isMobileNO(phoneStr)) {
            showShortToast(getString(R.string.tips_phone_format_error));
        } else {
            switch (v.getId()) {
                case R.id.register_code_tv:
                    // Recorded before the server check, even if sending later fails.
                    phone = phoneStr;
                    mobileExists(phoneStr);
                    break;
                case R.id.register_btn:
                    String code = codeView.getText().toString();
                    if (TextUtils.isEmpty(code)) {
                        showShortToast(getString(R.string.hint_input_code));
                    } else if (!TextUtils.equals(code, msgCode)) {
                        showShortToast(getString(R.string.tips_code_error));
                    } else {
                        String psw = pswView.getText().toString();
                        if (TextUtils.isEmpty(psw)) {
                            showShortToast(getString(R.string.hint_input_password));
                        }else if(pswView.length()<6){
                            showShortToast("密码长度必须大于5");
                        } else {
                            String repsw = repswView.getText().toString();
                            if (TextUtils.isEmpty(repsw)) {
                                showShortToast(getString(R.string.hint_input_confirm_password));
                            } else if (!TextUtils.equals(psw, repsw)) {
                                showShortToast(getString(R.string.tips_twice_password_inequality));
                            } else if (!TextUtils.equals(phone, phoneStr)) {
                                showShortToast(getString(R.string.tips_code_error));
                            } else {
                                commitData();
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Repeats the code and password checks, then either hands the account data to DataActivity
     * (registration) or sends the new password to the server (reset).
     */
    private void commitData() {
        String code = codeView.getText().toString();
        if (TextUtils.isEmpty(code)) {
            showShortToast(getString(R.string.hint_input_code));
        } else if (!TextUtils.equals(code, msgCode)) {
            showShortToast(getString(R.string.tips_code_error));
        } else {
            String psw = pswView.getText().toString();
            if (TextUtils.isEmpty(psw)) {
                showShortToast(getString(R.string.hint_input_password));
            } else {

                String repsw = repswView.getText().toString();
                if (TextUtils.isEmpty(repsw)) {
                    showShortToast(getString(R.string.hint_input_confirm_password));
                } else if (!TextUtils.equals(psw, repsw)) {
                    showShortToast(getString(R.string.tips_twice_password_inequality));
                } else if (!TextUtils.equals(phone, phone)) {
                    showShortToast(getString(R.string.tips_code_error));
                } else {
                    // 注册或修改密码
                    if (type == 0) {
                        // 注册
                        Intent intent = new Intent(this, DataActivity.class);
                        intent.putExtra("userName", phone);
                        intent.putExtra("password", psw);
                        // Request code 200 is what onActivityResult waits for.
                        startActivityForResult(intent, 200);
                    } else {
                        // 修改密码
                        updatePassword(phone, psw);
                    }
                }
            }
        }
    }

    private void updatePassword(String userName, String password) {
        NetworkRequest.getInstance().updatePassowrd(userName, password, new Callback<BaseObjectType>() {
            @Override
            public void success(BaseObjectType baseObjectType, Response response) {
                // The server message is shown either way, but the screen closes only for status 0;
                // a null body does nothing.
                if(baseObjectType!=null){
                    showShortToast(baseObjectType.message);
                    if(baseObjectType.status == 0){
                        finish();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showShortToast("密码修改失败");
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from DataActivity counts; the caller receives the phone
        // currently in the field as "userName".
        if (requestCode == 200 && resultCode == RESULT_OK) {
            // 注册成功

            Intent intent = new Intent();
            intent.putExtra("userName", phoneText.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        }
    }


    /**
     * Disables the code view to block repeat requests; each branch that does not go on to send the
     * SMS enables it again.
     */
    private void mobileExists(final String mobile) {
        timeView.setEnabled(false);
        NetworkRequest.getInstance().mobileExists(mobile, new Callback<BaseObjectType>() {
            @Override
            public void success(BaseObjectType baseObjectType, Response response) {
                int status = baseObjectType.status;
                // Sending is allowed for an unregistered number when registering and for a
                // registered number when resetting; the other two cases show a tip.
                if (status == 0) {
                    // 未注册
                    if (type == 0) {
                        sendMsg(mobile);
                    } else {
                        showShortToast(getString(R.string.tips_unregistered));
                        timeView.setEnabled(true);
                    }
                } else {
                    // 已注册
                    if (type == 0) {
                        showShortToast(getString(R.string.tips_registered));
                        timeView.setEnabled(true);
                    } else {
                        sendMsg(mobile);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                timeView.setEnabled(true);
            }
        });
    }

    private void sendMsg(String mobile) {
        // The code is generated here and only copied into msgCode once the gateway confirms
        // delivery.
        final String code = SMSTools.generatorCode();

        timeView.setEnabled(false);
        showShortToast(getString(R.string.tips_code_msg_str));
        timeView.setText(getString(R.string.time_format, 60));
        // Any pending tick is removed before starting, so two countdown chains do not run at once.
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);

        // The SMS request is a form POST to the base host's "/shortMessage" path, carrying account
        // fields, the target phone and the message text containing the code.
        String url = Host.base() + "/shortMessage";
        RequestParams mRequestParams = new RequestParams();
        mRequestParams.addBodyParameter("username", "YOUR_SMS_USERNAME");
        mRequestParams.addBodyParameter("passwd", "YOUR_SMS_PASSWORD");
        mRequestParams.addBodyParameter("phone", mobile);
        mRequestParams.addBodyParameter("msg", "智慧社区短信验证码：" + code + "，此验证码仅用于注册或重置密码，如非本人操作，请忽略。【A+智慧】");
        mRequestParams.addBodyParameter("needstatus", "true");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url, mRequestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    // respcode "0" means the message was accepted; any other value, or a body that
                    // is not JSON with that key, re-enables the code view.
                    if (object.getString("respcode").equals("0")) {
                        msgCode = code;
                    } else {
                        showShortToast("短信验证码发送失败");
                        timeView.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showShortToast("短信验证码发送失败");
                    timeView.setEnabled(true);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                showShortToast("短信验证码发送失败");
                timeView.setEnabled(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pending ticks are dropped so the handler does not update views after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * count is kept across ticks: each what 1 shows it, decrements it, and schedules the next tick
     * one second later while it stays above 0. Example: ticks show 60, 59 and so on down to 1;
     * after showing 1 the count hits 0, resets to 60, and the view is enabled with the resend
     * text.
     */
    private Handler handler = new Handler() {
        private int count = 60;

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showShortToast(getString(R.string.tips_code_msg_str));
                    timeView.setText(getString(R.string.time_format, count));
                    timeView.setEnabled(false);
                    handler.sendEmptyMessage(1);
                    break;
                case 1:
                    timeView.setText(getString(R.string.time_format, count));
                    count--;
                    if (count > 0) {
                        handler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        count = 60;
                        timeView.setEnabled(true);
                        timeView.setText(getString(R.string.send_code_again_str));
                    }
                    break;
                case 2:
                    showShortToast(getString(R.string.tips_code_error));
                    break;
                case 3:
                    showShortToast(getString(R.string.tips_code_fail));
                    break;
            }
        }
    };
}
