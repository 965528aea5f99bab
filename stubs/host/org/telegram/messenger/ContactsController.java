// Stand-in for the host messenger app's ContactsController: the account's contact list.
package org.telegram.messenger;

import java.util.ArrayList;
import java.util.HashMap;

import org.telegram.tgnet.TLRPC;

public class ContactsController {
    private static final HashMap<Integer, ContactsController> instances = new HashMap<>();
    // The account's contacts, as the host's contact list holds them; runs and tests fill it.
    public final ArrayList<TLRPC.User> contacts = new ArrayList<>();

    public static synchronized ContactsController getInstance(int account) {
        ContactsController instance = instances.get(account);
        if (instance == null) {
            instance = new ContactsController();
            instances.put(account, instance);
        }
        return instance;
    }
}
