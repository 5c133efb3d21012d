/*
 * Application class that publishes itself as a static instance and binds the player service when
 * the process starts. PlayerController.getInstance() serves as the ServiceConnection, so it
 * receives the binder that the screens then use.
 */
package com.prinerix.eq.booster.music.player.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.prinerix.eq.booster.music.player.player.PlayerController;
import com.prinerix.eq.booster.music.player.player.e_player.ERemotePlayerService;

/**
 * The application. It binds the player service once for the whole process; PlayerController is
 * the connection and holds the binder for every screen.
 */
public class App extends Application {
    /**
     * Null until onCreate runs; getInstance and getContext return it as it is.
     */
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before binding, so anything that runs from the connection callbacks or later screens
        // can reach App.getInstance().
        instance = this;
        // BIND_AUTO_CREATE starts the service if it is not already running.
        bindService(new Intent(this, ERemotePlayerService.class), PlayerController.getInstance(), Context.BIND_AUTO_CREATE);
    }
}
