/*
 * Static helpers that start activities and intents from a given Activity or Context.
 */
package net.lanletec.apps.logcatviewer.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.lanletec.apps.logcatviewer.activity.SettingsActivity;

public class ActivityUtils {
    /**
     * Relaunches klass with CLEAR_TOP so that activities above an existing instance are removed,
     * then finishes the calling activity.
     */
    public static void refresh(Activity activity, Class<?> klass) {
        Intent intent = new Intent(activity, klass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void startActionView(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The chooser with a null title makes the user pick the handling app on every call instead
        // of using a default.
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static void startActionSendEmail(Context context, String[] extraEmails) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, extraEmails);
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static void startSettings(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }
}
