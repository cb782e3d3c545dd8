/*
 * Defines what a parent fragment offers its child settings pages: the shared settings object,
 * action-bar setup, and creation of and access to previews.
 */
package com.nordafen.miwidgets.widgets;

import android.support.v7.app.ActionBar;
import android.view.ViewGroup;

public interface WidgetSettingsHost {
    WidgetPreview createPreview(ViewGroup parent);

    void configureActionBar(ActionBar actionBar);

    WidgetSettings getWidgetConfig();

    WidgetPreviewManager getPreviewController();

    WidgetPreviewManager createPreviewController();
}
