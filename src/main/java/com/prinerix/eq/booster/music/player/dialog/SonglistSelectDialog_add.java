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

import io.a.b.b;
import io.a.b_2;
import io.a.d.d;
import io.a.d.e;

import java.util.ArrayList;

/**
 * Same songlist picker as SonglistSelectDialog, with its own layout and no create row. Picking a
 * list passes it to callback.onResult.
 */
public class SonglistSelectDialog_add extends BaseCenterDialog {

    private RecyclerView songlistView;

    private b disposable = null;

    private BaseListAdapter adapter = null;

    public SonglistSelectDialog_add(Context context) {
        super(context);
    }

    @Override
    void initViews() {
        songlistView = findViewById(R.id.recyclerView);
        // Starts loading once songlistView is found, since results are shown in it.
        loadSonglists();
    }

    @Override
    public void dismiss() {
        if (disposable != null) {
            if (!disposable.b()) {
                disposable.a();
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
        // The "songlist" value only starts the chain. The mapper ignores it and reads every
        // songlist from DatabaseManager.
        disposable = b_2.a("songlist").a(new e<String, ArrayList<Songlist>>() {
            @Override
            public ArrayList<Songlist> a(String type) throws Exception {
                return DatabaseManager.getInstance().getSonglists(App.getContext());
            }
        }).b(io.a.g.a_2.a()).a(io.a.a.b.a_2.a()).a(new d<ArrayList<Songlist>>() {
            @Override
            public void a(ArrayList<Songlist> songlist) throws Exception {
                // Only NullPointerException is caught and printed. Other exceptions leave this
                // callback.
                try{
                    showSonglists(songlist);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }, new d<Throwable>() {
            @Override
            public void a(Throwable throwable) throws Exception {

            }
        });
    }

    private void showSonglists(final ArrayList<Songlist> songlist) throws NullPointerException {
        // Built once per dialog. Later results only replace the data through setData.
        if (adapter == null) {
            adapter = new SonglistNoTitleAdapter(songlist);
            adapter.setOnItemClickListener(new OnItemClickListener<Songlist>() {
                @Override
                public void onItemClick(Songlist data, int position) {
                    if (callback != null) {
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
