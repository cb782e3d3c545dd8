/*
 * Prepares the clock app's main screen: it reads one-time dialog flags and upgrade state from the
 * "main" preference store before the base activity is created. It then writes the value 200076
 * under "appVersion" and cancels the upgrade notification. Each start attaches the widget
 * registrar fragment once and shows any pending whitelist or changelist dialog.
 */
package com.nordafen.miwidgets.clock;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.nordafen.miclock.R;
import com.nordafen.miwidgets.MiMainActivity;
import com.nordafen.util.PreferenceStore;

public class ClockMainActivity extends MiMainActivity {
    private boolean showWhitelistNotification = false;
    private boolean pendingWidgetSetup = false;

    @Override
    protected boolean shouldShowToolbar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PreferenceStore settings = new PreferenceStore(this, "main");
        // Set-up state for whitelist notification dialog
        showWhitelistNotification = settings.getPreferences().getBoolean("showWhitelistNotification", true);

        // Set-up state for widget re-creation dialog
        pendingWidgetSetup = ClockWidget.needsUpgrade(this, settings, false, true);

        // Update version code and cancel upgrade notification
        settings.getPreferences().edit().putInt("appVersion", 200076).apply();
        ClockWidget.cancelUpgradeNotification(this);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FragmentManager fm = getSupportFragmentManager();

        // After the activity is recreated, the fragment manager restores the existing registrar,
        // so this check keeps a second copy from being stacked on top.
        if (fm.findFragmentById(R.id.content) == null) {
            fm.beginTransaction().add(R.id.content, new ClockWidgetRegistrar()).commit();
        }

        if (showWhitelistNotification) {
            // The flag is cleared before showing so a later start of the same instance does not
            // show the dialog again; a new instance reads the flag from preferences again.
            showWhitelistNotification = false;
            WhitelistDialog.show(this, fm);
        }

        if (pendingWidgetSetup) {
            pendingWidgetSetup = false;
            ChangelistDialog.show(this, fm);
        }
    }
}
