package com.nordafen.miwidgets.preferences;

import com.nordafen.miwidgets.widgets.WidgetSettings;

/**
 * Supplies a value for a key that SharedPreferences lacks. FlagHelper casts the result to
 * Long.
 */
public interface PreferenceValueSource {
    public Object getValue(String key, Object fallback);
    public WidgetSettings getWidgetContext();
}
