// Stand-in for the host messenger app's OutlineTextContainerView: an outlined box with a label above its EditText.
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

public class OutlineTextContainerView extends FrameLayout {
    private final GradientDrawable outline = new GradientDrawable();
    private final TextView label;
    private EditText attachedEditText;

    public OutlineTextContainerView(Context context) {
        super(context);
        outline.setCornerRadius(AndroidUtilities.dp(6));
        setBackground(outline);
        int labelHeight = AndroidUtilities.dp(20);
        setPadding(0, labelHeight, 0, 0);
        label = new TextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        // The negative margin puts the label in the top padding, above the attached field.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, labelHeight, Gravity.TOP);
        params.topMargin = -labelHeight;
        addView(label, params);
        animateSelection(0f);
    }

    public void setText(CharSequence text) {
        label.setText(text);
    }

    public void attachEditText(EditText editText) {
        attachedEditText = editText;
    }

    public EditText getAttachedEditText() {
        return attachedEditText;
    }

    // 1 = focused (activated colour), 0 = idle; the stand-in switches at once instead of animating.
    public void animateSelection(float value) {
        int color = Theme.getColor(value >= 0.5f ? Theme.key_windowBackgroundWhiteInputFieldActivated : Theme.key_windowBackgroundWhiteInputField);
        outline.setStroke(AndroidUtilities.dp(value >= 0.5f ? 2 : 1), color);
        label.setTextColor(value >= 0.5f ? color : Theme.getColor(Theme.key_windowBackgroundWhiteHintText));
    }
}
