/*
 * Renders one document page as a view by drawing four layers in order: the rendered or preview
 * page bitmap, zoom-scaled tile bitmaps, annotations, and provider drawables, and it skips all
 * layers after the first when no page bitmap exists. Touches arrive through getGestureReceiver, an
 * adapter listing the annotation layer's receiver and then the tap handler. The annotation
 * callback and the tap handler share the ignoreTap flag, so an unhandled annotation touch
 * suppresses the next page tap. Listeners learn of page changes through notifyListeners, and
 * recycle releases all layers together.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.drawable.PSPDFDrawable;
import com.pspdfkit.ui.drawable.PSPDFDrawableProvider;
import com.pspdfkit.ui.special_mode.manager.PSPDFAnnotationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * This {@link android.view.View} is responsible to render and display a page of a {@link
 * PSPDFDocument}. It delegates the draw logic to its composed layer classes.
 */
@SuppressLint("ViewConstructor")
public final class PageView extends View implements Releasable, PSPDFAnnotationManager.OnAnnotationUpdatedListener {

  /**
   * The parent supplies the page state, the context, the PDF-to-view transformation and the
   * refresh that runs after an annotation update.
   */
  @NonNull private final PageLayout parentView;

  // Page view layer objects.
  public PageContentLayer renderer;
  public PageTileLayer tileLayer;
  @VisibleForTesting public PageAnnotationLayer annotationLayer;
  public PageDrawableLayer drawableLayer;

  @NonNull public final PageLayout.State state;

  public final int pageIndex; // Page for this view.

  @NonNull private final AnnotationTouchListener touchListener;
  private final int backgroundColor;
  private final boolean invertColors;
  private final boolean toGrayscale;

  @NonNull private final GestureListenerBase.ListGestureAdapter gestureReceiver;

  /**
   * Guarded by its own monitor in addListener and notifyListeners. notifyListeners iterates a
   * copy, so a listener that adds another listener during its callback does not disturb the loop.
   */
  @NonNull public final List<PageUpdateListener> listeners = new ArrayList<>();

  public PageView(
      @NonNull PageLayout parentView,
      @NonNull AnnotationTouchListener touchListener,
      @NonNull PSPDFConfiguration configuration,
      @NonNull EventBus eventBus) {
    super(parentView.getContext());
    this.state = parentView.getState();
    this.parentView = parentView;
    this.pageIndex = state.pageIndex;

    this.touchListener = touchListener;
    // The touch listener is also a PageUpdateListener, so it receives page change notifications as
    // well as touches.
    addListener(touchListener);

    // These must be set before the layers below are created, because each layer's PageViewBase
    // constructor copies them from this view.
    this.backgroundColor = configuration.getBackgroundColor();
    this.invertColors = configuration.isInvertColors();
    this.toGrayscale = configuration.isToGrayscale();

    // Create layers
    this.renderer = new PageContentLayer(this, state);
    this.tileLayer = new PageTileLayer(this, state);
    // The annotation layer receives AnnotationTouchHandler, which forwards annotation touches to
    // touchListener and sets ignoreTap.
    this.annotationLayer =
        new PageAnnotationLayer(this, configuration, state, eventBus, new AnnotationTouchHandler());

    this.drawableLayer = new PageDrawableLayer(this, state);

    // Setup gesture receivers.
    this.gestureReceiver =
        new GestureListenerBase.ListGestureAdapter(
            Arrays.asList(
                new TouchDispatcher[] {annotationLayer.gestureReceiver, new GestureTouchHandler()}));

    // Setup accessibility.
    setFocusable(true);
    // Focusability together with this delegate lets accessibility services focus the page and read
    // its text.
    ViewCompat.setAccessibilityDelegate(
        this, new PageAccessibilityDelegate(this, state.document, pageIndex));
  }

  /** Adds a listener to this view which will be notified about page state changes. */
  public final void addListener(@NonNull final PageUpdateListener listener) {
    synchronized (listeners) {
      listeners.add(listener);
    }
  }

  @Override
  protected final void onAttachedToWindow() {
    super.onAttachedToWindow();

    // A view attached before it has a nonzero size starts no rendering here.
    if (getWidth() > 0 && getHeight() > 0) {
      renderer.render();
    }
  }

  @Override
  protected final void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Draw page content, if possible.
    PageContentLayer content = renderer;
    boolean contentDrawn = true;
    Bitmap renderedBitmap;
    // A finished rendering with a nonzero height is preferred, otherwise the preview bitmap is
    // used. The canvas is scaled by zoomScale and sourceRect is drawn into the unscaled page
    // rectangle, so at zoom 2 a page rectangle 500 wide covers 1000 pixels.
    if (content.hasRendering.get()
        && (renderedBitmap = content.renderedBitmap) != null
        && renderedBitmap.getHeight() > 0) {
      float zoomScale = content.pageView.getParentView().getState().zoomScale;
      canvas.save();
      canvas.scale(zoomScale, zoomScale);
      canvas.drawBitmap(
          content.renderedBitmap,
          content.sourceRect,
          content.pageState.pageRect.toRect(),
          content.paint);
      canvas.restore();
    } else if (content.previewBitmap != null) {
      float zoomScale = content.pageView.getParentView().getState().zoomScale;
      canvas.save();
      canvas.scale(zoomScale, zoomScale);
      canvas.drawBitmap(
          content.previewBitmap,
          content.sourceRect,
          content.pageState.pageRect.toRect(),
          content.paint);
      canvas.restore();
    } else {
      contentDrawn = false;
    }
    // Without any page bitmap, tiles, annotations and drawables are all skipped for this frame.
    if (!contentDrawn) {
      return; // Lets skip everything else.
    }

    // Tile layer overlays the main image renderer.
    PageTileLayer tiles = tileLayer;
    // Tiles are drawn only while part of the view is visible; the call also fills visibleRect.
    if (tiles.pageView.getLocalVisibleRect(tiles.visibleRect)) {
      List<PageTileLayer.Tile> currentTiles = tiles.currentTiles;
      float currentTilesZoom;
      if (currentTiles != null
          && !currentTiles.isEmpty()
          && (currentTilesZoom = tiles.currentTilesZoom) != 0.0F) {
        // Tiles were rendered at currentTilesZoom, so the canvas is scaled by the ratio to the
        // present zoom. For example, tiles made at zoom 2 and shown at zoom 3 are scaled by 1.5. A
        // tile zoom of zero is excluded so that the ratio stays finite.
        float scale = tiles.pageState.zoomScale / currentTilesZoom;
        canvas.save();
        canvas.scale(scale, scale);
        for (PageTileLayer.Tile tile : tiles.currentTiles) {
          // Tiles that are not ready are skipped, which leaves the page bitmap visible beneath
          // them.
          if (tile.ready) {
            Bitmap tileBitmap = tile.bitmap;
            Rect bounds = tile.bounds;
            canvas.drawBitmap(tileBitmap, bounds.left, bounds.top, tiles.paint);
          }
        }
        canvas.restore();
      } else if (!tiles.previousTiles.isEmpty()) {
        float previousTilesZoom = tiles.previousTilesZoom;
        if (previousTilesZoom != 0.0F) {
          float scale = tiles.pageState.zoomScale / previousTilesZoom;
          canvas.save();
          canvas.scale(scale, scale);
          for (PageTileLayer.Tile tile : tiles.previousTiles) {
            if (tile.ready) {
              Bitmap tileBitmap = tile.bitmap;
              Rect bounds = tile.bounds;
              canvas.drawBitmap(tileBitmap, bounds.left, bounds.top, tiles.paint);
            }
          }
          canvas.restore();
        }
      }
    }

    // Annotation layer is displayed on top of the renderings.
    annotationLayer.draw(canvas);

    // Render drawable layer on top of everything.
    PageDrawableLayer drawables = this.drawableLayer;
    // The drawable map is read and changed only on the main thread; setDrawableProviders and
    // verifyDrawable make the same check.
    MainThread2.checkMainThread("Page drawables touched from non-main thread.");
    for (List<PSPDFDrawable> providersDrawables : drawables.drawables.values()) {
      for (PSPDFDrawable drawable : providersDrawables) {
        drawable.draw(canvas);
      }
    }
  }

  @NonNull
  public final TouchDispatcher getGestureReceiver() {
    return gestureReceiver;
  }

  @Override
  public final void recycle() {
    // Releases every layer; the drawable layer only drops its drawables.
    renderer.recycle();
    tileLayer.recycle();
    annotationLayer.recycle();
    drawableLayer.clearDrawables();
  }

  public final void setTransformation(@NonNull Matrix matrix) {
    // Fills the given matrix in place with the parent's PDF-to-view transformation.
    parentView.getPdfToViewTransformation(matrix);
  }

  /** Calculates a matrix which transforms PDF into View coordinate system. */
  public final Matrix getPDFToPageViewTransformation() {
    return parentView.getPdfToViewTransformation((Matrix) null);
  }

  public final PageLayout getParentView() {
    return parentView;
  }

  @Override
  public final boolean performClick() {
    // Accessibility or programmatic clicks reach the listener with no event, coordinates or
    // annotation, and always count as handled.
    touchListener.handleTouch(null, null, null);
    return true;
  }

  public final void setDrawableProviders(List<PSPDFDrawableProvider> providers) {
    PageDrawableLayer drawables = this.drawableLayer;
    MainThread2.checkMainThread("Page drawables touched from non-main thread.");

    // Clearing first means each call replaces the whole drawable set instead of adding to it.
    drawables.clearDrawables();

    for (PSPDFDrawableProvider provider : providers) {
      provider.registerDrawableProviderObserver(drawables);

      List<PSPDFDrawable> pageDrawables =
          provider.getDrawablesForPage(
              drawables.pageView.getContext(),
              drawables.pageState.document,
              drawables.pageState.pageIndex);
      // A provider that returns null is stored as an empty list, so onDraw and verifyDrawable can
      // iterate every entry.
      if (pageDrawables == null) {
        pageDrawables = Collections.emptyList();
      }
      for (PSPDFDrawable drawable : pageDrawables) {
        // Each drawable receives the current transformation and this view as its callback, which
        // is why verifyDrawable has to recognise it.
        drawable.updatePDFToViewTransformation(drawables.pdfToViewTransformation);
        drawable.setCallback(drawables.pageView);
      }
      drawables.drawables.put(provider, pageDrawables);
    }
  }

  @Override
  protected final boolean verifyDrawable(Drawable who) {
    PageDrawableLayer drawables = this.drawableLayer;
    boolean drawablesOwnThisDrawable = false;
    MainThread2.checkMainThread("Page drawables touched from non-main thread.");

    // The break ends only the current provider's list and the outer loop keeps running, which
    // leaves the result unchanged.
    for (List<PSPDFDrawable> providersDrawables : drawables.drawables.values()) {
      for (Drawable drawable : providersDrawables) {
        if (drawable == who) {
          drawablesOwnThisDrawable = true;
          break;
        }
      }
    }

    return drawablesOwnThisDrawable || super.verifyDrawable(who);
  }

  @Override
  public final void onAnnotationUpdated(@NonNull Annotation annotation) {
    annotationLayer.onAnnotationUpdated(annotation);
    // The annotation layer hears of every update, but only an update for this page refreshes the
    // parent.
    if (annotation.getPageIndex() == pageIndex) {
      parentView.refresh(true);
    }
  }

  /**
   * modes carries PageStates bits; for example, MODE_PRIMARY | MODE_SECONDARY gives 0x01 | 0x02 =
   * 0x03.
   */
  public final void notifyListeners(@NonNull int modes) {
    synchronized (listeners) {
      for (PageUpdateListener listener : new ArrayList<>(listeners)) {
        listener.onPageChanged(this, modes);
      }
    }
  }

  // Known page change modes.
  public static final class PageStates {
    /**
     * Single-bit values, so a change can carry both modes at once.
     */
    public static final int MODE_PRIMARY = 0x01;
    public static final int MODE_SECONDARY = 0x02;

    private static final int[] ALL_MODES = new int[] {MODE_PRIMARY, MODE_SECONDARY};

    protected PageStates() {}
  }

  final class GestureTouchHandler extends GestureListenerBase {

    @Override
    public final boolean onSingleTap(MotionEvent motionEvent) {
      // If an annotation was touched previously, just ignore the tap and reset the flag.
      if (ignoreTap) {
        ignoreTap = false;
        return false;
      }

      PointF tapPoint = new PointF(motionEvent.getX(), motionEvent.getY());
      // The view-space tap point is converted to PDF coordinates, which handleTouch expects.
      MatrixUtils.unmapPoint(tapPoint, getPDFToPageViewTransformation());
      return touchListener.handleTouch(motionEvent, tapPoint, null);
    }

    @Override
    public final boolean wantsTap(MotionEvent motionEvent) {
      // We need to return true, because we are handling tap events.
      return true;
    }
  }

  private boolean ignoreTap = false;

  final class AnnotationTouchHandler implements PageAnnotationLayer.AnnotationTouchCallback {

    @Override
    public final boolean onAnnotationTouched(
        Annotation annotation, MotionEvent event, PointF pdfCoordinates) {
      boolean handled = touchListener.handleTouch(event, pdfCoordinates, annotation);
      // Inform the tap handler about the touch result.
      ignoreTap = !handled;
      return handled;
    }
  }

  public interface AnnotationTouchListener extends PageUpdateListener {
    /**
     * Might be called to signalize that the user touched or tapped within this page view.
     *
     * @param event The event of the touch (may be null on performClick()).
     * @param pdfCoordinates Coordinates on touch point, in PDF coordinate space.
     * @return true If the touch event has been handled, false otherwise.
     */
    boolean handleTouch(
        @Nullable MotionEvent event, @Nullable PointF pdfCoordinates,
        @Nullable Annotation annotation);
  }

  /**
   * Shared base of the page layers. It copies the page index and display settings from the owning
   * PageView at construction, which is why PageView sets those fields before it builds its layers.
   */
  public abstract static class PageViewBase implements Releasable {
    // Reference to the corresponding page view.
    public final PageView pageView;

    public int pageIndex;

    // Reference to the page state.
    public final PageLayout.State pageState;

    public int backgroundColor;
    public boolean invertColors;
    public boolean toGrayscale;

    public PageViewBase(PageView pageView, PageLayout.State pageState) {
      this.pageView = pageView;
      this.pageIndex = pageView.pageIndex;
      this.backgroundColor = pageView.backgroundColor;
      this.invertColors = pageView.invertColors;
      this.toGrayscale = pageView.toGrayscale;
      this.pageState = pageState;
    }
  }

  /**
   * changeFlags holds the PageStates mode bits that notifyListeners passes in.
   */
  public interface PageUpdateListener {
    void onPageChanged(
        @NonNull final PageView pageView, @NonNull final int changeFlags);
  }
}
