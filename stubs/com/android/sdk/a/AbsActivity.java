package com.android.sdk.a;

import android.app.Activity;

/**
 * Stand-in for the ad SDK's activity base, which is not served: a plain Activity.
 */
public class AbsActivity extends Activity {
}
