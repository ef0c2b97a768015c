/*
 * Screen listing online challenges for one sport type, where the user can issue a new challenge or
 * act on an existing one. The list is a pull-to-refresh view backed by AthleticsAdapter, which
 * pages data for the type given in the launching Intent. A successful new challenge, or a
 * challenge picked in ReceiveChallengeDialog, is returned to the caller as an "athletics" extra
 * with RESULT_OK, and the screen then finishes. Declining a challenge sends a handling request and
 * then reloads the list.
 */
package com.wellatec.activity.device.sport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.activity.TextHeaderActivity;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AthleticsActivity extends TextHeaderActivity implements LaunchChallengeDialog.OnConfirmListener,
        AdapterView.OnItemClickListener,
        ReceiveChallengeDialog.OnCancelListener {

    private AthleticsAdapter adapter;
    private PullToRefreshListView listView;
    private int type;

    private LaunchChallengeDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.athletics_layout);
        // Without a "type" extra the screen defaults to the ROPE sport's ordinal. That same value
        // drives both the list query and new submissions.
        type = getIntent().getIntExtra("type", SportMainActivity.SportType.ROPE.ordinal());
        adapter = new AthleticsAdapter(this, type);
        listView = (PullToRefreshListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        //允许上拉和下拉刷新
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        initRefreshListView(this, listView);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            // Pulling down reloads through refreshUp and pulling up loads more through
            // refreshDown. Both calls pass the list view, whereas onCancel passes null.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                adapter.refreshUp(listView);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                adapter.refreshDown(listView);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        initHeaderStyle(HeaderStyle.BOTH, "网络竞技");
        right.setText("发起挑战");
    }

    @Override
    protected void onRightClick(View v) {
        super.onRightClick(v);
        // The launch dialog is built once and reused, so its listener is attached only on first
        // use.
        if(dialog == null){
            dialog = new LaunchChallengeDialog(this, R.style.dialog);
            dialog.setOnConfirmListener(this);
        }
        dialog.show();
    }

    @Override
    public void onConfirm(String phone) {
        // An empty phone is ignored without feedback, although ChallengeSubmitDialog already
        // rejects empty input.
        if (!TextUtils.isEmpty(phone)) {
            NetworkRequest.getInstance().sportPkSubmit(
                    type,
                    DRApplication.getInstance().userID,
                    phone, new Callback<BaseObjectType<Athletics>>() {
                        @Override
                        public void success(BaseObjectType<Athletics> baseObjectType, Response response) {
                            // Status 0 counts as success. The created challenge goes back to the
                            // caller and the screen closes. Any other status shows the server's
                            // message and keeps the screen open.
                            if (baseObjectType.status == 0) {
                                Toast.makeText(AthleticsActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent();
                                intent.putExtra("athletics", baseObjectType.getObject());
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            } else {
                                Toast.makeText(AthleticsActivity.this, baseObjectType.message, Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Toast.makeText(AthleticsActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The offset of one accounts for the pull-to-refresh list counting its header row as
        // position 0.
        Athletics athletics = adapter.getItem(position-1);
        // Challenges the user started cannot be opened. A challenge addressed to the user can be
        // opened only while its status is 0.
        if(athletics.promoterName.equals(DRApplication.getInstance().getUser_2().username)){
            Toast.makeText(this, "您不能与自己进行竞技比赛", Toast.LENGTH_SHORT).show();
        }else if(athletics.recipientName.equals(DRApplication.getInstance().getUser_2().username) && athletics.status != 0){
            Toast.makeText(this, "您不能重复竞技", Toast.LENGTH_SHORT).show();
        }else {
            ReceiveChallengeDialog dialog = new ReceiveChallengeDialog(athletics,this, R.style.dialog);
            dialog.setOnCancelListener(this);
            dialog.show();
        }
    }

    @Override
    public void onCancel(Athletics athletics) {
        // The handling request always sends the literal 1 for the challenge's id. A reply of
        // either status reloads the list from the first page, and a network failure only shows a
        // toast.
        NetworkRequest.getInstance().sportPkHandle(
                DRApplication.getInstance().userID,
                athletics.id,
                1,new Callback<BaseObjectType>() {
                    @Override
                    public void success(BaseObjectType baseObjectType, Response response) {
                        if (baseObjectType.status == 0) {
                            Toast.makeText(AthleticsActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(AthleticsActivity.this, baseObjectType.message, Toast.LENGTH_SHORT).show();
                        }
                        adapter.refreshUp(null);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(AthleticsActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    @Override
    public void onConfirm(Athletics athletics) {
        Intent intent = new Intent();
        intent.putExtra("athletics", athletics);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
