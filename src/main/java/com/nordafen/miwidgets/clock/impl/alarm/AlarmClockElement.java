/*
 * Draws an alarm-clock icon as a PathElement, using a path parsed from a string resource and
 * cached statically so all instances share it. At draw time it only configures the renderer,
 * scaling opacity by the settings' alarm icon weight and size by its alarm icon scale.
 */
package com.nordafen.miwidgets.clock.impl.alarm;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.graphics.PathParser;

import com.nordafen.miclock.R;
import com.nordafen.miwidgets.elements.PathElement;
import com.nordafen.miwidgets.clock.ClockWidgetSettings;
import com.nordafen.miwidgets.widgets.WidgetRenderer;

public class AlarmClockElement extends PathElement {

    private static Path cachedPath;

    public AlarmClockElement(Context context, int[] colorAttr, int[] widthAttr, int halign,
                             int valign, float extraMargin, Paint.Style style, float expectedOpacity) {
        super(256L, colorAttr, widthAttr, halign, valign, loadAlarmClockPath(context),
                "ALARM_CLOCK", extraMargin, style, expectedOpacity);
    }

    /**
     * Parses the path only on the first call. Later calls return that same Path whatever context
     * they receive, so every element shares one Path object.
     */
    private static Path loadAlarmClockPath(Context context) {
        if (cachedPath == null) {
            cachedPath = PathParser.createPathFromPathData(context.getString(R.string.pathAlarmClock));
        }
        return cachedPath;
    }

    @Override
    protected void draw(WidgetRenderer.RenderContext ctx, boolean visible) {
        // Worked example: a base opacity of 0.8 with an icon weight of 0.5 gives 0.4. The cast
        // requires ctx.settings to be a ClockWidgetSettings.
        float opacity =
                this.opacity * ((ClockWidgetSettings) ctx.settings).getAlarmIconWeight();
        // The final scale is the context scale for widthAttr times the user's icon scale, so a
        // scale of 2.0 with an icon scale of 0.75 yields 1.5.
        float scale = ctx.scaleAt(widthAttr) *
                ((ClockWidgetSettings) ctx.settings).getAlarmIconScale();
        renderer.configure(name, strokeWidth, ctx.colorAt(colorAttr), style, opacity, scale);
    }
}
