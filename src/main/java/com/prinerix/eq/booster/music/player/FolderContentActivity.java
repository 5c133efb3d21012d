/*
 * Lists the songs whose files sit in a directory with the name passed as the "title" extra. The
 * list is rebuilt on each new intent. MediaQuery loads all songs on an io thread, the folder
 * filter also runs there, and the result goes to setData on the main thread with the loading view
 * hidden.
 */
package com.prinerix.eq.booster.music.player;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinerix.eq.booster.music.player.base.App;
import com.prinerix.eq.booster.music.player.base.BaseContentsActivity;
import com.prinerix.eq.booster.music.player.bean.Music;
import com.prinerix.eq.booster.music.player.util.MediaQuery;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;

public class FolderContentActivity extends BaseContentsActivity {

    protected TextView pageTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.prinerix.eq.booster.music.player.R.layout.activity_content);

        initViews();
        parseIntent();
    }

    @Override
    protected void onDestroy() {
        // Detaches the adapter from the list before releasing it.
        if(recyclerView != null){
            recyclerView.setAdapter(null);
        }
        if(adapter != null){
            adapter.release();
        }
        adapter = null;
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        pageTitle = findViewById(com.prinerix.eq.booster.music.player.R.id.pageTitle);
        recyclerView = findViewById(com.prinerix.eq.booster.music.player.R.id.recyclerView);
        loadingLayout = findViewById(com.prinerix.eq.booster.music.player.R.id.loadingLayout);
    }

    @Override
    protected void parseIntent() {
        Intent intent = getIntent();
        // With no intent there is nothing to show, so the screen closes.
        if(intent == null){
            finish();
            return;
        }
        // Reuses onNewIntent so the first launch and later intents take one path.
        onNewIntent(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String sort = intent.getStringExtra("title");
        if(sort != null){
            pageTitle.setText(sort);
        }
        // A null title still loads, but no folder name equals null, so the list comes back empty.
        getData(sort);
    }


    @Override
    protected void getData(final String sort) {
        disposable = io.reactivex.Observable.just(sort).map(new Function<String, ArrayList<Music>>() {
            @Override
            public ArrayList<Music> apply(String o) throws Exception { //参数:上游 返回:下游
                ArrayList<Music> musics = MediaQuery.loadMusics(App.getInstance());
                ArrayList<Music> newData = new ArrayList<>();
                for(Music music : musics){
                    try{

                        // Only the last directory name is compared, so songs in /a/Music and
                        // /b/Music both match "Music". A path with no parent makes getParentFile
                        // return null, which throws, and that song is skipped.
                        if(new File(music.url).getParentFile().getName().equals(o)){
                            newData.add(music);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                return newData;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()) //指定上游所在线程
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())//指定下游所在线程
        .subscribe(new Consumer<ArrayList<Music>>() {
            @Override
            public void accept(ArrayList<Music> musics) throws Exception {

                try{
                    updateLoadingState(false); //隐藏加载
                    setData(musics);
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable o) throws Exception {

            }
        });
    }
}
