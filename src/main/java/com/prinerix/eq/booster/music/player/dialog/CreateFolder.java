/*
 * Adds the track playing now to a songlist the user picks. The constructor replaces the dialog's
 * callback: once a list is chosen, DatabaseManager stores the current track under that list's id,
 * and FavoriteEventBus then tells songlist screens to reload.
 */
package com.prinerix.eq.booster.music.player.dialog;

import android.content.Context;

import com.prinerix.eq.booster.music.player.b.DatabaseManager;
import com.prinerix.eq.booster.music.player.base.App;
import com.prinerix.eq.booster.music.player.bean.Songlist;
import com.prinerix.eq.booster.music.player.player.PlayerController;
import com.prinerix.eq.booster.music.player.util.event.FavoriteEventBus;

/**
 * The songlist picker of the main screen: the picked list gets the track playing now.
 */
public class CreateFolder extends SonglistSelectDialog_add {

    public CreateFolder(Context context) {
        super(context);
        // Replaces whatever callback the parent dialog set up. The choice made in the dialog
        // arrives here.
        callback = new SelectionCallback<Songlist>() {
            @Override
            public void onResult(Songlist songlist) {
                DatabaseManager.getInstance().insertMusic(App.getContext(), songlist.id,
                        PlayerController.getInstance().getCurrentMusic());
                FavoriteEventBus.getInstance().notifyChanged();
            }

            // onAction is left empty, so nothing happens on that path.
            @Override
            public void onAction() {
            }
        };
    }
}
