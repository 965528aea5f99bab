// Stand-in for the host messenger app's ActionBarMenuItem: an icon button, optionally with sub items or a search field.
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.Adapters.FiltersView;

public class ActionBarMenuItem extends FrameLayout {
    public static abstract class ActionBarMenuItemSearchListener {
        public void onSearchExpand() {
        }

        public boolean canCollapseSearch() {
            return true;
        }

        public void onSearchCollapse() {
        }

        public void onTextChanged(EditText editText) {
        }

        public boolean canToggleSearch() {
            return true;
        }

        public void onSearchFilterCleared(FiltersView.MediaFilterData filterData) {
        }
    }

    private final ActionBarMenu parentMenu;
    private final int itemId;
    private final ImageView iconView;
    private final SparseArray<View> subItems = new SparseArray<>();
    private LinearLayout subItemsLayout;
    private PopupWindow popupWindow;
    private EditText searchField;
    private boolean searchExpanded;
    private ActionBarMenuItemSearchListener listener;

    public ActionBarMenuItem(Context context, ActionBarMenu menu, int id, int icon) {
        super(context);
        parentMenu = menu;
        itemId = id;
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        iconView.setColorFilter(Theme.getColor(Theme.key_actionBarDefaultIcon), PorterDuff.Mode.SRC_IN);
        if (icon != 0) {
            iconView.setImageResource(icon);
        }
        addView(iconView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackground(Theme.createSelectorDrawable(Theme.getColor(Theme.key_actionBarDefaultSelector)));
        setOnClickListener(v -> onClick());
    }

    public int getItemId() {
        return itemId;
    }

    private void onClick() {
        if (subItemsLayout != null) {
            toggleSubMenu();
        } else if (searchField != null) {
            toggleSearch();
        } else {
            parentMenu.onItemClick(itemId);
        }
    }

    public View addSubItem(int id, int icon, CharSequence text) {
        if (subItemsLayout == null) {
            subItemsLayout = new LinearLayout(getContext());
            subItemsLayout.setOrientation(LinearLayout.VERTICAL);
            subItemsLayout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        }
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setMinHeight(AndroidUtilities.dp(48));
        textView.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        textView.setCompoundDrawablePadding(AndroidUtilities.dp(16));
        if (icon != 0) {
            textView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        }
        textView.setOnClickListener(v -> {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            parentMenu.onItemClick(id);
        });
        subItemsLayout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        subItems.put(id, textView);
        return textView;
    }

    // The sub item view with this id (a TextView), or null.
    public View getSubItem(int id) {
        return subItems.get(id);
    }

    public boolean isSubMenuShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    // Opens the sub items in a popup below this item, or closes it.
    public void toggleSubMenu() {
        if (isSubMenuShowing()) {
            popupWindow.dismiss();
            return;
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow(subItemsLayout, AndroidUtilities.dp(220), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
        }
        if (isAttachedToWindow()) {
            popupWindow.showAsDropDown(this);
        }
    }

    public ActionBarMenuItem setIsSearchField(boolean value) {
        return setIsSearchField(value, false);
    }

    public ActionBarMenuItem setIsSearchField(boolean value, boolean wrapInScrollView) {
        if (value && searchField == null) {
            searchField = new EditText(getContext());
            searchField.setSingleLine(true);
            searchField.setBackground(null);
            searchField.setTextColor(Theme.getColor(Theme.key_actionBarDefaultTitle));
            searchField.setHintTextColor(Theme.getColor(Theme.key_actionBarDefaultSubtitle));
            searchField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            searchField.setVisibility(GONE);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (listener != null) {
                        listener.onTextChanged(searchField);
                    }
                }
            });
        }
        return this;
    }

    public ActionBarMenuItem setActionBarMenuItemSearchListener(ActionBarMenuItemSearchListener listener) {
        this.listener = listener;
        return this;
    }

    public void setSearchFieldHint(CharSequence hint) {
        if (searchField != null) {
            searchField.setHint(hint);
        }
    }

    public EditText getSearchField() {
        return searchField;
    }

    public boolean isSearchFieldVisible() {
        return searchExpanded;
    }

    // Expands the search field in place of the title, or collapses and empties it.
    public void toggleSearch() {
        if (searchField == null || (listener != null && !listener.canToggleSearch())) {
            return;
        }
        if (!searchExpanded) {
            searchExpanded = true;
            parentMenu.parentActionBar.showSearchField(searchField, true);
            searchField.requestFocus();
            if (listener != null) {
                listener.onSearchExpand();
            }
        } else {
            if (listener != null && !listener.canCollapseSearch()) {
                return;
            }
            searchExpanded = false;
            searchField.setText("");
            parentMenu.parentActionBar.showSearchField(searchField, false);
            AndroidUtilities.hideKeyboard(searchField);
            if (listener != null) {
                listener.onSearchCollapse();
            }
        }
    }

    // Called when the menu drops this item.
    void detach() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (searchField != null) {
            parentMenu.parentActionBar.removeSearchField(searchField);
        }
    }
}
