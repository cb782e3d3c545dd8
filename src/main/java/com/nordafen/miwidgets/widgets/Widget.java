/*
 * Base for the app's widget providers, with static helpers that callers use without an instance.
 * Launcher size changes go into the settings object a subclass creates for the widget. Broadcasts
 * ask a provider to redraw, the AlarmManager helpers schedule and cancel wall-clock alarms, and
 * applyStyle turns style flags into case changes plus a style span.
 */
package com.nordafen.miwidgets.widgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import java.util.Calendar;
import java.util.Locale;

/**
 * Base of the widget providers: the widget's stored state, alarms and update requests.
 */
public abstract class Widget extends AppWidgetProvider {
    public enum WidgetType {
        CLOCK
    }

    /**
     * Subclasses return the settings of one widget id. This base class only writes size limits
     * into it.
     */
    protected abstract WidgetSettings createWidgetState(Context context, int widgetId);

    /**
     * Keeps the size range the launcher gives the widget, in dp, for the renderer.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Each option missing from the bundle is passed on as -1.
        createWidgetState(context, appWidgetId).setSizeLimits(
                newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, -1),
                newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, -1),
                newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, -1),
                newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, -1)).apply();
    }

    /**
     * Asks the provider to redraw the given widgets.
     */
    public static void requestUpdate(Context context, ComponentName provider, int[] widgetIds) {
        // The explicit component means only that provider receives the broadcast, with the ids as
        // EXTRA_APPWIDGET_IDS.
        Intent intent = new Intent("com.nordafen.miwidgets.ACTION_UPDATE");
        intent.setComponent(provider);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        context.sendBroadcast(intent);
    }

    /**
     * A one-shot alarm at time; exact asks for the exact time where the platform would batch it.
     */
    public static void scheduleAlarm(Context context, PendingIntent intent, Calendar time, boolean exact) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Before KitKat, set already fires at the exact time, so only newer releases need
        // setExact. RTC counts in wall-clock time and does not wake a sleeping device.
        if (exact && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC, time.getTimeInMillis(), intent);
        } else {
            alarmManager.set(AlarmManager.RTC, time.getTimeInMillis(), intent);
        }
    }

    public static void scheduleRepeatingAlarm(Context context, PendingIntent intent, Calendar first, long intervalMillis) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From KitKat on, the platform may batch setRepeating, so the interval is not exact.
        alarmManager.setRepeating(AlarmManager.RTC, first.getTimeInMillis(), intervalMillis, intent);
    }

    public static void cancelAlarm(Context context, PendingIntent intent) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(intent);
    }

    /**
     * AlarmManager.cancel removes every alarm, one-shot or repeating, whose intent matches, so
     * both cancels share one call.
     */
    public static void cancelRepeatingAlarm(Context context, PendingIntent intent) {
        cancelAlarm(context, intent);
    }

    /**
     * Applies text-style flags: the low two bits are the Typeface style (bold, italic), 0x20
     * turns the text to upper case and 0x10 to lower case, in the given locale.
     */
    public static SpannableString applyStyle(CharSequence text, int flags, Locale locale) {
        String string = text.toString();
        // 0x20 is checked first, so when both case bits are set the text becomes upper case.
        if ((flags & 0x20) != 0) {
            string = string.toUpperCase(locale);
        } else if ((flags & 0x10) != 0) {
            string = string.toLowerCase(locale);
        }
        SpannableString result = new SpannableString(string);
        // Example: flags 0x23 give upper-case text and style 3, bold and italic together, spanning
        // the whole string.
        int style = flags & (Typeface.BOLD | Typeface.ITALIC);
        if (style != Typeface.NORMAL) {
            result.setSpan(new StyleSpan(style), 0, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }
}
