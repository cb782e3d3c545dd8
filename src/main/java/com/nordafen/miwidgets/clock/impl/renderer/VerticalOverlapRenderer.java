/*
 * Builds a clock layout state whose minutesAligner text size is reduced by a vertical overlap
 * fraction. That fraction is 0.25 for previews or when unset. createContext creates a LayoutState,
 * has its views fill in text dimensions at that state's scale, and multiplies the minutesAligner
 * entry in the views' map by one minus the overlap. It then returns a second LayoutState built
 * from the same arguments.
 */
package com.nordafen.miwidgets.clock.impl.renderer;

import android.content.Context;

import com.nordafen.miclock.R;
import com.nordafen.miwidgets.widgets.RemoteViewsHost;
import com.nordafen.miwidgets.widgets.WidgetSettings;
import com.nordafen.miwidgets.widgets.WidgetStyle;

import java.util.Map;

public class VerticalOverlapRenderer extends ClockRenderer
{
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
        final LayoutState result = new LayoutState(context, settings, template, views, forPreview, directUpdate, noScaling, context.getResources().getConfiguration().locale, extra, callback);
        // Must run first: it fills in the text size map read below, at the scale of the state just
        // created.
        result.views.ensureTextViewsDimensions(result.context, result.getScale());
        float verticalOverlap = result.forPreview ? 0.25f : settings.getPreferences().getFloat("verticalOverlap", 0.25f);
        final Map<Integer,Float> textSizes = result.views.getTextSizes();
        // Example: 48 at overlap 0.25 becomes 36. The entry must already exist, or unboxing null
        // throws.
        final float t = textSizes.get(R.id.minutesAligner) * (1.0f - verticalOverlap);
        textSizes.put(R.id.minutesAligner, t);
        // The returned state is not the one used above; the size change lives only in the views'
        // text size map.
        return new LayoutState(context, settings, template, views, forPreview, directUpdate, noScaling, context.getResources().getConfiguration().locale, extra, callback);
    }
}
