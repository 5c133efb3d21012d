/*
 * Shows the local library as five fragment pages (songs, artists, albums, folders, song lists)
 * under a row of tab titles and an indicator, plus a bottom bar for the current track. onCreate
 * builds the views, inserts the default song list and starts ERemotePlayerService. While the
 * activity is started it listens to PlaybackManager, and its callbacks post through MainHandler to
 * update the bar's title, subtitle, cover and play/pause button. onStart first pulls the same data
 * from PlayerController, so the bar is current before any callback arrives.
 */
package com.prinerix.eq.booster.music.player;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prinerix.eq.booster.music.player.base.App;
import com.prinerix.eq.booster.music.player.base.BaseActivity;
import com.prinerix.eq.booster.music.player.b.DatabaseManager;
import com.prinerix.eq.booster.music.player.bean.Music;
import com.prinerix.eq.booster.music.player.fragment.AlbumFragment;
import com.prinerix.eq.booster.music.player.fragment.ArtistFragment;
import com.prinerix.eq.booster.music.player.fragment.BaseListFragment;
import com.prinerix.eq.booster.music.player.fragment.FolderFragment;
import com.prinerix.eq.booster.music.player.fragment.LocalMusicFragment;
import com.prinerix.eq.booster.music.player.fragment.SonglistFragment;
import com.prinerix.eq.booster.music.player.util.GlideUtil;
import com.prinerix.eq.booster.music.player.util.MainHandler;
import com.prinerix.eq.booster.music.player.player.e_player.ERemotePlayerService;
import com.prinerix.eq.booster.music.player.player.PlaybackManager;
import com.prinerix.eq.booster.music.player.player.PlayerController;
import com.prinerix.eq.booster.music.player.view.Indicator;

public class LocalMusicActivity extends BaseActivity implements PlaybackManager.PlaybackListener {

    private ViewPager viewPager;
    private Indicator indicator;
    /**
     * Created on first request by MusicPagerAdapter.getItem and then reused for the life of the
     * activity, one field per pager position 0 to 4.
     */
    private BaseListFragment pageFragment0;
    private BaseListFragment pageFragment1;
    private BaseListFragment pageFragment2;
    private BaseListFragment pageFragment3;
    private BaseListFragment pageFragment4;

    @Override
    public void onButtonBack(View v) {
        // Goes back by starting MainActivity and finishing this one, rather than by popping the
        // back stack.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_music);
        initViews();
        // Runs on every creation with the same fixed id and the localized default name, so the
        // default song list is requested each time this screen opens.
        DatabaseManager.getInstance().insertSonglist(App.getContext(), "0x0x0x0x0x0x0x0x", getString(R.string.default_songlist));
        // Started with startService rather than bound, so ERemotePlayerService outlives this activity
        // until something stops it.
        startService(new Intent(this, ERemotePlayerService.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reads the current track and state before registering, so the bar is filled even if no
        // callback fires while the screen is visible.
        refreshPlayState();
        PlaybackManager.getInstance().addListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters in onStop to mirror onStart; callbacks stop while the screen is hidden, and
        // the next onStart re-reads the state.
        PlaybackManager.getInstance().removeListener(this);
    }

    @Override
    protected void onDestroy() {
        // Both null checks guard against an onCreate that failed before initViews assigned these
        // views.
        if (null != indicator) {
            indicator.destroy();
        }
        if (null != viewPager) {
            // Dropping the adapter before super.onDestroy detaches the pager from its fragments.
            viewPager.setAdapter(null);
        }
        super.onDestroy();
    }

    /**
     * The order of these ids matches the pager positions: title i selects page i, and the
     * indicator highlights title i.
     */
    private int[] titleIds = {R.id.title_1, R.id.title_2, R.id.title_3, R.id.title_4, R.id.title_5};
    private TextView[] titleViews = new TextView[5];

    @Override
    protected void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        indicator = (Indicator) findViewById(R.id.indicator);
        for (int i = 0; i < titleIds.length; i++) {
            titleViews[i] = (TextView) findViewById(titleIds[i]);
            // Copied into a final local so each click listener keeps its own index, not the loop
            // variable.
            final int position = i;
            titleViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LocalMusicActivity.this.viewPager.setCurrentItem(position);
                }
            });
        }
        // A limit of 5 with only 5 pages keeps every page alive after the first load, so switching
        // tabs never rebuilds a list.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(new MusicPagerAdapter(getSupportFragmentManager()));
        indicator.setViewPager(viewPager);
        indicator.setListener(new Indicator.OnIndexSelectedListener() {
            @Override
            public void onIndexSelected(int index) {
                for (int i = 0; i < titleViews.length; i++) {
                    if (i == index) {
                        titleViews[i].setSelected(true);
                        titleViews[i].setTextColor(getResources().getColor(R.color.A3));
                    } else {
                        titleViews[i].setTextColor(getResources().getColor(R.color.A2));
                        titleViews[i].setSelected(false);
                    }
                }
            }
        });
        // Page 0 is the starting page, so its title is highlighted here before any index is
        // selected.
        titleViews[0].setTextColor(getResources().getColor(R.color.A3));

        cover = (ImageView) findViewById(R.id.cover);
        title = (TextView) findViewById(R.id.title);
        subtitle = (TextView) findViewById(R.id.subtitle);
        playState = (ImageView) findViewById(R.id.playState);
        playState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only asks PlayerController to toggle; the button's look changes later, when
                // onPlayStateChanged arrives.
                PlayerController.getInstance().playOrPause();
            }
        });
    }

    class MusicPagerAdapter extends FragmentPagerAdapter {

        public MusicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each case fills its cache field on the first call and returns the same fragment on
            // later calls.
            switch (position) {
                case 0:
                    return pageFragment0 = pageFragment0 == null ? new LocalMusicFragment() : pageFragment0;
                case 1:
                    return pageFragment1 = pageFragment1 == null ? new ArtistFragment() : pageFragment1;
                case 2:
                    return pageFragment2 = pageFragment2 == null ? new AlbumFragment() : pageFragment2;
                case 3:
                    return pageFragment3 = pageFragment3 == null ? new FolderFragment() : pageFragment3;
                case 4:
                    return pageFragment4 = pageFragment4 == null ? new SonglistFragment() : pageFragment4;
            }
            // Never reached while getCount returns 5, because positions run from 0 to 4.
            return null;
        }

        @Override
        public int getCount() {
            return 5;
        }
    }


    ////////////////////////////////////////////////////////////////////////////
    ///////////////////////////// 底部播放栏控制相关 ////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    public void onPlayerBar(View v) {
        // Same effect as onButtonBack: opens MainActivity and finishes this screen.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private ImageView cover;
    private TextView title;
    private TextView subtitle;
    private ImageView playState;

    public void onPlayNext(View v) {
        PlayerController.getInstance().next();
    }

    /**
     * Left empty, so the bottom bar shows no playback progress.
     */
    @Override
    public void onPlayProgressChanged(int progress, int duration) {

    }

    @Override
    public void onPlayStateChanged(final String state) {
        // View changes are posted through MainHandler rather than made inside the PlaybackManager
        // callback.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the exact string "_music_playing_" selects the button; every other
                    // state shows it as not playing.
                    if (state.equals("_music_playing_")) {
                        if (playState != null) playState.setSelected(true);
                    } else {
                        if (playState != null) playState.setSelected(false);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onPlayingMusicChanged(final Music music) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The field is set inside the posted task, so it changes only when the bar is
                    // redrawn.
                    currentMusic = music;
                    refreshMusicInfo();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onAudioSessionIdChanged(int id) {

    }

    private Music currentMusic;

    /**
     * Called from onStart; unlike the callbacks it touches playState directly, so it relies on
     * initViews having run in onCreate.
     */
    private void refreshPlayState() {
        currentMusic = PlayerController.getInstance().getCurrentMusic();
        refreshMusicInfo();
        if (PlayerController.getInstance().getPlayState().equals("_music_playing_")) {
            playState.setSelected(true);
        } else {
            playState.setSelected(false);
        }
    }

    private void refreshMusicInfo() throws NullPointerException {
        // A null track leaves the previous title, subtitle and cover in place; the cover falls
        // back to the bottom_cover image.
        if (currentMusic != null) {
            title.setText(currentMusic.title);
            subtitle.setText(currentMusic.author);
            GlideUtil.loadImage(cover.getContext(), cover, currentMusic.pic, R.mipmap.bottom_cover);
        }
    }
}
