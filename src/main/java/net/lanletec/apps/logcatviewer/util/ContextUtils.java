/*
 * Static helpers that read screen size, hide the soft keyboard and test whether packages are
 * installed, mostly through the application instance from LanletecApp.getInstance().
 */
package net.lanletec.apps.logcatviewer.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import net.lanletec.apps.logcatviewer.LanletecApp;

public class ContextUtils {
    public static int getScreenWidth() {
        DisplayMetrics metrics = LanletecApp.getInstance().getResources().getDisplayMetrics();
        // Returns 0 when no display metrics are available, so callers must handle a zero width.
        return (metrics != null) ? metrics.widthPixels : 0;
    }

    public static int getScreenHeight() {
        DisplayMetrics metrics = LanletecApp.getInstance().getResources().getDisplayMetrics();
        return (metrics != null) ? metrics.heightPixels : 0;
    }

    /**
     * Does nothing when no view in the activity has focus.
     */
    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        if (null != view) {
            hideSoftInput(view);
        }
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, and that exception is the
     * only signal for false here.
     */
    public static boolean isPackageInstalled(String packageName) {
        boolean installed;
        try {
            LanletecApp.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static boolean isGooglePlayStoreInstalled() {
        // Checks the package name of the Google Play Store app.
        return isPackageInstalled("com.android.vending");
    }

    public static boolean isKongRoadInstalled() {
        // Checks a fixed package name; MobileAdUtils uses the result to choose a store link or a
        // web link.
        return isPackageInstalled("com.kongroad.android");
    }
}
