package com.google.android.youtube.player;

import android.content.Intent;

/**
 * Stand-in for the YouTube Android Player API's standalone player (not served by any package
 * registry): the result a standalone player activity hands back, under EXTRA_RESULT (the name of a
 * YouTubeInitializationResult); a reply without one is an internal error.
 */
public final class YouTubeStandalonePlayer {

    public static final String EXTRA_RESULT = "com.google.android.youtube.player.RESULT";

    private YouTubeStandalonePlayer() {
    }

    public static YouTubeInitializationResult getReturnedInitializationResult(Intent intent) {
        String result = intent == null ? null : intent.getStringExtra(EXTRA_RESULT);
        return result == null ? YouTubeInitializationResult.INTERNAL_ERROR : YouTubeInitializationResult.valueOf(result);
    }
}
