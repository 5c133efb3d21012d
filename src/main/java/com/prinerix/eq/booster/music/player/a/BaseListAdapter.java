/*
 * Base RecyclerView adapter that holds the item list and one click listener for its subclasses. A
 * subclass binds rows from list and reports taps to listener. setData refreshes the rows, and
 * release empties the adapter.
 */
package com.prinerix.eq.booster.music.player.a;

import androidx.recyclerview.widget.RecyclerView;

import com.prinerix.eq.booster.music.player.adapter.OnItemClickListener;

import java.util.ArrayList;

/**
 * RecyclerView adapter over a list of items with one click listener.
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected ArrayList<T> list;
    protected OnItemClickListener<T> listener;

    public BaseListAdapter(ArrayList<T> list) {
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Replaces the shown items. They are copied into the list the adapter was built with, because
     * the callers' listeners keep using that list (to play it or to remove a row from it).
     */
    public void setData(ArrayList<T> list) {
        // A null on either side just takes the new reference. After release, or with a null list,
        // getItemCount is 0.
        if (this.list == null || list == null) {
            this.list = list;
        } else if (this.list != list) {
            this.list.clear();
            this.list.addAll(list);
        }
        // Every row is redrawn, because the old and new contents are not compared.
        notifyDataSetChanged();
    }

    /**
     * Drops the list and the listener; the adapter shows nothing afterwards.
     */
    public void release() {
        list = null;
        listener = null;
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }
}
