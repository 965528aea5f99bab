// Stand-in for the host messenger app's MessagesController: per-account user cache and notification settings.
package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.telegram.tgnet.TLRPC;

public class MessagesController {
    public static final int UPDATE_MASK_ALL = -1;
    private static final HashMap<Integer, MessagesController> instances = new HashMap<>();
    private final ConcurrentHashMap<Long, TLRPC.User> users = new ConcurrentHashMap<>();
    // The account's chats, as the host's chat list holds them; runs and tests fill it.
    public final ArrayList<TLRPC.Dialog> dialogs = new ArrayList<>();

    public static synchronized MessagesController getInstance(int account) {
        MessagesController instance = instances.get(account);
        if (instance == null) {
            instance = new MessagesController();
            instances.put(account, instance);
        }
        return instance;
    }

    public static SharedPreferences getNotificationsSettings(int account) {
        return ApplicationLoader.applicationContext.getSharedPreferences("Notifications" + account, Context.MODE_PRIVATE);
    }

    public TLRPC.User getUser(Long id) {
        return id == null ? null : users.get(id);
    }

    /**
     * Unlike the host's putUser, this stub ignores fromCache and simply replaces any stored user
     * with the same id; it returns true only when that id was new.
     */
    public boolean putUser(TLRPC.User user, boolean fromCache) {
        if (user == null) {
            return false;
        }
        return users.put(user.id, user) == null;
    }
}
