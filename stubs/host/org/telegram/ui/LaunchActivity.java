// Stand-in for the host messenger app's launcher: it does the host's part for the wallet module and shows the wallet.
package org.telegram.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.room.Room;

import opentelegram.FirebaseAnalyticsController;
import opentelegram.data.local.TeegraUsersStorage;
import opentelegram.data.local.db.DBProvider;
import opentelegram.data.local.db.OpenTelegramDataBase;
import opentelegram.data.remote.HttpClient;
import opentelegram.presentation.SessionController;
import opentelegram.presentation.register.checkCode.CheckCodeActivity;
import opentelegram.presentation.register.checkCode.CheckCodeRoutes;
import opentelegram.presentation.userArea.UserAreaActivity;
import opentelegram.utils.CrashlyticsLog;
import opentelegram.utils.updateChecker.UpdateChecker;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.ActionBarLayout;

public class LaunchActivity extends Activity {
    private static boolean applicationCreated;
    private ActionBarLayout actionBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationLoader.applicationContext = getApplicationContext();
        // The wallet's screens query the PIN on the main thread.
        OpenTelegramDataBase database = Room.databaseBuilder(getApplicationContext(), OpenTelegramDataBase.class, "open_telegram")
                .allowMainThreadQueries()
                .build();
        DBProvider.INSTANCE.setDb(database);
        TeegraUsersStorage.INSTANCE.databaseInitialized();

        int account = UserConfig.selectedAccount;
        UserConfig user = UserConfig.getInstance(account);
        HttpClient.INSTANCE.initApiConfig();
        CrashlyticsLog.INSTANCE.initUser(user.currentUser);
        if (!applicationCreated) {
            // What the host does once per process, when its application is created.
            applicationCreated = true;
            FirebaseAnalyticsController.INSTANCE.launchApp(getApplicationContext());
            new UpdateChecker(getApplicationContext()).applicationCreated();
        }
        SessionController.INSTANCE.turnOnNotifications(user.clientUserId, account);

        actionBarLayout = new ActionBarLayout(this);
        setContentView(actionBarLayout);
        boolean hasPin = DBProvider.INSTANCE.getPinDao().getById(user.clientUserId) != null;
        actionBarLayout.presentFragment(hasPin ? new UserAreaActivity() : new CheckCodeActivity(CheckCodeRoutes.USER_AREA));
    }

    @Override
    protected void onResume() {
        super.onResume();
        int account = UserConfig.selectedAccount;
        UserConfig user = UserConfig.getInstance(account);
        SessionController.INSTANCE.onResumed(user.clientUserId, user.currentUser.phone, MessagesController.getInstance(account).dialogs);
    }

    public ActionBarLayout getActionBarLayout() {
        return actionBarLayout;
    }

    @Override
    public void onBackPressed() {
        if (!actionBarLayout.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        actionBarLayout.onActivityResult(requestCode, resultCode, data);
    }
}
