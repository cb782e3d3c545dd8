/*
 * The main activity. While a widget settings fragment is active, that fragment owns the action bar
 * and up navigation. activeFragment is set by onStarted and cleared by onStopped or onUpdated.
 * When there is no back stack, up navigation opens the root fragment. With one stacked screen and
 * unsaved widget settings, the first back press only shows a warning snackbar.
 */
package com.nordafen.miwidgets;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.nordafen.miclock.R;
import com.nordafen.miwidgets.widgets.WidgetObserver;
import com.nordafen.miwidgets.widgets.WidgetSettingsHost;
import com.nordafen.util.log.Logger;

public class MiMainActivity extends BaseActivity
        implements WidgetObserver {
    private static final Logger LOG = new Logger("MiMainActivity");

    /**
     * Non-null only between a fragment's onStarted and its onStopped or onUpdated.
     */
    protected WidgetSettingsHost activeFragment;

    @Override
    protected void updateActionBar(ActionBar actionBar) {
        if (activeFragment != null) {
            activeFragment.configureActionBar(actionBar);
        } else {
            super.updateActionBar(actionBar);
        }
    }

    @Override
    public void onStarted(WidgetSettingsHost fragment) {
        activeFragment = fragment;

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            updateActionBar(actionBar);
        }
    }

    @Override
    public void onUpdated(WidgetSettingsHost fragment, int widgetId) {
        // The field is cleared before going back, so onBackPressed does not stop at the warning
        // snackbar.
        activeFragment = null;
        onBackPressed();
    }

    @Override
    public void onStopped(WidgetSettingsHost fragment) {
        activeFragment = null;

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            updateActionBar(actionBar);
        }
    }

    @Override
    protected boolean handleUpNavigation() {
        // While a settings fragment is active this returns false, so the home press falls through
        // to the superclass handling.
        if (activeFragment == null) {
            if (!super.handleUpNavigation()) {
                // At the root, up opens the root fragment through replaceFragment, which also adds
                // a back stack entry.
                replaceFragment(createRootFragment()).commit();
            }
            return true;
        } else {
            return false;
        }
    }

    protected boolean shouldShowToolbar() {
        return true;
    }

    protected android.support.v4.app.Fragment createRootFragment() {
        return new AboutFragment();
    }

    @Override
    public void onBackPressed() {
        // On the first press showSnackbar returns true and the press is consumed. While that
        // snackbar is still up, showSnackbar returns false, so a second press goes back.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1 && activeFragment != null && activeFragment.getWidgetConfig() != null) {
            if (showSnackbar(R.string.snackBarPressBackToCancelEdits)) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the toolbar hidden no content view is set here, and getSupportActionBar may then be
        // null, which updateActionBar's callers check for.
        if (shouldShowToolbar()) {
            setContentView(R.layout.main_activity);
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        }
    }

}
