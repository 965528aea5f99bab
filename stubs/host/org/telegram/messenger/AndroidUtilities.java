// Stand-in for the host messenger app's AndroidUtilities: dp scaling, fonts, keyboard, clipboard and UI-thread helpers.
package org.telegram.messenger;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class AndroidUtilities {
    private static final HashMap<String, Typeface> typefaceCache = new HashMap<>();
    private static final AtomicInteger pictureCounter = new AtomicInteger();

    private static DisplayMetrics displayMetrics() {
        Context context = ApplicationLoader.applicationContext;
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    public static int dp(float value) {
        if (value == 0) {
            return 0;
        }
        return (int) Math.ceil(displayMetrics().density * value);
    }

    public static Typeface getTypeface(String assetPath) {
        synchronized (typefaceCache) {
            Typeface typeface = typefaceCache.get(assetPath);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(ApplicationLoader.applicationContext.getAssets(), assetPath);
                    typefaceCache.put(assetPath, typeface);
                } catch (Exception e) {
                    FileLog.e(e);
                    return null;
                }
            }
            return typeface;
        }
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void addToClipboard(CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager) ApplicationLoader.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("label", text));
    }

    /**
     * Always false in this stub; the host app reads a tablet flag from resources, so tablet
     * layouts never appear in these tests.
     */
    public static boolean isTablet() {
        return false;
    }

    public static float getPixelsInCM(float cm, boolean isX) {
        DisplayMetrics metrics = displayMetrics();
        return (cm / 2.54f) * (isX ? metrics.xdpi : metrics.ydpi);
    }

    // Maps a 0..1 drag fraction to a snap-duration weight (a sine ease).
    public static float distanceInfluenceForSnapDuration(float f) {
        f -= 0.5f;
        f *= 0.3f * Math.PI / 2.0f;
        return (float) Math.sin(f);
    }

    public static void runOnUIThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // A new, not yet existing file for a picture in the app's cache dir.
    public static File generatePicturePath() {
        File dir = new File(ApplicationLoader.applicationContext.getCacheDir(), "pictures");
        dir.mkdirs();
        String name = String.format(Locale.US, "IMG_%d_%d.jpg", System.currentTimeMillis(), pictureCounter.incrementAndGet());
        return new File(dir, name);
    }
}
