/*
 * Application subclass that stores itself in a static instance on creation, reads the ad flag from
 * a string resource and initializes mobile ads. It also holds the shared LogProcessTask, so a
 * recreated activity can find the same task again.
 */
package net.lanletec.apps.logcatviewer;

import android.app.Application;
import android.content.res.Configuration;

import com.google.android.gms.ads.MobileAds;

import net.lanletec.apps.logcatviewer.task.LogProcessTask;

/**
 * Custom Application
 *
 */
public class LanletecApp extends Application {
    private static LanletecApp mInstance;

    public static boolean isAdEnabled = false;
    public LogProcessTask logProcessTask;

    @Override
    public void onCreate() {
        super.onCreate();

        mInstance = this;

        // Ads are on only when the resource is exactly "1"; any other value, such as "true",
        // leaves them off.
        isAdEnabled = "1".equals(getResources().getString(R.string.ad_enabled));

        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.admob_app_id));
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    public static synchronized LanletecApp getInstance() {
        return mInstance;
    }

}
