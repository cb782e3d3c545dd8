/*
 * Lets the user set up a widget the launcher has just placed. It reads the widget id from the
 * launching intent and shows the subclass's first fragment. When onUpdated is called, it passes
 * the fragment's result code back together with the id.
 */
package com.nordafen.miwidgets.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import com.nordafen.miwidgets.MiMainActivity;

/**
 * The configure activity a launcher starts for a new widget. It answers RESULT_CANCELED with the
 * widget id until the edit is applied, then RESULT_OK with the id, and finishes.
 */
public abstract class WidgetSettingsActivity extends MiMainActivity {
    protected int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    protected abstract void showInitialFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // This is set before anything is shown, so backing out reports RESULT_CANCELED and the
        // launcher drops the widget. A missing id is passed on as INVALID_APPWIDGET_ID.
        setResult(RESULT_CANCELED, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        showInitialFragment();
    }

    @Override
    public void onUpdated(WidgetSettingsHost fragment, int resultCode) {
        activeFragment = null;
        setResult(resultCode, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        finish();
    }
}
