/*
 * Stores song lists and the songs filed under them in the SQLite database opened by
 * DatabaseHelper, through one shared instance. SONGLIST holds a list's id and title, and MENU
 * holds one row per song per list, keyed by menu_id. Reads collect cursor rows into new ArrayLists
 * and close the cursor in finally, so a failed read returns the rows gathered so far, or none.
 */
package com.prinerix.eq.booster.music.player.b;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prinerix.eq.booster.music.player.bean.Music;
import com.prinerix.eq.booster.music.player.bean.Songlist;

import java.util.ArrayList;

public class DatabaseManager {

    /**
     * Created on the first getInstance call and shared by every caller after that.
     */
    private static DatabaseManager instance;
    private DatabaseHelper dbHelper = null;

    private DatabaseManager() {

    }


    /**
     * Checks instance again inside the lock, so two threads that both saw null build only one
     * DatabaseManager.
     */
    public static DatabaseManager getInstance(){
        if(instance == null){
            synchronized (DatabaseManager.class){
                if(instance == null){
                    instance = new DatabaseManager();
                }
            }
        }
        return instance;
    }

    /**
     * The helper is built with the context of the first call and reused after that; contexts
     * passed later do not open the database.
     */
    private DatabaseHelper getDatabase(Context context) {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
        return dbHelper;
    }


    /**
     * songlist
     */

    public void insertSonglist(Context context, String songlistId, String title) {
        SQLiteDatabase database = getDatabase(context).getWritableDatabase();
        // Because SONGLIST.id is UNIQUE, "or ignore" makes a second insert with an existing id do
        // nothing, keeping the old title.
        database.execSQL("insert or ignore into SONGLIST(id, title) values(?,?)", new String[]{songlistId, title});
    }

    public ArrayList<Songlist> getSonglists(Context context) {
        ArrayList<Songlist> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = getDatabase(context).getReadableDatabase();
            cursor = database.rawQuery("select * from SONGLIST", null);
            while (cursor.moveToNext()) {
                Songlist songlist = new Songlist();
                songlist.id = cursor.getString(cursor.getColumnIndex("id"));
                songlist.title = cursor.getString(cursor.getColumnIndex("title"));
                list.add(songlist);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public void updateSonglistTitle(Context context, String songlistId, String title) {
        SQLiteDatabase database = getDatabase(context).getWritableDatabase();
        // An id with no row changes nothing and raises no error.
        database.execSQL("update SONGLIST set title=? where id=?", new String[]{title, songlistId});
    }

    public void deleteSonglist(Context context, String songlistId) {
        getDatabase(context).getWritableDatabase().execSQL("delete from SONGLIST where id=?", new String[]{songlistId});
        // Also removes the songs filed under the deleted list, so no MENU row is left naming it.
        getDatabase(context).getWritableDatabase().execSQL("delete from MENU where menu_id=?", new String[]{songlistId});
    }


    /**
     * songlist item
     */

    public void insertMusic(Context context, String songlistId, Music music) {
        // Stays true if the lookup throws, so the insert is still attempted.
        boolean insertRowToDatabase = true;

        Cursor cursor = null;
        try {
            cursor = getDatabase(context).getReadableDatabase().rawQuery("select * from MENU where id=? and menu_id=?", new String[]{music.id, songlistId});
            // Skips the insert when this song id is already in this list: adding song "a" to list
            // "x" twice finds one row the second time and inserts nothing. The same song can still
            // go into other lists.
            insertRowToDatabase = cursor.getCount() > 0 ? false : true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        try {
            if (insertRowToDatabase) {
                SQLiteDatabase database = getDatabase(context).getWritableDatabase();
                database.execSQL("insert into MENU(menu_id, id, author, title, lrc, pic, url) values(?,?,?,?,?,?,?)",
                        new String[]{songlistId, music.id, music.author, music.title, music.lrc, music.pic, music.url});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteMusic(Context context, String songlistId, String musicId) {
        SQLiteDatabase database = getDatabase(context).getWritableDatabase();
        // Only this song's row in this list is removed; the same song in other lists stays.
        database.execSQL("delete from MENU where menu_id=? and id=?", new String[]{songlistId, musicId});
    }

    public ArrayList<Music> getMusics(Context context, String songlistId) {
        ArrayList<Music> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = getDatabase(context).getReadableDatabase();
            // Matches on menu_id only, so the result holds every song filed under the list.
            cursor = database.rawQuery("select * from MENU where menu_id=?", new String[]{songlistId});
            while (cursor.moveToNext()) {
                Music music = new Music();
                music.id = cursor.getString(cursor.getColumnIndex("id"));
                music.author = cursor.getString(cursor.getColumnIndex("author"));
                music.title = cursor.getString(cursor.getColumnIndex("title"));
                music.lrc = cursor.getString(cursor.getColumnIndex("lrc"));
                music.pic = cursor.getString(cursor.getColumnIndex("pic"));
                music.url = cursor.getString(cursor.getColumnIndex("url"));
                list.add(music);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public boolean containsMusic(Context context, String songlistId, String musicId) {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = getDatabase(context).getReadableDatabase();
            cursor = database.rawQuery("select * from MENU where menu_id=? and id=?", new String[]{songlistId, musicId});
            int count = cursor.getCount();
            // The finally block runs before this return, so the cursor is closed either way; an
            // exception falls through to false.
            return count > 0 ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }
}
