/*
 * Plays a media-link video inside a VideoView with an attached MediaController and reports
 * readiness or failure to a MediaViewListener. setMediaViewListener must be called for those
 * reports, since it also registers this view as the player's prepared and error listener. start
 * resolves the URL, hands it to the VideoView and parses the options into videoSettings.
 * onPrepared then reads videoSettings to seek to the start offset and, once the seek completes, to
 * start playback if autoplay is set.
 */
package com.pspdfkit.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.MediaController;
import android.widget.VideoView;

import com.pspdfkit.R;

public class MediaVideoView extends VideoView implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaViewController {

  private MediaController mediaController;
  MediaViewListener listener;
  MediaLinkUtils.VideoSettings videoSettings;

  public MediaVideoView(Context context) {
    super(context);
    init(context);
  }

  public MediaVideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public MediaVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  public void init(Context context) {
    // Places the view's drawing surface above its window.
    setZOrderOnTop(true);
    mediaController = new MediaController(context);
    setMediaController(mediaController);

  }

  public void setMediaViewListener(MediaViewListener listener) {
    this.listener = listener;
    setOnPreparedListener(this);
    setOnErrorListener(this);
  }

  @Override
  public void start(String options, @NonNull String url) {

    // return the correct url in case of embedded video assets
    if (url.startsWith("localhost/")) {
      // Embedded assets are served through AssetsContentProvider, so for example
      // "localhost/clip.mp4" becomes the provider's authority URI with "clip.mp4" appended as an
      // already-encoded path.
      url = AssetsContentProvider.getAuthority(getContext()).buildUpon().appendEncodedPath(url.replace("localhost/", "")).toString();
    }

    try {
      setVideoPath(url);
      // Any exception from setting the path or parsing the options is reported as a content error
      // rather than thrown.
      videoSettings = MediaLinkUtils.getVideoSettingsFromOptions(options);
    } catch (Exception e) {
      if (listener != null) {
        listener.onContentError();
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The width is capped while the measured height is kept, so a wide layout is clipped
    // horizontally rather than rescaled.
    final int maxWidth = getContext().getResources().getDimensionPixelSize(R.dimen.pspdf__media_view_max_width);
    if (getMeasuredWidth() > maxWidth) {
      setMeasuredDimension(maxWidth, getMeasuredHeight());
    }
  }


  @Override
  public void close() {
    stopPlayback();
    // Detaches the controller so it is no longer attached to this view after playback stops.
    setMediaController(null);
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    if (listener != null) {
      listener.onContentError();
      // Returning true marks the error as handled; without a listener, false leaves it to the
      // VideoView's default error handling.
      return true;
    }
    return false;
  }

  @Override public void onPrepared(@NonNull MediaPlayer player) {
    if (listener != null) {
      listener.onContentReady();
    }
    setBackgroundColor(ContextCompat.getColor(getContext(), R.color.pspdf__color_black));
    mediaController.show();
    // The offset is multiplied by 1000 for seekTo's milliseconds and clamped to the duration, so
    // offset 5 on a 3000 ms clip seeks to 3000.
    player.seekTo(Math.min(player.getDuration(), videoSettings.offset * 1000));
    player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
      @Override
      public void onSeekComplete(MediaPlayer mediaPlayer) {
        // Autoplay waits for the seek to finish so playback begins at the offset, not at zero.
        if (videoSettings.autoplay) {
          start();
        }
      }
    });
  }
}
