/*
 * A bottom dialog that shows the playback queue held by PlayerController. On setup it blurs the
 * current track's artwork into the background, titles the sheet with the queue size and binds the
 * queue to a MusicListAdapter. Tapping a row plays that position and closes the dialog, and the
 * row's more action removes that track from the player and from the shown list. The clear button
 * empties the queue and stops playback, and dismiss detaches and releases the adapter before the
 * base dismiss runs.
 */
package com.prinerix.eq.booster.music.player.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinerix.eq.booster.music.player.R;
import com.prinerix.eq.booster.music.player.a.BaseListAdapter;
import com.prinerix.eq.booster.music.player.a.ItemActionListener;
import com.prinerix.eq.booster.music.player.adapter.MusicListAdapter;
import com.prinerix.eq.booster.music.player.util.GlideUtil;
import com.prinerix.eq.booster.music.player.bean.Music;
import com.prinerix.eq.booster.music.player.player.PlayerController;

import java.util.ArrayList;

public final class PlayinglistDialog extends BaseBottomDialog {


    private ImageView blurBackground;
    private ImageView backButton;
    private ImageView clearButton;
    private TextView titleView;
    private RecyclerView recyclerView;

    /**
     * Created lazily by setupAdapter and reset to null on dismiss, so a later bind builds a fresh
     * one.
     */
    private BaseListAdapter adapter = null;

    public PlayinglistDialog(Context context) {
        super(context);
    }

    @Override
    void initViews() {
        blurBackground = findViewById(R.id.blurBackground);
        backButton = findViewById(R.id.backBtn);
        clearButton = findViewById(R.id.clearBtn);
        titleView = findViewById(R.id.title);
        recyclerView = findViewById(R.id.recyclerView);
        // Must run after the lookups above, because it writes into blurBackground, titleView and
        // recyclerView.
        bindNowPlaying();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the queue first, then stops playback, then closes the sheet.
                PlayerController.getInstance().clearPlaylist();
                PlayerController.getInstance().stopPlayback();
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        // Detaching first means the RecyclerView no longer refers to the adapter when it is
        // released.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        if (adapter != null) {
            adapter.release();
        }
        adapter = null;
        super.dismiss();
    }

    private void bindNowPlaying() {

        Music music = PlayerController.getInstance().getCurrentMusic();
        // With nothing playing, no image is loaded and the background is left as it is.
        if (music != null) {
            GlideUtil.loadBlurImage(blurBackground.getContext(), blurBackground, music.pic);
        }
        final ArrayList<Music> list = (ArrayList<Music>) PlayerController.getInstance().getPlaylist();
        // The now_playing string takes one format argument, the track count, and a null playlist
        // shows 0.
        titleView.setText(String.format(getContext().getString(R.string.now_playing), list == null ? 0 : list.size()));

        setupAdapter(list);
    }

    private void setupAdapter(final ArrayList<Music> list) {
        // The first bind builds the adapter, its listeners and the layout manager, and later binds
        // only swap in new data.
        if (adapter == null) {
            adapter = new MusicListAdapter(list);
            adapter.setOnItemClickListener(new ItemActionListener<Music>() {
                @Override
                public void onItemClick(Music data, int position) {
                    PlayerController.getInstance().playAt(position);
                    dismiss();
                }

                @Override
                public void onMoreClick(Music data, int position, View v) {
                    // Removes the track from the player and from the list the adapter shows, then
                    // reports the single removed row so RecyclerView updates just that row.
                    PlayerController.getInstance().removeMusic(data);
                    list.remove(data);
                    adapter.notifyItemRemoved(position);
                }
            });
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(list);
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.playing_list_dialog;
    }
}
