package com.nordafen.miwidgets.clock.impl.renderer;

import android.content.Context;

import com.nordafen.miwidgets.clock.ClockWidgetSettings;
import com.nordafen.miwidgets.widgets.RemoteViewsHost;
import com.nordafen.miwidgets.widgets.WidgetRenderer;
import com.nordafen.miwidgets.widgets.WidgetSettings;
import com.nordafen.miwidgets.widgets.WidgetStyle;

import java.util.Locale;

public abstract class ClockRenderer extends WidgetRenderer
{
    /**
     * Builds a LayoutState using the device's current configuration locale. This method takes
     * template before settings, but the LayoutState constructor takes settings before template.
     */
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
        return new LayoutState(context, settings, template, views, forPreview, directUpdate, noScaling, context.getResources().getConfiguration().locale, extra, callback);
    }

    /**
     * Render context shared by the clock renderers. It adds the hour format, which is fixed when
     * the state is constructed.
     */
    public static class LayoutState extends RenderContext
    {
        /**
         * Whether the current time should be displayed in 24 hours clock mode.
         */
        public final boolean show24Hours;

        /**
         * Creates a new layout state object with the specified parameters.
         * @param context the current context
         * @param settings the widget settings
         * @param template the preset style
         * @param views the remote views for the widget
         * @param forPreview true, preview layout
         * @param directUpdate true to set bitmaps and colours on the views directly
         * @param noScaling true to keep the plain bitmap layout where feature 4096 asks for the
         *                  unscaled one
         * @param locale the locale to use for rendering
         * @param extra extra data passed to the renderer
         * @param callback a callback to accept the rendered bitmaps
         */
        public LayoutState(final Context context,
                           final WidgetSettings settings,
                           final WidgetStyle template,
                           final RemoteViewsHost views,
                           final boolean forPreview,
                           final boolean directUpdate,
                           final boolean noScaling,
                           final Locale locale,
                           final Object extra,
                           final RenderCallback callback)
        {
            super(context, settings, template, views, forPreview, directUpdate, noScaling, locale, extra, callback);
            // Settings must be ClockWidgetSettings or this cast throws. The format is read only
            // once, so a later change is seen only by a new LayoutState.
            show24Hours = ((ClockWidgetSettings)settings).is24HourFormat(context);
        }
    }
}
