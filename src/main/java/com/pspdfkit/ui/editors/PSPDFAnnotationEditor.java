package com.pspdfkit.ui.editors;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.FragmentManager;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.framework.AnnotationEditorFragment;
import com.pspdfkit.framework.NoteAnnotationEditor;
import com.pspdfkit.ui.PSPDFFragment;
import com.pspdfkit.utils.Optional;

import java.util.Objects;

import rx.Observable;

/**
 * AnnotationEditor allows to select an appropriate annotation editor based on the given
 * annotation type and shows it with given configuration. Only note annotations are supported.
 */
public class PSPDFAnnotationEditor {

    /**
     * Tag for the hosting fragment.
     */
    @VisibleForTesting
    public static final String FRAGMENT_EDITOR_TAG = "PSPDFKit.AnnotationEditor";

    /**
     * Callback for receiving editor dismissal events.
     */
    public interface OnDismissedListener {
        /**
         * Called when the annotation editor has been dismissed.
         *
         * @param editor to whom this callback listener is attached.
         * @param wasAnnotationRemoved is the indication whether the edited annotation was removed.
         */
        void onAnnotationEditorDismissed(final PSPDFAnnotationEditor editor, final boolean wasAnnotationRemoved);
    }

    /**
     * The fragment hosting the editor.
     */
    @NonNull
    @VisibleForTesting
    AnnotationEditorFragment fragment;

    @NonNull
    private FragmentManager fragmentManager;

    @Nullable
    private OnDismissedListener onDismissedListener;

    /**
     * Creates annotation editor with specified configuration for annotation. If the annotation
     * is not supported by editor or the fragment has no document, this method returns null.
     * Only one instance of annotation editor is allowed per fragment manager at single moment.
     *
     * @param annotation to be edited with an annotation editor.
     * @param pspdfFragment used to edit annotation with an annotation editor.
     * @return annotation editor for given annotation and fragment manager with specified configuration.
     */
    @Nullable
    public static PSPDFAnnotationEditor forAnnotation(@NonNull final Annotation annotation, @NonNull final PSPDFFragment pspdfFragment) {
        // Fails fast before the type switch, which would otherwise throw on a null annotation with
        // a less clear message.
        Objects.requireNonNull(annotation, "Can't create annotation editor: annotation was null.");

        AnnotationEditorFragment editorFragment = null;
        // Only NOTE produces an editor fragment; every other type leaves editorFragment null and
        // the method returns null.
        switch (annotation.getType()) {
            case NOTE: {
                // Reuses an editor fragment already registered under FRAGMENT_EDITOR_TAG, which
                // keeps at most one editor per fragment manager.
                editorFragment = createEditorFragment(NoteAnnotationEditor.class, pspdfFragment.getFragmentManager());
                break;
            }
        }

        if (editorFragment == null) {
            return null;
        }

        // Without a document there is no presenter to bind, so null is returned instead of a
        // half-configured editor.
        if (pspdfFragment.getDocument() != null) {
            // The wrapper is created first so the dismissal listener is attached before the
            // fragment is configured and shown.
            final PSPDFAnnotationEditor annotationEditor = new PSPDFAnnotationEditor(editorFragment, pspdfFragment.getFragmentManager());
            editorFragment.setAnnotation(annotation);
            editorFragment.configuration = pspdfFragment.getConfiguration();
            editorFragment.presenter = pspdfFragment.getDocument().getInternal();
            editorFragment.defaultsManager = pspdfFragment.getAnnotationDefaults();
            editorFragment.preferencesManager = pspdfFragment.getAnnotationPreferences();

            return annotationEditor;
        } else {
            return null;
        }
    }

    /**
     * Restores annotation editor from the state.
     * Only one instance of annotation editor is allowed per fragment manager at single moment.
     *
     * @param pspdfFragment used to restore annotation editor created for a restored annotation.
     * @return annotation editor restored from the state.
     */
    public static PSPDFAnnotationEditor restoreFromState(@NonNull final PSPDFFragment pspdfFragment) {
        // After recreation the fragment manager restores the fragment itself, but its
        // non-persisted collaborators must be reattached here.
        final AnnotationEditorFragment editorFragment = (AnnotationEditorFragment) pspdfFragment.getFragmentManager().findFragmentByTag(FRAGMENT_EDITOR_TAG);

        if (editorFragment != null && pspdfFragment.getDocument() != null) {
            // Goes through setPresenter rather than the field used in forAnnotation, because the
            // fragment already exists and may need to react to the new presenter.
            editorFragment.setPresenter(pspdfFragment.getDocument().getInternal());
            editorFragment.configuration = pspdfFragment.getConfiguration();
            editorFragment.defaultsManager = pspdfFragment.getAnnotationDefaults();
            editorFragment.preferencesManager = pspdfFragment.getAnnotationPreferences();

            return new PSPDFAnnotationEditor(editorFragment, pspdfFragment.getFragmentManager());
        }

        return null;
    }

    /**
     * Replaces any dismissListener already on the fragment, so only the most recently created
     * wrapper receives dismissal events.
     */
    private PSPDFAnnotationEditor(@NonNull AnnotationEditorFragment fragment, @NonNull FragmentManager fragmentManager) {
        this.fragment = fragment;
        this.fragmentManager = fragmentManager;

        // We link onDismissListener for callback.
        this.fragment.dismissListener = new AnnotationEditorFragment.EditorFragmentListener() {
            @Override
            public void onEditorFragmentDismissed(AnnotationEditorFragment editor, boolean wasRemoved) {
                // The listener is read when the dismissal happens, so setting it after show()
                // still takes effect.
                if (onDismissedListener != null) {
                    onDismissedListener.onAnnotationEditorDismissed(PSPDFAnnotationEditor.this, wasRemoved);
                }
            }
        };
    }

    /**
     * Shows annotation editor on screen with given read only state.
     *
     * @param isReadOnly if you want to open the annotation in read only state.
     */
    public void show(final boolean isReadOnly) {
        // The read-only flag is passed through fragment arguments so it survives recreation; other
        // editor types ignore the flag.
        if (fragment instanceof NoteAnnotationEditor) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("NoteAnnotationEditor_readOnly", isReadOnly);
            fragment.setArguments(bundle);
        }
        // Shown under the shared tag so restoreFromState and createEditorFragment can find the
        // same instance later.
        fragment.show(fragmentManager, FRAGMENT_EDITOR_TAG);
    }

    /**
     * Shows annotation editor on screen.
     */
    public void show() {
        show(false);
    }

    /**
     * Registers listener that will be called when annotation editor is dismissed.
     *
     * @param listener that will be called when annotation editor was dismissed.
     */
    public void setOnDismissedListener(@Nullable OnDismissedListener listener) {
        onDismissedListener = listener;
    }

    /**
     * Returns an observable emitting the edited annotation for the given document.
     */
    public Observable<Optional<Annotation>> getAnnotation(PSPDFDocument document) {
        return fragment.currentAnnotation.observeAnnotation(document.getInternal());
    }

    @NonNull
    private static AnnotationEditorFragment createEditorFragment(Class<? extends AnnotationEditorFragment> fragmentClass,
                                                                 FragmentManager fragmentManager) {
        // Looks up an existing editor first so a second call does not add a duplicate fragment
        // under the same tag.
        AnnotationEditorFragment fragment = (AnnotationEditorFragment) fragmentManager.findFragmentByTag(PSPDFAnnotationEditor.FRAGMENT_EDITOR_TAG);
        if (fragment == null) {
            try {
                // Reflection requires a public no-argument constructor, which fragments need
                // anyway to be recreated by the framework.
                fragment = fragmentClass.newInstance();
            } catch (Exception e) {
                // We can fail with multiple exceptions here, so handle them generically.
                throw new IllegalStateException("Could not instantiate annotation editor fragment. Fragment requires a public empty constructor!", e);
            }
        }
        return fragment;
    }

    /**
     * Creates annotation editor for the given annotation without annotation defaults and preferences.
     * Returns null if the annotation is not supported by the editor.
     */
    @Deprecated
    @Nullable
    @SuppressWarnings("unused")
    public static PSPDFAnnotationEditor forAnnotation(@NonNull final Annotation annotation, @NonNull final FragmentManager fragmentManager,
                                                      @NonNull final PSPDFDocument document, @Nullable final PSPDFConfiguration configuration) {
        Objects.requireNonNull(annotation, "Can't create annotation editor: annotation was null.");

        AnnotationEditorFragment editorFragment = null;
        switch (annotation.getType()) {
            case NOTE: {
                editorFragment = createEditorFragment(NoteAnnotationEditor.class, fragmentManager);
                break;
            }
        }

        if (editorFragment == null) {
            return null;
        }

        // Unlike the PSPDFFragment variant, this one does not set annotation defaults or
        // preferences, and the configuration may be null.
        final PSPDFAnnotationEditor annotationEditor = new PSPDFAnnotationEditor(editorFragment, fragmentManager);
        editorFragment.setAnnotation(annotation);
        editorFragment.configuration = configuration;
        editorFragment.presenter = document.getInternal();

        return annotationEditor;
    }

    /**
     * Restores annotation editor from the state without annotation defaults and preferences.
     */
    @Deprecated
    @SuppressWarnings("unused")
    public static PSPDFAnnotationEditor restoreFromState(@NonNull final PSPDFDocument document, @NonNull final FragmentManager fragmentManager, @Nullable final PSPDFConfiguration configuration) {
        // Returns null when no editor fragment was previously shown under FRAGMENT_EDITOR_TAG.
        final AnnotationEditorFragment editorFragment = (AnnotationEditorFragment) fragmentManager.findFragmentByTag(FRAGMENT_EDITOR_TAG);

        if (editorFragment != null) {
            editorFragment.setPresenter(document.getInternal());
            editorFragment.configuration = configuration;

            return new PSPDFAnnotationEditor(editorFragment, fragmentManager);
        }

        return null;
    }
}
