package com.pspdfkit.media;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Locale;

/**
 * A link's URI read for media: options may lead it in square brackets ("[autoplay:true,offset:12]");
 * "localhost/" addresses name files embedded in the app's assets. YouTube addresses are YouTube
 * videos, addresses of video files videos, of images galleries, of embedded web pages web content;
 * anything else is left to the apps of the system.
 */
public final class MediaUri implements Parcelable {

    public enum UriType {
        VIDEO_YOUTUBE,
        VIDEO_MEDIA,
        GALLERY,
        WEB,
        OTHER
    }

    @NonNull private final String uri;
    @Nullable private final String options;

    private MediaUri(@NonNull String uri, @Nullable String options) {
        this.uri = uri;
        this.options = options;
    }

    /** A null string is read as an empty address. */
    @NonNull
    public static MediaUri parse(@Nullable String uriString) {
        // Spaces around the string are dropped before the brackets are looked for.
        String uri = uriString == null ? "" : uriString.trim();
        String options = null;
        // The first "]" closes the options. "[autoplay:true] localhost/a.mp4" gives options
        // "autoplay:true" and uri "localhost/a.mp4"; without a leading "[" and a "]" the whole
        // string is the uri and options stay null.
        int end = uri.indexOf(']');
        if (uri.startsWith("[") && end > 0) {
            options = uri.substring(1, end);
            uri = uri.substring(end + 1).trim();
        }
        return new MediaUri(uri, options);
    }

    @NonNull
    public String getUri() {
        return uri;
    }

    @NonNull
    public Uri getParsedUri() {
        return Uri.parse(uri);
    }

    @Nullable
    public String getOptions() {
        return options;
    }

    @NonNull
    public MediaLinkUtils.VideoSettings getVideoSettingsFromOptions() {
        return MediaLinkUtils.getVideoSettingsFromOptions(options);
    }

    @NonNull
    public UriType getType() {
        Uri parsed = getParsedUri();
        String host = parsed.getHost() == null ? "" : parsed.getHost().toLowerCase(Locale.US);
        String path = (uri.startsWith("localhost/") ? uri : parsed.getPath() == null ? "" : parsed.getPath()).toLowerCase(Locale.US);
        if (host.equals("youtu.be") || host.equals("youtube.com") || host.endsWith(".youtube.com")) {
            return UriType.VIDEO_YOUTUBE;
        } else if (path.matches(".*\\.(mp4|m4v|3gp|webm|mkv|mov)")) {
            return UriType.VIDEO_MEDIA;
        } else if (path.matches(".*\\.(jpg|jpeg|png|gif|webp|bmp)")) {
            return UriType.GALLERY;
        } else if (uri.startsWith("localhost/") && path.matches(".*\\.html?")) {
            return UriType.WEB;
        }
        return UriType.OTHER;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads in this same order; options may be null.
        dest.writeString(uri);
        dest.writeString(options);
    }

    public static final Creator<MediaUri> CREATOR = new Creator<MediaUri>() {
        @Override
        public MediaUri createFromParcel(Parcel in) {
            return new MediaUri(in.readString(), in.readString());
        }

        @Override
        public MediaUri[] newArray(int size) {
            return new MediaUri[size];
        }
    };
}
