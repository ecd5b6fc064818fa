/*
 * Stateless static helpers for Android views: dp-to-pixel conversion, touch-area expansion and
 * slop checks, one-shot layout and pre-draw listeners, background setting, tinting and
 * crossfading, theme color lookup and finding the hosting activity. Where a platform method
 * appeared in a later API level, the helper branches on Build.VERSION.SDK_INT and uses the older
 * call below it. Background-changing helpers such as crossfadeBackground and
 * setRoundedCornerBackground route through setBackgroundCompat for that reason.
 */
package com.pspdfkit.framework;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Some view framework utilities.
 */
public final class ViewUtils {

    /**
     * roundOut rounds the float rect outward to whole pixels, then 10dp is added on every side; at
     * density 2.0, RectF(10.2, 10.2, 30.7, 30.7) becomes (10, 10, 31, 31) and then (-10, -10, 51,
     * 51).
     */
    @NonNull
    public static Rect getExpandedRect(@NonNull final Context context, @NonNull final RectF centerRect) {
        final int tapSize = dpToPx(context, 10);
        final Rect solidBorderRect = new Rect();
        centerRect.roundOut(solidBorderRect);

        // Inflate the rect on all sides.
        solidBorderRect.left -= tapSize;
        solidBorderRect.right += tapSize;
        solidBorderRect.top -= tapSize;
        solidBorderRect.bottom += tapSize;

        return solidBorderRect;
    }

    /**
     * The cast truncates toward zero, so 10dp at density 1.5 gives 15 but 3dp gives 4.5, which
     * becomes 4; use dpToPxFloat to keep the fraction.
     */
    public static int dpToPx(@NonNull Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float dpToPxFloat(@NonNull Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Set a view to have a {@code LTR} layout direction (if run on a compatible build).
     * @param view The view instance we are setting the layout direction on.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void setLtrLayoutDirection(@NonNull View view) {
        // setLayoutDirection exists only from API 17; on older builds the call is skipped and the
        // view keeps its default direction.
        if (Build.VERSION.SDK_INT >= 17) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    /**
     * Add a one shot, on-global-layout listener to a view.
     * @param listener The listener that should be called when the view layouts.
     */
    public static void addOneShotGlobalLayoutListener(final View view, final ViewTreeObserver.OnGlobalLayoutListener listener) {
        // The wrapper removes itself before delegating, so the listener runs for the first global
        // layout only; it fetches the view's current observer at call time, since the observer it
        // was added to may no longer be alive.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                ViewUtils.removeGlobalLayoutListener(view.getViewTreeObserver(), this);
                listener.onGlobalLayout();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void removeGlobalLayoutListener(@NonNull ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // removeOnGlobalLayoutListener was added in API 16; older builds only have the deprecated
        // removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            observer.removeOnGlobalLayoutListener(listener);
        } else {
            observer.removeGlobalOnLayoutListener(listener);
        }
    }

    /**
     * Crossfades a background with the new drawable.
     * @param drawable The new background.
     */
    public static void crossfadeBackground(@NonNull final View view, @NonNull Drawable drawable) {
        Drawable background = view.getBackground();
        if (background == null) {
            // With no existing background, a fully transparent layer is used as the start, so the
            // new drawable fades in from nothing.
            background = new ColorDrawable(0x00000000);
        }
        final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{background, drawable});
        // The transition runs for 250 ms; it is started before being set as the background.
        transitionDrawable.startTransition(250);
        setBackgroundCompat(view, transitionDrawable);
    }

    /** Hands the listener the view's next pre-draw only, then takes it off again. */
    public static void runOnNextPreDraw(@NonNull final View view, @NonNull final ViewTreeObserver.OnPreDrawListener listener) {
        // The wrapper detaches itself first and passes the listener's return value through;
        // returning false cancels the current draw pass.
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                return listener.onPreDraw();
            }
        });
    }

    @NonNull
    public static GradientDrawable createGradientDrawable(GradientDrawable.Orientation orientation) {
        // Starts as a semi-transparent grey (alpha 70 of 255) and fades to fully transparent.
        int seekBarShadowColor = Color.argb(70, 80, 80, 80);

        // The first color sits at the start of the given orientation and the last at its end.
        return new GradientDrawable(orientation, new int[] { seekBarShadowColor, Color.TRANSPARENT});
    }

    /**
     * Sets a view's background using the correct method depending on OS version.
     * @param drawable The drawable we are setting as the background.
     */
    public static void setBackgroundCompat(@NonNull View view, Drawable drawable) {
        // setBackground was added in API 16; older builds use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static void setRoundedCornerBackground(@NonNull View view, @ColorInt int color, @NonNull float[] corners) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // GradientDrawable expects eight values here, an x and y radius for each of the top-left,
        // top-right, bottom-right and bottom-left corners.
        gradientDrawable.setCornerRadii(corners);
        gradientDrawable.setColor(color);

        setBackgroundCompat(view, gradientDrawable);
    }

    @Nullable
    public static Drawable getDrawableFromResource(Context context, int drawableId) {
        // Resource id 0 is never valid, so it yields null instead of a lookup.
        if (drawableId == 0) {
            return null;
        }

        // mutate gives this caller its own drawable state, so later tinting or alpha changes don't
        // affect other users of the same cached resource.
        return AppCompatDrawableManager.get().getDrawable(context, drawableId).mutate();
    }

    @Nullable
    public static Drawable getTintedDrawable(Context context, int drawableId, int tintColor) {
        if (drawableId == 0) {
            return null;
        }

        return tintDrawable(AppCompatDrawableManager.get().getDrawable(context, drawableId).mutate(), tintColor);
    }

    @NonNull
    public static Drawable tintDrawable(@NonNull Drawable drawable, int tintColor) {
        // The wrapped drawable carries the tint on all API levels, so callers must use the
        // returned object, not the one passed in.
        Drawable compatDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(compatDrawable, tintColor);
        return compatDrawable;
    }

    /**
     * Tints the background drawable of the view with the given color.
     *
     * @param tintColor The color to tint the background with.
     */
    public static void setBackgroundTint(@NonNull View view, @ColorInt int tintColor) {
        Drawable tintedDrawable = tintDrawable(view.getBackground(), tintColor);
        view.setBackgroundDrawable(tintedDrawable);
    }

    public static void postInvalidateCompat(final @NonNull View view) {
        // From API 16 the invalidate is scheduled for the next animation frame; older builds post
        // a plain invalidate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ViewCompat.postInvalidateOnAnimation(view);
        } else {
            view.postInvalidate();
        }
    }

    public static boolean isWithinTouchSlop(@NonNull Context context, int x1, int y1, int x2, int y2) {
        // Euclidean distance between the two points, compared strictly against the scaled touch
        // slop; (0,0) to (3,4) is 5, which is inside a slop of 8, while a distance equal to the
        // slop counts as outside.
        double distance = Math.sqrt(Math.pow(y2 - y1, 2) + Math.pow(x2 - x1, 2));
        return distance < ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Adds a non selectable footer to the end of a ListView, preceded by
     * an empty, zero height footer.
     */
    public static void addListFooter(@NonNull ListView listView, @NonNull View footer) {
        View fixAutoScrollToBottomBug = new View(listView.getContext());
        fixAutoScrollToBottomBug.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));

        // The zero-height selectable footer is added first, so the given non-selectable footer
        // ends up as the last item.
        listView.addFooterView(fixAutoScrollToBottomBug, null, true);
        listView.addFooterView(footer, null, false);
    }

    @ColorInt
    @SuppressWarnings("ResourceType")
    public static int getThemeColor(@NonNull Context context, @AttrRes int attrResId) {
        TypedValue typedValue = new TypedValue();
        // The result of resolveAttribute is ignored, so an unresolved attribute returns the
        // TypedValue's default data of 0; use getThemeColorWithFallback when the attribute may be
        // missing.
        context.getTheme().resolveAttribute(attrResId, typedValue, true);
        return typedValue.data;
    }

    @ColorInt
    @SuppressWarnings("ResourceType")
    public static int getThemeColorWithFallback(@NonNull Context context, @AttrRes int attrResId, @ColorRes int fallbackColorResId) {
        final TypedValue typedValue = new TypedValue();
        // The fallback color resource is read only when the theme can't resolve the attribute.
        if (context.getTheme().resolveAttribute(attrResId, typedValue, true)) {
            return typedValue.data;
        }
        return ContextCompat.getColor(context, fallbackColorResId);
    }

    @NonNull
    public static Activity getActivityFromView(@NonNull View view) {
        Context context = view.getContext();
        // Walks the ContextWrapper chain through base contexts until an Activity is found; a chain
        // ending in a non-wrapper context throws below.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        throw new IllegalStateException("Can't retrieve activity from view context.");
    }

    /**
     * Determines the height of the {@code statusbar} in pixels.
     */
    public static int getStatusBarHeight(@NonNull Context context) {
        // The platform dimension is looked up by name; when it doesn't exist the id is 0 and a
        // height of 0 is returned.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId != 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
