/*
 * Builds an immutable, parcelable set of four colors and one icon id for the password view.
 * Builder reads all five from the style that pspdf__passwordViewStyle names, or from the default
 * pspdf__PasswordView style, then lets setters override them before build() creates
 * AutoParcel_PasswordViewThemeConfiguration.
 */
package com.pspdfkit.configuration.theming;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.pspdfkit.R;

import auto.parcel.AutoParcel;

/**
 * Getter values come from build() through the generated subclass and survive parceling unchanged.
 */
@AutoParcel
public abstract class PasswordViewThemeConfiguration implements Parcelable {

    @ColorInt
    public abstract int getColor();

    @ColorInt
    public abstract int getHintColor();

    @ColorInt
    public abstract int getFloatingHintColor();

    @ColorInt
    public abstract int getErrorColor();

    @DrawableRes
    public abstract int getIconResourceId();


    public static class Builder {
        @ColorInt private int   color;
        @ColorInt private int   hintColor;
        @ColorInt private int   floatingHintColor;
        @ColorInt private int   errorColor;
        @DrawableRes private int iconResourceId;

        /**
         * The suppression only silences lint's private-resource check for this constructor and has
         * no runtime effect.
         */
        @SuppressLint("PrivateResource")
        public Builder(@NonNull Context context) {
            // The AttributeSet is null, so only the theme's password-view style or the default
            // style feed the values.
            TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(null,
                    R.styleable.pspdf__PasswordView, R.attr.pspdf__passwordViewStyle, R.style.pspdf__PasswordView);

            // Load the theme.
            color = styledAttributes.getColor(R.styleable.pspdf__PasswordView_pspdf__color,
                    ContextCompat.getColor(context, R.color.pspdf__color_dark));
            hintColor = styledAttributes.getColor(R.styleable.pspdf__PasswordView_pspdf__hintColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_gray));
            errorColor = styledAttributes.getColor(R.styleable.pspdf__PasswordView_pspdf__errorColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_error));
            floatingHintColor = styledAttributes.getColor(R.styleable.pspdf__PasswordView_pspdf__floatingHintColor,
                    ContextCompat.getColor(context, R.color.pspdf__color));
            // Unlike the colors, the icon falls back to -1 when no icon attribute resolves to a
            // resource.
            iconResourceId = styledAttributes.getResourceId(R.styleable.pspdf__PasswordView_pspdf__icon, -1);
            // Must run after every read; a recycled TypedArray can no longer be queried.
            styledAttributes.recycle();
        }

        /**
         * The main color.
         */
        @NonNull
        public Builder setColor(@ColorInt int color) {
            // Setters accept any int without checks and return this so calls chain.
            this.color = color;
            return this;
        }

        /**
         * The color used for hint text.
         */
        @NonNull
        public Builder setHintColor(@ColorInt int hintColor) {
            this.hintColor = hintColor;
            return this;
        }

        /**
         * The color used for the floating hint.
         */
        @NonNull
        public Builder setFloatingHintColor(@ColorInt int floatingHintColor) {
            this.floatingHintColor = floatingHintColor;
            return this;
        }

        /**
         * The color used to convey errors.
         */
        @NonNull
        public Builder setErrorColor(@ColorInt int errorColor) {
            this.errorColor = errorColor;
            return this;
        }

        /**
         * The icon drawable resource.
         */
        @NonNull
        public Builder setIconResourceId(@DrawableRes int iconResourceId) {
            this.iconResourceId = iconResourceId;
            return this;
        }

        @NonNull
        public PasswordViewThemeConfiguration build() {
            // Each call copies the current field values into a new instance.
            return new AutoParcel_PasswordViewThemeConfiguration(color, hintColor, errorColor, floatingHintColor, iconResourceId);
        }
    }

}
