package com.wellatec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellatec.R;
import com.wellatec.adapter.VillageAdapter;
import com.wellatec.model.Village;

/**
 * Picks a community of the area given as "areaId"; answers RESULT_OK with it under "village".
 * Open to visitors, so it doesn't ask for a signed-in user.
 */
public class VillagePickerActivity extends HeaderActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picker);
        setCheckSign(false);
        ListView listView = (ListView) findViewById(R.id.picker_list);
        listView.setAdapter(new VillageAdapter(this, getIntent().getStringExtra("areaId")));
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        initHeaderStyle(HeaderStyle.LEFT, getString(R.string.tips_select_community));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("village", (Village) parent.getItemAtPosition(position));
        setResult(RESULT_OK, intent);
        finish();
    }
}
