package com.pspdfkit.media;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/** Reads the options of media links. */
public final class MediaLinkUtils {

    /** How a video plays: started at once or not, from an offset in seconds. */
    public static final class VideoSettings {
        public final boolean autoplay;
        /**
         * In seconds, never negative.
         */
        public final int offset;

        VideoSettings(boolean autoplay, int offset) {
            this.autoplay = autoplay;
            this.offset = offset;
        }
    }

    private MediaLinkUtils() {
    }

    /**
     * The settings of an options string, comma separated "key:value" pairs such as
     * "autoplay:true,offset:12"; missing or unreadable values give no autoplay and offset 0.
     */
    @NonNull
    public static VideoSettings getVideoSettingsFromOptions(@Nullable String options) {
        boolean autoplay = false;
        int offset = 0;
        if (options != null) {
            for (String option : options.split(",")) {
                // Limit 2 keeps any further colons in the value; a pair without a colon gets an
                // empty value.
                String[] pair = option.split(":", 2);
                String key = pair[0].trim();
                String value = pair.length > 1 ? pair[1].trim() : "";
                if (key.equals("autoplay")) {
                    // Only exactly "true", after trimming, turns autoplay on; when the key
                    // repeats, the last pair wins.
                    autoplay = value.equals("true");
                } else if (key.equals("offset")) {
                    // An unreadable number keeps the offset an earlier pair set, or 0 if none did;
                    // "offset:-5" gives 0.
                    try {
                        offset = Math.max(0, Integer.parseInt(value));
                    } catch (NumberFormatException ignored) {
                        // Offset stays 0.
                    }
                }
            }
        }
        return new VideoSettings(autoplay, offset);
    }
}
