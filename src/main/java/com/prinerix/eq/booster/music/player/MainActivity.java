/*
 * Drives the main player screen. It mirrors PlayerController's current track, play state, progress
 * and audio session in its views, and sends button taps back to PlayerController, PrefUtils and
 * DatabaseManager. PlaybackManager pushes changes through the PlaybackListener methods, which post
 * their view updates through MainHandler. The activity registers itself in onStart and onResume
 * and unregisters in onPause and onStop. A horizontal swipe switches between a visualizer page,
 * fed by one android Visualizer per audio session cached in visualizerMap, and a cover page. A
 * search mode, tracked by string tags on the menu and search buttons, runs MediaQuery on an RxJava
 * io thread and lists the results in a RecyclerView whose adapter is built once and then reused.
 */
package com.prinerix.eq.booster.music.player;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinerix.eq.booster.music.player.a.BaseListAdapter;
import com.prinerix.eq.booster.music.player.a.ItemActionListener;
import com.prinerix.eq.booster.music.player.a.MusicAdapter;
import com.prinerix.eq.booster.music.player.b.DatabaseManager;
import com.prinerix.eq.booster.music.player.base.App;
import com.prinerix.eq.booster.music.player.base.BaseActivity;
import com.prinerix.eq.booster.music.player.bean.Music;
import com.prinerix.eq.booster.music.player.bean.Songlist;
import com.prinerix.eq.booster.music.player.util.DisplayUtil;
import com.prinerix.eq.booster.music.player.util.GlideUtil;
import com.prinerix.eq.booster.music.player.util.MainHandler;
import com.prinerix.eq.booster.music.player.util.MediaQuery;
import com.prinerix.eq.booster.music.player.util.PrefUtils;
import com.prinerix.eq.booster.music.player.util.ShareUtils;
import com.prinerix.eq.booster.music.player.util.SleepTimer;
import com.prinerix.eq.booster.music.player.util.event.FavoriteEventBus;
import com.prinerix.eq.booster.music.player.util.menu.MusicItemMenu;
import com.prinerix.eq.booster.music.player.util.media.MediaScanner;
import com.prinerix.eq.booster.music.player.dialog.CreateFolder;
import com.prinerix.eq.booster.music.player.dialog.RenameDialog;
import com.prinerix.eq.booster.music.player.dialog.ParseDialog;
import com.prinerix.eq.booster.music.player.dialog.PlayinglistDialog;
import com.prinerix.eq.booster.music.player.dialog.SelectionCallback;
import com.prinerix.eq.booster.music.player.dialog.SonglistSelectDialog;
import com.prinerix.eq.booster.music.player.player.PlaybackManager;
import com.prinerix.eq.booster.music.player.player.PlayerController;
import com.prinerix.eq.booster.music.player.view.visualizer.VisualizerView;
import com.prinerix.eq.booster.music.player.view.visualizer.renderer.FftRenderer;
import com.prinerix.eq.booster.music.player.view.visualizer.renderer.WaveRenderer;
import com.google.android.material.navigation.NavigationView;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementing OnDataCaptureListener lets the activity be passed to VisualizerView.setVisualizer
 * as the capture callback. Implementing PlaybackListener lets PlaybackManager push track, state,
 * progress and session changes to it.
 */
public class MainActivity extends BaseActivity implements Visualizer.OnDataCaptureListener, PlaybackManager.PlaybackListener {

    private ImageView backgroundLayer;//背景层
    private ImageView waveBackground;//波浪背景
    private VisualizerView visualizerView;//音频可视化视图
    private LinearLayout switchingLayout;//左右滑动切换视图
    private View shadowView;//搜索时的阴影遮罩
    private ImageView favoriteButton;//收藏按钮
    private DrawerLayout drawerLayout;//侧滑主视图
    private NavigationView navigationView;//侧滑菜单
    private TextView currentProgressView;//当前进度
    private TextView totalLengthView;//总进度
    private SeekBar seekBar;//进度条
    private TextView titleView;//音乐名称
    private TextView subtitleView;//作者
    private ImageView playingStateView;//正在播放音乐状态视图
    private ImageView playStateView;//暂停播放切换
    private ImageView playModeView;//播放模式切换按钮
    private ImageView pageCoverView;//音乐封面
    private ImageView blurBackgroundView;//模糊背景
    private RecyclerView searchRecycler;//搜索结果列表视图
    private FrameLayout loadingLayout;//载入视图
    private LinearLayout leftScrollLayout;//左滑布局
    private LinearLayout rightScrollLayout;//右滑布局
    private TextView timerStateView;//定时器时间
    private TextView fadeStateView;//淡化状态视图
    private ImageView lockSwitch;//锁屏开启关闭按钮
    private ImageView pageCoverBackground;//音乐界面的背景
    private TextView pageTitle;//界面标题
    private EditText searchText;//搜索文本框
    private ImageView searchButton;//搜索按钮
    private ImageView menuButton;//侧滑菜单按钮

    private Music currentMusic = null; //当前音乐
    /**
     * Horizontal touch positions, in whole pixels, stored on ACTION_DOWN and ACTION_UP by the
     * switchingLayout touch listener. Only which one is larger matters, not the distance between
     * them.
     */
    private int touchDownX = 0;
    private int touchUpX = 0;
    private boolean pendingFlag = false;

    private Visualizer currentVisualizer = null; //Visualizer可视化对象，用绘制高低音频声音波形
    private Map<Integer, Visualizer> visualizerMap = new HashMap<>(); //Visualizer可视化对象集合管理

    /**
     * The subscription of a search that may still be running. search disposes it before starting
     * another, cancelSearch disposes it and sets it to null, and exitSearchMode disposes it.
     */
    private io.reactivex.disposables.Disposable searchDisposable = null;
    /**
     * Built from the first result set by showSearchResults and reused for later searches.
     * exitSearchMode releases it and sets it back to null, so the next search mode builds a new
     * one.
     */
    private BaseListAdapter searchAdapter = null;

    /**
     * 播放模式切换
     *
     * @param view
     */
    public void onPlayMode(View view) {
        // The three modes rotate cycle → random → single → cycle. The icon shows the new mode, and
        // the same string goes to PrefUtils and PlayerController so the stored pref and the player
        // agree. With nothing stored the default is cycle, so the first tap switches to random. A
        // stored value other than these three leaves everything unchanged.
        String playMode = PrefUtils.getStringPref(this, "_music_mode_", "_music_mode_cycle_");
        if (playMode.equals("_music_mode_cycle_")) {
            playModeView.setImageResource(R.drawable.ic_playmode_random);
            PrefUtils.savePreference(this, "_music_mode_", "_music_mode_random_");
            PlayerController.getInstance().setPlayMode("_music_mode_random_");
        } else if (playMode.equals("_music_mode_single_")) {
            playModeView.setImageResource(R.drawable.ic_playmode_cycle);
            PrefUtils.savePreference(this, "_music_mode_", "_music_mode_cycle_");
            PlayerController.getInstance().setPlayMode("_music_mode_cycle_");
        } else if (playMode.equals("_music_mode_random_")) {
            playModeView.setImageResource(R.drawable.ic_playmode_single);
            PrefUtils.savePreference(this, "_music_mode_", "_music_mode_single_");
            PlayerController.getInstance().setPlayMode("_music_mode_single_");
        }
    }

    /**
     * 播放暂停切换
     *
     * @param view
     */
    public void onplayState(View view) {
        // The play button icon is not changed here. onPlayStateChanged or syncPlaybackState sets
        // it from the player's state.
        PlayerController.getInstance().playOrPause();
    }

    /**
     * 播放列表
     *
     * @param view
     */
    public void onPlaylist(View view) {
        startActivity(new Intent(this, LocalMusicActivity.class));
    }

    /**
     * 均衡器
     *
     * @param view
     */
    public void onEqualizer(View view) {
        startActivity(new Intent(MainActivity.this, EqualizerActivity.class));
    }

    public void onCreateFolder(View view) {
        // Does nothing while no track is known, because the dismiss handler calls
        // isCurrentFavorite, which reads currentMusic.id.
        if (currentMusic!=null) {
            CreateFolder createFolder = new CreateFolder(this);
            // After the dialog closes, the button reads membership from the database again, so it
            // matches whatever the dialog left behind.
            createFolder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (isCurrentFavorite()) {
                        favoriteButton.setSelected(true);
                    } else {
                        favoriteButton.setSelected(false);
                    }
                }
            });
            createFolder.show();
        }
    }

    /**
     * 音乐效果
     *
     * @param view
     */
    public void onMusicEffect(View view) {
        startActivity(new Intent(this, EqualizerActivity.class));
        // Passing 0 as the exit animation gives this activity no exit animation, while
        // EqualizerActivity enters with popup_window_enter.
        overridePendingTransition(R.anim.popup_window_enter, 0);
    }

    /**
     * 设置
     *
     * @param v
     */
    public void OnSettings(View v) {
        startActivity(new Intent(MainActivity.this, SettingsActivity.class));
    }

    /**
     * 锁屏控制
     *
     * @param view
     */
    public void onLockScreen(View view) {
        // The default is true, as in setupNavigationHeader. The pref is flipped and the switch's
        // selected state is set to the new value. For example, a stored true becomes false and the
        // switch is deselected.
        boolean isOpen = PrefUtils.getBooleanPref(this, "_key_lock_screen_", true);
        if (isOpen) {
            view.setSelected(false);
            PrefUtils.savePreference(this, "_key_lock_screen_", false);
        } else {
            view.setSelected(true);
            PrefUtils.savePreference(this, "_key_lock_screen_", true);
        }
    }

    /**
     * 定时器
     *
     * @param view
     */
    public void onTimer(View view) {
        startActivity(new Intent(this, TimerActivity.class));
    }

    /**
     * 评价
     *
     * @param view
     */
    public void onRate(View view) {
        new ParseDialog(this).show();
    }

    /**
     * 分享
     *
     * @param view
     */
    public void onShare(View view) {
        if (currentMusic!=null) {
            ShareUtils.shareApp(App.getContext(), currentMusic);
        }
    }

    /**
     * 收藏
     *
     * @param view
     */
    public void onFavorite(View view) {
        // Toggles the current track in the list with id 0x0x0x0x0x0x0x0x, the id isCurrentFavorite
        // checks. The button's selected state changes before the database write. FavoriteEventBus
        // is notified after either write so its listeners can reload.
        if (currentMusic!=null) {
            if (isCurrentFavorite()) {
                favoriteButton.setSelected(false);
                DatabaseManager.getInstance().deleteMusic(App.getContext(), "0x0x0x0x0x0x0x0x", currentMusic.id);
                FavoriteEventBus.getInstance().notifyChanged();
            } else {
                favoriteButton.setSelected(true);
                DatabaseManager.getInstance().insertMusic(App.getContext(), "0x0x0x0x0x0x0x0x", currentMusic);
                FavoriteEventBus.getInstance().notifyChanged();
            }
        }
    }

    /**
     * 打开或者关闭侧滑菜单
     *
     * @param view
     */
    public void onMenu(View view) {
        // The tag holds the mode, not the icon. enterSearchMode sets it to search (back arrow),
        // and initViews and exitSearchMode set it to menu.
        if (menuButton.getTag().equals("search")) {
            exitSearchMode();//从搜索模式中退出
        } else {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else {
                drawerLayout.openDrawer(Gravity.START);
            }
        }
    }

    /**
     * 搜索按钮
     *
     * @param view
     */
    public void onSearch(View view) {
        // Search button tags: menu means search mode is off, search means it is on with an empty
        // box, and search_close means the box has text. With search, a tap does nothing, and
        // typing changes the tag through searchWatcher. With search_close, cancelSearch clears the
        // box, and its setText("") makes the watcher set the tag back to search.
        if (searchButton.getTag().equals("menu")) {
            shadowView.setVisibility(View.VISIBLE);
            enterSearchMode();//从非搜索模式进入
            searchText.setText("");//数据清空
        } else if (searchButton.getTag().equals("search_close")) {
            cancelSearch();//关闭搜索
        } else if (searchButton.getTag().equals("search")) {
        }
    }

    /**
     * 播放上一首
     *
     * @param view
     */
    public void onPrevious(View view) {
        // currentMusic is read right after previous() so the favorite button matches the new track
        // without waiting for onPlayingMusicChanged. If the controller has no track, the button
        // keeps its old state.
        PlayerController.getInstance().previous();
        currentMusic = PlayerController.getInstance().getCurrentMusic();
        if (currentMusic != null) {
            if (isCurrentFavorite()) {
                favoriteButton.setSelected(true);
            } else {
                favoriteButton.setSelected(false);
            }
        }
    }

    /**
     * 播放下一首
     *
     * @param view
     */
    public void onNext(View view) {
        // Same follow-up as onPrevious: the favorite button is synced to the track next() leaves
        // current, or left alone if there is none.
        PlayerController.getInstance().next();
        currentMusic = PlayerController.getInstance().getCurrentMusic();
        if (currentMusic != null) {
            if (isCurrentFavorite()) {
                favoriteButton.setSelected(true);
            } else {
                favoriteButton.setSelected(false);
            }
        }
    }

    public void onVisualizer(View view) {
        startActivity(new Intent(MainActivity.this, VisualizerActivity.class));
    }

    /**
     * 播放列表
     *
     * @param view
     */
    public void onPlayingList(View view) {
        new PlayinglistDialog(this).show();
    }

    /**
     * 按应用运行次数显示评分对话框
     */
    private void showFirstRunDialogs() {
        //第一次启动不显示评分对话框。
        boolean isFirstRun = PrefUtils.getBooleanPref(this, "parse_1", true);
        // Counted per onCreate call. The first call only clears parse_1. The second clears parse_2
        // and shows ParseDialog. From the third call on, both flags are false, so nothing is
        // shown.
        if (isFirstRun) {
            PrefUtils.savePreference(this, "parse_1", false);//第一次运行后将置为false
        } else {
            boolean isSecondRun = PrefUtils.getBooleanPref(this, "parse_2", true);
            //显示评分对话框第二次运行应用程序。
            if (isSecondRun) {
                PrefUtils.savePreference(this, "parse_2", false);//第二次运行后将置为false
                new ParseDialog(this).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In search mode, Back leaves search mode instead of closing the activity. The null check
        // covers a Back press before initViews has set the button.
        if (menuButton != null && menuButton.getTag().equals("search")) {
            exitSearchMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initViews must run before setupNavigationHeader and showFirstRunDialogs.
        // setupNavigationHeader fills timerStateView and fadeStateView, which updateTimerText and
        // updateFadeText in onStart depend on.
        initViews();
        setupNavigationHeader();
        showFirstRunDialogs();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // syncPlaybackState reads the track and play state straight from PlayerController, so
        // changes made while this activity was not listening show up. The favorite state is only
        // checked for a track with an id, because isCurrentFavorite queries by it.
        syncPlaybackState();
        PlaybackManager.getInstance().addListener(this);
        refreshPlayModeIcon();
        updateTimerText();
        updateFadeText();
        Log.e("skjfh", "enter-==onstart");
        if (currentMusic!=null && currentMusic.id!=null) {
            if (isCurrentFavorite()) {
                favoriteButton.setSelected(true);
            } else {
                favoriteButton.setSelected(false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Once paused, the activity stops getting progress and state callbacks. onResume or
        // onStart registers it again.
        PlaybackManager.getInstance().removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlaybackManager.getInstance().addListener(this);
        // The Visualizer needs RECORD_AUDIO, so it is attached only when the permission is held.
        // Otherwise the permission is requested with request code 1, and nothing is attached on
        // this pass.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            try {
                attachVisualizer(PlayerController.getInstance().getAudioSessionId());
                visualizerView.setStopped(false);
            } catch (RuntimeException e) {
                finish();//关闭当前窗口返回上一页
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
        // attachVisualizer ends in resetVisualizer, which makes visualizerView visible. So the
        // view is hidden again when the cover page is the one showing.
        if (rightScrollLayout.getVisibility()==View.VISIBLE) {
            visualizerView.setVisibility(View.GONE);
        }

        Log.e("skjfh", "enter-==onresume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        PlaybackManager.getInstance().removeListener(this);
        // Pairs with setStopped(false) in onResume, so the view is stopped whenever the activity
        // is not visible.
        visualizerView.setStopped(true);
    }

    @Override
    protected void onDestroy() {
        // Leaving search mode first disposes any running search and releases the search adapter.
        if (menuButton != null && menuButton.getTag().equals("search")) {
            exitSearchMode();
        }
        if (visualizerView != null) {
            visualizerView.clearRenderers();
            visualizerView.release();
        }
        if (navigationView != null) {
            navigationView.removeAllViews();
        }
        // Each cached Visualizer, one per audio session attached while this activity lived, is
        // released. The map is then cleared and dropped.
        if (visualizerMap != null) {
            for (Visualizer visualizer : visualizerMap.values()) {
                visualizer.release();
            }
            visualizerMap.clear();
            visualizerMap = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        backgroundLayer = (ImageView) findViewById(R.id.background_layer);
        waveBackground = (ImageView) findViewById(R.id.wave_background);
        visualizerView = (VisualizerView) findViewById(R.id.visualizerView);
        switchingLayout = (LinearLayout) findViewById(R.id.Switchinglayout);
        shadowView = findViewById(R.id.shadow);
        favoriteButton = (ImageView) findViewById(R.id.ic_love);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        navigationView = (NavigationView) findViewById(R.id.navigation);
        currentProgressView = (TextView) findViewById(R.id.currentProgress);
        totalLengthView = (TextView) findViewById(R.id.totalLength);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        playingStateView = (ImageView) findViewById(R.id.playingState);
        playStateView = (ImageView) findViewById(R.id.playState);
        playModeView = (ImageView) findViewById(R.id.playMode);
        pageCoverView = (ImageView) findViewById(R.id.pageCover);
        pageCoverBackground= (ImageView) findViewById(R.id.pageCover_background);
        blurBackgroundView = (ImageView) findViewById(R.id.blurBackground);
        searchRecycler = (RecyclerView) findViewById(R.id.searchRecycler);
        loadingLayout = (FrameLayout) findViewById(R.id.loadingLayout);
        // The loading overlay starts hidden. setLoading shows it only while a search runs.
        loadingLayout.setVisibility(View.GONE);
        leftScrollLayout= (LinearLayout) findViewById(R.id.left_scroll);
        rightScrollLayout= (LinearLayout) findViewById(R.id.right_scroll);
        menuButton =(ImageView)findViewById(R.id.menu);
        // The string tags set here are the state that onMenu, onSearch and onBackPressed read.
        // Both buttons start in menu, meaning not searching.
        menuButton.setTag("menu");
        pageTitle = (TextView) findViewById(R.id.pageTitle);
        searchText = (EditText) findViewById(R.id.searchText);
        searchButton = (ImageView) findViewById(R.id.search);
        searchButton.setTag("menu");

        // Tapping the shadow outside the results leaves search mode.
        shadowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitSearchMode();
                shadowView.setVisibility(View.GONE);
            }
        });

        //左右滑动监听
        switchingLayout.setOnTouchListener(new View.OnTouchListener() {
            //组件被触碰时调用此方法
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true, including on ACTION_DOWN, tells Android the gesture is handled.
                // That is what makes the ACTION_UP of the same gesture reach this listener.
                switch (event.getAction()) {
                    //用户按下事件
                    case MotionEvent.ACTION_DOWN:
                        //将按下时的坐标存储
                        touchDownX = (int) event.getX();
                        //在控制台输出x的值
                        Log.e("qweew", "x=" + touchDownX);
                        break;

                    //用户抬起事件
                    case MotionEvent.ACTION_UP:
                        //将抬起时的坐标存储
                        touchUpX = (int) event.getX();

                        //在控制台输出x的值
                        Log.e("qweew", "latx=" + touchDownX + "x=" + touchUpX);

                        //根据按下的坐标和抬起的坐标的位置来判断手势
                        //如果按下的 x 坐标小于抬起的 x 坐标则从左往右滑
                        //如果按下的 x 坐标等于抬起的 x 坐标则为点击事件
                        //否则从右往左滑

                        if (touchDownX == touchUpX) {

                        } else if (touchDownX < touchUpX) {
                            // A left-to-right swipe, e.g. down at x=100 and up at x=400, shows the
                            // visualizer page with its background layers and hides the cover.
                            // Equal x values, a tap, change nothing.
                            leftScrollLayout.setVisibility(View.VISIBLE);
                            pageCoverView.setVisibility(View.GONE);
                            pageCoverBackground.setVisibility(View.GONE);
                            rightScrollLayout.setVisibility(View.GONE);
                            visualizerView.setVisibility(View.VISIBLE);
                            backgroundLayer.setVisibility(View.VISIBLE);
                            waveBackground.setVisibility(View.VISIBLE);
                            // The session may have changed while the cover page showed.
                            attachVisualizer(PlayerController.getInstance().getAudioSessionId());
                        } else {
                            // A right-to-left swipe, e.g. down at x=400 and up at x=100, shows the
                            // cover page and hides the visualizer layers. No Visualizer is
                            // detached here; only the view is hidden.
                            leftScrollLayout.setVisibility(View.GONE);
                            rightScrollLayout.setVisibility(View.VISIBLE);
                            pageCoverView.setVisibility(View.VISIBLE);
                            visualizerView.setVisibility(View.GONE);
                            backgroundLayer.setVisibility(View.GONE);
                            waveBackground.setVisibility(View.GONE);
                            pageCoverBackground.setVisibility(View.VISIBLE);
                        }
                        break;

                    default:
                        break;
                }

                //返回 true 表示已经处理
                return true;
            }
        });

        //拖动进度条
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only while playing, which is when playStateView is selected. While paused,
                // the released position is not sent to the player. Progress uses the same units as
                // onPlayProgressChanged, which sets both max and progress.
                if (playStateView != null && playStateView.isSelected()) {
                    PlayerController.getInstance().seekTo(seekBar.getProgress());
                }
            }
        });
    }

    private void setupRenderers(VisualizerView visualizerView) {
        try {
            Paint linePaint;
            /** 第一个参数为画笔 */
            linePaint = new Paint();//创建画笔
            linePaint.setStrokeWidth(DisplayUtil.dpToPx(this, 1));//设置画笔的宽度  dp转换为px
            linePaint.setAntiAlias(true);//设置抗锯齿
            linePaint.setColor(Color.argb(255, 222, 92, 143));

            visualizerView.addRenderer(new WaveRenderer(linePaint, true));
            int divisions = 32;
            /** 第一个参数为画笔 */
            linePaint = new Paint();//创建画笔
            linePaint.setStrokeWidth(DisplayUtil.dpToPx(this, 3));//设置画笔的宽度  dp转换为px
            linePaint.setAntiAlias(true);//设置抗锯齿
            linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
            linePaint.setColor(Color.argb(255, 222, 92, 143));
            visualizerView.addRenderer(new FftRenderer(linePaint, divisions, true));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the Visualizer for this audio session in visualizerMap, and creates and caches one
     * on first use, so returning to a session reuses its object. Either way the Visualizer is
     * bound to visualizerView with this activity as capture listener, and the renderers are
     * rebuilt. A RuntimeException, such as the Visualizer constructor failing, is printed and
     * leaves the previous currentVisualizer in place.
     */
    private void attachVisualizer(int id) {
        try {
            //PlayerController.getInstance().getAudioSessionId():MediaPlayer实例的音频session id。
            if (visualizerMap.containsKey(id)) {
                currentVisualizer = visualizerMap.get(id);
                visualizerView.setVisualizer(currentVisualizer, this);
            } else {
                //Visualizer一个非常有用的音频框架。它提供了用于捕获一个音频播放输出波形和FFT数据。 这个框架提供了Visualizer.OnDataCaptureListener接口捕获波形和FFT数据的变化。
                currentVisualizer = new Visualizer(id);//创建Visualizer实例
                visualizerView.setVisualizer(currentVisualizer, this);
                visualizerMap.put(id, currentVisualizer);
            }
            resetVisualizer();//可视化对象重置
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void resetVisualizer() {
        // Renderers are cleared before being added again, so repeated attaches don't stack
        // duplicates. This also makes the view visible, which callers on the cover page undo.
        visualizerView.clearRenderers();
        visualizerView.setVisibility(View.VISIBLE);
        setupRenderers(visualizerView);
    }

    private void setupNavigationHeader() {
        // The drawer header is inflated with attachToRoot false and added through addHeaderView.
        // timerStateView, fadeStateView and lockSwitch are only set after this runs.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_navigation_view, navigationView, false);
        navigationView.addHeaderView(view);
        timerStateView = (TextView) view.findViewById(R.id.timerState);
        fadeStateView = (TextView) view.findViewById(R.id.fadeState);
        lockSwitch = (ImageView) view.findViewById(R.id.lock_switch);

        // The lock switch is selected when the pref is true or unset. When the pref is false,
        // nothing here changes the switch's selected state.
        if (PrefUtils.getBooleanPref(this, "_key_lock_screen_", true)) {
            lockSwitch.setSelected(true);
        }

        TextView nav_header = (TextView) view.findViewById(R.id.nav_header);
        // createFromAsset throws a RuntimeException if the font file is not in assets.
        nav_header.setTypeface(Typeface.createFromAsset(getAssets(), "BrushScriptStd.otf"));
    }

    private void refreshPlayModeIcon() {
        // Reads the same three mode strings as onPlayMode but only shows the stored mode, without
        // rotating it. It runs from onStart so the icon matches the pref each time the screen
        // returns.
        String playMode = PrefUtils.getStringPref(this, "_music_mode_", "_music_mode_cycle_");
        if (playMode.equals("_music_mode_cycle_")) {
            playModeView.setImageResource(R.drawable.ic_playmode_cycle);
        } else if (playMode.equals("_music_mode_single_")) {
            playModeView.setImageResource(R.drawable.ic_playmode_single);
        } else if (playMode.equals("_music_mode_random_")) {
            playModeView.setImageResource(R.drawable.ic_playmode_random);
        }
    }

    private void syncPlaybackState() {
        currentMusic = PlayerController.getInstance().getCurrentMusic();
        updateCurrentMusicInfo();
        // playingStateView's drawable must be an AnimationDrawable or the cast throws. Any state
        // other than _music_playing_ counts as not playing and stops the animation.
        if (PlayerController.getInstance().getPlayState().equals("_music_playing_")) {
            playStateView.setSelected(true);
            ((AnimationDrawable) playingStateView.getDrawable()).start();
        } else {
            playStateView.setSelected(false);
            ((AnimationDrawable) playingStateView.getDrawable()).stop();
        }
    }

    private void updateCurrentMusicInfo() throws NullPointerException {
        // With no track, the title, subtitle and cover keep their previous content. The cover
        // comes from currentMusic.pic through GlideUtil, with ic_cover_music passed as its
        // resource.
        if (currentMusic != null) {
            titleView.setText(currentMusic.title);
            subtitleView.setText(currentMusic.author);
            GlideUtil.loadRoundedImage(pageCoverView.getContext(), pageCoverView, currentMusic.pic, R.mipmap.ic_cover_music);
        }
    }

    @Override
    public void onPlayProgressChanged(final int progress, final int duration) {
        // Views are only touched inside the Runnable posted through MainHandler, not on the
        // caller's thread. Max is set before progress because SeekBar clamps progress to the
        // current max. With an old max of 100, setting progress 150000 first would store 100.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (seekBar != null) {
                    seekBar.setMax(duration);
                    seekBar.setProgress(progress);
                }
                if (totalLengthView != null) {
                    totalLengthView.setText(ShareUtils.formatTime(duration));
                }
                if (currentProgressView != null) {
                    currentProgressView.setText(ShareUtils.formatTime(progress));
                }
            }
        });
    }

    @Override
    public void onPlayStateChanged(final String state) {
        // Does for a pushed state what syncPlaybackState does on start. The catch covers a
        // NullPointerException from playingStateView or its drawable.
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (state.equals("_music_playing_")) {
                        if (playStateView != null) {
                            playStateView.setSelected(true);
                        }
                        ((AnimationDrawable) playingStateView.getDrawable()).start();
                    } else {
                        if (playStateView != null) {
                            playStateView.setSelected(false);
                        }
                        ((AnimationDrawable) playingStateView.getDrawable()).stop();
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
                    // Stored here so the favorite and share actions work on the new track, and the
                    // favorite button shows its state.
                    currentMusic = music;
                    updateCurrentMusicInfo();
                    // isCurrentFavorite is only called for a track with an id, because it queries
                    // by currentMusic.id. Otherwise the button keeps its last state.
                    if (currentMusic != null && currentMusic.id != null) {
                        favoriteButton.setSelected(isCurrentFavorite());
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onAudioSessionIdChanged(final int sessionId) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // A new session is attached only while the visualizer page is showing. On the
                // cover page the view is only hidden, and the swipe back attaches whatever session
                // is current then.
                if (leftScrollLayout.getVisibility() == View.VISIBLE) {
                    attachVisualizer(sessionId);
                }else{
                    visualizerView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void updateTimerText() {
        // The remaining time is divided by 60 and by 1000 with integer division, giving whole
        // minutes: 150000 ms gives 2. Anything under a minute, such as 59000, gives 0 and shows
        // not_open.
        int time = (int) (SleepTimer.getInstance().getRemainingTime() / 60L / 1000L);
        if (time == 0) {
            timerStateView.setText(R.string.not_open);
        } else {
            timerStateView.setText(String.format(getString(R.string.time_lock_preview), time));
        }
    }

    private void updateFadeText() {
        // The drawer shows the fade length saved by FadeActivity, as Settings does.
        int time = PrefUtils.getIntPref(this, "_key_music_fade_duration_", 0);
        // Integer division truncates, so a stored 2500 shows 2. Zero, a negative value, or no
        // stored value (default 0) shows not_open.
        if (time <= 0) {
            fadeStateView.setText(R.string.not_open);
        } else {
            fadeStateView.setText(String.format(getString(R.string.fade_time), time / 1000));
        }
    }

    private void enterSearchMode() {
        // Switches both button tags and icons to search mode. The editor action listener is set
        // again on each entry. searchWatcher is added here and removed in exitSearchMode, so it
        // only runs in search mode.
        shadowView.setVisibility(View.VISIBLE);
        menuButton.setTag("search");
        menuButton.setImageResource(R.mipmap.back);
        searchButton.setTag("search");
        searchButton.setImageResource(R.mipmap.close);
        pageTitle.setVisibility(View.GONE);
        searchText.setVisibility(View.VISIBLE);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEND) {
                    // Any of the five IME actions runs a search on the lower-cased, trimmed text.
                    // Blank input, such as three spaces, is consumed with true but starts no
                    // search. Other actions return false and get the default handling.
                    String keywords = searchText.getText().toString().toLowerCase().trim();
                    if (keywords.length() == 0) {
                        return true;
                    }
                    search(keywords);
                    return true;
                }
                return false;
            }
        });
        searchText.addTextChangedListener(searchWatcher);
    }

    private void exitSearchMode() {
        // Undoes enterSearchMode and clears the results. The running search is disposed and the
        // recycler loses its adapter. The adapter is released and set to null, so the next search
        // builds a fresh one. searchWatcher is removed before setText(""), so clearing the box
        // does not fire it.
        shadowView.setVisibility(View.GONE);
        menuButton.setTag("menu");
        menuButton.setImageResource(R.drawable.ic_menu);
        searchButton.setTag("menu");
        searchButton.setImageResource(R.drawable.ic_search);
        pageTitle.setVisibility(View.VISIBLE);
        searchText.setVisibility(View.GONE);
        searchRecycler.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        searchRecycler.setAdapter(null);
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        searchText.removeTextChangedListener(searchWatcher);
        searchText.setText("");
        if (searchAdapter != null) {
            searchAdapter.release();
            searchAdapter = null;
        }
    }

    private void cancelSearch() {
        // Unlike exitSearchMode, this stays in search mode. It stops a running search, hides the
        // loading view and empties the box, which through searchWatcher sets the search button tag
        // back to search. Results already shown stay on screen.
        if (searchDisposable != null) {
            if (!searchDisposable.isDisposed()) {
                searchDisposable.dispose();
            }
            searchDisposable = null;
        }
        setLoading(false);
        searchText.setText("");
    }

    private void setLoading(boolean loading) {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    private void search(String keywords) {
        // The loading view stays up until results or an error arrive. A search still running is
        // disposed, so its results cannot replace the new ones.
        setLoading(true);
        // Observable.just hands the keywords to the map step. subscribeOn moves the MediaQuery
        // call to an io thread, and observeOn brings the result or error back to the Android main
        // thread for the view changes.
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        searchDisposable = io.reactivex.Observable.just(keywords)
                .map(new io.reactivex.functions.Function<String, ArrayList<Music>>() {
                    @Override
                    public ArrayList<Music> apply(String name) throws Exception {
                        return MediaQuery.searchMusics(App.getContext(), name);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<Music>>() {
                    @Override
                    public void accept(ArrayList<Music> musics) throws Exception {
                        try {
                            setLoading(false);
                            showSearchResults(musics);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        setLoading(false);
                    }
                });
    }

    private boolean isCurrentFavorite() {
        // Needs a non-null currentMusic, so callers check it first. Membership is read from
        // DatabaseManager under the same list id that onFavorite writes to.
        return DatabaseManager.getInstance().containsMusic(this, "0x0x0x0x0x0x0x0x", currentMusic.id);
    }

    private void showSearchResults(final ArrayList<Music> musics) {
        if (searchRecycler != null) {
            searchRecycler.setVisibility(View.VISIBLE);
        }
        // The first search creates the adapter and its listener. Later searches only swap the data
        // through setData.
        if (searchAdapter == null) {
            searchAdapter = new MusicAdapter(musics);
            searchAdapter.setOnItemClickListener(new ItemActionListener<Music>() {
                @Override
                public void onItemClick(Music music, int position) {
                    // Plays the tapped row: the list this listener was created with becomes the
                    // playlist, and playback starts at the row's position.
                    PlayerController.getInstance().setPlaylist(musics);
                    PlayerController.getInstance().playAt(position);
                }

                @Override
                public void onMoreClick(final Music music, final int position, View anchor) {
                    // The overflow menu acts on the music and position of the row whose more
                    // button was tapped, captured when the menu opens.
                    new MusicItemMenu().init(anchor.getContext()).setListener(new MusicItemMenu.MusicItemMenuListener() {
                        @Override
                        public void onPlay() {
                            PlayerController.getInstance().setPlaylist(musics);
                            PlayerController.getInstance().playAt(position);
                        }

                        @Override
                        public void onPlayNext() {
                            PlayerController.getInstance().playNext(music);
                        }

                        @Override
                        public void onAddToQueue() {
                            PlayerController.getInstance().addToQueue(music);
                        }

                        @Override
                        public void onAddToPlaylist() {
                            new SonglistSelectDialog(MainActivity.this).setListener(new SelectionCallback<Songlist>() {
                                @Override
                                public void onResult(Songlist songlist) {
                                    // The track is inserted into the chosen songlist by that
                                    // list's id, then FavoriteEventBus listeners are notified.
                                    DatabaseManager.getInstance().insertMusic(App.getContext(), songlist.id, music);
                                    Log.e("ansdjkand", "songlist.id=" + songlist.id);
                                    FavoriteEventBus.getInstance().notifyChanged();
                                }

                                @Override
                                public void onAction() {
                                    // The select dialog's onAction opens RenameDialog to name a
                                    // new songlist. A null or empty name only shows
                                    // playlist_not_null. A valid name is stored under an id from
                                    // ShareUtils.randomString, and the track is not inserted into
                                    // it here.
                                    new RenameDialog(MainActivity.this).setListener(new SelectionCallback<String>() {
                                        @Override
                                        public void onResult(String s) {
                                            if (s==null) {
                                                toast(R.string.playlist_not_null);
                                                return;
                                            }
                                            if (s.length()==0) {
                                                toast(R.string.playlist_not_null);
                                                return;
                                            }
                                            DatabaseManager.getInstance().insertSonglist(App.getContext(), ShareUtils.randomString(), s);
                                            FavoriteEventBus.getInstance().notifyChanged();
                                        }

                                        @Override
                                        public void onAction() {

                                        }
                                    }).show();
                                }
                            }).show();
                        }

                        @Override
                        public void onShare() {
                            ShareUtils.shareApp(App.getContext(), music);
                        }

                        @Override
                        public void onDelete() {
                            try {
                                // The row is removed only if the file is gone after delete(). Then
                                // the list entry and adapter row are removed, and MediaScanner is
                                // asked to scan the now-missing path. Any exception is printed and
                                // leaves the list unchanged from that point on.
                                File file = new File(music.url);
                                file.delete();
                                if (file.exists()) {
                                    return;
                                }
                                musics.remove(music);
                                searchAdapter.notifyItemRemoved(position);
                                MediaScanner.getInstance().scanFile(App.getContext(), new String[]{music.url}, null, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).show(anchor);
                }
            });
            LinearLayoutManager manager = new LinearLayoutManager(this);
            searchRecycler.setLayoutManager(manager);
            searchRecycler.setAdapter(searchAdapter);
        } else {
            searchAdapter.setData(musics);
        }
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Sets the search button tag while in search mode: empty text gives search, and any
            // other text gives search_close. onSearch reads the tag to decide whether a tap clears
            // the box.
            String text = s.toString();
            if (text==null) {
                searchButton.setTag("search");
                return;
            }

            if (text.length()==0) {
                searchButton.setTag("search");
                return;
            }

            searchButton.setTag("search_close");
        }
    };

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
        // Called with waveform bytes by the Visualizer that attachVisualizer bound to
        // visualizerView with this listener. The bytes go straight to the view, whose WaveRenderer
        // draws them.
        Log.e("alsjndjk", bytes.toString());
        // 得到声音波形数据
        if (visualizerView != null) {
            visualizerView.updateVisualizer(bytes);
        }
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
        // Same path as the waveform callback, but for FFT bytes, which go to updateVisualizerFFT
        // for the FftRenderer.
        Log.e("alsjndjk", bytes.toString());
        // 得到快速傅里叶变换数据
        if (visualizerView != null) {
            visualizerView.updateVisualizerFFT(bytes);
        }
    }
}
