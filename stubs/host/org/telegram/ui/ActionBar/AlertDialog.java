// Stand-in for the host messenger app's AlertDialog: title, message, custom view and two buttons.
package org.telegram.ui.ActionBar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;

public class AlertDialog extends Dialog {
    private final SparseArray<Button> buttons = new SparseArray<>();

    private AlertDialog(Context context, Builder builder) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        int pad = AndroidUtilities.dp(24);
        content.setPadding(pad, pad, pad, AndroidUtilities.dp(8));
        if (builder.title != null) {
            TextView title = text(context, builder.title, 20);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            content.addView(title);
        }
        if (builder.message != null) {
            content.addView(text(context, builder.message, 16));
        }
        if (builder.view != null) {
            content.addView(builder.view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        LinearLayout buttonRow = new LinearLayout(context);
        buttonRow.setGravity(Gravity.END);
        addButton(buttonRow, BUTTON_NEGATIVE, builder.negativeText, builder.negativeListener);
        addButton(buttonRow, BUTTON_POSITIVE, builder.positiveText, builder.positiveListener);
        content.addView(buttonRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(content);
    }

    private static TextView text(Context context, CharSequence value, int size) {
        TextView textView = new TextView(context);
        textView.setText(value);
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        textView.setPadding(0, 0, 0, AndroidUtilities.dp(12));
        return textView;
    }

    // A button calls its listener, then closes the dialog.
    private void addButton(LinearLayout row, int which, CharSequence text, OnClickListener listener) {
        if (text == null) {
            return;
        }
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(this, which);
            }
            dismiss();
        });
        row.addView(button);
        buttons.put(which, button);
    }

    // DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE; null if the dialog has no such button.
    public Button getButton(int which) {
        return buttons.get(which);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private View view;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public AlertDialog create() {
            return new AlertDialog(context, this);
        }
    }
}
