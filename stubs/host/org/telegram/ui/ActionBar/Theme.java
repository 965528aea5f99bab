// Stand-in for the host messenger app's Theme: a fixed day palette per colour key and the drawable factories.
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseIntArray;

import org.telegram.messenger.AndroidUtilities;

public class Theme {
    public static final int key_actionBarDefault = 1;
    public static final int key_actionBarDefaultIcon = 2;
    public static final int key_actionBarDefaultTitle = 3;
    public static final int key_actionBarDefaultSubtitle = 4;
    public static final int key_actionBarDefaultSelector = 5;
    public static final int key_actionBarDefaultSubmenuItem = 6;
    public static final int key_actionBarTabActiveText = 7;
    public static final int key_actionBarTabUnactiveText = 8;
    public static final int key_actionBarTabLine = 9;
    public static final int key_actionBarTabSelector = 10;
    public static final int key_windowBackgroundWhite = 11;
    public static final int key_windowBackgroundGray = 12;
    public static final int key_windowBackgroundWhiteBlackText = 13;
    public static final int key_windowBackgroundWhiteHintText = 14;
    public static final int key_windowBackgroundWhiteGrayText2 = 15;
    public static final int key_windowBackgroundWhiteBlueHeader = 16;
    public static final int key_windowBackgroundWhiteInputField = 17;
    public static final int key_windowBackgroundWhiteInputFieldActivated = 18;
    public static final int key_featuredStickers_addButton = 19;
    public static final int key_featuredStickers_addButtonPressed = 20;
    public static final int key_featuredStickers_buttonText = 21;
    public static final int key_listSelector = 22;
    public static final int key_profile_actionBackground = 23;
    public static final int key_profile_actionPressedBackground = 24;
    public static final int key_profile_actionIcon = 25;

    private static final SparseIntArray colors = new SparseIntArray();

    static {
        colors.put(key_actionBarDefault, 0xff3d7fb8);
        colors.put(key_actionBarDefaultIcon, 0xffffffff);
        colors.put(key_actionBarDefaultTitle, 0xffffffff);
        colors.put(key_actionBarDefaultSubtitle, 0xffd6e6f4);
        colors.put(key_actionBarDefaultSelector, 0x33ffffff);
        colors.put(key_actionBarDefaultSubmenuItem, 0xff202020);
        colors.put(key_actionBarTabActiveText, 0xffffffff);
        colors.put(key_actionBarTabUnactiveText, 0xffc4daee);
        colors.put(key_actionBarTabLine, 0xffffffff);
        colors.put(key_actionBarTabSelector, 0x33ffffff);
        colors.put(key_windowBackgroundWhite, 0xffffffff);
        colors.put(key_windowBackgroundGray, 0xffefeff3);
        colors.put(key_windowBackgroundWhiteBlackText, 0xff202020);
        colors.put(key_windowBackgroundWhiteHintText, 0xff9e9e9e);
        colors.put(key_windowBackgroundWhiteGrayText2, 0xff7a7a7a);
        colors.put(key_windowBackgroundWhiteBlueHeader, 0xff2f8cd8);
        colors.put(key_windowBackgroundWhiteInputField, 0xffd8d8d8);
        colors.put(key_windowBackgroundWhiteInputFieldActivated, 0xff2f8cd8);
        colors.put(key_featuredStickers_addButton, 0xff3a96e0);
        colors.put(key_featuredStickers_addButtonPressed, 0xff2f83c8);
        colors.put(key_featuredStickers_buttonText, 0xffffffff);
        colors.put(key_listSelector, 0x14000000);
        colors.put(key_profile_actionBackground, 0xffffffff);
        colors.put(key_profile_actionPressedBackground, 0xffeeeeee);
        colors.put(key_profile_actionIcon, 0xff707070);
    }

    public static class ThemeInfo {
        private final boolean dark;

        public ThemeInfo(boolean dark) {
            this.dark = dark;
        }

        public boolean isDark() {
            return dark;
        }
    }

    private static ThemeInfo activeTheme = new ThemeInfo(false);

    /**
     * This stub always returns a light theme, while the host app returns whichever theme the user
     * has applied, which can be a dark one.
     */
    public static ThemeInfo getActiveTheme() {
        return activeTheme;
    }

    // Unknown keys give opaque black.
    public static int getColor(int key) {
        return colors.get(key, 0xff000000);
    }

    public static Drawable createSimpleSelectorRoundRectDrawable(int rad, int defaultColor, int pressedColor) {
        return selector(roundRect(rad, pressedColor), roundRect(rad, defaultColor));
    }

    public static Drawable createSimpleSelectorCircleDrawable(int size, int defaultColor, int pressedColor) {
        return selector(oval(size, pressedColor), oval(size, defaultColor));
    }

    public static Drawable createSelectorDrawable(int color) {
        return selector(new ColorDrawable(color), new ColorDrawable(0));
    }

    // An underline: the activated colour while focused, the plain input-field colour otherwise.
    public static Drawable createEditTextDrawable(Context context, boolean alert) {
        // The alert argument is ignored here, so both states always use the window input-field
        // colours; the host app switches to its dialog input-field colours when alert is true.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_focused}, new LineDrawable(getColor(key_windowBackgroundWhiteInputFieldActivated), AndroidUtilities.dp(2)));
        drawable.addState(new int[0], new LineDrawable(getColor(key_windowBackgroundWhiteInputField), AndroidUtilities.dp(1)));
        return drawable;
    }

    private static StateListDrawable selector(Drawable pressed, Drawable normal) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{android.R.attr.state_selected}, pressed);
        drawable.addState(new int[0], normal);
        return drawable;
    }

    private static GradientDrawable roundRect(int rad, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(rad);
        drawable.setColor(color);
        return drawable;
    }

    private static GradientDrawable oval(int size, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setSize(size, size);
        drawable.setColor(color);
        return drawable;
    }

    private static class LineDrawable extends Drawable {
        private final Paint paint = new Paint();
        private final int thickness;

        LineDrawable(int color, int thickness) {
            paint.setColor(color);
            this.thickness = thickness;
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRect(getBounds().left, getBounds().bottom - thickness, getBounds().right, getBounds().bottom, paint);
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
}
