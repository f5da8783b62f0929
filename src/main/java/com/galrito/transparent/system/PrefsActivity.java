/*
 * Loads the preference screen and hooks only the transparent preference. The listener copies the
 * new value into a static field and returns true, which lets the framework store the value as
 * usual; returning false would keep the old one.
 */
package com.galrito.transparent.system;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.galrito.transparent.R;
import com.galrito.transparent.launcher.MainActivity;

/**
 * Shows the preferences of xml prefs. A change of "transparent" is handed to
 * MainActivity.transparent, which applyTransparency reads on the next onRestart.
 */
public class PrefsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs);
        findPreference("transparent").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                MainActivity.transparent = (Boolean) newValue;
                return true;
            }
        });
    }
}
