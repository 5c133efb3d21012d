/*
 * Acts for the parts of Android that a device would supply, so the app's own code can run under
 * Robolectric. deliverPlayerService makes every media file report a fixed duration, builds the
 * player service and passes its binder to each bound connection. addSong writes a small real file
 * and rows in an in-memory SQLite database. MediaProvider answers the app's queries to the "media"
 * authority from that database. Both media fields are static and are rebuilt whenever the current
 * Application object changes. idle and waitFor step the main looper so that posted and background
 * work can finish.
 */
package com.prinerix.eq.booster.music.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;


import com.prinerix.eq.booster.music.player.player.e_player.ERemotePlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * The host's part that Android plays on a device: it delivers the player service's binder to the
 * connection the app bound, answers for media files, and serves a media store from rows a test
 * makes. The app's own code does the binding and the querying.
 */
public final class TestHost {
    /**
     * The duration every shadowed MediaPlayer reports for any data source, in milliseconds (3
     * minutes).
     */
    public static final int DURATION = 180000;
    /**
     * The store is static because the provider reads it without a reference to TestHost.
     * mediaOwner records which Application it belongs to.
     */
    private static SQLiteDatabase media;
    private static Application mediaOwner;

    private TestHost() {
    }

    /** Creates the real service and hands its binder to every connection the app has bound. */
    public static ERemotePlayerService deliverPlayerService() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // The 0 is the preparation delay, so the player has every source ready at once.
                return new ShadowMediaPlayer.MediaInfo(DURATION, 0);
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        idle(); // Robolectric first delivers a null binder to what was bound before this call.
        ERemotePlayerService service = Robolectric.buildService(ERemotePlayerService.class).create().get();
        // The binder comes straight from the service's onBind, without going through Robolectric's
        // binding.
        IBinder binder = service.onBind(new Intent(app, ERemotePlayerService.class));
        // Only connections already bound get the binder, so the app's bind calls must come before
        // this point to be served.
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceConnected(new ComponentName(app, ERemotePlayerService.class), binder);
        }
        // Runs what the connections posted on receiving the service.
        idle();
        return service;
    }

    /**
     * Adds a song to the media store and a real file for it under external storage, in a folder
     * named after its album. Returns the file's path.
     */
    public static String addSong(String title, String artist, String album, int durationMs) {
        SQLiteDatabase db = mediaStore();
        // A song "Beta" on album "Road" goes to Music/Road/Beta.mp3 under external storage.
        File file = new File(Environment.getExternalStorageDirectory(), "Music/" + album + "/" + title + ".mp3");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Three bytes are enough for the file to exist, which the app checks before listing a
            // song.
            out.write(new byte[]{1, 2, 3});
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // Reuses the artist's and album's row ids when the name is already present, so songs
        // sharing an album share one album id.
        long artistId = idOf(db, "artists", "artist", artist);
        long albumId = idOf(db, "albums", "album", album);
        ContentValues song = new ContentValues();
        song.put("title", title);
        song.put("title_key", title.toLowerCase());
        song.put("artist", artist);
        song.put("artist_id", artistId);
        song.put("album", album);
        song.put("album_id", albumId);
        song.put("duration", durationMs);
        song.put("_data", file.getPath());
        db.insert("audio", null, song);
        ContentValues names = new ContentValues();
        names.put("artist", artist);
        // The album row's artist is set to the last song added to it.
        db.update("albums", names, "_id=?", new String[]{String.valueOf(albumId)});
        return file.getPath();
    }

    /**
     * Looks up the row by name. When no row matches, it inserts one with the lowercased name in
     * the _key column and returns the new row id.
     */
    private static long idOf(SQLiteDatabase db, String table, String column, String name) {
        try (Cursor c = db.query(table, new String[]{"_id"}, column + "=?", new String[]{name}, null, null, null)) {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        ContentValues values = new ContentValues();
        values.put(column, name);
        values.put(column + "_key", name.toLowerCase());
        return db.insert(table, null, values);
    }

    private static SQLiteDatabase mediaStore() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a new Application, so a different one means a new test. The
        // database and provider are then created fresh and earlier rows do not leak into it.
        if (mediaOwner != app) { // a new test: a new store
            mediaOwner = app;
            // A null path creates the database in memory.
            media = SQLiteDatabase.create(null);
            media.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, title_key TEXT, artist TEXT,"
                    + " artist_id INTEGER, album TEXT, album_id INTEGER, duration INTEGER, _data TEXT)");
            media.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY, artist TEXT, artist_key TEXT)");
            media.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT, album_key TEXT, artist TEXT, album_art TEXT)");
            ProviderInfo info = new ProviderInfo();
            info.authority = "media";
            Robolectric.buildContentProvider(MediaProvider.class).create(info);
        }
        return media;
    }

    /** Answers the app's media store queries from the tables above, selection and order included. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String path = uri.getPath();
            // The table is chosen by path: any path containing /albums or /artists goes to that
            // table, and everything else, such as .../audio/media, goes to audio.
            String table = path.contains("/albums") ? "albums" : path.contains("/artists") ? "artists" : "audio";
            // An album URI ending in a number asks for one album. Its id replaces the caller's
            // selection.
            if (table.equals("albums") && uri.getLastPathSegment().matches("\\d+")) {
                selection = "_id=" + uri.getLastPathSegment();
            }
            // Projection, arguments and sort order pass straight to SQLite, so the app's own
            // sorting and filters run as written.
            return media.query(table, projection, selection, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (work on RxJava's io threads comes back there). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 5 seconds of wall time. The condition is still checked once after each
        // idle, even past the deadline.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 5 s");
            }
            // The short sleep lets background threads finish before the next idle runs what they
            // posted.
            Thread.sleep(20);
        }
    }
}
