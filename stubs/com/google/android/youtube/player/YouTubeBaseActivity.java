/*
 * Stand-in for the YouTube player library (not served by the registries): the activity that hosts
 * a YouTubePlayerView, a plain platform activity.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
