/*
 * Loads the saved song lists with the same background-query and main-thread binding flow as
 * SonglistSelectDialog, but uses its own layout. Unlike that dialog, it wires no create action.
 * Picking a list reports it through callback.onResult and dismisses, and dismiss cancels any
 * pending load and releases the adapter.
 */
package com.prinerix.eq.booster.music.player.dialog;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinerix.eq.booster.music.player.R;
import com.prinerix.eq.booster.music.player.a.BaseListAdapter;
import com.prinerix.eq.booster.music.player.adapter.OnItemClickListener;
import com.prinerix.eq.booster.music.player.a.SonglistNoTitleAdapter;
import com.prinerix.eq.booster.music.player.b.DatabaseManager;
import com.prinerix.eq.booster.music.player.base.App;
import com.prinerix.eq.booster.music.player.bean.Songlist;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;

public class SonglistSelectDialog_add extends BaseCenterDialog {

    private RecyclerView songlistView;

    /**
     * Handle of the in-flight query, kept so that dismiss can cancel it.
     */
    private Disposable disposable = null;

    /**
     * Created when the first list arrives and cleared on dismiss.
     */
    private BaseListAdapter adapter = null;

    public SonglistSelectDialog_add(Context context) {
        super(context);
    }

    @Override
    void initViews() {
        songlistView = findViewById(R.id.recyclerView);
        // The RecyclerView is looked up before loading, so the later binding can attach to it.
        loadSonglists();
    }

    @Override
    public void dismiss() {
        // Cancelling here keeps a slow query from binding data into a dialog that is already
        // closed.
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
            disposable = null;
        }
        if (songlistView != null) {
            songlistView.setAdapter(null);
        }
        if (adapter != null) {
            adapter.release();
        }
        adapter = null;
        super.dismiss();
    }

    private void loadSonglists() {
        // The single placeholder emission only triggers the map step. The database read runs on
        // the io scheduler, and the resulting list is handed back on the main thread.
        disposable = Observable.just("songlist").map(new Function<String, ArrayList<Songlist>>() {
            @Override
            public ArrayList<Songlist> apply(String type) throws Exception {
                return DatabaseManager.getInstance().getSonglists(App.getContext());
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<Songlist>>() {
            @Override
            public void accept(ArrayList<Songlist> songlist) throws Exception {
                // A NullPointerException while binding is logged and swallowed.
                try{
                    showSonglists(songlist);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }, new Consumer<Throwable>() {
            // Errors from the query are dropped, leaving the list empty on screen.
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        });
    }

    private void showSonglists(final ArrayList<Songlist> songlist) throws NullPointerException {
        // The first result builds the adapter and layout manager, and any later result only swaps
        // in the new data.
        if (adapter == null) {
            adapter = new SonglistNoTitleAdapter(songlist);
            adapter.setOnItemClickListener(new OnItemClickListener<Songlist>() {
                @Override
                public void onItemClick(Songlist data, int position) {
                    if (callback != null) {
                        // The selected list is reported before the dialog is dismissed.
                        callback.onResult(data);
                    }
                    dismiss();
                }
            });
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            songlistView.setLayoutManager(layoutManager);
            songlistView.setAdapter(adapter);
        } else {
            adapter.setData(songlist);
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.songlist_select_dialog_add;
    }
}
