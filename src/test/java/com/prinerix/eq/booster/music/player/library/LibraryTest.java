/*
 * Tests the library screen and the main screen's search against songs added to TestHost's media
 * store. setUp adds four songs, of which only two qualify for listing: one with a blank title and
 * "Beta". It then starts the player service. Helpers find a tab's list by fragment type, wait
 * until a list has a given count with its last row bound, read and click rows, and follow the next
 * started activity. Tests check what each tab lists and opens, that tapping plays the whole list,
 * the song menu's queue and delete actions, the player bar and search.
 */
package com.prinerix.eq.booster.music.player.library;

import static com.prinerix.eq.booster.music.player.TestHost.addSong;
import static com.prinerix.eq.booster.music.player.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prinerix.eq.booster.music.player.ArtistAlbumContentActivity;
import com.prinerix.eq.booster.music.player.FolderContentActivity;
import com.prinerix.eq.booster.music.player.LocalMusicActivity;
import com.prinerix.eq.booster.music.player.MainActivity;
import com.prinerix.eq.booster.music.player.R;
import com.prinerix.eq.booster.music.player.TestHost;
import com.prinerix.eq.booster.music.player.fragment.AlbumFragment;
import com.prinerix.eq.booster.music.player.fragment.ArtistFragment;
import com.prinerix.eq.booster.music.player.fragment.FolderFragment;
import com.prinerix.eq.booster.music.player.fragment.LocalMusicFragment;
import com.prinerix.eq.booster.music.player.player.PlayerController;
import com.prinerix.eq.booster.music.player.util.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;

/** The library screen: its tabs, the songs they open and the player bar; the main screen's search. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Path of the "Beta" file, used to check that delete removes it and reports it to the media
     * scanner.
     */
    private String beta;

    @Before
    public void setUp() {
        beta = addSong("Beta", "Ann", "Road", 180000);
        addSong("", "Bob", "Sea", 180000);               // blank title: shown as "Unknown"
        addSong("Short", "Ann", "Road", 30000);          // a minute or less: left out
        new File(addSong("Gone", "Ann", "Road", 180000)).delete(); // its file is gone: left out
        TestHost.deliverPlayerService();
    }

    private static LocalMusicActivity library() {
        return Robolectric.buildActivity(LocalMusicActivity.class).setup().get();
    }

    private static RecyclerView list(LocalMusicActivity activity, Class<? extends Fragment> type) {
        // Finds the tab by fragment type, since the pager's fragments are all held by the
        // activity's fragment manager.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    private static RecyclerView loaded(final RecyclerView list, final int count) throws Exception {
        // The last row must also have a view holder, so the text and click helpers can reach every
        // row up to count - 1.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && list.findViewHolderForAdapterPosition(count - 1) != null);
        return list;
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static void click(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static String playing() throws Exception {
        waitFor(() -> PlayerController.getInstance().getCurrentMusic() != null);
        return PlayerController.getInstance().getCurrentMusic().title;
    }

    /**
     * Checks that the next started activity is of the expected type, then builds that activity
     * with the same intent, extras included.
     */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void allSongsTabListsTheDevicesSongsAndTapPlaysFromThere() throws Exception {
        RecyclerView list = loaded(list(library(), LocalMusicFragment.class), 2);
        // The blank-titled song is listed first and shown as "Unknown"; the 30 s song and the one
        // without a file are absent.
        assertEquals("Unknown", text(list, 0, R.id.title));
        assertEquals("Beta", text(list, 1, R.id.title));
        click(list, 1);
        assertEquals("Beta", playing());
        // A tap queues the whole list of 2, not just the song tapped.
        assertEquals(2, PlayerController.getInstance().getPlaylist().size());
    }

    @Test
    public void randomButtonPlaysTheWholeListInRandomModeAndSavesIt() throws Exception {
        LocalMusicActivity activity = library();
        loaded(list(activity, LocalMusicFragment.class), 2);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LocalMusicFragment) {
                fragment.getView().findViewById(R.id.floatButton).performClick();
            }
        }
        playing();
        assertEquals(2, PlayerController.getInstance().getPlaylist().size());
        // The random button saves the random mode under "_music_mode_" as well as starting
        // playback.
        assertEquals("_music_mode_random_", PrefUtils.getStringPref(activity, "_music_mode_", null));
    }

    @Test
    public void songMenuQueuesAndDeletesTheFile() throws Exception {
        RecyclerView list = loaded(list(library(), LocalMusicFragment.class), 2);
        click(list, 0);
        playing();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.more).performClick();
        choose(R.id.menu_add_queue);
        // Adding Beta to the queue makes the playlist 3: the two songs queued by the first tap
        // plus Beta again.
        waitFor(() -> PlayerController.getInstance().getPlaylist().size() == 3);

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.more).performClick();
        choose(R.id.menu_delete);
        // Delete removes the file, drops the row so one song is left, and passes the path to the
        // media scanner.
        assertFalse(new File(beta).exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(beta));
    }

    private static void choose(int itemId) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = menu.getMenu().findItem(itemId);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
    }

    @Test
    public void artistTabOpensTheArtistsSongsWhichPlayOnTap() throws Exception {
        LocalMusicActivity activity = library();
        // Two artists, Ann and Bob. Ann's screen lists only Beta, since Ann's other two songs are
        // left out.
        RecyclerView artists = loaded(list(activity, ArtistFragment.class), 2);
        assertEquals("Ann", text(artists, 0, R.id.title));
        click(artists, 0);
        ArtistAlbumContentActivity screen = open(activity, ArtistAlbumContentActivity.class);
        assertEquals("Ann", ((TextView) screen.findViewById(R.id.pageTitle)).getText().toString());
        RecyclerView songs = loaded((RecyclerView) screen.findViewById(R.id.recyclerView), 1);
        click(songs, 0);
        assertEquals("Beta", playing());
    }

    @Test
    public void albumAndFolderTabsOpenTheirSongs() throws Exception {
        LocalMusicActivity activity = library();
        RecyclerView albums = loaded(list(activity, AlbumFragment.class), 2);
        // Albums are Road and Sea, with Sea second. Sea holds only the blank-titled song, shown as
        // "Unknown".
        assertEquals("Sea", text(albums, 1, R.id.title));
        click(albums, 1);
        ArtistAlbumContentActivity album = open(activity, ArtistAlbumContentActivity.class);
        RecyclerView albumSongs = loaded((RecyclerView) album.findViewById(R.id.recyclerView), 1);
        assertEquals("Unknown", text(albumSongs, 0, R.id.title));

        RecyclerView folders = loaded(list(activity, FolderFragment.class), 2);
        assertEquals("Road", text(folders, 1, R.id.title));
        // The Road folder's subtitle is the footer text with a count of 1, Beta being its only
        // song still listed.
        assertEquals(String.format(activity.getString(R.string.footer), 1), text(folders, 1, R.id.subtitle));
        click(folders, 1);
        FolderContentActivity folder = open(activity, FolderContentActivity.class);
        RecyclerView folderSongs = loaded((RecyclerView) folder.findViewById(R.id.recyclerView), 1);
        click(folderSongs, 0);
        assertEquals("Beta", playing());
    }

    @Test
    public void contentsMenuDeletesTheSongsFile() throws Exception {
        // The folder screen is opened directly, by title "Road", without going through the
        // library.
        Intent intent = new Intent().putExtra("title", "Road");
        FolderContentActivity folder = Robolectric.buildActivity(FolderContentActivity.class, intent).setup().get();
        RecyclerView songs = loaded((RecyclerView) folder.findViewById(R.id.recyclerView), 1);
        songs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.more).performClick();
        choose(R.id.menu_delete);
        assertFalse(new File(beta).exists());
        assertEquals(0, songs.getAdapter().getItemCount());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(beta));
    }

    @Test
    public void tabTitlesFollowThePager() {
        LocalMusicActivity activity = library();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(3);
        TestHost.idle();
        int selected = activity.getResources().getColor(R.color.A3);
        int unselected = activity.getResources().getColor(R.color.A2);
        assertEquals(selected, ((TextView) activity.findViewById(R.id.title_4)).getCurrentTextColor());
        assertEquals(unselected, ((TextView) activity.findViewById(R.id.title_1)).getCurrentTextColor());
        activity.findViewById(R.id.title_2).performClick();
        TestHost.idle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(selected, ((TextView) activity.findViewById(R.id.title_2)).getCurrentTextColor());
    }

    @Test
    public void playerBarShowsTheTrackAndDrivesPlayback() throws Exception {
        LocalMusicActivity activity = library();
        RecyclerView list = loaded(list(activity, LocalMusicFragment.class), 2);
        click(list, 0);
        View bar = activity.findViewById(R.id.playerBar);
        final TextView title = bar.findViewById(R.id.title);
        final View play = bar.findViewById(R.id.playState);
        // Tapping row 0 plays the blank-titled song. The bar shows "Unknown" and artist Bob, and
        // playState is selected while it plays.
        waitFor(() -> "Unknown".equals(title.getText().toString()) && play.isSelected());
        assertEquals("Bob", ((TextView) bar.findViewById(R.id.subtitle)).getText().toString());

        // Clicking playState pauses, which clears its selection. Next then moves to Beta.
        play.performClick();
        waitFor(() -> !play.isSelected());
        bar.findViewById(R.id.next).performClick();
        waitFor(() -> "Beta".equals(title.getText().toString()));

        bar.performClick();
        // Tapping the bar opens the main screen and finishes the library.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchListsSongsMatchingTitleOrArtistAndPlaysThem() throws Exception {
        // "Annals" by Zed matches "ann" by title, and Beta matches through its artist Ann.
        addSong("Annals", "Zed", "Sea", 180000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.search).performClick();
        EditText keyword = main.findViewById(R.id.searchText);
        RecyclerView results = main.findViewById(R.id.searchRecycler);
        assertEquals(View.VISIBLE, keyword.getVisibility());
        // A keyword of only spaces leaves the results hidden. The sleep and idle give any
        // background search time to return first.
        keyword.setText("  ");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Thread.sleep(100);
        TestHost.idle();
        assertEquals(View.GONE, results.getVisibility());

        // The keyword is trimmed and matched without regard to case, so " ANN " finds both songs.
        keyword.setText(" ANN ");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        loaded(results, 2);
        assertEquals("Annals", text(results, 0, R.id.title));
        assertEquals("Beta", text(results, 1, R.id.title));
        click(results, 1);
        assertEquals("Beta", playing());
        // Tapping a result queues the two results, not the whole library.
        assertEquals(2, PlayerController.getInstance().getPlaylist().size());

        // Tapping the shade closes the search and hides its results. The back press after
        // reopening it closes the search again instead of finishing the screen.
        main.findViewById(R.id.shadow).performClick();
        assertEquals(View.GONE, keyword.getVisibility());
        assertEquals(View.GONE, results.getVisibility());
        main.findViewById(R.id.search).performClick();
        main.onBackPressed();
        assertEquals(View.GONE, keyword.getVisibility());
        assertFalse(main.isFinishing());
    }
}
