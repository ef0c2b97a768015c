/*
 * Shows one of two string-array resources in a grid and returns the tapped string as the result.
 * type is read once in onCreate and then decides both the array shown and the header title set in
 * onStart, so the two always match.
 */
package com.wellatec.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;

/**
 * 我的 - 车牌选择：type 0 选省份简称，type 1 选城市字母；选中的文字以 "data" 返回
 */
public class MyChooseActivity extends HeaderActivity implements AdapterView.OnItemClickListener {

    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_choose);
        // A missing extra defaults to 0 (provinces); any other value, not only 1, picks the
        // letters array.
        type = getIntent().getIntExtra("type", 0);
        GridView gridView = (GridView) findViewById(R.id.grid_view);
        String[] items = getResources().getStringArray(type == 0 ? R.array.car_provinces : R.array.car_letters);
        gridView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
        gridView.setOnItemClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        initHeaderStyle(HeaderStyle.LEFT, getString(type == 0 ? R.string.title_choose_province : R.string.title_choose_city));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The adapter holds plain Strings, so the item at this position is exactly the text the
        // row displays.
        intent.putExtra("data", (String) parent.getItemAtPosition(position));
        setResult(RESULT_OK, intent);
        finish();
    }
}
