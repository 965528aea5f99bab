// Stand-in for the host messenger app's ApplicationLoader.
package org.telegram.messenger;

import android.content.Context;

public class ApplicationLoader {
    public static volatile Context applicationContext;
}
