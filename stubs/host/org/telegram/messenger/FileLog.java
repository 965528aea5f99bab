// Stand-in for the host messenger app's FileLog: errors go to the Android log.
package org.telegram.messenger;

import android.util.Log;

public class FileLog {
    public static void e(Throwable e) {
        Log.e("FileLog", "", e);
    }
}
