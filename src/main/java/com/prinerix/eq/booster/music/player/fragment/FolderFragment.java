/*
 * Turns the full song list into one row per parent-folder name, with a song count. loadData runs
 * MediaQuery.loadMusics and toFolders on an IO thread and hands the folders to showFolders on the
 * main thread. The first result builds a FolderAdapter; later ones replace its data. A tap passes
 * only the folder name to FolderContentActivity.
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

import com.prinerix.eq.booster.music.player.FolderContentActivity;
import com.prinerix.eq.booster.music.player.R;
import com.prinerix.eq.booster.music.player.a.BaseListAdapter;
import com.prinerix.eq.booster.music.player.adapter.OnItemClickListener;
import com.prinerix.eq.booster.music.player.base.App;
import com.prinerix.eq.booster.music.player.bean.Music;
import com.prinerix.eq.booster.music.player.util.MediaQuery;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Lists the folders that hold the device's songs, by the parent folder's name (as
 * FolderContentActivity matches them), with their song counts.
 */
public final class FolderFragment extends BaseListFragment {

    /**
     * One row: a folder name and how many loaded songs sit directly in folders of that name.
     */
    static class Folder {
        String name;
        int count;
    }

    /**
     * Null until the first load and again after onDestroyView; showFolders checks it to decide
     * between building the adapter and updating it.
     */
    private FolderAdapter adapter = null;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        floatButton.setVisibility(View.GONE);
        this.loadData();
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter from the list before releasing it, then clears it for the next
        // view.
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
        disposable = Observable.just("folder")
                .map(new Function<String, ArrayList<Folder>>() {
                    @Override
                    public ArrayList<Folder> apply(String s) throws Exception {
                        // Grouping happens on the IO thread too, so long song lists are not
                        // counted on the main thread.
                        return toFolders(MediaQuery.loadMusics(App.getInstance()));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<Folder>>() {
                    @Override
                    public void accept(ArrayList<Folder> folders) throws Exception {
                        // Only the success path hides the loading view; on error it stays up.
                        showLoading(false);
                        showFolders(folders);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Groups the songs by their parent folder's name, in the order the names first appear.
     */
    private static ArrayList<Folder> toFolders(ArrayList<Music> musics) {
        // LinkedHashMap keeps first-seen order, so rows follow the order of the songs from
        // MediaQuery.
        LinkedHashMap<String, Folder> folders = new LinkedHashMap<>();
        for (Music music : musics) {
            // music.url is treated as a file path here.
            File parent = new File(music.url).getParentFile();
            // A path with no parent part, such as "song.mp3", is skipped and counted nowhere.
            if (parent == null) {
                continue;
            }
            // Keyed by name alone, so /a/Music/x.mp3 and /b/Music/y.mp3 give one Folder "Music"
            // with count 2.
            Folder folder = folders.get(parent.getName());
            if (folder == null) {
                folder = new Folder();
                folder.name = parent.getName();
                folders.put(folder.name, folder);
            }
            folder.count++;
        }
        // With no songs, or none with a parent, this is an empty list.
        return new ArrayList<>(folders.values());
    }

    private void showFolders(ArrayList<Folder> folders) {
        if (null != adapter) {
            adapter.setData(folders);
            return;
        }
        adapter = new FolderAdapter(folders);
        adapter.setOnItemClickListener(new OnItemClickListener<Folder>() {
            @Override
            public void onItemClick(Folder folder, int position) {
                Intent intent = new Intent(getContext(), FolderContentActivity.class);
                // The name is the only extra passed, so folders that share a name open as one.
                intent.putExtra("title", folder.name);
                startActivity(intent);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Binds each Folder to an item_category row with its name and song count.
     */
    static class FolderAdapter extends BaseListAdapter<Folder> {

        FolderAdapter(ArrayList<Folder> list) {
            super(list);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final Folder folder = list.get(position);
            TextView title = holder.itemView.findViewById(R.id.title);
            TextView subtitle = holder.itemView.findViewById(R.id.subtitle);
            title.setText(folder.name);
            // R.string.footer is formatted with the count as its only argument; a folder of 12
            // songs gets 12 filled in.
            subtitle.setText(String.format(subtitle.getContext().getString(R.string.footer), folder.count));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(folder, position);
                    }
                }
            });
        }
    }
}
