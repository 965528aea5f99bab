// Stand-in for the host messenger app's ThemeDescription: which colour key themes which view or drawable.
package org.telegram.ui.ActionBar;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ThemeDescription {
    public static final int FLAG_BACKGROUND = 1;
    public static final int FLAG_TEXTCOLOR = 1 << 1;
    public static final int FLAG_HINTTEXTCOLOR = 1 << 2;
    public static final int FLAG_CURSORCOLOR = 1 << 3;
    public static final int FLAG_BACKGROUNDFILTER = 1 << 4;
    public static final int FLAG_DRAWABLESELECTEDSTATE = 1 << 5;
    public static final int FLAG_CHECKTAG = 1 << 6;
    public static final int FLAG_PROGRESSBAR = 1 << 7;
    public static final int FLAG_AB_ITEMSCOLOR = 1 << 8;
    public static final int FLAG_AB_TITLECOLOR = 1 << 9;
    public static final int FLAG_AB_SELECTORCOLOR = 1 << 10;

    public interface ThemeDescriptionDelegate {
        void didSetColor();
    }

    public final View viewToInvalidate;
    public final int changeFlags;
    public final Class[] listClasses;
    public final Paint paintToUpdate;
    public final Drawable[] drawablesToUpdate;
    public final ThemeDescriptionDelegate delegate;
    public final int key;

    public ThemeDescription(View view, int flags, Class[] classes, Paint paint, Drawable[] drawables, ThemeDescriptionDelegate delegate, int key) {
        this.viewToInvalidate = view;
        this.changeFlags = flags;
        this.listClasses = classes;
        this.paintToUpdate = paint;
        this.drawablesToUpdate = drawables;
        this.delegate = delegate;
        this.key = key;
    }
}
