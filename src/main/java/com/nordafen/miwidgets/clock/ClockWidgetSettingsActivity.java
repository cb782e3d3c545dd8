/*
 * Opens the clock settings screen and, when due, the whitelist and changelist dialogs. onCreate
 * decides from the "main" preferences which dialogs are due and records the app version before the
 * base class's onCreate runs. showInitialFragment then adds the settings fragment and shows the
 * dialogs that are due.
 */
package com.nordafen.miwidgets.clock;

import android.os.Bundle;

import com.nordafen.miclock.R;
import com.nordafen.miwidgets.widgets.Widget;
import com.nordafen.miwidgets.widgets.WidgetSettingsActivity;
import com.nordafen.util.PreferenceStore;
import com.nordafen.util.log.Logger;

public class ClockWidgetSettingsActivity extends WidgetSettingsActivity {
    private static final Logger LOG = new Logger("ClockWidgetSettingsActivity");

    private boolean showWhitelist = false;
    private boolean showChangelog = false;

    @Override
    protected void showInitialFragment() {
        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        // The fragment is added only when the container is empty, so one restored by the fragment
        // manager is not duplicated.
        if ( fm.findFragmentById(R.id.content) == null ) {
            fm.beginTransaction()
                    .add(R.id.content, ClockWidgetSettingsFragment.newInstance(new ClockWidgetSettingsFragment(), Widget.WidgetType.CLOCK, widgetId))
                    .commit();
        }

        if (showWhitelist) {
            // Each flag is cleared before its dialog is shown, so a later call does not reopen it.
            showWhitelist = false;
            WhitelistDialog.show(this, fm);
        }

        if (showChangelog) {
            showChangelog = false;
            ChangelistDialog.show(this, fm);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PreferenceStore pref = new PreferenceStore(this, "main");
        showWhitelist = pref.getPreferences().getBoolean("showWhitelistNotification", true);
        // needsUpgrade runs before appVersion is overwritten, so it sees the value stored by an
        // earlier launch.
        showChangelog = ClockWidget.needsUpgrade(this, pref, false, true);
        pref.getPreferences().edit().putInt("appVersion", 200076).apply();
        ClockWidget.cancelUpgradeNotification(this);
        super.onCreate(savedInstanceState);
    }
}
