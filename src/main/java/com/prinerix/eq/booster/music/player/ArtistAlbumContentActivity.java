/*
 * Shows the songs of one artist or one album. The launch intent goes through onNewIntent, which
 * sets the page title and calls getData. getData queries MediaQuery on an IO thread and hands the
 * list to the base class's setData on the main thread. The base class owns the adapter, the
 * recycler and the subscription that this class fills in.
 */
package com.prinerix.eq.booster.music.player;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.prinerix.eq.booster.music.player.base.App;
import com.prinerix.eq.booster.music.player.base.BaseContentsActivity;
import com.prinerix.eq.booster.music.player.bean.Music;
import com.prinerix.eq.booster.music.player.util.MediaQuery;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * Lists the songs of one artist or one album: the extra "type" is "artist" or "album", "id" is
 * the media store id and "title" the name shown.
 */
public class ArtistAlbumContentActivity extends BaseContentsActivity {

    /**
     * Filled by initViews; onNewIntent writes the title into it, so initViews has to run before
     * parseIntent.
     */
    protected TextView pageTitle;
    /**
     * Set by each onNewIntent before getData reads it; any value other than "album", null
     * included, means artist.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        // Views are looked up before parseIntent, because onNewIntent writes to pageTitle straight
        // away.
        initViews();
        parseIntent();
    }

    @Override
    protected void onDestroy() {
        // The adapter is detached from the recycler before it is released, so the view no longer
        // holds the adapter that is being emptied.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        if (adapter != null) {
            adapter.release();
        }
        adapter = null;
        // super.onDestroy then disposes any load still running.
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        pageTitle = findViewById(R.id.pageTitle);
        recyclerView = findViewById(R.id.recyclerView);
        loadingLayout = findViewById(R.id.loadingLayout);
    }

    @Override
    protected void parseIntent() {
        // With no intent there is nothing to list, so the screen closes.
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // Routing the launch intent through onNewIntent gives the first launch and any later
        // intent sent to this instance the same path.
        onNewIntent(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        type = intent.getStringExtra("type");
        String title = intent.getStringExtra("title");
        // Without a title extra, the page title keeps its previous text.
        if (title != null) {
            // MediaQuery marks blank names with the raw "<unknown>".
            pageTitle.setText("<unknown>".equals(title) ? getString(R.string.unknown) : title);
        }
        getData(intent.getStringExtra("id"));
    }

    @Override
    protected void getData(String id) {
        // The type is read once on the main thread, so the background step uses this local copy
        // and not the field, which a later intent may change.
        final boolean album = "album".equals(type);
        disposable = Observable.just(id)
                .map(new Function<String, ArrayList<Music>>() {
                    @Override
                    public ArrayList<Music> apply(String value) throws Exception {
                        if (album) {
                            // The id is the album id here and the artist id below; both are media
                            // store ids from the intent.
                            return MediaQuery.loadMusicsByAlbum(App.getInstance(), value);
                        }
                        return MediaQuery.loadMusicsByArtist(App.getInstance(), value);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<Music>>() {
                    @Override
                    public void accept(ArrayList<Music> musics) throws Exception {
                        // The loading layout is hidden before the rows are set, so the list shows
                        // as soon as it arrives.
                        updateLoadingState(false);
                        setData(musics);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }
}
