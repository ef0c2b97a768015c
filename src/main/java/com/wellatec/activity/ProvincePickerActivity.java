/*
 * Lists provinces in one ListView and, after a province is tapped, swaps in that province's cities
 * on the same list; the second tap returns the pick. Whether cityAdapter is null tells which level
 * is showing, and the header's left button steps back one level before it leaves the screen.
 */
package com.wellatec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellatec.R;
import com.wellatec.adapter.CityAdapter;
import com.wellatec.adapter.ProvinceAdapter;
import com.wellatec.citypicker.model.City;
import com.wellatec.model.Province;

/**
 * Picks a province, then one of its cities; answers RESULT_OK with the city under "city". Open to
 * visitors, so it doesn't ask for a signed-in user.
 */
public class ProvincePickerActivity extends HeaderActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    /**
     * Null while provinces are listed, set while cities are listed.
     */
    private CityAdapter cityAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picker);
        setCheckSign(false);
        listView = (ListView) findViewById(R.id.picker_list);
        listView.setAdapter(new ProvinceAdapter(this));
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        initHeaderStyle(HeaderStyle.LEFT, getString(R.string.tips_select_city));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is read as a Province at both levels; at the second level its id and name become
        // the returned City.
        Province item = (Province) parent.getItemAtPosition(position);
        if (cityAdapter == null) {
            // The tapped province's id selects which cities the adapter lists.
            cityAdapter = new CityAdapter(this, item.id);
            listView.setAdapter(cityAdapter);
        } else {
            Intent intent = new Intent();
            intent.putExtra("city", new City(item.id, item.name));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onLeftClick(View v) {
        if (cityAdapter != null) {
            // back from the cities to the provinces
            cityAdapter = null;
            listView.setAdapter(new ProvinceAdapter(this));
        } else {
            finish();
        }
    }
}
