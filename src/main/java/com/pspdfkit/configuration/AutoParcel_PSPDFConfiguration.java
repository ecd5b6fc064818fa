/*
 * Holds one immutable snapshot of every viewer setting behind the abstract PSPDFConfiguration
 * getters, and moves that snapshot through Android Parcels. The package-private constructor is
 * called both by PSPDFConfiguration.Builder.build and by the private Parcel constructor, so every
 * instance passes the same null checks on licenseKey, scrollDirection, scrollMode and fitMode.
 * equals and hashCode cover all 23 values, so two configurations built from the same settings
 * compare equal and hash alike. writeToParcel and the Parcel constructor must list the fields in
 * exactly the same order, because values are read back by position rather than by name.
 */
package com.pspdfkit.configuration;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;

import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;
import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration;
import com.pspdfkit.configuration.theming.DocumentThemeConfiguration;
import com.pspdfkit.configuration.theming.PasswordViewThemeConfiguration;

final class AutoParcel_PSPDFConfiguration extends PSPDFConfiguration {
  /**
   * Android finds this field by its exact name when it rebuilds the object from a Parcel, so it
   * must stay public, static and named CREATOR.
   */
  public static final Parcelable.Creator<AutoParcel_PSPDFConfiguration> CREATOR
      = new Parcelable.Creator<AutoParcel_PSPDFConfiguration>() {
    @SuppressWarnings({
      "unchecked",
      "rawtypes"
    })
    @Override
    public AutoParcel_PSPDFConfiguration createFromParcel(Parcel in) {
      // Delegates to the private Parcel constructor, which reads the values in the order
      // writeToParcel wrote them.
      return new AutoParcel_PSPDFConfiguration(in);
    }

    @Override
    public AutoParcel_PSPDFConfiguration[] newArray(int size) {
      return new AutoParcel_PSPDFConfiguration[size];
    }
  };
  /**
   * Given to each Parcel.readValue call so that enum and configuration values written as
   * Serializable or Parcelable can be resolved to classes visible to this class.
   */
  private static final ClassLoader classLoader = AutoParcel_PSPDFConfiguration.class.getClassLoader();

  private final String licenseKey;

  private final PageScrollDirection scrollDirection;

  private final PageScrollMode scrollMode;

  private final PageFitMode fitMode;

  @ColorInt
  private final int backgroundColor;

  /**
   * Kept as a boxed Integer so that null can be stored and told apart from any resource id,
   * including the Builder's default constant.
   */
  @DrawableRes
  @Nullable
  private final Integer loadingProgressDrawable;

  private final int memoryCacheSize;

  private final int diskCacheSize;

  private final boolean invertColors;

  private final boolean toGrayscale;

  private final float startZoomScale;

  private final float maxZoomScale;

  private final boolean zoomOutBounce;

  private final boolean textSelectionEnabled;

  private final boolean textSharingEnabled;

  private final AnnotationEditingConfiguration annotationEditingConfiguration;

  private final AnnotationRenderConfiguration annotationRenderConfiguration;

  private final PasswordViewThemeConfiguration passwordViewThemeConfiguration;

  private final DocumentThemeConfiguration documentThemeConfiguration;

  private final boolean loggingEnabled;

  private final boolean autosaveEnabled;

  private final int pagePadding;

  private final boolean videoPlaybackEnabled;

  /**
   * Stores values as given, with no range checks. Only the four values checked below may not be
   * null; the boxed drawable and the four configuration objects may be null.
   */
  AutoParcel_PSPDFConfiguration(
      String licenseKey,
      PageScrollDirection scrollDirection,
      PageScrollMode scrollMode,
      PageFitMode fitMode,
      int backgroundColor,
      @DrawableRes @Nullable Integer loadingProgressDrawable,
      int memoryCacheSize,
      int diskCacheSize,
      boolean invertColors,
      boolean toGrayscale,
      float startZoomScale,
      float maxZoomScale,
      boolean zoomOutBounce,
      boolean textSelectionEnabled,
      boolean textSharingEnabled,
      AnnotationEditingConfiguration annotationEditingConfiguration,
      AnnotationRenderConfiguration annotationRenderConfiguration,
      PasswordViewThemeConfiguration passwordViewThemeConfiguration,
      DocumentThemeConfiguration documentThemeConfiguration,
      boolean loggingEnabled,
      boolean autosaveEnabled,
      int pagePadding,
      boolean videoPlaybackEnabled) {
    // Each message names the getter rather than the field, so a NullPointerException from
    // Builder.build, for example one made with a null license key, reads "Null getLicenseKey".
    if (licenseKey == null) {
      throw new NullPointerException("Null getLicenseKey");
    }
    this.licenseKey = licenseKey;
    if (scrollDirection == null) {
      throw new NullPointerException("Null getScrollDirection");
    }
    this.scrollDirection = scrollDirection;
    if (scrollMode == null) {
      throw new NullPointerException("Null getScrollMode");
    }
    this.scrollMode = scrollMode;
    if (fitMode == null) {
      throw new NullPointerException("Null getFitMode");
    }
    this.fitMode = fitMode;
    this.backgroundColor = backgroundColor;
    this.loadingProgressDrawable = loadingProgressDrawable;
    this.memoryCacheSize = memoryCacheSize;
    this.diskCacheSize = diskCacheSize;
    this.invertColors = invertColors;
    this.toGrayscale = toGrayscale;
    this.startZoomScale = startZoomScale;
    this.maxZoomScale = maxZoomScale;
    this.zoomOutBounce = zoomOutBounce;
    this.textSelectionEnabled = textSelectionEnabled;
    this.textSharingEnabled = textSharingEnabled;
    // The four configuration objects are stored by reference; equals and hashCode below depend on
    // these types' own equals and hashCode.
    this.annotationEditingConfiguration = annotationEditingConfiguration;
    this.annotationRenderConfiguration = annotationRenderConfiguration;
    this.passwordViewThemeConfiguration = passwordViewThemeConfiguration;
    this.documentThemeConfiguration = documentThemeConfiguration;
    this.loggingEnabled = loggingEnabled;
    this.autosaveEnabled = autosaveEnabled;
    this.pagePadding = pagePadding;
    this.videoPlaybackEnabled = videoPlaybackEnabled;
  }

  @Override
  public String getLicenseKey() {
    return licenseKey;
  }

  @Override
  public PageScrollDirection getScrollDirection() {
    return scrollDirection;
  }

  @Override
  public PageScrollMode getScrollMode() {
    return scrollMode;
  }

  @Override
  public PageFitMode getFitMode() {
    return fitMode;
  }

  @ColorInt
  @Override
  public int getBackgroundColor() {
    return backgroundColor;
  }

  @DrawableRes
  @Override
  @Nullable
  public Integer getLoadingProgressDrawable() {
    return loadingProgressDrawable;
  }

  @Override
  public int getMemoryCacheSize() {
    return memoryCacheSize;
  }

  @Override
  public int getDiskCacheSize() {
    return diskCacheSize;
  }

  @Override
  public boolean isInvertColors() {
    return invertColors;
  }

  @Override
  public boolean isToGrayscale() {
    return toGrayscale;
  }

  @Override
  public float getStartZoomScale() {
    return startZoomScale;
  }

  @Override
  public float getMaxZoomScale() {
    return maxZoomScale;
  }

  @Override
  public boolean shouldZoomOutBounce() {
    return zoomOutBounce;
  }

  @Override
  public boolean isTextSelectionEnabled() {
    return textSelectionEnabled;
  }

  @Override
  public boolean isTextSharingEnabled() {
    return textSharingEnabled;
  }

  @Nullable
  @Override
  public AnnotationEditingConfiguration getAnnotationEditingConfiguration() {
    return annotationEditingConfiguration;
  }

  @Nullable
  @Override
  public AnnotationRenderConfiguration getAnnotationRenderConfiguration() {
    return annotationRenderConfiguration;
  }

  @Nullable
  @Override
  public PasswordViewThemeConfiguration getPasswordViewThemeConfiguration() {
    return passwordViewThemeConfiguration;
  }

  @Nullable
  @Override
  public DocumentThemeConfiguration getDocumentThemeConfiguration() {
    return documentThemeConfiguration;
  }

  @Override
  public boolean isLoggingEnabled() {
    return loggingEnabled;
  }

  @Override
  public boolean isAutosaveEnabled() {
    return autosaveEnabled;
  }

  @Override
  public int getPagePadding() {
    return pagePadding;
  }

  @Override
  public boolean isVideoPlaybackEnabled() {
    return videoPlaybackEnabled;
  }

  @Override
  public String toString() {
    // Every value, the license key included, is printed under its getter name, for example
    // "getPagePadding=16" for the Builder default.
    return "PSPDFConfiguration{"
        + "getLicenseKey=" + licenseKey + ", "
        + "getScrollDirection=" + scrollDirection + ", "
        + "getScrollMode=" + scrollMode + ", "
        + "getFitMode=" + fitMode + ", "
        + "getBackgroundColor=" + backgroundColor + ", "
        + "getLoadingProgressDrawable=" + loadingProgressDrawable + ", "
        + "getMemoryCacheSize=" + memoryCacheSize + ", "
        + "getDiskCacheSize=" + diskCacheSize + ", "
        + "isInvertColors=" + invertColors + ", "
        + "isToGrayscale=" + toGrayscale + ", "
        + "getStartZoomScale=" + startZoomScale + ", "
        + "getMaxZoomScale=" + maxZoomScale + ", "
        + "shouldZoomOutBounce=" + zoomOutBounce + ", "
        + "isTextSelectionEnabled=" + textSelectionEnabled + ", "
        + "isTextSharingEnabled=" + textSharingEnabled + ", "
        + "getAnnotationEditingConfiguration=" + annotationEditingConfiguration + ", "
        + "getAnnotationRenderConfiguration=" + annotationRenderConfiguration + ", "
        + "getPasswordViewThemeConfiguration=" + passwordViewThemeConfiguration + ", "
        + "getDocumentThemeConfiguration=" + documentThemeConfiguration + ", "
        + "isLoggingEnabled=" + loggingEnabled + ", "
        + "isAutosaveEnabled=" + autosaveEnabled + ", "
        + "getPagePadding=" + pagePadding + ", "
        + "isVideoPlaybackEnabled=" + videoPlaybackEnabled
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any PSPDFConfiguration, not only this class, and reads the other side through its
    // getters, so another implementation with matching values also compares equal.
    if (o instanceof PSPDFConfiguration) {
      PSPDFConfiguration that = (PSPDFConfiguration) o;
      // The first four fields are never null after the constructor, so equals is called on them
      // directly; the nullable ones use the null-safe ternaries below.
      return (this.licenseKey.equals(that.getLicenseKey()))
           && (this.scrollDirection.equals(that.getScrollDirection()))
           && (this.scrollMode.equals(that.getScrollMode()))
           && (this.fitMode.equals(that.getFitMode()))
           && (this.backgroundColor == that.getBackgroundColor())
           && (this.loadingProgressDrawable == null ? that.getLoadingProgressDrawable() == null : this.loadingProgressDrawable.equals(that.getLoadingProgressDrawable()))
           && (this.memoryCacheSize == that.getMemoryCacheSize())
           && (this.diskCacheSize == that.getDiskCacheSize())
           && (this.invertColors == that.isInvertColors())
           && (this.toGrayscale == that.isToGrayscale())
           && (Float.floatToIntBits(this.startZoomScale) == Float.floatToIntBits(that.getStartZoomScale()))
           && (Float.floatToIntBits(this.maxZoomScale) == Float.floatToIntBits(that.getMaxZoomScale()))
           && (this.zoomOutBounce == that.shouldZoomOutBounce())
           && (this.textSelectionEnabled == that.isTextSelectionEnabled())
           && (this.textSharingEnabled == that.isTextSharingEnabled())
           && (this.annotationEditingConfiguration == null ? that.getAnnotationEditingConfiguration() == null : this.annotationEditingConfiguration.equals(that.getAnnotationEditingConfiguration()))
           && (this.annotationRenderConfiguration == null ? that.getAnnotationRenderConfiguration() == null : this.annotationRenderConfiguration.equals(that.getAnnotationRenderConfiguration()))
           && (this.passwordViewThemeConfiguration == null ? that.getPasswordViewThemeConfiguration() == null : this.passwordViewThemeConfiguration.equals(that.getPasswordViewThemeConfiguration()))
           && (this.documentThemeConfiguration == null ? that.getDocumentThemeConfiguration() == null : this.documentThemeConfiguration.equals(that.getDocumentThemeConfiguration()))
           && (this.loggingEnabled == that.isLoggingEnabled())
           && (this.autosaveEnabled == that.isAutosaveEnabled())
           && (this.pagePadding == that.getPagePadding())
           && (this.videoPlaybackEnabled == that.isVideoPlaybackEnabled());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies the running value by 1000003 and then XORs in one field, letting int
    // overflow wrap. Starting from 1, the first step gives 1000003 and XORs in
    // licenseKey.hashCode(). The field order matches equals, and every field equals compares is
    // mixed in, so equal objects get equal hashes.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= licenseKey.hashCode();
    h$ *= 1000003;
    h$ ^= scrollDirection.hashCode();
    h$ *= 1000003;
    h$ ^= scrollMode.hashCode();
    h$ *= 1000003;
    h$ ^= fitMode.hashCode();
    h$ *= 1000003;
    h$ ^= backgroundColor;
    h$ *= 1000003;
    // A null value adds 0, mirroring the null-equals-null rule in equals.
    h$ ^= (loadingProgressDrawable == null) ? 0 : loadingProgressDrawable.hashCode();
    h$ *= 1000003;
    h$ ^= memoryCacheSize;
    h$ *= 1000003;
    h$ ^= diskCacheSize;
    h$ *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
    h$ ^= invertColors ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= toGrayscale ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= Float.floatToIntBits(this.startZoomScale);
    h$ *= 1000003;
    h$ ^= Float.floatToIntBits(this.maxZoomScale);
    h$ *= 1000003;
    h$ ^= zoomOutBounce ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= textSelectionEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= textSharingEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= (annotationEditingConfiguration == null) ? 0 : annotationEditingConfiguration.hashCode();
    h$ *= 1000003;
    h$ ^= (annotationRenderConfiguration == null) ? 0 : annotationRenderConfiguration.hashCode();
    h$ *= 1000003;
    h$ ^= (passwordViewThemeConfiguration == null) ? 0 : passwordViewThemeConfiguration.hashCode();
    h$ *= 1000003;
    h$ ^= (documentThemeConfiguration == null) ? 0 : documentThemeConfiguration.hashCode();
    h$ *= 1000003;
    h$ ^= loggingEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= autosaveEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= pagePadding;
    h$ *= 1000003;
    h$ ^= videoPlaybackEnabled ? 1231 : 1237;
    return h$;
  }

  /**
   * Reads exactly the 23 values writeToParcel wrote, in the same order. Primitives come back boxed
   * and are unboxed by the casts into the int, boolean and float parameters. The result then
   * passes through the public constructor's null checks.
   */
  private AutoParcel_PSPDFConfiguration(Parcel in) {
    this(
        (String) in.readValue(classLoader),
        (PageScrollDirection) in.readValue(classLoader),
        (PageScrollMode) in.readValue(classLoader),
        (PageFitMode) in.readValue(classLoader),
        (Integer) in.readValue(classLoader),
        (Integer) in.readValue(classLoader),
        (Integer) in.readValue(classLoader),
        (Integer) in.readValue(classLoader),
        (Boolean) in.readValue(classLoader),
        (Boolean) in.readValue(classLoader),
        (Float) in.readValue(classLoader),
        (Float) in.readValue(classLoader),
        (Boolean) in.readValue(classLoader),
        (Boolean) in.readValue(classLoader),
        (Boolean) in.readValue(classLoader),
        (AnnotationEditingConfiguration) in.readValue(classLoader),
        (AnnotationRenderConfiguration) in.readValue(classLoader),
        (PasswordViewThemeConfiguration) in.readValue(classLoader),
        (DocumentThemeConfiguration) in.readValue(classLoader),
        (Boolean) in.readValue(classLoader),
        (Boolean) in.readValue(classLoader),
        (Integer) in.readValue(classLoader),
        (Boolean) in.readValue(classLoader));
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeValue tags each value with its type before writing it. Each field, including the four
    // configuration objects, must therefore be of a type Parcel.writeValue accepts, or writing
    // fails at run time. The order here is the contract the Parcel constructor relies on.
    dest.writeValue(licenseKey);
    dest.writeValue(scrollDirection);
    dest.writeValue(scrollMode);
    dest.writeValue(fitMode);
    dest.writeValue(backgroundColor);
    dest.writeValue(loadingProgressDrawable);
    dest.writeValue(memoryCacheSize);
    dest.writeValue(diskCacheSize);
    dest.writeValue(invertColors);
    dest.writeValue(toGrayscale);
    dest.writeValue(startZoomScale);
    dest.writeValue(maxZoomScale);
    dest.writeValue(zoomOutBounce);
    dest.writeValue(textSelectionEnabled);
    dest.writeValue(textSharingEnabled);
    dest.writeValue(annotationEditingConfiguration);
    dest.writeValue(annotationRenderConfiguration);
    dest.writeValue(passwordViewThemeConfiguration);
    dest.writeValue(documentThemeConfiguration);
    dest.writeValue(loggingEnabled);
    dest.writeValue(autosaveEnabled);
    dest.writeValue(pagePadding);
    dest.writeValue(videoPlaybackEnabled);
  }
}
