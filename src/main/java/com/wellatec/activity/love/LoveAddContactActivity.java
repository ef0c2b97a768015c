/*
 * A form that adds an emergency contact to the watch identified by the "baby" extra. Confirm
 * requires a name and a phone number, maps the checked radio button to an sosType of SOS1 to SOS3,
 * and POSTs a JSON body to logon/watchContact with the baby's accountId and token. Status 200
 * shows success and sets RESULT_OK; any other status reports the type as already added and sets
 * RESULT_CANCELED. In both cases the screen finishes.
 */
package com.wellatec.activity.love;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.network.net.LoveNetwork;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加亲人
 * {
 "name": "example",
 "shortNumber": "95598",
 "watchDeviceId": "00000",
 "phoneNumber": "13800000000",
 "sosType": "SOS1"
 }
 */

public class LoveAddContactActivity extends HeaderActivity{

    private TextView name;
    private TextView phone;
    private TextView shortPhone;
    private RadioGroup group;
    /**
     * Read from the intent; it supplies accountId, token and watchDeviceId for the request, and
     * stays null when no extra is given.
     */
    private Baby baby;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_love_add_contact);
        findViewById(R.id.confirm).setOnClickListener(this);
        if(getIntent() != null && getIntent().hasExtra("baby")){
            baby = (Baby) getIntent().getSerializableExtra("baby");
        }
        name = (TextView) findViewById(R.id.name);
        phone = (TextView) findViewById(R.id.phone);
        shortPhone = (TextView) findViewById(R.id.short_phone);
        group = (RadioGroup) findViewById(R.id.sos);
        // Preselects the first SOS slot, so the group normally starts with a checked button.
        group.check(R.id.sos1);
    }


    @Override
    protected void performClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.confirm:
                confirm();
                break;

        }
    }

    private void confirm() {
        // Without a baby extra, tapping confirm does nothing and shows no message.
        if(baby == null){
            return;
        }

        String nameInput = name.getText().toString();
        String phoneInput = phone.getText().toString();
        String shortInput = shortPhone.getText().toString();
        // The name is checked first, then the phone number. The short number is optional and is
        // sent as an empty string when left blank.
        if(TextUtils.isEmpty(nameInput)){
            Toast.makeText(this,"请输入名称",Toast.LENGTH_SHORT).show();
        } else if(TextUtils.isEmpty(phoneInput)){
            Toast.makeText(this,"请输入电话",Toast.LENGTH_SHORT).show();
        } else {
            // The default of SOS1 also covers a group with no checked button.
            String sosType = "SOS1";
            if(group.getCheckedRadioButtonId() == R.id.sos1){
                sosType = "SOS1";
            } else if(group.getCheckedRadioButtonId() == R.id.sos2){
                sosType = "SOS2";
            } else if(group.getCheckedRadioButtonId() == R.id.sos3){
                sosType = "SOS3";
            }
            JSONObject jsonObject = new JSONObject();
            // With string values, put does not throw here, so all five keys reach the body.
            try {
                jsonObject.put("phoneNumber",phoneInput);
                jsonObject.put("name",nameInput);
                jsonObject.put("watchDeviceId",baby.watchDeviceId);
                jsonObject.put("shortNumber",shortInput);
                jsonObject.put("sosType",sosType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LoveNetwork.getInstance().execute(baby.accountId,baby.token,
                    "logon/watchContact", jsonObject.toString(), "POST", new LoveNetwork.OnContentCallback() {
                        @Override
                        public void onCallback(int statusCode, String returnString, String action) {
                            // Any status other than 200 shows the same "already added" text,
                            // whatever the cause of the failure.
                            if(statusCode != 200){
                                Toast.makeText(LoveAddContactActivity.this,"添加失败,此类型已添加",Toast.LENGTH_SHORT).show();
                                setResult(RESULT_CANCELED);
                            } else {
                                Toast.makeText(LoveAddContactActivity.this,"添加成功",Toast.LENGTH_SHORT).show();
                                setResult(RESULT_OK);
                            }
                            // Finishes in both branches, so the caller always gets OK or CANCELED
                            // back.
                            finish();
                        }
                    });
        }

    }


    @Override
    protected void initHeaderView() {
        super.initHeaderView();
        // The header shows only a left back control with the add-contact title.
        initHeaderStyle(HeaderStyle.LEFT,getString(R.string.title_love_add_contact));
    }

}
