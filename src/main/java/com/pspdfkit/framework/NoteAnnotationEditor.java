/*
 * Shows a dialog for reading and editing a note annotation's text, color and icon, writing each
 * change straight into the annotation object. onCreateView builds the toolbar, the text editor and
 * the picker panel, then restoreAnnotation copies the annotation's contents, color and title into
 * those views. onAnnotationChanged repeats that copy when a different annotation arrives, and the
 * copy does nothing while the views do not exist yet. The picker panel is expanded and collapsed
 * by animateHeight, whose animator field also serves as a busy flag that blocks new toggles until
 * the running animation ends. Picker visibility survives recreation through the saved instance
 * state.
 */
package com.pspdfkit.framework;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsColorProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsNoteIconProvider;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.document.DocumentPermission;
import com.pspdfkit.document.sharing.DocumentSharingManager;

/**
 * A dialog that popups up for editing note annotations.
 */
public final class NoteAnnotationEditor extends AnnotationEditorFragment {

    /** This is the default color used if no color is set in the annotation when showing the note annotation editor dialog. */
    private static final int DEFAULT_COLOR = Color.rgb(230, 230, 230);

    /** Number of icons shown in a single picker row. */
    private static final int ICONS_PER_ROW = 6;

    /**
     * The annotation being edited; null until onAnnotationChanged supplies one, and every text
     * change and pick is written into it directly.
     */
    private Annotation annotation;

    private Toolbar toolbar;

    /** The text contents of a note annotation. */
    private EditText contentsEditor;

    /** The container around {@link #contentsEditor}. */
    private ScrollView contentsScrollView;

    /** The container of the color and icon pickers. */
    LinearLayout pickers;

    /**
     * Icon names for the picker, replaced in onCreateView by the note icon provider's list when
     * one is registered; its order fixes the order of iconViews.
     */
    private String[] iconNames = AnnotationHelper.NOTE_ICON_NAMES;
    /**
     * Colors offered by the color picker; when null or empty, no color picker is added and the
     * edit item may be hidden.
     */
    private int[] availableColors;

    /** The views that contain the icons to pick for this annotation. */
    private View[] iconViews;

    /** Value animator used for animating the editor pickers. */
    private ValueAnimator animator;

    /**
     * Set by restoreAnnotation; while false, typing leaves the share item's enabled state alone.
     */
    private boolean textSharingAllowed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.pspdf__note_annotation_editor, container);
        toolbar = (Toolbar) root.findViewById(R.id.pspdf__note_annotation_editor_toolbar);
        toolbar.inflateMenu(R.menu.pspdf__menu_note_annotation_editor);
        Drawable navigationIcon = toolbar.getNavigationIcon();
        if (navigationIcon == null) {
            navigationIcon = getResources().getDrawable(R.drawable.pspdf__ic_arrow_back);
        }
        toolbar.setNavigationIcon(ViewUtils.tintDrawable(navigationIcon, Color.WHITE));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.pspdf__note_annotation_editor_toolbar_edit) {
                    // A non-null animator means a picker animation is running, so taps on the edit
                    // item are ignored until it ends and clears the field.
                    if (animator == null) {
                        if (pickers.getVisibility() == View.VISIBLE) {
                            // Hide the pickers.
                            hidePickers();

                        } else if (pickers.getVisibility() != View.VISIBLE) {
                            // Hide the keyboard.
                            Context context = getContext();
                            Dialog dialog = getDialog();
                            if (context != null && dialog != null) {
                                View focusedView = dialog.getCurrentFocus();
                                if (focusedView != null) {
                                    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                                }
                            }

                            // The editor loses focus so that tapping it again fires the focus
                            // listener below, which collapses the pickers.
                            contentsEditor.clearFocus();

                            // Show the pickers
                            pickers.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            // Height was reset to WRAP_CONTENT on the line above because a
                            // collapse leaves it at 0; the panel must lay out at its natural size
                            // first so that size can serve as the animation's target.
                            pickers.setVisibility(View.VISIBLE);

                            // The listener runs after that layout pass and animates from 0 up to
                            // the measured height, so the panel slides open instead of appearing
                            // at full size.
                            ViewUtils.runOnNextPreDraw(pickers, new AnnotationEditorPreDrawListener(NoteAnnotationEditor.this));
                        }
                    }
                } else if (itemId == R.id.pspdf__note_annotation_editor_toolbar_delete) {
                    // Delete only raises the inherited annotationChanged flag and closes the
                    // dialog; the annotation itself is not touched here.
                    annotationChanged = true;
                    dismiss();
                } else if (itemId == R.id.pspdf__note_annotation_editor_toolbar_share) {
                    DocumentSharingManager.shareText(getContext(), contentsEditor.getText().toString());
                }
                return true;
            }
        });

        // Load the icons for the toolbar.
        Menu menu = toolbar.getMenu();
        // Icons come from the theme's annotation editing toolbar style, each falling back to the
        // bundled drawable when the style leaves it unset; all three are tinted white below.
        TypedArray icons = getContext().getTheme().obtainStyledAttributes(
                null, R.styleable.pspdf__AnnotationEditingToolbarIcons,
                R.attr.pspdf__annotationEditingToolbarIconsStyle, 0);
        int editIcon = icons.getResourceId(R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__editIcon, R.drawable.pspdf__ic_edit);
        int shareIcon = icons.getResourceId(R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__shareIcon, R.drawable.pspdf__ic_share);
        int deleteIcon = icons.getResourceId(R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__deleteIcon, R.drawable.pspdf__ic_delete);
        // A TypedArray must be recycled once its values are read, so the resource ids are copied
        // out first.
        icons.recycle();

        Drawable editIconDrawable = ViewUtils.getTintedDrawable(getContext(), editIcon, Color.WHITE);
        menu.findItem(R.id.pspdf__note_annotation_editor_toolbar_edit).setIcon(editIconDrawable);

        Drawable shareIconDrawable = ViewUtils.getTintedDrawable(getContext(), shareIcon, Color.WHITE);
        menu.findItem(R.id.pspdf__note_annotation_editor_toolbar_share).setIcon(shareIconDrawable);

        Drawable deleteIconDrawable = ViewUtils.getTintedDrawable(getContext(), deleteIcon, Color.WHITE);
        menu.findItem(R.id.pspdf__note_annotation_editor_toolbar_delete).setIcon(deleteIconDrawable);

        contentsScrollView = (ScrollView) root.findViewById(R.id.pspdf__note_annotation_editor_contents_scrollview);
        contentsEditor = (EditText) root.findViewById(R.id.pspdf__note_annotation_editor_contents);
        contentsEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Hide pickers when the keyboard pops up.
                    hidePickers();
                }
            }
        });

        contentsEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The share item follows the text only when restoreAnnotation allowed sharing; it
                // is then enabled exactly while the text is non-empty.
                if (textSharingAllowed) {
                    updateShareItem(!TextUtils.isEmpty(s));
                }

                // Each keystroke is written into the annotation at once; setText in
                // restoreAnnotation also fires this watcher, so the editor's text is written back
                // into the annotation there too.
                if (annotation != null) {
                    annotation.setContents(contentsEditor.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        pickers = (LinearLayout) root.findViewById(R.id.pspdf__note_annotation_editor_pickers);

        if (savedInstanceState != null) {
            // Restores the panel as visible after recreation; the key matches the one written in
            // onSaveInstanceState.
            boolean pickerShown = savedInstanceState.getBoolean("NoteAnnotationEditor_pickerShown", false);
            if (pickerShown) {
                pickers.setVisibility(View.VISIBLE);
            }
        }

        // The built-in palette is used unless the note defaults provider supplies its own colors;
        // if that list is null or empty, no color picker is added.
        availableColors = AnnotationHelper.paletteAlt;
        if (defaultsManager != null) {
            AnnotationDefaultsColorProvider provider = defaultsManager.getAnnotationDefaultsProvider(AnnotationType.NOTE, AnnotationDefaultsColorProvider.class);
            if (provider != null) {
                availableColors = provider.getAvailableColors();
            }
        }
        if (availableColors != null && availableColors.length > 0) {
            ColorPickerView view = new ColorPickerView(getContext(), availableColors, true);
            ColorPickerContainer colorPicker = new ColorPickerContainer(getContext(), view);
            pickers.addView(colorPicker);
            view.setOnColorPickedListener(new ColorPickerView.ColorPickedListener() {
                @Override
                public void onColorPicked(@NonNull ColorPickerView colorPickerView, @ColorInt int color) {
                    // The pick is also stored as the new default note color when a preferences
                    // manager exists.
                    AnnotationPreferencesManager preferencesManager = NoteAnnotationEditor.this.preferencesManager;
                    if (preferencesManager != null) {
                        preferencesManager.setColor(AnnotationType.NOTE, color);
                    }
                    annotation.setColor(color);
                    // The color is read back after setting it so the text, panel and toolbar
                    // shades are all derived from the value the annotation now holds.
                    color = annotation.getColor();
                    int pickerColor = ColorUtils.getPickerColor(color);
                    int toolbarColor = ColorUtils.getToolbarColor(color);
                    int textColor = ColorUtils.getTextColor(getContext(), color);
                    contentsEditor.setTextColor(textColor);
                    // Each area gets its own shade of the same base color, cross-faded so the
                    // change animates instead of jumping.
                    ViewUtils.crossfadeBackground(contentsScrollView, new ColorDrawable(color));
                    ViewUtils.crossfadeBackground(pickers, new ColorDrawable(pickerColor));
                    ViewUtils.crossfadeBackground(toolbar, new ColorDrawable(toolbarColor));
                }
            });
        }

        if (defaultsManager != null) {
            AnnotationDefaultsNoteIconProvider provider = defaultsManager.getAnnotationDefaultsProvider(AnnotationType.NOTE, AnnotationDefaultsNoteIconProvider.class);
            if (provider != null) {
                iconNames = provider.getAvailableIconNames();
            }
        }

        // iconViews is indexed like iconNames, which updateIconSelection relies on.
        iconViews = new View[iconNames.length];
        // Row count is ceil(n / 6) computed in float: 14 icons give ceil(2.33) = 3 rows holding
        // indices 0-5, 6-11 and 12-13, while integer division would drop the last partial row.
        // Adding each row at index i places the rows ahead of the color picker added earlier.
        for (int i = 0; i < Math.ceil(iconNames.length / (float) ICONS_PER_ROW); ++i) {
            LinearLayout row = (LinearLayout) inflater.inflate(R.layout.pspdf__note_annotation_editor_picker_row, pickers, false);
            pickers.addView(row, i);
            for (int j = i * ICONS_PER_ROW; j < Math.min(iconNames.length, (i + 1) * ICONS_PER_ROW); ++j) {
                final String iconName = iconNames[j];
                final int iconRes = AnnotationHelper.getNoteIconRes(iconName);
                ImageView iconView = (ImageView) inflater.inflate(R.layout.pspdf__note_annotation_editor_icon_item, row, false);
                iconView.setTag(iconRes);
                row.addView(iconView);
                iconViews[j] = iconView;
                iconView.setImageResource(iconRes);
                iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnnotationPreferencesManager preferencesManager = NoteAnnotationEditor.this.preferencesManager;
                        if (preferencesManager != null) {
                            // As with colors, a picked icon also becomes the stored default note
                            // icon; then the annotation takes the name and the selection highlight
                            // moves to this view.
                            preferencesManager.setNoteAnnotationIcon(AnnotationType.NOTE, iconName);
                        }

                        ((NoteAnnotation) annotation).setIconName(iconName);
                        updateIconSelection();
                    }
                });
            }
        }

        // Runs last because it needs every view created above; an annotation delivered earlier was
        // skipped by restoreAnnotation's check on contentsEditor and is applied here.
        restoreAnnotation();
        return root;
    }

    /**
     * Besides toggling the item, dims the share icon to alpha 100 of 255 when disabled and
     * restores full alpha when enabled; the same drawable is changed and set back.
     */
    private void updateShareItem(boolean shareItemEnabled) {
        MenuItem item = toolbar.getMenu().findItem(R.id.pspdf__note_annotation_editor_toolbar_share);
        Drawable icon = item.getIcon();
        icon.setAlpha(shareItemEnabled ? 255 : 100);
        item.setEnabled(shareItemEnabled);
        item.setIcon(icon);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only when the pickers are hidden, since focusing the editor would otherwise collapse a
        // panel restored as open.
        if (pickers.getVisibility() != View.VISIBLE) {
            // Request focus for empty notes once the queued UI work has run.
            contentsEditor.post(new Runnable() {
                @Override
                public void run() {
                    // Only empty notes get focus, the caret at the end and the soft keyboard, so a
                    // new note can be typed into at once.
                    if (annotation != null && (annotation.getContents() == null || annotation.getContents().isEmpty())) {
                        contentsEditor.requestFocus();
                        contentsEditor.setSelection(contentsEditor.getText().length(), contentsEditor.getText().length());
                        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(contentsEditor, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            });
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        onDismiss(dialog);
    }

    @Override
    protected void onAnnotationChanged(@NonNull Annotation annotation) {
        // An equal annotation is ignored so that the editor's text, cursor and pickers are not
        // reset by a repeated notification.
        if (this.annotation != null && this.annotation.equals(annotation)) {
            return;
        }

        this.annotation = annotation;
        restoreAnnotation();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("NoteAnnotationEditor_pickerShown", pickers.getVisibility() == View.VISIBLE);
    }

    /**
     * Copies the annotation into the views and decides which toolbar items apply; it returns early
     * until both an annotation and the created views exist, which is why both onCreateView and
     * onAnnotationChanged call it.
     */
    private void restoreAnnotation() {
        if ((annotation == null) || (contentsEditor == null)) {
            return;
        }

        // Color.TRANSPARENT counts as no color set, so such notes display with DEFAULT_COLOR; the
        // text, toolbar and picker shades are all derived from this one value.
        int color = annotation.getColor() != Color.TRANSPARENT ? annotation.getColor() : DEFAULT_COLOR;
        contentsEditor.setText(annotation.getContents());
        contentsEditor.setTextColor(ColorUtils.getTextColor(getContext(), color));
        contentsScrollView.setBackgroundColor(color);
        toolbar.setTitle(annotation.getSubject());
        toolbar.setBackgroundColor(ColorUtils.getToolbarColor(color));

        final Bundle arguments = getArguments();
        // Read-only when the arguments ask for it or when the annotation is not a NoteAnnotation,
        // since icon handling casts to NoteAnnotation.
        boolean readOnly = (arguments != null && arguments.getBoolean("NoteAnnotationEditor_readOnly", false)) || !(annotation instanceof NoteAnnotation);

        if (!readOnly) {
            pickers.setBackgroundColor(ColorUtils.getPickerColor(color));
            updateIconSelection();

            // Remove the edit button if no icon or colors can be changed.
            if ((availableColors == null || availableColors.length == 0) && (iconNames == null || iconNames.length == 0)) {
                toolbar.getMenu().findItem(R.id.pspdf__note_annotation_editor_toolbar_edit).setVisible(false);
            }
        } else {
            // Hide the editing items for read only note annotations.
            toolbar.getMenu().findItem(R.id.pspdf__note_annotation_editor_toolbar_edit).setVisible(false);
            toolbar.getMenu().findItem(R.id.pspdf__note_annotation_editor_toolbar_delete).setVisible(false);
            contentsEditor.setEnabled(false);
        }

        MenuItem item = toolbar.getMenu().findItem(R.id.pspdf__note_annotation_editor_toolbar_share);
        // Sharing needs both the configuration switch and the document's EXTRACT permission; with
        // the switch off the item is hidden outright, while a missing permission only disables it.
        if (configuration != null && configuration.isTextSharingEnabled()) {
            DocumentInternal internal = presenter;
            textSharingAllowed = internal != null && internal.permissions.clone().contains(DocumentPermission.EXTRACT);
            // The item starts enabled only if sharing is allowed and the note already has text;
            // onTextChanged keeps it current afterwards.
            boolean enableItem = textSharingAllowed && !TextUtils.isEmpty(contentsEditor.getText());
            updateShareItem(enableItem);
        } else {
            textSharingAllowed = false;
            item.setVisible(false);
        }
    }

    private void updateIconSelection() {
        // Marks exactly the icon views whose name equals the annotation's icon name; an unknown or
        // null name leaves all of them unselected.
        String iconName = ((NoteAnnotation) annotation).getIconName();
        for (int i = 0; i < iconNames.length; i++) {
            iconViews[i].setSelected(iconNames[i].equals(iconName));
        }
    }

    /**
     * Does nothing if the panel is already hidden; otherwise collapses it from its current height
     * to 0 and sets it GONE when the animation ends.
     */
    private void hidePickers() {
        // Hide the pickers if they were visible.
        if (pickers.getVisibility() != View.VISIBLE) {
            return;
        }

        // Hide the pickers by collapsing the layout.
        animateHeight(pickers, View.GONE, pickers.getHeight(), 0);
    }

    /**
     * Animates the view's layout height through the given values with one requestLayout per frame
     * and applies finalVisibility only at the end; for example, heights 0 and 240 grow the view
     * from 0 to 240 px. The animator field stays set until the end, which the edit item checks to
     * reject overlapping toggles.
     */
    void animateHeight(final View view, final int finalVisibility, int... heights) {
        animator = ValueAnimator.ofInt(heights);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                view.getLayoutParams().height = (Integer) valueAnimator.getAnimatedValue();
                view.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(finalVisibility);
                NoteAnnotationEditor.this.animator = null;
            }
        });
        animator.start();
    }
}
