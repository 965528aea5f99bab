// Stand-in for the host messenger app's BottomSheet: a dialog at the bottom of the screen showing a custom view.
package org.telegram.ui.ActionBar;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public class BottomSheet extends Dialog {
    protected final FrameLayout containerView;

    protected BottomSheet(Context context, boolean useFullWidth) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        containerView = new FrameLayout(context);
        containerView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        setContentView(containerView);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(useFullWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public FrameLayout getContainerView() {
        return containerView;
    }

    public static class Builder {
        private final Context context;
        private View customView;
        private boolean useFullWidth;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCustomView(View view) {
            customView = view;
            return this;
        }

        public Builder setUseFullWidth(boolean value) {
            useFullWidth = value;
            return this;
        }

        // The stand-in's sheet never draws under the status bar.
        public Builder setUseFullscreen(boolean value) {
            return this;
        }

        public BottomSheet show() {
            BottomSheet sheet = new BottomSheet(context, useFullWidth);
            if (customView != null) {
                sheet.containerView.addView(customView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            sheet.show();
            return sheet;
        }
    }
}
