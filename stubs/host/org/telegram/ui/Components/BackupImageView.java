// Stand-in for the host messenger app's BackupImageView: an image view with rounded corners.
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/**
 * The real class extends View, drawing via an ImageReceiver; this stub extends ImageView.
 */
public class BackupImageView extends ImageView {
    private int roundRadius;

    public BackupImageView(Context context) {
        super(context);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), roundRadius);
            }
        });
        setClipToOutline(true);
    }

    public void setRoundRadius(int value) {
        roundRadius = value;
        invalidateOutline();
    }
}
