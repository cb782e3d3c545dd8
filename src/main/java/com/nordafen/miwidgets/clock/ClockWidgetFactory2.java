package com.nordafen.miwidgets.clock;

import android.content.Context;

import com.nordafen.miwidgets.widgets.WidgetHolder;
import com.nordafen.miwidgets.widgets.WidgetStyleFragment;

import java.util.Collection;

public class ClockWidgetFactory2 extends WidgetStyleFragment {
    @Override
    protected WidgetHolder.WidgetListener createStyleOptions(final int styleId) {
        return new WidgetHolder.WidgetListener() {
            @Override
            public void onLoaded(Context context, Collection<WidgetHolder> list) {
                // One entry per stored widget id, each tied to this page's widget id and the
                // chosen style. previewController must be a ClockWidgetPreviewManager, or the cast
                // throws.
                for (int widgetId : ClockWidget.getStore(context).getWidgetIds()) {
                    list.add(new ClockWidgetEntry(widgetConfig.widgetId, widgetId, styleId, (ClockWidgetPreviewManager) previewController));
                }
            }
        };
    }
}
