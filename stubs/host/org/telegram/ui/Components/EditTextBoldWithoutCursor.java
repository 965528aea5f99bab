// Stand-in for the host messenger app's EditTextBoldWithoutCursor: a plain EditText that layouts inflate.
package org.telegram.ui.Components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextBoldWithoutCursor extends EditText {
    public EditTextBoldWithoutCursor(Context context) {
        super(context);
    }

    public EditTextBoldWithoutCursor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
