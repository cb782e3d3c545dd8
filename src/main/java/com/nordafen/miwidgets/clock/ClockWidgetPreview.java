/*
 * Renders one clock style as a live preview in the settings screen. It hands
 * ClockWidget.renderWidget the owner's widget id, its settings and the current time. The thread
 * the callback reports on is chosen from the factory setting and the preview flags.
 */
package com.nordafen.miwidgets.clock;

import android.view.ViewGroup;

import com.nordafen.miwidgets.widgets.WidgetPreview;
import com.nordafen.miwidgets.widgets.WidgetRenderer;

import java.util.Date;

public class ClockWidgetPreview extends WidgetPreview {
    public ClockWidgetPreview(ClockWidgetSettings owner, ViewGroup container, int styleId, int flags) {
        super(owner, container, styleId, flags);
    }

    @Override
    public void bindWidget(int styleId, WidgetRenderer.RenderCallback callback) {
        // Rendering reports back on the main thread when runPreviewsOnMainThread() returns true or
        // bit 0x10 of flags is set. Bit 8 is passed on as its own argument.
        boolean runOnMainThread = ClockWidgetFactory.runPreviewsOnMainThread()
                || (flags & 0x10) != 0;
        // Each bind renders with the current time.
        ClockWidget.renderWidget(context, owner.widgetId, styleId, true, (flags & 8) != 0,
                (ClockWidgetSettings) owner, new Date(), callback, runOnMainThread);
    }
}
