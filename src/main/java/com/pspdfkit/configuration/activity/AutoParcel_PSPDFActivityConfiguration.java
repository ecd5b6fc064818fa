/*
 * Every setting is passed through one package-private constructor, which throws
 * NullPointerException on a null configuration, HUD view mode or listed type set. All other
 * settings are stored unchecked. Getters return the fields as stored. equals and hashCode cover
 * all 29 fields and treat two nulls as a match. writeToParcel writes each field with writeValue,
 * and the private Parcel constructor reads them back in the same order and passes them to the main
 * constructor. The write order, the read order and the parameter order therefore have to change
 * together.
 */
package com.pspdfkit.configuration.activity;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.search.SearchConfiguration;
import com.pspdfkit.configuration.theming.ActionBarIconsThemeConfiguration;
import com.pspdfkit.configuration.theming.InlineSearchThemeConfiguration;
import com.pspdfkit.configuration.theming.ModularSearchThemeConfiguration;
import com.pspdfkit.configuration.theming.OutlineThemeConfiguration;
import com.pspdfkit.configuration.theming.ThumbnailBarThemeConfiguration;
import com.pspdfkit.configuration.theming.ThumbnailGridThemeConfiguration;

import java.util.EnumSet;

/**
 * Immutable value holding every PSPDFActivityConfiguration setting, in the form of the other
 * AutoParcel_* classes. Instances come from PSPDFActivityConfiguration.Builder or from a Parcel.
 */
final class AutoParcel_PSPDFActivityConfiguration extends PSPDFActivityConfiguration {
  /**
   * Android's Parcelable machinery uses CREATOR to rebuild instances and typed arrays; newArray
   * only allocates, leaving every slot null.
   */
  public static final Parcelable.Creator<AutoParcel_PSPDFActivityConfiguration> CREATOR
      = new Parcelable.Creator<AutoParcel_PSPDFActivityConfiguration>() {
    @Override
    public AutoParcel_PSPDFActivityConfiguration createFromParcel(Parcel in) {
      // Delegates to the private Parcel constructor, which reads the fields back in the order they
      // were written.
      return new AutoParcel_PSPDFActivityConfiguration(in);
    }

    @Override
    public AutoParcel_PSPDFActivityConfiguration[] newArray(int size) {
      return new AutoParcel_PSPDFActivityConfiguration[size];
    }
  };
  /**
   * Passed to each readValue call so that classes of the values inside are resolved with this
   * class's loader; it is static, so it is looked up once.
   */
  private static final ClassLoader classLoader = AutoParcel_PSPDFActivityConfiguration.class.getClassLoader();
  /**
   * Never null, because the constructor throws first, so equals and hashCode call its methods
   * without a null test.
   */
  private final PSPDFConfiguration configuration;
  @Nullable
  private final String activityClass;
  /**
   * Bundle keeps Object's equals and hashCode, so on this field two configurations match only when
   * they hold the same Bundle instance or both hold null.
   */
  @Nullable
  private final Bundle activityExtras;
  @Nullable
  private final String activityTitle;
  private final int layout;
  private final boolean immersiveMode;
  private final boolean showPageNumberOverlay;
  private final boolean showPageLabels;
  private final boolean thumbnailBarEnabled;
  private final boolean thumbnailGridEnabled;
  private final boolean documentEditorEnabled;
  private final boolean searchEnabled;
  private final int searchType;
  private final boolean printingEnabled;
  private final HUDViewMode hudViewMode;
  private final boolean annotationListEnabled;
  /**
   * The same EnumSet object given to the constructor is kept and returned by its getter, so
   * changes made through any reference alter equals and hashCode.
   */
  private final EnumSet<AnnotationType> listedAnnotationTypes;
  private final boolean outlineEnabled;
  private final boolean bookmarkListEnabled;
  private final boolean bookmarkEditingEnabled;
  private final boolean shareEnabled;
  private final int page;
  /**
   * This and the six theme configurations below may be null; each is compared, hashed and
   * parcelled the same way as the nullable strings.
   */
  @Nullable
  private final SearchConfiguration searchConfiguration;
  @Nullable
  private final ActionBarIconsThemeConfiguration actionBarIconsThemeConfiguration;
  @Nullable
  private final InlineSearchThemeConfiguration inlineSearchThemeConfiguration;
  @Nullable
  private final ModularSearchThemeConfiguration modularSearchThemeConfiguration;
  @Nullable
  private final OutlineThemeConfiguration outlineThemeConfiguration;
  @Nullable
  private final ThumbnailBarThemeConfiguration thumbnailBarThemeConfiguration;
  @Nullable
  private final ThumbnailGridThemeConfiguration thumbnailGridThemeConfiguration;
  /**
   * The parameters follow the field order exactly; the Parcel constructor relies on this when it
   * passes the values it reads in positional order.
   */
  AutoParcel_PSPDFActivityConfiguration(
      PSPDFConfiguration configuration,
      String activityClass,
      Bundle activityExtras,
      String activityTitle,
      int layout,
      boolean immersiveMode,
      boolean showPageNumberOverlay,
      boolean showPageLabels,
      boolean thumbnailBarEnabled,
      boolean thumbnailGridEnabled,
      boolean documentEditorEnabled,
      boolean searchEnabled,
      int searchType,
      boolean printingEnabled,
      HUDViewMode hudViewMode,
      boolean annotationListEnabled,
      EnumSet<AnnotationType> listedAnnotationTypes,
      boolean outlineEnabled,
      boolean bookmarkListEnabled,
      boolean bookmarkEditingEnabled,
      boolean shareEnabled,
      int page,
      SearchConfiguration searchConfiguration,
      ActionBarIconsThemeConfiguration actionBarIconsThemeConfiguration,
      InlineSearchThemeConfiguration inlineSearchThemeConfiguration,
      ModularSearchThemeConfiguration modularSearchThemeConfiguration,
      OutlineThemeConfiguration outlineThemeConfiguration,
      ThumbnailBarThemeConfiguration thumbnailBarThemeConfiguration,
      ThumbnailGridThemeConfiguration thumbnailGridThemeConfiguration) {
    // The check runs before the field is set, so a null configuration leaves no instance at all.
    if (configuration == null) {
      throw new NullPointerException("Null getConfiguration");
    }
    this.configuration = configuration;
    // Nullable settings are stored without a check; a null here comes back as null from its getter
    // and adds 0 to hashCode.
    this.activityClass = activityClass;
    this.activityExtras = activityExtras;
    this.activityTitle = activityTitle;
    // Primitive ints and booleans are stored as given; layout, searchType and page are not
    // range-checked here.
    this.layout = layout;
    this.immersiveMode = immersiveMode;
    this.showPageNumberOverlay = showPageNumberOverlay;
    this.showPageLabels = showPageLabels;
    this.thumbnailBarEnabled = thumbnailBarEnabled;
    this.thumbnailGridEnabled = thumbnailGridEnabled;
    this.documentEditorEnabled = documentEditorEnabled;
    this.searchEnabled = searchEnabled;
    this.searchType = searchType;
    this.printingEnabled = printingEnabled;
    // Checked in field order, so with several nulls the first one in that order names the
    // exception.
    if (hudViewMode == null) {
      throw new NullPointerException("Null getHudViewMode");
    }
    this.hudViewMode = hudViewMode;
    this.annotationListEnabled = annotationListEnabled;
    if (listedAnnotationTypes == null) {
      throw new NullPointerException("Null getListedAnnotationTypes");
    }
    this.listedAnnotationTypes = listedAnnotationTypes;
    this.outlineEnabled = outlineEnabled;
    this.bookmarkListEnabled = bookmarkListEnabled;
    this.bookmarkEditingEnabled = bookmarkEditingEnabled;
    this.shareEnabled = shareEnabled;
    this.page = page;
    this.searchConfiguration = searchConfiguration;
    this.actionBarIconsThemeConfiguration = actionBarIconsThemeConfiguration;
    this.inlineSearchThemeConfiguration = inlineSearchThemeConfiguration;
    this.modularSearchThemeConfiguration = modularSearchThemeConfiguration;
    this.outlineThemeConfiguration = outlineThemeConfiguration;
    this.thumbnailBarThemeConfiguration = thumbnailBarThemeConfiguration;
    this.thumbnailGridThemeConfiguration = thumbnailGridThemeConfiguration;
  }

  /**
   * Each getter overrides an accessor of PSPDFActivityConfiguration and returns its field without
   * transforming it.
   */
  @Override
  public PSPDFConfiguration getConfiguration() {
    return configuration;
  }

  @Nullable
  @Override
  public String getActivityClass() {
    return activityClass;
  }

  @Nullable
  @Override
  public Bundle getActivityExtras() {
    // Returns the Bundle held here, not a copy, so changes made by a caller show up in this value.
    return activityExtras;
  }

  @Nullable
  @Override
  public String getActivityTitle() {
    return activityTitle;
  }

  @Override
  public int getLayout() {
    return layout;
  }

  @Override
  public boolean isImmersiveMode() {
    return immersiveMode;
  }

  @Override
  public boolean isShowPageNumberOverlay() {
    return showPageNumberOverlay;
  }

  @Override
  public boolean isShowPageLabels() {
    return showPageLabels;
  }

  @Override
  public boolean isThumbnailBarEnabled() {
    return thumbnailBarEnabled;
  }

  @Override
  public boolean isThumbnailGridEnabled() {
    return thumbnailGridEnabled;
  }

  @Override
  public boolean isDocumentEditorEnabled() {
    return documentEditorEnabled;
  }

  @Override
  public boolean isSearchEnabled() {
    return searchEnabled;
  }

  @Override
  public int getSearchType() {
    return searchType;
  }

  @Override
  public boolean isPrintingEnabled() {
    return printingEnabled;
  }

  @Override
  public HUDViewMode getHudViewMode() {
    return hudViewMode;
  }

  @Override
  public boolean isAnnotationListEnabled() {
    return annotationListEnabled;
  }

  @Override
  public EnumSet<AnnotationType> getListedAnnotationTypes() {
    return listedAnnotationTypes;
  }

  @Override
  public boolean isOutlineEnabled() {
    return outlineEnabled;
  }

  @Override
  public boolean isBookmarkListEnabled() {
    return bookmarkListEnabled;
  }

  @Override
  public boolean isBookmarkEditingEnabled() {
    return bookmarkEditingEnabled;
  }

  @Override
  public boolean isShareEnabled() {
    return shareEnabled;
  }

  /**
   * Named page(), without a get prefix; equals calls that.page(), and toString labels the value
   * page=.
   */
  @Override
  public int page() {
    return page;
  }

  @Nullable
  @Override
  public SearchConfiguration getSearchConfiguration() {
    return searchConfiguration;
  }

  @Nullable
  @Override
  public ActionBarIconsThemeConfiguration getActionBarIconsThemeConfiguration() {
    return actionBarIconsThemeConfiguration;
  }

  @Nullable
  @Override
  public InlineSearchThemeConfiguration getInlineSearchThemeConfiguration() {
    return inlineSearchThemeConfiguration;
  }

  @Nullable
  @Override
  public ModularSearchThemeConfiguration getModularSearchThemeConfiguration() {
    return modularSearchThemeConfiguration;
  }

  @Nullable
  @Override
  public OutlineThemeConfiguration getOutlineThemeConfiguration() {
    return outlineThemeConfiguration;
  }

  @Nullable
  @Override
  public ThumbnailBarThemeConfiguration getThumbnailBarThemeConfiguration() {
    return thumbnailBarThemeConfiguration;
  }

  @Nullable
  @Override
  public ThumbnailGridThemeConfiguration getThumbnailGridThemeConfiguration() {
    return thumbnailGridThemeConfiguration;
  }

  @Override
  public String toString() {
    // Labels each value with its getter name. Nullable values print as null, and the Bundle and
    // nested configurations print through their own toString.
    return "PSPDFActivityConfiguration{"
        + "getConfiguration=" + configuration + ", "
        + "getActivityClass=" + activityClass + ", "
        + "getActivityExtras=" + activityExtras + ", "
        + "getActivityTitle=" + activityTitle + ", "
        + "getLayout=" + layout + ", "
        + "isImmersiveMode=" + immersiveMode + ", "
        + "isShowPageNumberOverlay=" + showPageNumberOverlay + ", "
        + "isShowPageLabels=" + showPageLabels + ", "
        + "isThumbnailBarEnabled=" + thumbnailBarEnabled + ", "
        + "isThumbnailGridEnabled=" + thumbnailGridEnabled + ", "
        + "isDocumentEditorEnabled=" + documentEditorEnabled + ", "
        + "isSearchEnabled=" + searchEnabled + ", "
        + "getSearchType=" + searchType + ", "
        + "isPrintingEnabled=" + printingEnabled + ", "
        + "getHudViewMode=" + hudViewMode + ", "
        + "isAnnotationListEnabled=" + annotationListEnabled + ", "
        + "getListedAnnotationTypes=" + listedAnnotationTypes + ", "
        + "isOutlineEnabled=" + outlineEnabled + ", "
        + "isBookmarkListEnabled=" + bookmarkListEnabled + ", "
        + "isBookmarkEditingEnabled=" + bookmarkEditingEnabled + ", "
        + "isShareEnabled=" + shareEnabled + ", "
        + "page=" + page + ", "
        + "getSearchConfiguration=" + searchConfiguration + ", "
        + "getActionBarIconsThemeConfiguration=" + actionBarIconsThemeConfiguration + ", "
        + "getInlineSearchThemeConfiguration=" + inlineSearchThemeConfiguration + ", "
        + "getModularSearchThemeConfiguration=" + modularSearchThemeConfiguration + ", "
        + "getOutlineThemeConfiguration=" + outlineThemeConfiguration + ", "
        + "getThumbnailBarThemeConfiguration=" + thumbnailBarThemeConfiguration + ", "
        + "getThumbnailGridThemeConfiguration=" + thumbnailGridThemeConfiguration
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    // The same instance is equal at once, which skips the 29 field comparisons.
    if (o == this) {
      return true;
    }
    // Accepts any PSPDFActivityConfiguration, not just this class, and reads the other side
    // through its getters, so another subclass holding the same values compares equal from this
    // side.
    if (o instanceof PSPDFActivityConfiguration) {
      PSPDFActivityConfiguration that = (PSPDFActivityConfiguration) o;
      // configuration, hudViewMode and listedAnnotationTypes are called directly because the
      // constructor rejects null for them. The other objects use a test where null equals only
      // null, and primitives use ==.
      return (this.configuration.equals(that.getConfiguration()))
           && (this.activityClass == null ? that.getActivityClass() == null : this.activityClass.equals(that.getActivityClass()))
           && (this.activityExtras == null ? that.getActivityExtras() == null : this.activityExtras.equals(that.getActivityExtras()))
           && (this.activityTitle == null ? that.getActivityTitle() == null : this.activityTitle.equals(that.getActivityTitle()))
           && (this.layout == that.getLayout())
           && (this.immersiveMode == that.isImmersiveMode())
           && (this.showPageNumberOverlay == that.isShowPageNumberOverlay())
           && (this.showPageLabels == that.isShowPageLabels())
           && (this.thumbnailBarEnabled == that.isThumbnailBarEnabled())
           && (this.thumbnailGridEnabled == that.isThumbnailGridEnabled())
           && (this.documentEditorEnabled == that.isDocumentEditorEnabled())
           && (this.searchEnabled == that.isSearchEnabled())
           && (this.searchType == that.getSearchType())
           && (this.printingEnabled == that.isPrintingEnabled())
           && (this.hudViewMode.equals(that.getHudViewMode()))
           && (this.annotationListEnabled == that.isAnnotationListEnabled())
           && (this.listedAnnotationTypes.equals(that.getListedAnnotationTypes()))
           && (this.outlineEnabled == that.isOutlineEnabled())
           && (this.bookmarkListEnabled == that.isBookmarkListEnabled())
           && (this.bookmarkEditingEnabled == that.isBookmarkEditingEnabled())
           && (this.shareEnabled == that.isShareEnabled())
           && (this.page == that.page())
           && (this.searchConfiguration == null ? that.getSearchConfiguration() == null : this.searchConfiguration.equals(that.getSearchConfiguration()))
           && (this.actionBarIconsThemeConfiguration == null ? that.getActionBarIconsThemeConfiguration() == null : this.actionBarIconsThemeConfiguration.equals(that.getActionBarIconsThemeConfiguration()))
           && (this.inlineSearchThemeConfiguration == null ? that.getInlineSearchThemeConfiguration() == null : this.inlineSearchThemeConfiguration.equals(that.getInlineSearchThemeConfiguration()))
           && (this.modularSearchThemeConfiguration == null ? that.getModularSearchThemeConfiguration() == null : this.modularSearchThemeConfiguration.equals(that.getModularSearchThemeConfiguration()))
           && (this.outlineThemeConfiguration == null ? that.getOutlineThemeConfiguration() == null : this.outlineThemeConfiguration.equals(that.getOutlineThemeConfiguration()))
           && (this.thumbnailBarThemeConfiguration == null ? that.getThumbnailBarThemeConfiguration() == null : this.thumbnailBarThemeConfiguration.equals(that.getThumbnailBarThemeConfiguration()))
           && (this.thumbnailGridThemeConfiguration == null ? that.getThumbnailGridThemeConfiguration() == null : this.thumbnailGridThemeConfiguration.equals(that.getThumbnailGridThemeConfiguration()));
    }
    // Anything that is not a PSPDFActivityConfiguration, including null, is unequal.
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, then for each field in declaration order multiplies by 1000003 and XORs in that
    // field's hash; int overflow simply wraps around.
    int h$ = 1;
    h$ *= 1000003;
    // Hashed without a null test, like hudViewMode and listedAnnotationTypes, because the
    // constructor guarantees all three are set.
    h$ ^= configuration.hashCode();
    h$ *= 1000003;
    // A null field contributes 0, which matches equals treating two nulls as a match.
    h$ ^= (activityClass == null) ? 0 : activityClass.hashCode();
    h$ *= 1000003;
    h$ ^= (activityExtras == null) ? 0 : activityExtras.hashCode();
    h$ *= 1000003;
    h$ ^= (activityTitle == null) ? 0 : activityTitle.hashCode();
    h$ *= 1000003;
    // int fields are mixed in as their value, so a layout of 2 XORs in 2 after the multiply.
    h$ ^= layout;
    h$ *= 1000003;
    // Booleans contribute 1231 for true and 1237 for false, the same values Boolean.hashCode uses;
    // for example, immersiveMode true XORs in 1231.
    h$ ^= immersiveMode ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= showPageNumberOverlay ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= showPageLabels ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= thumbnailBarEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= thumbnailGridEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= documentEditorEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= searchEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= searchType;
    h$ *= 1000003;
    h$ ^= printingEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= hudViewMode.hashCode();
    h$ *= 1000003;
    h$ ^= annotationListEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= listedAnnotationTypes.hashCode();
    h$ *= 1000003;
    h$ ^= outlineEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= bookmarkListEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= bookmarkEditingEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= shareEnabled ? 1231 : 1237;
    h$ *= 1000003;
    h$ ^= page;
    h$ *= 1000003;
    h$ ^= (searchConfiguration == null) ? 0 : searchConfiguration.hashCode();
    h$ *= 1000003;
    h$ ^= (actionBarIconsThemeConfiguration == null) ? 0 : actionBarIconsThemeConfiguration.hashCode();
    h$ *= 1000003;
    h$ ^= (inlineSearchThemeConfiguration == null) ? 0 : inlineSearchThemeConfiguration.hashCode();
    h$ *= 1000003;
    h$ ^= (modularSearchThemeConfiguration == null) ? 0 : modularSearchThemeConfiguration.hashCode();
    h$ *= 1000003;
    h$ ^= (outlineThemeConfiguration == null) ? 0 : outlineThemeConfiguration.hashCode();
    h$ *= 1000003;
    h$ ^= (thumbnailBarThemeConfiguration == null) ? 0 : thumbnailBarThemeConfiguration.hashCode();
    h$ *= 1000003;
    h$ ^= (thumbnailGridThemeConfiguration == null) ? 0 : thumbnailGridThemeConfiguration.hashCode();
    // Equal objects get equal hashes because both methods use the same fields; moving a step
    // changes the resulting hashes.
    return h$;
  }

  /**
   * Reads values in exactly the order writeToParcel writes them.
   */
  @SuppressWarnings("unchecked")
  private AutoParcel_PSPDFActivityConfiguration(Parcel in) {
    // Each value is read as an object and cast, and Integer and Boolean values are unboxed into
    // the int and boolean parameters. A null there fails with NullPointerException, and a value of
    // the wrong type fails with ClassCastException; for example, an Integer read where a Boolean
    // is expected throws. The result then goes through the main constructor, so its null checks
    // also apply to parcelled data.
    this(
        (PSPDFConfiguration) in.readValue(classLoader),
        (String) in.readValue(classLoader),
        (Bundle) in.readValue(classLoader),
        (String) in.readValue(classLoader),
        (Integer) in.readValue(classLoader),
        (Boolean) in.readValue(classLoader),
        (Boolean) in.readValue(classLoader),
        (Boolean) in.readValue(classLoader),
        (Boolean) in.readValue(classLoader),
        (Boolean) in.readValue(classLoader),
        (Boolean) in.readValue(classLoader),
        (Boolean) in.readValue(classLoader),
        (Integer) in.readValue(classLoader),
        (Boolean) in.readValue(classLoader),
        (HUDViewMode) in.readValue(classLoader),
        (Boolean) in.readValue(classLoader),
        (EnumSet<AnnotationType>) in.readValue(classLoader),
        (Boolean) in.readValue(classLoader),
        (Boolean) in.readValue(classLoader),
        (Boolean) in.readValue(classLoader),
        (Boolean) in.readValue(classLoader),
        (Integer) in.readValue(classLoader),
        (SearchConfiguration) in.readValue(classLoader),
        (ActionBarIconsThemeConfiguration) in.readValue(classLoader),
        (InlineSearchThemeConfiguration) in.readValue(classLoader),
        (ModularSearchThemeConfiguration) in.readValue(classLoader),
        (OutlineThemeConfiguration) in.readValue(classLoader),
        (ThumbnailBarThemeConfiguration) in.readValue(classLoader),
        (ThumbnailGridThemeConfiguration) in.readValue(classLoader));
  }

  /**
   * Reports no special contents, so the bitmask is 0.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * flags is not used. writeValue tags each value with its kind so that readValue can rebuild it,
   * and it boxes ints and booleans to match the Integer and Boolean casts on the read side.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // This order is the read order in the Parcel constructor; adding or moving a field means
    // changing both at the same position.
    dest.writeValue(configuration);
    dest.writeValue(activityClass);
    dest.writeValue(activityExtras);
    dest.writeValue(activityTitle);
    dest.writeValue(layout);
    dest.writeValue(immersiveMode);
    dest.writeValue(showPageNumberOverlay);
    dest.writeValue(showPageLabels);
    dest.writeValue(thumbnailBarEnabled);
    dest.writeValue(thumbnailGridEnabled);
    dest.writeValue(documentEditorEnabled);
    dest.writeValue(searchEnabled);
    dest.writeValue(searchType);
    dest.writeValue(printingEnabled);
    // Never null here, because the constructor guarantees it; the nullable objects after page may
    // be written as null, which readValue returns as null.
    dest.writeValue(hudViewMode);
    dest.writeValue(annotationListEnabled);
    // EnumSet is none of the types writeValue handles specially, so it is written through Java
    // serialization and read back as a new set.
    dest.writeValue(listedAnnotationTypes);
    dest.writeValue(outlineEnabled);
    dest.writeValue(bookmarkListEnabled);
    dest.writeValue(bookmarkEditingEnabled);
    dest.writeValue(shareEnabled);
    dest.writeValue(page);
    dest.writeValue(searchConfiguration);
    dest.writeValue(actionBarIconsThemeConfiguration);
    dest.writeValue(inlineSearchThemeConfiguration);
    dest.writeValue(modularSearchThemeConfiguration);
    dest.writeValue(outlineThemeConfiguration);
    dest.writeValue(thumbnailBarThemeConfiguration);
    dest.writeValue(thumbnailGridThemeConfiguration);
  }
}
