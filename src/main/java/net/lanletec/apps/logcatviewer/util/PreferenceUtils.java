package net.lanletec.apps.logcatviewer.util;

import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import net.lanletec.apps.logcatviewer.LanletecApp;

public class PreferenceUtils {
    /**
     * Both values are stored as strings and parsed by callers with Integer.parseInt. The defaults
     * are a 1 second interval and 1000 log lines.
     */
    public static String getRefreshInterval() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(LanletecApp.getInstance());
        return preferences.getString("pref_refresh_interval", String.valueOf(1));
    }

    public static String getBufferSize() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(LanletecApp.getInstance());
        return preferences.getString("pref_buffer_size", String.valueOf(1000));
    }
}
