/*
 * Binds songs from the shared list into rows of title and author. Each row forwards a row tap and
 * a button tap to the listener inherited from BaseListAdapter. Row positions are read when the
 * click happens, not when the row is bound, so rows shifted by removals still report the right
 * item.
 */
package com.prinerix.eq.booster.music.player.a;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinerix.eq.booster.music.player.R;
import com.prinerix.eq.booster.music.player.bean.Music;

import java.util.ArrayList;

/**
 * Song rows of title and author with a "more" button. A row tap goes to onItemClick, the button to
 * onMoreClick when the listener is an ItemActionListener. Both get the row's current position.
 */
public class MusicAdapter extends BaseListAdapter<Music> {

    /**
     * The row layout to inflate. Any layout used here must contain the title, subtitle and more
     * ids, because MusicViewHolder looks them up.
     */
    private final int layoutId;

    public MusicAdapter(ArrayList<Music> list) {
        this(list, R.layout.item_music);
    }

    /**
     * Lets subclasses reuse the binding with another row layout, as MusicListAdapter does.
     */
    protected MusicAdapter(ArrayList<Music> list, int layoutId) {
        super(list);
        this.layoutId = layoutId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new MusicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MusicViewHolder musicHolder = (MusicViewHolder) holder;
        Music music = list.get(position);
        musicHolder.title.setText(music.title);
        musicHolder.subtitle.setText(music.author);

        // The click listeners are set again on every bind, replacing those from the row's previous
        // item.
        musicHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because rows moved by notifyItemRemoved are
                // not rebound. NO_POSITION means the row is being removed or layout is pending,
                // and the tap is dropped.
                int current = musicHolder.getAdapterPosition();
                if (listener != null && current != RecyclerView.NO_POSITION) {
                    listener.onItemClick(list.get(current), current);
                }
            }
        });
        musicHolder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = musicHolder.getAdapterPosition();
                // A listener that is only an OnItemClickListener leaves the button doing nothing.
                if (listener instanceof ItemActionListener && current != RecyclerView.NO_POSITION) {
                    ((ItemActionListener<Music>) listener).onMoreClick(list.get(current), current, v);
                }
            }
        });
    }

    /**
     * Holds the three views, found once per inflated row rather than on every bind.
     */
    static class MusicViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView subtitle;
        View more;

        MusicViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            subtitle = view.findViewById(R.id.subtitle);
            more = view.findViewById(R.id.more);
        }
    }
}
