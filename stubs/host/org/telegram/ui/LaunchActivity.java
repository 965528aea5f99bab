// Stand-in for the host messenger app's launcher: it does the host's part for the wallet module and shows the wallet.
package org.telegram.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;

import androidx.lifecycle.Observer;
import androidx.room.Room;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import opentelegram.FirebaseAnalyticsController;
import opentelegram.data.local.TeegraUsersStorage;
import opentelegram.data.local.db.DBProvider;
import opentelegram.data.local.db.OpenTelegramDataBase;
import opentelegram.data.local.db.entity.PaymentCheckEntity;
import opentelegram.data.remote.HttpClient;
import opentelegram.ioc.RepositoryServiceLocator;
import opentelegram.presentation.SessionController;
import opentelegram.presentation.register.checkCode.CheckCodeActivity;
import opentelegram.presentation.register.checkCode.CheckCodeRoutes;
import opentelegram.presentation.userArea.UserAreaActivity;
import opentelegram.repository.paymentcheck.PaymentCheckRepository;
import opentelegram.utils.CrashlyticsLog;
import opentelegram.utils.updateChecker.UpdateChecker;

import org.telegram.messenger.AccountInstance;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.ActionBarLayout;

/**
 * Unlike the host's launcher, this activity has no drawer, passcode screen or multiple layouts; it
 * opens straight on the wallet's first screen.
 */
public class LaunchActivity extends Activity {
    private static boolean applicationCreated;
    private ActionBarLayout actionBarLayout;
    private boolean paused;
    private final PaymentCheckRepository paymentChecks = RepositoryServiceLocator.INSTANCE.getPaymentCheckRepo();
    private final Observer<PaymentCheckEntity> unsentCheckObserver = check -> {
        if (check != null) {
            sendPaymentCheck(check);
        }
    };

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
            // The update download is synchronous: the host runs it off the main thread.
            new Thread(() -> new UpdateChecker(getApplicationContext()).applicationCreated()).start();
        }
        SessionController.INSTANCE.turnOnNotifications(user.clientUserId, account);
        paymentChecks.getUnsentCheck().observeForever(unsentCheckObserver);
        paymentChecks.appLaunched(user.clientUserId);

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
        // The screen on top follows the activity; the first resume comes after onCreate has resumed it already.
        if (paused) {
            paused = false;
            actionBarLayout.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        actionBarLayout.onPause();
    }

    @Override
    protected void onDestroy() {
        paymentChecks.getUnsentCheck().removeObserver(unsentCheckObserver);
        super.onDestroy();
    }

    // The host draws the receipt of a finished transfer into a file and hands it back, to be sent to the chat.
    private void sendPaymentCheck(PaymentCheckEntity check) {
        Bitmap bitmap = Bitmap.createBitmap(640, 280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(36);
        canvas.drawText(check.getTransferAmount() + " " + check.getTokenCurrency(), 32, 80, paint);
        canvas.drawText(check.getTransferAddress(), 32, 150, paint);
        canvas.drawText(check.getCreatedDate(), 32, 220, paint);
        File file = new File(getCacheDir(), "payment_check_" + check.getId() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            FileLog.e(e);
            return;
        }
        paymentChecks.paymentCheckUriCreated(AccountInstance.getInstance(UserConfig.selectedAccount), check.getPeerUserId(),
                Uri.fromFile(file), check.getId(), "image/png");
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
