/*
 * Declares an activity that adds nothing to AbsActivity.
 */
package com.prinerix.eq.booster.music.player;

import com.android.sdk.a.AbsActivity;

public class HelloActivity extends AbsActivity {
}
