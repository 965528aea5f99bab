// Stand-in for the host messenger app's EditTextBoldCursor: an EditText whose cursor colour, height and width are set in code.
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.EditText;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

public class EditTextBoldCursor extends EditText {
    private int cursorColor = Theme.getColor(Theme.key_windowBackgroundWhiteBlackText);
    private int cursorSize = AndroidUtilities.dp(20);
    private float cursorWidth = 2f;

    public EditTextBoldCursor(Context context) {
        super(context);
    }

    public EditTextBoldCursor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCursorColor(int color) {
        cursorColor = color;
        updateCursor();
    }

    public void setCursorSize(int size) {
        cursorSize = size;
        updateCursor();
    }

    // Width in dp.
    public void setCursorWidth(float width) {
        cursorWidth = width;
        updateCursor();
    }

    private void updateCursor() {
        GradientDrawable cursor = new GradientDrawable();
        cursor.setColor(cursorColor);
        // The platform cursor uses only this drawable's width and spans the line height, so
        // cursorSize has no effect here, unlike the host's view, which draws its cursor that tall.
        cursor.setSize(AndroidUtilities.dp(cursorWidth), cursorSize);
        setTextCursorDrawable(cursor);
    }
}
