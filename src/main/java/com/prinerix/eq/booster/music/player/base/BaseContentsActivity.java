/*
 * Shared logic for screens that list songs. A subclass finds the views, reads its intent and loads
 * songs, keeping the subscription in disposable. It then passes the list to setData, which builds
 * the adapter on the first call and wires row taps and the row menu to PlayerController,
 * MusicItemMenu and the songlist dialogs. Later calls only replace the rows.
 */
package com.prinerix.eq.booster.music.player.base;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinerix.eq.booster.music.player.R;
import com.prinerix.eq.booster.music.player.a.BaseListAdapter;
import com.prinerix.eq.booster.music.player.a.ItemActionListener;
import com.prinerix.eq.booster.music.player.a.MusicAdapter;
import com.prinerix.eq.booster.music.player.b.DatabaseManager;
import com.prinerix.eq.booster.music.player.bean.Music;
import com.prinerix.eq.booster.music.player.bean.Songlist;
import com.prinerix.eq.booster.music.player.dialog.RenameDialog;
import com.prinerix.eq.booster.music.player.dialog.SelectionCallback;
import com.prinerix.eq.booster.music.player.dialog.SonglistSelectDialog;
import com.prinerix.eq.booster.music.player.player.PlayerController;
import com.prinerix.eq.booster.music.player.util.ShareUtils;
import com.prinerix.eq.booster.music.player.util.event.FavoriteEventBus;
import com.prinerix.eq.booster.music.player.util.media.MediaScanner;
import com.prinerix.eq.booster.music.player.util.menu.MusicItemMenu;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;

/**
 * A screen listing some songs of the device (activity_content). Subclasses find the views, read
 * the intent and load the songs into setData.
 */
public abstract class BaseContentsActivity extends BaseActivity {

    protected RecyclerView recyclerView;
    protected FrameLayout loadingLayout;
    /**
     * Built by the first setData call; subclasses may release it and set it to null in onDestroy.
     */
    protected BaseListAdapter adapter;
    /**
     * A subclass stores its load subscription here so onDestroy can cancel it.
     */
    protected Disposable disposable;

    protected abstract void parseIntent();

    protected abstract void getData(String query);

    @Override
    protected void onDestroy() {
        // Disposing stops a load still in flight from reaching setData after the views are gone.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
        super.onDestroy();
    }

    protected void updateLoadingState(boolean loading) {
        // loadingLayout must already be set by initViews.
        loadingLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * The first call builds the adapter and its listeners around this list; later calls only
     * replace the data.
     */
    protected void setData(final ArrayList<Music> musics) {
        if (adapter != null) {
            adapter.setData(musics);
            return;
        }
        adapter = new MusicAdapter(musics);
        // The listeners capture musics, the list from the first call. It stays the adapter's list,
        // because BaseListAdapter.setData copies later data into it, so the listeners always see
        // the rows on screen.
        adapter.setOnItemClickListener(new ItemActionListener<Music>() {
            @Override
            public void onItemClick(Music music, int position) {
                // The whole list becomes the playlist and playback starts at the tapped index. For
                // example, tapping row 2 of 10 queues all 10 and plays index 2.
                PlayerController.getInstance().setPlaylist(musics);
                PlayerController.getInstance().playAt(position);
            }

            @Override
            public void onMoreClick(final Music music, final int position, View view) {
                new MusicItemMenu().init(view.getContext())
                        .setListener(new MusicItemMenu.MusicItemMenuListener() {
                            @Override
                            public void onPlay() {
                                PlayerController.getInstance().setPlaylist(musics);
                                PlayerController.getInstance().playAt(position);
                            }

                            @Override
                            public void onPlayNext() {
                                // Only this one track is passed, leaving the current playlist as
                                // it is.
                                PlayerController.getInstance().playNext(music);
                            }

                            @Override
                            public void onAddToQueue() {
                                PlayerController.getInstance().addToQueue(music);
                            }

                            @Override
                            public void onAddToPlaylist() {
                                addToSonglist(music);
                            }

                            @Override
                            public void onShare() {
                                ShareUtils.shareApp(App.getInstance(), music);
                            }

                            @Override
                            public void onDelete() {
                                try {
                                    File file = new File(music.url);
                                    // The result of delete is not used; instead the row is removed
                                    // only if the file is actually gone afterwards.
                                    file.delete();
                                    if (file.exists()) {
                                        return; // the file remains, and so does its row
                                    }
                                    // The row is removed by object from the shared list, and then
                                    // only that one row is animated out rather than the whole list
                                    // being redrawn.
                                    musics.remove(music);
                                    adapter.notifyItemRemoved(position);
                                    // update media store
                                    MediaScanner.getInstance()
                                            .scanFile(App.getInstance(), new String[]{music.url}, null, null);
                                } catch (Exception exception) {
                                    // Any exception, such as a null url making new File throw, is
                                    // printed and leaves the row in place.
                                    exception.printStackTrace();
                                }
                            }
                        })
                        .show(view);
            }
        });
        // The layout manager is attached on the first call only, before the adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Asks which songlist should receive the song. Picking a list inserts the song, and the
     * dialog's action opens a name prompt for a new list.
     */
    private void addToSonglist(final Music music) {
        new SonglistSelectDialog(this)
                .setListener(new SelectionCallback<Songlist>() {
                    @Override
                    public void onResult(Songlist songlist) {
                        // The insert is followed by a change notice, so listeners on
                        // FavoriteEventBus can refresh their songlists.
                        DatabaseManager.getInstance().insertMusic(App.getInstance(), songlist.id, music);
                        FavoriteEventBus.getInstance().notifyChanged();
                    }

                    @Override
                    public void onAction() {
                        // user create play list
                        new RenameDialog(BaseContentsActivity.this)
                                .setListener(new SelectionCallback<String>() {
                                    @Override
                                    public void onResult(String text) {
                                        // A null or empty name shows a toast, and nothing is
                                        // inserted.
                                        if (null == text || 0 == text.length()) {
                                            toast(R.string.playlist_not_null);
                                            return;
                                        }
                                        // Only the new songlist is inserted here, not the song.
                                        DatabaseManager.getInstance().insertSonglist(App.getInstance(), ShareUtils.randomString(), text);
                                        FavoriteEventBus.getInstance().notifyChanged();
                                    }

                                    @Override
                                    public void onAction() {
                                        // nothing
                                    }
                                })
                                .show();
                    }
                })
                .show();
    }
}
