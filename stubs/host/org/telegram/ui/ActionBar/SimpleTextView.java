// Stand-in for the host messenger app's SimpleTextView: a single-line text view sized in dp.
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

public class SimpleTextView extends TextView {
    public SimpleTextView(Context context) {
        super(context);
        setSingleLine(true);
    }

    public void setTextSize(int size) {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }
}
