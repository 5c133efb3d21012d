/*
 * Both overloads ignore the Activity they are given.
 */
package com.android.client;

import android.app.Activity;

/**
 * Stand-in for the ad SDK's lifecycle hooks, which are not served: every hook does nothing.
 */
public class c {

    public static void a(Activity activity) {
    }

    public static void b(Activity activity) {
    }

    public static void a() {
    }

    public static void b() {
    }

    public static void c() {
    }
}
