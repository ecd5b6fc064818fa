package com.pspdfkit.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.pspdfkit.media.MediaUri;
import com.pspdfkit.media.MediaVideoView;
import com.pspdfkit.media.MediaViewListener;

/**
 * Shows the media of a link ({@link MediaUri} in "PSPDFKit.MediaURI") in a dialog-styled activity:
 * video files in a {@link MediaVideoView} when "PSPDFKit.VideoPlaybackEnabled" allows playback (else
 * it closes at once); images, web pages and YouTube videos (when the YouTube activity is missing) in a
 * web view. It closes when the video fails.
 */
public class PSPDFMediaDialog extends Activity implements MediaViewListener {

    @Nullable private MediaVideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaUri mediaUri = getIntent().getParcelableExtra("PSPDFKit.MediaURI");
        // Without media in the intent there is nothing to show, so the activity closes before any
        // content view is set.
        if (mediaUri == null) {
            finish();
            return;
        }
        if (mediaUri.getType() == MediaUri.UriType.VIDEO_MEDIA) {
            // Playback defaults to allowed when the extra is absent; only an explicit false closes
            // the dialog.
            if (!getIntent().getBooleanExtra("PSPDFKit.VideoPlaybackEnabled", true)) {
                finish();
                return;
            }
            videoView = new MediaVideoView(this);
            setContentView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            videoView.setMediaViewListener(this);
            videoView.start(mediaUri.getOptions(), mediaUri.getUri());
        } else {
            WebView webView = new WebView(this);
            setContentView(webView);
            String url = mediaUri.getUri();
            webView.loadUrl(url.startsWith("localhost/") ? "file:///android_asset/" + url.substring("localhost/".length()) : url);
        }
    }

    @Override
    public void onContentReady() {
    }

    @Override
    public void onContentError() {
        Toast.makeText(this, "The media could not be played.", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Only the video branch creates the view, so it is null after web content or an early
        // finish.
        if (videoView != null) {
            videoView.close();
        }
        super.onDestroy();
    }
}
