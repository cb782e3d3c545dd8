/*
 * Loads the main clock preferences and wires the "whitelist" entry to open the screen from
 * ClockWidget.getAutoStartIntent. When that returns null, the entry is hidden instead.
 */
package com.nordafen.miwidgets.clock;

import android.content.Intent;
import android.support.v7.preference.Preference;

import com.nordafen.miclock.R;
import com.nordafen.miwidgets.widgets.WidgetPreferenceFragment;

public class WhitelistFragment extends WidgetPreferenceFragment {
    @Override
    protected void onWidgetChanged() {
        addPreferencesFromResource(R.xml.clock_prefs_main);

        Preference whitelistPref = findPreference("whitelist");
        if (whitelistPref != null) {
            // Declared final so the anonymous click listener can capture it.
            final Intent intent = ClockWidget.getAutoStartIntent(getContext());
            if (intent != null) {
                whitelistPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        try {
                            getContext().startActivity(intent);
                        } catch (Throwable t) {
                            // Ignore failures to open the target screen
                        }
                        // The click counts as handled even when startActivity threw.
                        return true;
                    }
                });
            } else {
                whitelistPref.setVisible(false);
            }
        }
    }
}
