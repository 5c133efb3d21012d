/*
 * Creates the SQLite file player.db at schema version 1 with a SONGLIST table of lists and a MENU
 * table of songs, where each MENU row names its list in menu_id.
 */
package com.prinerix.eq.booster.music.player.b;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "player.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE id lets inserts with "or ignore" skip a list that already exists.
        db.execSQL("create table if not exists SONGLIST(id varchar(100) UNIQUE, title varchar(100))");
        db.execSQL("create table if not exists MENU(menu_id varchar(100), id varchar(100), author varchar(100), title varchar(100), lrc varchar(100), pic varchar(100), url varchar(100))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
