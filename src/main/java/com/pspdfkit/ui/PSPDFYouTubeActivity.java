/*
 * Plays a YouTube video inside an activity. onCreate reads the media URI from the intent extras,
 * looks up the API key in the app manifest meta-data and starts asynchronous player
 * initialization. The YouTube library then calls back onInitializationSuccess or
 * onInitializationFailure. The success callback reads the mediaUri field set in onCreate, so
 * onCreate must run first. Without a key the activity finishes before initialize is called, so
 * neither callback runs.
 */
package com.pspdfkit.ui;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.pspdfkit.R;
import com.pspdfkit.framework.PDFLog;
import com.pspdfkit.media.MediaLinkUtils;
import com.pspdfkit.media.MediaUri;

/**
 * An activity that plays the YouTube video described by a {@link MediaUri} passed in the intent.
 */
public class PSPDFYouTubeActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener  {

    /** Optional argument. */
    public static final String ARG_MEDIA_URI = "PSPDFKit.MediaURI";

    /**
     * @deprecated Use {@link #ARG_MEDIA_URI} instead of this.
     */
    @Deprecated
    public static final String ARG_YOUTUBE_URL = "youtube_url";

    /**
     * Meta-data name looked up in the manifest's application entry to find the API key.
     */
    private static final String API_KEY = "youtube_api_key";

    /** Used for debugging. */
    public static final String LOG_TAG = "PSPDFKit";



    ProgressBar playerProgressBar;
    YouTubePlayerView playerView;
    /**
     * Filled only on a fresh successful initialization, from the options carried by the media URI.
     */
    MediaLinkUtils.VideoSettings videoSettings;
    private MediaUri mediaUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pspdf__you_tube_activity);

        // Prefer the MediaUri parcelable, fall back to the deprecated URL string extra.
        mediaUri = getIntent().getParcelableExtra(ARG_MEDIA_URI);
        if (mediaUri == null) {
            // The legacy extra holds a plain URL string, parsed here into the same MediaUri form
            // as the preferred extra.
            mediaUri = MediaUri.parse(getIntent().getStringExtra(ARG_YOUTUBE_URL));
        }

        playerProgressBar = (ProgressBar) findViewById(R.id.pspdf__youtube_progressbar);
        playerView = (YouTubePlayerView) findViewById(R.id.pspdf__youtube_player);

        // get API key from manifest
        String apiKey;
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // An app with no meta-data at all has a null bundle, which is treated like a missing
            // key.
            apiKey = bundle != null ? bundle.getString(API_KEY) : null;
        } catch (PackageManager.NameNotFoundException ignored) {
            // A missing package leaves no key, as a missing meta-data entry does.
            apiKey = null;
        }

        // The player cannot be initialized without a key, so the activity closes instead of
        // showing an empty player.
        if (apiKey == null) {
            PDFLog.logError(7, LOG_TAG, "YouTube API key not found in AndroidManifest.");
            // Quit in this case.
            finish();
            return;
        }

        // This activity is the listener, so the result arrives later through one of the two
        // callbacks below.
        playerView.initialize(apiKey, this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        @NonNull YouTubePlayer player,
                                        boolean wasRestored) {

        // The spinner is hidden once the player is ready; the null check covers a layout without
        // that view.
        if (playerProgressBar != null) playerProgressBar.setVisibility(View.GONE);
        // A restored player keeps its own video state, so the video is only loaded or cued on a
        // fresh start.
        if (!wasRestored) {

            videoSettings = mediaUri.getVideoSettingsFromOptions();

            // The video ID comes from the URL's v query parameter, for example watch?v=abc gives
            // abc.
            String videoId = mediaUri.getParsedUri().getQueryParameter("v");
            if (videoSettings.autoplay) {
                // The offset is in seconds and the player takes milliseconds, so an offset of 12
                // starts at 12000 ms; loadVideo begins playback, while cueVideo waits for the user
                // to press play.
                player.loadVideo(videoId, videoSettings.offset * 1000);
            } else {
                player.cueVideo(videoId, videoSettings.offset * 1000);
            }

        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult errorReason) {

        // Only a short toast is shown: the activity stays open and the error reason is not
        // reported.
        Toast.makeText(getApplicationContext(), "YouTubeAPI Initialization Failed.", Toast.LENGTH_SHORT).show();
    }
}
