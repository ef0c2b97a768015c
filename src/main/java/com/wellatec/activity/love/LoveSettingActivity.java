/*
 * Shows the settings screen for a paired watch. On each resume it fetches the watch profile for
 * the logged-in user and shows its name, device code and phone number, then fetches the watch's
 * settings record into `setting`. Clicks are routed through performClick, which opens the contact
 * and device screens or a phone-number editor, or shows dialogs whose confirmation sends commands
 * (find, power off) or setting changes through LoveNetwork. The `baby` profile supplies the
 * account id, token and device code for every later request, so it must be loaded before those
 * actions. The dialogs are created once and reused, and take their starting values from `setting`.
 */
package com.wellatec.activity.love;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.activity.InputTextActivity;
import com.wellatec.dialog.FindWatchDialog;
import com.wellatec.dialog.LoveDialog;
import com.wellatec.dialog.LoveModelDialog;
import com.wellatec.dialog.PowerWatchDialog;
import com.wellatec.model.User;
import com.wellatec.network.DRApplication;
import com.wellatec.network.net.LoveNetwork;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手表设置
 */
public class LoveSettingActivity extends HeaderActivity {

    private TextView watch_name;

    private TextView watchId;

    private TextView phoneNumber;

    private User user;

    /**
     * Watch profile parsed from the logon/baby response, with its credentials and ids overwritten
     * from the session user; stays null until a non-empty response arrives, and performClick
     * checks it before every action except the device manager.
     */
    private Baby baby;

    /**
     * Latest settings record; replaced by the GET issued after the profile loads and by each
     * successful setting POST, and read when a dialog is shown to seed its value.
     */
    private BabySetting setting;

    private FindWatchDialog findWatchDialog;

    /**
     * Single dialog shared by the monitor value (type 0) and the SOS SMS value (type 1).
     */
    private LoveDialog moniterDialog;

    private LoveModelDialog uploadSettingDialog;

    private PowerWatchDialog powerWatchDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_love_setting);
        // Only views are bound here; click listeners are attached later by initView or initView2,
        // once the profile request has been issued.
        watch_name = (TextView) findViewById(R.id.watch_name);
        watchId = (TextView) findViewById(R.id.watch_id);
        phoneNumber = (TextView) findViewById(R.id.phone_number);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetched on every resume, so returning from the contact, device or phone screens shows
        // the current profile.
        getBabyInfo();

    }

    private void getBabyInfo() {
        // With no user, nothing is requested and no click listeners are attached, so the screen
        // stays inert.
        user = DRApplication.getInstance().getUser_2();
        if (user != null) {
            LoveNetwork.getInstance().execute(user.accountId, user.token, "logon/baby/"
                    + user.deviceId, "", "GET",
                    new LoveNetwork.OnContentCallback() {

                        @Override
                        public void onCallback(int status, String content, String action) {
                            // An empty body leaves baby as it was, so initView and the settings
                            // fetch do not run.
                            if (!TextUtils.isEmpty(content)) {
                                Gson gson = new Gson();
                                baby = gson.fromJson(content, Baby.class);
                                // Server fields are replaced with the session's token, account id,
                                // device id and device code, because every later request reads
                                // them from baby.
                                baby.token = user.token;
                                baby.accountId = user.accountId;
                                baby.id = user.deviceId;
                                baby.watchDeviceId = user.deviceCode;
                                initView();
                            }
                        }
                    });
            // Checked right after execute returns: if no profile is held at that point, the
            // listeners are attached anyway so the device manager entry works, while the other
            // actions show the loading toast until the profile arrives.
            if (baby == null) {
                initView2();
            }
        }

    }

    private void initView() {
        findViewById(R.id.love_setting_contact_tv).setOnClickListener(this);
        findViewById(R.id.love_setting_voice_tv).setOnClickListener(this);
        findViewById(R.id.love_setting_msg_tv).setOnClickListener(this);
        findViewById(R.id.love_setting_model_tv).setOnClickListener(this);
        findViewById(R.id.love_setting_search_tv).setOnClickListener(this);
        findViewById(R.id.phone_pane).setOnClickListener(this);
        findViewById(R.id.device_manager).setOnClickListener(this);
        findViewById(R.id.poweroff).setOnClickListener(this);

        // updateBaby already sets watchId with an empty-string prefix; the next line sets it again
        // directly from the device code.
        updateBaby(baby);
        watchId.setText(baby.watchDeviceId);
        // Settings can only be fetched after baby is filled, since the request path and
        // credentials come from it.
        getUploadSetting();
    }

    private void initView2() {
        findViewById(R.id.love_setting_contact_tv).setOnClickListener(this);
        findViewById(R.id.love_setting_voice_tv).setOnClickListener(this);
        findViewById(R.id.love_setting_msg_tv).setOnClickListener(this);
        findViewById(R.id.love_setting_model_tv).setOnClickListener(this);
        findViewById(R.id.love_setting_search_tv).setOnClickListener(this);
        findViewById(R.id.phone_pane).setOnClickListener(this);
        findViewById(R.id.device_manager).setOnClickListener(this);
        findViewById(R.id.poweroff).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The header title is set in onStart, so it is reapplied each time the screen becomes
        // visible.
        initHeaderStyle(HeaderActivity.HeaderStyle.LEFT, getString(R.string.title_love_setting));
    }

    @Override
    public void performClick(View v) {
        super.performClick(v);
        // Every action but switching the bracelet works on the watch profile loaded on resume.
        if (baby == null && v.getId() != R.id.device_manager) {
            Toast.makeText(this, R.string.loading_baby_info, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent;
        switch (v.getId()) {
            case R.id.device_manager:
                if (baby == null) {
                    // TODO-- 提示
                }
                // This is the one branch reachable before the profile loads, so the extra may
                // carry a null baby.
                intent = new Intent(this, DeviceListActivity.class);
                intent.putExtra("baby", baby);
                startActivity(intent);
                break;
            case R.id.phone_pane:
                // 修改手机号码
                if (baby != null) {
                    intent = new Intent(this, InputTextActivity.class);
                    // The editor is opened with type 3, the current number and a length of 11; its
                    // reply comes back under request code 100 to onActivityResult.
                    intent.putExtra("input_type", 3);
                    intent.putExtra("default_text", baby.phoneNumber);
                    intent.putExtra("length", 11);
                    startActivityForResult(intent, 100);
                }
                break;
            case R.id.love_setting_model_tv:
                // Shows the upload-mode dialog, seeded from setting.upload when that is present.
                showModelDialog();
                break;
            case R.id.love_setting_voice_tv:
                // 0 selects the monitor value and 1 the SOS SMS value; the dialog reports the same
                // number back on confirm to pick the request.
                showLoveDialog(0);
                break;
            case R.id.love_setting_msg_tv:
                showLoveDialog(1);
                break;
            case R.id.love_setting_contact_tv:
                if (baby != null) {
                    intent = new Intent(this, LoveContactActivity.class);
                    intent.putExtra("baby", baby);
                    startActivity(intent);
                }
                break;
            case R.id.love_setting_search_tv:
                // The find command is only sent after the user confirms in the dialog.
                showFindWatchDialog();
                break;
            case R.id.poweroff:
                powerWatchDialog();
                break;
        }

    }

    private void powerWatchDialog() {
        // Built lazily once; later calls reuse it and its listener, which sends the power-off
        // command on confirm.
        if (powerWatchDialog == null) {
            powerWatchDialog = new PowerWatchDialog(this, R.style.dialog);
            powerWatchDialog.setConfirmClickListener(new PowerWatchDialog.OnConfirmFindListener() {

                @Override
                public void onConfirmFind() {
                    powerOff();
                }
            });
        }
        powerWatchDialog.showDialog();
    }

    private void powerOff() {
        LoveNetwork
                .getInstance()
                .execute(baby.accountId, baby.token,
                        String.format("logon/watch/%s/poweroff", baby.watchDeviceId), "", "POST",
                        new LoveNetwork.OnContentCallback() {

                            @Override
                            public void onCallback(int statusCode, String content, String action) {
                                // Only status 200 counts as success; the reply body is not read.
                                if (statusCode != 200) {
                                    Toast.makeText(LoveSettingActivity.this, "关机失败,手环已断线", 0).show();
                                } else {
                                    Toast.makeText(LoveSettingActivity.this, "关机成功", 0).show();
                                }
                            }
                        });
    }

    private void showFindWatchDialog() {
        if (findWatchDialog == null) {
            findWatchDialog = new FindWatchDialog(this, R.style.dialog);
            findWatchDialog.setConfirmClickListener(new FindWatchDialog.OnConfirmFindListener() {

                @Override
                public void onConfirmFind() {
                    findWatch();
                }
            });
        }
        findWatchDialog.showDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the phone editor uses code 100; a cancelled or failed result leaves the number
        // unchanged.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                // The edited text is read from the "extra_key" extra and sent to the server.
                String phone = data.getStringExtra("extra_key");
                updatePhone(phone);
            }
        }
    }

    private void updatePicture() {
        // Sends a GET for the watch avatar; the callback does nothing with the reply.
        LoveNetwork.getInstance().execute(baby.accountId, baby.token,
                "logon/watch/" + baby.watchDeviceId + "/avatar", "", "GET",
                new LoveNetwork.OnContentCallback() {

                    @Override
                    public void onCallback(int statusCode, String content, String action) {

                    }
                });

    }

    private void updatePhone(String phone) {
        // 设置手机号码
        JSONObject object = new JSONObject();
        try {
            // The body is a JSON object with a single phoneNumber field; the catch only logs.
            object.put("phoneNumber", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The number is changed with a PUT to the watch's phoneNumber path.
        LoveNetwork.getInstance().execute(baby.accountId, baby.token,
                "logon/watch/" + baby.watchDeviceId + "/phoneNumber",
                object.toString(), "PUT", new LoveNetwork.OnContentCallback() {

                    @Override
                    public void onCallback(int statusCode, String content, String action) {
                        if (statusCode == 200) {
                            Toast.makeText(LoveSettingActivity.this, "设置成功", 0).show();
                            Gson gson = new Gson();
                            // The reply is parsed into a new local Baby that shadows the field, so
                            // only the displayed text is refreshed and the field keeps its earlier
                            // data until the next resume.
                            Baby baby = gson.fromJson(content, Baby.class);
                            updateBaby(baby);
                        } else {
                            Toast.makeText(LoveSettingActivity.this, "设置失败,手环已断线", 0).show();
                        }
                    }
                });

    }

    private void updateBaby(Baby baby) {
        // A null profile is ignored, leaving the current text.
        if (baby != null) {
            watch_name.setText(baby.nickname);
            watchId.setText("" + baby.watchDeviceId);
            // Concatenating with "" turns a null field into the text "null" instead of an empty
            // label.
            phoneNumber.setText("" + baby.phoneNumber);
        }
    }

    private void showLoveDialog(int type) {
        // Built once; the first call seeds it with init, and later calls clear it before setting
        // the value for the requested type, so a missing setting shows empty instead of the
        // previous type's value.
        if (moniterDialog == null) {
            moniterDialog = new LoveDialog(this, R.style.dialog);
            if (setting != null) {
                if (type == 0) {
                    moniterDialog.init(setting.monitor);
                } else if (type == 1) {
                    moniterDialog.init(setting.sosSms);
                }
            }
            // Attached once, the listener dispatches on the dialogType the dialog reports rather
            // than on the type captured at creation.
            moniterDialog.setConfirmClickListener(new LoveDialog.OnConfirmMoniterListener() {

                @Override
                public void onConfirmMoniter(String value, int dialogType) {
                    if (dialogType == 0) {
                        confirmMoniterSetting(value);
                    } else if (dialogType == 1) {
                        confirmSosSetting(value);
                    }
                }
            });
        } else {
            moniterDialog.setValue("");
            if (setting != null) {
                if (type == 0) {
                    moniterDialog.setValue(setting.monitor);
                } else if (type == 1) {
                    moniterDialog.setValue(setting.sosSms);
                }
            }
        }
        // The type tells the dialog which of the two values it is editing.
        moniterDialog.showDialog(type);
    }

    private void showModelDialog() {
        if (uploadSettingDialog == null) {
            uploadSettingDialog = new LoveModelDialog(this, R.style.dialog);
            // upload is stored as text; a non-numeric value makes parseInt throw
            // NumberFormatException, which is not caught here.
            if (setting != null && !TextUtils.isEmpty(setting.upload)) {
                uploadSettingDialog.init(Integer.parseInt(setting.upload));
            }
            uploadSettingDialog.setOnConfirmModelListener(new LoveModelDialog.OnConfirmModelListener() {

                @Override
                public void confirm(int model) {
                    confirmUploadSetting(model);
                }
            });
        } else {
            // Prints to standard output whether a stored upload mode exists before reseeding the
            // dialog.
            System.out.println(""
                    + (setting != null && !TextUtils.isEmpty(setting.upload)));
            if (setting != null && !TextUtils.isEmpty(setting.upload)) {
                uploadSettingDialog.setMode(Integer.parseInt(setting.upload));
            }
        }
        uploadSettingDialog.show();
    }

    private void confirmUploadSetting(int model) {
        JSONObject object = new JSONObject();
        try {
            // The mode is sent as a string value, e.g. mode 2 becomes {"value":"2"}.
            object.put("value", "" + model);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Settings are written with a POST to setting/<name>; UPLOAD, MONITOR and SOSSMS share
        // this shape and reply format.
        LoveNetwork.getInstance().execute(baby.accountId, baby.token,
                String.format("logon/watch/%s/setting/%s", baby.watchDeviceId, "UPLOAD"),
                object.toString(), "POST", new LoveNetwork.OnContentCallback() {

                    @Override
                    public void onCallback(int statusCode, String content, String action) {
                        // The dialog is closed on any reply, success or failure.
                        if (uploadSettingDialog != null) {
                            uploadSettingDialog.dismiss();
                        }

                        if (statusCode == 200) {
                            Toast.makeText(LoveSettingActivity.this, "设置成功", 0).show();
                            try {
                                // A 200 reply carries the updated settings as a JSON string under
                                // "value", which Gson parses again into BabySetting; a missing key
                                // throws JSONException, which is only logged and leaves setting
                                // unchanged after the success toast.
                                JSONObject jsonObject = new JSONObject(content);
                                String value = jsonObject.getString("value");
                                Gson gson = new Gson();
                                BabySetting babySetting = gson.fromJson(value.toString(),
                                        BabySetting.class);
                                updateBabySetting(babySetting);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            Toast.makeText(LoveSettingActivity.this, "设置失败,手环已断线", 0).show();
                        }
                    }
                });
    }

    private void confirmMoniterSetting(String model) {
        JSONObject object = new JSONObject();
        try {
            object.put("value", "" + model);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same flow as the upload setting, but targets MONITOR and closes the shared monitor
        // dialog.
        LoveNetwork.getInstance().execute(baby.accountId, baby.token,
                String.format("logon/watch/%s/setting/%s", baby.watchDeviceId, "MONITOR"),
                object.toString(), "POST", new LoveNetwork.OnContentCallback() {

                    @Override
                    public void onCallback(int statusCode, String content, String action) {
                        if (moniterDialog != null) {
                            moniterDialog.dismiss();
                        }

                        if (statusCode == 200) {
                            Toast.makeText(LoveSettingActivity.this, "设置成功", 0).show();
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                String value = jsonObject.getString("value");
                                Gson gson = new Gson();
                                BabySetting babySetting = gson.fromJson(value.toString(),
                                        BabySetting.class);

                                updateBabySetting(babySetting);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(LoveSettingActivity.this, "设置失败,手环已断线", 0).show();
                        }
                    }
                });
    }

    private void confirmSosSetting(String model) {
        JSONObject object = new JSONObject();
        try {
            object.put("value", "" + model);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same flow again for SOSSMS, sharing the monitor dialog.
        LoveNetwork.getInstance().execute(baby.accountId, baby.token,
                String.format("logon/watch/%s/setting/%s", baby.watchDeviceId, "SOSSMS"),
                object.toString(), "POST", new LoveNetwork.OnContentCallback() {

                    @Override
                    public void onCallback(int statusCode, String content, String action) {
                        if (moniterDialog != null) {
                            moniterDialog.dismiss();
                        }

                        if (statusCode == 200) {
                            Toast.makeText(LoveSettingActivity.this, "设置成功", 0).show();
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                String value = jsonObject.getString("value");
                                Gson gson = new Gson();
                                BabySetting babySetting = gson.fromJson(value.toString(),
                                        BabySetting.class);
                                updateBabySetting(babySetting);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Unlike the upload and monitor calls, a parse failure here also
                                // shows the failure toast.
                                Toast.makeText(LoveSettingActivity.this, "设置失败,手环已断线", 0).show();
                            }

                        } else {
                            Toast.makeText(LoveSettingActivity.this, "设置失败,手环已断线", 0).show();
                        }
                    }
                });
    }

    private void getUploadSetting() {

        // Loads the whole settings record for the watch; on 200 the nested value string is parsed
        // into setting, otherwise a toast is shown and setting keeps its previous value.
        LoveNetwork.getInstance().execute(baby.accountId, baby.token,
                String.format("logon/watch/%s/setting", baby.watchDeviceId), "", "GET",
                new LoveNetwork.OnContentCallback() {

                    @Override
                    public void onCallback(int statusCode, String content, String action) {
                        try {
                            if (statusCode != 200) {
                                Toast.makeText(LoveSettingActivity.this, "获取设置信息失败", 0).show();
                            } else {
                                JSONObject jsonObject = new JSONObject(content);
                                String value = jsonObject.getString("value");
                                Gson gson = new Gson();
                                BabySetting babySetting = gson.fromJson(value.toString(),
                                        BabySetting.class);
                                updateBabySetting(babySetting);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }

    private void updateBabySetting(BabySetting babySetting) {
        // Only stores the record; an open dialog is not refreshed, and the next showLoveDialog or
        // showModelDialog call reads the new values.
        this.setting = babySetting;
    }

    /**
     * 查询手环
     */
    public void findWatch() {
        // Sends the find command; the toast only reflects whether the server answered with status
        // 200.
        LoveNetwork.getInstance().execute(baby.accountId, baby.token,
                String.format("logon/watch/%s/find", baby.watchDeviceId), "", "POST",
                new LoveNetwork.OnContentCallback() {

                    @Override
                    public void onCallback(int statusCode, String content, String action) {
                        if (statusCode == 200) {
                            Toast.makeText(LoveSettingActivity.this,
                                    getString(R.string.tips_love_command_successful), 0).show();
                        } else {
                            Toast.makeText(LoveSettingActivity.this,
                                    getString(R.string.tips_love_command_unsuccessful), 0).show();
                        }
                    }
                });
    }
}
