package com.nordafen.miwidgets.clock;

import android.view.ViewGroup;

import com.nordafen.miwidgets.widgets.WidgetPreview;
import com.nordafen.miwidgets.widgets.WidgetRenderer;

import java.util.Date;

public class ClockWidgetUpdater extends WidgetPreview {
    public ClockWidgetUpdater(ClockWidgetSettings owner, ViewGroup layout, int columns, int rows) {
        super(owner, layout, columns, rows);
    }

    @Override
    public void bindWidget(int scaleFactor, WidgetRenderer.RenderCallback callback) {
        // The clock flags are true when addWidgets() returns true or bit 0x10 of flags is set. Bit
        // 8 is passed on as its own argument.
        boolean clockFlags = ClockWidgetFactory.addWidgets()
                || (flags & 0x10) != 0;
        // Each bind renders with the current time.
        ClockWidget.renderWidget(context, owner.widgetId, scaleFactor, true, (flags & 8) != 0,
                (ClockWidgetSettings) owner, new Date(), callback, clockFlags);
    }
}
