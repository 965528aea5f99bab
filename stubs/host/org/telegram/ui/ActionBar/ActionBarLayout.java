// Stand-in for the host messenger app's ActionBarLayout: the host activity's stack of fragments, top one shown.
package org.telegram.ui.ActionBar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

public class ActionBarLayout extends FrameLayout {
    private final ArrayList<BaseFragment> fragmentsStack = new ArrayList<>();
    private final IdentityHashMap<BaseFragment, View> pages = new IdentityHashMap<>();

    public ActionBarLayout(Context context) {
        super(context);
    }

    public List<BaseFragment> getFragmentStack() {
        return fragmentsStack;
    }

    public BaseFragment getLastFragment() {
        return fragmentsStack.isEmpty() ? null : fragmentsStack.get(fragmentsStack.size() - 1);
    }

    public boolean presentFragment(BaseFragment fragment) {
        return presentFragment(fragment, false);
    }

    // Creates the fragment's action bar and view, shows it on top and pauses (or, with removeLast, destroys) the one below.
    public boolean presentFragment(BaseFragment fragment, boolean removeLast) {
        if (fragment == null || fragmentsStack.contains(fragment)) {
            return false;
        }
        fragment.setParentLayout(this);
        if (!fragment.onFragmentCreate()) {
            fragment.setParentLayout(null);
            return false;
        }
        Context context = getContext();
        fragment.actionBar = fragment.createActionBar(context);
        fragment.fragmentView = fragment.createView(context);
        View page = createPage(fragment, context);
        BaseFragment previous = getLastFragment();
        fragmentsStack.add(fragment);
        pages.put(fragment, page);
        addView(page, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (previous != null) {
            previous.onPause();
            pages.get(previous).setVisibility(GONE);
            if (removeLast) {
                previous.onFragmentDestroy();
                fragmentsStack.remove(previous);
                removeView(pages.remove(previous));
            }
        }
        fragment.onResume();
        fragment.onBecomeFullyVisible();
        return true;
    }

    // The bar above the view, unless the fragment placed the bar itself (setAddToContainer(false)).
    private View createPage(BaseFragment fragment, Context context) {
        View view = fragment.fragmentView != null ? fragment.fragmentView : new FrameLayout(context);
        ActionBar bar = fragment.actionBar;
        if (bar == null || !bar.getAddToContainer() || bar.getParent() != null) {
            return view;
        }
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        page.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return page;
    }

    // Pauses and destroys the fragment; if it was on top, the one below is shown and resumed.
    // When the last fragment goes, the host activity finishes.
    public void removeFragment(BaseFragment fragment) {
        int index = fragmentsStack.indexOf(fragment);
        if (index < 0) {
            return;
        }
        boolean wasTop = index == fragmentsStack.size() - 1;
        if (wasTop) {
            fragment.onPause();
        }
        fragment.onFragmentDestroy();
        fragmentsStack.remove(index);
        removeView(pages.remove(fragment));
        if (!wasTop) {
            return;
        }
        BaseFragment top = getLastFragment();
        if (top != null) {
            pages.get(top).setVisibility(VISIBLE);
            top.onResume();
            top.onBecomeFullyVisible();
        } else if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    public void closeLastFragment() {
        BaseFragment top = getLastFragment();
        if (top != null) {
            removeFragment(top);
        }
    }

    // For the host activity's Back: closes an open search field, else asks the top fragment and closes it if it agrees.
    // False when there is no fragment.
    public boolean onBackPressed() {
        BaseFragment top = getLastFragment();
        if (top == null) {
            return false;
        }
        if (top.actionBar != null && top.actionBar.closeSearchField()) {
            return true;
        }
        if (top.onBackPressed()) {
            top.finishFragment();
        }
        return true;
    }

    // For the host activity's onResume and onPause: the fragment on top is resumed and paused with it.
    public void onResume() {
        BaseFragment top = getLastFragment();
        if (top != null) {
            top.onResume();
        }
    }

    public void onPause() {
        BaseFragment top = getLastFragment();
        if (top != null) {
            top.onPause();
        }
    }

    // For the host activity's onActivityResult.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseFragment top = getLastFragment();
        if (top != null) {
            top.onActivityResultFragment(requestCode, resultCode, data);
        }
    }

    // The stand-in draws no shadow under the header.
    public void drawHeaderShadow(Canvas canvas, int y) {
    }

    // The stand-in switches screens without a transition animation.
    public boolean checkTransitionAnimation() {
        return false;
    }
}
