/*
 * Lists song lists as rows showing a cover, a title and a song count that is loaded off the main
 * thread. onCreateViewHolder inflates a row whose ItemViewHolder caches its views, and
 * onBindViewHolder fills them and routes row and "more" clicks to the inherited listener.
 * bindSongCount reads the list's songs through DatabaseManager on an I/O thread and writes the
 * count back on the main thread, keyed by the subtitle's tag.
 */
package com.prinerix.eq.booster.music.player.a;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinerix.eq.booster.music.player.R;
import com.prinerix.eq.booster.music.player.base.App;
import com.prinerix.eq.booster.music.player.bean.Music;
import com.prinerix.eq.booster.music.player.bean.Songlist;
import com.prinerix.eq.booster.music.player.b.DatabaseManager;

import io.reactivex.Observable;

import java.util.ArrayList;

public class SonglistAdapter extends BaseListAdapter<Songlist> {

    public SonglistAdapter(ArrayList<Songlist> list) {
        super(list);
    }

    /**
     * The new row's index is the old size: with three lists it lands at index 3, so only that row
     * is inserted and bound rather than the whole list refreshed.
     */
    public void addItem(Songlist songlist) {
        list.add(songlist);
        notifyItemInserted(list.size() - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_common_item_createfolder, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // Captured by both click listeners, which are set again on every bind, so a recycled row
        // never reports the list it showed before.
        final Songlist songlist = list.get(position);

        itemViewHolder.title.setText(songlist.title);

        // Only position 0 gets the favourite cover, and positions 1, 2 and on get the plain one.
        // Both branches set an image, so a recycled row never keeps the wrong cover.
        if (position == 0) {
            itemViewHolder.cover.setImageResource(R.mipmap.ic_cover_songlist_favroite);
        } else {
            itemViewHolder.cover.setImageResource(R.mipmap.ic_cover_songlist);
        }

        bindSongCount(songlist.id, itemViewHolder);

        itemViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener receives the row's current position, which moves when rows above
                // it are removed.
                if (listener != null) {
                    listener.onItemClick(songlist, itemViewHolder.getAdapterPosition());
                }
            }
        });

        // The "more" button shows only for a listener that handles it (not in the pickers).
        itemViewHolder.more.setVisibility(listener instanceof ItemActionListener ? View.VISIBLE : View.GONE);
        // The cast happens only on click, and the button is visible only when the listener was an
        // ItemActionListener at bind time; a GONE button takes no clicks.
        itemViewHolder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ItemActionListener<Songlist>) listener).onMoreClick(songlist, itemViewHolder.getAdapterPosition(), view);
            }
        });
    }

    // Loads the songs of the list in the background and shows their count in the subtitle
    private void bindSongCount(final String songlistId, final ItemViewHolder holder) {
        // The query uses the application context, so no activity is held while it runs. getMusics
        // returns an empty list rather than null, so a list with no rows shows a count of 0. The
        // tag drops a late count for a list the recycled row no longer shows.
        holder.subtitle.setTag(songlistId);
        // subscribeOn runs the query inside map on an I/O thread, and observeOn hands the list
        // back on the main thread, the only thread that may touch the subtitle.
        Observable.just(songlistId)
                .map(new io.reactivex.functions.Function<String, ArrayList<Music>>() {
                    @Override
                    public ArrayList<Music> apply(String s) throws Exception {
                        return DatabaseManager.getInstance().getMusics(App.getContext(), s);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<ArrayList<Music>>() {
                    @Override
                    public void accept(ArrayList<Music> musics) throws Exception {
                        if (!songlistId.equals(holder.subtitle.getTag())) {
                            return;
                        }
                        try {
                            // R.string.footer is a format pattern taking the count, so a list of
                            // 12 songs formats with 12. Either caught exception is printed, and
                            // the subtitle keeps its text.
                            holder.subtitle.setText(String.format(holder.subtitle.getContext().getString(R.string.footer),
                                    musics.size()));
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    // Giving an error consumer keeps a failed query away from RxJava's global
                    // error handler, and the subtitle then stays as it was.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Looks each view up once per inflated row, so binds only set values. The casts expect these
     * ids with these view types in the layout.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rootView;
        public ImageView cover;
        public TextView title;
        public TextView subtitle;
        public ImageView more;

        public ItemViewHolder(View view) {
            super(view);

            rootView = (RelativeLayout) view.findViewById(R.id.rootView);
            cover = (ImageView) view.findViewById(R.id.cover);
            title = (TextView) view.findViewById(R.id.title);
            subtitle = (TextView) view.findViewById(R.id.subtitle);
            more = (ImageView) view.findViewById(R.id.more);
        }
    }
}
