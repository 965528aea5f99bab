// Stand-in for the host messenger app's UserConfig: the signed-in user of each account.
package org.telegram.messenger;

import java.util.HashMap;

import org.telegram.tgnet.TLRPC;

public class UserConfig {
    public static int selectedAccount = 0;
    private static final HashMap<Integer, UserConfig> instances = new HashMap<>();

    // Settable for runs and tests; defaults come from -Dwallet.user.id / .phone / .name.
    public long clientUserId;
    public TLRPC.User currentUser;

    private UserConfig() {
        setUser(Long.getLong("wallet.user.id", 1000001L),
                System.getProperty("wallet.user.phone", "+10000000001"),
                System.getProperty("wallet.user.name", "wallet_user"));
    }

    public static synchronized UserConfig getInstance(int account) {
        UserConfig instance = instances.get(account);
        if (instance == null) {
            instance = new UserConfig();
            instances.put(account, instance);
        }
        return instance;
    }

    // Makes a new current user with these fields and signs it in.
    public void setUser(long id, String phone, String username) {
        TLRPC.User user = new TLRPC.User();
        user.id = id;
        user.phone = phone;
        user.username = username;
        currentUser = user;
        clientUserId = id;
    }

    public long getClientUserId() {
        return clientUserId;
    }

    // The stand-in keeps the config in memory only.
    public void saveConfig(boolean withFile) {
    }
}
