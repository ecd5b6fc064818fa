/*
 * Hosts an annotation editor as a dialog whose size and framing depend on screen width, and tracks
 * the edited annotation through an AnnotationReference rather than the annotation itself. The
 * reference is written to the saved state. Once both the reference and a presenter are available,
 * it is resolved back to an Annotation and handed to the onAnnotationChanged hook. setPresenter
 * and the restore in onViewCreated may come in either order, because each one retries the resolve.
 * Dismissal is reported to an optional listener together with the annotationChanged flag.
 */
package com.pspdfkit.framework;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsManager;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.utils.Optional;

import rx.functions.Action1;

/**
 * Base dialog fragment for editing an annotation.
 */
public abstract class AnnotationEditorFragment extends DialogFragment {
    /**
     * Needed to resolve the reference; while it is null, restoreAnnotation does nothing.
     */
    public DocumentInternal presenter;
    /**
     * Identifies the edited annotation by object number and page index, and is what gets saved to
     * and read back from the instance state.
     */
    public AnnotationReference currentAnnotation;
    /**
     * Optional; when null, nobody is told about the dismissal.
     */
    public EditorFragmentListener dismissListener;
    @Nullable
    public PSPDFConfiguration configuration;
    @Nullable
    public AnnotationDefaultsManager defaultsManager;
    @Nullable
    public AnnotationPreferencesManager preferencesManager;
    boolean annotationChanged = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only a recreated fragment has a saved reference to bring back; on a fresh start the
        // reference comes from setAnnotation instead.
        if (savedInstanceState != null) {
            currentAnnotation = (AnnotationReference) savedInstanceState.getParcelable("annotation");
            restoreAnnotation();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key onViewCreated reads back; a null reference is saved as null, and
        // nothing is resolved after recreation.
        outState.putParcelable("annotation", currentAnnotation);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setStyle has to run before super.onCreateDialog builds the dialog, or the theme would
        // not apply. Screens at least 600 wide by DeviceUtils' measure get a titleless framed
        // dialog; narrower ones get a frameless panel style.
        if (DeviceUtils.isScreenWidthAtLeast(getActivity(), 600)) {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.pspdf__Dialog_Light);
        } else {
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.pspdf__Dialog_Light_Panel);
        }
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Back closes through dismiss so that onDismiss runs and the listener is told;
                // returning true consumes the key, while other keys get the default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    AnnotationEditorFragment.this.dismiss();
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        EditorFragmentListener listener = this.dismissListener;
        if (listener != null) {
            listener.onEditorFragmentDismissed(this, annotationChanged);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window size is set here because the dialog window exists by onStart. Wide
            // screens use the fixed editor dimensions; narrow ones fill the screen in both
            // directions.
            boolean largeScreen = DeviceUtils.isScreenWidthAtLeast(getActivity(), 600);
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height;
            if (largeScreen) {
                width = getResources().getDimensionPixelSize(R.dimen.pspdf__annotation_editor_width);
                height = getResources().getDimensionPixelSize(R.dimen.pspdf__annotation_editor_height);
            } else {
                height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            dialog.getWindow().setLayout(width, height);
        }
    }

    public final void setAnnotation(@NonNull Annotation annotation) {
        AnnotationReference current = this.currentAnnotation;
        // Selecting the annotation already being edited, matched by object number and page index,
        // neither replaces the reference nor calls onAnnotationChanged.
        if (current != null && annotation.getObjectNumber() == current.objectNumber
                && annotation.getPageIndex() == current.pageIndex) {
            return;
        }
        this.currentAnnotation = new AnnotationReference(annotation);
        onAnnotationChanged(annotation);
    }

    /**
     * Sets the presenter and restores the current annotation if there is one.
     */
    public final void setPresenter(@NonNull DocumentInternal presenter) {
        this.presenter = presenter;
        restoreAnnotation();
    }

    /**
     * Restores the currently active annotation if there is one that we can restore.
     */
    private void restoreAnnotation() {
        AnnotationReference current = this.currentAnnotation;
        if (current != null) {
            DocumentInternal presenter = this.presenter;
            if (presenter != null) {
                // resolve yields an Optional. An empty result leaves the editor unchanged, a found
                // annotation goes to onAnnotationChanged, and a failure is only logged.
                current.resolve(presenter).subscribe(new Action1() {
                    @Override
                    public final void call(Object result) {
                        Optional optional = (Optional) result;
                        if (optional.isPresent()) {
                            AnnotationEditorFragment.this.onAnnotationChanged((Annotation) optional.get());
                        }
                    }
                }, new Action1() {
                    @Override
                    public final void call(Object error) {
                        PDFLog.logError(2, "AnnotationEditorFragment", (Throwable) error,
                                "Could not restore annotation from instance state.");
                    }
                });
            }
        }
    }

    /**
     * @param annotation  the current annotation being edited
     */
    protected void onAnnotationChanged(@NonNull Annotation annotation) {}

    /**
     * This listener is used to notify owners of this dialog fragment whether the
     * annotation changed or not.
     */
    public interface EditorFragmentListener {
        /**
         * @param dialogFragment  the fragment that is dismissed
         * @param annotationChanged  the annotation might have changed
         */
        void onEditorFragmentDismissed(AnnotationEditorFragment dialogFragment, boolean annotationChanged);
    }
}
