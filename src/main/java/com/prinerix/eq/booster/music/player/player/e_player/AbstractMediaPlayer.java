/*
 * Wraps one Android MediaPlayer with linear volume fades and a once-per-second progress report,
 * all run on the main handler. setDataSource installs callbacks and prepares asynchronously, and
 * the prepared callback calls play. play raises the playing flag and posts a fade-in, and the
 * fade-in's start callback is what actually starts the player. stop lowers the flag and posts a
 * fade-out whose end stops the player only if the flag is still down, so a play that arrives
 * mid-fade wins. Subclasses decide what onPlaybackEnded does; it runs on completion, on a player
 * error and on failed setup.
 */
package com.prinerix.eq.booster.music.player.player.e_player;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.animation.LinearInterpolator;

import com.prinerix.eq.booster.music.player.util.MainHandler;
import com.prinerix.eq.booster.music.player.bean.Music;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public abstract class AbstractMediaPlayer
{
    /**
     * Read only at fade boundaries. The fade-in starts the player only while it is true, and the
     * fade-out stops the player only while it is false.
     */
    private boolean playing = false;

    protected MediaPlayer mediaPlayer = null;

    /**
     * Length of each fade in milliseconds, the unit ValueAnimator.setDuration takes. It stays zero
     * until setFadeDuration is called.
     */
    protected long fadeDuration = 0L;

    /**
     * May be null, and every use is guarded. It is still unset during construction, so a player's
     * first audio session is never reported through it.
     */
    protected PlayerListener listener = null;

    private Runnable fadeInRunnable = new Runnable()
    {
        // Cancels a fade-in that is still running so only one animator drives the volume, then
        // begins a new fade from 0.
        public void run()
        {
            if ((fadeInAnimator != null) && (fadeInAnimator.isRunning()))
            {
                fadeInAnimator.cancel();
                fadeInAnimator = null;
            }
            startFadeIn();
        }
    };
    private Runnable fadeOutRunnable = new Runnable()
    {
        public void run()
        {
            // Cancelling a running fade-out also fires its end callback, which can stop the player
            // at once while playing is false. A fresh fade-out then starts from full volume.
            if ((fadeOutAnimator != null) && (fadeOutAnimator.isRunning()))
            {
                fadeOutAnimator.cancel();
                fadeOutAnimator = null;
            }
            startFadeOut();
        }
    };
    private ValueAnimator fadeOutAnimator = null;

    private ValueAnimator fadeInAnimator = null;

    private Runnable progressRunnable = new Runnable()
    {
        // Posts itself again every 1000 ms until stopProgressUpdates removes it. Positions and
        // durations are in milliseconds, as MediaPlayer reports them.
        public void run()
        {
            if (listener != null)
                listener.onProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
            MainHandler.getHandler().postDelayed(progressRunnable, 1000L);
        }
    };

    public AbstractMediaPlayer()
    {
        resetPlayer();
    }

    protected abstract void onPlaybackEnded();

    public void setListener(PlayerListener listener)
    {
        this.listener = listener;
    }

    public void resetPlayer()
    {
        // The first call creates the player, and later calls return the existing one to the idle
        // state.
        if (this.mediaPlayer == null)
        {
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setVolume(1.0F, 1.0F);
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        else
        {
            try
            {
                // Stop throws in states where stopping is not allowed, such as idle, so the
                // exception is printed and the reset goes on.
                this.mediaPlayer.stop();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Callbacks are detached before reset so nothing from the old source reaches
            // onPlaybackEnded or play.
            this.mediaPlayer.setOnPreparedListener(null);
            this.mediaPlayer.setOnErrorListener(null);
            this.mediaPlayer.setOnCompletionListener(null);
            this.mediaPlayer.reset();
            // A fade-out can leave the volume at 0, so full volume is restored for the next
            // source.
            this.mediaPlayer.setVolume(1.0F, 1.0F);
        }
        // Reported on every reset, so the service can move its audio effects to the player that is
        // about to play.
        if (this.listener != null)
            this.listener.onAudioSessionChanged(this.mediaPlayer.getAudioSessionId());
    }

    public void play()
            throws NullPointerException
    {
        // The flag must be set before the fade-in is posted, because the fade-in's start callback
        // checks it to decide whether to start the player.
        this.playing = true;
        MainHandler.getHandler().post(this.fadeInRunnable);
        if (this.listener != null)
            this.listener.onStateChanged("_music_playing_");
        // Restarting clears any pending report first, so repeated play calls keep a single
        // once-per-second loop.
        startProgressUpdates();
    }

    public void setDataSource(String path)
            throws NullPointerException
    {
        // All three callbacks are installed before prepareAsync, so the prepared event already
        // leads into play.
        this.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                AbstractMediaPlayer.this.onPlaybackEnded();
                return false;
            }
        });
        this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            public void onCompletion(MediaPlayer mp)
            {
                AbstractMediaPlayer.this.onPlaybackEnded();
            }
        });
        this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            public void onPrepared(MediaPlayer mp)
            {
                AbstractMediaPlayer.this.play();
            }
        });
        // A missing file is only printed, so playback does not advance. A RuntimeException during
        // setup, such as a state error, counts as the end of the track, and so does an I/O error.
        try
        {
            FileInputStream stream = new FileInputStream(path);
            try
            {
                // The descriptor is handed over before the finally block closes the stream. Once
                // setDataSource returns, the player no longer reads through this stream.
                this.mediaPlayer.setDataSource(stream.getFD());
                this.mediaPlayer.prepareAsync();
            }
            finally
            {
                stream.close();
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (RuntimeException e)
        {
            onPlaybackEnded();
            e.printStackTrace();
        }
        catch (Exception e)
        {
            // Posted, as the player's own errors arrive, so a queue of unreadable files does not
            // recurse through onPlaybackEnded.
            MainHandler.getHandler().post(new Runnable()
            {
                public void run()
                {
                    AbstractMediaPlayer.this.onPlaybackEnded();
                }
            });
            e.printStackTrace();
        }
    }

    public void pause()
            throws NullPointerException
    {
        // Pausing has no fade and leaves playing true, so a later play fades back in from 0.
        stopProgressUpdates();
        this.mediaPlayer.pause();
        if (this.listener != null)
            this.listener.onStateChanged("_music_paused_");
    }

    public void stop(boolean notify)
            throws NullPointerException
    {
        // Progress reports end at once, while the audio keeps sounding until the fade-out ends.
        stopProgressUpdates();
        try
        {
            // Detached so a completion or error during the fade-out does not call onPlaybackEnded
            // and advance the queue. The catch covers a released player.
            this.mediaPlayer.setOnPreparedListener(null);
            this.mediaPlayer.setOnErrorListener(null);
            this.mediaPlayer.setOnCompletionListener(null);
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        this.playing = false;
        MainHandler.getHandler().post(this.fadeOutRunnable);
        // PlaylistManager passes false when switching tracks, so listeners see the next track's
        // playing state with no stopped state in between.
        if ((notify) && (this.listener != null))
            this.listener.onStateChanged("_music_stopped_");
    }

    public void seekTo(int position)
    {
        // Seeks only while audio is running, so a seek on a paused player is ignored.
        if ((this.mediaPlayer != null) && (this.mediaPlayer.isPlaying()))
            this.mediaPlayer.seekTo(position);
    }

    public void reset()
    {
        resetPlayer();
    }

    public int getAudioSessionId()
    {
        if (this.mediaPlayer != null)
            return this.mediaPlayer.getAudioSessionId();
        // Returns -1 once release has cleared the player.
        return -1;
    }

    /**
     * After release the player is null and no progress is reported. Any later play, pause or
     * setDataSource call throws NullPointerException.
     */
    public void release()
    {
        stopProgressUpdates();
        if (this.mediaPlayer != null)
        {
            this.mediaPlayer.reset();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    public void notifyMusicChanged(Music music)
    {
        if (this.listener != null)
            this.listener.onMusicChanged(music);
    }

    public void setFadeDuration(long duration)
    {
        this.fadeDuration = duration;
    }

    private void startFadeOut()
    {
        // Volume falls linearly from 1 to 0 over fadeDuration. With 500 ms it is about 0.5 at 250
        // ms.
        this.fadeOutAnimator = ValueAnimator.ofFloat(1.0F, 0.0F);
        this.fadeOutAnimator.setInterpolator(new LinearInterpolator());
        this.fadeOutAnimator.setDuration(this.fadeDuration);
        this.fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            public void onAnimationUpdate(ValueAnimator animator)
            {
                float volume = (float) animator.getAnimatedValue();
                try
                {
                    AbstractMediaPlayer.this.applyVolume(volume, volume);
                }
                catch (Exception e)
                {
                    // An update that cannot set the volume, such as one after release, cancels the
                    // fade.
                    animator.cancel();
                }
            }
        });
        this.fadeOutAnimator.addListener(new Animator.AnimatorListener()
        {
            public void onAnimationStart(Animator animator)
            {
            }

            public void onAnimationRepeat(Animator animator)
            {
            }

            public void onAnimationEnd(Animator animator)
            {
                try
                {
                    // Stops only a player that is still sounding and was not asked to play again
                    // during the fade.
                    if ((AbstractMediaPlayer.this.mediaPlayer.isPlaying()) && (!AbstractMediaPlayer.this.playing))
                        AbstractMediaPlayer.this.mediaPlayer.stop();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            public void onAnimationCancel(Animator animator)
            {
            }
        });
        this.fadeOutAnimator.start();
    }

    private void startFadeIn()
    {
        // Volume rises linearly from 0 to 1 while the player, started in the start callback,
        // plays.
        this.fadeInAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        this.fadeInAnimator.setInterpolator(new LinearInterpolator());
        this.fadeInAnimator.setDuration(this.fadeDuration);
        this.fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            public void onAnimationUpdate(ValueAnimator animator)
            {
                float volume = (float) animator.getAnimatedValue();
                try
                {
                    AbstractMediaPlayer.this.applyVolume(volume, volume);
                }
                catch (Exception e)
                {
                    animator.cancel();
                }
            }
        });
        this.fadeInAnimator.addListener(new Animator.AnimatorListener()
        {
            public void onAnimationStart(Animator animator)
            {
                // A stop that lowered the flag before the fade began keeps the player from
                // starting.
                if (AbstractMediaPlayer.this.playing)
                    AbstractMediaPlayer.this.mediaPlayer.start();
            }

            public void onAnimationRepeat(Animator animator)
            {
            }

            public void onAnimationEnd(Animator animator)
            {
            }

            public void onAnimationCancel(Animator animator)
            {
            }
        });
        this.fadeInAnimator.start();
    }

    private void applyVolume(float left, float right)
            throws NullPointerException
    {
        // Throws NullPointerException after release, and both fade update listeners catch it.
        this.mediaPlayer.setVolume(left, right);
    }

    private void startProgressUpdates()
    {
        // Removing first keeps a single pending report. For example, two play calls in a row still
        // give one report per second, not two.
        stopProgressUpdates();
        MainHandler.getHandler().post(this.progressRunnable);
    }

    private void stopProgressUpdates()
    {
        MainHandler.getHandler().removeCallbacks(this.progressRunnable);
    }
}
