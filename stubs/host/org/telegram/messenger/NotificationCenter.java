// Stand-in for the host messenger app's NotificationCenter: nothing in the stand-in observes its events.
package org.telegram.messenger;

import java.util.HashMap;

public class NotificationCenter {
    public static final int updateInterfaces = 1;
    public static final int mainUserInfoChanged = 2;
    private static final HashMap<Integer, NotificationCenter> instances = new HashMap<>();

    public static synchronized NotificationCenter getInstance(int account) {
        NotificationCenter instance = instances.get(account);
        if (instance == null) {
            instance = new NotificationCenter();
            instances.put(account, instance);
        }
        return instance;
    }

    public void postNotificationName(int id, Object... args) {
    }
}
