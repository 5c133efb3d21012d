/*
 * Rescans device storage for music with a MediaScanTask and shows a rotating ring, the path being
 * scanned and the running count. A tag on the state label, "on" or "off", records whether a scan
 * is running, and clicking the label stops or starts a scan to match. onCreate starts a scan at
 * once, and onDestroy stops it. Each start builds a new task whose listener checks storage
 * permissions, updates the views and stops the rotation when the scan finishes.
 */
package com.prinerix.eq.booster.music.player;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.prinerix.eq.booster.music.player.base.BaseActivity;
import com.prinerix.eq.booster.music.player.util.MainHandler;
import com.prinerix.eq.booster.music.player.util.scan.MediaScanListener;
import com.prinerix.eq.booster.music.player.util.scan.MediaScanTask;

import java.util.concurrent.Executors;

public class RescanActivity extends BaseActivity {

    private TextView scanPathView;
    private TextView resultNumView;
    private TextView scanStateView;
    private ImageView scanCircle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rescan);
        initViews();
        // Scanning begins as soon as the screen opens, with no tap needed.
        startScan();
    }

    @Override
    protected void onDestroy() {
        try {
            // stopScan declares NullPointerException; it is caught here so super.onDestroy still
            // runs.
            stopScan();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        scanCircle = (ImageView) findViewById(R.id.scan_circle);
        scanPathView = (TextView) findViewById(R.id.scanPath);
        resultNumView = (TextView) findViewById(R.id.resultNum);
        scanStateView = (TextView) findViewById(R.id.scanState);
        // The tag starts as "off", so the first click starts a scan until onScanStart sets it to
        // "on".
        scanStateView.setTag("off");
        scanStateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any tag other than "on" or "off" makes a click do nothing.
                if (scanStateView.getTag().equals("on")) {
                    try {
                        stopScan();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                } else if (scanStateView.getTag().equals("off")) {
                    startScan();
                }
            }
        });
    }

    private ObjectAnimator rotationAnimator;

    private void startRotation() {
        // A new animator is built on every start, turning the ring from 0 to 360 degrees once
        // every 3000 ms.
        rotationAnimator = ObjectAnimator.ofFloat(scanCircle, "rotation", 0f, 360f);
        rotationAnimator.setDuration(3000);
        // A repeat count of -1 equals ValueAnimator.INFINITE, so the ring turns until cancelled.
        rotationAnimator.setRepeatCount(-1);
        rotationAnimator.start();
    }

    private void stopRotation() {
        // Requires a prior startRotation, or rotationAnimator is null; startScan always calls it
        // first, and onCreate calls startScan.
        rotationAnimator.cancel();
        // Leaves the ring at -90 degrees while idle.
        scanCircle.setRotation(-90f);
    }

    private void startScan() {
        startRotation();
        scanTask = new MediaScanTask(new MediaScanListener() {
            @Override
            public boolean checkPermission() {
                // Returns true only when both read and write external storage permissions are
                // granted.
                if (ActivityCompat.checkSelfPermission(RescanActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(RescanActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
                // request permission...
                ActivityCompat.requestPermissions(RescanActivity.this,
                        new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, 1);
                return false;
            }

            @Override
            public void onScanStart() {
                scanStateView.setTag("on");
                scanStateView.setText(R.string.stop_scan);
                if (resultNumView != null)
                    resultNumView.setText("0");
            }

            @Override
            public void onScanProgress(final String path, final int count) {
                try {
                    // Progress updates are posted through MainHandler, while start and finish set
                    // their views directly.
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (resultNumView != null)
                                resultNumView.setText(count + "");
                            if (scanPathView != null) {
                                // Hides the storage root: "/storage/emulated/0/Music/a.mp3" is
                                // shown as ".../Music/a.mp3".
                                String scanned = path.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "...");
                                scanPathView.setText(String.format(getString(R.string.scanning), scanned));
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onScanFinish() {
                scanStateView.setText(R.string.start_scan);
                scanStateView.setTag("off");
                stopRotation();
            }
        });
        // Each scan gets a new cached thread pool to run on.
        scanTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    private MediaScanTask scanTask = null;

    private void stopScan() throws NullPointerException {
        if (scanTask != null) {
            // cancel(true) may interrupt the scan's thread if it is running.
            scanTask.cancel(true);
        }
        scanTask = null;
        // Resets the label, count and ring even if no task existed, so a later click starts a new
        // scan.
        resultNumView.setText("0");
        scanStateView.setText(R.string.start_scan);
        scanStateView.setTag("off");
        stopRotation();
    }

    //////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////// 权限处理 //////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only defers to the superclass; the result is not read here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
