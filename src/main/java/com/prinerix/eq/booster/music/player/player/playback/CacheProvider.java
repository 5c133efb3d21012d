/*
 * Builds one shared cache object on first request, passing a number and a directory under external
 * storage, and returns that same instance on later calls.
 */
package com.prinerix.eq.booster.music.player.player.playback;

import android.content.Context;
import android.os.Environment;

import com.b.a.f;

import java.io.File;

public final class CacheProvider
{
    private static f cache = null;

    public static f getCache(Context context)
    {
        if (cache == null)
        {
            cache = buildCache(context);
        }
        return cache;
    }

    private static f buildCache(Context context)
    {
        return new f.a_2(context).a(314572800L).a(new File(Environment.getExternalStorageDirectory(), "freeOnLineMusic/cache/")).a();
    }
}
