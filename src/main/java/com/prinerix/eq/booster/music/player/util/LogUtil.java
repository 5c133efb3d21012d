/*
 * Logs a message at error level under one fixed tag.
 */
package com.prinerix.eq.booster.music.player.util;

import android.util.Log;

public class LogUtil
{
  public static void log(String msg) {
    Log.e("--WHAT--", msg);
  }
}
