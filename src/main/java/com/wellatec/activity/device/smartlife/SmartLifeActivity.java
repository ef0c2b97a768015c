/*
 * Grid menu of smart-life features that opens the chosen feature's screen. Clicks are ignored in
 * visitor mode and refused with a sign-in notice when no user ID is set. Otherwise grid positions
 * 0 to 3 map to the parking, clock, door and road screens. The intent goes to IndexMenu.checkGrant
 * with the LIFE menu ordinal and the position instead of being started here.
 */
package com.wellatec.activity.device.smartlife;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.activity.device.door.DoorActivity;
import com.wellatec.model.IndexMenu;
import com.wellatec.model.MainMenu;
import com.wellatec.network.DRApplication;

public class SmartLifeActivity extends HeaderActivity implements AdapterView.OnItemClickListener {
    private GridView sports;
    private SmartLifeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_life);
        initView();
    }

    private void initView() {
        sports=(GridView)findViewById(R.id.sports);
        adapter=new SmartLifeAdapter(this);
        sports.setOnItemClickListener(this);
        sports.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set in onStart, so the header is reapplied whenever the screen becomes visible again.
        initHeaderStyle(HeaderStyle.LEFT,getString(R.string.title_smart_life));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Visitor mode returns without any feedback, ahead of the sign-in check.
        if(DRApplication.getInstance().isVisitor()){
            return;
        }

        if(DRApplication.getInstance().userID==null){
            Toast.makeText(SmartLifeActivity.this,getString(R.string.unsign_str),Toast.LENGTH_SHORT).show();
            return;
        }

        // Positions past 3 match no branch and do nothing.
        if(i==0){
            Intent intent = new Intent(SmartLifeActivity.this, SmartParkActivity.class);
            IndexMenu.checkGrant(SmartLifeActivity.this,intent,MainMenu.LIFE.ordinal(),i);
        }else if(i==1){
            Intent intent = new Intent(SmartLifeActivity.this, SmartClockActivity.class);
            IndexMenu.checkGrant(SmartLifeActivity.this,intent,MainMenu.LIFE.ordinal(),i);
        }else if(i==2){
            Intent intent = new Intent(SmartLifeActivity.this, DoorActivity.class);
            IndexMenu.checkGrant(SmartLifeActivity.this,intent,MainMenu.LIFE.ordinal(),i);

        }else if(i==3){
            Intent intent = new Intent(SmartLifeActivity.this, SmartRoadActivity.class);
            IndexMenu.checkGrant(SmartLifeActivity.this,intent,MainMenu.LIFE.ordinal(),i);
        }
    }
}
