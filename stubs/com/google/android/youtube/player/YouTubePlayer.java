/*
 * Stand-in for the YouTube player library: the player, its provider and the listener told whether
 * a player could be set up.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void loadVideo(String videoId, int timeMillis);

    void cueVideo(String videoId, int timeMillis);

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
    }
}
