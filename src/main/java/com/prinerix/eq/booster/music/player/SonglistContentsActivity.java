/*
 * Shows the songs of one stored song list and lets the user play, queue, share, copy or remove
 * each one. onCreate binds the views and then parseIntent hands the intent to onNewIntent.
 * onNewIntent stores the list key, sets the title and calls getData. getData runs the database
 * query off the main thread and passes the result to setData on the main thread. setData builds
 * the adapter and its click handlers on the first delivery and only swaps data afterwards; every
 * change to stored lists is announced on FavoriteEventBus.
 */
package com.prinerix.eq.booster.music.player;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinerix.eq.booster.music.player.a.ItemActionListener;
import com.prinerix.eq.booster.music.player.a.MusicAdapter;
import com.prinerix.eq.booster.music.player.util.ShareUtils;
import com.prinerix.eq.booster.music.player.util.event.FavoriteEventBus;
import com.prinerix.eq.booster.music.player.util.menu.MusicItemMenu;
import com.prinerix.eq.booster.music.player.b.DatabaseManager;
import com.prinerix.eq.booster.music.player.base.App;
import com.prinerix.eq.booster.music.player.base.BaseContentsActivity;
import com.prinerix.eq.booster.music.player.bean.Music;
import com.prinerix.eq.booster.music.player.bean.Songlist;
import com.prinerix.eq.booster.music.player.dialog.RenameDialog;
import com.prinerix.eq.booster.music.player.dialog.SelectionCallback;
import com.prinerix.eq.booster.music.player.dialog.SonglistSelectDialog;
import com.prinerix.eq.booster.music.player.player.PlayerController;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;

public class SonglistContentsActivity extends BaseContentsActivity {
    /**
     * Key of the shown song list, read from the intent's "id" extra; it is both the query for
     * getData and the list that onDelete removes songs from.
     */
    private String songlistId;
    protected TextView pageTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        // initViews must run before parseIntent, because onNewIntent writes to pageTitle and
        // setData later uses recyclerView.
        initViews();
        parseIntent();
    }

    @Override
    protected void onDestroy() {
        // The adapter is detached from the RecyclerView before it is released, and the field is
        // nulled so nothing later reaches the released adapter through it.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        if (adapter != null) {
            adapter.release();
        }
        adapter = null;
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        pageTitle = (TextView) findViewById(R.id.pageTitle);
        recyclerView = findViewById(R.id.recyclerView);
        loadingLayout = (FrameLayout) findViewById(R.id.loadingLayout);
    }

    @Override
    protected void parseIntent() {
        Intent intent = getIntent();
        // With no intent there is no list key to load, so the screen closes instead.
        if (intent == null) {
            finish();
        } else {
            // Sending the launch intent through onNewIntent gives the first launch and later
            // re-deliveries one path for reading extras and loading.
            onNewIntent(intent);
        }
    }

    @Override
    protected void getData(String query) {
        // The query string is the song list key; the lookup runs on the io scheduler, the result
        // is observed on the main thread, and the subscription is kept in disposable.
        disposable = io.reactivex.Observable.just(query).map(new Function<String, ArrayList<Music>>() {
            @Override
            public ArrayList<Music> apply(String value) throws Exception {
                ArrayList<Music> musicList = DatabaseManager.getInstance().getMusics(App.getContext(), value);
                return musicList;
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<Music>>() {
                    @Override
                    public void accept(ArrayList<Music> musicList) throws Exception {
                        try {
                            // A NullPointerException while hiding the loading state or filling the
                            // list is printed and swallowed rather than reaching the subscriber's
                            // error path.
                            updateLoadingState(false);
                            setData(musicList);
                        }catch (NullPointerException e){
                            e.printStackTrace();
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Query errors are consumed with no action, so a failed load leaves the
                    // loading state as it was.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The key must be stored before loading because onDelete deletes from this list; the title
        // text is replaced only when the extra is present.
        songlistId = intent.getStringExtra("id");
        String title = intent.getStringExtra("title");
        if (title != null) {
            pageTitle.setText(title);
        }
        getData(songlistId);
    }

    @Override
    protected void setData(final ArrayList<Music> songs) {
        // The first delivery creates the adapter, its handlers and the layout manager; the
        // handlers capture the songs list passed in this first call.
        if (adapter == null) {
            adapter = new MusicAdapter(songs);
            adapter.setOnItemClickListener(new ItemActionListener<Music>() {
                @Override
                public void onItemClick(Music music, int position) {
                    // Tapping a row makes the whole shown list the playlist and starts at the
                    // tapped index, e.g. the third row plays position 2.
                    PlayerController.getInstance().setPlaylist(songs);
                    PlayerController.getInstance().playAt(position);
                }

                @Override
                public void onMoreClick(final Music music, final int position, View view) {
                    // The overflow menu is anchored to the row's view, and every action below
                    // works on the song and position captured for that row.
                    new MusicItemMenu()
                            .init(view.getContext())
                            .setListener(new MusicItemMenu.MusicItemMenuListener() {
                                @Override
                                public void onPlay() {
                                    PlayerController.getInstance().setPlaylist(songs);
                                    PlayerController.getInstance().playAt(position);
                                }

                                @Override
                                public void onPlayNext() {
                                    // Unlike onPlay, these two actions pass only this song and
                                    // never call setPlaylist.
                                    PlayerController.getInstance().playNext(music);
                                }

                                @Override
                                public void onAddToQueue() {
                                    PlayerController.getInstance().addToQueue(music);
                                }

                                @Override
                                public void onAddToPlaylist() {
                                    // Picking a stored list inserts this song into it; the
                                    // picker's extra action opens a naming dialog that creates a
                                    // new list without adding the song.
                                    new SonglistSelectDialog(SonglistContentsActivity.this)
                                            .setListener(new SelectionCallback<Songlist>() {
                                                @Override
                                                public void onResult(Songlist result) {
                                                    DatabaseManager.getInstance().insertMusic(App.getContext(), result.id, music);
                                                    // Every write to stored lists is followed by a
                                                    // FavoriteEventBus notification so listeners
                                                    // registered there hear of it.
                                                    FavoriteEventBus.getInstance().notifyChanged();
                                                }

                                                @Override
                                                public void onAction() {
                                                    new RenameDialog(SonglistContentsActivity.this)
                                                            .setListener(new SelectionCallback<String>() {
                                                                @Override
                                                                public void onResult(String result) {
                                                                    // Null and empty names get the same toast and create
                                                                    // nothing; a name of only spaces passes this check.
                                                                    if (result == null) {
                                                                        toast(R.string.playlist_not_null);
                                                                        return;
                                                                    } else if (result.length() == 0) {
                                                                        toast(R.string.playlist_not_null);
                                                                        return;
                                                                    }
                                                                    // The new list gets a key from
                                                                    // ShareUtils.randomString and the typed name.
                                                                    DatabaseManager.getInstance().insertSonglist(App.getContext(), ShareUtils.randomString(), result);
                                                                    FavoriteEventBus.getInstance().notifyChanged();

                                                                }

                                                                @Override
                                                                public void onAction() {

                                                                }
                                                            })
                                                            .show();
                                                }
                                            })
                                            .show();
                                }

                                @Override
                                public void onShare() {
                                    ShareUtils.shareApp(App.getContext(), music);
                                }

                                @Override
                                public void onDelete() {
                                    try {
                                        // Order matters: the database row goes first, then the
                                        // song leaves the captured list, then the adapter is told
                                        // of the removal at the captured position; if the database
                                        // call throws, the list and adapter stay unchanged.
                                        DatabaseManager.getInstance().deleteMusic(App.getContext(), songlistId, music.id);
                                        songs.remove(music);
                                        adapter.notifyItemRemoved(position);
                                        FavoriteEventBus.getInstance().notifyChanged();
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                }
                            })
                            .show(view);
                }
            });
            // The RecyclerView gets its layout manager and adapter only once, on this first
            // delivery.
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            // Later deliveries reuse the existing adapter and the handlers built on the first
            // call.
            adapter.setData(songs);
        }
    }
}
