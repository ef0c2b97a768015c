/*
 * Lists cloud resources for the signed-in user's community and returns the url of the tapped one
 * to the caller. onCreate reads the "type" extra before the list is built. initView passes that
 * type to the adapter, and initHeaderView uses it for the title: picture for 0 and music for
 * anything else. A tap puts the url under "path" in the result and finishes with RESULT_OK.
 */
package com.wellatec.activity.device.technology;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.adapter.technology.CloudResourceAdapter;
import com.wellatec.model.User;
import com.wellatec.model.technology.CloudResource;
import com.wellatec.network.DRApplication;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class CloudResourceActivity extends HeaderActivity{

    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_resource);
        // A missing extra keeps the field's default of 0, which is the picture mode.
        type = getIntent().getIntExtra("type",type);
        initView();
    }

    private void initView() {
        final User user2 = DRApplication.getInstance().getUser_2();
        // Without a signed-in user the list is never set up, so the screen shows only the toast.
        if (null == user2){
            showShortToast(getString(R.string.unsign_str));
            return;
        }
        PullToRefreshListView plv = (PullToRefreshListView) findViewById(R.id.base_listview);
        final CloudResourceAdapter adapter = new CloudResourceAdapter(this, user2.communityId);
        plv.setAdapter(adapter);
        // Pull gestures are turned off, and no refresh listener is set on this list.
        plv.setMode(PullToRefreshBase.Mode.DISABLED);
        adapter.setType(type);
        TextView emptyView = (TextView) findViewById(R.id.empty_view);
        plv.setEmptyView(emptyView);
        plv.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the pull-to-refresh header occupies position 0
                CloudResource cloudResource = adapter.entities.get(position - 1);
                if (null != cloudResource){
                    Intent intent = new Intent();
                    // FountainReservationActivity reads "path" in onActivityResult and treats it
                    // as a cloud music url under request code 4.
                    intent.putExtra("path",cloudResource.url);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void initHeaderView() {
        super.initHeaderView();
        initHeaderStyle(HeaderStyle.LEFT, type == 0 ? getString(R.string.tips_picture_str) : getString(R.string.tips_music_str));
    }
}
