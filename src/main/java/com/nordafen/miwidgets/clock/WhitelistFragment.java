package com.nordafen.miwidgets.clock;

import android.content.Intent;
import android.support.v7.preference.Preference;

import com.nordafen.miclock.R;
import com.nordafen.miwidgets.widgets.WidgetPreferenceFragment;

public class WhitelistFragment extends WidgetPreferenceFragment {
    @Override
    protected void onWidgetChanged() {
        d(R.xml.clock_prefs_main);

        // The whitelist entry may not be in the XML; in that case nothing more happens.
        Preference whitelistPref = a("whitelist");
        if (whitelistPref != null) {
            final Intent intent = ClockWidget.getAutoStartIntent(getContext());
            // A null intent leaves nothing to open, so no click handler is attached.
            if (intent != null) {
                whitelistPref.a(new Preference.d() {
                    @Override
                    public boolean a(Preference preference) {
                        try {
                            getContext().startActivity(intent);
                        } catch (Throwable t) {
                            // Ignore failures to open the target screen
                        }
                        // Returning true marks the click as handled, even when starting the
                        // activity failed.
                        return true;
                    }
                });
            } else {
                whitelistPref.a(false);
            }
        }
    }
}
