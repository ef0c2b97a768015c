/*
 * Collects the profile details needed to finish a registration and submits them together with the
 * user name and password passed in by the caller. The city row opens a province picker (request
 * 100), and the village row opens a village picker for the chosen city's id (request 200).
 * onActivityResult stores the returned City and Village, which commit() later reads. commit()
 * checks the fields in a fixed order and stops at the first failure with a toast. It then sends
 * one register call and returns RESULT_OK to the caller only when the server status is 0.
 */
package com.wellatec.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.citypicker.model.City;
import com.wellatec.model.Village;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.NetworkRequest;
import com.wellatec.utils.StringUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DataActivity extends HeaderActivity {
    /**
     * Credentials handed over by the previous screen in the "userName" and "password" extras; they
     * are only forwarded to the register request, and userName also pre-fills the mobile field.
     */
    private String userName, password;
    /**
     * Set from the province picker result and null until a city is chosen; both the village row
     * and commit() refuse to go on while it is null.
     */
    private City city;

    private EditText nameView, addressView, mobileView, heightView, weightView;
    private TextView cityView, villageView, genderView;

    /**
     * Set from the village picker result and cleared whenever a new city arrives, so it always
     * belongs to the current city.
     */
    private Village village;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data);

        userName = getIntent().getStringExtra("userName");
        password = getIntent().getStringExtra("password");

        // Runs after setContentView so the lookups find the layout's views; the header itself is
        // configured later, when the base class calls initHeaderView from onStart.
        initView();
        setCheckSign(false);
    }

    private void initView() {
        findViewById(R.id.data_btn).setOnClickListener(this);
        findViewById(R.id.data_city_lt).setOnClickListener(this);
        findViewById(R.id.data_village_lt).setOnClickListener(this);
        cityView = (TextView) findViewById(R.id.data_city_tv);
        villageView = (TextView) findViewById(R.id.data_village_tv);
        genderView = (TextView) findViewById(R.id.data_gender_tv);
        genderView.setOnClickListener(this);

        nameView = (EditText) findViewById(R.id.data_name_et);
        addressView = (EditText) findViewById(R.id.data_address_et);
        mobileView = (EditText) findViewById(R.id.data_mobile_et);
        // Pre-fills the contact mobile with the account name; commit() still checks whatever the
        // field holds with StringUtils.isMobileNO.
        mobileView.setText(userName);
        heightView = (EditText) findViewById(R.id.data_height_et);
        weightView = (EditText) findViewById(R.id.data_weight_et);
    }

    @Override
    protected void initHeaderView() {
        super.initHeaderView();
        // Reached through the base class's onStart after super has looked up the header views, so
        // titleView and the buttons are non-null here.
        initHeaderStyle(HeaderStyle.LEFT, getString(R.string.title_data_str));
    }

    @Override
    protected void performClick(View view) {
        super.performClick(view);
        switch (view.getId()) {
            case R.id.data_city_lt: {
                Intent intent = new Intent(this, ProvincePickerActivity.class);
                startActivityForResult(intent, 100);
            }
            break;
            case R.id.data_village_lt: {
                // The village list is keyed by the city's id, so picking a village first is
                // blocked with the same prompt that commit() uses.
                if (city == null) {
                    showShortToast(getString(R.string.tips_select_city));
                } else {
                    Intent intent = new Intent(this, VillagePickerActivity.class);
                    intent.putExtra("areaId", city.getId());
                    startActivityForResult(intent, 200);
                }

            }
            break;
            case R.id.data_gender_tv: {
                showGenderDialog();
            }
            break;
            case R.id.data_btn: {
                commit();
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Extras are read only for RESULT_OK; a cancelled picker leaves city and village
        // untouched.
        if (RESULT_OK == resultCode) {
            if (requestCode == 100) {
                city = (City) data.getSerializableExtra("city");
                if (city != null) {
                    cityView.setText(city.getName());
                    // A new city invalidates the earlier village, so it is dropped and its label
                    // blanked, forcing another choice before commit() passes.
                    village = null;
                    villageView.setText("");
                }
            } else if (requestCode == 200) {
                village = (Village) data.getSerializableExtra("village");
                if (village != null) {
                    villageView.setText(village.name);
                }
            }
        }
    }

    private void commit() {
        if (city == null) {
            showShortToast(getString(R.string.tips_select_city));
            return;
        }

        if (village == null) {
            showShortToast(getString(R.string.tips_select_community));
            return;
        }

        String name = nameView.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showShortToast(getString(R.string.tips_input_name));
            return;
        }

        String gender = genderView.getText().toString();
        // Only the two exact labels offered by showGenderDialog pass; any other text, including
        // whatever the view shows before a choice is made, is rejected.
        if (!TextUtils.equals(gender, getString(R.string.male_str)) && !TextUtils.equals(gender, getString(R.string.female_str))) {
            showShortToast(getString(R.string.tips_gender_str));
            return;
        }

        String mobile = mobileView.getText().toString();
        if (!StringUtils.isMobileNO(mobile)) {
            showShortToast(getString(R.string.tips_input_contact_phone));
            return;
        }

        String address = addressView.getText().toString();
        if (TextUtils.isEmpty(address)) {
            showShortToast(getString(R.string.tips_input_room_no));
            return;
        }

        String height = heightView.getText().toString();
        if (TextUtils.isEmpty(height)) {
            showShortToast(getString(R.string.tips_input_height));
            return;
        }

        String weight = weightView.getText().toString();
        if (TextUtils.isEmpty(weight)) {
            showShortToast(getString(R.string.tips_input_weight));
            return;
        }

        // The button stays disabled while the request is pending so repeated taps cannot send
        // duplicate registrations; both callbacks enable it again.
        findViewById(R.id.data_btn).setEnabled(false);
        // Gender is sent as 0 for the male label and 1 otherwise, which after the check above can
        // only mean the female label.
        NetworkRequest.getInstance().register(userName, password, city.getId(), village.id, TextUtils.equals(getString(R.string.male_str), gender) ? 0 : 1,
                name, mobile, address, height, weight, new Callback<BaseObjectType>() {
                    @Override
                    public void success(BaseObjectType baseObjectType, Response response) {
                        findViewById(R.id.data_btn).setEnabled(true);
                        if (baseObjectType != null) {
                            // Status 0 is the only success case: the caller gets RESULT_OK and
                            // this screen closes, while a null body or any other status keeps the
                            // form open for another try.
                            if (baseObjectType.status == 0) {
                                showShortToast(getString(R.string.tips_register_commit_successful));
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                showShortToast(getString(R.string.tips_register_commit_unsuccessful));
                            }
                        } else {
                            showShortToast(getString(R.string.tips_register_commit_unsuccessful));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        findViewById(R.id.data_btn).setEnabled(true);
                        showShortToast(getString(R.string.tips_register_commit_unsuccessful));
                    }
                });
    }

    private void showGenderDialog() {
        final String[] genders = {getString(R.string.male_str), getString(R.string.female_str)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.neighbor_gender_str, ""));

        // Index 0 is shown pre-selected, but the label only changes when an item is tapped;
        // dismissing the dialog without a tap leaves the previous text in place.
        builder.setSingleChoiceItems(genders, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                genderView.setText(genders[which]);
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }
}
