/*
 * Shared helpers that let the list tests act as a user: they reset the database singleton, add
 * songs backed by media store entries, wait for RecyclerView rows, pick from a row's popup menu
 * and fill in the text dialog. Actions that post work end with TestHost.idle, so the main looper
 * has run the result before the test checks it. dialog and enter read the latest dialog
 * Robolectric recorded, so they must come after the click that opened it.
 */
package com.prinerix.eq.booster.music.player.lists;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinerix.eq.booster.music.player.R;
import com.prinerix.eq.booster.music.player.TestHost;
import com.prinerix.eq.booster.music.player.b.DatabaseManager;
import com.prinerix.eq.booster.music.player.bean.Music;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

/** What a user does on the lists: rows, their buttons, popup menus and the text dialog. */
final class Lists {
    private Lists() {
    }

    /** DatabaseManager keeps its first helper for the process: each test gets its own database. */
    static void freshDatabase() {
        // Clearing the static field makes the next getInstance build a new helper, so callers must
        // fetch the instance after this call.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }

    /** A song with a real file in the media store. */
    static Music song(String title) {
        Music music = new Music();
        // The title doubles as the id, so tests can look a song up in the database by its title.
        music.id = title;
        music.title = title;
        music.author = "Band";
        // url is whatever TestHost.addSong returns for the media store entry it creates for this
        // song.
        music.url = TestHost.addSong(title, "Band", "Album", TestHost.DURATION);
        return music;
    }

    /** Waits until the list has n rows and shows the last one, then returns row i's view. */
    static View row(final RecyclerView list, final int n, int i) throws Exception {
        // Waiting for the view holder at n - 1 as well as the count means the layout has bound
        // every row up to the last. So any position i below n can be read straight away.
        TestHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == n
                && list.findViewHolderForAdapterPosition(n - 1) != null);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens the row's "more" menu and picks the item. */
    static void menu(View row, int item) {
        row.findViewById(R.id.more).performClick();
        // Robolectric keeps the last popup shown. The item is looked up by id and passed to the
        // listener the row set; an id not in the menu would pass null.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        TestHost.idle();
    }

    static Dialog dialog() {
        // Idling first lets a dialog that was posted to the main looper show before it is read.
        TestHost.idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Types into the text dialog showing now and confirms. */
    static void enter(String text) {
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.edittext)).setText(text);
        // Idling after the positive click runs whatever the confirm posted, such as a list refresh
        // or a toast.
        dialog.findViewById(R.id.positive).performClick();
        TestHost.idle();
    }
}
