/*
 * Builds a clock layout state whose minutesAligner text size is reduced by a horizontal overlap
 * fraction. createContext creates the LayoutState, has its views fill in text dimensions at the
 * state's scale, scales the minutesAligner entry in the views' text size map, and returns that
 * same state.
 */
package com.nordafen.miwidgets.clock.impl.renderer;

import android.content.Context;

import com.nordafen.miclock.R;
import com.nordafen.miwidgets.widgets.RemoteViewsHost;
import com.nordafen.miwidgets.widgets.WidgetSettings;
import com.nordafen.miwidgets.widgets.WidgetStyle;

import java.util.Map;

public class HorizontalOverlapRenderer extends ClockRenderer
{
    @Override
    protected RenderContext createContext(final Context context, final WidgetStyle template, final WidgetSettings settings, final RemoteViewsHost views, final boolean forPreview, final boolean directUpdate, final boolean noScaling, final Object extra, final RenderCallback callback)
    {
        final LayoutState result = new LayoutState(context, settings, template, views, forPreview, directUpdate, noScaling, context.getResources().getConfiguration().locale, extra, callback);
        // Must run before the map is read, since it fills in the sizes scaled below.
        result.views.ensureTextViewsDimensions(result.context, result.getScale());
        // Previews always use 0.25 and ignore the stored preference, which also falls back to 0.25
        // when unset. An overlap of 1 gives a text size of 0.
        float horizontalOverlap = result.forPreview ? 0.25f : settings.getPreferences().getFloat("horizontalOverlap", 0.25f);
        final Map<Integer,Float> textSizes = result.views.getTextSizes();
        // The minutesAligner entry must already be filled by ensureTextViewsDimensions, or
        // unboxing null throws. Example: 40 at overlap 0.25 becomes 30, written back into the
        // shared map.
        final float t = textSizes.get(R.id.minutesAligner) * (1.0f - horizontalOverlap);
        textSizes.put(R.id.minutesAligner, t);
        return result;
    }
}
