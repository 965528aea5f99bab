// Stand-in for the host messenger app's BaseFragment: a screen shown by the host activity's ActionBarLayout.
package org.telegram.ui.ActionBar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;

public class BaseFragment {
    protected View fragmentView;
    protected ActionBar actionBar;
    protected ActionBarLayout parentLayout;
    protected int currentAccount = UserConfig.selectedAccount;

    public BaseFragment() {
    }

    public View createView(Context context) {
        return null;
    }

    protected ActionBar createActionBar(Context context) {
        return new ActionBar(context);
    }

    public View getFragmentView() {
        return fragmentView;
    }

    public ActionBar getActionBar() {
        return actionBar;
    }

    public ActionBarLayout getParentLayout() {
        return parentLayout;
    }

    void setParentLayout(ActionBarLayout layout) {
        parentLayout = layout;
    }

    public int getCurrentAccount() {
        return currentAccount;
    }

    public Activity getParentActivity() {
        if (parentLayout == null) {
            return null;
        }
        Context context = parentLayout.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public Context getContext() {
        return getParentActivity();
    }

    public UserConfig getUserConfig() {
        return UserConfig.getInstance(currentAccount);
    }

    public MessagesController getMessagesController() {
        return MessagesController.getInstance(currentAccount);
    }

    public MessagesStorage getMessagesStorage() {
        return MessagesStorage.getInstance(currentAccount);
    }

    public NotificationCenter getNotificationCenter() {
        return NotificationCenter.getInstance(currentAccount);
    }

    public ConnectionsManager getConnectionsManager() {
        return ConnectionsManager.getInstance(currentAccount);
    }

    public boolean presentFragment(BaseFragment fragment) {
        return presentFragment(fragment, false);
    }

    public boolean presentFragment(BaseFragment fragment, boolean removeLast) {
        return parentLayout != null && parentLayout.presentFragment(fragment, removeLast);
    }

    public void finishFragment() {
        if (parentLayout != null) {
            parentLayout.removeFragment(this);
        }
    }

    /**
     * This stub only shows the dialog and keeps no record of it, whereas the host app tracks one
     * visible dialog per screen, dismisses the previous one and refuses while a screen transition
     * is running.
     */
    public Dialog showDialog(Dialog dialog) {
        if (dialog == null || getParentActivity() == null) {
            return null;
        }
        dialog.show();
        return dialog;
    }

    // True lets the host close this screen on Back.
    public boolean onBackPressed() {
        return true;
    }

    public boolean onFragmentCreate() {
        return true;
    }

    public void onFragmentDestroy() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onBecomeFullyVisible() {
    }

    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
    }

    public void saveSelfArgs(Bundle args) {
    }

    public boolean isSwipeBackEnabled(MotionEvent event) {
        return true;
    }

    public ArrayList<ThemeDescription> getThemeDescriptions() {
        return new ArrayList<>();
    }
}
