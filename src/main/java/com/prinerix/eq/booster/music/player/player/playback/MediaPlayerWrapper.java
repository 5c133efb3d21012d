/*
 * Plays one path at a time through a single MediaPlayer, starting as soon as preparation ends, and
 * reports starts, pauses, stops, completion and errors to a PlaybackListener. The player is
 * created by the first resetPlayer call, which play makes, so controls before the first play do
 * nothing and queries return 0, false or -1. Paths that start with http in any case are read
 * through the shared cache object, and other paths are opened as local files.
 */
package com.prinerix.eq.booster.music.player.player.playback;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.FileInputStream;
import java.io.IOException;

public final class MediaPlayerWrapper
{
    private MediaPlayer player = null;

    /**
     * Public and may be null, so every call on it is guarded.
     */
    public PlaybackListener listener = null;

    public MediaPlayerWrapper(PlaybackListener listener)
    {
        this.listener = listener;
    }

    public void resetPlayer()
    {
        // A new player is already idle, so it is returned at once.
        if (this.player == null)
        {
            this.player = new MediaPlayer();
            return;
        }
        // Stops only while playing, then reset returns the player to idle so a new source can be
        // set.
        if (this.player.isPlaying())
            this.player.stop();
        this.player.reset();
    }

    public void play(Context context, String path)
    {
        // A null or empty path reports onError without touching the player.
        if (path == null)
        {
            if (this.listener != null)
                this.listener.onError();
        }
        else if (path.equals(""))
        {
            if (this.listener != null)
                this.listener.onError();
        }
        else
        {
            resetPlayer();
            // Callbacks are installed before prepareAsync, so the prepared event starts playback
            // and reports onStarted.
            this.player.setOnErrorListener(new MediaPlayer.OnErrorListener()
            {
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
                {
                    if (MediaPlayerWrapper.this.listener != null)
                        MediaPlayerWrapper.this.listener.onError();
                    return false;
                }
            });
            this.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                public void onCompletion(MediaPlayer mediaPlayer)
                {
                    if (MediaPlayerWrapper.this.listener != null)
                        MediaPlayerWrapper.this.listener.onCompletion();
                }
            });
            this.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                public void onPrepared(MediaPlayer mediaPlayer)
                {
                    mediaPlayer.start();
                    if (MediaPlayerWrapper.this.listener != null)
                        MediaPlayerWrapper.this.listener.onStarted();
                }
            });
            try
            {
                // Remote streams go through the caching proxy, local files are opened directly.
                if (path.toLowerCase().startsWith("http"))
                {
                    // Lowercasing lets HTTP and https paths take this branch too.
                    this.player.setDataSource(CacheProvider.getCache(context).a(path));
                }
                else
                {
                    FileInputStream stream = new FileInputStream(path);
                    try
                    {
                        this.player.setDataSource(stream.getFD());
                    }
                    finally
                    {
                        // Closed only after setDataSource has taken the descriptor.
                        stream.close();
                    }
                }
                this.player.prepareAsync();
            }
            catch (IOException e)
            {
                // An I/O or state error during setup, a missing file among them, reaches the
                // listener as onError.
                e.printStackTrace();
                if (this.listener != null)
                    this.listener.onError();
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
                if (this.listener != null)
                    this.listener.onError();
            }
        }
    }

    public void start()
    {
        // Starting a player that was never prepared throws IllegalStateException, which is
        // printed, and no onStarted is sent.
        try
        {
            if (this.player != null)
            {
                this.player.start();
                if (this.listener != null)
                    this.listener.onStarted();
            }
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
    }

    public void pause()
    {
        // Only a playing player is paused, so onPaused fires once per actual pause.
        if ((this.player != null) && (this.player.isPlaying()))
        {
            this.player.pause();
            if (this.listener != null)
                this.listener.onPaused();
        }
    }

    public void stop()
    {
        // A paused player is not stopped, and no onStopped is sent for it.
        if ((this.player != null) && (this.player.isPlaying()))
        {
            this.player.stop();
            if (this.listener != null)
                this.listener.onStopped();
        }
    }

    public void seekTo(int position)
    {
        if ((this.player != null) && (this.player.isPlaying()))
            this.player.seekTo(position);
    }

    public boolean isPlaying()
    {
        if (this.player != null)
            return this.player.isPlaying();
        return false;
    }

    public int getCurrentPosition()
    {
        // While paused or stopped, both position and duration read as 0. For example, a track
        // paused at 90000 ms reports 0.
        if ((this.player != null) && (this.player.isPlaying()))
            return this.player.getCurrentPosition();
        return 0;
    }

    public int getDuration()
    {
        if ((this.player != null) && (this.player.isPlaying()))
            return this.player.getDuration();
        return 0;
    }

    public int getAudioSessionId()
    {
        if (this.player != null)
            return this.player.getAudioSessionId();
        return -1;
    }
}
