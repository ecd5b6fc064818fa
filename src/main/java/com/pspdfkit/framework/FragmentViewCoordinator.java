package com.pspdfkit.framework;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.PSPDFFragment;
import com.pspdfkit.ui.PSPDFPasswordView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;

/**
 * This class manages UI components that are dependents of the PSPDFFragment such as DocumentView,
 * PSPDFPasswordView etc. These may only become available some time after the PSPDFFragment instance is created.
 */
public final class FragmentViewCoordinator {

    private static final String TAG = "PSPDFKit.PSPDFFragment" + "ViewCoordinator";

    public final PSPDFFragment fragment; // Backreference to the fragment that owns this object

    @Nullable
    @VisibleForTesting
    public ViewRefs viewRefs; // References to the views, null while they are not available.
    public ReplaySubject<Integer> pageIndexSubject; // Waited on until the views are available.

    /**
     * Create a FragmentViewCoordinator that will keep track of the views of the fragment
     */
    public FragmentViewCoordinator(@NonNull PSPDFFragment fragment) {
        this.fragment = fragment;
        // Holds one value, so a subscriber arriving after the views were published still receives
        // the latest page index at once instead of waiting for the next one.
        this.pageIndexSubject = ReplaySubject.create(1);
    }

    /**
     * Returns the current page of the document, or -1 if the views are not available
     */
    @IntRange(from = -1)
    public final int getPageIndex() {
        // Returns -1 rather than 0 so callers can tell "no views yet" apart from the first page.
        return viewRefs == null ? -1 : viewRefs.pageScrollView.getPage();
    }

    @Nullable
    public final AnnotationPreferencesManager getAnnotationPreferences() {
        return viewRefs == null ? null : viewRefs.pageScrollView.getAnnotationPreferences();
    }

    // This interface allows providing a callable object that can be used to give access to the views but can be called at a later point in time
    // and not blocking.
    public interface ViewAction {
        void run(
                @NonNull FrameLayout layout,
                @NonNull PSPDFPasswordView passwordView,
                @NonNull View contentView,
                @NonNull DocumentView pageScrollView);
    }

    // Runs an action whenever the views will be available and then or immediately calls back on the UI thread with the references.
    public final void runWithViews(@NonNull final ViewAction action, boolean forceWait) {

        // If we have references to the views and we don't want to wait for them to reload.
        if (viewRefs != null && !forceWait) {
            // Copied to a local so the action sees one consistent set of views for this call.
            final ViewRefs refs = viewRefs;
            action.run(
                    refs.layout,
                    refs.passwordView,
                    refs.contentView,
                    refs.pageScrollView);
            return;
        }

        // Wait for the views in the background and run the action on the main thread.
        Observable<Integer> observable = pageIndexSubject.first();
        // Called before the scheduler chain is built, so the computation and main thread
        // schedulers are used only after global setup.
        GlobalState.getServiceFactory();
        // Only the first emitted index is taken, so each call runs the action at most once, even
        // if the subject emits again later.
        observable
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer position) {
                // Call back to the user and give him/her our refs.
                final ViewRefs refs = viewRefs;
                if (refs == null) {
                    // View references are unset, so the views are not available.
                    return;
                }
                action.run(refs.layout, refs.passwordView, refs.contentView, refs.pageScrollView);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Failures are logged and dropped, so the action silently never runs when the
                // subject errors.
                PDFLog.logError(1, TAG, throwable, throwable.getMessage());
            }
        });
    }

    // Holds the references to the fragment's views.
    @VisibleForTesting
    public static final class ViewRefs {

        @NonNull
        public final DocumentView pageScrollView;
        @NonNull
        final View contentView;
        @NonNull
        public final PSPDFPasswordView passwordView;
        @NonNull public final FrameLayout layout;
        @Nullable public final ProgressBar progressBar;


        public ViewRefs(
                @NonNull FrameLayout layout, // The layout coordinates the different UI elements
                @NonNull DocumentView pageScrollView, // The component used to scroll the document.
                @NonNull View contentView,
                @NonNull PSPDFPasswordView passwordView, // The component that handles password entry.
                @Nullable ProgressBar progressBar) {
            this.pageScrollView = pageScrollView;
            this.contentView = contentView;
            this.passwordView = passwordView;
            this.progressBar = progressBar;
            this.layout = layout;
        }
    }

    public final void setProgressVisibility(final int visibility) {
       runWithViews(new ViewAction() {
           @Override
           public void run(@NonNull FrameLayout layout, @NonNull PSPDFPasswordView passwordView, @NonNull View contentView, @NonNull DocumentView pageScrollView) {
               // Reads the coordinator's field instead of the passed views, so it also stops when
               // the views were cleared after the call was scheduled.
               if (viewRefs == null) { return; }
               // The progress bar is optional in ViewRefs, so a layout without one just ignores
               // visibility changes.
               if (viewRefs.progressBar != null) {
                    viewRefs.progressBar.setVisibility(visibility);
               }
           }
       }, false);
    }

    /**
     * @return The event bus for the document or null if the views are not available.
     */
    @Nullable
    public final EventBus getEventBus() {
        return viewRefs == null ? null : viewRefs.pageScrollView.getEventBus();
    }

    @Nullable
    public final SelectionController getPageEditor(@IntRange(from = 0) int pageIndex) {
        // Negative indexes, including -1 from getPageIndex, return null instead of reaching the
        // page lookup.
        if (pageIndex < 0) {
            return null;
        } else if (viewRefs != null && viewRefs.pageScrollView.getDocument() != null) {
            PageLayout pageLayout = viewRefs.pageScrollView.getPageLayout(pageIndex);
            return pageLayout == null ? null : pageLayout.getPageEditor();
        } else {
            return null;
        }
    }

}
