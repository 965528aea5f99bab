// Stand-in for the host messenger app's FlickerLoadingView: grey placeholder rows shown while a list loads.
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;

public class FlickerLoadingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public FlickerLoadingView(Context context) {
        this(context, null);
    }

    public FlickerLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stub paints static rows in one fixed grey; the real view takes its colours from the
        // theme and animates a moving shimmer across them.
        paint.setColor(0xffe6e6e6);
    }

    // The stand-in draws the same rows for every type.
    public void setViewType(int type) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int rowHeight = AndroidUtilities.dp(64);
        int pad = AndroidUtilities.dp(16);
        for (int top = 0; top + rowHeight <= getHeight(); top += rowHeight) {
            float cy = top + rowHeight / 2f;
            canvas.drawCircle(pad + AndroidUtilities.dp(20), cy, AndroidUtilities.dp(20), paint);
            rect.set(pad * 2 + AndroidUtilities.dp(40), cy - AndroidUtilities.dp(12), getWidth() * 0.7f, cy - AndroidUtilities.dp(4));
            canvas.drawRoundRect(rect, AndroidUtilities.dp(4), AndroidUtilities.dp(4), paint);
            rect.set(pad * 2 + AndroidUtilities.dp(40), cy + AndroidUtilities.dp(4), getWidth() * 0.45f, cy + AndroidUtilities.dp(12));
            canvas.drawRoundRect(rect, AndroidUtilities.dp(4), AndroidUtilities.dp(4), paint);
        }
    }
}
