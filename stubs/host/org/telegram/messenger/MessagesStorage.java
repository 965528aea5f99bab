// Stand-in for the host messenger app's MessagesStorage: per-account stored users, kept in memory.
package org.telegram.messenger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.telegram.tgnet.TLRPC;

public class MessagesStorage {
    private static final HashMap<Integer, MessagesStorage> instances = new HashMap<>();
    private final ConcurrentHashMap<Long, TLRPC.User> users = new ConcurrentHashMap<>();

    public static synchronized MessagesStorage getInstance(int account) {
        MessagesStorage instance = instances.get(account);
        if (instance == null) {
            instance = new MessagesStorage();
            instances.put(account, instance);
        }
        return instance;
    }

    // The stand-in keeps no photo history per user, so there is nothing to clear.
    public void clearUserPhotos(long userId) {
    }

    public void putUsersAndChats(ArrayList<TLRPC.User> users, ArrayList<Object> chats, boolean withTransaction, boolean useQueue) {
        if (users != null) {
            for (TLRPC.User user : users) {
                this.users.put(user.id, user);
            }
        }
    }

    public TLRPC.User getUser(long id) {
        return users.get(id);
    }
}
