/*
 * Binds play-queue rows exactly as MusicAdapter does and only changes the row layout. What the row
 * button does comes from the ItemActionListener its owner sets.
 */
package com.prinerix.eq.booster.music.player.adapter;

import com.prinerix.eq.booster.music.player.R;
import com.prinerix.eq.booster.music.player.a.MusicAdapter;
import com.prinerix.eq.booster.music.player.bean.Music;

import java.util.ArrayList;

/**
 * The play queue's rows: a MusicAdapter whose row button removes the track.
 */
public class MusicListAdapter extends MusicAdapter {

    /**
     * item_queue_music must provide the title, subtitle and more views that MusicViewHolder looks
     * up.
     */
    public MusicListAdapter(ArrayList<Music> list) {
        super(list, R.layout.item_queue_music);
    }
}
