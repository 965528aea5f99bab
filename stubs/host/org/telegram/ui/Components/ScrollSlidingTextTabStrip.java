// Stand-in for the host messenger app's ScrollSlidingTextTabStrip: a row of text tabs; a click selects a tab and tells the delegate.
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

public class ScrollSlidingTextTabStrip extends HorizontalScrollView {
    public interface ScrollSlidingTabStripDelegate {
        void onPageSelected(int id, boolean forward);

        void onPageScrolled(float progress);
    }

    private final LinearLayout tabsContainer;
    private final ArrayList<Integer> tabIds = new ArrayList<>();
    private final SparseArray<TextView> tabs = new SparseArray<>();
    private final GradientDrawable selectorDrawable = new GradientDrawable();
    private ScrollSlidingTabStripDelegate delegate;
    private boolean useSameWidth;
    private int currentTabId = -1;

    public ScrollSlidingTextTabStrip(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        selectorDrawable.setColor(Theme.getColor(Theme.key_actionBarTabLine));
        selectorDrawable.setCornerRadius(AndroidUtilities.dp(2));
    }

    public void setDelegate(ScrollSlidingTabStripDelegate delegate) {
        this.delegate = delegate;
    }

    public void setUseSameWidth(boolean value) {
        useSameWidth = value;
    }

    public void addTextTab(int id, CharSequence text) {
        TextView tab = new TextView(getContext());
        tab.setText(text);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tab.setSingleLine(true);
        tab.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        tab.setBackground(Theme.createSelectorDrawable(Theme.getColor(Theme.key_actionBarTabSelector)));
        tab.setOnClickListener(v -> onTabClick(id));
        LinearLayout.LayoutParams params = useSameWidth
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tabsContainer.addView(tab, params);
        tabIds.add(id);
        tabs.put(id, tab);
        if (currentTabId < 0) {
            currentTabId = id;
        }
        updateTabs();
    }

    public void finishAddingTabs() {
        updateTabs();
    }

    public TextView getTab(int id) {
        return tabs.get(id);
    }

    // The selected tab switches at once: the delegate hears of the selection and of a finished scroll (progress 1).
    private void onTabClick(int id) {
        if (!isEnabled() || id == currentTabId) {
            return;
        }
        boolean forward = tabIds.indexOf(id) > tabIds.indexOf(currentTabId);
        currentTabId = id;
        updateTabs();
        if (delegate != null) {
            delegate.onPageSelected(id, forward);
            delegate.onPageScrolled(1f);
        }
    }

    public int getCurrentTabId() {
        return currentTabId;
    }

    public int getFirstTabId() {
        return tabIds.isEmpty() ? -1 : tabIds.get(0);
    }

    // The tab next to the current one in that direction, or -1.
    public int getNextPageId(boolean forward) {
        int index = tabIds.indexOf(currentTabId) + (forward ? 1 : -1);
        return index >= 0 && index < tabIds.size() ? tabIds.get(index) : -1;
    }

    // Progress 1 completes a move to the tab (the stand-in draws no moving indicator in between).
    public void selectTabWithId(int id, float progress) {
        if (progress >= 1f && tabs.get(id) != null) {
            currentTabId = id;
            updateTabs();
        }
    }

    /**
     * Always false here because this stub switches tabs without animation; the real strip returns
     * true while its indicator is still moving.
     */
    public boolean isAnimatingIndicator() {
        return false;
    }

    public View getTabsContainer() {
        return tabsContainer;
    }

    public Drawable getSelectorDrawable() {
        return selectorDrawable;
    }

    // Tags let theme descriptions tell the active tab text from the others.
    private void updateTabs() {
        for (int a = 0; a < tabIds.size(); a++) {
            TextView tab = tabs.get(tabIds.get(a));
            int key = tabIds.get(a) == currentTabId ? Theme.key_actionBarTabActiveText : Theme.key_actionBarTabUnactiveText;
            tab.setTag(key);
            tab.setTextColor(Theme.getColor(key));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        TextView tab = tabs.get(currentTabId);
        if (tab != null) {
            selectorDrawable.setBounds(tab.getLeft(), getHeight() - AndroidUtilities.dp(3), tab.getRight(), getHeight());
            selectorDrawable.draw(canvas);
        }
    }
}
