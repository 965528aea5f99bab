// Stand-in for the host messenger app's RLottieImageView: an image view showing an RLottieDrawable.
package org.telegram.ui.Components;

import android.content.Context;
import android.widget.ImageView;

public class RLottieImageView extends ImageView {
    public RLottieImageView(Context context) {
        super(context);
    }

    public void setAnimation(RLottieDrawable drawable) {
        setImageDrawable(drawable);
    }
}
