/*
 * Shows the current song's title and artist above a live audio visualizer fed from the player's
 * audio session. Waveform and FFT bytes arrive in the capture callbacks and go to VisualizerView
 * in mode 0 or to a TextureRenderer drawing on textureView in mode 1; onLeft and onRight both
 * switch between the two. Visualizer objects are cached per session id, bound in onResume when
 * RECORD_AUDIO is granted, rebound when PlaybackManager reports a new session, and released in
 * onDestroy. The PlaybackManager listener is registered only between onResume and onPause.
 */
package com.prinerix.eq.booster.music.player;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.prinerix.eq.booster.music.player.util.DisplayUtil;
import com.prinerix.eq.booster.music.player.util.MainHandler;
import com.prinerix.eq.booster.music.player.base.BaseActivity;
import com.prinerix.eq.booster.music.player.bean.Music;
import com.prinerix.eq.booster.music.player.player.PlaybackManager;
import com.prinerix.eq.booster.music.player.player.PlayerController;
import com.prinerix.eq.booster.music.player.view.texture.FftFrame;
import com.prinerix.eq.booster.music.player.view.texture.WaveformFrame;
import com.prinerix.eq.booster.music.player.view.texture.renderer.SurfaceSizeListener;
import com.prinerix.eq.booster.music.player.view.texture.renderer.TextureRenderer;
import com.prinerix.eq.booster.music.player.view.texture.surface.SurfaceInfo;
import com.prinerix.eq.booster.music.player.view.visualizer.VisualizerView;
import com.prinerix.eq.booster.music.player.view.visualizer.renderer.FftRenderer;
import com.prinerix.eq.booster.music.player.view.visualizer.renderer.WaveRenderer;

import java.util.HashMap;
import java.util.Map;

public class VisualizerActivity extends BaseActivity implements Visualizer.OnDataCaptureListener, PlaybackManager.PlaybackListener {
    private VisualizerView visualizerView;
    private TextureView textureView;
    private TextView titleView, subtitleView;
    /**
     * Keyed by audio session id, so returning to a session reuses its Visualizer instead of
     * creating another; entries stay until onDestroy.
     */
    private Map<Integer, Visualizer> visualizers = new HashMap<>();
    private Visualizer currentVisualizer = null;
    // 0 means view, 1 means texture
    private int mode = 0;

    private TextureRenderer textureRenderer;
    /**
     * Guards startTextureMode so the renderer and its listeners are built once; it is never reset,
     * so later switches to mode 1 keep the first renderer.
     */
    private boolean textureStarted = false;
    private SurfaceSizeListener surfaceSizeListener;

    /**
     * onLeft and onRight have the same body and both flip between the modes; going back to mode 0
     * clears the view's renderers before adding fresh ones so they are not doubled.
     */
    public void onLeft(View view) {
        if (mode == 0) {
            mode = 1;
            if (visualizerView != null) {
                visualizerView.setVisibility(View.GONE);
                visualizerView.clearRenderers();
            }
            if (textureView != null) {
                textureView.setVisibility(View.VISIBLE);
            }
            startTextureMode();
        } else if (mode == 1) {
            mode = 0;
            if (visualizerView != null) {
                visualizerView.setVisibility(View.VISIBLE);
                visualizerView.clearRenderers();
            }
            if (textureView != null) {
                textureView.setVisibility(View.GONE);
            }
            setupRenderers(visualizerView);
        }
    }

    public void onRight(View view) {
        if (mode == 0) {
            mode = 1;
            if (visualizerView != null) {
                visualizerView.setVisibility(View.GONE);
                visualizerView.clearRenderers();
            }
            if (textureView != null) {
                textureView.setVisibility(View.VISIBLE);
            }
            startTextureMode();
        } else if (mode == 1) {
            mode = 0;
            if (visualizerView != null) {
                visualizerView.setVisibility(View.VISIBLE);
                visualizerView.clearRenderers();
            }
            if (textureView != null) {
                textureView.setVisibility(View.GONE);
            }
            setupRenderers(visualizerView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visualize);
        initViews();
    }

    @Override
    protected void initViews() {
        visualizerView = (VisualizerView) findViewById(R.id.visualizerView);
        textureView = (TextureView) findViewById(R.id.textureView);
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        // add renderers
        setupRenderers(visualizerView);
        // Mode 0 matches the view renderers just attached in setupRenderers.
        mode = 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // With nothing playing, the current music can be null; the NullPointerException from
            // showMusicInfo is then swallowed and the texts stay as they were.
            showMusicInfo(PlayerController.getInstance().getCurrentMusic());
        } catch (NullPointerException e) {
            // no music info to show, do nothing
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration here pairs with removal in onPause, so playback callbacks reach this screen
        // only while it is resumed.
        PlaybackManager.getInstance().addListener(this);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            try {
                // bindVisualizer already catches its own RuntimeExceptions, so this catch covers
                // the rest, such as one from setStopped, and closes the screen.
                bindVisualizer(PlayerController.getInstance().getAudioSessionId());
                visualizerView.setStopped(false);
            } catch (RuntimeException e) {
                finish();
            }
        } else {
            // Without the permission only a request is made; the result callback below shows a
            // toast on refusal and never binds a visualizer itself.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        PlaybackManager.getInstance().removeListener(this);
        // Only drawing stops here; the cached Visualizer objects stay alive until onDestroy.
        visualizerView.setStopped(true);
    }

    @Override
    protected void onDestroy() {
        // Mode -1 makes both capture callbacks ignore any data that still arrives, because they
        // act only on modes 0 and 1.
        mode = -1;
        if (visualizerView != null) {
            visualizerView.clearRenderers();
            visualizerView.release();
        }
        if (visualizers != null) {
            // Every cached Visualizer is released before the map is cleared and dropped.
            for (Visualizer visualizer : visualizers.values()) {
                visualizer.release();
            }
            visualizers.clear();
            visualizers = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Any reply other than exactly one permission with one result is treated as a refusal.
            if (permissions.length != 1 || grantResults.length != 1) {
                toast(R.string.permission_not_allowed);
                return;
            }
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                toast(R.string.permission_not_allowed);
            }
        }
    }

    private void setupRenderers(VisualizerView view) {
        try {
            // Both renderers use the same colour; stroke widths are converted from dp, 1 for the
            // wave and 3 for the FFT, and LIGHTEN keeps the lighter of overlapping pixels. A
            // NullPointerException, e.g. for a null view, is printed.
            Paint wavePaint = new Paint();
            wavePaint.setStrokeWidth(DisplayUtil.dpToPx(this, 1));
            wavePaint.setAntiAlias(true);
            wavePaint.setColor(Color.argb(255, 222, 92, 143));
            view.addRenderer(new WaveRenderer(wavePaint, true));

            Paint fftPaint = new Paint();
            fftPaint.setStrokeWidth(DisplayUtil.dpToPx(this, 3));
            fftPaint.setAntiAlias(true);
            fftPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));

            fftPaint.setColor(Color.argb(255, 222, 92, 143));
            view.addRenderer(new FftRenderer(fftPaint, 32, true));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void startTextureMode() {
        try {
            if (textureStarted) {
                return;
            }
            textureStarted = true;
            Visualizer visualizer = currentVisualizer;
            // The capture size is the largest the device supports, capped at 512, and the renderer
            // gets half of it: a maximum of 1024 becomes 512, then 256.
            int captureSize = Visualizer.getCaptureSizeRange()[1];
            if (captureSize > 512) {
                captureSize = 512;
            }
            textureRenderer = new TextureRenderer(this, captureSize / 2);
            textureView.setSurfaceTextureListener(textureRenderer);
            textureView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Every layout change passes the view's current width and height to the
                    // renderer as a size change, with a null texture.
                    textureRenderer.onSurfaceTextureSizeChanged(null, v.getWidth(), v.getHeight());
                }
            });
            textureView.requestLayout();
            // The listener is also kept in surfaceSizeListener; each size report builds a
            // SurfaceInfo for applySurfaceInfo and then invalidates the options menu.
            textureRenderer.setSurfaceSizeListener(surfaceSizeListener = new SurfaceSizeListener() {
                @Override
                public void onSurfaceSizeChanged(Context context, int w, int h) {
                    // handled by the listener itself
                    applySurfaceInfo(new SurfaceInfo(context, w, h));
                    VisualizerActivity.this.invalidateOptionsMenu();
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }


    private void bindVisualizer(int sessionId) {
        try {
            // A cached Visualizer is reused for a known session; otherwise a new one is created
            // and cached. If the constructor throws, the RuntimeException is printed and
            // currentVisualizer keeps its previous value.
            if (visualizers.containsKey(sessionId)) {
                currentVisualizer = visualizers.get(sessionId);
                visualizerView.setVisualizer(currentVisualizer, this);
            } else {
                currentVisualizer = new Visualizer(sessionId);
                visualizerView.setVisualizer(currentVisualizer, this);
                visualizers.put(sessionId, currentVisualizer);
            }
            // Reapplying the mode after each bind rebuilds the view renderers in mode 0, or starts
            // the texture path in mode 1.
            applyMode(mode);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter shadows the field; with any value other than 0 or 1, this only clears the
     * view's renderers.
     */
    private void applyMode(int mode) {
        visualizerView.clearRenderers();
        if (mode == 0) {
            visualizerView.setVisibility(View.VISIBLE);
            textureView.setVisibility(View.GONE);
            setupRenderers(visualizerView);
        } else if (mode == 1) {
            visualizerView.setVisibility(View.GONE);
            textureView.setVisibility(View.VISIBLE);
            startTextureMode();
        }
    }

    @Override
    public void onPlayProgressChanged(int progress, int max) {

    }

    @Override
    public void onPlayingMusicChanged(final Music music) {
        // The work is posted to the main handler so the text views are updated on that handler's
        // thread.
        MainHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    showMusicInfo(music);
                } catch (NullPointerException e) {
                    // no music info to show, do nothing
                }
            }
        });
    }

    @Override
    public void onAudioSessionIdChanged(final int audioSessionId) {
        MainHandler.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Rebinding also runs on the main handler, so the Visualizer map and the views are
                // changed there.
                bindVisualizer(audioSessionId);
            }
        });
    }

    @Override
    public void onPlayStateChanged(String state) {

    }

    private void showMusicInfo(Music music) throws NullPointerException {
        titleView.setText(music.title);
        subtitleView.setText(music.author);
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
        // In mode 1 a WaveformFrame is built with offset 0 and half the byte length, e.g. 512
        // bytes gives 256; in mode 0 the whole array goes to the view.
        if (mode == 0) {
            if (visualizerView != null) {
                visualizerView.updateVisualizer(waveform);
            }
        } else if (mode == 1) {
            if (textureRenderer != null) {
                textureRenderer.updateData(new WaveformFrame(waveform, 0, waveform.length / 2));
            }
        }
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
        // FFT bytes follow the same routing: the whole array goes to the view in mode 0, and a
        // frame of half the length goes to the renderer in mode 1.
        if (mode == 0) {
            if (visualizerView != null) {
                visualizerView.updateVisualizerFFT(fft);
            }
        } else if (mode == 1) {
            if (textureRenderer != null) {
                textureRenderer.updateData(new FftFrame(fft, 0, fft.length / 2));
            }
        }

    }
}
