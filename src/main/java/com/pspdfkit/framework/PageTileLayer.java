/*
 * Cuts the visible part of the zoomed page into 512-pixel tiles on a grid anchored at the page's
 * top-left corner, and renders each tile separately through BitmapRenderer. When the zoom or
 * visible area is no longer covered by the current tiles, update cancels pending renders, keeps
 * the current tiles as the previous set and starts a new set. Each finished tile is marked ready,
 * and once the whole current set is ready the previous set is dropped. recycle cancels everything
 * and resets the zoom, so the next update renders afresh.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.views.page.PageLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Sharp tiles over the stretched page content while the page is zoomed in: the visible part of
 * the page is cut into tiles rendered at the zoom they were made for. Until new tiles are ready
 * the previous ones stay on show.
 */
public final class PageTileLayer extends PageView.PageViewBase {

    private static final String TAG = "PSPDFKit.PageTiles";
    private static final int TILE_SIZE = 512;

    @NonNull public final Rect visibleRect = new Rect();
    @NonNull public List<Tile> currentTiles = Collections.emptyList();
    public float currentTilesZoom;
    @NonNull public List<Tile> previousTiles = Collections.emptyList();
    public float previousTilesZoom;
    @NonNull public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    @NonNull private final List<Subscription> renderings = new ArrayList<>();

    public PageTileLayer(@NonNull PageView pageView, @NonNull PageLayout.State pageState) {
        super(pageView, pageState);
    }

    /** Renders tiles for the visible part of the page at the current zoom; none at zoom 1 or below. */
    public void update() {
        float zoom = pageState.zoomScale;
        // A false result from getLocalVisibleRect means no part of the page view is on screen. In
        // either case all tiles go and the view redraws without them.
        if (zoom <= 1f || !pageView.getLocalVisibleRect(visibleRect)) {
            cancel();
            currentTiles = Collections.emptyList();
            previousTiles = Collections.emptyList();
            pageView.invalidate();
            return;
        }
        // Nothing to do when the zoom is unchanged and the current tiles together still cover the
        // visible rect, even if some of them are not ready yet.
        if (zoom == currentTilesZoom && covers(currentTiles, visibleRect)) {
            return;
        }
        cancel();
        // Only a non-empty set becomes the previous one, so a set still on show is not replaced by
        // an empty list.
        if (!currentTiles.isEmpty()) {
            previousTiles = currentTiles;
            previousTilesZoom = currentTilesZoom;
        }
        // The page's size at this zoom; tiles are clipped to it.
        int fullWidth = (int) (pageState.pageRect.width * zoom);
        int fullHeight = (int) (pageState.pageRect.height * zoom);
        List<Tile> tiles = new ArrayList<>();
        // Starts are rounded down to the grid: with visible left 700, right 1300 and a full width
        // of 1500, columns start at 512 and 1024, giving 512–1024 and 1024–1500, the last clipped
        // to the page.
        for (int top = visibleRect.top / TILE_SIZE * TILE_SIZE; top < Math.min(visibleRect.bottom, fullHeight); top += TILE_SIZE) {
            for (int left = visibleRect.left / TILE_SIZE * TILE_SIZE; left < Math.min(visibleRect.right, fullWidth); left += TILE_SIZE) {
                Tile tile = new Tile(new Rect(left, top, Math.min(left + TILE_SIZE, fullWidth), Math.min(top + TILE_SIZE, fullHeight)));
                tiles.add(tile);
                render(tile, fullWidth, fullHeight);
            }
        }
        currentTiles = tiles;
        currentTilesZoom = zoom;
    }

    private static boolean covers(List<Tile> tiles, Rect rect) {
        Rect union = new Rect();
        for (Tile tile : tiles) {
            union.union(tile.bounds);
        }
        // An empty list gives an empty union, which contains no non-empty rect, so update renders
        // again.
        return union.contains(rect);
    }

    private void render(final Tile tile, int fullWidth, int fullHeight) {
        CropRequest.CropRequestBuilder builder = new CropRequest.CropRequestBuilder(pageState.document.getInternal(), pageIndex);
        builder.setWidth(tile.bounds.width()).setHeight(tile.bounds.height());
        builder.setBackgroundColor(backgroundColor);
        builder.setDrawAnnotations(true);
        builder.setToGrayscale(toGrayscale);
        builder.setInverted(invertColors);
        // The engine reads left and top as the tile's place in the page rendered at right x bottom.
        builder.left = tile.bounds.left;
        builder.top = tile.bounds.top;
        builder.right = fullWidth;
        builder.bottom = fullHeight;
        renderings.add(BitmapRenderer.renderPageRegion2(builder.build())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        tile.bitmap = bitmap;
                        tile.ready = true;
                        if (allReady(currentTiles)) {
                            previousTiles = Collections.emptyList();
                        }
                        pageView.invalidate();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed tile stays not ready, so allReady stays false and the previous
                        // tiles keep showing until another set replaces them.
                        PDFLog.logError(TAG, throwable, "Tile of page %d could not be rendered.", pageIndex);
                    }
                }));
    }

    private static boolean allReady(List<Tile> tiles) {
        for (Tile tile : tiles) {
            if (!tile.ready) {
                return false;
            }
        }
        return true;
    }

    private void cancel() {
        for (Subscription rendering : renderings) {
            rendering.unsubscribe();
        }
        renderings.clear();
    }

    @Override
    public void recycle() {
        cancel();
        currentTiles = Collections.emptyList();
        previousTiles = Collections.emptyList();
        // Reset so that the next update's zoom, always above 1, never matches, and a new set is
        // rendered.
        currentTilesZoom = 0;
    }

    /** A part of the page, in the page view's pixels at the zoom its layer made it for. */
    public static final class Tile {
        @NonNull public final Rect bounds;
        public Bitmap bitmap;
        public boolean ready;

        Tile(@NonNull Rect bounds) {
            this.bounds = bounds;
        }
    }
}
