/*
 * Supplies the clock widgets' store: a fixed array of provider components and a map of prebuilt
 * styles. createStore returns an anonymous WidgetStore whose initializer reads the default shadow
 * radius and offset from resources once. It then asks ClockWidgetFactory for one style per id in
 * ClockConstants.styleIds. The sized subclasses declare no members, so they all share this
 * behavior.
 */
package com.nordafen.miwidgets.clock.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;

import com.nordafen.miclock.R;
import com.nordafen.miwidgets.clock.ClockConstants;
import com.nordafen.miwidgets.clock.ClockWidget;
import com.nordafen.miwidgets.widgets.WidgetStyle;
import com.nordafen.util.Utils;
import com.nordafen.util.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class ClockWidgetImpl extends ClockWidget {

    private static Logger LOG = new Logger("ClockWidgetImpl");


    /**
     * One static array is shared by every store, and getWidgetComponents hands it out directly, so
     * a caller that writes into it changes what all stores report.
     */
    private static final ComponentName[] widgetComponents = new ComponentName[]{
            new ComponentName("com.nordafen.miclock", "com.nordafen.miclock.MiClock2x1"),
            new ComponentName("com.nordafen.miclock", "com.nordafen.miclock.MiClock2x2"),
            new ComponentName("com.nordafen.miclock", "com.nordafen.miclock.MiClock3x1"),
            new ComponentName("com.nordafen.miclock", "com.nordafen.miclock.MiClock3x2"),
            new ComponentName("com.nordafen.miclock", "com.nordafen.miclock.MiClock3x3"),
            new ComponentName("com.nordafen.miclock", "com.nordafen.miclock.MiClock4x1"),
            new ComponentName("com.nordafen.miclock", "com.nordafen.miclock.MiClock4x3"),
            new ComponentName("com.nordafen.miclock", "com.nordafen.miclock.MiClock" + (("com.nordafen.miclock.MiClock".indexOf(
                    "MiClock") > 0) ? "" : "4x2")),
            new ComponentName("com.nordafen.miclock", "com.nordafen.miclock.MiClock4x4")
    };

    public static ClockWidget.WidgetStore createStore(final Context context) {
        return new WidgetStore() {

            // The map is filled only in the initializer below and returned as is by getStyles, so
            // callers see and can change the live map.
            Map<Integer, WidgetStyle> styles = new HashMap<>();

            {
                Resources res = context.getResources();
                float defaultShadowRadius = Utils.getFloatValue(res,
                        R.dimen.shadowRadius);
                float defaultShadowOffset = Utils.getFloatValue(res,
                        R.dimen.shadowOffset);

                // Styles are built eagerly, once per store. If an id appears twice in styleIds,
                // the later style replaces the earlier one under the same key.
                for (int styleId : ClockConstants.styleIds) {
                    styles.put(styleId, ClockWidgetFactory.createStyle(styleId,
                            context, res, defaultShadowRadius, defaultShadowOffset));
                }
            }

            @Override
            public ComponentName[] getWidgetComponents() {
                return widgetComponents;
            }

            @Override
            public int[] getStyleIds() {
                return ClockConstants.styleIds;
            }

            @Override
            public Map<Integer, WidgetStyle> getStyles() {
                return styles;
            }

        };
    }

    public static void getWatchdogIntent(final Context context) {
        return;
    }
}
