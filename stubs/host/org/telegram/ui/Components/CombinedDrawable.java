// Stand-in for the host messenger app's CombinedDrawable: an icon drawn centred over a background.
package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class CombinedDrawable extends Drawable {
    private final Drawable background;
    private final Drawable icon;
    private final int left;
    private final int top;
    private int iconWidth;
    private int iconHeight;

    // left/top shift the icon from the centre.
    public CombinedDrawable(Drawable background, Drawable icon, int leftOffset, int topOffset) {
        this.background = background;
        this.icon = icon;
        this.left = leftOffset;
        this.top = topOffset;
    }

    public void setIconSize(int width, int height) {
        iconWidth = width;
        iconHeight = height;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (background != null) {
            background.setBounds(bounds);
            background.draw(canvas);
        }
        if (icon != null) {
            int w = iconWidth > 0 ? iconWidth : icon.getIntrinsicWidth();
            int h = iconHeight > 0 ? iconHeight : icon.getIntrinsicHeight();
            if (w <= 0 || h <= 0) {
                icon.setBounds(bounds);
            } else {
                int x = bounds.centerX() - w / 2 + left;
                int y = bounds.centerY() - h / 2 + top;
                icon.setBounds(x, y, x + w, y + h);
            }
            icon.draw(canvas);
        }
    }

    @Override
    public boolean isStateful() {
        return (background != null && background.isStateful()) || (icon != null && icon.isStateful());
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean changed = false;
        if (background != null) {
            changed = background.setState(state);
        }
        if (icon != null) {
            changed |= icon.setState(state);
        }
        return changed;
    }

    @Override
    public int getIntrinsicWidth() {
        return background != null ? background.getIntrinsicWidth() : iconWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return background != null ? background.getIntrinsicHeight() : iconHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        if (background != null) {
            background.setAlpha(alpha);
        }
        if (icon != null) {
            icon.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (icon != null) {
            icon.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
