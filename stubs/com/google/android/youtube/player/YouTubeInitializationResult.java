/*
 * Stand-in for the YouTube player library: why a player could not be set up. Here the YouTube
 * service is never present.
 */
package com.google.android.youtube.player;

/**
 * The library's enum has further results, SUCCESS among them.
 */
public enum YouTubeInitializationResult {
    SERVICE_MISSING
}
