/*
 * Login screen that checks credentials with the server and then opens MainActivity. checkIn sends
 * the login request. On status 0 it registers the push registration id for the user, stores the
 * user in DRApplication and hands over to login(), which saves the name and, if remembered, the
 * password. Registration, password recovery and a guest path start here. The guest path chains a
 * province picker (200) and a village picker (300), then enters MainActivity with a placeholder
 * user for the chosen community. Each onStart logs the current user out.
 */
package com.wellatec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.wellatec.R;
import com.wellatec.citypicker.model.City;
import com.wellatec.model.User;
import com.wellatec.model.Village;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.wellatec.utils.FileUtil;
import com.wellatec.utils.SharePreHelper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends HeaderActivity implements
        CompoundButton.OnCheckedChangeListener {
    private EditText userView, pswView;
    private CheckBox checkBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // When the launching intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, this instance closes
        // at once, before any views are wired.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            this.finish();
            return;
        }
        initView();
        setCheckSign(false);
    }

    private void initView() {
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.login_register_btn).setOnClickListener(this);
        findViewById(R.id.login_forget_tv).setOnClickListener(this);
        findViewById(R.id.no_account_login_tv).setOnClickListener(this);

        checkBox = (CheckBox) findViewById(R.id.login_remenber_cb);
        checkBox.setOnCheckedChangeListener(this);

        userView = (EditText) findViewById(R.id.login_user_name_ev);
        pswView = (EditText) findViewById(R.id.login_pass_word_ev);
        // The last saved login name is always restored; the password only when remember-password
        // is on.
        userView.setText(SharePreHelper.getIns().getLoginName());
        userView.setSelection(userView.length());
        if (SharePreHelper.getIns().getRemenberPsw()) {
            pswView.setText(SharePreHelper.getIns().getLoginPsw());
            checkBox.setChecked(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        initHeaderStyle(HeaderStyle.NONE, getString(R.string.login_str));
        // Clears the session on every start, so returning to this screen from anywhere signs the
        // user out.
        DRApplication.getInstance().logout();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stored right away on each toggle; login() reads it to decide whether to save the
        // password.
        SharePreHelper.getIns().setRemenberPsw(isChecked);
    }

    @Override
    public void performClick(View view) {
        super.performClick(view);
        switch (view.getId()) {
            case R.id.login:
                checkIn();
                break;
            case R.id.login_register_btn: {
                Intent intent = new Intent(this, RegisterActivity.class);
                // type 0 opens registration for a result that carries the new userName; type 1
                // below opens password recovery without waiting for a result.
                intent.putExtra("type", 0);
                startActivityForResult(intent, 100);
            }
            break;
            case R.id.login_forget_tv: {
                Intent intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
            break;
            case R.id.no_account_login_tv: {
                Intent intent = new Intent(this, ProvincePickerActivity.class);
                startActivityForResult(intent, 200);
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                String userName = data.getStringExtra("userName");
                // After registering, the new account name replaces the field and the old password
                // is cleared so it is not sent with the new name.
                pswView.setText("");
                userView.setText(userName);
                userView.setSelection(userView.length());
            } else if (requestCode == 200) {
                City city = (City) data.getSerializableExtra("city");
                if (city != null) {
                    Intent intent = new Intent(this, VillagePickerActivity.class);
                    intent.putExtra("areaId", city.getId());
                    startActivityForResult(intent, 300);
                }
            } else if (requestCode == 300) {
                Village village = (Village) data.getSerializableExtra("village");
                if (village != null) {
                    User user = new User();
                    // A guest user gets id "-1" and only a community id, taken from the picked
                    // village.
                    user.setId("-1");
                    user.setCommunityId(village.id);
                    DRApplication.getInstance().setUser(user);
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    private void checkIn() {
        // Both fields are captured as final so the callback passes exactly the values that were
        // sent on to login().
        final String userName = userView.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            showShortToast(getString(R.string.hint_input_phone));
            return;
        }
        final String psw = pswView.getText().toString();
        if (TextUtils.isEmpty(psw)) {
            showShortToast(getString(R.string.hint_input_password));
            return;
        }
        NetworkRequest.getInstance().login(userName, psw,
                new Callback<BaseObjectType<User>>() {
                    @Override
                    public void success(BaseObjectType<User> user,
                                        Response response) {
                        if (user != null) {
                            // Status 0 with a non-null user object is the only way into the app;
                            // other statuses show the server's message, and a null body or null
                            // object does nothing.
                            if (user.status == 0) {
                                // 成功
                                User u = user.getObject();
                                if (u != null) {
                                    String id = u.accountId;
                                    String token = u.token;
                                    String did = u.deviceId;
                                    // The push registration runs alongside, and its outcome never
                                    // blocks or changes the login.
                                    uploadData(u.id);
                                    Log.i("tag", "userID:" + u.id + ",communityId:" + u.communityId);
                                    DRApplication.getInstance().setUser(u);
                                    login(userName, psw);
                                }
                            } else {
                                showShortToast(user.message);
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showShortToast("登录失败");
                    }
                });
    }

    private void login(String userName, String psw) {
        DRApplication.getInstance().setUserName(userName);
        if (SharePreHelper.getIns().getRemenberPsw()) {
            // The password is written only while remember-password is on; the name is saved in
            // either case.
            SharePreHelper.getIns().setLoginPsw(psw);
        }

        SharePreHelper.getIns().setLoginName(userName);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        FileUtil.deleteTempFile();
        finish();
    }

    private void uploadData(String userID) {
        // Links the user id with this device's push registration id, passing 0 as the second
        // argument; both callbacks are empty, so any failure is ignored.
        NetworkRequest.getInstance().deviceMember(userID, 0,
                JPushInterface.getRegistrationID(LoginActivity.this),
                new Callback<BaseObjectType>() {

                    @Override
                    public void success(BaseObjectType baseObjectType, Response response) {
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
    }
}
