/*
 * Renders a 4x4 clock widget at a fixed Thursday 14:07 in every style id and checks which text
 * views hold the time, the am/pm marker, the date and the next alarm. widgetIn places the widget
 * and stores the 12/24-hour choice before any rendering. shown passes ClockWidget.renderWidget a
 * callback that builds the views and detaches their container into root. It then waits for that
 * container and walks it with collect, which records the texts by resource entry name.
 */
package com.nordafen.miclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordafen.miwidgets.clock.ClockWidget;
import com.nordafen.miwidgets.clock.ClockWidgetSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** What each clock style shows in its text views for Thursday, March 5 2026, 14:07. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockStylesTest extends AppTest {
    /**
     * Style ids come in pairs per hundred, and style / 100 picks the row of expected texts: 1 and
     * 2 use row 0, 501 and 502 use row 5.
     */
    static final int[] STYLES = {1, 2, 101, 102, 201, 202, 301, 302, 401, 402, 501, 502};

    /**
     * A fixed moment keeps the expected strings stable: 14:07 reads "2:07", or "02" and "07" when
     * hours and minutes are split, in 12-hour mode.
     */
    final Date thursday = new Calendar.Builder().setDate(2026, Calendar.MARCH, 5).setTimeOfDay(14, 7, 0).build().getTime();

    /**
     * A one-element array lets the render callback hand the detached container back to shown.
     */
    View[] root = new View[1];

    /** The widget's texts by view id, as the renderer leaves them before they become a picture. */
    Map<String, String> shown(int widgetId, int styleId) throws InterruptedException {
        // Cleared first so that runUntil waits for this render's container and not one left from
        // the previous style.
        root[0] = null;
        ClockWidget.renderWidget(context, widgetId, styleId, true, false, new ClockWidgetSettings(context, widgetId, ""),
                thursday, (context, host, views) -> {
                    host.ensureViews(context);
                    root[0] = host.detachContainer();
                }, true);
        runUntil(() -> root[0] != null);
        Map<String, String> texts = new HashMap<>();
        collect(root[0], texts);
        return texts;
    }

    /**
     * An invisible view ends the walk for its whole subtree, so children of a GONE group are never
     * recorded. Only text views with an id and non-empty text are kept, and a repeated entry name
     * is overwritten by the later view in traversal order.
     */
    static void collect(View view, Map<String, String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && view.getId() > 0 && ((TextView) view).length() > 0) {
            texts.put(view.getResources().getResourceEntryName(view.getId()), ((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /**
     * The 500 ms settle lets the first update finish before the settings change. clockAuto24H is
     * false so that clockUse24H alone decides the hour format.
     */
    int widgetIn(boolean use24Hour) throws InterruptedException {
        int id = placeAndUpdate(MiClock4x4.class);
        settle(500);
        configured(id)
                .putBoolean("clockAuto24H", false).putBoolean("clockUse24H", use24Hour).commit();
        return id;
    }

    @Test
    public void eachStyleShowsTheTimeAndDateInItsOwnViews() throws Exception {
        int id = widgetIn(false);
        String[][] expected = {
                {"time", "2:07", "ampm", "pm", "date", "thursday, march 5"},
                {"time", "2:07", "ampm2", "PM", "date", "thursday", "nextAlarm", "march 5"},
                {"timeHours", "2", "timeMinutes", "07", "ampm", "PM", "date", "thursday", "nextAlarm", "march 5"},
                {"timeHours", "02", "timeMinutes", "07", "ampm2", "PM", "date", "mar 5", "dayOfWeek", "thu"},
                {"timeHours", "02", "timeMinutes", "07", "ampm", "PM", "date", "march 5", "dayOfWeek", "thursday"},
                {"timeHours", "02", "timeMinutes", "07", "ampm", "pm", "day", "5", "dayOfWeek", "thu", "month", "march"}};
        for (int style : STYLES) {
            Map<String, String> texts = shown(id, style);
            // For example, style 302 gives row 3, which expects "02", "07", "PM", "mar 5" and
            // "thu".
            String[] views = expected[style / 100];
            for (int i = 0; i < views.length; i += 2) {
                assertEquals("style " + style + ", " + views[i], views[i + 1], texts.get(views[i]));
            }
            // Row 5 also requires "pm" to appear in exactly one view and the hours background
            // image to have a drawable.
            if (style / 100 == 5) {
                assertEquals("style " + style + ": " + texts, 1, Collections.frequency(texts.values(), "pm"));
                assertNotNull(((ImageView) root[0].findViewById(R.id.timeHoursBackground)).getDrawable());
            }
        }
    }

    @Test
    public void in24HourModeNoStyleShowsAmPmAndEachShowsTheNextAlarm() throws Exception {
        int id = widgetIn(true);
        // An alarm tomorrow at 7:30 must appear in every style's nextAlarm view, so each style has
        // to keep that view visible with text.
        Calendar alarm = Calendar.getInstance();
        alarm.add(Calendar.DAY_OF_MONTH, 1);
        alarm.set(Calendar.HOUR_OF_DAY, 7);
        alarm.set(Calendar.MINUTE, 30);
        setNextAlarm(alarm.getTimeInMillis());
        for (int style : STYLES) {
            Map<String, String> texts = shown(id, style);
            // Either a single view reads "14:07" or the split hours view reads "14".
            assertTrue("style " + style + ": " + texts, texts.containsValue("14:07") || "14".equals(texts.get("timeHours")));
            assertFalse("style " + style + ": " + texts, texts.containsKey("ampm") || texts.containsKey("ampm2"));
            assertTrue("style " + style + ": " + texts, texts.get("nextAlarm").contains("7:30"));
        }
    }
}
