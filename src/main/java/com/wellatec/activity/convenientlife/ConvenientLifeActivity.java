/*
 * Serves as the convenient-life hub with six entries. Door, visitor parking, management fee and
 * package search each fetch fresh member info and open their screen only if the matching grant is
 * set; package delivery and vehicle management open directly with no grant check. Visitor accounts
 * get no response from any entry.
 */
package com.wellatec.activity.convenientlife;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.activity.device.door.DoorActivity;
import com.wellatec.activity.manager.ManagerActivity;
import com.wellatec.activity.manager.ManagerLifeActivity;
import com.wellatec.model.Property;
import com.wellatec.model.User;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ConvenientLifeActivity extends HeaderActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convenient_life);
        initView();
    }


    private void initView(){
        ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
        // Scrolls to the top once on creation so the menu starts at its first entry.
        scrollView.smoothScrollTo(0,0);
        findViewById(R.id.convenient_life_door).setOnClickListener(this);
        findViewById(R.id.convenient_life_visitor).setOnClickListener(this);
        findViewById(R.id.convenient_life_manager_fee_tv).setOnClickListener(this);
        findViewById(R.id.convenient_life_package).setOnClickListener(this);
        findViewById(R.id.convenient_life_package_search_tv).setOnClickListener(this);
        findViewById(R.id.convenient_life_car_tv).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        initHeaderStyle(HeaderStyle.LEFT, "便捷生活");
    }

    @Override
    protected void performClick(View v) {
        super.performClick(v);
        // The whole switch is skipped for visitors, including the two entries that need no grant.
        if (!DRApplication.getInstance().isVisitor()) {
            switch (v.getId()){
                case R.id.convenient_life_door:
                    Intent doorIntent = new Intent(this, DoorActivity.class);
                    loadData(doorIntent, 0);
                    break;
                case R.id.convenient_life_visitor:
                    Intent visitorIntent = new Intent(this, VisitorParkActivity.class);
                    loadData(visitorIntent, 1);
                    break;
                case R.id.convenient_life_manager_fee_tv:
                    Intent managerIntent = new Intent(this, ManagerActivity.class);
                    loadData(managerIntent, 2);
                    break;
                case R.id.convenient_life_package:
                    Intent packageIntent = new Intent(this, PackageDeliveryActivity.class);
                    // Opened at once with no server call or grant check.
                    startActivity(packageIntent);
                    break;
                case R.id.convenient_life_package_search_tv:
                    Intent packageSearchIntent = new Intent(this, ManagerLifeActivity.class);
                    // Package search reuses ManagerLifeActivity, told apart by the TYPE_PACKAGE
                    // extra, and is gated by type 3.
                    packageSearchIntent.putExtra("type", Property.TYPE_PACKAGE);
                    loadData(packageSearchIntent, 3);
                    break;
                case R.id.convenient_life_car_tv:
                    Intent carIntent = new Intent(this, ConvenientCarActivity.class);
                    // The vehicle menu is likewise opened directly; its own entries do their own
                    // checks.
                    startActivity(carIntent);
                    break;
            }
        }
    }

    /**
     * Maps the type code to a grant flag: 0 to grantRock for the door, 1 to grantCode for visitor
     * parking, 2 to grantPay for the management fee, and 3 or any other value to grantLife. For
     * example, tapping the fee entry passes 2; a user whose grantPay is false gets showGrant and
     * the fee screen never opens.
     */
    private void loadData(final Intent intent, final int type) {
        NetworkRequest.getInstance().getMemberInfo(DRApplication.getInstance().userID, new Callback<BaseObjectType<User>>() {
            @Override
            public void success(BaseObjectType<User> userBaseObjectType, Response response) {
                boolean hasGrant;
                User user = userBaseObjectType.getObject();
                // A response carrying no user object ends the click silently, with no screen and
                // no prompt.
                if (user == null) {
                    return;
                }
                if (type == 0) {
                    hasGrant = user.grantRock;
                } else if (type == 1) {
                    hasGrant = user.grantCode;
                } else if (type == 2) {
                    hasGrant = user.grantPay;
                } else {
                    hasGrant = user.grantLife;
                }
                if (hasGrant) {
                    startActivity(intent);
                } else {
                    showGrant();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the intent is dropped; the user must tap again.
                Toast.makeText(ConvenientLifeActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
