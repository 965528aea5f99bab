// Stand-in for the host messenger app's TextCheckCell: a text row with a switch and an optional divider.
package org.telegram.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.Theme;

public class TextCheckCell extends FrameLayout {
    private final TextView textView;
    /**
     * This is a platform Switch, where the host cell uses its own switch component with its own
     * look and animation.
     */
    private final Switch checkBox;
    private final Paint dividerPaint = new Paint();
    private boolean needDivider;

    public TextCheckCell(Context context) {
        super(context);
        setWillNotDraw(false);
        dividerPaint.setColor(Theme.getColor(Theme.key_windowBackgroundWhiteInputField));
        textView = new TextView(context);
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setSingleLine(true);
        textView.setGravity(Gravity.CENTER_VERTICAL | (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT));
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtilities.dp(50), Gravity.TOP));
        textView.setPadding(AndroidUtilities.dp(21), 0, AndroidUtilities.dp(70), 0);
        // The cell's own click listener decides the new state, so the switch takes no touches.
        checkBox = new Switch(context);
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        addView(checkBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
        ((LayoutParams) checkBox.getLayoutParams()).rightMargin = AndroidUtilities.dp(21);
    }

    public void setTextAndCheck(CharSequence text, boolean checked, boolean divider) {
        textView.setText(text);
        checkBox.setChecked(checked);
        setDivider(divider);
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setDivider(boolean divider) {
        needDivider = divider;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            canvas.drawRect(AndroidUtilities.dp(20), getHeight() - 1, getWidth(), getHeight(), dividerPaint);
        }
    }
}
