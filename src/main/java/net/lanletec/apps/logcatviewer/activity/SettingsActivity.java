package net.lanletec.apps.logcatviewer.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import net.lanletec.apps.logcatviewer.R;

/**
 * Edits the refresh interval and buffer size that PreferenceUtils reads; both are stored as
 * strings.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences, rootKey);
            // LogProcessTask parses both with Integer.parseInt and sleeps 1000 times the interval
            // in ms, so a value that is not a whole number of up to six digits is not stored.
            Preference.OnPreferenceChangeListener wholeNumber = new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    return newValue.toString().matches("\\d{1,6}");
                }
            };
            findPreference("pref_refresh_interval").setOnPreferenceChangeListener(wholeNumber);
            findPreference("pref_buffer_size").setOnPreferenceChangeListener(wholeNumber);
        }
    }
}
