/*
 * Bundles the settings, result callback and activity for a DialogHelper.Callback in final fields,
 * with no behaviour of its own.
 */
package com.nordafen.miwidgets.clock;

import com.nordafen.miwidgets.BaseActivity;
import com.nordafen.miwidgets.widgets.WidgetSettings;

class ClockWidgetSettingsCallback implements DialogHelper.Callback {
	final ClockWidgetSettings settings;

	final WidgetSettings.ResultCallback callback;

	final BaseActivity activity;


	ClockWidgetSettingsCallback(ClockWidgetSettings settings, WidgetSettings.ResultCallback callback, BaseActivity activity)
	{
		this.settings = settings;
		this.callback = callback;
		this.activity = activity;
	}
}
