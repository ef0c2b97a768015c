/*
 * Shows the communication menu: a suggestion entry and a repair entry, each opening
 * ManagerLifeActivity with its Property type once a fresh member-info lookup confirms the life
 * grant, and a notice entry that marks stored notices read before opening NoticeListActivity. The
 * notice badge is recomputed from the local PushMessageService store in onStart, so it is
 * refreshed every time the screen becomes visible again, including after returning from the notice
 * list. Clicks from a visitor account do nothing.
 */
package com.wellatec.activity.convenientlife;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.activity.manager.ManagerLifeActivity;
import com.wellatec.activity.message.NoticeListActivity;
import com.wellatec.greendao.PushMessage;
import com.wellatec.greendao.PushMessageService;
import com.wellatec.model.Property;
import com.wellatec.model.User;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.wellatec.view.MenuView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CommunicationActivity extends HeaderActivity {

    /**
     * Notice entry; kept as a field because its badge count is rewritten in setNoteView on each
     * start.
     */
    private MenuView noteView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_communication);
        initView();
    }

    private void initView() {
        noteView = (MenuView) findViewById(R.id.convenient_life_note_tv);
        findViewById(R.id.convenient_life_suggest_tv).setOnClickListener(this);
        noteView.setOnClickListener(this);
        findViewById(R.id.convenient_life_repair_tv).setOnClickListener(this);
    }

    private void setNoteView() {
        PushMessageService pushMessageService = PushMessageService.getService(this);
        User user = DRApplication.getInstance().getUser_2();
        // With no cached user the badge keeps whatever count it already showed.
        if (user != null) {
            long noteCount = pushMessageService.getAllMessageCount(false, user.id, "notice");
            // The long count from the store is narrowed to int for the badge.
            noteView.setTagCount((int) noteCount);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        initHeaderStyle(HeaderStyle.LEFT, "沟通");
        // Done in onStart rather than onCreate so the count reflects notices marked read while
        // another screen was in front.
        setNoteView();
    }

    @Override
    protected void performClick(View v) {
        super.performClick(v);
        // For visitors the switch is skipped, so no entry responds.
        if (!DRApplication.getInstance().isVisitor()) {
            switch (v.getId()) {
                case R.id.convenient_life_suggest_tv:
                    Intent suggestIntent = new Intent(this, ManagerLifeActivity.class);
                    suggestIntent.putExtra("type", Property.TYPE_COPLAINTS);
                    // Type 1 selects the life grant in loadData; the repair entry passes the same
                    // code.
                    loadData(suggestIntent, 1);
                    break;
                case R.id.convenient_life_repair_tv:
                    Intent repairIntent = new Intent(this, ManagerLifeActivity.class);
                    repairIntent.putExtra("type", Property.TYPE_REPAIR);
                    loadData(repairIntent, 1);
                    break;
                case R.id.convenient_life_note_tv:
                    PushMessageService service = PushMessageService.getService(this);
                    // Each notice fetched with the false flag for the current userID is removed
                    // and inserted again with isRead set, so the stored record carries the read
                    // state before the list opens.
                    for (PushMessage message : service.getAllMessage(false, DRApplication.getInstance().userID, new String[] {"notice"})) {
                        service.deleteMessage(message);
                        message.setIsRead(true);
                        service.insert(message);
                    }
                    Intent msgIntent = new Intent(this, NoticeListActivity.class);
                    startActivity(msgIntent);
                    break;
            }
        }
    }

    /**
     * Asks the server for current member info instead of relying on the cached user, then picks
     * the grant by type: 0 checks grantPay, any other value checks grantLife. If granted the
     * intent starts, otherwise showGrant runs. A response with no user object ends silently with
     * neither.
     */
    private void loadData(final Intent intent, final int type) {
        NetworkRequest.getInstance().getMemberInfo(DRApplication.getInstance().userID, new Callback<BaseObjectType<User>>() {
            @Override
            public void success(BaseObjectType<User> userBaseObjectType, Response response) {
                boolean hasGrant;
                User user = userBaseObjectType.getObject();
                if (user == null) {
                    return;
                }
                if (type == 0) {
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
                // A network failure only shows a toast; the target screen is not opened.
                Toast.makeText(CommunicationActivity.this, "网络请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    protected void handlePushMessage(PushMessage msg) {
        // Adds nothing beyond HeaderActivity's own handling.
        super.handlePushMessage(msg);

    }
}
