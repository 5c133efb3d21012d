/*
 * Runs in three stages. onPreExecute asks the listener for permission and either cancels or
 * announces the start. doInBackground walks the storage tree depth first, collects audio paths
 * into found and passes them to the media scanner in one call. onPostExecute reports the end. The
 * walk checks for cancellation before each entry, so a stop cuts it short but still hands over
 * what was found.
 */
package com.prinerix.eq.booster.music.player.util.scan;

import android.os.AsyncTask;
import android.os.Environment;

import com.prinerix.eq.booster.music.player.base.App;
import com.prinerix.eq.booster.music.player.util.media.MediaScanner;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Walks external storage for audio files, reports each one to the listener and hands them all
 * to MediaScanner so the media store learns them. Stopped with cancel(true).
 */
public class MediaScanTask extends AsyncTask<Void, Void, Void> {

    /**
     * Matched against the end of the lower-cased file name, so "Song.MP3" counts.
     */
    private static final String[] AUDIO_EXTENSIONS = {
            ".mp3", ".wav", ".flac", ".m4a", ".aac", ".ogg", ".oga", ".opus", ".wma", ".ape", ".amr", ".mid", ".midi"
    };

    private final MediaScanListener listener;
    /**
     * Filled only by the scanning thread during walk, and read after the walk returns.
     */
    private final ArrayList<String> found = new ArrayList<>();

    public MediaScanTask(MediaScanListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Without permission the walk is skipped and the screen is told the scan is over.
        if (!listener.checkPermission()) {
            cancel(true);
            listener.onScanFinish();
            return;
        }
        listener.onScanStart();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // True when onPreExecute cancelled because permission was refused.
        if (isCancelled()) {
            return null;
        }
        walk(Environment.getExternalStorageDirectory());
        // Files found before a stop are handed on too.
        if (found.size() > 0) {
            MediaScanner.getInstance().scanFile(App.getContext(), found.toArray(new String[0]), null, null);
        }
        return null;
    }

    private void walk(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null when the directory can't be read, and such branches are skipped.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (isCancelled()) {
                return;
            }
            if (file.isDirectory()) {
                walk(file);
            } else if (isAudio(file.getName())) {
                found.add(file.getAbsolutePath());
                listener.onScanProgress(file.getAbsolutePath(), found.size());
            }
        }
    }

    private static boolean isAudio(String name) {
        // Locale.US keeps lower-casing independent of the device language, so extensions compare
        // the same everywhere.
        String lower = name.toLowerCase(Locale.US);
        for (String extension : AUDIO_EXTENSIONS) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Void result) {
        listener.onScanFinish();
    }
}
