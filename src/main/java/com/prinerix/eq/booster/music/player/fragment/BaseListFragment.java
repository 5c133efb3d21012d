/*
 * Holds the views and the load subscription that the library tabs share. onCreateView inflates
 * fragment_list, onViewCreated finds the list, the button and the loading view, and onDestroyView
 * disposes the pending load. Subclasses call super.onViewCreated before touching these fields and
 * call super.onDestroyView after their own cleanup.
 */
package com.prinerix.eq.booster.music.player.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prinerix.eq.booster.music.player.R;

import io.reactivex.disposables.Disposable;

/**
 * A tab of the library: a list, a loading view shown until the first load arrives and a floating
 * button. Subclasses start their load in onViewCreated and keep its subscription in disposable.
 */
public abstract class BaseListFragment extends Fragment {

    protected RecyclerView recyclerView;
    protected FloatingActionButton floatButton;
    /**
     * Set by the subclass's loadData. Disposed and cleared when the view is destroyed.
     */
    protected Disposable disposable;
    private View loadingLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        floatButton = view.findViewById(R.id.floatButton);
        loadingLayout = view.findViewById(R.id.loadingLayout);
    }

    @Override
    public void onDestroyView() {
        // Disposing stops a load still running on its IO thread from delivering to a view that is
        // gone. Clearing the field leaves room for the next view's load.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
        super.onDestroyView();
    }

    protected void showLoading(boolean show) {
        // Works only after onViewCreated, since loadingLayout is null until then.
        loadingLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    protected void showToast(int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called by subclasses from onViewCreated. Each implementation stores its subscription in
     * disposable.
     */
    abstract void loadData();
}
