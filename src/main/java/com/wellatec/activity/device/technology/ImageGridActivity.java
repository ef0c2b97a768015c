/*
 * Queries MediaStore for the DATA column of either audio or video, newest first. It shows only the
 * file names in a grid and keeps the full paths in a parallel list. Both lists are filled in the
 * same loop, so index i of one matches index i of the other. A tap looks up the path at the tapped
 * position and returns it as the activity result.
 */
package com.wellatec.activity.device.technology;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks a local media file: extra "type" 1 lists the phone's videos, 2 its audio. The chosen
 * file's path goes back as "path".
 */
public class ImageGridActivity extends HeaderActivity implements AdapterView.OnItemClickListener {

    /**
     * Full file paths in the grid's order, filled once in onCreate.
     */
    private final List<String> paths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        // Any type other than 2 selects video, including a missing extra (default 1); for example,
        // type 3 lists videos.
        Uri uri = getIntent().getIntExtra("type", 1) == 2
                ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        List<String> names = new ArrayList<String>();
        // Only DATA is projected, so column 0 below is the file path.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        // A null cursor leaves both lists empty, and the grid then shows its empty view.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                paths.add(path);
                names.add(new File(path).getName());
            }
            cursor.close();
        }
        GridView gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setEmptyView(findViewById(R.id.empty_view));
        gridView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        gridView.setOnItemClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        initHeaderStyle(HeaderStyle.LEFT, getString(getIntent().getIntExtra("type", 1) == 2
                ? R.string.title_choose_audio : R.string.title_choose_video));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // The position indexes paths directly because a GridView has no header rows to offset.
        data.putExtra("path", paths.get(position));
        setResult(RESULT_OK, data);
        finish();
    }
}
