// Stand-in for the host messenger app's LocaleController: strings come from the app's resources.
package org.telegram.messenger;

import java.util.Locale;

public class LocaleController {
    public static boolean isRTL = false;

    public static String getString(String key, int res) {
        return getString(res);
    }

    public static String getString(int res) {
        return ApplicationLoader.applicationContext.getString(res);
    }

    public static String formatString(String key, int res, Object... args) {
        return ApplicationLoader.applicationContext.getString(res, args);
    }

    public static String getLocaleStringIso639() {
        return Locale.getDefault().getLanguage();
    }
}
