/*
 * Iconics draws the chosen glyph; this stub draws a filled circle inset by the padding instead.
 */
package com.mikepenz.iconics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;

/**
 * Stand-in for the Iconics icon drawable. The icon font is not had, so every icon is drawn as one
 * plain solid circle in its colour.
 */
public class IconicsDrawable extends Drawable {
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int sizePx;
    private int paddingPx;

    public IconicsDrawable(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        sizePx = Math.round(24 * density);
    }

    /**
     * The icon is ignored here; Iconics would draw the given FontAwesome glyph.
     */
    public IconicsDrawable icon(FontAwesome.Icon icon) {
        return this;
    }

    public IconicsDrawable color(int color) {
        paint.setColor(color);
        invalidateSelf();
        return this;
    }

    public IconicsDrawable sizeDp(int sizeDp) {
        sizePx = Math.round(sizeDp * density);
        return this;
    }

    /** Padding around the icon's size. */
    public IconicsDrawable paddingDp(int paddingDp) {
        paddingPx = Math.round(paddingDp * density);
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float radius = Math.max(0, Math.min(b.width(), b.height()) / 2f - paddingPx);
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), radius, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return sizePx + 2 * paddingPx;
    }

    @Override
    public int getIntrinsicHeight() {
        return sizePx + 2 * paddingPx;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
