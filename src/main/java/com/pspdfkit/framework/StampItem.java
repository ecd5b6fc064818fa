/*
 * Describes one stamp template: a title, an optional localized subject and subtext, and a fixed
 * size with width 210 and height 70 or 210. It turns that template into a StampAnnotation on a
 * requested page. It is Parcelable so that lists of items survive in saved state, which requires
 * the read constructor and writeToParcel to keep the same field order.
 */
package com.pspdfkit.framework;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.StampAnnotation;

public final class StampItem implements Parcelable {
    @NonNull
    public final String title;
    @Nullable
    public final String subtext;
    @Nullable
    private final String localizedSubject;

    /**
     * Width is 210 for every factory; only the height differs.
     */
    public final float width;
    public final float height;

    /**
     * Create a 210 x 70 stamp item.
     *
     * @param defaults The stamp type for the element.
     * @param localizedSubject The localized subject for the element.
     */
    @NonNull
    public static StampItem create(@NonNull StampDefaults defaults, @NonNull String localizedSubject) {
        return new StampItem(defaults.title, localizedSubject, null, 70.0f);
    }

    /**
     * Create a 210 x 210 stamp item.
     *
     * @param defaults The stamp type for the element.
     * @param localizedSubject The localized subject for the element.
     */
    @NonNull
    public static StampItem createLarge(@NonNull StampDefaults defaults, @NonNull String localizedSubject) {
        return new StampItem(defaults.title, localizedSubject, null, 210.0f);
    }

    /**
     * Create a stamp item with an additional subtext.
     */
    public static StampItem createWithSubtext(@NonNull StampDefaults defaults,
                                              @NonNull String localizedSubject, @NonNull String subtext) {
        return new StampItem(defaults.title, localizedSubject, subtext, 70.0f);
    }

    private StampItem(String title, String localizedSubject, String subtext, float height) {
        this.title = title;
        this.localizedSubject = localizedSubject;
        this.subtext = subtext;
        this.width = 210.0f;
        this.height = height;
    }

    @NonNull
    public final StampAnnotation toAnnotation(@IntRange(from = 0) int pageIndex) {
        // The rect has top = height and bottom = 0, so top is greater than bottom, and code that
        // measures it, such as the picker, sorts it first. Example: a 70-high item gives RectF(0,
        // 70, 210, 0).
        StampAnnotation annotation = new StampAnnotation(pageIndex, new RectF(0, height, width, 0), title);
        annotation.setLocalizedSubject(localizedSubject);
        annotation.setSubtext(subtext);
        return annotation;
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them: title, subject,
     * subtext, width, height. A null string that was written is read back as null, so the nullable
     * fields stay intact.
     */
    protected StampItem(Parcel in) {
        title = in.readString();
        localizedSubject = in.readString();
        subtext = in.readString();
        width = in.readFloat();
        height = in.readFloat();
    }

    @Override
    public final int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(localizedSubject);
        dest.writeString(subtext);
        dest.writeFloat(width);
        dest.writeFloat(height);
    }

    public static final Creator<StampItem> CREATOR = new Creator<StampItem>() {
        @Override
        public StampItem createFromParcel(Parcel in) {
            return new StampItem(in);
        }

        @Override
        public StampItem[] newArray(int size) {
            return new StampItem[size];
        }
    };
}
