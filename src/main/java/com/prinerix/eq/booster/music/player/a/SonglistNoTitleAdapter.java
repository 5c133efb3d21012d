/*
 * Binds rows exactly as SonglistAdapter does and then hides the title, leaving the cover and song
 * count.
 */
package com.prinerix.eq.booster.music.player.a;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prinerix.eq.booster.music.player.bean.Songlist;

import java.util.ArrayList;

public final class SonglistNoTitleAdapter extends SonglistAdapter {

    public SonglistNoTitleAdapter(ArrayList<Songlist> list) {
        super(list);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        SonglistAdapter.ItemViewHolder itemViewHolder = (SonglistAdapter.ItemViewHolder) holder;
        // Runs after super, which has already set the title text; GONE rather than INVISIBLE also
        // frees the title's space in the row.
        itemViewHolder.title.setVisibility(View.GONE);
    }
}
