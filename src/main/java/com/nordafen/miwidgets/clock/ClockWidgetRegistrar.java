/*
 * Registers the clock widget type with the main fragment by filling both lookup maps under CLOCK.
 */
package com.nordafen.miwidgets.clock;

import com.nordafen.miwidgets.MainFragment;
import com.nordafen.miwidgets.widgets.Widget;
import com.nordafen.miwidgets.widgets.WidgetHolder;
import com.nordafen.miwidgets.widgets.WidgetPreviewManager;

import java.util.Map;

public class ClockWidgetRegistrar extends MainFragment {
    @Override
    protected void registerWidgets(Map<Widget.WidgetType, WidgetPreviewManager> previewManagerMap, Map<Widget.WidgetType, WidgetHolder.WidgetListener> factoryMap) {
        ClockWidgetPreviewManager previewManager = new ClockWidgetPreviewManager("");
        // The same preview manager instance goes into the preview map and into the factory, so
        // both share one object.
        previewManagerMap.put(Widget.WidgetType.CLOCK, previewManager);
        factoryMap.put(Widget.WidgetType.CLOCK, new ClockWidgetFactory(previewManager, 36));
    }
}
