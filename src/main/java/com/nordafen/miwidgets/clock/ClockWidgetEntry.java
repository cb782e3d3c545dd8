/*
 * Binds a clock widget to the shared holder base with type CLOCK and supplies its settings
 * fragment.
 */
package com.nordafen.miwidgets.clock;

import com.nordafen.miwidgets.BaseActivity;
import com.nordafen.miwidgets.widgets.Widget;
import com.nordafen.miwidgets.widgets.WidgetHolder;
import com.nordafen.miwidgets.widgets.WidgetSettingsFragment;

public class ClockWidgetEntry extends WidgetHolder {
    public ClockWidgetEntry(int widgetId, int styleId, int previewFlags, ClockWidgetPreviewManager manager) {
        super(Widget.WidgetType.CLOCK, widgetId, styleId, previewFlags, manager);
    }

    @Override
    public WidgetSettingsFragment createSettingsFragment(BaseActivity ac) {
        // A settings fragment already registered under this class's canonical name is reused
        // instead of duplicated. Only when none is found is a fresh one created, and it is
        // returned without being added.
        ClockWidgetSettingsFragment f = (ClockWidgetSettingsFragment) ac.getSupportFragmentManager().findFragmentByTag(ClockWidgetSettingsFragment.class.getCanonicalName());
        if ( f == null ) f = new ClockWidgetSettingsFragment();
        return f;
    }
}
