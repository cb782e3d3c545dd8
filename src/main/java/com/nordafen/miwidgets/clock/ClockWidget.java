/*
 * Drives a home-screen clock widget provider. Broadcasts and widget callbacks funnel into
 * processBroadcast(), which holds the broadcast open with goAsync(), schedules the timer for the
 * next whole minute and renders every listed widget. Rendering runs on the background handler
 * through RenderTask and buildRemoteViews(), which pick a layout from the widget's style and hand
 * a RemoteViewsHost to the style's loader. The result comes back on the main handler and is pushed
 * with updateAppWidget(). The timer broadcast re-enters onReceive(), so each minute's update
 * schedules the next one, while a separate watchdog alarm repeating every five minutes only
 * re-arms that timer. Static helpers convert older settings values and manage the upgrade
 * notification.
 */
package com.nordafen.miwidgets.clock;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.AlarmClock;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.nordafen.miclock.R;
import com.nordafen.miwidgets.clock.impl.ClockWidgetImpl;
import com.nordafen.miwidgets.widgets.RemoteViewsHost;
import com.nordafen.miwidgets.widgets.Widget;
import com.nordafen.miwidgets.widgets.WidgetRenderer;
import com.nordafen.miwidgets.widgets.WidgetSettings;
import com.nordafen.miwidgets.widgets.WidgetStyle;
import com.nordafen.util.PreferenceStore;
import com.nordafen.util.DebugLog;
import com.nordafen.util.StringUtils;
import com.nordafen.util.Utils;
import com.nordafen.util.log.Logger;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ClockWidget extends Widget
{

    ///////////////////////////////////////////////////////////////////////////
    // Inner classes
    ///////////////////////////////////////////////////////////////////////////

    public interface WidgetStore
    {
        /**
         * Components under which the widgets are registered; getAllWidgetIds() and updateWidget()
         * query AppWidgetManager for each of them in array order.
         */
        ComponentName[] getWidgetComponents();
        int[] getStyleIds();
        Map<Integer, WidgetStyle> getStyles();
    }

    /**
     * One render request that runs buildRemoteViews() on the background handler. runOnMainThread
     * chooses how the result is delivered: either the callback is posted to the main handler, or
     * the calling thread blocks until the result is ready.
     */
    private static class RenderTask implements Runnable
    {
        final Context context;
        final int widgetId;
        final int styleId;
        final boolean directUpdate;
        final boolean noScaling;
        final ClockWidgetSettings config;
        final Date date;
        final WidgetRenderer.RenderCallback callback;
        final boolean runOnMainThread;

        /**
         * Written by onRenderFinished() under this object's lock and read in awaitResult() once
         * done is true; both result and views are null when rendering failed.
         */
        RemoteViewsHost result;
        RemoteViews views;
        /**
         * Guard for the wait loop in awaitResult(); it is set before notify(), so a waiter that
         * wakes early goes back to waiting.
         */
        Boolean done = false;

        public RenderTask(Context context, int widgetId, int styleId, boolean directUpdate, boolean noScaling, ClockWidgetSettings config,
        Date date, WidgetRenderer.RenderCallback callback, final boolean runOnMainThread)
        {
            this.context = context;
            this.widgetId = widgetId;
            this.styleId = styleId;
            this.directUpdate = directUpdate;
            this.noScaling = noScaling;
            this.config = config;
            this.date = date;
            this.callback = callback;
            this.runOnMainThread = runOnMainThread;
        }

        /**
         * Receives the background render outcome. In main-thread mode the callback is posted to
         * the main handler and nothing waits. Otherwise notify() wakes the caller blocked in
         * awaitResult(), which then invokes the callback on its own thread.
         */
        private synchronized void onRenderFinished(RemoteViewsHost result, RemoteViews views)
        {
            this.result = result;
            this.views = views;
            this.done = true;

            if (runOnMainThread)
                Utils.getMainHandler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callback.onRendered(context, RenderTask.this.result, RenderTask.this.views);
                    }
                });
            else
                notify();
        }

        /**
         * Waits on this object's monitor until done is set, looping to absorb spurious wake-ups;
         * an interruption is swallowed and the wait continues. The callback runs after the loop,
         * so it runs on the thread that called execute().
         */
        private synchronized void awaitResult()
        {
            while(!done)
            {
                try
                {
                    wait();
                }
                catch (InterruptedException e)
                {
                }
            }
            callback.onRendered(context, result, views);
        }

        /**
         * The task is posted before the calling thread decides whether to wait, so in blocking
         * mode the render is already queued when awaitResult() takes the lock.
         */
        public void execute()
        {
            Handler handler = Utils.getBackgroundHandler();
            handler.post(this);

            if (runOnMainThread)
                return;

            awaitResult();
        }

        /**
         * A Throwable that escapes buildRemoteViews() is reported as a (null, null) result, so a
         * blocked caller is released and the posted callback still runs.
         */
        @Override
        public void run()
        {
            try
            {
                buildRemoteViews(context, widgetId, styleId, directUpdate, noScaling, config, date, new WidgetRenderer.RenderCallback()
                {
                    @Override
                    public void onRendered(Context context, RemoteViewsHost result, RemoteViews views)
                    {
                        onRenderFinished(result, views);
                    }
                });
            }
            catch (Throwable e)
            {
                log.error("Exception in getRemoteViews() in background: " + e);
                onRenderFinished(null, null);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Static data members
    ///////////////////////////////////////////////////////////////////////////
    private static final Logger log = new Logger("ClockWidget");
    /**
     * Built lazily by getStore() and kept in this static field for the life of the process.
     */
    private static WidgetStore store = null;

    ///////////////////////////////////////////////////////////////////////////
    // Static methods
    ///////////////////////////////////////////////////////////////////////////
    public static int mapLegacyColorIndex(final int colorIndex)
    {
        // Fixed remap of older colour indices to current ones. For example, 3 maps to 6 and 9 maps
        // to 3, while 0, negative values and anything above 13 fall through to -1.
        switch (colorIndex)
        {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 6;
            case 4:
                return 10;
            case 5:
                return 11;
            case 6:
                return 12;
            case 7:
                return 13;
            case 8:
                return 14;
            case 9:
                return 3;
            case 10:
                return 4;
            case 11:
                return 5;
            case 12:
                return 7;
            case 13:
                return 9;
        }
        return -1;
    }

    // Each field is a 2-bit value packed into flags at a field-specific offset
    public static int extractField(int flags, int fieldId)
    {
        int k = 0;

        // Picks the bit offset of the field. For example, flags 12 (binary 1100) with field 2
        // gives offset 2, and (12 >> 2) & 3 = 3. Field 8 and any unknown id return 0 without
        // reading flags.
        switch (fieldId)
        {
            case 1:
                k = 0;
                break;
            case 2:
                k = 2;
                break;
            case 3:
                k = 8;
                break;
            case 4:
                k = 10;
                break;
            case 5:
                k = 12;
                break;
            case 6:
                k = 4;
                break;
            case 7:
                k = 14;
                break;
            case 8:
                return 0;
            case 9:
                k = 16;
                break;
            case 10:
                k = 6;
                break;
            default:
                return 0;
        }

        return (flags >> k) & 3;
    }

    /**
     * Chooses from the style's three layout ids: index 1 when the weather feature applies, index 2
     * for compact, and index 0 otherwise. Weather wins because buildRemoteViews() clears compact
     * whenever it sets hasWeather.
     */
    private static int pickLayout(WidgetStyle style, boolean hasWeather, boolean compact)
    {
        if (hasWeather)
            return style.sizes[1];
        else if (compact)
            return style.sizes[2];
        else
            return style.sizes[0];
    }

    // Remaps bits of legacyFlags and flags into one mask; a value of -1 takes the matching bits from defaultValue
    public static long toWidgetFlags(final long legacyFlags, final long flags, final long defaultValue)
    {
        // Bits 1, 2, 4 and 0x1000 of legacyFlags keep their positions, while bits 0x8000, 0x100000
        // and 0x200000 of flags move up to 0x10000000, 0x20000000 and 0x40000000. For example,
        // legacyFlags -1, flags 0x8000 and defaultValue 0x1003 give 0x1003 | 0x10000000 =
        // 0x10001003. Only -1 takes defaults, so an input of 0 clears its group.
        long ret = 0;

        if (legacyFlags != -1)
        {
            ret |= (legacyFlags & 2) != 0 ? 2 : 0;
            ret |= (legacyFlags & 1) != 0 ? 1 : 0;
            ret |= (legacyFlags & 4) != 0 ? 4 : 0;
            ret |= (legacyFlags & 0x1000) != 0 ? 0x1000 : 0;
        }
        else
            ret |= defaultValue & 0x1007;

        if (flags != -1)
        {
            ret |= (flags & 0x8000) != 0 ? 0x10000000 : 0;
            ret |= (flags & 0x100000) != 0 ? 0x20000000 : 0;
            ret |= (flags & 0x200000) != 0 ? 0x40000000 : 0;
        }
        else
            ret |= defaultValue & 0x70000000L;

        return ret;
    }

    // Remaps the bits of flags into the new layout; -1 returns defaultValue unchanged
    public static long toNewFlags(final long legacyFlags, final long flags, final long defaultValue)
    {
        // Twelve low bits are spread to new positions (4 becomes 32, 0x100 becomes 4), and bits
        // 0x1000000 to 0x4000000 move up to 0x10000000 to 0x40000000. 0x100 is set on every value
        // converted from flags. For example, flags 4 yields 32 | 0x100 = 0x120.
        long ret = 0;

        if (flags != -1)
        {
            ret |= (flags & 1) != 0 ? 1 : 0;
            ret |= (flags & 2) != 0 ? 2 : 0;
            ret |= (flags & 4) != 0 ? 32 : 0;
            ret |= (flags & 8) != 0 ? 512 : 0;
            ret |= (flags & 0x10) != 0 ? 1024 : 0;
            ret |= (flags & 0x20) != 0 ? 2048 : 0;
            ret |= (flags & 0x40) != 0 ? 4096 : 0;
            ret |= (flags & 0x80) != 0 ? 8192 : 0;
            ret |= (flags & 0x100) != 0 ? 4 : 0;
            ret |= (flags & 0x200) != 0 ? 8 : 0;
            ret |= (flags & 0x400) != 0 ? 16 : 0;
            ret |= (flags & 0x800) != 0 ? 64 : 0;
            ret |= 0x100;
            ret |= (flags & 0x1000000) != 0 ? 0x10000000 : 0;
            ret |= (flags & 0x2000000) != 0 ? 0x20000000 : 0;
            ret |= (flags & 0x4000000) != 0 ? 0x40000000 : 0;
        }
        else
            ret |= defaultValue;

        return ret;
    }

    /**
     * The first call builds the store from ClockWidgetImpl with that context; later calls return
     * the cached instance whatever context they pass.
     */
    public static WidgetStore getStore(Context context)
    {
        if (store == null)
            store = ClockWidgetImpl.createStore(context);

        return store;
    }

    /**
     * Finds each registered component whose widget list contains appWidgetId and requests an
     * update for that id through it; an id known to no component causes no request.
     */
    public static void updateWidget(Context context, int appWidgetId)
    {
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        WidgetStore store = ClockWidget.getStore(context);
        ComponentName[] widgetComponents = store.getWidgetComponents();

        for (int i = 0; i < widgetComponents.length; i++)
        {
            ComponentName componentName = widgetComponents[i];

            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
            for (int j = 0; j < appWidgetIds.length; j++)
                if (appWidgetIds[j] == appWidgetId)
                    requestUpdate(context, componentName, new int[] { appWidgetId });
        }
    }

    /**
     * Returns at once when runOnMainThread is true, and the callback later runs on the main
     * thread. With false, this call blocks until the background render reports and then runs the
     * callback on the calling thread.
     */
    public static void renderWidget(Context context, int widgetId, int styleId, final boolean directUpdate, final boolean noScaling, ClockWidgetSettings config, final Date date,
                                    final WidgetRenderer.RenderCallback callback, final boolean runOnMainThread)
    {
        new RenderTask(context, widgetId, styleId, directUpdate,noScaling,  config, date, callback, runOnMainThread).execute();
    }

    /**
     * Renders one widget with its own configured style (-1), attaches the tap action and pushes
     * the views to AppWidgetManager. callback runs once rendering has been handled, also after an
     * error; updateWidgets() relies on this to count completions.
     */
    private static void updateWidgetInternal(final Context context, final int widgetId, final Date date, final Runnable callback)
    {
        log.debug("updateWidgetInternal(" + widgetId + "): " + date.toString());

        try
        {
            final ClockWidgetSettings settings = new ClockWidgetSettings(context, widgetId, "");
            // runOnMainThread is true, so this call returns right away and onRendered() arrives
            // later on the main thread.
            renderWidget(context, widgetId, -1, false,false,  settings, date, new WidgetRenderer.RenderCallback()
            {
                @Override
                public void onRendered(Context context, RemoteViewsHost result, RemoteViews views)
                {
                    try
                    {
                        // When the loader reports no views directly, the host's remoteViews field
                        // is used instead.
                        if (views == null)
                            views = result.remoteViews;

                        if (views == null)
                        {
                            log.debug("updateWidgetInternal(" + widgetId + "): " + date.toString() + " - no RemoteViews");
                        }
                        else
                        {
                            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                            Intent intent;

                            // Tapping the clock opens the alarm list on API 19 and above, and the
                            // set-alarm screen below it. FLAG_ACTIVITY_NEW_TASK is needed because
                            // the start comes from outside an activity, and using widgetId as the
                            // request code gives each widget its own PendingIntent.
                            if (settings.isClockOnClick())
                            {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                                    intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
                                else
                                    intent = new Intent(AlarmClock.ACTION_SET_ALARM);

                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                views.setOnClickPendingIntent(R.id.root, PendingIntent.getActivity(context, widgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT));
                            }
                            else
                            {
                                // Otherwise the root is bound to a broadcast for the action
                                // "MiWidgets.Null", so a tap does not open the alarm screen.
                                // FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent.
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1218, new Intent("MiWidgets.Null"), PendingIntent.FLAG_CANCEL_CURRENT);
                                views.setOnClickPendingIntent(R.id.root, pendingIntent);
                            }

                            appWidgetManager.updateAppWidget(widgetId, views);
                        }
                    }
                    catch (Throwable e)
                    {
                        log.error("Exception in updateWidgetInternal(" + widgetId + ")/onWidgetRenderingDone(): " + e);
                    }

                    // Placed outside the try, so a failure while applying the views still counts
                    // as finished for this widget.
                    callback.run();
                }
            }, true);
        }
        catch (Throwable e)
        {
            // Reached when building the settings or renderWidget() throws synchronously;
            // completion is still reported so the caller's counter advances.
            log.error("Exception in updateWidgetInternal(" + widgetId + "): " + e);
            callback.run();
        }
    }

    /**
     * The watchdog is a repeating alarm every five minutes, first firing at the next whole minute
     * as computed in scheduleUpdate(). Its broadcast only re-arms the update timer in onReceive().
     */
    private static void setWatchdogEnabled(final Context context, final boolean state)
    {
        final PendingIntent watchdogIntent = getWatchdogIntent(context);

        if (state)
        {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1));
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            log.debug("Scheduling " + StringUtils.toDebugString(watchdogIntent) + " at " + StringUtils.toDebugString(calendar));
            Widget.scheduleRepeatingAlarm(context, watchdogIntent, calendar, TimeUnit.MINUTES.toMillis(5));
        }
        else
        {
            log.debug("Canceling " + StringUtils.toDebugString(watchdogIntent));
            cancelRepeatingAlarm(context, watchdogIntent);
        }
    }

    /**
     * goAsync() keeps the broadcast alive past onReceive() until finish() is called from the
     * update callback. A second goAsync() in the same broadcast returns null. So when
     * super.onReceive() has already dispatched to onUpdate() or onAppWidgetOptionsChanged(), the
     * later call from onReceive() stops here and the widgets are not rendered twice.
     */
    private void processBroadcast(final Context context, int[] appWidgetIds)
    {
        final BroadcastReceiver.PendingResult pendingResult = goAsync();
        if (pendingResult == null)
            return;

        // A null id list means every widget of every registered component.
        if (appWidgetIds == null)
            appWidgetIds = getAllWidgetIds(context);

        log.debug("processBroadcast() start, pendingResult: " + pendingResult);

        // With no widgets the minute timer is cancelled so it stops firing, and the broadcast is
        // finished right away.
        if ((appWidgetIds == null) || (appWidgetIds.length == 0))
        {
            cancelUpdate(context);
            log.debug("processBroadcast() done w/ no widgets, pendingResult: " + pendingResult);
            pendingResult.finish();
            return;
        }

        // The next minute is scheduled before rendering starts, so the timer chain does not depend
        // on the renders reporting back.
        rescheduleUpdate(context);

        updateWidgets(context, appWidgetIds, new Runnable()
        {
            @Override
            public void run()
            {
                log.debug("processBroadcast() done, pendingResult: " + pendingResult);
                pendingResult.finish();
            }
        });
    }

    /**
     * One shared Date is passed to every widget so all of them show the same moment. The counter
     * in subCallback fires callback after the last widget reports; with three ids, that is after
     * the third call. An empty array runs callback at once, because no widget would ever decrement
     * the counter.
     */
    private static void updateWidgets(final Context context, int[] appWidgetIds, final Runnable callback)
    {
        if (appWidgetIds.length == 0)
        {
            callback.run();
            return;
        }

        final Date date = new Date();

        log.debug("Starting update for " + appWidgetIds.length + " widgets");

        final Runnable subCallback = new Runnable()
        {
            int remaining = appWidgetIds.length;

            @Override
            public void run()
            {
                log.debug("Done widget update, remaining " + (remaining - 1));
                if (--remaining == 0)
                {
                    log.debug("Done widget update for all the widgets");
                    callback.run();
                }
            }
        };


        for (int appWidgetId : appWidgetIds)
        {
            updateWidgetInternal(context, appWidgetId, date, subCallback);
        }
    }

    /**
     * Reads appVersion from the "main" store when no store is given. A stored 0, which is also the
     * default when the key is absent, returns false unless doZeroUpgrade is set. With zeroIsLegacy
     * the value is divided by 1000 first: 199999 gives 199 and needs an upgrade, while 200000
     * gives 200 and does not. Otherwise anything below 200076 needs one.
     */
    public static boolean needsUpgrade(final Context context, PreferenceStore cfg, final boolean zeroIsLegacy, final boolean doZeroUpgrade)
    {
        if (cfg == null)
            cfg = new PreferenceStore(context, "main");

        int versionCode = cfg.getPreferences().getInt("appVersion", 0);
        if ((!doZeroUpgrade) && (versionCode == 0))
            return false;

        if (zeroIsLegacy)
            return  ((versionCode / 1000) < 200);

        return (versionCode < 200076);
    }

    /**
     * Same table as mapLegacyColorIndex() without indices 5 to 8, which return -1 here.
     */
    public static int mapLegacyFontIndex(final int fontIndex)
    {
        // For example, 3 maps to 6 and 9 maps to 3, as in the colour table; indices 0 and 14
        // return -1.
        switch (fontIndex)
        {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 6;
            case 4:
                return 10;
            case 9:
                return 3;
            case 10:
                return 4;
            case 11:
                return 5;
            case 12:
                return 7;
            case 13:
                return 9;
        }

        return -1;
    }

    /**
     * Every path must call callback exactly once. The early returns report (null, null), and the
     * loader's render() is expected to report on success. A negative styleId means the widget's
     * own configured style; an explicit id sets forPreview, which is passed on to
     * hasFeatures() and render().
     */
    private static void buildRemoteViews(Context context, int widgetId, int styleId, final boolean directUpdate, final boolean noScaling, ClockWidgetSettings config, Date date,
                          WidgetRenderer.RenderCallback callback)
    {
        try
        {
            DebugLog.trace("CLOCK:" + widgetId + "/" + styleId + "/" + directUpdate);

            boolean hasWeather = false;
            boolean compact = true;
            boolean forPreview = false;

            if (styleId < 0)
                styleId = config.getStyleId();
            else
                forPreview = true;

            final WidgetStyle style = config.findStyle(styleId);
            if (style == null)
            {
                log.error("No style for widget " +  widgetId);
                callback.onRendered(context, null, null);
                return;
            }

            // Feature 2 selects the weather layout and clears compact. Failing that, feature 1
            // keeps the compact layout, and a style with neither gets the layout at index 0.
            if (config.hasFeatures(style, 2L, forPreview))
            {
                hasWeather = true;
                compact = false;
            }
            else if (!config.hasFeatures(style, 1L, forPreview))
                compact = false;

            int layoutId = pickLayout(style, hasWeather, compact);
            // A layout id of 0 in the style is reported as an empty result, the same as a missing
            // style.
            if (layoutId == 0)
            {
                log.error("No layout for widget " +  widgetId);
                callback.onRendered(context, null, null);
                return;
            }

            // Style resources are loaded before the loader renders into the fresh RemoteViews
            // built from this package's layout.
            style.loadOnce(context);
            DebugLog.checkpoint("style.initializeIfNeeded()");

            RemoteViewsHost host = new RemoteViewsHost(new RemoteViews(context.getPackageName(), layoutId));
            style.loader.render(context, style, config, host, forPreview, directUpdate, noScaling, date, callback);
        }
        catch (final Throwable e)
        {
            log.exception("getRemoteViews()", e);
            callback.onRendered(context, null, null);
            return;
        }
    }

    /**
     * Enabling arms the watchdog and then the minute timer; disabling cancels them in the reverse
     * order.
     */
    private static void setComponentsEnabled(final Context context, boolean state)
    {
        log.debug("enableComponents(" + state + ")");

        if (state)
        {
            setWatchdogEnabled(context, true);
            scheduleUpdate(context);
        }
        else
        {
            cancelUpdate(context);
            setWatchdogEnabled(context, false);
        }
    }

    /**
     * Works in two passes. The first gathers each component's ids and sums their lengths, and the
     * second copies them into one exactly sized array in component order. For example, [3, 7] and
     * [9] become [3, 7, 9].
     */
    public static int[] getAllWidgetIds(final Context context)
    {
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        WidgetStore store = getStore(context);
        ComponentName[] widgetComponents = store.getWidgetComponents();

        int[][] idsPerComponent = new int[widgetComponents.length][];
        int totalLen = 0;
        int idx = 0;

        for (ComponentName componentName : widgetComponents)
        {
            idsPerComponent[idx] = appWidgetManager.getAppWidgetIds(componentName);
            totalLen += idsPerComponent[idx].length;
            ++idx;
        }

        int[] allWidgetIds = new int[totalLen];
        int idxTo = 0;
        for (int i = 0; i < idsPerComponent.length; i++)
        {
            System.arraycopy(idsPerComponent[i], 0, allWidgetIds, idxTo, idsPerComponent[i].length);
            idxTo += idsPerComponent[i].length;
        }

        return allWidgetIds;
    }

    /**
     * Rounds to the start of the next minute. At 10:15:42.300, adding one minute gives
     * 10:16:42.300, and zeroing seconds and milliseconds gives 10:16:00.000, so the redraw lands
     * when the displayed minute changes.
     */
    public static void scheduleUpdate(final Context context)
    {
        Calendar alarmTime = Calendar.getInstance();
        alarmTime.setTimeInMillis(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1));
        alarmTime.set(Calendar.SECOND, 0);
        alarmTime.set(Calendar.MILLISECOND, 0);

        final PendingIntent timerIntent = getTimerIntent(context);

        log.debug("Scheduling " + StringUtils.toDebugString(timerIntent) + " at " + StringUtils.toDebugString(alarmTime));
        Widget.scheduleAlarm(context, timerIntent, alarmTime, true);
    }

    /**
     * Uses the same time computation and alarm as scheduleUpdate(); only the log text differs.
     */
    public static void rescheduleUpdate(final Context context)
    {
        Calendar alarmTime = Calendar.getInstance();
        alarmTime.setTimeInMillis(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1));
        alarmTime.set(Calendar.SECOND, 0);
        alarmTime.set(Calendar.MILLISECOND, 0);

        final PendingIntent timerIntent = getTimerIntent(context);

        log.debug("Rescheduling " + StringUtils.toDebugString(timerIntent) + " at " + StringUtils.toDebugString(alarmTime));
        Widget.scheduleAlarm(context, timerIntent, alarmTime, true);
    }

    /**
     * Cancels by an equal PendingIntent from getTimerIntent(). The watchdog alarm is unaffected
     * because its action differs.
     */
    public static void cancelUpdate(final Context context)
    {
        final PendingIntent timerIntent = getTimerIntent(context);

        log.debug("Canceling " + StringUtils.toDebugString(timerIntent));
        Widget.cancelAlarm(context, timerIntent);
    }

    /**
     * Probes a fixed list of settings activities in order, reusing one Intent, and returns the
     * first that resolves on this device. Returns null when none resolves or a lookup throws.
     */
    public static Intent getAutoStartIntent(final Context context)
    {
        try
        {
            Intent intent = new Intent();

            intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            if (Utils.isIntentResolvable(context, intent))
                return intent;

            intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            if (Utils.isIntentResolvable(context, intent))
                return intent;

            intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            if (Utils.isIntentResolvable(context, intent))
                return intent;

            intent.setComponent(new ComponentName("com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListAct\u200c\u200bivity"));
            if (Utils.isIntentResolvable(context, intent))
                return intent;
        }
        catch (Exception e)
        {
            log.error("getSystemWhitelistIntent(): " + e.toString());
        }

        return null;
    }

    /**
     * Builds a notification that opens this app's launch activity, reusing a running instance
     * through CLEAR_TOP and SINGLE_TOP. On Android 8 and above the "default" channel is created
     * first if it is missing, since notifications there need a channel. Id 123 pairs with
     * cancelUpgradeNotification().
     */
    public static void showUpgradeNotification(final Context context)
    {
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.nordafen.miclock");

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default");
        builder.setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.upgradedNotificationTitle))
                .setContentText(context.getString(R.string.upgradedNotificationContent))
                .setContentIntent(pendingIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = manager.getNotificationChannel("default");
            if (channel == null)
            {
                channel = new NotificationChannel("default", context.getString(R.string.notificationChannelName), NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(context.getString(R.string.notificationChannelDescription));
                manager.createNotificationChannel(channel);
            }

            builder.setChannelId(channel.getId());
        }

        manager.notify(123, builder.build());
    }

    /**
     * Removes the notification posted under the same id by showUpgradeNotification().
     */
    public static void cancelUpgradeNotification(final Context context)
    {
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(123);
    }

    /**
     * Explicit broadcast back to this provider; onReceive() treats its action like any ordinary
     * broadcast and refreshes all widgets. It shares request code 1218 with the watchdog intent
     * but stays a distinct PendingIntent because the action differs.
     */
    private static PendingIntent getTimerIntent(final Context context)
    {
        final Intent intent = new Intent(context, ClockWidget.class);
        intent.setAction("com.nordafen.miwidgets.clock.ACTION_TIMER");
        return PendingIntent.getBroadcast(context, 1218, intent, 0);
    }

    /**
     * Its action is the one branch in onReceive() that re-arms the timer without redrawing.
     */
    private static PendingIntent getWatchdogIntent(final Context context)
    {
        final Intent intent = new Intent(context, ClockWidget.class);
        intent.setAction("com.nordafen.miwidgets.clock.ACTION_WATCHDOG");
        return PendingIntent.getBroadcast(context, 1218, intent, 0);
    }



    ///////////////////////////////////////////////////////////////////////////
    // AppWidgetProvider methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected WidgetSettings createWidgetState(final Context context, final int widgetId)
    {
        // Per-widget settings for the base class, of the same type that updateWidgetInternal()
        // builds for rendering.
        return new ClockWidgetSettings(context, widgetId, "");
    }

    /**
     * Option changes such as a resize redraw only this widget through processBroadcast().
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions)
    {
        log.debug("onAppWidgetOptionsChanged(" + appWidgetId + ")");
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        int[] widgetIds = {appWidgetId};
        processBroadcast(context, widgetIds);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds)
    {
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Runs when the last instance of the provider is removed; both alarms are stopped.
     */
    @Override
    public void onDisabled(Context context)
    {
        super.onDisabled(context);

        log.debug("onDisabled()");
        setComponentsEnabled(context, false);
    }

    /**
     * Runs when the first instance is added; starts the watchdog and the minute timer.
     */
    @Override
    public void onEnabled(Context context)
    {
        super.onEnabled(context);

        log.debug("onEnabled()");
        setComponentsEnabled(context, true);
    }

    /**
     * super.onReceive() runs first so AppWidgetProvider dispatches its standard actions, which may
     * already claim the broadcast through processBroadcast().
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        log.debug("onReceive(" + StringUtils.toDebugString(intent) + ")");

        super.onReceive(context, intent);

        if (intent != null)
        {
            String action = intent.getAction();

            if ("com.nordafen.miwidgets.clock.ACTION_WATCHDOG".equals(action))
            {
                scheduleUpdate(context);
            }
            else
            {
                // After an app update, the upgrade notification is shown when the stored version
                // calls for one, with a stored 0 also counted.
                if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)
                        && (needsUpgrade(context, null, true, true)))
                        showUpgradeNotification(context);

                // After an app update or a boot, the watchdog is set to match whether any widget
                // exists, since alarms do not survive a reboot.
                if ((Intent.ACTION_MY_PACKAGE_REPLACED.equals(action))
                    || (Intent.ACTION_BOOT_COMPLETED.equals(action)))
                {
                    int[] allWidgetIds = getAllWidgetIds(context);
                    setWatchdogEnabled(context, (allWidgetIds != null) && (allWidgetIds.length > 0));
                }

                // ACTION_UPDATE carries its own id list in EXTRA_APPWIDGET_IDS; any other action,
                // including the timer's, refreshes every widget.
                if ("com.nordafen.miwidgets.ACTION_UPDATE".equals(action))
                    processBroadcast(context, intent.getExtras().getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS));
                else
                    processBroadcast(context, null);
            }
        }
        else
        {
            // A null intent is still treated as a refresh of every widget.
            log.warn("onReceive() with null intent");
            processBroadcast(context, null);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        log.debug("onUpdate(" + Arrays.toString(appWidgetIds) + ")");
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // The system-given ids are redrawn; the later processBroadcast() call in onReceive() then
        // finds the broadcast already claimed.
        processBroadcast(context, appWidgetIds);
    }

}
