/*
 * Builder-style song-row menu. init stores the context and setListener stores the handler. show
 * inflates music_item_menu on a PopupMenu anchored to the given view and maps each item id to one
 * listener method. Both init and setListener must be called before show, since the menu is built
 * with the context and a click calls the listener.
 */
package com.prinerix.eq.booster.music.player.util.menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.prinerix.eq.booster.music.player.R;

/**
 * The popup menu of a song row.
 */
public class MusicItemMenu {

    public interface MusicItemMenuListener {
        void onPlay();

        void onPlayNext();

        void onAddToQueue();

        void onAddToPlaylist();

        void onShare();

        void onDelete();
    }

    private Context context;
    private MusicItemMenuListener listener;

    /**
     * Returns this so the setup calls can be chained.
     */
    public MusicItemMenu init(Context context) {
        this.context = context;
        return this;
    }

    public MusicItemMenu setListener(MusicItemMenuListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(View anchor) {
        // A new PopupMenu is built on every show, so nothing is kept between showings.
        PopupMenu popupMenu = new PopupMenu(context, anchor);
        popupMenu.inflate(R.menu.music_item_menu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.menu_play) {
                    listener.onPlay();
                } else if (id == R.id.menu_play_next) {
                    listener.onPlayNext();
                } else if (id == R.id.menu_add_queue) {
                    listener.onAddToQueue();
                } else if (id == R.id.menu_add_playlist) {
                    listener.onAddToPlaylist();
                } else if (id == R.id.menu_share) {
                    listener.onShare();
                } else if (id == R.id.menu_delete) {
                    listener.onDelete();
                } else {
                    // An unknown id returns false, so the click is reported as not handled.
                    return false;
                }
                // Every mapped id reports the click as handled.
                return true;
            }
        });
        popupMenu.show();
    }
}
