/*
 * Lists the wristbands linked to the signed-in user and lets the user switch the active one. The
 * optional "baby" extra is handed to the adapter. The list is loaded through listBaby with the
 * current user's id, and the adapter is updated only when the list is non-empty. Tapping a row
 * sends toggleBaby with that entry's wristband id. On status 0, the entry's account id, token,
 * device id and device code are copied into the in-memory user and the screen closes. The current
 * user from getUser_2 is dereferenced, so a signed-in user is required.
 */
package com.wellatec.activity.love;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.activity.BaseActivity;
import com.wellatec.adapter.love.LoveDeviceAdapter;
import com.wellatec.model.User;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeviceListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private Baby baby;
    private LoveDeviceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_love_device_list_layout);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("baby")) {
            baby = (Baby) intent.getSerializableExtra("baby");
        }
        initView();
        loadBabyList();
    }

    private void initView() {
        ListView listView = (ListView) findViewById(R.id.list);
        // baby stays null when no extra was passed, and the adapter receives it as is.
        adapter = new LoveDeviceAdapter(this, baby);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initHeaderView() {
        super.initHeaderView();
        initHeaderStyle(HeaderStyle.LEFT, "设备管理");
    }

    private void loadBabyList() {
        if (baby == null) {
        }
        // The id is read again for the request below, and both reads go through getUser_2.
        String accountId = DRApplication.getInstance().getUser_2().id;
        System.out.println(accountId);
        NetworkRequest.getInstance().listBaby(DRApplication.getInstance().getUser_2().id, new Callback<BaseSequenceType<BabyEntity>>() {
            @Override
            public void success(BaseSequenceType<BabyEntity> babyEntityBaseSequenceType, Response response) {
                // An empty reply keeps the adapter's current rows. A network failure below is
                // ignored.
                if (babyEntityBaseSequenceType.getSize()!=0) {
                    adapter.update(babyEntityBaseSequenceType.getList());
                }
            }
            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Declared final so the callback can hand it to updateUserLoveDevice after a successful
        // switch.
        final BabyEntity entity = (BabyEntity) adapter.getItem(position);
        NetworkRequest.getInstance().toggleBaby(DRApplication.getInstance().getUser_2().id, entity.getWriststrapId(), new Callback<BaseObjectType>() {
            @Override
            public void success(BaseObjectType baseObjectType, Response response) {
                // Success needs both a response body and status 0. Any other status, a null body
                // or a network failure gives the same failure toast.
                if (baseObjectType != null && baseObjectType.status == 0) {
                    Toast.makeText(DeviceListActivity.this, "切换手环成功", Toast.LENGTH_SHORT).show();
                    updateUserLoveDevice(entity);
                }else{
                    Toast.makeText(DeviceListActivity.this, "切换手环失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(DeviceListActivity.this, "切换手环失败", Toast.LENGTH_SHORT).show();
            }
        });

    }
    private void updateUserLoveDevice(BabyEntity baby){
        User user = DRApplication.getInstance().getUser_2();
        // Only the in-memory user object is changed here. finish then returns to the previous
        // screen.
        user.accountId = baby.getAccountId();
        user.token = baby.getToken();
        user.deviceId = baby.getDeviceId();
        user.deviceCode = baby.getDeviceCode();
        finish();
    }
}
