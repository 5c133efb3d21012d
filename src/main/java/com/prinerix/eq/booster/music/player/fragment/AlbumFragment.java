/*
 * Shows the device's albums as a list. loadData queries them on an IO thread; the first result
 * builds an AlbumAdapter, and later results only replace its data. A tap goes from the row,
 * through the adapter's listener, to ArtistAlbumContentActivity with the album's type, id and
 * title. onDestroyView detaches and releases the adapter before the base class disposes the load,
 * so a new view builds a fresh adapter.
 */
package com.prinerix.eq.booster.music.player.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinerix.eq.booster.music.player.ArtistAlbumContentActivity;
import com.prinerix.eq.booster.music.player.R;
import com.prinerix.eq.booster.music.player.a.BaseListAdapter;
import com.prinerix.eq.booster.music.player.adapter.OnItemClickListener;
import com.prinerix.eq.booster.music.player.base.App;
import com.prinerix.eq.booster.music.player.bean.Album;
import com.prinerix.eq.booster.music.player.util.GlideUtil;
import com.prinerix.eq.booster.music.player.util.MediaQuery;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * Lists the device's albums with their covers; a tap opens that album's songs.
 */
public final class AlbumFragment extends BaseListFragment {

    /**
     * Null until the first load arrives and again after onDestroyView. showAlbums uses it to
     * choose between building the adapter and updating it.
     */
    private AlbumAdapter adapter = null;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Album rows have no use for the floating button, so it stays hidden.
        floatButton.setVisibility(View.GONE);
        // Runs after super.onViewCreated because the result needs recyclerView and the loading
        // view that it looks up.
        this.loadData();
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter from the list before releasing it, so the list does not keep
        // binding a released adapter.
        if (null != recyclerView) {
            recyclerView.setAdapter(null);
        }
        if (null != adapter) {
            adapter.release();
        }
        // Cleared so that the next view's first load builds a new adapter instead of feeding data
        // to the released one.
        adapter = null;
        super.onDestroyView();
    }

    @Override
    void loadData() {
        // Loads the albums on an IO thread and delivers the list on the main thread. The
        // subscription is kept in disposable so BaseListFragment.onDestroyView can cancel it. The
        // "album" string only starts the chain; map ignores it.
        disposable = Observable.just("album")
                .map(new Function<String, ArrayList<Album>>() {
                    @Override
                    public ArrayList<Album> apply(String s) throws Exception {
                        return MediaQuery.loadAlbums(App.getInstance());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<Album>>() {
                    @Override
                    public void accept(ArrayList<Album> albums) throws Exception {
                        // The loading view is hidden only on this success path, so after an error
                        // it stays shown.
                        showLoading(false);
                        showAlbums(albums);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are only printed; the list is left as it was.
                        throwable.printStackTrace();
                    }
                });
    }

    private void showAlbums(ArrayList<Album> albums) {
        // Later loads reuse the adapter and swap only its data, so the layout manager and the
        // click listener are set once.
        if (null != adapter) {
            adapter.setData(albums);
            return;
        }
        adapter = new AlbumAdapter(albums);
        adapter.setOnItemClickListener(new OnItemClickListener<Album>() {
            @Override
            public void onItemClick(Album album, int position) {
                Intent intent = new Intent(getContext(), ArtistAlbumContentActivity.class);
                // ArtistAlbumContentActivity receives "album" as the type, plus the album's id and
                // name. ArtistFragment sends the same keys with "artist".
                intent.putExtra("type", "album");
                intent.putExtra("id", album.id);
                intent.putExtra("title", album.name);
                startActivity(intent);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Binds each Album to an item_album row showing its name, author and cover.
     */
    static class AlbumAdapter extends BaseListAdapter<Album> {

        AlbumAdapter(ArrayList<Album> list) {
            super(list);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false);
            // An empty anonymous holder; each bind looks its views up again with findViewById.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The click below reports this album and the position it was bound at.
            final Album album = list.get(position);
            TextView title = holder.itemView.findViewById(R.id.title);
            TextView subtitle = holder.itemView.findViewById(R.id.subtitle);
            ImageView cover = holder.itemView.findViewById(R.id.cover);
            // MediaQuery marks blank names with the raw "<unknown>".
            title.setText("<unknown>".equals(album.name) ? title.getContext().getString(R.string.unknown) : album.name);
            subtitle.setText(album.author);
            GlideUtil.loadImage(cover.getContext(), cover, album.pic, R.mipmap.ic_cover_music);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is set by showAlbums after construction, so a click is ignored
                    // while it is unset.
                    if (listener != null) {
                        listener.onItemClick(album, position);
                    }
                }
            });
        }
    }
}
