/*
 * Registers a screen-off receiver for as long as the service lives: onCreate adds it and onDestroy
 * removes it. When the screen goes off and the "_key_lock_screen_" pref is on (true by default),
 * the receiver starts LockScreenActivity. The service cannot be bound; onBind gives null.
 */
package com.prinerix.eq.booster.music.player.player;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.prinerix.eq.booster.music.player.LockScreenActivity;
import com.prinerix.eq.booster.music.player.util.PrefUtils;

/**
 * Started by the player service. When the screen turns off and the lock-screen setting is on, it
 * opens the lock-screen player.
 */
public class PlayNannyService extends Service {

    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_SCREEN_OFF is delivered only to receivers registered in code, which is why
            // registration happens in onCreate.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())
                    && PrefUtils.getBooleanPref(context, "_key_lock_screen_", true)) {
                Intent lockIntent = new Intent(context, LockScreenActivity.class);
                // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
                lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(lockIntent);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public void onDestroy() {
        // Paired with the registration in onCreate, so the receiver never outlives the service.
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
