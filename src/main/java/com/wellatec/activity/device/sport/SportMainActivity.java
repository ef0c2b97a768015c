/*
 * Shows the grid of sports from SportAdapter and opens the chosen sport's screen. A tap from a
 * visitor does nothing, and a non-visitor without a user id only gets a toast. Otherwise the tap
 * builds an intent for the rope, running or cycling activity by grid position. It passes that
 * intent to IndexMenu.checkGrant along with the sport menu and sub-menu ordinals.
 */
package com.wellatec.activity.device.sport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.model.IndexMenu;
import com.wellatec.model.MainMenu;
import com.wellatec.network.DRApplication;

public class SportMainActivity extends HeaderActivity implements AdapterView.OnItemClickListener{

    private GridView sports;

    private SportAdapter adapter;

    /**
     * Guards onItemClick against re-entry; it is raised just before the checkGrant call and
     * lowered right after it, and onStop clears it too.
     */
    private boolean isClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sport_main_layout);

        sports = (GridView) findViewById(R.id.sports);
        // The adapter fixes the order of the grid entries, which onItemClick relies on when it
        // maps positions.
        adapter = new SportAdapter(this);
        sports.setOnItemClickListener(this);
        sports.setAdapter(adapter);
    }

    public enum SportType{
        ROPE,RUNNING,CIRCLE
    }

    @Override
    protected void onStart() {
        super.onStart();
        initHeaderStyle(HeaderStyle.LEFT,"运动");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(!DRApplication.getInstance().isVisitor()){
            if(DRApplication.getInstance().userID == null){
                Toast.makeText(this,"未登录",Toast.LENGTH_SHORT).show();
            }else if(isClick){
                return;
            }else{
                isClick = true;
                // Positions follow SportAdapter's list: 0 is rope, 1 is running and 2 is cycling;
                // any other position opens nothing.
                if(position == 0){
                    Intent intent = new Intent(this,RopeActivity.class);
                    IndexMenu.checkGrant(this,intent, MainMenu.SPORT.ordinal(),IndexMenu.SportSubMenu.ROPE.ordinal());
                }else if(position == 1){
                    Intent intent = new Intent(this,RunningActivity.class);
                    IndexMenu.checkGrant(this,intent, MainMenu.SPORT.ordinal(),IndexMenu.SportSubMenu.RUN.ordinal());
                }else if(position == 2){
                    Intent intent = new Intent(this,CircleActivity.class);
                    IndexMenu.checkGrant(this,intent, MainMenu.SPORT.ordinal(),IndexMenu.SportSubMenu.CIRCLE.ordinal());
                }
                isClick = false;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isClick=false;
    }
}
