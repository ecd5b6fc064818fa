package com.pspdfkit.configuration.theming;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.pspdfkit.R;

/**
 * This is used to customize the toolbar icons.
 */
public abstract class ActionBarIconsThemeConfiguration implements Parcelable {

    /**
     * Gets the color for the icons in the toolbar.
     *
     * @return The default value for this is defined in `R.color.pspdf__color_white`.
     */
    @ColorInt
    public abstract int getIconsColor();

    /**
     * Gets the color for the icons in the toolbar when they are in the selected state.
     *
     * @return The default value for this is defined in `R.color.pspdf__color_white`.
     */
    @ColorInt
    public abstract int getIconsColorActivated();

    /**
     * Gets the resource containing the icon for the outline button.
     *
     * @return The default value for this is `R.drawable.pspdf__ic_outline`.
     */
    @DrawableRes
    public abstract int getOutlineIcon();

    /**
     * Gets the resource containing the icon for the search button.
     *
     * @return The default value for this is `R.drawable.pspdf__ic_search`.
     */
    @DrawableRes
    public abstract int getSearchIcon();

    /**
     * Gets the resource containing the icon for the grid button.
     *
     * @return The default value for this is `R.drawable.pspdf__ic_thumbnails`.
     */
    @DrawableRes
    public abstract int getThumbnailGridIcon();

    /**
     * Gets the resource containing the icon for the edit annotations button.
     *
     * @return The default value for this is `R.drawable.pspdf__ic_edit_annotations`.
     */
    @DrawableRes
    public abstract int getEditAnnotationsIcon();

    /**
     * Gets the resource containing the icon for the share button.
     *
     * @return The default value for this is `R.drawable.pspdf__ic_share`.
     */
    @DrawableRes
    public abstract int getShareIcon();

    /**
     * Gets the resource containing the icon for the print button.
     *
     * @return The default value for this is `R.drawable.pspdf__ic_print`.
     */
    @DrawableRes
    public abstract int getPrintIcon();

    /**
     * Gets the resource containing the icon for the outline button when the corresponding
     * dialog is active.
     *
     * @return The default value for this is `R.drawable.pspdf__ic_outline`.
     */
    @DrawableRes
    public abstract int getOutlineIconActivated();

    /**
     * Gets the resource containing the icon for the search button when the corresponding
     * search input is active.
     *
     * @return The default value for this is `R.drawable.pspdf__ic_search`.
     */
    @DrawableRes
    public abstract int getSearchIconActivated();

    /**
     * Gets the resource containing the icon for the grid button when the corresponding
     * dialog is active.
     *
     * @return The default value for this is `R.drawable.pspdf__ic_thumbnails_active`.
     */
    @DrawableRes
    public abstract int getThumbnailGridIconActivated();

    /**
     * Starts from the values resolved from the theme, so each setter only overrides what the
     * caller wants to change.
     */
    public static class Builder {
        @ColorInt
        private int iconsColor;
        @DrawableRes
        private int outlineIcon;
        @DrawableRes
        private int searchIcon;
        @DrawableRes
        private int thumbnailGridIcon;
        @DrawableRes
        private int editAnnotationsIcon;
        @DrawableRes
        private int shareIcon;
        @DrawableRes
        private int printIcon;
        @ColorInt
        private int iconsColorActivated;
        @DrawableRes
        private int outlineIconActivated;
        @DrawableRes
        private int searchIconActivated;
        @DrawableRes
        private int thumbnailGridIconActivated;

        public Builder(@NonNull Context context) {
            // Attributes are resolved from the theme attribute pspdf__actionBarIconsStyle first,
            // and fall back to the pspdf__ActionBarIcons style when the theme does not set it.
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(null, R.styleable.pspdf__ActionBarIcons, R.attr.pspdf__actionBarIconsStyle, R.style.pspdf__ActionBarIcons);

            // Both colors fall back to pspdf__color_white when the style does not define them. The
            // drawables fall back to the fixed resources named below.
            iconsColor =  typedArray.getColor(R.styleable.pspdf__ActionBarIcons_pspdf__iconsColor, ContextCompat.getColor(context, R.color.pspdf__color_white));
            outlineIcon = typedArray.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__outlineIcon, R.drawable.pspdf__ic_outline);
            searchIcon = typedArray.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__searchIcon, R.drawable.pspdf__ic_search);
            thumbnailGridIcon = typedArray.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__gridIcon, R.drawable.pspdf__ic_thumbnails);
            editAnnotationsIcon = typedArray.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__editAnnotationsIcon, R.drawable.pspdf__ic_edit_annotations);
            shareIcon = typedArray.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__shareIcon, R.drawable.pspdf__ic_share);
            printIcon = typedArray.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__printIcon, R.drawable.pspdf__ic_print);
            iconsColorActivated = typedArray.getColor(R.styleable.pspdf__ActionBarIcons_pspdf__iconsColorActivated, ContextCompat.getColor(context, R.color.pspdf__color_white));
            // The activated outline and search icons default to the same drawables as the normal
            // state, so only the grid icon differs between states by default.
            outlineIconActivated = typedArray.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__outlineIconActivated, R.drawable.pspdf__ic_outline);
            searchIconActivated = typedArray.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__searchIconActivated, R.drawable.pspdf__ic_search);
            thumbnailGridIconActivated = typedArray.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__gridIconActivated, R.drawable.pspdf__ic_thumbnails_active);

            // The TypedArray must be recycled after all reads are done, and no read may come after
            // this call.
            typedArray.recycle();
        }

        /**
         * Sets the color for the icons in the toolbar.
         */
        @NonNull
        public Builder setIconsColor(@ColorInt int iconsColor) {
            this.iconsColor = iconsColor;
            return this;
        }

        /**
         * Sets the color for the icons in the toolbar when they are in the selected state.
         */
        @NonNull
        public Builder setIconsColorActivated(@ColorInt int iconsColorActivated) {
            this.iconsColorActivated = iconsColorActivated;
            return this;
        }

        /**
         * Sets the resource containing the icon for the outline button.
         */
        @NonNull
        public Builder setOutlineIcon(@DrawableRes int outlineIcon) {
            this.outlineIcon = outlineIcon;
            return this;
        }

        /**
         * Sets the resource containing the icon for the search button.
         */
        @NonNull
        public Builder setSearchIcon(@DrawableRes int searchIcon) {
            this.searchIcon = searchIcon;
            return this;
        }

        /**
         * Sets the resource containing the icon for the thumbnail grid button.
         */
        @NonNull
        public Builder setThumbnailGridIcon(@DrawableRes int thumbnailGridIcon) {
            this.thumbnailGridIcon = thumbnailGridIcon;
            return this;
        }

        /**
         * Sets the resource containing the icon for the edit annotations button.
         */
        @NonNull
        public Builder setEditAnnotationsIcon(@DrawableRes int editAnnotationsIcon) {
            this.editAnnotationsIcon = editAnnotationsIcon;
            return this;
        }

        /**
         * Sets the resource containing the icon for the share button.
         */
        @NonNull
        public Builder setShareIcon(@DrawableRes int shareIcon) {
            this.shareIcon = shareIcon;
            return this;
        }

        /**
         * Sets the resource containing the icon for the print button.
         */
        public Builder setPrintIcon(@DrawableRes int printIcon) {
            this.printIcon = printIcon;
            return this;
        }

        /**
         * Sets the resource containing the icon for the outline button when the corresponding
         * dialog is active.
         */
        @NonNull
        public Builder setOutlineIconActivated(@DrawableRes int outlineIconActivated) {
            this.outlineIconActivated = outlineIconActivated;
            return this;
        }

        /**
         * Sets the resource containing the icon for the search button when the corresponding
         * dialog is active.
         */
        @NonNull
        public Builder setSearchIconActivated(@DrawableRes int searchIconActivated) {
            this.searchIconActivated = searchIconActivated;
            return this;
        }

        /**
         * Sets the resource containing the icon for the thumbnail grid button when the corresponding
         * dialog is active.
         */
        @NonNull
        public Builder setThumbnailGridIconActivated(@DrawableRes int thumbnailGridIconActivated) {
            this.thumbnailGridIconActivated = thumbnailGridIconActivated;
            return this;
        }

        /**
         * Builds the final {@link ActionBarIconsThemeConfiguration}.
         */
        @NonNull
        public ActionBarIconsThemeConfiguration build() {
            // This argument order differs from the field order above, with iconsColorActivated in
            // second place. It must match the constructor of
            // AutoParcel_ActionBarIconsThemeConfiguration, because a swapped int would compile
            // without error.
            return new AutoParcel_ActionBarIconsThemeConfiguration(iconsColor, iconsColorActivated,
                    outlineIcon, searchIcon, thumbnailGridIcon, editAnnotationsIcon, shareIcon, printIcon,
                    outlineIconActivated, searchIconActivated, thumbnailGridIconActivated);
        }
    }
}
