/*
 * A single shared instance that passes paths, optional MIME types and a completion listener
 * straight to MediaScannerConnection.scanFile. That call scans asynchronously and reports through
 * the listener once per path.
 */
package com.prinerix.eq.booster.music.player.util.media;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Hands files to the system media scanner so the media store adds, updates or drops them.
 */
public final class MediaScanner {

    private static final MediaScanner instance = new MediaScanner();

    private MediaScanner() {
    }

    public static MediaScanner getInstance() {
        return instance;
    }

    public void scanFile(Context context, String[] paths, String[] mimeTypes,
                         MediaScannerConnection.OnScanCompletedListener listener) {
        // Returns at once; results come later through the listener.
        MediaScannerConnection.scanFile(context, paths, mimeTypes, listener);
    }
}
