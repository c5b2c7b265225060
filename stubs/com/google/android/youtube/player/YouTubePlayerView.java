package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the YouTube Android Player API's view (not served by any package registry). There
 * is no video here: initialising the view hands the listener a player that shows the id it is
 * given to load and reports loading, loaded, started and, after PLAY_MILLIS, ended (or an error for no
 * id), each from the main thread.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    public static final long PLAY_MILLIS = 3000;

    private final TextView screen;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        screen = new TextView(context);
        screen.setGravity(Gravity.CENTER);
        addView(screen, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, new Player(), false);
            }
        });
    }

    private final class Player implements YouTubePlayer {
        private PlayerStateChangeListener listener;

        @Override
        public void loadVideo(final String videoId) {
            screen.setText("Video " + videoId);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener == null)
                        return;
                    if (videoId == null || videoId.equals("")) {
                        listener.onError(ErrorReason.NOT_PLAYABLE);
                        return;
                    }
                    listener.onLoading();
                    listener.onLoaded(videoId);
                    listener.onVideoStarted();
                }
            });
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listener != null && videoId != null && !videoId.equals(""))
                        listener.onVideoEnded();
                }
            }, PLAY_MILLIS);
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            setSystemUiVisibility(fullscreen ? SYSTEM_UI_FLAG_FULLSCREEN : 0);
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            this.listener = listener;
        }
    }
}
