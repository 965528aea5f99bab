// Stand-in for the host messenger app's CustomPhoneKeyboardView: an on-screen digit pad that types into an EditText.
package org.telegram.ui.Components;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.ui.ActionBar.Theme;

public class CustomPhoneKeyboardView extends LinearLayout {
    private final TextView[] digitButtons = new TextView[10];
    private final TextView backspaceButton;
    private EditText editText;
    private boolean dispatchBackWhenEmpty;
    // Everything typed on this pad since the last clearFullText, across fields.
    private String fullText = "";

    // The flag is what the wallet passes; the stand-in's pad looks the same either way.
    public CustomPhoneKeyboardView(Context context, boolean flag) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray));
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "⌫"};
        TextView backspace = null;
        for (int rowIndex = 0; rowIndex < 4; rowIndex++) {
            LinearLayout row = new LinearLayout(context);
            for (int col = 0; col < 3; col++) {
                String key = keys[rowIndex * 3 + col];
                TextView button = new TextView(context);
                button.setText(key);
                button.setGravity(Gravity.CENTER);
                button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                button.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
                row.addView(button, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
                if (key.equals("⌫")) {
                    backspace = button;
                    button.setContentDescription("Backspace");
                    button.setOnClickListener(v -> backspace());
                } else if (!key.isEmpty()) {
                    button.setBackground(Theme.createSelectorDrawable(Theme.getColor(Theme.key_listSelector)));
                    button.setOnClickListener(v -> typeDigit(key));
                    digitButtons[Integer.parseInt(key)] = button;
                }
            }
            addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        backspaceButton = backspace;
    }

    public View getDigitButton(int digit) {
        return digitButtons[digit];
    }

    public View getBackspaceButton() {
        return backspaceButton;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void setDispatchBackWhenEmpty(boolean value) {
        dispatchBackWhenEmpty = value;
    }

    public String getFullText() {
        return fullText;
    }

    public void clearFullText() {
        fullText = "";
    }

    // fullText is updated before the field, so a field that reacts to its text already sees the whole code.
    private void typeDigit(String digit) {
        fullText += digit;
        if (editText == null) {
            return;
        }
        int start = Math.max(0, editText.getSelectionStart());
        int end = Math.max(start, editText.getSelectionEnd());
        editText.getText().replace(start, end, digit);
    }

    // Deletes before the cursor; in an empty field it sends a DEL key to the field (to move back), if asked to.
    private void backspace() {
        if (!fullText.isEmpty()) {
            fullText = fullText.substring(0, fullText.length() - 1);
        }
        if (editText == null) {
            return;
        }
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (editText.length() == 0 || (start <= 0 && end <= 0)) {
            if (dispatchBackWhenEmpty) {
                editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
        } else if (start != end) {
            editText.getText().delete(Math.min(start, end), Math.max(start, end));
        } else {
            editText.getText().delete(start - 1, start);
        }
    }
}
