/*
 * Static helpers for building and recoloring drawables and bitmaps, converting units, and reading
 * screen and view geometry. All callers share two kinds of static state. One is a cache of parsed
 * color strings, which cleanUp empties. The other is the screen width and height, which are
 * measured once on first request and then returned unchanged. The selector and ripple builders are
 * assembled from the small color helpers in this class, and colorStateListDrawable recolors one
 * entry of a StateListDrawable such as one built by makeSelector.
 */
package com.renvolia.framework.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.mediarouter.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class AimViewUtils {

    private static HashMap<String, Integer> colorMap = new HashMap<>();
    /**
     * Zero means not yet measured; once set, the values are never refreshed, so a later rotation
     * does not change them.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;

    public static void cleanUp() {
        if (colorMap != null)
            colorMap.clear();
    }

    public static Drawable setTint(Drawable drawable, int color) {
        Drawable wrapDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrapDrawable, color);
        return wrapDrawable;
    }

    public static Drawable colorDrawable(int color, Drawable d) {
        if (d == null)
            return null;
        // mutate gives the drawable its own state, so the filter does not spread to other
        // drawables loaded from the same resource. SRC_ATOP paints the color over the drawable's
        // opaque area only, keeping its shape.
        d.mutate().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        return d;
    }

    public static Drawable colorDrawable(int color, int alpha, Drawable d) {
        if (d == null)
            return null;
        // Filter and alpha are set on d itself, without mutate; alpha runs from 0 (clear) to 255
        // (opaque).
        d.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        d.setAlpha(alpha);
        return d;
    }

    public static int dpToPx(int dp) {
        // Uses the system display density and truncates the result. Example: density 2.625 and 10
        // dp give 26.25, returned as 26.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenHeight(Context c) {
        if (screenHeight == 0) {
            WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
            // getSize reports the display size in the orientation current at the time of the first
            // call.
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenHeight = size.y;
        }
        return screenHeight;
    }

    public static int getScreenWidth(Context c) {
        if (screenWidth == 0) {
            WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
        }
        return screenWidth;
    }

    public static int parseColor(String color) {
        if (color == null)
            return Color.BLACK;
        // A cache hit skips Color.parseColor. A string that fails to parse is not cached, so each
        // later call with it parses again, logs and returns black.
        Integer c = colorMap.get(color);
        if (c == null) {
            try {
                c = Color.parseColor(color);
                colorMap.put(color, c);
            } catch (IllegalArgumentException e) {
                Log.w("Could not parse color: " + color);

                c = Color.BLACK;
            }
        }
        return c;
    }

    public static Drawable getColorRippleDrawable(int color, int pressedColor, float amount) {
        // The mask is a white drawable only when color is 0 (fully transparent), which gives the
        // ripple an area to draw in; otherwise the mask is null and the content drawable bounds
        // the ripple.
        RippleDrawable rippleDrawable = new RippleDrawable(getPressedColorSelector(color, pressedColor),
                getColorDrawableFromColor(color), color == 0 ? new ColorDrawable(Color.WHITE) : null);
        // Alpha is three times amount on the 0-255 scale. Example: amount 0.2 gives 3 * 0.2 * 255
        // = 153.
        rippleDrawable.setAlpha((int) (3f * amount * 255f));
        return rippleDrawable;
    }

    public static Drawable getRippleDrawable(Drawable bg, Drawable mask, int color, int pressedColor, float amount) {
        // Built the same way as getColorRippleDrawable, but with bg as the content layer.
        RippleDrawable rippleDrawable = new RippleDrawable(getPressedColorSelector(color, pressedColor),
                bg, color == 0 ? new ColorDrawable(Color.WHITE) : null);
        rippleDrawable.setAlpha((int) (3f * amount * 255f));
        return rippleDrawable;
    }

    public static StateListDrawable makeSelector(int bg, int pressed, float fadeRatio) {
        // fadeRatio is scaled to 0-255 and truncated; the char cast keeps the low 16 bits as an
        // unsigned value. Example: 0.5 gives 127.
        int a = (char) (int) (fadeRatio * 255);

        ColorDrawable palette = new ColorDrawable(bg);
        // Replaces the alpha byte of pressed with a. Example: a = 127 and pressed 0xFF336699 give
        // 0x7F336699.
        ColorDrawable fader = new ColorDrawable((a << 24) | (pressed & 0xffffff));

        StateListDrawable res = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, and the empty state set matches
        // every state, so the default entry must come last. In this order, index 0 is pressed, 1
        // is focused and 2 is the default.
        res.addState(new int[]{android.R.attr.state_pressed}, fader);
        res.addState(new int[]{android.R.attr.state_focused}, fader);
        res.addState(new int[]{}, palette);

        return res;
    }

    public static StateListDrawable makeSelector(Drawable bg, Drawable pressed) {
        StateListDrawable res = new StateListDrawable();
        res.addState(new int[]{android.R.attr.state_pressed}, pressed);
        res.addState(new int[]{android.R.attr.state_focused}, pressed);
        res.addState(new int[]{}, bg);
        return res;
    }

    /**
     * Make a color state list just for 1 color.
     *
     * @param bg
     * @param pressed
     * @return
     */
    public static ColorStateList getPressedColorSelector(int bg, int pressed) {
        // A single entry with an empty state set matches every state, so the list always yields
        // pressed.
        return new ColorStateList(new int[][]{new int[]{}},
                new int[]{pressed});
    }

    public static ColorDrawable getColorDrawableFromColor(int color) {
        return new ColorDrawable(color);
    }

    public static ColorDrawable getColorDrawableFromColor(String color) {
        return getColorDrawableFromColor(parseColor(color));
    }

    public static Bitmap applyMaskToDrawable(Resources res, int drawableId, int maskId) {
        Bitmap dest = BitmapFactory.decodeResource(res, drawableId);
        Bitmap mask = BitmapFactory.decodeResource(res, maskId);

        // The result takes the mask's size, and dest is drawn at 0,0 without scaling, so any part
        // of dest outside the mask's bounds is cut off.
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps what is already on the canvas only where the mask has alpha, scaled by that
        // alpha, so the mask's shape cuts out dest.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mCanvas.drawBitmap(dest, 0, 0, null);
        mCanvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(null);

        return result;
    }

    public static Bitmap alphaToBlack(Bitmap source) {
        // Works on a mutable ARGB_8888 copy, so source stays unchanged and setPixel is allowed.
        Bitmap b = source.copy(Bitmap.Config.ARGB_8888, true);
        for (int y = 0; y < b.getHeight(); ++y) {
            for (int x = 0; x < b.getWidth(); ++x) {
                b.getPixel(x, y);
                // The alpha channel of each pixel is compared, so every pixel that is not fully
                // opaque becomes opaque black.
                if (Color.alpha(b.getPixel(x, y)) < 0xff) {
                    b.setPixel(x, y, 0xff000000);
                }
            }
        }
        return b;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                // Returns the bitmap the drawable already holds rather than drawing into a new
                // one.
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        // A drawable with no intrinsic size, such as a ColorDrawable, which reports -1, is drawn
        // into a 1x1 bitmap.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Bounds are set to the bitmap size so the drawable fills it; this replaces whatever
        // bounds the drawable had.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Apply a color to the state drawable at the given index of a StateListDrawable
     *
     * @param drawable
     * @param index
     * @param color
     */
    public static void colorStateListDrawable(StateListDrawable drawable, int index, Integer color) {
        Method getStateDrawableMethod;
        try {
            // getStateDrawable is looked up on StateListDrawable by reflection; any lookup or call
            // failure is only printed, and the drawable is left unchanged.
            getStateDrawableMethod = StateListDrawable.class.getMethod("getStateDrawable", int.class);
            Drawable d = (Drawable) getStateDrawableMethod.invoke(drawable, index);
            // Goes through the mutating overload, which returns without doing anything when d is
            // null.
            colorDrawable(color, d);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static boolean hitTest(View v, int x, int y) {
        // Adding 0.5 before the int cast rounds a positive translation to the nearest pixel.
        // Example: getLeft 10, getRight 110 and translationX 4.6 give tx 5, so x from 15 to 115
        // inclusive counts as a hit.
        final int tx = (int) (v.getTranslationX() + 0.5f);
        final int ty = (int) (v.getTranslationY() + 0.5f);
        final int left = v.getLeft() + tx;
        final int right = v.getRight() + tx;
        final int top = v.getTop() + ty;
        final int bottom = v.getBottom() + ty;

        // getLeft, getTop and the others are relative to the parent, so x and y must be in the
        // parent's coordinates; points on the right and bottom edges count as hits.
        return x >= left && x <= right && y >= top &&
                y <= bottom;
    }

    /**
     * Get the MediaRouter button drawable for an enabled external route.
     *
     * @param context Context
     * @return the Drawable that should be displayed.
     */
    public static Drawable getMediaRouteButtonDrawable(Context context) {
        // Wrapping the context in the MediaRouter theme lets the button style attribute resolve
        // even when the app theme does not define it.
        TypedArray a = new ContextThemeWrapper(context, R.style.Theme_MediaRouter)
                .obtainStyledAttributes(null, R.styleable.MediaRouteButton, R.attr.mediaRouteButtonStyle, 0);
        Drawable result = a.getDrawable(R.styleable.MediaRouteButton_externalRouteEnabledDrawable);
        // The drawable is read before recycle, which hands the TypedArray back for reuse; the
        // array must not be used after this.
        a.recycle();
        return result;
    }

}
