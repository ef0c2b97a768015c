/*
 * Shows one payment bill and pays it. onCreate reads the "type" and "paymentId" extras, binds the
 * views and requests the bill. A bill with a non-empty paymentId is stored and displayed by
 * configView; otherwise the bill area is hidden and FeeTipsDialog opens. The two option views set
 * feeType, and the commit button opens a confirmation dialog whose click runs commit. A payment
 * reply with status 0 sets RESULT_OK and closes the screen.
 */
package com.wellatec.activity.manager;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.dialog.ExitDialog;
import com.wellatec.model.Property;
import com.wellatec.model.manager.ManagerListFee;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 物业缴费
 */
public class ManagerFeeActivity extends HeaderActivity {

    private TextView alipayView;
    private TextView weichatView;

    /**
     * Method code sent with the payment: 1 for the alipayView choice and 2 for the weichatView
     * choice. It starts at 1, so a user who never taps an option pays with the first.
     */
    private int feeType = 1;
    private TextView dateView;
    private TextView feeIDView;
    private TextView nameView;
    private TextView unitView;
    private TextView feeView;

    private String[] titles;

    /**
     * Bill category from the "type" extra, defaulting to Property.TYPE_WATER. It is used as an
     * index into titles and is passed on to the payment request and the history screen.
     */
    private int type;
    private String paymentId;

    /**
     * Set only by configView once a bill has loaded; while it is null, commit does nothing.
     */
    private ManagerListFee managerFee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_fee);
        titles = getResources().getStringArray(R.array.manager_titles);
        type = getIntent().getIntExtra("type", Property.TYPE_WATER);
        paymentId = getIntent().getStringExtra("paymentId");
        initView();
        loadData();
    }

    private void initView() {
        alipayView = (TextView) findViewById(R.id.manager_alipay_tv);
        weichatView = (TextView) findViewById(R.id.manager_weichat_tv);
        alipayView.setOnClickListener(this);
        weichatView.setOnClickListener(this);
        findViewById(R.id.manager_commit_btn).setOnClickListener(this);
        dateView = (TextView) findViewById(R.id.manager_fee_date_tv);
        feeIDView = (TextView) findViewById(R.id.manager_fee_id_tv);
        nameView = (TextView) findViewById(R.id.manager_name_tv);
        unitView = (TextView) findViewById(R.id.manager_unit_tv);
        feeView = (TextView) findViewById(R.id.manager_fee_tv);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // type must be a valid index into the manager_titles array, or this lookup throws.
        initHeaderStyle(HeaderStyle.LEFT, titles[type]);
    }

    @Override
    protected void onRightClick(View v) {
        super.onRightClick(v);
        // History is opened for the same type as this bill.
        Intent intent = new Intent(this, ManagerHistoryActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    @Override
    public void performClick(View v) {
        super.performClick(v);
        // Handles the three views that set this activity as their click listener in initView, told
        // apart by view id.
        switch (v.getId()) {
            case R.id.manager_alipay_tv:
                // Each option sets feeType and swaps the checked and unchecked icons between the
                // two views, so only one shows as chosen.
                feeType = 1;
                alipayView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.choose_checked, 0);
                weichatView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.choose_nomarl, 0);
                break;
            case R.id.manager_weichat_tv:
                feeType = 2;
                alipayView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.choose_nomarl, 0);
                weichatView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.choose_checked, 0);
                break;
            case R.id.manager_commit_btn:
                // Payment is not sent straight away; commit runs only from the confirmation
                // dialog's click.
                ExitDialog dialog = new ExitDialog(this);
                dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commit();
                    }
                });
                dialog.show(getString(R.string.title_payment_str));
                break;
        }
    }

    private void commit() {
        // Before a bill loads, the tap is ignored without feedback. Without a userID the user gets
        // only the unsigned toast.
        if (managerFee != null) {
            if (DRApplication.getInstance().userID == null) {
                showShortToast(getString(R.string.unsign_str));
            } else {
                // Sends the loaded bill's paymentId and totalamount with the current userID, type
                // and chosen feeType.
                NetworkRequest.getInstance().payment(managerFee.paymentId, DRApplication.getInstance().userID, managerFee.totalamount, type, feeType, new Callback<BaseObjectType>() {
                    @Override
                    public void success(BaseObjectType baseObjectType, Response response) {
                        if (baseObjectType != null) {
                            // The server message is shown whatever the status. Only status 0 sets
                            // RESULT_OK and closes the screen; any other status keeps the user
                            // here to try again.
                            showShortToast(baseObjectType.message);
                            if (baseObjectType.status == 0) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showShortToast(error.getMessage());
                    }
                });
            }
        }
    }

    private void loadData() {
        // paymentId comes from the launch intent. The bill returned for it decides whether the
        // bill area or the tips dialog is shown.
        NetworkRequest.getInstance().getPayment(paymentId, new Callback<BaseObjectType<ManagerListFee>>() {
            @Override
            public void success(BaseObjectType<ManagerListFee> managerFeeBaseObjectType, Response response) {
                // This local shadows the field; the field is assigned only inside configView.
                ManagerListFee managerFee = managerFeeBaseObjectType.getObject();
                // A bill without a paymentId counts as no bill, so the layout is hidden and
                // FeeTipsDialog opens instead.
                if (managerFee != null && !TextUtils.isEmpty(managerFee.paymentId)) {
                    configView(managerFee);
                } else {
                    findViewById(R.id.manager_fee_lt).setVisibility(View.GONE);
                    showTips();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showShortToast(error.getMessage());
            }
        });

    }

    private void showTips() {
        FeeTipsDialog feeTipsDialog = new FeeTipsDialog(this, R.style.dialog);
        feeTipsDialog.show();
    }

    private void configView(ManagerListFee managerFee) {
        if (managerFee != null) {
            this.managerFee = managerFee;
            // Each text is set only when its source is non-empty, so a missing field keeps the
            // layout's default text.
            if (!TextUtils.isEmpty(managerFee.expireDate)) {
                dateView.setText(getString(R.string.manager_fee_date_str, managerFee.expireDate));
            }
            if (!TextUtils.isEmpty(managerFee.paymentId)) {
                feeIDView.setText(managerFee.paymentId);
            }
            if (!TextUtils.isEmpty(managerFee.memberName)) {
                nameView.setText(managerFee.memberName);
            }

            // Both price lines depend on unit being present. feeView gets two lines joined by a
            // newline: the quantity, unit and price line, then the total.
            if (!TextUtils.isEmpty(managerFee.unit)) {
                unitView.setText(getString(R.string.fee_unit_str, managerFee.price, managerFee.unit));
                feeView.setText(getString(R.string.fee_unit_str2, managerFee.number, managerFee.unit, managerFee.price) + "\n" + getString(R.string.total_fee_str, managerFee.totalamount));
            }
            // Made visible last, after the texts are filled; this undoes the GONE that is set when
            // no bill is found.
            findViewById(R.id.manager_fee_lt).setVisibility(View.VISIBLE);
        }
    }
}
