/*
 * Builds a full-screen white editor for a custom stamp: a text field, an inserted color picker,
 * date and time switches, a live preview image and a done button. The current CustomStamp and a
 * helper StampAnnotation are the shared state, and the text and switch handlers do nothing until
 * setCustomStamp supplies a stamp. Each edit rebuilds an immutable CustomStamp through
 * CustomStamp.create and redraws the preview from the helper annotation. The done button hands the
 * latest stamp to the listener.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.ui.PSPDFEditText;

import java.util.Calendar;
import java.util.Locale;

/**
 * Class for displaying stamp creator view.
 */
@SuppressLint("ViewConstructor")
public final class StampCreatorView extends RelativeLayout {

    /**
     * Gets notified when the stamp was confirmed by the user.
     */
    public interface StampConfirmListener {
        /**
         * Receives the stamp as it stands when done is pressed, subtext included.
         */
        void onStampConfirmed(@NonNull CustomStamp stamp);
    }

    @NonNull private ImageView previewImage;

    @NonNull private ColorPickerView colorPicker;

    @NonNull private LinearLayout linearContainer;

    @NonNull private FloatingActionButton doneButton;

    @NonNull private Switch timeSwitch;

    @NonNull private Switch dateSwitch;
    @NonNull
    public PSPDFEditText textField;

    /**
     * Replaced by a new immutable instance on each edit, so a reference handed out by
     * getCustomStamp keeps the values it had then.
     */
    @Nullable private CustomStamp customStamp;

    /**
     * The stamp annotation which acts as an helper to create the stamp drawable and other stamp parameter.
     */
    @Nullable private StampAnnotation stampAnnotation;

    @ColorInt private int color;
    @Nullable
    private final StampConfirmListener listener;

    public StampCreatorView(@NonNull Context context, @Nullable StampConfirmListener listener) {
        super(context);
        this.listener = listener;
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        color = Color.WHITE;
        setBackgroundColor(Color.WHITE);

        LayoutInflater.from(getContext()).inflate(R.layout.pspdf__custom_stamp_creator_layout, this, true);

        previewImage = (ImageView) findViewById(R.id.pspdf__custom_stamp_creator_dialog_image);
        if (customStamp != null) {
            previewImage.setImageDrawable(createPreview(this.customStamp.getLocalizedSubject(), this.customStamp.getSubtext(), false));
        }

        textField = (PSPDFEditText) findViewById(R.id.pspdf__custom_stamp_creator_dialog_text);
        if (customStamp != null) {
            textField.setText(customStamp.getLocalizedSubject());
        }

        // Any editor action, not only IME_ACTION_DONE, hides the keyboard and drops focus, and
        // returning true consumes it.
        textField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                KeyboardUtils.hideKeyboard(textField);
                textField.clearFocus();
                return true;
            }
        });

        textField.setPSPDFEditTextListener(new PSPDFEditText.PSPDFEditTextListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                // The trimmed text becomes the new subject while the existing subtext is kept, so
                // typing does not refresh the date or time.
                if (customStamp != null) {
                    final String localizedText = editable.toString().trim();
                    updateStamp(localizedText, customStamp.getSubtext());
                }
            }

            @Override
            public void onErrorDismissed() {
            }

            @Override
            public void onKeyPress(int keyCode, KeyEvent event) {
            }
        });
        textField.setHint(getContext().getString(R.string.pspdf__stamp_text));
        textField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        textField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        textField.setSingleLine();
        textField.setFocusable(true);
        textField.setFocusableInTouchMode(true);

        // Create color picker.
        colorPicker = new ColorPickerView(getContext(), AnnotationHelper.paletteFull, false);
        colorPicker.setId(R.id.pspdf__custom_stamp_creator_dialog_color_picker);
        if (customStamp != null) {
            colorPicker.setSelectedColor(customStamp.getColor());
        }

        colorPicker.setShowSelectionIndicator(true);
        colorPicker.setOnColorPickedListener(new ColorPickerView.ColorPickedListener() {
            @Override
            public void onColorPicked(@NonNull ColorPickerView colorPickerView, @ColorInt int color) {
                // The picked color goes into the helper annotation first because updateStamp
                // copies its color from stampAnnotation rather than from this argument; this needs
                // setCustomStamp to have run so both fields are set.
                stampAnnotation.setColor(color);
                updateStamp(textField.getText().toString().trim(), customStamp.getSubtext());
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        int padding = ViewUtils.dpToPx(getContext(), 16);
        params.setMargins(padding, padding, padding, padding);
        colorPicker.setLayoutParams(params);

        // Add color picker.
        linearContainer = (LinearLayout) findViewById(R.id.pspdf__custom_stamp_creator_dialog_linear_container);
        linearContainer.setFocusableInTouchMode(true);
        // Index 1 places the picker second among the container's children, after whatever the
        // layout declares first.
        linearContainer.addView(colorPicker, 1);

        // Create date switch.
        dateSwitch = (Switch) findViewById(R.id.pspdf__custom_stamp_creator_dialog_color_date_switch);
        // Both switches start on, so a fresh stamp gets date and time; each toggle re-reads them
        // through refreshStamp.
        dateSwitch.setChecked(true);
        dateSwitch.setText(R.string.pspdf__date_switch);
        dateSwitch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        dateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                refreshStamp();
            }
        });
        setSwitchTextColor(dateSwitch, ContextCompat.getColor(getContext(), R.color.pspdf__color_dark));

        // Create time switch.
        timeSwitch = (Switch) findViewById(R.id.pspdf__custom_stamp_creator_dialog_color_time_switch);
        timeSwitch.setChecked(true);
        timeSwitch.setText(R.string.pspdf__time_switch);
        timeSwitch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        timeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                refreshStamp();
            }
        });
        setSwitchTextColor(timeSwitch, ContextCompat.getColor(getContext(), R.color.pspdf__color_dark));

        // Create done button.
        doneButton = (FloatingActionButton) findViewById(R.id.pspdf__custom_stamp_creator_dialog_floating_button);
        Drawable doneIcon = ViewUtils.getTintedDrawable(getContext(), R.drawable.pspdf__ic_done, Color.WHITE);
        doneButton.setBackgroundTintList(ColorStateList.valueOf(ViewUtils.getThemeColor(getContext(),
                R.attr.colorPrimary)));
        doneButton.setImageDrawable(doneIcon);
        doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is reported without a listener or before a stamp has been set.
                if (listener != null && customStamp != null) {
                    listener.onStampConfirmed(customStamp);
                }
            }
        });

        // Does nothing while customStamp is still null.
        refreshStamp();
    }

    /**
     * Recomputes the subtext from the switches using the current time and rebuilds the stamp
     * keeping its subject, then draws the preview again from the updated stamp.
     */
    private void refreshStamp() {
        if (customStamp != null) {
            String date = getDate();
            updateStamp(customStamp.getLocalizedSubject(), date);
            StampDrawable drawable = createPreview(customStamp.getLocalizedSubject(), customStamp.getSubtext(), false);
            previewImage.setImageDrawable(drawable);
        }
    }

    private static void setSwitchTextColor(Switch dateSwitch, int color) {
        // The first matching state list wins: enabled views match state_enabled, every other state
        // falls through to the empty set, and both map to the same color, so the label never
        // fades.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_enabled},
                        RelativeLayout.EMPTY_STATE_SET
                },
                new int[]{
                        color,
                        color
                });
        dateSwitch.setTextColor(colorStateList);
    }

    /**
     * Precondition: customStamp and stampAnnotation are non-null. Keeps the default size from the
     * old stamp and takes the color from stampAnnotation, so the color picker's choice carries
     * over into the new CustomStamp.
     */
    private void updateStamp(@NonNull String text, @Nullable String date) {
        customStamp = CustomStamp.create(text, date,
                customStamp.getDefaultPdfWidth(), customStamp.getDefaultPdfHeight(), stampAnnotation.getColor());
        StampDrawable drawable = createPreview(text, date, false);
        previewImage.setImageDrawable(drawable);
    }

    private StampDrawable createPreview(@NonNull String text, @Nullable String date, boolean forceNewStamp) {
        // The helper annotation is reused across previews and rebuilt only on first use or when
        // forced, as setCustomStamp does so the new stamp's size and color replace the old ones.
        if (stampAnnotation == null || forceNewStamp) {
            stampAnnotation = customStamp.createAnnotation(0);
        }
        stampAnnotation.setLocalizedSubject(text);
        stampAnnotation.setSubtext(date);
        StampDrawable drawable = new StampDrawable(getContext(), stampAnnotation);
        RectF stampBoundingBox = stampAnnotation.getBoundingBox();
        // If the box keeps the order createAnnotation gave it (top 70, bottom 0), height() would
        // be -70; sort() swaps top and bottom so width and height come out positive.
        stampBoundingBox.sort();
        // The PDF width and height are passed to dpToPxFloat as dp, so a 200 by 70 box becomes 400
        // by 140 px at 2x density; the int cast truncates any fraction.
        drawable.setIntrinsicSize((int) ViewUtils.dpToPxFloat(getContext(), stampBoundingBox.width()),
                (int) ViewUtils.dpToPxFloat(getContext(), stampBoundingBox.height()));
        return drawable;
    }

    /**
     * Order matters: the forced preview rebuilds stampAnnotation from the new stamp before
     * refreshStamp and the listeners read its color; setText then fires afterTextChanged, and
     * forcing the switches on fires their handlers only if they were off.
     */
    public final void setCustomStamp(@NonNull CustomStamp customStamp) {
        this.customStamp = customStamp;
        colorPicker.setSelectedColor(customStamp.getColor());
        StampDrawable drawable = createPreview(this.customStamp.getLocalizedSubject(), this.customStamp.getSubtext(), true);
        previewImage.setImageDrawable(drawable);
        refreshStamp();
        textField.setText(this.customStamp.getLocalizedSubject().trim());
        dateSwitch.setChecked(true);
        timeSwitch.setChecked(true);
    }

    public final CustomStamp getCustomStamp() {
        return customStamp;
    }

    @Nullable
    private String getDate() {
        // Maps the two switches to the subtext: neither gives null, date only the locale date
        // format, time only the locale time format, and both TextFormatter's combined value, all
        // read at call time.
        if (!dateSwitch.isChecked() && !timeSwitch.isChecked()) {
            return null;
        } else if (dateSwitch.isChecked() && !timeSwitch.isChecked()) {
            return DateFormat.getDateFormat(getContext()).format(Calendar.getInstance().getTime());
        } else if (!dateSwitch.isChecked() && timeSwitch.isChecked()) {
            return DateFormat.getTimeFormat(getContext()).format(Calendar.getInstance().getTime());
        } else {
            return TextFormatter.getCurrentDateTime(getContext());
        }
    }

    /**
     * Falls back to true, the switches' start state, when the view is absent.
     */
    public final boolean getDateSwitchState() {
        if (dateSwitch != null) {
            return dateSwitch.isChecked();
        } else {
            return true;
        }
    }

    public final boolean getTimeSwitchState() {
        if (timeSwitch != null) {
            return timeSwitch.isChecked();
        } else {
            return true;
        }
    }

    /**
     * Setting a different state fires the switch handler, which refreshes the stamp's subtext.
     */
    public final void setDateSwitchState(boolean state) {
        if (dateSwitch != null) {
            dateSwitch.setChecked(state);
        }
    }

    public final void setTimeSwitchState(boolean state) {
        if (timeSwitch != null) {
            timeSwitch.setChecked(state);
        }
    }

    /**
     * Returns the primary locale from the current resource configuration.
     */
    public final Locale getCurrentLocale() {
        return getResources().getConfiguration().locale;
    }
}
