package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's player (not served by any package registry): the
 * calls and callbacks the app uses. YouTubePlayerView hands out the working one.
 */
public interface YouTubePlayer {

    void loadVideo(String videoId);

    void setFullscreen(boolean fullscreen);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    /** What a player is initialised through (the view). */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    /**
     * The library's ErrorReason has many more reasons than NOT_PLAYABLE.
     */
    enum ErrorReason {
        NOT_PLAYABLE
    }
}
