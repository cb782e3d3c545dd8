package com.nordafen.miwidgets.widgets;

/**
 * Receives start, update and stop notices from a WidgetSettingsHost.
 */
public interface WidgetObserver {
    void onUpdated(WidgetSettingsHost settings, int fields);
    void onStarted(WidgetSettingsHost settings);
    void onStopped(WidgetSettingsHost settings);
}
