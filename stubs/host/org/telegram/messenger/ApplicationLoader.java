// Stand-in for the host messenger app's ApplicationLoader: the app context and the push-service start.
package org.telegram.messenger;

import android.content.Context;

public class ApplicationLoader {
    public static volatile Context applicationContext;
    // How often the wallet asked the host to start its push service (the only effect a stand-in has).
    public static volatile int pushServiceStartRequests;

    public static void startPushService() {
        pushServiceStartRequests++;
    }
}
