/*
 * Presents a menu of six cloud-service entries and opens the matching screen for each tap. The
 * click handler checks DRApplication.isVisitor before opening the scanner, calling showTips, or
 * opening integral exchange, and does nothing for a visitor. The shopping entry opens its screen
 * for every user. The water and house entries open the same CloudServicerListActivity, told apart
 * by the "type" extra (2 and 0).
 */
package com.wellatec.activity.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.wellatec.R;
import com.wellatec.activity.CaptureActivity;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.activity.me.MyIntegralExchangeActivity;
import com.wellatec.activity.shopping.ShoppingActivity;
import com.wellatec.network.DRApplication;

public class CloudActivity extends HeaderActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud);
        initView();
    }

    /**
     * Each entry uses the activity itself as listener; the inherited onClick is expected to pass
     * these ids on to performClick.
     */
    private void initView() {
        findViewById(R.id.qcode_tv).setOnClickListener(this);
        findViewById(R.id.sale_tv).setOnClickListener(this);
        findViewById(R.id.shopping_tv).setOnClickListener(this);
        findViewById(R.id.water_tv).setOnClickListener(this);
        findViewById(R.id.house_tv).setOnClickListener(this);
        findViewById(R.id.integral_tv).setOnClickListener(this);
    }


    @Override
    protected void initHeaderView() {
        super.initHeaderView();
        initHeaderStyle(HeaderStyle.LEFT, "云服务");
    }

    @Override
    protected void performClick(View view) {
        super.performClick(view);
        switch (view.getId()) {
            case R.id.qcode_tv:
                if (!DRApplication.getInstance().isVisitor()) {
                    Intent qcodeIntent = new Intent(CloudActivity.this, CaptureActivity.class);
                    startActivity(qcodeIntent);
                }
                break;
            case R.id.sale_tv:
                if (!DRApplication.getInstance().isVisitor()) {
                    showTips(this);
                }
                break;
            case R.id.shopping_tv:
                Intent shoppingIntent = new Intent(CloudActivity.this, ShoppingActivity.class);
                startActivity(shoppingIntent);
                break;
            case R.id.water_tv:
                Intent waterIntent = new Intent(CloudActivity.this, CloudServicerListActivity.class);
                // Type 2 makes CloudServicerListActivity choose its first title; the house entry's
                // 0 selects the other one.
                waterIntent.putExtra("type", 2);
                startActivity(waterIntent);
                break;
            case R.id.house_tv:
                Intent houseIntent = new Intent(CloudActivity.this, CloudServicerListActivity.class);
                houseIntent.putExtra("type", 0);
                startActivity(houseIntent);
                break;
            case R.id.integral_tv:
                if (!DRApplication.getInstance().isVisitor()) {
                    Intent integralIntent = new Intent(CloudActivity.this, MyIntegralExchangeActivity.class);
                    startActivity(integralIntent);
                }
                break;
        }
    }
}
