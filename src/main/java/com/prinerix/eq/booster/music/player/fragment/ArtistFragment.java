/*
 * Shows the device's artists as a list of names. loadData queries them on an IO thread; the first
 * result builds an ArtistAdapter, and later results only replace its data. A tap opens
 * ArtistAlbumContentActivity with type "artist", the artist's id and name. onDestroyView detaches
 * and releases the adapter before the base class disposes the load.
 */
package com.prinerix.eq.booster.music.player.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinerix.eq.booster.music.player.ArtistAlbumContentActivity;
import com.prinerix.eq.booster.music.player.R;
import com.prinerix.eq.booster.music.player.a.BaseListAdapter;
import com.prinerix.eq.booster.music.player.adapter.OnItemClickListener;
import com.prinerix.eq.booster.music.player.base.App;
import com.prinerix.eq.booster.music.player.bean.Artist;
import com.prinerix.eq.booster.music.player.util.MediaQuery;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * Lists the device's artists; a tap opens that artist's songs.
 */
public final class ArtistFragment extends BaseListFragment {

    /**
     * Null until the first load arrives and again after onDestroyView. showArtists uses it to
     * choose between building the adapter and updating it.
     */
    private ArtistAdapter adapter = null;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Artist rows have no use for the floating button, so it stays hidden.
        floatButton.setVisibility(View.GONE);
        // Runs after super.onViewCreated, which looks up the views that the result is shown in.
        this.loadData();
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter from the list before releasing it.
        if (null != recyclerView) {
            recyclerView.setAdapter(null);
        }
        if (null != adapter) {
            adapter.release();
        }
        // Cleared so that the next view's first load builds a fresh adapter.
        adapter = null;
        super.onDestroyView();
    }

    @Override
    void loadData() {
        // Runs MediaQuery.loadArtists on an IO thread and delivers the list on the main thread.
        // The subscription is stored for the base class to dispose. The "artist" string is ignored
        // by map.
        disposable = Observable.just("artist")
                .map(new Function<String, ArrayList<Artist>>() {
                    @Override
                    public ArrayList<Artist> apply(String s) throws Exception {
                        return MediaQuery.loadArtists(App.getInstance());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<Artist>>() {
                    @Override
                    public void accept(ArrayList<Artist> artists) throws Exception {
                        // The loading view is hidden only here, so after an error it stays shown.
                        showLoading(false);
                        showArtists(artists);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    private void showArtists(ArrayList<Artist> artists) {
        // Later loads only swap the adapter's data; the layout manager and the click listener are
        // set once.
        if (null != adapter) {
            adapter.setData(artists);
            return;
        }
        adapter = new ArtistAdapter(artists);
        adapter.setOnItemClickListener(new OnItemClickListener<Artist>() {
            @Override
            public void onItemClick(Artist artist, int position) {
                Intent intent = new Intent(getContext(), ArtistAlbumContentActivity.class);
                // The same extras as AlbumFragment sends, with "artist" as the type, so one
                // activity serves both.
                intent.putExtra("type", "artist");
                intent.putExtra("id", artist.id);
                intent.putExtra("title", artist.name);
                startActivity(intent);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Binds each Artist to an item_category row that shows only the name.
     */
    static class ArtistAdapter extends BaseListAdapter<Artist> {

        ArtistAdapter(ArrayList<Artist> list) {
            super(list);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // item_category is shared with the folder list, which does fill its subtitle.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final Artist artist = list.get(position);
            TextView title = holder.itemView.findViewById(R.id.title);
            // MediaQuery marks blank names with the raw "<unknown>".
            title.setText("<unknown>".equals(artist.name) ? title.getContext().getString(R.string.unknown) : artist.name);
            // Artists have no second line, so the shared layout's subtitle is hidden on every
            // bind.
            holder.itemView.findViewById(R.id.subtitle).setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored until showArtists has set the listener.
                    if (listener != null) {
                        listener.onItemClick(artist, position);
                    }
                }
            });
        }
    }
}
