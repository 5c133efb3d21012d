/*
 * Runs a bound service whose binder forwards playback and queue commands to a PlaylistManager,
 * which alternates between two AbstractMediaPlayer instances. Both players report through one
 * shared PlayerListener. That listener records the latest play state and fans each event out to
 * the registered remote listeners. Each new audio session id detaches the bass boost, equalizer,
 * loudness and reverb effects and attaches them to that session with the saved settings. onCreate
 * builds the players and queue before starting PlayNannyService, and onDestroy releases them;
 * after that, binder calls find no queue.
 */
package com.prinerix.eq.booster.music.player.player.e_player;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.prinerix.eq.booster.music.player.IMusicPlayListener;
import com.prinerix.eq.booster.music.player.IMusicPlayer;
import com.prinerix.eq.booster.music.player.util.MainHandler;
import com.prinerix.eq.booster.music.player.util.PrefUtils;
import com.prinerix.eq.booster.music.player.audio.effects.BassBoost;
import com.prinerix.eq.booster.music.player.audio.effects.EffectData;
import com.prinerix.eq.booster.music.player.audio.effects.EqualizerManager;
import com.prinerix.eq.booster.music.player.audio.effects.LoudnessEffect;
import com.prinerix.eq.booster.music.player.audio.effects.ReverbEffect;
import com.prinerix.eq.booster.music.player.bean.Music;
import com.prinerix.eq.booster.music.player.player.PlayNannyService;

import java.util.ArrayList;
import java.util.List;

public class ERemotePlayerService extends Service
{
	/**
	 * Every method first checks for a missing queue, which is the state after onDestroy. In that
	 * case it does nothing or returns null or -1.
	 */
	private IMusicPlayer.MusicPlayerStub binder = new IMusicPlayer.MusicPlayerStub() {
		@Override
		public void setPlaylist(List<Music> list) throws RemoteException {
			if (ERemotePlayerService.this.playlist == null) {
				return;
			}
			// PlaylistManager ignores a null or empty list and keeps the current queue.
			ERemotePlayerService.this.playlist.replacePlaylist((ArrayList)list);
		}

		@Override
		public List<String> getPathList() throws RemoteException {
			return null;
		}

		@Override
		public List<Music> getPlaylist() throws RemoteException {
			if (ERemotePlayerService.this.playlist != null) {
				return ERemotePlayerService.this.playlist.getPlaylist();
			}

			return null;
		}

		@Override
		public void playAt(int position) throws RemoteException {
			if (ERemotePlayerService.this.playlist != null) {
				ERemotePlayerService.this.playlist.playAt(position);
			}
		}

		@Override
		public void playPrevious() throws RemoteException {
			if (ERemotePlayerService.this.playlist != null) {
				ERemotePlayerService.this.playlist.playPrevious();
			}
		}

		@Override
		public void playNext() throws RemoteException {
			if (ERemotePlayerService.this.playlist != null) {
				ERemotePlayerService.this.playlist.playNext();
			}
		}

		@Override
		public void playOrPause() throws RemoteException {
			// Toggles on the last reported state. Playing pauses, paused resumes with a fade-in,
			// and stopped replays the current index. When no index has been chosen the index is
			// -1, and playAt then does nothing.
			if (ERemotePlayerService.this.playState != null) {
				if (ERemotePlayerService.this.playState.equals("_music_playing_")) {
					if (ERemotePlayerService.this.playlist != null)
						ERemotePlayerService.this.playlist.pause();
				} else if (ERemotePlayerService.this.playState.equals("_music_paused_")) {
					if (ERemotePlayerService.this.playlist != null) {
						ERemotePlayerService.this.playlist.resume();
					}
				} else if ((ERemotePlayerService.this.playState.equals("_music_stopped_")) && 
					(ERemotePlayerService.this.playlist != null))
					playAt(ERemotePlayerService.this.playlist.getCurrentIndex());
			}
		}

		@Override
		public void seekTo(int position) throws RemoteException {
			if (ERemotePlayerService.this.playlist != null) {
				ERemotePlayerService.this.playlist.seekTo(position);
			}
		}

		@Override
		public void stop() throws RemoteException {
			if (ERemotePlayerService.this.playlist != null) {
				ERemotePlayerService.this.playlist.stop();
			}
		}

		@Override
		public Music getCurrentMusic() throws RemoteException {
			// An exception from the queue is printed and reported as no current track.
			try {
				if (ERemotePlayerService.this.playlist != null) {
					return ERemotePlayerService.this.playlist.getCurrentMusic();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public String getPlayState() throws RemoteException {
			// Set only by player state reports, so a stop(false) made while switching tracks never
			// changes it.
			return ERemotePlayerService.this.playState;
		}

		@Override
		public void setPlayMode(String mode) throws RemoteException {
			if (ERemotePlayerService.this.playlist != null) {
				ERemotePlayerService.this.playlist.setPlayMode(mode);
			}
		}

		@Override
		public void removeMusic(Music music) throws RemoteException {
			if (ERemotePlayerService.this.playlist != null) {
				ERemotePlayerService.this.playlist.removeMusic(music);
			}
		}

		@Override
		public void clearPlaylist() throws RemoteException {
			if (ERemotePlayerService.this.playlist != null) {
				ERemotePlayerService.this.playlist.clear();
			}
		}

		@Override
		public void insertNext(Music music) throws RemoteException {
			if (ERemotePlayerService.this.playlist != null) {
				ERemotePlayerService.this.playlist.insertNext(music);
			}
		}

		@Override
		public void addMusic(Music music) throws RemoteException {
			if (ERemotePlayerService.this.playlist != null) {
				ERemotePlayerService.this.playlist.append(music);
			}
		}

		@Override
		public void addMusics(List<Music> list) throws RemoteException {
			if (ERemotePlayerService.this.playlist != null) {
				ERemotePlayerService.this.playlist.appendAll(list);
			}
		}

		@Override
		public int getAudioSessionId() throws RemoteException {
			if (ERemotePlayerService.this.playlist != null) {
				return ERemotePlayerService.this.playlist.getAudioSessionId();
			}
			return -1;
		}

		@Override
		public void setFadeDuration(long duration) throws RemoteException {
			if (ERemotePlayerService.this.playlist != null) {
				ERemotePlayerService.this.playlist.setFadeDuration(duration);
			}
		}

		@Override
		public void registerListener(IMusicPlayListener listener)
				throws RemoteException {
			// Null listeners are skipped. RemoteCallbackList drops a registered listener whose
			// process dies.
			if (listener != null) {
				ERemotePlayerService.this.callbacks.register(listener);
			}
		}

		@Override
		public void unregisterListener(IMusicPlayListener listener)
				throws RemoteException {
			if (listener != null)
				ERemotePlayerService.this.callbacks.unregister(listener);
		}
	};
	/**
	 * Index 0 holds the primary player and index 1 the secondary, the order
	 * PlaylistManager.setPlayers reads.
	 */
	private AbstractMediaPlayer[] players;
	/**
	 * Holds the remote listeners. broadcast reads them only between beginBroadcast and
	 * finishBroadcast.
	 */
	private RemoteCallbackList<IMusicPlayListener> callbacks = new RemoteCallbackList<>();

	private AbstractMediaPlayer primaryPlayer = null;

	private AbstractMediaPlayer secondaryPlayer = null;
	private PlaylistManager playlist;
	/**
	 * Starts as stopped, matching players that have loaded nothing yet.
	 */
	private String playState = "_music_stopped_";

	/**
	 * Created once, then reloaded each time the effects are attached to a new session.
	 */
	private EffectData equalizer = null;

	/**
	 * Shared by both players, so events from either one reach the same remote listeners. The type
	 * codes passed to broadcast are 0 for state, 1 for progress, 2 for a track change and 3 for an
	 * audio session.
	 */
	private PlayerListener<Music> playerListener = new PlayerListener<Music>() {
		public void onStateChanged(String state) {
			ERemotePlayerService.this.playState = state;
			ERemotePlayerService.this.broadcast(0, state, -1, -1, null, -1);
		}

		public void onProgress(int position, int duration) {
			ERemotePlayerService.this.broadcast(1, null, position, duration, null, -1);
		}

		public void onMusicChanged(Music music) {
			ERemotePlayerService.this.broadcast(2, null, -1, -1, music, -1);
		}

		public void onAudioSessionChanged(int audioSessionId) {
			try {
				// A player reports a session on every reset, so the effects follow the player
				// about to play. A failure to create them is printed, and the session is still
				// broadcast.
				ERemotePlayerService.this.initEqualizer(audioSessionId);
			} catch (UnsupportedOperationException e) {
				e.printStackTrace();
			}
			ERemotePlayerService.this.broadcast(3, null, -1, -1, null, audioSessionId);
		}
	};

	public IBinder onBind(Intent intent){
		return this.binder;
	}

	public void onCreate(){
		super.onCreate();
		initPlayers();
		MainHandler.getHandler();
		Intent nannyIntent = new Intent(this, PlayNannyService.class);
		startService(nannyIntent);
	}

	public void onDestroy(){
		super.onDestroy();
		releasePlayers();
	}

	private void initPlayers(){
		// Both players advance the queue when a track ends, fails or cannot be opened, whatever
		// the play mode.
		this.primaryPlayer = new AbstractMediaPlayer() {
			protected void onPlaybackEnded() {
				if (ERemotePlayerService.this.playlist != null)
					ERemotePlayerService.this.playlist.playNext();
			}
		};
		// Set after construction, so the first session of each player is not reported through the
		// listener.
		this.primaryPlayer.setListener(this.playerListener);
		this.secondaryPlayer = new AbstractMediaPlayer() {
			protected void onPlaybackEnded() {
				if (ERemotePlayerService.this.playlist != null)
					ERemotePlayerService.this.playlist.playNext();
			}
		};
		this.secondaryPlayer.setListener(this.playerListener);
		try {
			// Effects are attached to the secondary player's session here, since construction
			// reported nothing and the first track goes to the secondary slot.
			initEqualizer(this.secondaryPlayer.getAudioSessionId());
		} catch (UnsupportedOperationException e) {
			e.printStackTrace();
		}
		this.players = new AbstractMediaPlayer[] { this.primaryPlayer, this.secondaryPlayer };
		this.playlist = new PlaylistManager();
		// Must follow player creation, because setPlayers reads both array entries.
		this.playlist.setPlayers(this.players);
	}

	private void releasePlayers(){
		// One try covers every step, so an exception skips all the later releases.
		try{
			// The listener is removed before release so no event is broadcast during teardown.
			this.primaryPlayer.setListener(null);
			this.primaryPlayer.release();
			this.primaryPlayer = null;
			this.secondaryPlayer.setListener(null);
			this.secondaryPlayer.release();
			this.secondaryPlayer = null;
			this.playlist.release();
			this.playlist = null;
			this.callbacks = null;

			BassBoost.getInstance().release();
			EqualizerManager.getInstance().release();
			LoudnessEffect.getInstance().release();
			ReverbEffect.getInstance().release();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized because players report from the main handler and also from binder threads that
	 * call pause, resume or play, while RemoteCallbackList allows one broadcast at a time. Each
	 * type uses only its own arguments; the others are passed as -1 or null.
	 */
	private synchronized void broadcast(int type, String state, int position, int duration, Music music, int audioSessionId){
		int i = this.callbacks.beginBroadcast();
		for (int j = 0; j < i; j++) {
			// A RemoteException from one listener is printed, and the loop goes on to the rest.
			try{
				if (type == 0) {
					IMusicPlayListener listener = this.callbacks.getBroadcastItem(j);
					listener.onPlayStateChanged(state);
					continue;
				}
				if (type == 1) {
					IMusicPlayListener listener = this.callbacks.getBroadcastItem(j);
					listener.onProgressChanged(position, duration);
					continue;
				}
				if (type == 2) {
					IMusicPlayListener listener = this.callbacks.getBroadcastItem(j);
					listener.onMusicChanged(music);
					continue;
				}
				if (type != 3)
					continue;
				IMusicPlayListener listener = this.callbacks.getBroadcastItem(j);
				listener.onAudioSessionChanged(audioSessionId);
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}this.callbacks.finishBroadcast();
	}

	private void initEqualizer(int audioSessionId)
			throws UnsupportedOperationException
	{
		if (this.equalizer == null) {
			this.equalizer = new EffectData();
		}
		try {
			// A load failure is printed, and the effects are attached with whatever the object
			// already holds.
			this.equalizer.load(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// All four effects are released before attaching, so none stays bound to the previous
		// session.
		BassBoost.getInstance().release();

		EqualizerManager.getInstance().release();

		LoudnessEffect.getInstance().release();

		ReverbEffect.getInstance().release();

		BassBoost.getInstance().attach(this.equalizer, audioSessionId);

		EqualizerManager.getInstance().attach(this.equalizer, audioSessionId);

		LoudnessEffect.getInstance().attach(this.equalizer, audioSessionId);

		ReverbEffect.getInstance().attach(this.equalizer, audioSessionId);

		// One saved switch, on by default, enables or disables all four effects together.
		boolean enabled = PrefUtils.getBooleanPref(this, "_key_equalizer_", true);

		BassBoost.getInstance().setEnabled(enabled);

		EqualizerManager.getInstance().setEnabled(enabled);

		LoudnessEffect.getInstance().setEnabled(enabled);

		ReverbEffect.getInstance().setEnabled(enabled);
	}
}
