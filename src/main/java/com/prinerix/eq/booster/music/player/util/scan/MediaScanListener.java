/*
 * MediaScanTask asks checkPermission first, and onScanStart and the progress calls come only if it
 * allows the scan.
 */
package com.prinerix.eq.booster.music.player.util.scan;

/**
 * Callbacks of MediaScanTask. checkPermission, onScanStart and onScanFinish run on the main
 * thread; onScanProgress runs on the scanning thread.
 */
public interface MediaScanListener {

    /**
     * @return true when storage may be read; false stops the scan before it starts
     */
    boolean checkPermission();

    void onScanStart();

    /**
     * @param path  the audio file just found
     * @param count how many audio files were found so far, this one included
     */
    void onScanProgress(String path, int count);

    /**
     * Also called right after checkPermission refuses, with no onScanStart before it.
     */
    void onScanFinish();
}
