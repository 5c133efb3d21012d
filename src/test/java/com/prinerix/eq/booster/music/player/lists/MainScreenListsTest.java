/*
 * Checks the main screen's list features against a real database and player: the heart that adds
 * the current track to favourites, the folder dialog that adds it to any list, the now-playing
 * queue dialog, and the rate, share and version dialogs. Each test starts from a fresh
 * DatabaseManager and a delivered player service, with A, B and C queued and A playing. The tests
 * then drive MainActivity and read the results back from the database or PlayerController.
 */
package com.prinerix.eq.booster.music.player.lists;

import static com.prinerix.eq.booster.music.player.lists.Lists.dialog;
import static com.prinerix.eq.booster.music.player.lists.Lists.row;
import static com.prinerix.eq.booster.music.player.lists.Lists.song;
import static com.prinerix.eq.booster.music.player.lists.Lists.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prinerix.eq.booster.music.player.MainActivity;
import com.prinerix.eq.booster.music.player.R;
import com.prinerix.eq.booster.music.player.TestHost;
import com.prinerix.eq.booster.music.player.b.DatabaseManager;
import com.prinerix.eq.booster.music.player.bean.Music;
import com.prinerix.eq.booster.music.player.dialog.VersonDialog;
import com.prinerix.eq.booster.music.player.player.PlayerController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainScreenListsTest {
    /**
     * The songlist id the heart writes to. The tests insert this list themselves, because this
     * database starts empty.
     */
    private static final String FAVORITES = "0x0x0x0x0x0x0x0x";
    private final Application app = RuntimeEnvironment.getApplication();
    private DatabaseManager db;
    private Music a;
    private Music b;
    private Music c;

    @Before
    public void playThreeSongs() {
        // The singleton is reset before getInstance, so db points at this test's new database. The
        // player service is delivered before the playlist is set, and idling lets playAt take
        // effect.
        Lists.freshDatabase();
        db = DatabaseManager.getInstance();
        TestHost.deliverPlayerService();
        a = song("A");
        b = song("B");
        c = song("C");
        PlayerController.getInstance().setPlaylist(new ArrayList<>(Arrays.asList(a, b, c)));
        PlayerController.getInstance().playAt(0);
        TestHost.idle();
    }

    @Test
    public void heartAndCreateFolderKeepTheCurrentTrackInLists() throws Exception {
        // Both lists exist before MainActivity starts, so the folder dialog shows two rows:
        // favourites at 0 and Gym at 1.
        db.insertSonglist(app, FAVORITES, "Favourites");
        db.insertSonglist(app, "gym", "Gym");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View heart = main.findViewById(R.id.ic_love);
        assertFalse(heart.isSelected());

        // Each click toggles both the heart's selected state and whether A is in the favourites
        // list.
        heart.performClick();
        assertTrue(heart.isSelected());
        assertTrue(db.containsMusic(app, FAVORITES, "A"));
        heart.performClick();
        assertFalse(heart.isSelected());
        assertFalse(db.containsMusic(app, FAVORITES, "A"));

        // A is added directly in the database. Cycling the lifecycle back to resumed makes the
        // screen check again, and the heart then shows selected.
        db.insertMusic(app, FAVORITES, a);
        controller.pause().stop().restart().start().resume();
        assertTrue(heart.isSelected());

        db.deleteMusic(app, FAVORITES, "A");
        // onCreateFolder opens the list picker for the current track. Row 1 is Gym, so A is stored
        // under gym.
        main.onCreateFolder(null);
        row(dialog().findViewById(R.id.recyclerView), 2, 1).performClick();
        assertTrue(db.containsMusic(app, "gym", "A"));
        main.onCreateFolder(null);
        // Row 0 is favourites, so picking it makes the heart selected once the main looper has
        // run.
        row(dialog().findViewById(R.id.recyclerView), 2, 0).performClick();
        TestHost.idle();
        assertTrue(heart.isSelected());

        // A plays to its end and B follows: the heart shows B's state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(TestHost.DURATION / 1000 + 1));
        assertEquals("B", PlayerController.getInstance().getCurrentMusic().title);
        assertFalse(heart.isSelected());
    }

    @Test
    public void queueDialogShowsPlaysRemovesAndClears() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onPlayingList(null);
        Dialog queue = dialog();
        // The title shows the three queued songs in its count.
        assertEquals("Now playing (3)", text(queue.findViewById(android.R.id.content), R.id.title));
        RecyclerView list = queue.findViewById(R.id.recyclerView);

        // The more button on a queue row removes that song instead of opening a menu. B at
        // position 1 goes, and two songs remain.
        row(list, 3, 1).findViewById(R.id.more).performClick();
        assertEquals(2, PlayerController.getInstance().getPlaylist().size());
        // The queue is now A, C. Clicking row 1 plays C and closes the dialog.
        row(list, 2, 1).performClick();
        TestHost.idle();
        assertEquals("C", PlayerController.getInstance().getCurrentMusic().title);
        assertFalse(queue.isShowing());

        main.onPlayingList(null);
        // clearBtn empties the queue and sets the play state to stopped.
        dialog().findViewById(R.id.clearBtn).performClick();
        TestHost.idle();
        assertTrue(PlayerController.getInstance().getPlaylist().isEmpty());
        assertEquals("_music_stopped_", PlayerController.getInstance().getPlayState());
    }

    @Test
    public void removingOneOfTwoQueuedCopiesKeepsTheOther() throws Exception {
        // A is queued a second time, so the queue is A, B, C, A, and the dialog shows four rows.
        PlayerController.getInstance().addToQueue(a);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onPlayingList(null);
        RecyclerView list = dialog().findViewById(R.id.recyclerView);

        // Removing row 3, the second A, leaves three songs. A is still present from position 0, so
        // the removal acts on one position, not on every equal song.
        row(list, 4, 3).findViewById(R.id.more).performClick();
        assertEquals(3, PlayerController.getInstance().getPlaylist().size());
        assertTrue(PlayerController.getInstance().getPlaylist().contains(a));
        // Waiting for three rows with position 2 bound confirms the adapter has dropped the
        // removed row.
        row(list, 3, 2); // the next layout of the rest
    }

    @Test
    public void rateShareAndVersionDialogs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clearing it leaves getNextStartedActivity to return only what rate and share start.
        shadowOf(app).clearNextStartedActivities(); // the visualizer's permission request
        main.onRate(null);
        Dialog rate = dialog();
        // Five stars starts a VIEW intent for this package's store page and closes the dialog.
        rate.findViewById(R.id.star_5).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=" + app.getPackageName()));
        assertFalse(rate.isShowing());

        main.onRate(null);
        rate = dialog();
        // Three stars selects star 3 but not star 4. Confirming then shows a thank-you toast,
        // closes the dialog and starts nothing.
        rate.findViewById(R.id.star_3).performClick();
        assertTrue(rate.findViewById(R.id.star_3).isSelected());
        assertFalse(rate.findViewById(R.id.star_4).isSelected());
        rate.findViewById(R.id.positive).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Thank You"));
        assertFalse(rate.isShowing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // Share starts ACTION_SEND with text that carries the store link for this package.
        main.onShare(null);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + app.getPackageName()));

        // VersonDialog is built directly on the main screen and shows version 1.0. Its positive
        // button dismisses it.
        VersonDialog version = new VersonDialog(main);
        version.show();
        assertEquals("Verson Code: 1.0", text(version.findViewById(android.R.id.content), R.id.verson));
        version.findViewById(R.id.positive).performClick();
        assertFalse(version.isShowing());
    }
}
