/*
 * Defines the read-only view of viewer settings, together with the mutable Builder that collects
 * them. A caller creates a Builder with a license key and chains setters, each of which overwrites
 * one field and returns the same Builder. build then passes every current value to the
 * AutoParcel_PSPDFConfiguration constructor. Settings that are never set keep the defaults
 * assigned when the Builder is created, and the four annotation and theme configurations stay
 * null. Because the type is Parcelable, a built configuration can be written to and restored from
 * a Parcel.
 */
package com.pspdfkit.configuration;

import android.graphics.Color;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;
import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration;
import com.pspdfkit.configuration.theming.DocumentThemeConfiguration;
import com.pspdfkit.configuration.theming.PasswordViewThemeConfiguration;
import com.pspdfkit.framework.GeometryUtils;

/**
 * Global configuration object for the settings of the PDF view.
 *
 * <p>The builder works in a fluent interface style. The methods can be chained
 * for configuration.
 *
 * <p>To create the configuration use {@link PSPDFConfiguration.Builder Builder}.
 */
public abstract class PSPDFConfiguration implements Parcelable {

  /**
   * A Builder can be reused. Each build call creates a new object from the current values, and
   * later setter calls do not change configurations already built.
   */
  public static class Builder {

    // These should not be null
    @NonNull private PageScrollDirection scrollDirection = PageScrollDirection.HORIZONTAL;
    @NonNull private PageScrollMode scrollMode = PageScrollMode.PER_PAGE;
    @NonNull private PageFitMode fitMode = PageFitMode.FIT_TO_SCREEN;
    private int backgroundColor = Color.WHITE;
    /**
     * A quarter of the runtime's maximum heap, computed when the Builder is created; for example,
     * a 268435456-byte maximum gives 67108864 bytes.
     */
    private int memoryCacheSize = (int) Runtime.getRuntime().maxMemory() / 4;
    private int diskCacheSize = 0;
    private boolean invertColors = false;
    private boolean toGrayscale = false;
    private float startZoomScale = 1.0f;
    /**
     * This default lies inside the range that maxZoomScale clamps to, although it is assigned here
     * without going through the setter.
     */
    private float maxZoomScale = 15.0f;
    private boolean zoomOutBounce = true;
    private boolean textSelectionEnabled = true;
    private boolean textSharingEnabled = true;
    private AnnotationEditingConfiguration annotationEditingConfiguration;
    private AnnotationRenderConfiguration annotationRenderConfiguration;
    private PasswordViewThemeConfiguration passwordViewThemeConfiguration;
    private DocumentThemeConfiguration documentThemeConfiguration;
    private boolean loggingEnabled = true;
    private boolean autosaveEnabled = true;
    private int pagePadding = 16;
    private boolean videoPlaybackEnabled = false;

    /**
     * Defaults to DEFAULT_LOADING_PROGRESS_DRAWABLE, which is different from null; passing null to
     * the setter replaces this default.
     */
    @DrawableRes
    @Nullable
    private Integer loadingProgressDrawable = DEFAULT_LOADING_PROGRESS_DRAWABLE;

    private final String licenseKey;

    /**
     * A builder for configuring the settings.
     *
     * @param licenseKey The license key.
     */
    public Builder(@NonNull String licenseKey) {
      // Not checked here; a null key is only rejected when build runs, where the constructor
      // throws NullPointerException.
      this.licenseKey = licenseKey;
    }

    @NonNull
    public Builder scrollDirection(@NonNull PageScrollDirection scrollDirection) {
      // The @NonNull annotation is not enforced at this point; a null reaches the constructor's
      // check at build time and throws there.
      this.scrollDirection = scrollDirection;
      return this;
    }

    @NonNull
    public Builder scrollMode(@NonNull PageScrollMode scrollMode) {
      this.scrollMode = scrollMode;
      return this;
    }

    @NonNull
    public Builder fitMode(@NonNull PageFitMode fitMode) {
      this.fitMode = fitMode;
      return this;
    }

    @NonNull
    public Builder backgroundColor(@ColorInt int backgroundColor) {
      this.backgroundColor = backgroundColor;
      return this;
    }

    /**
     * Unlike most setters, this one accepts null, and it stores the value as given.
     */
    public Builder loadingProgressDrawable(@DrawableRes @Nullable Integer loadingProgressDrawable) {
      this.loadingProgressDrawable = loadingProgressDrawable;
      return this;
    }

    /**
     * Sets the memory cache size.
     *
     * @param memoryCacheSize The amount of memory, in bytes.
     */
    @NonNull
    public Builder memoryCacheSize(int memoryCacheSize) {
      // No bounds check is made; zero or negative values are stored unchanged and carried into the
      // built configuration.
      this.memoryCacheSize = memoryCacheSize;
      return this;
    }

    /**
     * Sets the disk cache size.
     */
    @NonNull
    public Builder diskCacheSize(int diskCacheSize) {
      // Overrides the default of 0 set when the Builder is created; the value is not validated.
      this.diskCacheSize = diskCacheSize;
      return this;
    }

    /**
     * Inverts the colors of the page.
     */
    @NonNull
    public Builder invertColors(boolean invertColors) {
      this.invertColors = invertColors;
      return this;
    }

    /**
     * Converts the colors of the page to grayscale.
     */
    @NonNull
    public Builder toGrayscale(boolean toGrayscale) {
      this.toGrayscale = toGrayscale;
      return this;
    }

    @NonNull
    public Builder startZoomScale(float startZoomScale) {
      // Stored without clamping and without comparison against maxZoomScale, so a start scale
      // above the maximum is accepted at this point.
      this.startZoomScale = startZoomScale;
      return this;
    }

    /**
     * Sets the maximum amount of zoom that can be performed. Will be clamped to values between
     * [1, 20].
     */
    @NonNull
    public Builder maxZoomScale(float maxZoomScale) {
      // Passed through GeometryUtils.clamp with bounds 1 and 20 before it is stored. The Parcel
      // constructor and the configuration constructor do not repeat this step.
      this.maxZoomScale = GeometryUtils.clamp(maxZoomScale, 1f, 20f);
      return this;
    }

    @NonNull
    public Builder zoomOutBounce(boolean zoomOutBounce) {
      this.zoomOutBounce = zoomOutBounce;
      return this;
    }

    /**
     * Sets annotation editing options.
     */
    @NonNull
    public Builder annotationEditingConfiguration(
            AnnotationEditingConfiguration annotationEditingConfiguration) {
      // Passing null restores the unset state, which is also the Builder default.
      this.annotationEditingConfiguration = annotationEditingConfiguration;
      return this;
    }

    @NonNull
    public Builder annotationRenderConfiguration(
            AnnotationRenderConfiguration annotationRenderConfiguration) {
      this.annotationRenderConfiguration = annotationRenderConfiguration;
      return this;
    }

    @NonNull
    public Builder passwordViewThemeConfiguration(
            PasswordViewThemeConfiguration passwordViewThemeConfiguration) {
      this.passwordViewThemeConfiguration = passwordViewThemeConfiguration;
      return this;
    }

    @NonNull
    public Builder documentThemeConfiguration(
            DocumentThemeConfiguration documentThemeConfiguration) {
      this.documentThemeConfiguration = documentThemeConfiguration;
      return this;
    }

    /**
     * Enables or disables logging.
     */
    @NonNull
    public Builder loggingEnabled(boolean loggingEnabled) {
      this.loggingEnabled = loggingEnabled;
      return this;
    }

    /**
     * Enables or disables autosaving of the document. Default is true.
     */
    @NonNull
    public Builder autosaveEnabled(boolean autosaveEnabled) {
      this.autosaveEnabled = autosaveEnabled;
      return this;
    }

    /**
     * dis-/enable text selection
     *
     * @param enabled true for enabled text selection, false for disabled text selection
     * @return this
     */
    @NonNull
    public Builder textSelectionEnabled(boolean enabled) {
      textSelectionEnabled = enabled;
      return this;
    }

    /**
     * dis-/enable text sharing
     *
     * @param enabled true for enabled text sharing, false for disabled text sharing
     * @return this
     */
    @NonNull
    public Builder textSharingEnabled(boolean enabled) {
      textSharingEnabled = enabled;
      return this;
    }

    /** Padding between pages. */
    @NonNull
    public Builder pagePadding(int pagePadding) {
      // Stored as given; the default is 16.
      this.pagePadding = pagePadding;
      return this;
    }

    /** Enables or disables video playback. */
    @NonNull
    public Builder videoPlaybackEnabled(boolean enabled) {
      videoPlaybackEnabled = enabled;
      return this;
    }

    @NonNull
    public PSPDFConfiguration build() {
      // Arguments are positional and must follow the constructor's parameter order exactly.
      // Several neighbours share a type, such as the int sizes and the boolean flags, so a swap
      // would still compile and silently exchange two settings.
      return new AutoParcel_PSPDFConfiguration(
              licenseKey, scrollDirection, scrollMode, fitMode, backgroundColor,
              loadingProgressDrawable, memoryCacheSize, diskCacheSize,
              invertColors, toGrayscale, startZoomScale, maxZoomScale, zoomOutBounce,
              textSelectionEnabled, textSharingEnabled, annotationEditingConfiguration,
              annotationRenderConfiguration, passwordViewThemeConfiguration,
              documentThemeConfiguration, loggingEnabled, autosaveEnabled, pagePadding,
              videoPlaybackEnabled);
    }
  }

  /** Specify a default loading progress drawable. */
  public static final Integer DEFAULT_LOADING_PROGRESS_DRAWABLE = Integer.MIN_VALUE;

  /**
   * Never null for instances made by build or restored from a Parcel, since the constructor
   * rejects null.
   */
  public abstract String getLicenseKey();

  public abstract PageScrollDirection getScrollDirection();

  public abstract PageScrollMode getScrollMode();

  public abstract PageFitMode getFitMode();

  @ColorInt
  public abstract int getBackgroundColor();

  @DrawableRes
  @Nullable
  public abstract Integer getLoadingProgressDrawable();

  public abstract int getMemoryCacheSize();

  public abstract int getDiskCacheSize();

  public abstract boolean isInvertColors();

  public abstract boolean isToGrayscale();

  /**
   * Not clamped and not checked against getMaxZoomScale; it defaults to 1.0f.
   */
  public abstract float getStartZoomScale();

  /**
   * Lies between 1 and 20 when set through the Builder setter; defaults to 15.0f.
   */
  public abstract float getMaxZoomScale();

  public abstract boolean shouldZoomOutBounce();

  public abstract boolean isTextSelectionEnabled();

  public abstract boolean isTextSharingEnabled();

  /**
   * Null when the Builder setter was never called or was given null; this applies to all four
   * configuration getters below.
   */
  @Nullable
  public abstract AnnotationEditingConfiguration getAnnotationEditingConfiguration();

  @Nullable
  public abstract AnnotationRenderConfiguration getAnnotationRenderConfiguration();

  @Nullable
  public abstract PasswordViewThemeConfiguration getPasswordViewThemeConfiguration();

  @Nullable
  public abstract DocumentThemeConfiguration getDocumentThemeConfiguration();

  public abstract boolean isLoggingEnabled();

  public abstract boolean isAutosaveEnabled();

  public abstract int getPagePadding();

  public abstract boolean isVideoPlaybackEnabled();
}
