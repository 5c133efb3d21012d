/*
 * Tests the songlist features on a fresh database: the songlists tab of LocalMusicActivity, the
 * add-to-list menu on the songs tab, and SonglistContentsActivity. tab builds a new
 * LocalMusicActivity on each call and returns its fragment of the wanted type; titles reads list
 * names straight from the database. When a change is made outside the UI, the tests call
 * FavoriteEventBus.notifyChanged to make the lists reload. Lists.row then waits for the new row
 * count before the next step.
 */
package com.prinerix.eq.booster.music.player.lists;

import static com.prinerix.eq.booster.music.player.lists.Lists.dialog;
import static com.prinerix.eq.booster.music.player.lists.Lists.enter;
import static com.prinerix.eq.booster.music.player.lists.Lists.menu;
import static com.prinerix.eq.booster.music.player.lists.Lists.row;
import static com.prinerix.eq.booster.music.player.lists.Lists.song;
import static com.prinerix.eq.booster.music.player.lists.Lists.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prinerix.eq.booster.music.player.LocalMusicActivity;
import com.prinerix.eq.booster.music.player.R;
import com.prinerix.eq.booster.music.player.SonglistContentsActivity;
import com.prinerix.eq.booster.music.player.TestHost;
import com.prinerix.eq.booster.music.player.b.DatabaseManager;
import com.prinerix.eq.booster.music.player.bean.Music;
import com.prinerix.eq.booster.music.player.bean.Songlist;
import com.prinerix.eq.booster.music.player.fragment.LocalMusicFragment;
import com.prinerix.eq.booster.music.player.fragment.SonglistFragment;
import com.prinerix.eq.booster.music.player.player.PlayerController;
import com.prinerix.eq.booster.music.player.util.event.FavoriteEventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SonglistsTest {
    /**
     * The id of the default list. On an empty database it shows as the only row, and picking row 0
     * in the add dialog stores songs under it.
     */
    private static final String FAVORITES = "0x0x0x0x0x0x0x0x";
    private final Application app = RuntimeEnvironment.getApplication();
    private DatabaseManager db;

    @Before
    public void freshDatabase() {
        Lists.freshDatabase();
        db = DatabaseManager.getInstance();
    }

    /**
     * A new LocalMusicActivity is built on every call, so two calls give two separate screens. If
     * no fragment is of the type, it throws an AssertionError that names the class.
     */
    private Fragment tab(Class<?> type) {
        LocalMusicActivity activity = Robolectric.buildActivity(LocalMusicActivity.class).setup().get();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError(type);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Songlist songlist : db.getSonglists(app)) {
            titles.add(songlist.title);
        }
        return titles;
    }

    @Test
    public void songlistsTabCreatesOpensRenamesAndDeletesLists() throws Exception {
        Fragment tab = tab(SonglistFragment.class);
        RecyclerView list = tab.getView().findViewById(R.id.recyclerView);
        // A fresh database already shows one list, the default one, titled default_songlist.
        View favorites = row(list, 1, 0);
        assertEquals(app.getString(R.string.default_songlist), text(favorites, R.id.title));
        // The song count is filled in after the row appears, so waitFor polls until it reads 0
        // songs.
        TestHost.waitFor(() -> text(favorites, R.id.subtitle).equals("0 songs"));

        tab.getView().findViewById(R.id.floatButton).performClick();
        // An empty name is refused with the playlist_not_null toast and adds no row. The named
        // list Road then becomes the second row.
        enter("");
        assertEquals(app.getString(R.string.playlist_not_null), ShadowToast.getTextOfLatestToast());
        tab.getView().findViewById(R.id.floatButton).performClick();
        enter("Road");
        assertEquals("Road", text(row(list, 2, 1), R.id.title));

        // The new list is second in getSonglists, matching its row position 1.
        String road = db.getSonglists(app).get(1).id;
        db.insertMusic(app, road, song("One"));
        // The notification makes the tab reload and count again, so the subtitle changes to 1
        // songs.
        FavoriteEventBus.getInstance().notifyChanged();
        TestHost.waitFor(() -> text(list.findViewHolderForAdapterPosition(1).itemView, R.id.subtitle).equals("1 songs"));

        // Tapping a row starts SonglistContentsActivity and passes the list's id and title as the
        // id and title extras.
        row(list, 2, 1).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(SonglistContentsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(road, open.getStringExtra("id"));
        assertEquals("Road", open.getStringExtra("title"));

        menu(row(list, 2, 1), R.id.menu_rename);
        enter("Trip");
        assertEquals("Trip", text(row(list, 2, 1), R.id.title));
        assertTrue(titles().contains("Trip"));

        // Deleting a list removes its row, and the database check shows its songs are removed too.
        menu(row(list, 2, 1), R.id.menu_delete);
        row(list, 1, 0);
        assertEquals(1, db.getSonglists(app).size());
        assertTrue(db.getMusics(app, road).isEmpty());
    }

    @Test
    public void songMenuAddsToPickedListOrCreatesOne() throws Exception {
        // One song exists, so the songs tab has one row. The add dialog's row 0 is the default
        // list.
        song("Sun");
        RecyclerView songs = tab(LocalMusicFragment.class).getView().findViewById(R.id.recyclerView);
        menu(row(songs, 1, 0), R.id.menu_add_playlist);
        row(dialog().findViewById(R.id.recyclerView), 1, 0).performClick();
        assertEquals("Sun", db.getMusics(app, FAVORITES).get(0).title);

        menu(row(songs, 1, 0), R.id.menu_add_playlist);
        // layoutCreate opens the name dialog instead of picking a list. Confirming Mix creates
        // that list.
        dialog().findViewById(R.id.layoutCreate).performClick();
        enter("Mix");
        assertTrue(titles().contains("Mix"));
    }

    @Test
    public void songlistContentsPlayQueueShareAndRemove() throws Exception {
        // The player service is delivered here because rows on this screen play and queue songs.
        TestHost.deliverPlayerService();
        Music a = song("A"), b = song("B"), c = song("C");
        for (Music music : new Music[]{a, b, c}) {
            // L1 is never added as a songlist. The songs are stored under that id alone, and the
            // screen finds them through the id extra.
            db.insertMusic(app, "L1", music);
        }
        Intent intent = new Intent(app, SonglistContentsActivity.class).putExtra("id", "L1").putExtra("title", "Gym");
        SonglistContentsActivity screen = Robolectric.buildActivity(SonglistContentsActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        assertEquals("Gym", text(screen.getWindow().getDecorView(), R.id.pageTitle));

        // Tapping row 1 plays B; idling lets the play take effect before the check.
        row(list, 3, 1).performClick();
        TestHost.idle();
        assertEquals("B", PlayerController.getInstance().getCurrentMusic().title);

        // Play next inserts A right after the current song. With B playing at index 1, A lands at
        // index 2.
        menu(row(list, 3, 0), R.id.menu_play_next);
        assertEquals("A", PlayerController.getInstance().getPlaylist().get(2).title);
        // Add to queue appends C, so it becomes the last entry of the queue.
        menu(row(list, 3, 2), R.id.menu_add_queue);
        List<Music> queue = PlayerController.getInstance().getPlaylist();
        assertEquals("C", queue.get(queue.size() - 1).title);

        // Share from a row sends text that carries this package's id.
        menu(row(list, 3, 0), R.id.menu_share);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + app.getPackageName()));

        // Deleting row 0 removes A from the screen and from L1, so B moves up to row 0 of two.
        menu(row(list, 3, 0), R.id.menu_delete);
        assertEquals("B", text(row(list, 2, 0), R.id.title));
        assertEquals(2, db.getMusics(app, "L1").size());
    }

    /** After a reload through the bus, and after a row above was deleted, the menu acts on its own row. */
    @Test
    public void rowMenuActsOnItsRowAfterReloadAndDelete() throws Exception {
        RecyclerView list = tab(SonglistFragment.class).getView().findViewById(R.id.recyclerView);
        // Waiting for the default row first means the reload below changes the count from 1 to 3.
        row(list, 1, 0);
        db.insertSonglist(app, "A", "A");
        db.insertSonglist(app, "B", "B");
        FavoriteEventBus.getInstance().notifyChanged();

        // Row 1 is A. After A is deleted, B must sit at row 1, and the rename of row 1 must reach
        // B, so both menus act on the rows shown now.
        menu(row(list, 3, 1), R.id.menu_delete);
        assertEquals("B", text(row(list, 2, 1), R.id.title));
        menu(row(list, 2, 1), R.id.menu_rename);
        enter("C");
        assertEquals("C", text(row(list, 2, 1), R.id.title));
        assertEquals(2, db.getSonglists(app).size());
    }
}
