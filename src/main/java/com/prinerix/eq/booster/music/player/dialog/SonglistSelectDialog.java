/*
 * A dialog that lets the user pick one of the saved song lists. initViews wires the create row to
 * callback.onAction and starts loading lists from DatabaseManager on an RxJava io thread. The
 * results arrive on the main thread in showSonglists, which builds or refreshes a
 * SonglistNoTitleAdapter. Picking a list sends it to callback.onResult and dismisses, and dismiss
 * cancels any pending load so a late result never reaches the torn-down views.
 */
package com.prinerix.eq.booster.music.player.dialog;

import android.content.Context;
import android.view.View;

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

public class SonglistSelectDialog extends BaseCenterDialog {

    private RecyclerView songlistView;

    /**
     * Handle of the running load, kept so that dismiss can cancel it.
     */
    private Disposable disposable = null;

    /**
     * Built when the first result arrives and set back to null on dismiss.
     */
    private BaseListAdapter adapter = null;

    public SonglistSelectDialog(Context context) {
        super(context);
    }

    @Override
    void initViews() {
        songlistView = findViewById(R.id.recyclerView);

        findViewById(R.id.layoutCreate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAction();
                }
                dismiss();
            }
        });
        // Started last so that songlistView is already assigned when results come back.
        loadSonglists();
    }

    @Override
    public void dismiss() {
        // Disposing stops an in-flight load from calling showSonglists after the views are
        // released, and nulling the handle avoids disposing it twice.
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
        // just() emits one placeholder value so that map can run the database query. subscribeOn
        // moves the query off the main thread, and observeOn brings the list back to it for
        // binding.
        disposable = Observable.just("songlist").map(new Function<String, ArrayList<Songlist>>() {
            @Override
            public ArrayList<Songlist> apply(String type) throws Exception {
                return DatabaseManager.getInstance().getSonglists(App.getContext());
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<Songlist>>() {
            @Override
            public void accept(ArrayList<Songlist> songlist) throws Exception {
                // A NullPointerException while binding is printed and dropped rather than passed
                // on to the subscriber.
                try{
                    showSonglists(songlist);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }, new Consumer<Throwable>() {
            // Load errors are ignored, so the dialog simply shows no lists.
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        });
    }

    private void showSonglists(final ArrayList<Songlist> songlist) throws NullPointerException {
        // The first call creates and attaches the adapter, and a later call only replaces its
        // data.
        if (adapter == null) {
            adapter = new SonglistNoTitleAdapter(songlist);
            adapter.setOnItemClickListener(new OnItemClickListener<Songlist>() {
                @Override
                public void onItemClick(Songlist data, int position) {
                    if (callback != null) {
                        // The chosen Songlist goes to the callback before the dialog closes.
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
        return R.layout.songlist_select_dialog;
    }
}
