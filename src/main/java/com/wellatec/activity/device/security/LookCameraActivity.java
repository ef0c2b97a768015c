/*
 * Shows the alarm passed in the intent at once, then asks the server for the same record by
 * recordId and redraws when a fresher copy comes back. show maps the numeric status to its label
 * and decides whether the grant and ignore buttons appear. Those buttons send the new status to
 * the server and update the local alert only when the answer's status is 0; the look button opens
 * the live monitor with the alarm turned into a SecurityChannel.
 */
package com.wellatec.activity.device.security;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.activity.security.SecurityChannel;
import com.wellatec.activity.security.magnifymonitorActivity;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * One alarm (extra "channel", a ChannelAlert): where and when, its status, the camera's live
 * view, and while it is untouched (status 0, not granted) the choice to hand it to the property
 * (status 1) or ignore it (status 3).
 */
public class LookCameraActivity extends HeaderActivity {

    /**
     * Replaced by the server's copy and changed by handle, so it is always read through this field
     * rather than a saved reference.
     */
    private ChannelAlert alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_camera);
        alert = (ChannelAlert) getIntent().getSerializableExtra("channel");
        if (alert == null) {
            // Without an alert nothing can be shown or handled, so the screen closes and returns
            // before any view is wired.
            finish();
            return;
        }
        findViewById(R.id.look_tv).setOnClickListener(this);
        findViewById(R.id.grant_tv).setOnClickListener(this);
        findViewById(R.id.ignore_tv).setOnClickListener(this);
        show(alert);
        // Until this answers, the intent's copy stays on screen; a null object or a failed request
        // leaves it unchanged.
        NetworkRequest.getInstance().getRecord(alert.recordId, new Callback<BaseObjectType<ChannelAlert>>() {
            @Override
            public void success(BaseObjectType<ChannelAlert> result, Response response) {
                if (result.getObject() != null) {
                    alert = result.getObject();
                    show(alert);
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    private void show(ChannelAlert alert) {
        ((TextView) findViewById(R.id.name)).setText(alert.name);
        ((TextView) findViewById(R.id.channel)).setText(alert.no + "号通道");
        ((TextView) findViewById(R.id.date)).setText(alert.date);
        String status;
        // Status 0 has two labels depending on isGrant: granted to the property, or untreated. 1
        // is in progress, 2 is handled, and any other value is ignored.
        if (alert.status == 0) {
            status = alert.isGrant ? "已授权物业" : "未处理";
        } else if (alert.status == 1) {
            status = "处理中";
        } else if (alert.status == 2) {
            status = "已处理";
        } else {
            status = "已忽略";
        }
        ((TextView) findViewById(R.id.status)).setText(status);
        // The choice panel appears only for an untreated alarm not yet granted; after either
        // action the status is no longer 0, so the panel hides.
        findViewById(R.id.handle_lt).setVisibility(alert.status == 0 && !alert.isGrant ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        initHeaderStyle(HeaderStyle.LEFT, getString(R.string.title_security_alert_detail));
    }

    @Override
    protected void performClick(View view) {
        switch (view.getId()) {
            case R.id.look_tv:
                Intent intent = new Intent(this, magnifymonitorActivity.class);
                // The ChannelAlert is passed as a Channel, so its connection fields fill the
                // monitor's channel.
                intent.putExtra("channel", toSecurityChannel(alert));
                startActivity(intent);
                break;
            case R.id.grant_tv:
                handle(1);
                break;
            case R.id.ignore_tv:
                handle(3);
                break;
            default:
                break;
        }
    }

    private void handle(final int status) {
        NetworkRequest.getInstance().handleSecurity(DRApplication.getInstance().userID, alert.recordId, status,
                new Callback<BaseSequenceType<ChannelAlert>>() {
                    @Override
                    public void success(BaseSequenceType<ChannelAlert> result, Response response) {
                        // A nonzero status is a refusal: its message is shown and the local state
                        // is kept.
                        if (result.status != 0) {
                            showShortToast(result.message);
                            return;
                        }
                        alert.status = status;
                        // Granting sets isGrant and ignoring clears it, so show picks the label
                        // that fits the new status.
                        alert.isGrant = status == 1;
                        show(alert);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        showShortToast(getString(R.string.tips_load_failed));
                    }
                });
    }

    private static SecurityChannel toSecurityChannel(Channel channel) {
        SecurityChannel securityChannel = new SecurityChannel();
        securityChannel.setChannelIp(channel.ip);
        securityChannel.setChannelPort(channel.port);
        securityChannel.setChannelAccount(channel.account);
        securityChannel.setChannelPassword(channel.password);
        securityChannel.setChannelName(channel.name);
        try {
            // If channelId fails to parse, the channel number is skipped as well. Example: "12"
            // and "3" give 12 and 3, while "abc" sets neither.
            securityChannel.setChannelId(Integer.parseInt(channel.channelId));
            securityChannel.setChannelNo(Integer.parseInt(channel.no));
        } catch (NumberFormatException e) {
            // a channel without numbers previews channel 0 of its device
        }
        return securityChannel;
    }
}
