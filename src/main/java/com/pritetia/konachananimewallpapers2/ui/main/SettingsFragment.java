/*
 * Shows a preference screen inflated from the root_preferences XML resource, and changed values
 * are saved to the app's default shared preferences.
 */
package com.pritetia.konachananimewallpapers2.ui.main;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.pritetia.konachananimewallpapers2.R;

public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.root_preferences, rootKey);
    }
}
