/*
 * Lists the device's music and turns taps on it into playback, queue, songlist and delete actions.
 * loadData runs MediaQuery.loadMusics on an IO thread and hands the result to showMusic on the
 * main thread. On the first result showMusic builds the adapter and its listeners; on later
 * results it only swaps the data. musicList keeps the last delivered list so the float button can
 * start random playback over it. onDestroyView detaches and releases the adapter, so the next load
 * after the view is recreated builds a new one.
 */
package com.prinerix.eq.booster.music.player.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.prinerix.eq.booster.music.player.R;
import com.prinerix.eq.booster.music.player.a.BaseListAdapter;
import com.prinerix.eq.booster.music.player.a.ItemActionListener;
import com.prinerix.eq.booster.music.player.a.MusicAdapter;
import com.prinerix.eq.booster.music.player.b.DatabaseManager;
import com.prinerix.eq.booster.music.player.base.App;
import com.prinerix.eq.booster.music.player.bean.Music;
import com.prinerix.eq.booster.music.player.bean.Songlist;
import com.prinerix.eq.booster.music.player.util.MediaQuery;
import com.prinerix.eq.booster.music.player.util.PrefUtils;
import com.prinerix.eq.booster.music.player.util.ShareUtils;
import com.prinerix.eq.booster.music.player.util.menu.MusicItemMenu;
import com.prinerix.eq.booster.music.player.util.event.FavoriteEventBus;
import com.prinerix.eq.booster.music.player.util.media.MediaScanner;
import com.prinerix.eq.booster.music.player.dialog.RenameDialog;
import com.prinerix.eq.booster.music.player.dialog.SelectionCallback;
import com.prinerix.eq.booster.music.player.dialog.SonglistSelectDialog;
import com.prinerix.eq.booster.music.player.player.PlayerController;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public final class LocalMusicFragment extends BaseListFragment {

    /**
     * Built lazily by showMusic on the first loaded result. While it is null, the next result also
     * sets up the RecyclerView; onDestroyView resets it to null.
     */
    private BaseListAdapter adapter = null;

    /**
     * The list last passed to showMusic, which is the same object the adapter shows. It stays null
     * until the first load completes, and the float button checks for that.
     */
    private ArrayList<Music> musicList = null;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("qwe","enter==");
        // set float button image
        floatButton.setImageResource(R.mipmap.ic_random_float);
        // load music list
        this.loadData();
        // float button random play
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from the player or the preference write is caught and printed, so
                // a tap cannot crash the fragment.
                try {
                    // A tap before the first load completes does nothing.
                    if (null == musicList) {
                        return;
                    }
                    // An empty list must be skipped because Random.nextInt(0) throws
                    // IllegalArgumentException.
                    if (musicList.size() <= 0) {
                        return;
                    }
                    // The playlist is set before playAt so that the random index refers to this
                    // list.
                    PlayerController.getInstance().setPlaylist(musicList);
                    // The same mode string is saved to preferences below under "_music_mode_".
                    PlayerController.getInstance().setPlayMode("_music_mode_random_");
                    // nextInt(size) returns a value from 0 to size-1, so it is always a valid
                    // position; with 5 songs it picks 0 to 4.
                    PlayerController.getInstance().playAt(new Random().nextInt(musicList.size()));
                    // save play mode
                    PrefUtils.savePreference(getContext(), "_music_mode_", "_music_mode_random_");
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    /**
     * The adapter is detached from the RecyclerView before it is released. It is then nulled so a
     * later showMusic builds a fresh one. super runs last, after this fragment's own cleanup.
     */
    @Override
    public void onDestroyView() {
        if (null != recyclerView) {
            recyclerView.setAdapter(null);
        }
        if (null != adapter) {
            adapter.release();
        }
        adapter = null;
        super.onDestroyView();
    }

    @Override
    void loadData() {
        // just emits one placeholder string, which map ignores, so only MediaQuery.loadMusics does
        // the work. subscribeOn puts that query on the IO scheduler, and observeOn brings the
        // result back to the main thread for view work. The subscription is kept in the inherited
        // disposable field.
        disposable = Observable.just("local_all")
                .map(new io.reactivex.functions.Function<String, ArrayList<Music>>() {
                    @Override
                    public ArrayList<Music> apply(String s) throws Exception {
                        // Runs on the IO thread and passes the application context from App, not
                        // the fragment's context.
                        return MediaQuery.loadMusics(App.getInstance());
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<ArrayList<Music>>() {
                    @Override
                    public void accept(ArrayList<Music> musics) throws Exception {
                        // Loading is hidden on success here and on a failure in the error handler.
                        // A NullPointerException while showing the result is only logged.
                        try {
                            showLoading(false);
                            showMusic(musics);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the spinner is hidden and the list is left as it was.
                        showLoading(false);
                    }
                });
    }

    /**
     * Must run on the main thread because it touches the RecyclerView. On the first call it
     * creates a MusicAdapter over musics, attaches the click and menu listeners, and gives the
     * RecyclerView a vertical LinearLayoutManager. On every later call it only passes the new list
     * to setData.
     */
    private void showMusic(final ArrayList<Music> musics /* music list */) throws NullPointerException {
        // Stored before any adapter work, so the float button always sees the newest list.
        this.musicList = musics;
        if (null == adapter) {
            adapter = new MusicAdapter(musics);
            adapter.setOnItemClickListener(new ItemActionListener<Music>() {

                @Override
                public void onItemClick(Music music, int position) {
                    // The whole loaded list becomes the playlist and playback starts at the tapped
                    // row. Following tracks therefore come from the full local list.
                    PlayerController.getInstance().setPlaylist(musics);
                    PlayerController.getInstance().playAt(position);
                }

                @Override
                public void onMoreClick(final Music music, final int position, View view) {

                    // The menu uses the row view's context and is anchored to that view by
                    // show(view).
                    new MusicItemMenu().init(view.getContext())
                            .setListener(new MusicItemMenu.MusicItemMenuListener() {
                                @Override
                                public void onPlay() {
                                    PlayerController.getInstance().setPlaylist(musics);
                                    PlayerController.getInstance().playAt(position);
                                }

                                @Override
                                public void onPlayNext() {
                                    PlayerController.getInstance().playNext(music);
                                }

                                @Override
                                public void onAddToQueue() {
                                    PlayerController.getInstance().addToQueue(music);
                                }

                                @Override
                                public void onAddToPlaylist() {
                                    // user select playlist then operate
                                    new SonglistSelectDialog(getContext())
                                            .setListener(new SelectionCallback<Songlist>() {
                                                @Override
                                                public void onResult(Songlist songlist) {
                                                    // Inserts the song into the songlist the user
                                                    // picked. notifyChanged then tells registered
                                                    // listeners, such as SonglistFragment, to reload.
                                                    DatabaseManager.getInstance().insertMusic(App.getInstance(), songlist.id, music);
                                                    FavoriteEventBus.getInstance().notifyChanged();
                                                }

                                                @Override
                                                public void onAction() {
                                                    // user create play list
                                                    new RenameDialog(getContext())
                                                            .setListener(new SelectionCallback<String>() {
                                                                @Override
                                                                public void onResult(String text) {
                                                                    // A null name is rejected with a toast.
                                                                    if (null == text) {
                                                                        showToast(R.string.playlist_not_null);
                                                                        return;
                                                                    }
                                                                    // An empty name is rejected too. Only the length is
                                                                    // checked, so a name made only of spaces is
                                                                    // accepted.
                                                                    if (0 == text.length()) {
                                                                        showToast(R.string.playlist_not_null);
                                                                        return;
                                                                    }
                                                                    // Creates only the new songlist, under a random id;
                                                                    // the song is not inserted into it here.
                                                                    DatabaseManager.getInstance().insertSonglist(App.getInstance(), ShareUtils.randomString(), text);
                                                                    // notify list data changed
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

                                @Override
                                public void onShare() {
                                    ShareUtils.shareApp(App.getInstance(), music);
                                }

                                @Override
                                public void onDelete() {
                                    try {
                                        // The file is deleted first; a file that remains keeps its
                                        // row. Removing from musics before notifyItemRemoved keeps
                                        // the adapter count in step, using the position captured
                                        // when the menu opened. Any exception skips the remaining
                                        // steps.
                                        File file = new File(music.url);
                                        file.delete();
                                        if (file.exists()) {
                                            return;
                                        }
                                        // remove(music) matches the Music object itself, and
                                        // notifyItemRemoved(position) then animates that row out.
                                        musics.remove(music);
                                        adapter.notifyItemRemoved(position);
                                        // update media store
                                        MediaScanner.getInstance()
                                                .scanFile(App.getInstance(), new String[]{music.url}, null, null);
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                }
                            })
                            .show(view);
                }
            });
            // The layout manager is set only once, together with the adapter.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            // Reuses the existing adapter. The listeners attached above keep the musics reference
            // captured when the adapter was created.
            adapter.setData(musics);
        }
    }
}
