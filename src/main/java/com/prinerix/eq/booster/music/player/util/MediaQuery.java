/*
 * Reads the device's external audio library through the media content provider and turns its rows
 * into Music, Artist and Album beans. The four track loaders (whole library, one album, one
 * artist, and a text search) share the same per-row logic. Each keeps tracks whose file exists,
 * copies id, artist, title, path and duration, and fetches cover art with a second query per row
 * through getAlbumArt. Blank or "<unknown>" titles and artists become the localized unknown
 * string. Every loader closes its cursor in finally and, on any exception, prints the stack trace
 * and returns whatever it had collected up to that row.
 */
package com.prinerix.eq.booster.music.player.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.prinerix.eq.booster.music.player.R;
import com.prinerix.eq.booster.music.player.bean.Album;
import com.prinerix.eq.booster.music.player.bean.Artist;
import com.prinerix.eq.booster.music.player.bean.Music;

import java.io.File;
import java.util.ArrayList;

public final class MediaQuery {

    /**
     * Queries every external audio row, sorted by TITLE, with all columns. If the query returns
     * null, the NullPointerException from moveToNext is caught and an empty list is returned.
     */
    public static ArrayList<Music> loadMusics(Context context) {
        ArrayList<Music> musics = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context
                    .getContentResolver()
                    .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                            null, null,
                            MediaStore.Audio.Media.TITLE);
            while (cursor.moveToNext()) {
                // DURATION is in milliseconds, so the test below rejects anything up to 60000: a
                // 60000 ms track is dropped and a 60001 ms one is kept. A missing column makes
                // getColumnIndexOrThrow throw, and the outer catch then ends the whole scan.
                int duration = cursor.getInt(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                // Only tracks longer than one minute whose file still exists
                if (duration > 60 * 1000) {
                    String url = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.DATA));
                    // Rows still indexed by the provider but whose file is gone are skipped with
                    // continue, so the loop goes on to the next row instead of stopping.
                    File file = new File(url);
                    if (!file.exists())
                        continue;
                    Music music = new Music();
                    music.id = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media._ID));
                    music.author = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    music.title = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.TITLE));
                    // The media store supplies no lyric path, so lrc is always left null here.
                    music.lrc = null;
                    int albumId = cursor.getInt(cursor
                            .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    // Runs one extra provider query per kept track, so a library of N long tracks
                    // costs N+1 queries. The art path is "" when the album has no row or the
                    // lookup fails.
                    music.pic = getAlbumArt(context.getContentResolver(),
                            albumId);
                    music.url = url;
                    // The duration is read again and stored as a decimal string, e.g. 215000
                    // becomes "215000".
                    music.duration = cursor.getInt(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION))
                            + "";
                    if (music.title.equals("<unknown>")
                            || music.title.equals("")) {
                        music.title = context.getString(R.string.unknown);
                    }
                    // Here the literal is the receiver, so a null ARTIST matches neither test and
                    // stays null rather than being replaced.
                    if ("<unknown>".equals(music.author)
                            || "".equals(music.author)) {
                        music.author = context.getString(R.string.unknown);
                    }
                    musics.add(music);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return musics;
    }

    /**
     * Builds the album row's URI by appending the id to the albums content URI, e.g. id 7 gives
     * the albums URI followed by "/7", and asks only for the album_art column. Returns "" if the
     * query fails or finds no row; failures are logged through LogUtil with the album id and the
     * exception message instead of a stack trace.
     */
    private static String getAlbumArt(ContentResolver contentResolver,
                                      int album_id) {
        String art = "";
        Cursor cur = null;
        try {
            cur = contentResolver
                    .query(Uri
                                    .parse(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI.toString()
                                            + File.separator + album_id),
                            new String[]{"album_art"}, null, null, null);
            // On a freshly returned cursor moveToNext lands on the first row, so only the first
            // match is read.
            if (cur.moveToNext()) {
                art = cur.getString(0);
            }
        } catch (Exception e) {
            LogUtil.log(album_id + " has no cover" + " e=" + e.getMessage());
        } finally {
            if (null != cur) {
                cur.close();
            }
        }
        return art;
    }

    /**
     * Lists every artist row sorted by ARTIST_KEY, with no duration or file-existence filter, so
     * an artist appears even if none of its tracks would pass the track loaders' checks. The id is
     * kept as a string for use as the artist_id argument of loadMusicsByArtist.
     */
    public static ArrayList<Artist> loadArtists(Context context) {
        ArrayList<Artist> artists = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context
                    .getContentResolver()
                    .query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, null,
                            null, null, MediaStore.Audio.Artists.ARTIST_KEY);
            while (cursor.moveToNext()) {
                Artist artist = new Artist();
                artist.id = cursor
                        .getString(cursor
                                .getColumnIndex(MediaStore.Audio.Artists._ID));
                artist.name = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Artists.ARTIST));
                // Blank or missing names get the raw "<unknown>" marker that the track loaders test
                // for, not the localized string.
                if (artist.name == null || artist.name.equals("")) {
                    artist.name = "<unknown>";
                }
                artists.add(artist);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return artists;
    }

    /**
     * Lists every album row sorted by ALBUM_KEY. Cover art comes straight from the ALBUM_ART
     * column of the same row, so unlike the track loaders there is no extra query per album. Only
     * the name is normalized; author is copied as stored.
     */
    public static ArrayList<Album> loadAlbums(Context context) {
        ArrayList<Album> albums = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context
                    .getContentResolver()
                    .query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, null,
                            null, null, MediaStore.Audio.Albums.ALBUM_KEY);
            while (cursor.moveToNext()) {
                Album album = new Album();
                album.id = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Albums._ID));
                album.name = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Albums.ALBUM));
                album.author = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Albums.ARTIST));
                album.pic = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                if (album.name == null || album.name.equals("")) {
                    album.name = "<unknown>";
                }
                albums.add(album);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return albums;
    }

    /**
     * Returns the tracks of one album, filtered and normalized exactly as in loadMusics but sorted
     * by TITLE_KEY.
     */
    public static ArrayList<Music> loadMusicsByAlbum(Context context,
                                                     String album_id) {
        ArrayList<Music> musics = new ArrayList<>();
        Cursor cursor = null;
        try {
            // album_id is pasted into the selection unquoted, so it must be a numeric id string
            // such as Album.id, e.g. "12" gives "album_id=12".
            String selection = MediaStore.Audio.Media.ALBUM_ID + "=" + album_id;
            cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                    selection, null, MediaStore.Audio.Media.TITLE_KEY);
            while (cursor.moveToNext()) {
                int duration = cursor.getInt(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                if (duration > 60 * 1000) {
                    String url = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.DATA));
                    File file = new File(url);
                    if (!file.exists())
                        continue;
                    Music music = new Music();
                    music.id = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media._ID));
                    music.author = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    music.title = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.TITLE));
                    music.lrc = null;
                    int albumId = cursor.getInt(cursor
                            .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    music.pic = getAlbumArt(context.getContentResolver(),
                            albumId);
                    music.url = url;
                    music.duration = cursor.getInt(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION))
                            + "";
                    if (music.title.equals("<unknown>")
                            || music.title.equals("")) {
                        music.title = context.getString(R.string.unknown);
                    }
                    if ("<unknown>".equals(music.author)
                            || "".equals(music.author)) {
                        music.author = context.getString(R.string.unknown);
                    }
                    musics.add(music);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return musics;
    }

    /**
     * Returns the tracks of one artist with the same per-row rules as loadMusics, sorted by
     * TITLE_KEY. artist_id is pasted unquoted into the selection, so it must be a numeric id
     * string such as Artist.id.
     */
    public static ArrayList<Music> loadMusicsByArtist(Context context, String artist_id) {
        ArrayList<Music> musics = new ArrayList<>();
        Cursor cursor = null;
        try {
            String selection = MediaStore.Audio.Media.ARTIST_ID + "=" + artist_id;
            cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                    selection, null, MediaStore.Audio.Media.TITLE_KEY);
            while (cursor.moveToNext()) {
                int duration = cursor.getInt(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                if (duration > 60 * 1000) {
                    String url = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.DATA));
                    File file = new File(url);
                    if (!file.exists())
                        continue;
                    Music music = new Music();
                    music.id = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media._ID));
                    music.author = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    music.title = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.TITLE));
                    music.lrc = null;
                    int albumId = cursor.getInt(cursor
                            .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    music.pic = getAlbumArt(context.getContentResolver(),
                            albumId);
                    music.url = url;
                    music.duration = cursor.getInt(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION))
                            + "";
                    if (music.title.equals("<unknown>")
                            || music.title.equals("")) {
                        music.title = context.getString(R.string.unknown);
                    }
                    if ("<unknown>".equals(music.author)
                            || "".equals(music.author)) {
                        music.author = context.getString(R.string.unknown);
                    }
                    musics.add(music);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return musics;
    }

    /**
     * Finds tracks whose artist or title contains key anywhere, then applies the same one-minute,
     * file-exists and unknown-name rules as loadMusics. Results are sorted by TITLE_KEY.
     */
    public static ArrayList<Music> searchMusics(Context context, String key) {
        ArrayList<Music> musics = new ArrayList<>();
        Cursor cursor = null;
        String searchKey;
        try {
            searchKey = "artist" + " like ? OR "
                    + MediaStore.Audio.Media.TITLE + " like ?";
            // The key is passed as bound arguments rather than pasted into the SQL, but "%" and
            // "_" inside it still act as LIKE wildcards. For example, "love" becomes "%love%" for
            // both columns, and an empty key gives "%%", which matches every non-null value.
            String[] searchArgs = {"%" + key + "%", "%" + key + "%"};
            cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, searchKey,
                    searchArgs, MediaStore.Audio.Media.TITLE_KEY);
            while (cursor.moveToNext()) {
                int duration = cursor.getInt(cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                if (duration > 60 * 1000) {
                    String url = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.DATA));
                    File file = new File(url);
                    if (!file.exists())
                        continue;
                    Music music = new Music();
                    music.id = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media._ID));
                    music.author = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    music.title = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Audio.Media.TITLE));
                    music.lrc = null;
                    int albumId = cursor.getInt(cursor
                            .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    music.pic = getAlbumArt(context.getContentResolver(),
                            albumId);
                    music.url = url;
                    music.duration = cursor.getInt(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION))
                            + "";
                    if (music.title.equals("<unknown>")
                            || music.title.equals("")) {
                        music.title = context.getString(R.string.unknown);
                    }
                    if ("<unknown>".equals(music.author)
                            || "".equals(music.author)) {
                        music.author = context.getString(R.string.unknown);
                    }
                    musics.add(music);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return musics;
    }

}
