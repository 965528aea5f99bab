// Stand-in for the host messenger app's AccountInstance: one object per account number.
package org.telegram.messenger;

import java.util.HashMap;

public class AccountInstance {
    private static final HashMap<Integer, AccountInstance> instances = new HashMap<>();
    private final int currentAccount;

    private AccountInstance(int account) {
        currentAccount = account;
    }

    /**
     * This stub gives any int its own instance; the host app keeps instances in a fixed-size
     * array.
     */
    public static synchronized AccountInstance getInstance(int account) {
        AccountInstance instance = instances.get(account);
        if (instance == null) {
            instance = new AccountInstance(account);
            instances.put(account, instance);
        }
        return instance;
    }

    public int getCurrentAccount() {
        return currentAccount;
    }
}
