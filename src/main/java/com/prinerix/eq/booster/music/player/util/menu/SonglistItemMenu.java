/*
 * Builds and shows the row's popup from R.menu.songlist_item_menu, and turns its two items into
 * calls on one listener. Calls chain as init, then setListener, then show with the row's view as
 * anchor. Each show inflates a fresh PopupMenu.
 */
package com.prinerix.eq.booster.music.player.util.menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.prinerix.eq.booster.music.player.R;

/**
 * The popup menu of a songlist row.
 */
public class SonglistItemMenu {

    public interface SonglistItemMenuListener {
        void onRename();

        void onDelete();
    }

    private Context context;
    private SonglistItemMenuListener listener;

    public SonglistItemMenu init(Context context) {
        this.context = context;
        return this;
    }

    public SonglistItemMenu setListener(SonglistItemMenuListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(View anchor) {
        // Uses the context from init, so init must come first.
        PopupMenu popupMenu = new PopupMenu(context, anchor);
        popupMenu.inflate(R.menu.songlist_item_menu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.menu_rename) {
                    // There is no null check here, so a listener must be set before an item can be
                    // clicked.
                    listener.onRename();
                } else if (id == R.id.menu_delete) {
                    listener.onDelete();
                } else {
                    // False marks other item ids as not handled here.
                    return false;
                }
                return true;
            }
        });
        popupMenu.show();
    }
}
