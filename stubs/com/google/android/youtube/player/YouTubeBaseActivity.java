package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Stand-in for the YouTube Android Player API's base activity (the API is not served by any
 * package registry). An activity that shows a YouTubePlayerView extends it; it adds nothing to
 * Activity here.
 */
public class YouTubeBaseActivity extends Activity {
}
