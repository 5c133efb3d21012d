/*
 * Keeps the play queue, the current index and the play mode, and sends each command to whichever
 * of two players is active. activeSlot 1 means the primary player and 2 the secondary. playMusic
 * stops the active player without a stopped report, loads the track into the other player and
 * switches slots. Navigation methods pick an index by mode and then go through playMusic, while
 * queue edits shift the index where a removal or a first insert needs it. setPlayers must run
 * first; until then, player commands are skipped.
 */
package com.prinerix.eq.booster.music.player.player.e_player;

import com.prinerix.eq.booster.music.player.bean.Music;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public final class PlaylistManager
{
    /**
     * Only ever 1 or 2. Starting at 1 makes the first track load into the secondary player.
     */
    private int activeSlot = 1;
    /**
     * Index of the current track, or -1 when none has been chosen.
     */
    private int position = -1;

    private ArrayList<Music> playlist = new ArrayList<>();

    private AbstractMediaPlayer primaryPlayer = null;

    private AbstractMediaPlayer secondaryPlayer = null;

    /**
     * A string other than the three handled modes makes playNext and playPrevious do nothing.
     */
    private String playMode = "_music_mode_cycle_";
    /**
     * Set only by playMusic, so clearing or editing the queue leaves it as it is.
     */
    private Music currentMusic = null;
    private Random random = new Random();

    public void setPlayers(AbstractMediaPlayer[] players)
    {
        // Needs an array of at least two entries; index 0 becomes primary and index 1 secondary.
        this.primaryPlayer = players[0];
        this.secondaryPlayer = players[1];
    }

    /**
     * A null or empty list leaves the current queue unchanged. Otherwise no track of the new
     * queue is chosen yet, so the position goes back to -1.
     */
    public void replacePlaylist(ArrayList<Music> list)
    {
        if (list == null)
            return;
        if (list.size() == 0)
            return;
        this.playlist.clear();
        this.playlist.addAll(list);
        this.position = -1;
    }

    public ArrayList<Music> getPlaylist()
    {
        // Returns the live list, so any change the caller makes changes the queue.
        return this.playlist;
    }

    public void setPlayMode(String mode)
    {
        this.playMode = mode;
    }

    public void resume()
    {
        // Resumes the active player, which fades back in from silence.
        if (this.activeSlot == 1)
        {
            if (this.primaryPlayer == null)
                return;
            this.primaryPlayer.play();
        }
        else if (this.activeSlot == 2)
        {
            if (this.secondaryPlayer == null)
                return;
            this.secondaryPlayer.play();
        }
    }

    // Alternates between the two players so the outgoing track fades out while the next one fades in.
    public void playMusic(Music music)
    {
        this.currentMusic = music;
        // Example: with slot 1 active, the primary fades out, the secondary is reset and loaded,
        // and slot 2 becomes active.
        if (this.activeSlot == 1)
        {
            if (this.primaryPlayer != null)
                this.primaryPlayer.stop(false);
            if (this.secondaryPlayer != null)
            {
                resetPlayer(this.secondaryPlayer);
                // Sound begins only later, when preparation ends and the player's prepared
                // callback calls play.
                this.secondaryPlayer.setDataSource(music.url);
                this.secondaryPlayer.notifyMusicChanged(music);
            }
            this.activeSlot = 2;
        }
        else if (this.activeSlot == 2)
        {
            if (this.secondaryPlayer != null)
                this.secondaryPlayer.stop(false);
            if (this.primaryPlayer != null)
            {
                resetPlayer(this.primaryPlayer);
                this.primaryPlayer.setDataSource(music.url);
                this.primaryPlayer.notifyMusicChanged(music);
            }
            this.activeSlot = 1;
        }
    }

    public void playAt(int index)
    {
        if (this.playlist == null)
            return;
        if (this.playlist.size() == 0)
            return;
        if (index < 0)
            return;
        // An out-of-range index leaves both the position and playback unchanged.
        if (index >= this.playlist.size())
            return;
        this.position = index;
        playMusic(this.playlist.get(this.position));
    }

    public void playNext()
    {
        if (this.playlist == null)
            return;
        if (this.playlist.size() == 0)
            return;
        if (this.playMode.equals("_music_mode_cycle_"))
        {
            // Wraps past the end. With three tracks, position 2 becomes 3 and then 0; from -1 it
            // goes to 0.
            this.position += 1;
            if (this.position >= this.playlist.size())
                this.position = 0;
            playMusic(this.playlist.get(this.position));
        }
        else if (this.playMode.equals("_music_mode_single_"))
        {
            // Replays the current track, and with none chosen nothing plays.
            if (this.position == -1)
                return;
            playMusic(this.playlist.get(this.position));
        }
        else if (this.playMode.equals("_music_mode_random_"))
        {
            // May pick the current track again.
            this.position = this.random.nextInt(this.playlist.size());
            playMusic(this.playlist.get(this.position));
        }
    }

    public void playPrevious()
    {
        if (this.playlist == null)
            return;
        if (this.playlist.size() == 0)
            return;
        if (this.playMode.equals("_music_mode_cycle_"))
        {
            // No wrap here. From 0 the position falls to -1 and is clamped back to 0, replaying
            // the first track; from -1 it also lands on 0.
            this.position -= 1;
            if (this.position < 0)
                this.position = 0;
            playMusic(this.playlist.get(this.position));
        }
        else if (this.playMode.equals("_music_mode_single_"))
        {
            if (this.position == -1)
                return;
            playMusic(this.playlist.get(this.position));
        }
        else if (this.playMode.equals("_music_mode_random_"))
        {
            // Same uniform random choice as playNext.
            this.position = this.random.nextInt(this.playlist.size());
            playMusic(this.playlist.get(this.position));
        }
    }

    public void pause()
    {
        if (this.activeSlot == 1)
        {
            if (this.primaryPlayer == null)
                return;
            // Pauses the active player without a fade.
            this.primaryPlayer.pause();
        }
        else if (this.activeSlot == 2)
        {
            if (this.secondaryPlayer == null)
                return;
            this.secondaryPlayer.pause();
        }
    }

    public void stop()
    {
        if (this.activeSlot == 1)
        {
            if (this.primaryPlayer == null)
                return;
            // Passes true so listeners receive the stopped state.
            this.primaryPlayer.stop(true);
        }
        else if (this.activeSlot == 2)
        {
            if (this.secondaryPlayer == null)
                return;
            this.secondaryPlayer.stop(true);
        }
    }

    public void seekTo(int position)
    {
        if (this.activeSlot == 1)
        {
            if (this.primaryPlayer == null)
                return;
            // The player ignores the seek unless it is playing.
            this.primaryPlayer.seekTo(position);
        }
        else if (this.activeSlot == 2)
        {
            if (this.secondaryPlayer == null)
                return;
            this.secondaryPlayer.seekTo(position);
        }
    }

    public void setFadeDuration(long duration)
    {
        // Both players get the same length, so the outgoing fade-out and the incoming fade-in take
        // equal time.
        if (this.primaryPlayer != null)
            this.primaryPlayer.setFadeDuration(duration);
        if (this.secondaryPlayer != null)
            this.secondaryPlayer.setFadeDuration(duration);
    }

    /**
     * Returns the active player's audio session id, or -1 if that player is missing.
     */
    public int getAudioSessionId()
    {
        if (this.activeSlot == 1)
        {
            if (this.primaryPlayer == null)
                return -1;
            return this.primaryPlayer.getAudioSessionId();
        }
        if (this.activeSlot == 2)
        {
            if (this.secondaryPlayer == null)
                return -1;
            return this.secondaryPlayer.getAudioSessionId();
        }
        return -1;
    }

    public Music getCurrentMusic()
    {
        return this.currentMusic;
    }

    public int getCurrentIndex()
    {
        return this.position;
    }

    public void release()
    {
        // The list becomes null; playAt, playNext and playPrevious check for that and return.
        this.currentMusic = null;
        this.playlist.clear();
        this.playlist = null;
        this.random = null;
    }

    /**
     * Only a non-empty queue triggers stop, and the position goes back to -1.
     */
    public void clear()
    {
        if (this.playlist.size() > 0)
        {
            this.playlist.clear();
            this.position = -1;
            stop();
        }
    }

    private void resetPlayer(AbstractMediaPlayer player)
    {
        player.reset();
    }

    public void insertNext(Music music)
    {
        // Example: at position 1 the track goes to index 2 and plays next in cycle mode. After
        // replacePlaylist the position is -1, so the track goes to index 0.
        try
        {
            // Inserts after the current track. A track started in an empty queue is at position
            // 0.
            if (this.playlist.size() > 0)
                this.playlist.add(this.position + 1, music);
            else
            {
                this.playlist.add(music);
                this.position = 0;
                playMusic(music);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Playback starts only when the queue was empty, at position 0. Otherwise the track is just
     * appended.
     */
    public void append(Music music)
    {
        if (this.playlist.size() > 0)
        {
            this.playlist.add(music);
        }
        else
        {
            this.playlist.add(music);
            this.position = 0;
            playMusic(music);
        }
    }

    /**
     * Removes only the first entry with a matching id. Removing it at or before the position
     * moves the position back one, so the next track is the one after the removed entry.
     */
    public void removeMusic(Music music)
    {
        if (music == null)
            return;
        try
        {
            Iterator<Music> iterator = this.playlist.iterator();
            int index = 0;
            while (iterator.hasNext())
            {
                if (iterator.next().id.equals(music.id))
                {
                    // Removing the current track does not stop it; it plays on while the position
                    // moves back.
                    iterator.remove();
                    if (index <= this.position)
                        this.position -= 1;
                    return;
                }
                index++;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void appendAll(List<Music> list)
    {
        try
        {
            if (this.playlist.size() > 0)
            {
                this.playlist.addAll(list);
            }
            else
            {
                this.playlist.addAll(list);
                // Starts the first new track, at position 0, only when the queue was empty. An
                // empty or null list throws here, and the empty catch below swallows it.
                this.position = 0;
                playMusic(list.get(0));
            }
        }
        catch (Exception e)
        {
        }
    }
}
