/*
 * Builds the activity's options menu and keeps its icons in step with the activity configuration,
 * the loaded document and the view that is currently open. The constructor resolves every icon
 * drawable once from the icons theme configuration. onPrepareOptionsMenu rebuilds the items and
 * stores them in the MenuItem fields. updateMenuIcons later tints those same items, so it changes
 * nothing until the menu has been prepared. onOptionsItemSelected forwards taps to
 * ActivityMenuListener. hideMenu and showMenu flip a flag that the next menu preparation reads.
 */
package com.pspdfkit.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;

import com.pspdfkit.R;
import com.pspdfkit.configuration.activity.PSPDFActivityConfiguration;
import com.pspdfkit.configuration.theming.ActionBarIconsThemeConfiguration;
import com.pspdfkit.document.DocumentPermission;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.document.printing.DocumentPrintManager;
import com.pspdfkit.framework.GlobalState;
import com.pspdfkit.framework.ViewUtils;
import com.pspdfkit.ui.PSPDFViews.Type;

public class ActivityMenuManager {

  /**
   * Item ids that onPrepareOptionsMenu assigns and onOptionsItemSelected compares against.
   */
  @IdRes
  public static final int MENU_OPTION_THUMBNAIL_GRID = R.id.pspdf__menu_option_thumbnail_grid;
  @IdRes
  public static final int MENU_OPTION_SEARCH = R.id.pspdf__menu_option_search;
  @IdRes
  public static final int MENU_OPTION_OUTLINE = R.id.pspdf__menu_option_outline;
  @IdRes
  public static final int MENU_OPTION_EDIT_ANNOTATIONS = R.id.pspdf__menu_option_edit_annotations;
  @IdRes
  public static final int MENU_OPTION_SHARE = R.id.pspdf__menu_option_share;

  @NonNull
  private final Activity owner;
  @NonNull
  private final ActivityMenuListener listener;
  @NonNull
  private final PSPDFActivityConfiguration activityConfiguration;

  /**
   * Any of these may be null, and every use checks for null first. Each drawable is shared between
   * preparing and tinting, so alpha and color filters set on it persist.
   */
  @Nullable
  private final Drawable thumbnailGridIcon;
  @Nullable
  private final Drawable thumbnailGridIconActivated;
  @Nullable
  private final Drawable outlineIcon;
  @Nullable
  private final Drawable outlineIconActivated;
  @Nullable
  private final Drawable searchIcon;
  @Nullable
  private final Drawable searchIconActivated;
  @Nullable
  private final Drawable editAnnotationsIcon;
  @Nullable
  private final Drawable shareIcon;
  @Nullable
  private final Drawable printIcon;

  /**
   * Set by onPrepareOptionsMenu whenever the matching feature adds its item; until then they stay
   * null and updateMenuIconState skips them.
   */
  @Nullable
  private MenuItem miThumbnailGrid;
  @Nullable
  private MenuItem miSearch;
  @Nullable
  private MenuItem miOutline;
  @Nullable
  private MenuItem miEditAnnotations;
  @Nullable
  private MenuItem miShare;

  /**
   * Read by onPrepareOptionsMenu to decide whether any items are added.
   */
  private boolean showingMenu = true;

  @NonNull
  private ActionBarIconsThemeConfiguration abThemeConfig;

  public ActivityMenuManager(@NonNull Activity owner, @NonNull ActivityMenuListener listener, @NonNull PSPDFActivityConfiguration activityConfiguration) {
    this.owner = owner;
    this.listener = listener;
    this.activityConfiguration = activityConfiguration;

    // The user might have set a custom icons theme configuration class.
    ActionBarIconsThemeConfiguration abThemeConfig = activityConfiguration.getActionBarIconsThemeConfiguration();
    if (abThemeConfig != null) {
      this.abThemeConfig = abThemeConfig;
    } else {
      // Without a custom configuration, the default built for the owner activity supplies the
      // icons and colors.
      this.abThemeConfig = new ActionBarIconsThemeConfiguration.Builder(owner).build();
    }

    thumbnailGridIcon = ViewUtils.getDrawableFromResource(owner, this.abThemeConfig.getThumbnailGridIcon());
    thumbnailGridIconActivated = ViewUtils.getDrawableFromResource(owner, this.abThemeConfig.getThumbnailGridIconActivated());
    outlineIcon = ViewUtils.getDrawableFromResource(owner, this.abThemeConfig.getOutlineIcon());
    outlineIconActivated = ViewUtils.getDrawableFromResource(owner, this.abThemeConfig.getOutlineIconActivated());
    searchIcon = ViewUtils.getDrawableFromResource(owner, this.abThemeConfig.getSearchIcon());
    searchIconActivated = ViewUtils.getDrawableFromResource(owner, this.abThemeConfig.getSearchIconActivated());
    editAnnotationsIcon = ViewUtils.getDrawableFromResource(owner, this.abThemeConfig.getEditAnnotationsIcon());
    shareIcon = ViewUtils.getDrawableFromResource(owner, this.abThemeConfig.getShareIcon());
    printIcon = ViewUtils.getDrawableFromResource(owner, this.abThemeConfig.getPrintIcon());

  }

  public boolean onPrepareOptionsMenu(@NonNull Menu menu, @Nullable PSPDFDocument document) {
    // Clearing first keeps repeated preparations from stacking duplicate items, and it leaves the
    // menu empty when hidden; returning false there also tells Android not to show the menu.
    menu.clear();

    if (!showingMenu) {
      return false;
    }

    // Becomes true as soon as any feature adds an item, so the menu is shown only if at least one
    // item exists.
    boolean result = false;

    Resources res = owner.getResources();


    // Annotation editor.
    if (GlobalState.getCache().isAnnotationEditingEnabled(owner, activityConfiguration.getConfiguration())) {

      miEditAnnotations = menu.add(Menu.NONE, MENU_OPTION_EDIT_ANNOTATIONS, Menu.NONE, res.getString(R.string.pspdf__annotations));

      // Without a document, or without the annotations-and-forms permission, the item is shown but
      // disabled.
      boolean enabled = document != null && document.hasPermission(DocumentPermission.ANNOTATIONS_AND_FORMS);

      if (editAnnotationsIcon != null) {
        // 0x80 is half opacity, so disabled items appear dimmed rather than hidden.
        editAnnotationsIcon.setAlpha(enabled ? 0xFF : 0x80);
      }

      if (miEditAnnotations != null) {
        miEditAnnotations.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        miEditAnnotations.setEnabled(enabled);
      }
      result = true;
    }

    // Outline.
    if (activityConfiguration.isOutlineEnabled() || activityConfiguration.isAnnotationListEnabled() ||
        activityConfiguration.isBookmarkListEnabled()) {
      miOutline = menu.add(Menu.NONE, MENU_OPTION_OUTLINE, Menu.NONE, res.getString(R.string.pspdf__activity_menu_outline));

      // Enabled requires a document plus either a non-empty outline or an enabled annotation or
      // bookmark list. For example, a document with an empty outline but the bookmark list enabled
      // stays enabled; with only the outline enabled, it is disabled and retitled.
      boolean noOutlineAvailable = document == null || document.getInternal().outline.isEmpty();
      boolean enabled = document != null &&
          (!noOutlineAvailable || activityConfiguration.isAnnotationListEnabled() || activityConfiguration.isBookmarkListEnabled());

      if (outlineIcon != null) {
        outlineIcon.setAlpha(enabled ? 0xFF : 0x80);
      }

      if (miOutline != null) {
        if (!enabled) {
          miOutline.setTitle(R.string.pspdf__activity_menu_no_outline);
        }
        miOutline.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        miOutline.setEnabled(enabled);
      }

      result = true;
    }

    // Search
    if (activityConfiguration.isSearchEnabled()) {
      miSearch = menu.add(Menu.NONE, MENU_OPTION_SEARCH, Menu.NONE, res.getString(R.string.pspdf__activity_menu_search));

      if (searchIcon != null) {
        searchIcon.setAlpha(document != null ? 0xFF : 0x80);
      }

      if (miSearch != null) {
        miSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        miSearch.setEnabled(document != null);
      }
      result = true;
    }


    // Share. If document sharing is available and enabled in the configuration, or document printing is available and enabled in the configuration.
    if (activityConfiguration.isShareEnabled() || DocumentPrintManager.isPrintingAvailable(activityConfiguration)) {
      miShare = menu.add(Menu.NONE, MENU_OPTION_SHARE, Menu.NONE, res.getString(R.string.pspdf__share));

      if (miShare != null) {

        boolean enabled = document != null;

        // If only printing is offered, the item follows the printing permission.
        if (enabled && !activityConfiguration.isShareEnabled() && DocumentPrintManager.isPrintingAvailable(activityConfiguration)) {
          enabled = DocumentPrintManager.isPrintingEnabled(activityConfiguration, document);
        }

        miShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        miShare.setEnabled(enabled);

        // Dim the icons when disabled.
        if (shareIcon != null) {
          shareIcon.setAlpha(enabled ? 255 : 128);
        }
        // Both icons are dimmed because updateMenuIcons may put either one on the share item.
        if (printIcon != null) {
          printIcon.setAlpha(enabled ? 255 : 128);
        }

      }
      result = true;
    }

    // Grid View.
    if (activityConfiguration.isThumbnailGridEnabled()) {
      // Like search, the grid item depends only on whether a document is loaded.
      miThumbnailGrid = menu.add(Menu.NONE, MENU_OPTION_THUMBNAIL_GRID, Menu.NONE, res.getString(R.string.pspdf__activity_menu_pagegrid));

      if (thumbnailGridIcon != null) {
        thumbnailGridIcon.setAlpha(document != null ? 0xFF : 0x80);
      }

      if (miThumbnailGrid != null) {
        miThumbnailGrid.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        miThumbnailGrid.setEnabled(document != null);
      }
      result = true;
    }

    return result;
  }

  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    int itemId = item.getItemId();
    if (itemId == MENU_OPTION_THUMBNAIL_GRID) {
      // Open grid view.
      listener.toggleView(Type.VIEW_THUMBNAIL_GRID);
      return true;
    } else if (itemId == MENU_OPTION_SEARCH) {
      // Start search.
      long delay = activityConfiguration.getSearchType() == 1 ? 300L : 0L;
      listener.toggleView(Type.VIEW_SEARCH, delay);
      return true;
    } else if (itemId == MENU_OPTION_OUTLINE) {
      // Show outline.
      listener.toggleView(Type.VIEW_OUTLINE);
      return true;
    } else if (itemId == MENU_OPTION_EDIT_ANNOTATIONS) {
      // Annotation editing and sharing call the listener but still reach the final return false,
      // as does any unrecognised id.
      listener.toggleAnnotationCreationMode();
    } else if (itemId == MENU_OPTION_SHARE) {
      // Opening Sharing menu.
      listener.showSharingMenu();
    }
    return false;
  }

  /**
   * Each item shows its activated icon and color only when its view is the given one; editing and
   * share items have no activated variant and are always tinted with the plain color.
   */
  public void updateMenuIcons(Type viewType) {
    // active icon changes
    int iconsColor = abThemeConfig.getIconsColor();
    int iconsColorActivated = abThemeConfig.getIconsColorActivated();

    updateMenuIconState(miOutline, viewType == Type.VIEW_OUTLINE, iconsColor, iconsColorActivated, outlineIcon, outlineIconActivated);
    updateMenuIconState(miSearch, viewType == Type.VIEW_SEARCH, iconsColor, iconsColorActivated, searchIcon, searchIconActivated);
    updateMenuIconState(miThumbnailGrid, viewType == Type.VIEW_THUMBNAIL_GRID, iconsColor, iconsColorActivated, thumbnailGridIcon, thumbnailGridIconActivated);
    updateMenuIconState(miEditAnnotations, false, iconsColor, iconsColorActivated, editAnnotationsIcon, null);
    // Matches the share item's role: the share icon when sharing is enabled, otherwise the print
    // icon for a print-only item.
    updateMenuIconState(miShare, false, iconsColor, iconsColorActivated, activityConfiguration.isShareEnabled() ? shareIcon : printIcon, null);
  }

  /**
   * A null item, for a feature that never added one, is skipped.
   */
  private void updateMenuIconState(@Nullable MenuItem menuItem, boolean isActivated, @ColorInt int iconsColor, @ColorInt int iconsColorActivated,
                                   @Nullable Drawable inactiveIcon, @Nullable Drawable activeIcon) {
    if (menuItem == null) {
      return;
    }
    // Falls back to the inactive icon when no activated drawable exists, so an activated view
    // without its own icon still gets the plain tint.
    if (isActivated && activeIcon != null) {
      // SRC_ATOP paints the color only over the icon's opaque pixels, so the shape is kept and
      // recolored.
      activeIcon.setColorFilter(iconsColorActivated, PorterDuff.Mode.SRC_ATOP);
      menuItem.setIcon(activeIcon);
    } else {
      if (inactiveIcon != null) {
        inactiveIcon.setColorFilter(iconsColor, PorterDuff.Mode.SRC_ATOP);
      }
      // A null inactive icon clears the item's icon.
      menuItem.setIcon(inactiveIcon);
    }
  }

  public void hideMenu() {
    showingMenu = false;
    // Invalidating makes the activity prepare its menu again; when that reaches
    // onPrepareOptionsMenu, the cleared flag leaves the menu empty.
    owner.invalidateOptionsMenu();
  }

  public void showMenu() {
    showingMenu = true;
    // The next preparation rebuilds all configured items.
    owner.invalidateOptionsMenu();
  }

  @ColorInt
  public int getIconsColor() {
    // The theme's plain icon color, also used for items that are not activated.
    return abThemeConfig.getIconsColor();
  }

  @ColorInt
  public int getActiveIconsColor() {
    return abThemeConfig.getIconsColorActivated();
  }

  /**
   * Listener for changes in the activity menu.
   */
  public interface ActivityMenuListener {
    /**
     * Opens or closes the given view.
     */
    void toggleView(Type view);

    /**
     * Opens or closes the given view with the given delay.
     *
     * @param delay The delay when opening or closing the view.
     */
    void toggleView(Type view, long delay);

    /**
     * Activates / Deactivates the annotation editing toolbar.
     */
    void toggleAnnotationCreationMode();

    /**
     * Opens the ui to share a document.
     */
    void showSharingMenu();
  }
}
