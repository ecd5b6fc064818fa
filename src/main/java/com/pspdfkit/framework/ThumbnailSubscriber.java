package com.pspdfkit.framework;

/**
 * Receives one finished thumbnail, applies it only if the view still shows the same page, then
 * advances the render queue.
 */
final class ThumbnailSubscriber extends ErrorLoggingSubscriber {

    final ThumbnailGridAdapter adapter;
    final ThumbnailViewHolder holder;
    final int position;

    ThumbnailSubscriber(ThumbnailGridAdapter adapter, ThumbnailViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onNext(final Object result) {
        FadeInBitmapDrawable drawable = (FadeInBitmapDrawable) result;
        // We could have scrolled, so let's verify that we're still valid before updating the data.
        if ((Integer) ((HighlightableThumbnailView) holder.itemView).getTag() == position) {
            ((HighlightableThumbnailView) holder.itemView).setThumbnailDrawable(drawable);
        }

        // Continue with the next pending render, if any.
        adapter.renderNextPendingThumbnail();
    }
}
