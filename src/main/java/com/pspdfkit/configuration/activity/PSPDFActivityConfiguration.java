package com.pspdfkit.configuration.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntDef;
import android.support.annotation.IntRange;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import auto.parcel.AutoParcel;

import com.pspdfkit.R;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;
import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration;
import com.pspdfkit.configuration.search.SearchConfiguration;
import com.pspdfkit.configuration.theming.ActionBarIconsThemeConfiguration;
import com.pspdfkit.configuration.theming.DocumentThemeConfiguration;
import com.pspdfkit.configuration.theming.InlineSearchThemeConfiguration;
import com.pspdfkit.configuration.theming.ModularSearchThemeConfiguration;
import com.pspdfkit.configuration.theming.OutlineThemeConfiguration;
import com.pspdfkit.configuration.theming.PasswordViewThemeConfiguration;
import com.pspdfkit.configuration.theming.ThumbnailBarThemeConfiguration;
import com.pspdfkit.configuration.theming.ThumbnailGridThemeConfiguration;
import com.pspdfkit.framework.DeviceUtils;
import com.pspdfkit.framework.GeometryUtils;
import com.pspdfkit.ui.PSPDFActivity;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.EnumSet;

/**
 * Configuration which is used to customize and setup a {@link PSPDFActivity} instance. For changing any of
 * the parameters you can use the {@link com.pspdfkit.configuration.activity.PSPDFActivityConfiguration.Builder} class.
 *
 * @see PSPDFActivity
 */
@AutoParcel
public abstract class PSPDFActivityConfiguration implements Parcelable {
    /**
     * Values for setSearchType() and getSearchType(); SearchType limits them at compile time only.
     */
    public static final int SEARCH_INLINE = 1;
    public static final int SEARCH_MODULAR = 2;

    /**
     * Source retention means this annotation only guides lint checks and is gone at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Documented
    @IntDef({SEARCH_INLINE, SEARCH_MODULAR})
    public @interface SearchType {}

    @NonNull
    public abstract PSPDFConfiguration getConfiguration();

    /**
     * Zero-based index of the page to open with, taken from Builder.page().
     */
    @IntRange(from = 0)
    public abstract int page();

    /**
     * Fully qualified name of the activity class, kept as a string because only the name is
     * stored.
     */
    @Nullable
    public abstract String getActivityClass();

    @Nullable
    public abstract ActionBarIconsThemeConfiguration getActionBarIconsThemeConfiguration();

    @Nullable
    public abstract SearchConfiguration getSearchConfiguration();

    @Nullable
    public abstract InlineSearchThemeConfiguration getInlineSearchThemeConfiguration();

    @Nullable
    public abstract ModularSearchThemeConfiguration getModularSearchThemeConfiguration();

    @Nullable
    public abstract OutlineThemeConfiguration getOutlineThemeConfiguration();

    @Nullable
    public abstract ThumbnailBarThemeConfiguration getThumbnailBarThemeConfiguration();

    @Nullable
    public abstract ThumbnailGridThemeConfiguration getThumbnailGridThemeConfiguration();

    @Nullable
    public abstract Bundle getActivityExtras();

    @Nullable
    public abstract String getActivityTitle();

    @LayoutRes
    public abstract int getLayout();

    public abstract boolean isBookmarkListEnabled();

    public abstract boolean isBookmarkEditingEnabled();

    public abstract boolean isImmersiveMode();

    public abstract boolean isShowPageNumberOverlay();

    public abstract boolean isShowPageLabels();

    public abstract boolean isThumbnailBarEnabled();

    public abstract boolean isThumbnailGridEnabled();

    public abstract boolean isDocumentEditorEnabled();

    public abstract boolean isSearchEnabled();

    /**
     * Returns SEARCH_INLINE or SEARCH_MODULAR when set through the builder with those constants.
     */
    public abstract int getSearchType();

    public abstract boolean isPrintingEnabled();

    public abstract boolean isAnnotationListEnabled();

    public abstract boolean isOutlineEnabled();

    public abstract boolean isShareEnabled();

    @NonNull
    public abstract HUDViewMode getHudViewMode();

    public abstract EnumSet<AnnotationType> getListedAnnotationTypes();

    /**
     * Builder class for {@link com.pspdfkit.configuration.activity.PSPDFActivityConfiguration} class.
     * If you are setting up a standard {@link PSPDFActivity} instance you can use the builder class as is
     * without passing in any custom parameters. Please see the table below for init parameters as well as their default value.
     * <table>
     * <caption>Activity Config Parameters and Defaults</caption>
     * <tr><th>Parameter</th><th>Default Value</th><th>Getter</th><th>Description</th></tr>
     * <tr><td>{@link #loggingEnabled(boolean)}</td><td>{@code true}</td><td>{@link PSPDFConfiguration#isLoggingEnabled()}</td><td>If set to {@code true} log output will be provided.</td></tr>
     * <tr><td>{@link #autosaveEnabled(boolean)}</td><td>{@code true}</td><td>{@link PSPDFConfiguration#isAutosaveEnabled()}</td><td>Setting this parameter to {@code true} will enable automatic document saving. If set to {@code false}, then the document will not be saved automatically.</td></tr>
     * <tr><td>{@link #scrollDirection(PageScrollDirection)}</td><td>{@link PageScrollDirection#HORIZONTAL}</td><td>{@link PSPDFConfiguration#getScrollDirection()}</td><td>Determines scroll direction of document.</td></tr>
     * <tr><td>{@link #scrollMode(PageScrollMode)}</td><td>{@link PageScrollMode#PER_PAGE}</td><td>{@link PSPDFConfiguration#getScrollMode()}</td><td>Determines the scroll/paging mode of a document.</td></tr>
     * <tr><td>{@link #fitMode(PageFitMode)}</td><td>{@link PageFitMode#FIT_TO_SCREEN}</td><td>{@link PSPDFConfiguration#getFitMode()}</td><td>Determines the fit mode of a document.</td></tr>
     * <tr><td>{@link #invertColors(boolean)}</td><td>{@code false}</td><td>{@link PSPDFConfiguration#isInvertColors()}</td><td>For viewing documents in dark mode.</td></tr>
     * <tr><td>{@link #toGrayscale(boolean)}</td><td>{@code false}</td><td>{@link PSPDFConfiguration#isToGrayscale()}</td><td>The document will be converted to grayscale.</td></tr>
     * <tr><td>{@link #backgroundColor(int)}</td><td>White</td><td>{@link PSPDFConfiguration#getBackgroundColor()}</td><td>Sets the page background color.</td></tr>
     * <tr><td>{@link #loadingProgressDrawable(Integer)}</td><td>{@link PSPDFConfiguration#DEFAULT_LOADING_PROGRESS_DRAWABLE}</td><td>{@link PSPDFConfiguration#getLoadingProgressDrawable()}</td><td>Drawable resource ID to be displayed while the document is being loaded.</td></tr>
     * <tr><td>{@link #layout(int)}</td><td>R.layout.pspdf__pdf_activity</td><td>{@link PSPDFActivityConfiguration#getLayout()}</td><td>PDF activity layout. You can either use the default PSPDFKit layout ({@code R.layout.pspdf__pdf_activity}) or use the provided one as template and customize it according to your own needs.</td></tr>
     * <tr><td>{@link #textSelectionEnabled(boolean)}</td><td>{@code true}</td><td>{@link PSPDFConfiguration#isTextSelectionEnabled()}</td><td>Text selection is only possible if this attribute is {@code true}.</td></tr>
     * <tr><td>{@link #enableShare()} / {@link #disableShare()}</td><td>{@code enabled}</td><td>{@link PSPDFActivityConfiguration#isShareEnabled()}</td><td>Calling {@link #enableShare()} makes it possible to share PDFs from the activity.</td></tr>
     * <tr><td>{@link #useImmersiveMode(boolean)}</td><td>{@code false}</td><td>{@link PSPDFActivityConfiguration#isImmersiveMode()}</td><td>If set to {@code true} the activity used by this config will be shown in immersive mode.</td></tr>
     * <tr><td>{@link #showPageNumberOverlay()} / {@link #hidePageNumberOverlay()}</td><td>{@code visible}</td><td>{@link PSPDFActivityConfiguration#isShowPageNumberOverlay()}</td><td>Set whether the page number overlay on the PDF view should be shown or hidden.</td></tr>
     * <tr><td>{@link #showPageLabels()} / {@link #hidePageLabels()}</td><td>{@code visible}</td><td>{@link PSPDFActivityConfiguration#isShowPageLabels()}</td><td>Set whether page labels should be shown if they exist.</td></tr>
     * <tr><td>{@link #showThumbnailBar()} / {@link #hideThumbnailBar()}</td><td>{@code enabled}</td><td>{@link PSPDFActivityConfiguration#isThumbnailBarEnabled()}</td><td>Are thumbnails viewable at the bottom of the screen?</td></tr>
     * <tr><td>{@link #showThumbnailGrid()} / {@link #hideThumbnailGrid()}</td><td>{@code enabled}</td><td>{@link PSPDFActivityConfiguration#isThumbnailGridEnabled()}</td><td>Is a view containing all pages available?</td></tr>
     * <tr><td>{@link #disableDocumentEditor()}</td><td>{@code enabled}</td><td>{@link PSPDFActivityConfiguration#isDocumentEditorEnabled()}</td><td>Disables the document editor</td></tr>
     * <tr><td>{@link #enableSearch()} / {@link #disableSearch()}</td><td>{@code enabled}</td><td>{@link PSPDFActivityConfiguration#isSearchEnabled()}</td><td>Setting this parameter to {@code true} turns on search functionality.</td></tr>
     * <tr><td>{@link #setSearchType(int)}</td><td>{@link #SEARCH_MODULAR} on screens at least 600 wide, {@link #SEARCH_INLINE} otherwise</td><td>{@link PSPDFActivityConfiguration#getSearchType()}</td><td>Sets the search type to use.</td></tr>
     * <tr><td>{@link #enablePrinting()} / {@link #disablePrinting()}</td><td>{@code enabled} on API &gt;= 19</td><td>{@link PSPDFActivityConfiguration#isPrintingEnabled()}</td><td>Enables printing support</td></tr>
     * <tr><td>{@link #enableAnnotationList()} / {@link #disableAnnotationList()}</td><td>{@code enabled}</td><td>{@link PSPDFActivityConfiguration#isAnnotationListEnabled()}</td><td>A list of all annotations</td></tr>
     * <tr><td>{@link #listedAnnotationTypes(EnumSet)}</td><td>{@link AnnotationProvider#DEFAULT_LISTED_ANNOTATION_TYPES}</td><td>{@link PSPDFActivityConfiguration#getListedAnnotationTypes()}</td><td>Chooses the annotation types exposed in the {@link #enableAnnotationList()} list pop-up.</td></tr>
     * <tr><td>{@link #enableOutline()} / {@link #disableOutline()}</td><td>{@code enabled}</td><td>{@link PSPDFActivityConfiguration#isOutlineEnabled()}</td><td>Enables the outline view.</td></tr>
     * <tr><td>{@link #setHudViewMode(HUDViewMode)}</td><td>{@link HUDViewMode#HUD_VIEW_MODE_AUTOMATIC}</td><td>{@link PSPDFActivityConfiguration#getHudViewMode()}</td><td>Determines whether HUD elements (for ex. viewer controls) will be shown or hidden when a document is opened.</td></tr>
     * <tr><td>{@link #startZoomScale}</td><td>1.0f</td><td>{@link PSPDFActivityConfiguration#getConfiguration()}.{@link PSPDFConfiguration#getStartZoomScale()}</td><td>The start zoom scale of the document.</td></tr>
     * <tr><td>{@link #maxZoomScale}</td><td>15f</td><td>{@link PSPDFActivityConfiguration#getConfiguration()}.{@link PSPDFConfiguration#getMaxZoomScale()}</td><td>The maximum zoom scale of the document, clamped to the range 1 to 20.</td></tr>
     * <tr><td>{@link #zoomOutBounce}</td><td>{@code true}</td><td>{@link PSPDFActivityConfiguration#getConfiguration()}.{@link PSPDFConfiguration#isZoomOutBounce()}</td><td>If enabled, zooming out a document will give a short bounce effect.</td></tr>
     * <tr><td>{@link #pagePadding(int)}</td><td>16</td><td>{@link PSPDFActivityConfiguration#getConfiguration()}.{@link PSPDFConfiguration#getPagePadding()}</td><td>Sets the page padding.</td></tr>
     * <tr><td>{@link #activity(Class)} / {@link #activity(Class, Bundle)}</td><td>{@link PSPDFActivity}</td><td>{@link PSPDFActivityConfiguration#getActivityClass()}</td><td>Class extending {@link PSPDFActivity} used to show a PDF.</td></tr>
     * <tr><td>{@link #searchConfiguration(SearchConfiguration)}</td><td></td><td>{@link PSPDFActivityConfiguration#getSearchConfiguration()}</td><td>Custom {@link SearchConfiguration}</td></tr>
     * <tr><td>{@link #actionBarIconsThemeConfiguration(ActionBarIconsThemeConfiguration)}</td><td></td><td>{@link PSPDFActivityConfiguration#getActionBarIconsThemeConfiguration()}</td><td>Custom {@link ActionBarIconsThemeConfiguration}</td></tr>
     * <tr><td>{@link #inlineSearchThemeConfiguration(InlineSearchThemeConfiguration)}</td><td></td><td>{@link PSPDFActivityConfiguration#getInlineSearchThemeConfiguration()}</td><td>Custom {@link InlineSearchThemeConfiguration} that is used when {@link #setSearchType(int)} is set to {@link #SEARCH_INLINE}</td></tr>
     * <tr><td>{@link #modularSearchThemeConfiguration(ModularSearchThemeConfiguration)}</td><td></td><td>{@link PSPDFActivityConfiguration#getModularSearchThemeConfiguration()}</td><td>Custom {@link ModularSearchThemeConfiguration} that is used when {@link #setSearchType(int)} is set to {@link #SEARCH_MODULAR}</td></tr>
     * <tr><td>{@link #outlineThemeConfiguration(OutlineThemeConfiguration)}</td><td></td><td>{@link PSPDFActivityConfiguration#getOutlineThemeConfiguration()}</td><td>Custom {@link OutlineThemeConfiguration}</td></tr>
     * <tr><td>{@link #thumbnailBarThemeConfiguration(ThumbnailBarThemeConfiguration)}</td><td></td><td>{@link PSPDFActivityConfiguration#getThumbnailBarThemeConfiguration()}</td><td>Custom {@link ThumbnailBarThemeConfiguration}</td></tr>
     * <tr><td>{@link #thumbnailGridThemeConfiguration(ThumbnailGridThemeConfiguration)}</td><td></td><td>{@link PSPDFActivityConfiguration#getThumbnailGridThemeConfiguration()}</td><td>Custom {@link ThumbnailGridThemeConfiguration}</td></tr>
     * </table>
     */
    public static class Builder {

        /**
         * Fixed at construction and passed to the core configuration builder in build().
         */
        @NonNull
        private final String documentPath;
        @Nullable
        private SearchConfiguration searchConfiguration;
        @Nullable
        private ActionBarIconsThemeConfiguration actionBarIconsThemeConfiguration;
        @Nullable
        private InlineSearchThemeConfiguration inlineSearchThemeConfiguration;
        @Nullable
        private ModularSearchThemeConfiguration modularSearchThemeConfiguration;
        @Nullable
        private OutlineThemeConfiguration outlineThemeConfiguration;
        @Nullable
        private ThumbnailBarThemeConfiguration thumbnailBarThemeConfiguration;
        @Nullable
        private ThumbnailGridThemeConfiguration thumbnailGridThemeConfiguration;
        @Nullable
        private DocumentThemeConfiguration documentThemeConfiguration;
        @Nullable
        private AnnotationEditingConfiguration annotationEditingConfiguration;

        @Nullable
        private AnnotationRenderConfiguration annotationRenderConfiguration;
        @Nullable
        private PasswordViewThemeConfiguration passwordViewThemeConfiguration;

        private @Nullable String activityClass;
        private @Nullable Bundle activityExtras;
        private @Nullable String activityTitle;

        private PageScrollDirection scrollDirection = PageScrollDirection.HORIZONTAL;
        private PageScrollMode scrollMode = PageScrollMode.PER_PAGE;
        private PageFitMode fitMode = PageFitMode.FIT_TO_SCREEN;
        @ColorInt
        private int backgroundColor = Color.WHITE;
        /**
         * Null is allowed and is passed through unchanged to the core configuration.
         */
        private @Nullable Integer loadingProgressDrawable = PSPDFConfiguration.DEFAULT_LOADING_PROGRESS_DRAWABLE;
        private boolean invertColors = false;
        private boolean toGrayscale = false;
        private boolean loggingEnabled = true;
        private boolean autosaveEnabled = true;
        private boolean textSelectionEnabled = true;
        private int pagePadding = 16;
        @LayoutRes
        private int layout = R.layout.pspdf__pdf_activity;
        private boolean useImmersiveMode = false;
        private boolean showPageNumberOverlay = true;
        private boolean showPageLabels = true;
        private boolean thumbnailBarEnabled = true;
        private boolean thumbnailGridEnabled = true;
        private boolean documentEditorEnabled = true;
        private boolean shareEnabled = true;
        private boolean searchEnabled = true;
        /**
         * Printing is on by default only when running on API 19 or higher, so on older devices the
         * default is off even though enablePrinting() can still turn it on.
         */
        private boolean printingEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        @NonNull private HUDViewMode hudViewMode = HUDViewMode.HUD_VIEW_MODE_AUTOMATIC;
        private boolean annotationListEnabled = true;
        /**
         * The default refers directly to the shared AnnotationProvider set rather than a copy, so
         * changing the set held by this builder also changes that shared default.
         */
        private EnumSet<AnnotationType> listedAnnotationTypes = AnnotationProvider.DEFAULT_LISTED_ANNOTATION_TYPES;
        private boolean outlineEnabled = true;
        /**
         * This initial value is always overwritten in the constructor, which picks the default
         * from the screen width.
         */
        private @SearchType int searchType = SEARCH_INLINE;
        private int pageIndex = 0;
        private float startZoomScale = 1.0f;
        private float maxZoomScale = 15.0f;
        private boolean zoomOutBounce = true;
        private boolean videoPlaybackEnabled = false;
        private boolean bookmarkListEnabled = true;
        private boolean bookmarkEditingEnabled = true;
        /**
         * The default memory cache is a quarter of the heap limit reported by the runtime; with a
         * 256 MiB limit that is 64 MiB. The cast binds before the division, so a limit above
         * Integer.MAX_VALUE wraps to a negative int before being divided, giving a negative
         * default.
         */
        private int memoryCacheSize = (int) Runtime.getRuntime().maxMemory() / 4;
        /**
         * A disk cache size of 0 is the default passed through to the core configuration in
         * build().
         */
        private int diskCacheSize = 0;

        /**
         * Create a new builder.
         *
         * @param context A context to determine which search mode should be used as default.
         * @param documentPath Path of the opened document.
         */
        public Builder(@NonNull Context context, @NonNull String documentPath) {
            this.documentPath = documentPath;
            // Wide screens default to modular search.
            searchType = DeviceUtils.isScreenWidthAtLeast(context, 600) ? SEARCH_MODULAR : SEARCH_INLINE;
        }

        /**
         * Create a new {@link PSPDFActivityConfiguration} instance using the current builder parameters.
         *
         * @return A new {@link PSPDFActivityConfiguration} instance.
         */
        @NonNull
        public PSPDFActivityConfiguration build() {
            // Document-level settings go into the core configuration built here, while viewer UI
            // settings go straight to the activity configuration below. Each build() call creates
            // a fresh core configuration from the current builder fields, so one builder can
            // produce several independent configurations.
            PSPDFConfiguration configuration = new PSPDFConfiguration.Builder(documentPath)
                    .scrollMode(scrollMode)
                    .scrollDirection(scrollDirection)
                    .fitMode(fitMode)
                    .backgroundColor(backgroundColor)
                    .loadingProgressDrawable(loadingProgressDrawable)
                    .memoryCacheSize(memoryCacheSize)
                    .diskCacheSize(diskCacheSize)
                    .invertColors(invertColors)
                    .toGrayscale(toGrayscale)
                    .annotationEditingConfiguration(annotationEditingConfiguration)
                    .annotationRenderConfiguration(annotationRenderConfiguration)
                    .passwordViewThemeConfiguration(passwordViewThemeConfiguration)
                    .documentThemeConfiguration(documentThemeConfiguration)
                    .loggingEnabled(loggingEnabled)
                    .autosaveEnabled(autosaveEnabled)
                    .startZoomScale(startZoomScale)
                    .maxZoomScale(maxZoomScale)
                    .zoomOutBounce(zoomOutBounce)
                    .textSelectionEnabled(textSelectionEnabled)
                    .textSharingEnabled(shareEnabled)
                    .pagePadding(pagePadding)
                    .videoPlaybackEnabled(videoPlaybackEnabled)
                    .build();

            // The argument order must match the constructor of the generated parcelable class;
            // several neighbours share a type (boolean runs, nullable theme objects), so a swap
            // here would still compile but would move values into the wrong getters.
            return new AutoParcel_PSPDFActivityConfiguration(configuration,
                                                             activityClass,
                                                             activityExtras,
                                                             activityTitle,
                                                             layout,
                                                             useImmersiveMode,
                                                             showPageNumberOverlay,
                                                             showPageLabels,
                                                             thumbnailBarEnabled,
                                                             thumbnailGridEnabled,
                                                             documentEditorEnabled,
                                                             searchEnabled,
                                                             searchType,
                                                             printingEnabled,
                                                             hudViewMode,
                                                             annotationListEnabled,
                                                             listedAnnotationTypes,
                                                             outlineEnabled,
                                                             bookmarkListEnabled,
                                                             bookmarkEditingEnabled,
                                                             shareEnabled,
                                                             pageIndex,
                                                             searchConfiguration,
                                                             actionBarIconsThemeConfiguration,
                                                             inlineSearchThemeConfiguration,
                                                             modularSearchThemeConfiguration,
                                                             outlineThemeConfiguration,
                                                             thumbnailBarThemeConfiguration,
                                                             thumbnailGridThemeConfiguration);
        }

        /**
         * Sets the class of the Activity which should be used to start viewing PDFs.
         * This class must be PSPDFActivity or extend the class if you have a custom Activity instance.
         *
         * @param activityClass The class of the custom PSPDFActivity instance (derived).
         */
        @NonNull
        @Deprecated
        public Builder activity(@NonNull Class<? extends Activity> activityClass) {
            // Passing null extras clears any extras set by an earlier call.
            return activity(activityClass, null);
        }

        /**
         * Sets the class of the Activity which should be used to start viewing PDFs.
         * This class must be PSPDFActivity or extend the class if you have a custom Activity instance.
         *
         * @param activityClass The class of the custom PSPDFActivity instance (derived).
         * @param extras        Extras that will be used in the Intent. Please note that the extras bundle is
         *                      mutable and can be changed at a later point in time.
         */
        @NonNull
        @Deprecated @SuppressWarnings("JavaDoc")
        public Builder activity(@NonNull Class<? extends Activity> activityClass, @Nullable Bundle extras) {
            // Only the class name is stored, not the class, so the built configuration stays
            // parcelable; any class that is not PSPDFActivity or a subclass is rejected before the
            // field is touched.
            if (PSPDFActivity.class.isAssignableFrom(activityClass)) {
                this.activityClass = activityClass.getName();
            } else {
                // On this path neither the class nor the extras are changed, so an earlier
                // accepted activity setting survives the failed call.
                throw new IllegalArgumentException("Passed activity class must extend PSPDFActivity!");
            }
            // The bundle is stored as passed, so later changes the caller makes to it are seen by
            // this builder.
            this.activityExtras = extras;
            return this;
        }

        /**
         * Sets the activity title.
         */
        @NonNull
        public Builder title(@Nullable String value) {
            this.activityTitle = value;
            return this;
        }

        /**
         * For maximum flexibility, the layout that should be used when showing a document can be customized.
         * To get started, you could take the default R.layout.pspdf__pdf_activity, change properties
         * or swap out the used classes for your own.
         */
        @NonNull
        public Builder layout(@LayoutRes int value) {
            this.layout = value;
            return this;
        }

        /**
         * Sets the scrolling direction of a document.
         * The default direction is {@link PageScrollDirection#HORIZONTAL}.
         */
        @NonNull
        public Builder scrollDirection(@NonNull PageScrollDirection direction) {
            this.scrollDirection = direction;
            return this;
        }

        /**
         * Determines the scroll/paging mode of a document.
         * The default mode is {@link PageScrollMode#PER_PAGE}.
         */
        @NonNull
        public Builder scrollMode(@NonNull PageScrollMode mode) {
            this.scrollMode = mode;
            return this;
        }

        /**
         * Determines the fit mode ({@link PageFitMode}) of a document.
         * The default mode is {@link PageFitMode#FIT_TO_SCREEN}.
         */
        @NonNull
        public Builder fitMode(@NonNull PageFitMode mode) {
            this.fitMode = mode;
            return this;
        }

        /**
         * Whether the document should be shown in (pseudo) black background with white text.
         * Defaults to NO.
         */
        @NonNull
        public Builder invertColors(boolean value) {
            this.invertColors = value;
            return this;
        }

        /**
         * Whether the document should be displayed in (pseudo) grayscale.
         */
        @NonNull
        public Builder toGrayscale(boolean value) {
            this.toGrayscale = value;
            return this;
        }

        /**
         * For debugging purposes, whether or not PSPDFKit should provide logging output.
         */
        @NonNull
        public Builder loggingEnabled(boolean value) {
            this.loggingEnabled = value;
            return this;
        }

        /**
         * Whether the document should be automatically saved if it changes.
         */
        @NonNull
        public Builder autosaveEnabled(boolean value) {
            this.autosaveEnabled = value;
            return this;
        }

        /**
         * Defines the page padding.
         */
        @NonNull
        public Builder pagePadding(int value) {
            // The value is not range-checked here.
            this.pagePadding = value;
            return this;
        }

        /**
         * To set a custom page background color.
         */
        @NonNull
        public Builder backgroundColor(@ColorInt int value) {
            this.backgroundColor = value;
            return this;
        }

        /**
         * Sets the drawable resource ID to be displayed while the document is being loaded.
         */
        public Builder loadingProgressDrawable(@DrawableRes @Nullable Integer value) {
            this.loadingProgressDrawable = value;
            return this;
        }

        /**
         * Sets the memory cache size in bytes.
         *
         * @param value The new size of the image cache  in bytes.
         */
        @NonNull
        public Builder memoryCacheSize(int value) {
            // The value is passed through unchecked, so a zero or negative size reaches the core
            // configuration as is.
            this.memoryCacheSize = value;
            return this;
        }

        /**
         * Sets the disk cache size in bytes.
         *
         * @param value The new size of the image cache  in bytes.
         */
        @NonNull
        public Builder diskCacheSize(int value) {
            // Like the memory size, this is not checked here; the default of 0 is what build()
            // passes when it is never called.
            this.diskCacheSize = value;
            return this;
        }

        /**
         * Whether the activity used by this config will be shown in immersive mode.
         * Defaults to {@code false}.
         */
        @NonNull
        public Builder useImmersiveMode(boolean value) {
            this.useImmersiveMode = value;
            return this;
        }

        /**
         *  Hides the page number overlay.
         */
        @NonNull
        public Builder hidePageNumberOverlay() {
            this.showPageNumberOverlay = false;
            return this;
        }

        /**
         * Show the page number overlay.
         */
        @NonNull
        public Builder showPageNumberOverlay() {
            this.showPageNumberOverlay = true;
            return this;
        }

        /**
         * Hides page labels.
         */
        public Builder hidePageLabels() {
            this.showPageLabels = false;
            return this;
        }

        /**
         * Shows page labels if they exists.
         */
        public Builder showPageLabels() {
            this.showPageLabels = true;
            return this;
        }

        /**
         * Are thumbnails viewable at the bottom of the screen?
         */
        @NonNull
        public Builder showThumbnailBar() {
            this.thumbnailBarEnabled = true;
            return this;
        }

        /**
         * Hides the thumbnail bar at the bottom of the screen.
         */
        @NonNull
        public Builder hideThumbnailBar() {
            this.thumbnailBarEnabled = false;
            return this;
        }

        /**
         * Is a view containing all pages available?
         */
        @NonNull
        public Builder showThumbnailGrid() {
            this.thumbnailGridEnabled = true;
            return this;
        }

        /**
         * Hides the thumbnail grid.
         */
        @NonNull
        public Builder hideThumbnailGrid() {
            this.thumbnailGridEnabled = false;
            return this;
        }

        /**
         * Disables the document editor completely if invoked.
         */
        @NonNull
        public Builder disableDocumentEditor() {
            this.documentEditorEnabled = false;
            return this;
        }

        /**
         * Enables the document editor.
         */
        @NonNull
        public Builder enableDocumentEditor() {
            this.documentEditorEnabled = true;
            return this;
        }

        /**
         * Enables Search functionality if invoked.
         */
        @NonNull
        public Builder enableSearch() {
            this.searchEnabled = true;
            return this;
        }

        /**
         * Disables Search functionality if invoked.
         */
        @NonNull
        public Builder disableSearch() {
            this.searchEnabled = false;
            return this;
        }

        /**
         * Enables printing support. Android 4.4 or higher required.
         */
        @NonNull
        public Builder enablePrinting() {
            this.printingEnabled = true;
            return this;
        }

        /**
         * Disables printing support if invoked.
         */
        @NonNull
        public Builder disablePrinting() {
            this.printingEnabled = false;
            return this;
        }

        /**
         * Sets whether printing support is enabled. Throws on Android versions below 4.4.
         * @deprecated Use {@link #enablePrinting()} or {@link #disablePrinting()} instead.
         */
        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Deprecated
        public Builder printingEnabled(boolean enabled) {
            // Setting the value throws on API below 19 even when the argument is false;
            // enablePrinting() and disablePrinting() never check the API level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                this.printingEnabled = enabled;
            } else {
                throw new IllegalArgumentException("Printing support requires Android SDK >= 19 (KITKAT)!");
            }
            return this;
        }

        /**
         * Enables the annotation list in the HUD.
         */
        @NonNull
        public Builder enableAnnotationList() {
            this.annotationListEnabled = true;
            return this;
        }

        /**
         * Disables the annotation list in the HUD.
         */
        @NonNull
        public Builder disableAnnotationList() {
            this.annotationListEnabled = false;
            return this;
        }

        /**
         * Chooses the annotation types exposed in the {@link #enableAnnotationList()} list pop-up.
         */
        public Builder listedAnnotationTypes(EnumSet<AnnotationType> value) {
            // The set is stored as passed and not copied, so later changes to it by the caller
            // show up in the built configuration; null is not rejected here.
            this.listedAnnotationTypes = value;
            return this;
        }

        /**
         * Enables the bookmark list in the HUD.
         */
        public Builder enableBookmarkList() {
            this.bookmarkListEnabled = true;
            return this;
        }

        /**
         * Disables the bookmark list in the HUD.
         */
        public Builder disableBookmarkList() {
            this.bookmarkListEnabled = false;
            return this;
        }

        /**
         * Enables editing of the bookmark list in the HUD.
         */
        public Builder enableBookmarkEditing() {
            this.bookmarkEditingEnabled = true;
            return this;
        }

        /**
         * Disables editing of the bookmark list in the HUD.
         */
        public Builder disableBookmarkEditing() {
            this.bookmarkEditingEnabled = false;
            return this;
        }

        /**
         * Enables the outline view.
         */
        @NonNull
        public Builder enableOutline() {
            this.outlineEnabled = true;
            return this;
        }

        /**
         * Disables the outline view.
         */
        @NonNull
        public Builder disableOutline() {
            this.outlineEnabled = false;
            return this;
        }

        /**
         *  Enables document share support.
         */
        @NonNull
        public Builder enableShare() {
            shareEnabled = true;
            return this;
        }

        /**
         * Disables document share support.
         */
        @NonNull
        public Builder disableShare() {
            shareEnabled = false;
            return this;
        }

        /**
         * Sets search type to use.
         * See {@link #SEARCH_INLINE } and {@link #SEARCH_MODULAR }
         *
         * @param searchType The new search type.
         */
        @NonNull
        public Builder setSearchType(int searchType) {
            // Any int is accepted here; only SEARCH_INLINE and SEARCH_MODULAR are meant to be
            // passed.
            this.searchType = searchType;
            return this;
        }

        /**
         * Determines whether HUD elements (for example viewer controls) will be shown after the document is loaded.
         * The default is {@link HUDViewMode#HUD_VIEW_MODE_AUTOMATIC}.
         */
        @NonNull
        public Builder setHudViewMode(@NonNull HUDViewMode newHudViewMode) {
            this.hudViewMode = newHudViewMode;
            return this;
        }

        /**
         * The page the document should start up with.
         *
         * @param value The new page the document should start up with.
         */
        @NonNull
        public Builder page(@IntRange(from = 0) final int value) {
            // Negative values are not rejected here.
            this.pageIndex = value;
            return this;
        }

        /**
         * The start zoom scale of the document.
         * @param value Zoom scale to apply when opening the document.
         */
        @NonNull
        public Builder startZoomScale(float value) {
            this.startZoomScale = value;
            return this;
        }

        /**
         * The maximum zoom scale to be used.
         * @param value Maximum zoom scale to apply to the document. Clamped to the range 1 to 20.
         */
        @NonNull
        public Builder maxZoomScale(float value) {
           // Values outside 1 to 20 are clamped rather than rejected, so 0.5 becomes 1 and 30
           // becomes 20. startZoomScale is not clamped and is not checked against this maximum.
           this.maxZoomScale = GeometryUtils.clamp(value, 1.0f, 20.0f);
            return this;
        }

        /**
         * If enabled, zooming out a document will give a short bounce effect.
         */
        @NonNull
        public Builder zoomOutBounce(boolean value) {
            this.zoomOutBounce = value;
            return this;
        }

        /**
         * Text selection is only possible if this returns YES.
         */
        @NonNull
        public Builder textSelectionEnabled(boolean value) {
            this.textSelectionEnabled = value;
            return this;
        }

        /**
         * If enabled, video files embedded in the document can be played if possible.
         * Defaults to false.
         */
        @NonNull
        public Builder videoPlaybackEnabled(boolean value) {
            this.videoPlaybackEnabled = value;
            return this;
        }

        /**
         * Null is accepted and clears an earlier configuration.
         */
        public Builder searchConfiguration(SearchConfiguration configuration) {
            searchConfiguration = configuration;
            return this;
        }

        @NonNull
        public Builder actionBarIconsThemeConfiguration(ActionBarIconsThemeConfiguration configuration) {
            actionBarIconsThemeConfiguration = configuration;
            return this;
        }

        @NonNull
        public Builder inlineSearchThemeConfiguration(InlineSearchThemeConfiguration configuration) {
            inlineSearchThemeConfiguration = configuration;
            return this;
        }

        @NonNull
        public Builder modularSearchThemeConfiguration(ModularSearchThemeConfiguration configuration) {
            modularSearchThemeConfiguration = configuration;
            return this;
        }

        @NonNull
        public Builder outlineThemeConfiguration(OutlineThemeConfiguration configuration) {
            outlineThemeConfiguration = configuration;
            return this;
        }

        @NonNull
        public Builder thumbnailBarThemeConfiguration(ThumbnailBarThemeConfiguration configuration) {
            thumbnailBarThemeConfiguration = configuration;
            return this;
        }

        @NonNull
        public Builder thumbnailGridThemeConfiguration(ThumbnailGridThemeConfiguration configuration) {
            thumbnailGridThemeConfiguration = configuration;
            return this;
        }

        /**
         * This and the following three settings go into the core configuration, not the activity
         * configuration.
         */
        @NonNull
        public Builder documentThemeConfiguration(DocumentThemeConfiguration configuration) {
            documentThemeConfiguration = configuration;
            return this;
        }

        @NonNull
        public Builder annotationEditingConfiguration(AnnotationEditingConfiguration configuration) {
            annotationEditingConfiguration = configuration;
            return this;
        }

        @NonNull
        public Builder annotationRenderConfiguration(AnnotationRenderConfiguration configuration) {
            annotationRenderConfiguration = configuration;
            return this;
        }

        @NonNull
        public Builder passwordViewThemeConfiguration(PasswordViewThemeConfiguration configuration) {
            passwordViewThemeConfiguration = configuration;
            return this;
        }
    }
}
