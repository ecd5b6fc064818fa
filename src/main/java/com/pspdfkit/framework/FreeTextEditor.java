/*
 * Edits a free-text annotation in place, drawn at screen scale through pageMatrix. setAnnotation
 * loads the contents and sets the text size from the annotation's size mapped through the matrix.
 * Each edit writes the raw text back to the annotation, notifies the EditListener, and reports a
 * page region around the cursor line. canLockSelection enables editing, focuses the view and shows
 * the keyboard. onDeselected disables and hides it; if the text differs from what setAnnotation
 * loaded, it stores the contents, text size and layout page rectangle on the annotation. Keyboard
 * show and hide requests are posted 100 ms later through static runnables, and each new request
 * cancels the one still pending.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.pspdfkit.annotations.FreeTextAnnotation;

import java.io.File;

/**
 * An EditText field for editing FreeTextAnnotations.
 */
@SuppressLint("ViewConstructor")
public final class FreeTextEditor extends EditText implements SelectableAnnotationView<FreeTextAnnotation> {

    // Receives text, selection and visible-area changes from the editor and decides whether focus stays locked.
    public interface EditListener {
        void onTextChanged();
        void onSelectionChanged(int start, int end);
        void onBoundingBoxChanged(@NonNull RectF boundingBox);
        /**
         * Returning true keeps the keyboard up when this view loses focus.
         */
        boolean isFocusLocked();
    }

    /**
     * The annotation being edited; null until setAnnotation.
     */
    @Nullable
    FreeTextAnnotation annotation;

    /**
     * Page-to-screen matrix. applyMatrix copies new values into this same instance, so the matrix
     * passed to the constructor changes in place.
     */
    @NonNull
    final Matrix pageMatrix;

    @Nullable
    private SelectableAnnotationView.OnReadyForDisplayCallback<FreeTextAnnotation> readyCallback;

    @Nullable
    final EditListener listener;

    public static final Typeface sansTypeface;
    static {
        // Uses the system DroidSans font file when it exists, otherwise the platform sans-serif
        // typeface.
        final File droidSansFile = new File("/system/fonts/DroidSans.ttf");
        sansTypeface = (droidSansFile.exists() ? droidSansFile : null) != null ? Typeface.createFromFile(droidSansFile) : Typeface.SANS_SERIF;
    }

    /**
     * Static, so it is shared by all editors; holds the pending delayed keyboard change, if any.
     */
    @Nullable
    private static Runnable hideRunnable;
    @Nullable
    private static Runnable showRunnable;
    /**
     * The mode restored when the keyboard is hidden; it is overwritten with the window's previous
     * mode whenever resize mode is switched on.
     */
    private int savedSoftInputMode = 48;

    /**
     * Text as loaded by setAnnotation; onDeselected compares against it to decide whether to write
     * anything back.
     */
    private String contents;

    @Nullable
    private KeyboardUtils.KeyboardVisibilityObserver keyboardListenerHandle;

    public FreeTextEditor(@NonNull final Context context, @NonNull final Matrix pageMatrix, @Nullable final EditListener listener) {
        super(context);
        this.pageMatrix = pageMatrix;
        this.listener = listener;

        setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                // Hides the keyboard on focus loss unless the listener reports focus as locked.
                if (!hasFocus && !(FreeTextEditor.this.listener != null && FreeTextEditor.this.listener.isFocusLocked())) {
                    setKeyboardVisible(false);
                }
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            setBackground(null);
        } else {
            // Support 2.x.
            setBackgroundDrawable(null);
        }

        setPadding(0, 0, 0, 0);
        setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE
            | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
        setIncludeFontPadding(false); // Disable extra padding above and below text.
        setSingleLine(false);
        setGravity(Gravity.TOP | Gravity.START);
        setTypeface(sansTypeface);

        // Replace the incoming text when the inserted part needs filtering.
        //noinspection Convert2Lambda
        setFilters(new InputFilter[] {
            new InputFilter() {
                @Override
                public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest,
                                           final int destStart, final int destEnd) {
                    // Only the inserted range is checked. When it needs filtering, the whole
                    // source is filtered and returned as the replacement; returning null accepts
                    // the input unchanged.
                    if (ColorHelper.needsFiltering(source.subSequence(start, end))) {
                        return ColorHelper.filterText(source.toString());
                    }

                    return null;
                }
            }
        });

        //noinspection Convert2Lambda
        addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence rawText, final int start, final int before, final int count) {
                if (annotation != null) {
                    // Contents reach the annotation on every change, before the listener hears of
                    // it; onDeselected still compares against the loaded text.
                    annotation.setContents(rawText.toString());
                }

                if (FreeTextEditor.this.listener != null) {
                    FreeTextEditor.this.listener.onTextChanged();
                }

                // Keeps the cursor line in view after each edit.
                ensureSelectionVisible();
            }

            @Override
            public void afterTextChanged(final Editable editable) {
            }
        });
    }

    @Override
    public void layout(final int l, final int t, final int r, final int b) {
        final int width = r - l;
        final int height = b - t;
        // Assumes the parent assigned PageLayout2.PageLayoutParams; any other params type fails
        // the cast. The params are set to the bounds being laid out, so the measured size always
        // equals the final bounds.
        final PageLayout2.PageLayoutParams pageLayoutParams = (PageLayout2.PageLayoutParams) getLayoutParams();
        pageLayoutParams.width = width;
        pageLayoutParams.height = height;
        setLayoutParams(pageLayoutParams);

        // Measure with the exact new size before laying out.
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        super.layout(l, t, r, b);
    }

    @Override
    public void setAnnotation(@NonNull final FreeTextAnnotation annotation) {
        this.annotation = annotation;
        this.contents = annotation.getContents();
        // setText triggers the TextWatcher, which writes the same contents back to the annotation,
        // since the annotation field is already set.
        setText(contents);
        onSelected();
    }

    @NonNull
    @Override
    public FreeTextAnnotation getAnnotation() {
        return annotation;
    }

    @Override
    public void onSelected() {
        // Without an annotation this does nothing: no styling and no ready callback.
        if (annotation != null) {
            updateTextStyle();

            if (readyCallback != null) {
                readyCallback.onReadyForDisplay(this);
            }
        }
    }

    @Override
    public boolean canLockSelection() {
        // When becoming active, enable text editing and show the keyboard.
        setEnabled(true);
        requestFocus();
        setSelection(getText().length()); // Move the cursor to the end of the edit field.
        setKeyboardVisible(true);

        // Each keyboard-visible event re-runs the visibility check one frame later; the handle is
        // detached in onDeselected.
        keyboardListenerHandle = KeyboardUtils.observeKeyboard(this, new KeyboardUtils.KeyboardVisibilityListener() {
            @Override
            public void onKeyboardVisible(final boolean visible) {
                if (visible) {
                    ensureSelectionVisibleDelayed();
                }
            }
        });

        // Text editing always allows the selection to be locked.
        return true;
    }

    @Override
    public void onDeselected() {
        // When deactivating, hide the keyboard.
        setSelection(0);
        setEnabled(false);
        clearFocus();
        setKeyboardVisible(false);

        if (keyboardListenerHandle != null) {
            keyboardListenerHandle.detach();
        }

        if (annotation != null) {
            final String rawText = getText().toString();
            // TextUtils.equals treats two nulls as equal, so an annotation with no contents left
            // empty-handed is not rewritten only if both are null.
            final boolean contentsChanged = !TextUtils.equals(contents, rawText);

            if (contentsChanged) {
                final PageLayout2.PageLayoutParams layoutParams = (PageLayout2.PageLayoutParams) getLayoutParams();
                annotation.setContents(rawText);
                // The text size is passed back through MatrixUtils.unmapScale with the current
                // pageMatrix, the counterpart of the mapScale call in updateTextStyle.
                annotation.setTextSize(MatrixUtils.unmapScale(getTextSize(), pageMatrix));
                // The stored box is whatever page rectangle the layout params hold at this moment.
                annotation.setBoundingBox(layoutParams.pageRect.getPageRect());
            }
        }
    }

    @Override
    public void setOnReadyForDisplayCallback(@Nullable final OnReadyForDisplayCallback<FreeTextAnnotation> readyCallback) {
        // A null callback is ignored and keeps any earlier one. A non-null callback fires at once,
        // and the editor stays disabled until canLockSelection enables it.
        if (readyCallback != null) {
            this.readyCallback = readyCallback;
            this.readyCallback.onReadyForDisplay(this);
            setEnabled(false);
        }
    }

    private void updateTextStyle() {
        if (annotation != null) {
            setTextColor(annotation.getTextColor());
            // Pixel units keep the matrix-mapped size from being scaled again by display density.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, MatrixUtils.mapScale(annotation.getTextSize(), pageMatrix));
        }
    }

    @Override
    public void applyMatrix(@NonNull final Matrix matrix) {
        // Skips restyling when the matrix is unchanged.
        if (!pageMatrix.equals(matrix)) {
            pageMatrix.set(matrix);
            updateTextStyle();
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        if (listener != null) {
            listener.onSelectionChanged(selStart, selEnd);
        }
    }

    /**
     * Must be called from main thread.
     * @param visible Whether the keyboard should be shown or hidden. The change is applied after a short delay,
     *                cancelling any change still pending.
     */
    private void setKeyboardVisible(final boolean visible) {
        // Both pending runnables are cancelled first, so within the 100 ms window only the latest
        // request runs. For example, a hide followed 50 ms later by a show leaves only the show.
        if (showRunnable != null) {
            removeCallbacks(showRunnable);
            showRunnable = null;
        }
        if (hideRunnable != null) {
            removeCallbacks(hideRunnable);
            hideRunnable = null;
        }

        if (visible) {
            // Temporarily switch the window to resize mode while the keyboard is being shown.
            showRunnable = new Runnable() {
                @Override
                public void run() {
                    // Cleared before acting, so a later request does not try to remove a runnable
                    // that already ran.
                    showRunnable = null;
                    // Resize mode stays on while the keyboard is shown; the hide path restores the
                    // saved mode.
                    setKeyboardResizeWindow(true);
                    KeyboardUtils.showKeyboard(FreeTextEditor.this, new KeyboardUtils.KeyboardVisibilityListener() {
                        @Override
                        public void onKeyboardVisible(final boolean visible) {
                            ensureSelectionVisibleDelayed();
                        }
                    });
                }
            };
            postDelayed(showRunnable, 100);
        } else {
            hideRunnable = new Runnable() {
                @Override
                public void run() {
                    hideRunnable = null;
                    setKeyboardResizeWindow(false);
                    KeyboardUtils.hideKeyboard(FreeTextEditor.this);
                }
            };
            postDelayed(hideRunnable, 100);
        }
    }

    @UiThread
    public void setKeyboardResizeWindow(final boolean keyboardResizeWindow) {
        if (keyboardResizeWindow) {
            // Save the current soft-input mode.
            savedSoftInputMode = KeyboardUtils.setSoftInputMode(getContext(), WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            // Restore the soft-input mode.
            KeyboardUtils.setSoftInputMode(getContext(), savedSoftInputMode);
        }
    }

    // Ensure this text view and its page are visible.
    private void ensureSelectionVisible() {
        // Line geometry needs a text layout, and the result needs a listener to receive it.
        if (getLayout() == null || listener == null) {
            return;
        }

        if (annotation != null) {
            final RectF boundingBox = annotation.getBoundingBox();
            // The annotation's page box is mapped into screen coordinates so it can be combined
            // with line bounds.
            MatrixUtils.mapRect(boundingBox, pageMatrix);

            final Rect lineBounds = new Rect();
            // Bounds of the line holding the cursor, shifted by the scroll offset so they are
            // relative to the visible top.
            getLineBounds(getLayout().getLineForOffset(getSelectionStart()), lineBounds);
            lineBounds.offset(-getScrollX(), -getScrollY());

            // We want a bit of extra room around the line as well so we add some extra 'lines'
            // above and below the currently selected line.
            final float extraLineCount = 10;
            // For example, with a 20 px line height the extra height is 200 px.
            final float extraHeight = extraLineCount * getLineHeight();

            // We want to keep the view vertically centered on the line so remove / append
            // halve the extra height.
            float newTop = lineBounds.centerY() + boundingBox.top - extraHeight / 2;
            newTop = GeometryUtils.clamp(newTop, boundingBox.top, boundingBox.bottom);
            float newBottom = newTop + extraHeight;
            // Near the box bottom both ends are clamped, so the region can be shorter than
            // extraHeight.
            newBottom = GeometryUtils.clamp(newBottom, boundingBox.top, boundingBox.bottom);

            boundingBox.top = newTop;
            boundingBox.bottom = newBottom;

            // Mapped back to page coordinates with the page matrix before the listener receives
            // it.
            MatrixUtils.unmapRectFlipped(boundingBox, pageMatrix);
            listener.onBoundingBoxChanged(boundingBox);
        }
    }

    private void ensureSelectionVisibleDelayed() {
        // Posts only while attached; attachment is checked once, at posting time.
        if (ViewCompat.isAttachedToWindow(this)) {
            // The 16 ms delay on the animation timeline gives the keyboard-driven relayout a frame
            // before line geometry is read.
            ViewCompat.postOnAnimationDelayed(this, new Runnable() {
                @Override
                public void run() {
                    ensureSelectionVisible();
                }
            }, 16);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isInteractive() {
        return true;
    }
}
