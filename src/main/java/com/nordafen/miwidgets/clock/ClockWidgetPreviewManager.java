/*
 * Keeps clock previews current by listening for time broadcasts. create builds a filter for time
 * set, time-zone change and the per-minute tick. resume registers a receiver that calls refreshAll
 * on each of these, and pause unregisters it and clears the field. Calls must alternate resume
 * then pause: the assertions expect no receiver on resume and one on pause. Each preview gets a
 * ClockWidgetSettings host built from the widget id and this manager's name.
 */
package com.nordafen.miwidgets.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;

import com.nordafen.miwidgets.widgets.WidgetPreview;
import com.nordafen.miwidgets.widgets.WidgetPreviewManager;
import com.nordafen.miwidgets.widgets.WidgetSettings;
import com.nordafen.util.StringUtils;
import com.nordafen.util.log.Logger;

import junit.framework.Assert;

public class ClockWidgetPreviewManager extends WidgetPreviewManager {

    private static final Logger LOG = new Logger("ClockWidgetPreviewManager");

    /**
     * Non-null only between resume and pause, and it is also the guard that keeps the receiver
     * from being registered twice or unregistered when absent.
     */
    private BroadcastReceiver timeReceiver = null;
    private IntentFilter intentFilter = null;

    public ClockWidgetPreviewManager(String name) {
        super(name);
    }

    @Override
    protected WidgetPreview createPreview(Context context, int widgetId, ViewGroup container, int styleId, int previewFlags) {
        ClockWidgetSettings widgetSettings = (ClockWidgetSettings) createHost(context, widgetId);
        return new ClockWidgetPreview(widgetSettings, container, styleId, previewFlags);
    }

    @Override
    protected WidgetSettings createHost(Context context, int widgetId) {
        return new ClockWidgetSettings(context, widgetId, name);
    }


    @Override
    public void destroy() {
        LOG.debug("onDestroy() " + timeReceiver);
        intentFilter = null;
        super.destroy();
    }

    /**
     * The filter is built here, so create must run before resume registers the receiver.
     */
    @Override
    public void create(Context context) {
        LOG.debug("onCreate()");
        super.create(context);

        // TIME_TICK arrives once a minute, while TIME_SET and TIMEZONE_CHANGED cover jumps that
        // the tick alone would not show until the next minute.
        intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.TIME_SET");
        intentFilter.addAction("android.intent.action.TIMEZONE_CHANGED");
        intentFilter.addAction("android.intent.action.TIME_TICK");
    }

    @Override
    public void resume() {
        // Fails when resume runs twice without a pause between them; the null check below still
        // skips a second registration.
        Assert.assertEquals(timeReceiver, null);

        if (timeReceiver == null) {
            timeReceiver  = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    LOG.debug("ClockWidgetPreviewManager updating previews for " + StringUtils.toDebugString(intent));
                    // All three actions lead to the same full refresh; the intent is only logged.
                    refreshAll();
                }
            };
            LOG.debug("Registering receiver " + timeReceiver + " on " + context);
            context.registerReceiver(timeReceiver, intentFilter);
        }

        super.resume();
    }


    @Override
    public void pause() {
        Assert.assertNotSame(timeReceiver, null);
        if (timeReceiver != null) {
            LOG.debug("Unregistering receiver " + timeReceiver + " from " + context);
            context.unregisterReceiver(timeReceiver);
            // Clearing the field lets the next resume register a fresh receiver.
            timeReceiver = null;
        }

        super.pause();
    }
}
