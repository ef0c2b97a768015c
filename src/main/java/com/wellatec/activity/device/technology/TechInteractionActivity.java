/*
 * Shows two entry points, one to the bless application screen and one to the fountain reservation
 * screen, and a text line holding a stored push message of type "technology" for the current user.
 * onCreate may first show a GrabDialog, then wires the two entries and fills the message line. The
 * header title is set in onStart.
 */
package com.wellatec.activity.device.technology;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.dialog.GrabDialog;
import com.wellatec.greendao.PushMessage;
import com.wellatec.greendao.PushMessageService;
import com.wellatec.model.User;
import com.wellatec.network.DRApplication;

import java.util.List;

public class TechInteractionActivity extends HeaderActivity {

    private TextView tv_bless_glory, tv_fountain_reservation, messageView;
    private int isFromFB;
    private int isFromAB;
    private GrabDialog grabDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tech_interaction_activity);

        isFromFB = getIntent().getIntExtra("isFromFB", 0);
        isFromAB = getIntent().getIntExtra("isFromAB", 0);
        // A missing extra defaults to 0, so a plain launch shows no dialog. Either flag equal to 1
        // is enough to show it, and the null check reuses a dialog that was already built.
        if (isFromFB == 1 || isFromAB == 1) {
            if (grabDialog == null) {
                grabDialog = new GrabDialog(this, R.style.callDialog);
            }
            grabDialog.show();
        }

        initViews();
        setMessageView();
    }

    private void initViews() {
        tv_bless_glory = (TextView) findViewById(R.id.tv_bless_glory);
        tv_fountain_reservation = (TextView) findViewById(R.id.tv_fountain_reservation);
        tv_bless_glory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a visitor session the tap does nothing. Only a non-visitor gets
                // ApplyBlessActivity.
                if (!DRApplication.getInstance().isVisitor()) {
                    Intent intent = new Intent(TechInteractionActivity.this, ApplyBlessActivity.class);
                    startActivity(intent);
                }
            }
        });

        tv_fountain_reservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same visitor gate applies before FountainReservationActivity opens.
                if (!DRApplication.getInstance().isVisitor()) {
                    Intent intent = new Intent(TechInteractionActivity.this, FountainReservationActivity.class);
                    startActivity(intent);
                }
            }
        });
    }


    private void setMessageView() {
        messageView = (TextView) findViewById(R.id.message_tv);
        // With no user, the query is skipped and the message view keeps its layout state.
        User user = DRApplication.getInstance().getUser_2();
        if (user != null) {
            PushMessageService messageService = PushMessageService.getService(this);
            String technology = "technology";
            final String[] type = new String[1];
            type[0] = technology;
            // The query takes an array of types, and here it holds only "technology".
            List<PushMessage> messages = messageService.getAllMessage(user.id, type);
            if (messages != null && messages.isEmpty() == false) {
                // Only the first message in the returned list is used. A null or empty alert text
                // leaves the view untouched, so it is not made visible.
                PushMessage message = messages.get(0);
                String msg = message.getAlertMessage();
                if (!TextUtils.isEmpty(msg)) {
                    messageView.setText(msg);
                    messageView.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The header is applied in onStart, so it is set again each time the activity becomes
        // visible.
        initHeaderStyle(HeaderStyle.LEFT, getString(R.string.title_technology));
    }

}
