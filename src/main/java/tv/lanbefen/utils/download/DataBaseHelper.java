/*
 * Creates and opens the SQLite database that keeps download progress, with a DownLoader table
 * holding one downloaded length per URL and thread id. SQLiteOpenHelper calls onCreate on first
 * open and onUpgrade when VERSION rises.
 */
package tv.lanbefen.utils.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of download progress: one row per URL and thread, with the bytes done.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String NAME = "lanbefen_download.db";
    private static final int VERSION = 1;

    public DataBaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists DownLoader(id integer primary key autoincrement,"
                + " downUrl varchar(255), threadId integer, downLength integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any rise of VERSION throws away every saved progress row before the empty table is made
        // again.
        db.execSQL("drop table if exists DownLoader");
        onCreate(db);
    }
}
