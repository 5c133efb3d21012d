/*
 * Full-screen player page with a cover, a blurred background, track text, a seek bar, a volume bar
 * and previous, play and next buttons; a rightward swipe dismisses it. onCreate reads the music
 * stream's maximum volume before initViews, which needs it. onStart registers a time-tick receiver
 * and the PlaybackManager listener and refreshes from PlayerController, and onStop undoes both
 * registrations. Playback callbacks post view updates through MainHandler: progress feeds the seek
 * bar and time labels, state toggles the play button's selected flag, and a track change reloads
 * text and images.
 */
package com.prinerix.eq.booster.music.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prinerix.eq.booster.music.player.base.BaseActivity;
import com.prinerix.eq.booster.music.player.bean.Music;
import com.prinerix.eq.booster.music.player.util.DisplayUtil;
import com.prinerix.eq.booster.music.player.util.GlideUtil;
import com.prinerix.eq.booster.music.player.util.MainHandler;
import com.prinerix.eq.booster.music.player.util.ShareUtils;
import com.prinerix.eq.booster.music.player.player.PlaybackManager;
import com.prinerix.eq.booster.music.player.player.PlayerController;

import java.text.SimpleDateFormat;

public class LockScreenActivity extends BaseActivity implements View.OnTouchListener, PlaybackManager.PlaybackListener {

    private ImageView background;
    private TextView title;
    private TextView subtitle;
    private TextView currentTimeView;
    private TextView durationView;
    private ImageView blurBackground;
    private ImageView playState;
    private ImageView cover;
    private SeekBar progressSeekBar;
    private SeekBar volumeSeekBar;

    private AudioManager audioManager = null;
    /**
     * Maximum index of STREAM_MUSIC, used to convert between the stream's volume steps and the
     * volume bar's range.
     */
    private int maxVolume;

    public void onPrevious(View v) {
        PlayerController.getInstance().previous();
    }

    public void onNext(View v) {
        PlayerController.getInstance().next();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // audioManager and maxVolume must be set before initViews, which reads the current volume
        // and divides by maxVolume.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//获取系统最大音量

        initViews();

        // Full screen width in pixels; onTouch dismisses the page after a drag of more than half
        // of it.
        swipeThreshold = DisplayUtil.getScreenWidth(this);
        // Touches are watched on the decor view, so the whole window moves during a swipe.
        getWindow().getDecorView().setOnTouchListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        // Registered in onStart and unregistered in onStop so the calls stay paired; unregistering
        // a receiver that is not registered throws IllegalArgumentException.
        registerReceiver(timeTickReceiver, filter);
        refreshPlayState();
        PlaybackManager.getInstance().addListener(this);
        // Only loads the cover when refreshPlayState has found a current track.
        if (currentMusic != null) {
            GlideUtil.loadImage(this, cover, currentMusic.pic, R.mipmap.ic_cover_music);
        }
        // Builds an android.resource URI from this package and a numeric resource id, which
        // loadBlurImage then blurs into the background.
        android.net.Uri uri = Uri.parse("android.resource://" + getPackageName() + "/2131492904");
        GlideUtil.loadBlurImage(this, background, uri.toString());
    }


    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(timeTickReceiver);
        PlaybackManager.getInstance().removeListener(this);
    }

    private SimpleDateFormat timeFormat = null;

    @Override
    protected void initViews() {
        background = (ImageView) findViewById(R.id.background);
        title = (TextView) findViewById(R.id.title);
        subtitle = (TextView) findViewById(R.id.subtitle);
        blurBackground = (ImageView) findViewById(R.id.blurBackground);
        cover = (ImageView) findViewById(R.id.cover);
        progressSeekBar = (SeekBar) findViewById(R.id.progress_seekbar);
        currentTimeView = (TextView) findViewById(R.id.current_time);
        durationView = (TextView) findViewById(R.id.duration);
        volumeSeekBar = (SeekBar) findViewById(R.id.volume_seekbar);
        // 获取当前系统的音量
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int max = volumeSeekBar.getMax();
        // Scales the stream volume onto the bar's range: for example, volume 5 of 15 on a bar with
        // max 100 gives 500 / 15 = 33.
        int progressVolume = (currentVolume * max) / maxVolume;
        // Set before the listener is attached, so this first setProgress does not write the volume
        // back.
        volumeSeekBar.setProgress(progressVolume);
        // 调节音量
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps the bar back to stream steps with integer division: 15 * 33 / 100 = 4. The
                // flags are 0, so no system volume panel is shown.
                audioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        (maxVolume * seekBar.getProgress()) / seekBar.getMax(),
                        0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only while the play button is selected, which is what the play-state
                // callbacks use to mean "playing".
                if (playState != null && playState.isSelected()) {
                    // Progress has the same units as the duration given to setMax in
                    // onPlayProgressChanged.
                    PlayerController.getInstance().seekTo(seekBar.getProgress());
                }
            }
        });
        playState = (ImageView) findViewById(R.id.playState);
        playState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerController.getInstance().playOrPause();
            }
        });
    }

    private Music currentMusic = null;

    private void refreshPlayState() {
        // Pulls the current track and state straight from PlayerController instead of waiting for
        // a callback.
        currentMusic = PlayerController.getInstance().getCurrentMusic();
        refreshMusicInfo();
        // Only "_music_playing_" selects the button; any other state clears it.
        if (PlayerController.getInstance().getPlayState().equals("_music_playing_")) {
            playState.setSelected(true);
        } else {
            playState.setSelected(false);
        }
    }

    private void refreshMusicInfo() throws NullPointerException {
        // With no current track, the text and images stay as they are.
        if (currentMusic != null) {
            title.setText(currentMusic.title);
            subtitle.setText(currentMusic.author);
            GlideUtil.loadBlurImage(blurBackground.getContext(), blurBackground, currentMusic.pic);
            GlideUtil.loadImage(this, cover, currentMusic.pic, R.mipmap.ic_cover_music);
        }
    }

    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ACTION_TIME_TICK is registered in onStart, so this check matches every
            // broadcast this receiver gets.
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
            }
        }
    };

    ////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////// 滑动退出锁屏activity相关代码 //////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////

    private float touchDownX = 0;
    private int swipeThreshold = 0;
    /**
     * Set once a drag passes the threshold, so the release does not snap the view back while the
     * page is closing.
     */
    private boolean swiping = false;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // X is measured in the touched view's coordinates; leftward drags are ignored in
                // ACTION_MOVE.
                touchDownX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = event.getX();
                if (currentX > touchDownX) {
                    float translation = currentX - touchDownX;
                    view.setTranslationX(translation);
                    // Fades linearly with distance: a 300 px drag gives alpha 0.7.
                    view.setAlpha(1 - translation / 1000);
                    // Integer half of the screen width: on a 1080 px screen, the page closes after
                    // a drag of more than 540 px.
                    if (translation > swipeThreshold / 2) {
                        swiping = true;
                        onBackPressed();
                        // Replaces the closing animation with a slide to the right, matching the
                        // direction of the swipe.
                        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    } else {
                        swiping = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!swiping) {
                    view.setAlpha(1f);
                    view.setTranslationX(0f);
                }
                break;
        }
        // Returning false does not consume the event.
        return false;
    }

    ////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////// 播放控制相关代码 //////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onPlayProgressChanged(final int progress, final int duration) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (progressSeekBar != null) {
                    // The maximum is reset on every tick so the bar follows the track's duration;
                    // duration and progress share units, which seekTo also uses.
                    progressSeekBar.setMax(duration);
                    progressSeekBar.setProgress(progress);
                }
                if (durationView != null)
                    durationView.setText(ShareUtils.formatTime(duration));
                if (currentTimeView != null)
                    currentTimeView.setText(ShareUtils.formatTime(progress));
            }
        });
    }

    @Override
    public void onPlayStateChanged(final String state) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // A null state would throw here; there is no catch, unlike in
                // onPlayingMusicChanged.
                if (state.equals("_music_playing_")) {
                    if (playState != null) playState.setSelected(true);
                } else {
                    if (playState != null) playState.setSelected(false);
                }
            }
        });
    }

    @Override
    public void onPlayingMusicChanged(final Music music) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception while redrawing is printed and swallowed, leaving currentMusic
                    // already set.
                    currentMusic = music;
                    refreshMusicInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onAudioSessionIdChanged(int id) {

    }
}
