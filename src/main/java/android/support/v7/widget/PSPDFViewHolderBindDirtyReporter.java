package android.support.v7.widget;

import android.view.View;

/**
 * A view holder told each time it was bound to an item (it sits in the RecyclerView's package to
 * hear of it).
 */
public abstract class PSPDFViewHolderBindDirtyReporter extends RecyclerView.ViewHolder {

    public PSPDFViewHolderBindDirtyReporter(View itemView) {
        super(itemView);
    }

    /**
     * onBound is package-private in RecyclerView.ViewHolder, so only a class in this package can
     * override it.
     */
    @Override
    void onBound() {
        onViewHolderBindDirty();
    }

    protected abstract void onViewHolderBindDirty();
}
