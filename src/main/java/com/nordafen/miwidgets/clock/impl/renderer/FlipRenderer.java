/*
 * Renders the flip clock with the shared clock layout state, including its 24-hour setting, and
 * only adds that the render context needs a bitmap.
 */
package com.nordafen.miwidgets.clock.impl.renderer;

import android.content.Context;

import com.nordafen.miwidgets.widgets.RemoteViewsHost;
import com.nordafen.miwidgets.widgets.WidgetSettings;
import com.nordafen.miwidgets.widgets.WidgetStyle;
import com.nordafen.util.log.Logger;

public class FlipRenderer extends ClockRenderer
{
    private static final Logger log = new Logger("RendererFlip");

    @Override
    protected RenderContext createContext(final Context context,
                                          final WidgetStyle template,
                                          final WidgetSettings settings,
                                          final RemoteViewsHost views,
                                          final boolean forPreview,
                                          final boolean directUpdate,
                                          final boolean noScaling,
                                          final Object extra,
                                          final RenderCallback callback)
    {
        RenderContext result = super.createContext(context, template, settings, views, forPreview, directUpdate, noScaling, extra, callback);
        // The flag is set on the LayoutState that ClockRenderer built, so everything the base
        // class put into that state still applies.
        result.setBitmapNeeded(true);
        return result;
    }

}
