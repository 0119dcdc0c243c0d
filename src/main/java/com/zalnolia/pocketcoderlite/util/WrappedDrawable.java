/*
 * Forwards drawing, alpha, colour filter and opacity to the wrapped drawable. It also passes every
 * bounds change down, so both drawables cover the same rectangle.
 */
package com.zalnolia.pocketcoderlite.util;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws another drawable in its own bounds. Its intrinsic size is the size of those bounds, so
 * setCompoundDrawablesWithIntrinsicBounds keeps the size the caller set.
 */
public class WrappedDrawable extends Drawable {
    private final Drawable drawable;

    public WrappedDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public WrappedDrawable(Drawable drawable, int left, int top, int right, int bottom) {
        this(drawable);
        // setBounds calls onBoundsChange, so the wrapped drawable gets the same bounds. Bounds
        // 0,0,64,64, for example, report an intrinsic size of 64 by 64.
        setBounds(left, top, right, bottom);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        drawable.setBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        drawable.draw(canvas);
    }

    @Override
    public int getIntrinsicWidth() {
        // Until bounds are set they are empty, so the intrinsic width and height are both 0.
        return getBounds().width();
    }

    @Override
    public int getIntrinsicHeight() {
        return getBounds().height();
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }
}
