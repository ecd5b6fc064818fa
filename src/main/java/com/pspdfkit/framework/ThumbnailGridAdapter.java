/*
 * Binds page thumbnails into a RecyclerView grid, taken from the document or, when editor is set,
 * from the editor's pages. Each bind sizes the cell, shows a placeholder color and queues a
 * PendingThumbnail. A Handler debounces the queue, and 100 ms after the last bind the queued
 * request with the lowest position starts rendering. The Rx chain runs ThumbnailLoader on the
 * computation scheduler and ThumbnailMapper to build a fade-in drawable. ThumbnailSubscriber then
 * applies the result on the main thread if the cell still shows that position, and calls
 * renderNextPendingThumbnail, so the queue drains one render after another. The view tag holds
 * each cell's bound position for that check.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.pspdfkit.R;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.framework.jni.NativeDocumentEditor;
import com.pspdfkit.framework.views.document.editor.ThumbnailGridRecyclerView;
import com.pspdfkit.utils.Size;

import java.util.Comparator;
import java.util.Iterator;
import java.util.PriorityQueue;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Adapter for showing the thumbnails in our recycler view.
 */
public final class ThumbnailGridAdapter extends RecyclerView.Adapter {

    /**
     * Holds the fitted render size computed at bind time, next to the holder and position it is
     * meant for.
     */
    final class PendingThumbnail {
        final ThumbnailViewHolder holder;
        final int position;
        final int width;
        final int height;

        PendingThumbnail(ThumbnailViewHolder holder, int position, int width, int height) {
            this.holder = holder;
            this.position = position;
            this.width = width;
            this.height = height;
        }
    }

    @NonNull final Context context;
    @NonNull final PSPDFDocument document;
    /**
     * Handed to every view holder; the adapter itself only forwards it.
     */
    @NonNull private final PageSelectionManager holderFactory;
    @Nullable private final ThumbnailGridRecyclerView.PageSelectionListener listener;

    private final PageCreatorStyle thumbnailStyle;
    // Stores the color that we will use as background until we get the actual thumbnail.
    @ColorInt final int backgroundColor;
    /**
     * Taken once from the configuration, used for the placeholder color and passed to every render
     * request.
     */
    final boolean toGrayscale;
    final boolean invertColors;
    private final int thumbnailWidth;
    /**
     * When set, the page count, page sizes and rendering come from the editor, and highlighting is
     * turned off. Assigning it does not notify the adapter.
     */
    @Nullable public NativeDocumentEditor editor;
    /**
     * -1 matches no position, so no cell is highlighted.
     */
    public int highlightedPage = -1;
    // We process thumbnail requests asynchronously, but are interested in layout-adjacent pages first.
    // So we have priority queue to order the items by position.
    @NonNull final PriorityQueue<PendingThumbnail> pendingRenders = new PriorityQueue<>(15, new Comparator<PendingThumbnail>() {
        @Override
        public int compare(final PendingThumbnail lhs, final PendingThumbnail rhs) {
            // The lower position comes first, so poll returns the page nearest the start of the
            // grid.
            return lhs.position < rhs.position ? -1 : (lhs.position == rhs.position ? 0 : 1);
        }
    });
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that constructs the
     * adapter.
     */
    @NonNull private final Handler handler = new Handler();
    @NonNull private final Runnable processRunnable = new Runnable() {
        @Override
        public void run() {
            renderNextPendingThumbnail();
        }
    };

    public ThumbnailGridAdapter(@NonNull Context context,
                                @NonNull PSPDFDocument document,
                                @NonNull PageCreatorStyle thumbnailStyle,
                                @Nullable ThumbnailGridRecyclerView.PageSelectionListener listener,
                                @NonNull PageSelectionManager holderFactory,
                                final @NonNull PSPDFConfiguration configuration,
                                final int thumbnailWidth) {
        this.context = context;
        this.document = document;
        this.thumbnailStyle = thumbnailStyle;


        this.backgroundColor = configuration.getBackgroundColor();
        this.invertColors = configuration.isInvertColors();
        this.toGrayscale =  configuration.isToGrayscale();
        this.listener = listener;
        this.holderFactory = holderFactory;
        this.thumbnailWidth = thumbnailWidth;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        HighlightableThumbnailView itemView = new HighlightableThumbnailView(context);
        return new ThumbnailViewHolder(itemView, listener, holderFactory);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder baseHolder, final int position) {
        ThumbnailViewHolder holder = (ThumbnailViewHolder) baseHolder;

        // Remove any pending renders for the current view holder.
        Iterator<PendingThumbnail> iterator = pendingRenders.iterator();
        // Without this, a recycled holder could still start a render for the position it showed
        // before.
        while (iterator.hasNext()) {
            if (iterator.next().holder == holder) {
                iterator.remove();
            }
        }

        // Unsubscribe from the last request, if any.
        if (holder.subscription != null) {
            holder.subscription.unsubscribe();
            holder.subscription = null;
        }

        final HighlightableThumbnailView thumbnailView = (HighlightableThumbnailView) holder.itemView;

        // A non-null editor alone counts as having modifications.
        final boolean hasModifications = editor != null;

        thumbnailView.setItemLabelText(document.getPageLabel(position, true));
        thumbnailView.setItemLabelStyle(thumbnailStyle.styleRes);
        thumbnailView.setItemLabelBackground(thumbnailStyle.drawableRes);
        // The highlight is suppressed whenever an editor is set.
        thumbnailView.setHighlighted(!hasModifications && position == highlightedPage);

        // Background.
        float iw;
        float ih;
        if (hasModifications) {
            Size size = editor.getRotatedPageSize(position);
            iw = size.width;
            ih = size.height;
        } else {
            Size size = document.getPageSize(position);
            iw = size.width;
            ih = size.height;
        }
        // A page with zero width or height gets a plain white drawable. No render is queued and
        // the tag is not updated.
        if (iw == 0.0f || ih == 0.0f) {
            thumbnailView.setThumbnailDrawable(new ColorDrawable(Color.WHITE));
            return;
        }

        final int maxThumbnailWidth = thumbnailWidth;
        int w = maxThumbnailWidth;
        // The height follows the fixed width at the page's aspect ratio; for example, width 200
        // and a 612x792 page give h = (int)(200 * 1.294) = 258.
        int h = (int) (w * (ih / iw));

        final int maxThumbnailHeight = h;

        // Integer truncation makes one ratio slightly smaller, and the other dimension is shrunk
        // to match it. With the example, 258/792 ≈ 0.3258 is below 200/612 ≈ 0.3268, so w becomes
        // (int)(612 * 258 / 792) = 199, giving a 199x258 render.
        if (h / ih < w / iw) {
            w = (int) (iw * (h / (double) ih));
        } else {
            h = (int) (ih * (w / (double) iw));
        }

        // Update layout param for the size.
        final ViewGroup.LayoutParams layoutParams = thumbnailView.getThumbnailView().getLayoutParams();
        // The cell layout takes the full width and the height from the aspect step; the fitted w
        // and h go only into the render request.
        if (layoutParams.width != w || layoutParams.height != h) {
            layoutParams.width = maxThumbnailWidth;
            layoutParams.height = maxThumbnailHeight;
            thumbnailView.setLayoutParams(layoutParams);
        }

        int colorDrawableColor = this.backgroundColor;
        if (invertColors) {
            // XOR flips the RGB channels and keeps alpha, so 0xFFFFFFFF becomes 0xFF000000,
            // matching the inverted render.
            colorDrawableColor ^= 0x00ffffff;
        }

        thumbnailView.setThumbnailDrawable(new SizedColorDrawable(colorDrawableColor, maxThumbnailWidth, maxThumbnailHeight));
        thumbnailView.setContentDescription(context.getString(R.string.pspdf__page_with_number, position + 1));
        // ThumbnailSubscriber compares this tag with its own position and drops results for a cell
        // that has since been bound to another page.
        thumbnailView.setTag(position);

        // Do the actual render.
        // Throttle renders, so we can quickly traverse the list.
        pendingRenders.add(new PendingThumbnail(holder, position, w, h));
        // Hardcoded delay for rendering.
        final long renderDelay = 100;
        // Removing and then posting restarts the timer, so rapid binds during a scroll keep
        // pushing the render start back until binds pause for 100 ms.
        handler.removeCallbacks(processRunnable);
        handler.postDelayed(processRunnable, renderDelay);
    }

    /**
     * Starts rendering the first queued thumbnail, if any.
     */
    void renderNextPendingThumbnail() {
        // Takes only the lowest-position request. Later ones start from ThumbnailSubscriber.onNext
        // or from the next bind's delayed post, and an empty queue does nothing.
        PendingThumbnail thumbnail = pendingRenders.poll();
        if (thumbnail != null) {
            ThumbnailViewHolder holder = thumbnail.holder;
            int position = thumbnail.position;
            int width = thumbnail.width;
            int height = thumbnail.height;

            // Captures the placeholder or the earlier thumbnail so the new bitmap can fade in from
            // it.
            Drawable previousDrawable = ((HighlightableThumbnailView) holder.itemView).getThumbnailDrawable();
            // Taken before subscribing, so ThumbnailMapper's 50 ms check covers scheduling time as
            // well as rendering time.
            long fadeFromTime = SystemClock.uptimeMillis();
            // defer delays ThumbnailLoader until subscription, so the bitmap swap and the request
            // building run on the computation scheduler.
            Observable<Drawable> observable = Observable.defer(new ThumbnailLoader(this, holder, width, height, position))
                    .map(new ThumbnailMapper(this, fadeFromTime, previousDrawable));

            GlobalState.getServiceFactory();
            // Stored on the holder so a rebind can unsubscribe. A cancelled chain never reaches
            // onNext, and the rebind's own delayed post keeps the queue moving.
            holder.subscription = observable.subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ThumbnailSubscriber(this, holder, position));
        }
    }

    @Override
    public int getItemCount() {
        // While editing, the count follows the editor, which can differ from the document's page
        // count.
        if (editor == null) {
            return document.getPageCount();
        } else {
            return editor.getPageCount();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
