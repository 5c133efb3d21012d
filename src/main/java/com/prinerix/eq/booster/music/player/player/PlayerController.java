/*
 * Wraps the IMusicPlayer binder that App binds with. On connect it registers PlaybackManager as
 * the service's listener and pushes the saved play mode and fade duration; every other method
 * forwards one call to the service. While unbound, player is null: commands are dropped and
 * queries give null, "_music_stopped_" or -1. A RemoteException is printed and then handled the
 * same way as being unbound.
 */
package com.prinerix.eq.booster.music.player.player;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.prinerix.eq.booster.music.player.IMusicPlayer;
import com.prinerix.eq.booster.music.player.base.App;
import com.prinerix.eq.booster.music.player.bean.Music;
import com.prinerix.eq.booster.music.player.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's side of the player service: the connection App binds with, and the calls every screen
 * makes.
 */
public final class PlayerController implements ServiceConnection {
    private static PlayerController instance;

    /**
     * Null until onServiceConnected and again after onServiceDisconnected. Each method checks it
     * before calling.
     */
    private IMusicPlayer player = null;

    public static PlayerController getInstance() {
        if (instance == null) {
            synchronized (PlayerController.class) {
                if (instance == null) {
                    instance = new PlayerController();
                }
            }
        }
        return instance;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        player = IMusicPlayer.MusicPlayerStub.asInterface(binder);
        if (player == null) {
            return; // no service behind this connection
        }
        try {
            // From here on, the service's events reach PlaybackManager, which passes them to the
            // screens.
            player.registerListener(PlaybackManager.getInstance());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Restores the saved settings on every connect, so a restarted service gets them back. The
        // defaults are "_music_mode_cycle_" and a fade of 0.
        setPlayMode(PrefUtils.getStringPref(App.getContext(), "_music_mode_", "_music_mode_cycle_"));
        setFadeDuration(PrefUtils.getIntPref(App.getContext(), "_key_music_fade_duration_", 0));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Until the next connect, every call below is dropped or returns its fallback.
        player = null;
    }

    public void setPlaylist(List<Music> list) {
        try {
            if (player != null) player.setPlaylist(list);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /** A copy, as the binder hands it across processes: the queue dialog edits its own list. */
    public List<Music> getPlaylist() {
        try {
            // Gives null when unbound, when the service returns null, or after a RemoteException.
            List<Music> list = player == null ? null : player.getPlaylist();
            if (list != null) return new ArrayList<>(list);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void playAt(int position) {
        try {
            if (player != null) player.playAt(position);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void next() {
        try {
            if (player != null) player.playNext();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void previous() {
        try {
            if (player != null) player.playPrevious();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses while playing, resumes while paused, and replays the current position when stopped.
     */
    public void playOrPause() {
        try {
            if (player != null) player.playOrPause();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The sleep timer calls this only while playing, so the toggle pauses.
     */
    public void pause() {
        playOrPause();
    }

    public void stopPlayback() {
        try {
            if (player != null) player.stop();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void playNext(Music music) {
        try {
            if (player != null) player.insertNext(music);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void addToQueue(Music music) {
        try {
            if (player != null) player.addMusic(music);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void removeMusic(Music music) {
        try {
            if (player != null) player.removeMusic(music);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void clearPlaylist() {
        try {
            if (player != null) player.clearPlaylist();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void seekTo(int position) {
        try {
            if (player != null) player.seekTo(position);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setPlayMode(String mode) {
        try {
            if (player != null) player.setPlayMode(mode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setFadeDuration(int duration) {
        try {
            if (player != null) player.setFadeDuration(duration);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public Music getCurrentMusic() {
        try {
            // Null when unbound or when the call fails.
            if (player != null) return player.getCurrentMusic();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getPlayState() {
        try {
            if (player != null) return player.getPlayState();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // While unbound or after a failure, callers see the stopped state.
        return "_music_stopped_";
    }

    public int getAudioSessionId() {
        try {
            if (player != null) return player.getAudioSessionId();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // -1 is returned when unbound or when the call fails.
        return -1;
    }
}
