/*
 * Shows the user's songlists from DatabaseManager and keeps them in step with the database.
 * loadData reads all songlists on an IO thread, and showSonglists renders them on the main thread,
 * creating the adapter once and later swapping its data. The float button creates a songlist both
 * in the database and directly in the adapter. The per-item menu renames or deletes a list in the
 * database and in the adapter. While the view exists the fragment is registered with
 * FavoriteEventBus, and each notification reloads the full list through loadData.
 */
package com.prinerix.eq.booster.music.player.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.prinerix.eq.booster.music.player.R;
import com.prinerix.eq.booster.music.player.SonglistContentsActivity;
import com.prinerix.eq.booster.music.player.a.BaseListAdapter;
import com.prinerix.eq.booster.music.player.a.SonglistAdapter;
import com.prinerix.eq.booster.music.player.a.ItemActionListener;
import com.prinerix.eq.booster.music.player.b.DatabaseManager;
import com.prinerix.eq.booster.music.player.base.App;
import com.prinerix.eq.booster.music.player.bean.Songlist;
import com.prinerix.eq.booster.music.player.util.ShareUtils;
import com.prinerix.eq.booster.music.player.util.event.FavoriteEventBus;
import com.prinerix.eq.booster.music.player.util.menu.SonglistItemMenu;
import com.prinerix.eq.booster.music.player.dialog.RenameDialog;
import com.prinerix.eq.booster.music.player.dialog.SelectionCallback;

import io.reactivex.Observable;

import java.util.ArrayList;

public final class SonglistFragment extends BaseListFragment implements FavoriteEventBus.FavoriteChangeListener {

    /**
     * Created by the first showSonglists call. It is null before the first load and after
     * onDestroyView, and the float button checks for that.
     */
    private BaseListAdapter adapter = null;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // set float button image
        floatButton.setImageResource(R.mipmap.ic_create);

        this.loadData();

        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                                // An empty name is rejected too. Only the length is checked, so
                                // whitespace-only names pass.
                                if (0 == text.length()) {
                                    showToast(R.string.playlist_not_null);
                                    return;
                                }
                                // One id is generated and used for both the database row and the
                                // in-memory Songlist, so later rename and delete calls refer to
                                // the same row.
                                String id = ShareUtils.randomString();
                                DatabaseManager.getInstance().insertSonglist(App.getInstance(), id, text);
                                // add to list
                                Songlist songlist = new Songlist();
                                songlist.id = id;
                                songlist.title = text;
                                // If the first load has not finished, the new list is only in the
                                // database and appears when loading completes.
                                if (null != adapter) {
                                    ((SonglistAdapter) adapter).addItem(songlist);
                                }
                            }

                            @Override
                            public void onAction() {
                                // nothing
                            }
                        })
                        .show();
            }
        });
        // Registered after the view is set up. onDestroyView unregisters first, so no reload is
        // triggered for a view that is being torn down.
        FavoriteEventBus.getInstance().register(this);
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the adapter is released, so no reloadSonglists call can arrive
        // during teardown.
        FavoriteEventBus.getInstance().unregister(this);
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
        // The placeholder string is ignored by map, and only getSonglists runs, on the IO
        // scheduler. The result is delivered on the main thread, and the subscription is kept in
        // the inherited disposable field.
        disposable = Observable.just("songlist")
                .map(new io.reactivex.functions.Function<String, ArrayList<Songlist>>() {
                    @Override
                    public ArrayList<Songlist> apply(String s) throws Exception {
                        return DatabaseManager.getInstance().getSonglists(App.getInstance());
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<ArrayList<Songlist>>() {
                    @Override
                    public void accept(ArrayList<Songlist> songlists) throws Exception {
                        try {
                            showLoading(false);
                            showSonglists(songlists);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    // Errors are swallowed here, and showLoading(false) is not called on this
                    // path.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // nothing
                    }
                });
    }

    /**
     * Must run on the main thread. The first call builds a SonglistAdapter and its listeners and
     * attaches it with a vertical layout; later calls only pass the new list to setData.
     */
    private void showSonglists(final ArrayList<Songlist> songlists /* play list */) throws NullPointerException {
        if (null == adapter) {
            adapter = new SonglistAdapter(songlists);
            adapter.setOnItemClickListener(new ItemActionListener<Songlist>() {
                @Override
                public void onItemClick(Songlist songlist, int position) {
                    // Opens SonglistContentsActivity for the tapped list, passing its id and title
                    // as extras.
                    Intent intent = new Intent(getContext(), SonglistContentsActivity.class);
                    intent.putExtra("id", songlist.id);
                    intent.putExtra("title", songlist.title);
                    startActivity(intent);
                }

                @Override
                public void onMoreClick(final Songlist songlist, final int position, View view) {

                    new SonglistItemMenu().init(view.getContext())
                            .setListener(new SonglistItemMenu.SonglistItemMenuListener() {
                                @Override
                                public void onRename() {
                                    // rename
                                    new RenameDialog(getContext())
                                            .setListener(new SelectionCallback<String>() {
                                                @Override
                                                public void onResult(String text) {
                                                    if (null == text) {
                                                        showToast(R.string.playlist_not_null);
                                                        return;
                                                    }
                                                    if (0 == text.length()) {
                                                        showToast(R.string.playlist_not_null);
                                                        return;
                                                    }
                                                    // update play list title
                                                    DatabaseManager.getInstance().updateSonglistTitle(App.getInstance(), songlist.id, text);
                                                    // The title is updated on the same object the
                                                    // adapter holds, so notifyItemChanged(position)
                                                    // rebinds the row without a database reload.
                                                    // position is the one captured when the menu opened.
                                                    songlist.title = text;
                                                    adapter.notifyItemChanged(position);
                                                }

                                                @Override
                                                public void onAction() {
                                                    // nothing
                                                }
                                            })
                                            .show();
                                }

                                @Override
                                public void onDelete() {
                                    try {
                                        // delete
                                        DatabaseManager.getInstance().deleteSonglist(App.getInstance(), songlist.id);
                                        // remove(songlist) matches by object, and
                                        // notifyItemRemoved then keeps the adapter's count in step
                                        // with the list.
                                        songlists.remove(songlist);
                                        adapter.notifyItemRemoved(position);
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                }
                            })
                            .show(view);
                }
            });
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            // Reuses the adapter; the menu listeners keep the songlists reference from the call
            // that created it.
            adapter.setData(songlists);
        }
    }

    @Override
    public void reloadSonglists() {
        this.loadData();
    }
}
