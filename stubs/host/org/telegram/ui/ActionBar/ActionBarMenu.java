// Stand-in for the host messenger app's ActionBarMenu: the row of items at the end of an ActionBar.
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import org.telegram.messenger.AndroidUtilities;

public class ActionBarMenu extends LinearLayout {
    final ActionBar parentActionBar;

    public ActionBarMenu(Context context, ActionBar actionBar) {
        super(context);
        setOrientation(HORIZONTAL);
        parentActionBar = actionBar;
    }

    public ActionBarMenuItem addItem(int id, int icon) {
        ActionBarMenuItem item = new ActionBarMenuItem(getContext(), this, id, icon);
        addView(item, new LayoutParams(AndroidUtilities.dp(48), LayoutParams.MATCH_PARENT));
        return item;
    }

    public ActionBarMenuItem getItem(int id) {
        for (int a = 0; a < getChildCount(); a++) {
            View child = getChildAt(a);
            if (child instanceof ActionBarMenuItem && ((ActionBarMenuItem) child).getItemId() == id) {
                return (ActionBarMenuItem) child;
            }
        }
        return null;
    }

    public void clearItems() {
        for (int a = 0; a < getChildCount(); a++) {
            ((ActionBarMenuItem) getChildAt(a)).detach();
        }
        removeAllViews();
    }

    void onItemClick(int id) {
        if (parentActionBar.actionBarMenuOnItemClick != null) {
            parentActionBar.actionBarMenuOnItemClick.onItemClick(id);
        }
    }

    boolean closeSearchField() {
        for (int a = 0; a < getChildCount(); a++) {
            ActionBarMenuItem item = (ActionBarMenuItem) getChildAt(a);
            if (item.isSearchFieldVisible()) {
                item.toggleSearch();
                return true;
            }
        }
        return false;
    }
}
