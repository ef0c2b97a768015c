/*
 * Edits an existing watch contact, reusing the add-contact layout. onCreate fills the name, phone,
 * short number and SOS radio from the "contact" extra, and it relabels the confirm button. Confirm
 * builds a JSON body and sends it as a PUT to logon/watchContact/{id} through LoveNetwork using
 * the baby's account id and token. It sets RESULT_OK on code 200 and RESULT_CANCELED otherwise,
 * and then finishes either way; LoveContactActivity reloads its list on any result.
 */
package com.wellatec.activity.love;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.network.net.LoveNetwork;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 守护者联系人
 */
public class LoveEditContactActivity extends HeaderActivity {

    private RadioGroup group;
    private TextView name;
    private TextView phone;
    private TextView shortPhone;
    private Baby baby;
    /**
     * Provides the id used in both the request path and the body, and the initial values of the
     * form fields.
     */
    private WatchContact contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_love_add_contact);

        // Taps on confirm are routed to performClick below.
        findViewById(R.id.confirm).setOnClickListener(this);
        if (getIntent() != null && getIntent().hasExtra("baby")) {
            baby = (Baby) getIntent().getSerializableExtra("baby");
        }
        if (getIntent() != null && getIntent().hasExtra("contact")) {
            contact = (WatchContact) getIntent().getSerializableExtra("contact");
        }
        group = (RadioGroup) findViewById(R.id.sos);
        name = (TextView) findViewById(R.id.name);
        phone = (TextView) findViewById(R.id.phone);
        shortPhone = (TextView) findViewById(R.id.short_phone);
        if (contact != null) {
            name.setText(contact.getName());
            phone.setText(contact.getPhoneNumber());
            shortPhone.setText(contact.getShortNumber());
            // A type other than SOS1, SOS2 or SOS3 leaves no radio button checked.
            if (contact.getSosType().equals("SOS1")) {
                ((RadioButton) findViewById(R.id.sos1)).setChecked(true);
            } else if (contact.getSosType().equals("SOS2")) {
                ((RadioButton) findViewById(R.id.sos2)).setChecked(true);
            } else if (contact.getSosType().equals("SOS3")) {
                ((RadioButton) findViewById(R.id.sos3)).setChecked(true);
            }
        }
        ((TextView) findViewById(R.id.confirm)).setText("确定修改");
    }

    @Override
    protected void performClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                confirm();
                break;
            default:
                break;
        }
    }

    private void confirm() {
        // Without a baby there are no credentials, so the method returns silently.
        if (baby == null) {
            return;
        }

        String nametext = name.getText().toString();
        String phonetext = phone.getText().toString();
        String shortPhonetext = shortPhone.getText().toString();
        // Name and phone are required; an empty short number is still sent.
        if (TextUtils.isEmpty(nametext) || TextUtils.isEmpty(phonetext)) {
            return;
        }

        // Stays "SOS1" when no radio button is checked.
        String sos = "SOS1";
        if (group.getCheckedRadioButtonId() == R.id.sos1) {
            sos = "SOS1";
        } else if (group.getCheckedRadioButtonId() == R.id.sos2) {
            sos = "SOS2";
        }else if (group.getCheckedRadioButtonId() == R.id.sos3){
            sos = "SOS3";
        }
        JSONObject object = new JSONObject();
        try {
            object.put("phoneNumber", phonetext);
            object.put("name", nametext);
            object.put("id",contact.getId());
            object.put("shortNumber",shortPhonetext);
            object.put("sosType", sos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For example, a contact id of 7 gives the path "logon/watchContact/7".
        LoveNetwork.getInstance().execute(baby.accountId, baby.token, "logon/watchContact/" + contact.getId(), object.toString(), "PUT", new LoveNetwork.OnContentCallback() {
            @Override
            public void onCallback(int code, String content, String action) {

                // Any code other than 200 shows the "type already added" failure message.
                if (code == 200) {
                    Toast.makeText(LoveEditContactActivity.this, "编辑成功", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                } else {
                    Toast.makeText(LoveEditContactActivity.this, "编辑失败,此类型已添加", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_CANCELED);
                }
                // The screen closes after success and after failure alike.
                finish();
            }
        });
    }

    @Override
    protected void initHeaderView() {
        super.initHeaderView();
        initHeaderStyle(HeaderStyle.LEFT, getString(R.string.title_love_edit_contact));
    }
}
