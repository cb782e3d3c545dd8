/*
 * Supplies the items for the style page. The listener it builds fills the given list with one
 * ClockWidgetEntry per style id from the clock store, in the order getStyleIds yields them.
 * Nothing is added until a caller runs onLoaded, as WidgetPreviewRecyclerView's adapter does on
 * each load.
 */
package com.nordafen.miwidgets.clock;

import android.content.Context;

import com.nordafen.miwidgets.widgets.WidgetHolder;
import com.nordafen.miwidgets.widgets.WidgetStyleFragment;

import java.util.Collection;

public class ClockWidgetStyleFragment extends WidgetStyleFragment {
    @Override
    protected WidgetHolder.WidgetListener createStyleOptions(final int previewFlags) {
        return new WidgetHolder.WidgetListener() {
            @Override
            public void onLoaded(Context context, Collection<WidgetHolder> list) {
                // One entry per style id, each tied to this page's widget id and the given
                // preview flags. previewController must be a ClockWidgetPreviewManager, or the cast
                // throws.
                for (int styleId : ClockWidget.getStore(context).getStyleIds()) {
                    list.add(new ClockWidgetEntry(widgetConfig.widgetId, styleId, previewFlags, (ClockWidgetPreviewManager) previewController));
                }
            }
        };
    }
}
