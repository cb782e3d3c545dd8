/*
 * Drives the clock widget providers through Robolectric's widget manager, alarm manager and
 * broadcast delivery. The tests cover the first draw for each size, bitmaps served through
 * WidgetBitmapContentProvider, minute-timer redraws, and watchdog alarms on boot, enable and
 * disable. They also cover taps, option changes, the package-replaced notice and text styles kept
 * as views. The shared AppTest helpers place, configure and await widgets.
 * WidgetBitmapContentProvider.maxBitmapBytes is static and shared by every test, so
 * restoreInlineLimit puts it back after each one.
 */
package com.nordafen.miclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.appwidget.AppWidgetManager;
import org.robolectric.RuntimeEnvironment;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;

import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;


import com.nordafen.miwidgets.clock.ClockWidget;
import com.nordafen.miwidgets.widgets.WidgetBitmapContentProvider;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;



@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockWidgetProvidersTest extends AppTest {
    static final Class<?>[] PROVIDERS = {MiClock2x1.class, MiClock2x2.class, MiClock3x1.class, MiClock3x2.class,
            MiClock3x3.class, MiClock4x1.class, MiClock.class, MiClock4x3.class, MiClock4x4.class};

    @After
    public void restoreInlineLimit() {
        // Restores 512 KiB. A test that set it to 0 would otherwise push the bitmaps of every
        // later test through files.
        WidgetBitmapContentProvider.maxBitmapBytes = 512 * 1024;
    }

    /** The default style draws its clock font, so the clock arrives as one bitmap. */
    @Test
    public void eachProviderShowsItsClockAfterAnUpdate() throws Exception {
        for (Class<?> provider : PROVIDERS) {
            // Each size must deliver a non-empty clock bitmap in the asImage view.
            int id = placeAndUpdate(provider);
            ImageView clock = (ImageView) awaitView(id, R.id.asImage);
            assertNotNull(provider.getSimpleName() + " shows no clock", clock);
            assertTrue(((BitmapDrawable) clock.getDrawable()).getBitmap().getWidth() > 0);
        }
    }

    @Test
    public void aBitmapTooLargeToTravelInlineIsServedByTheProvider() throws Exception {
        // With a limit of 0, any bitmap is too large to send inline, so the clock is written to
        // the file named "CLOCK.1." plus the widget id.
        WidgetBitmapContentProvider.maxBitmapBytes = 0;
        int id = placeAndUpdate(MiClock.class);
        runUntil(() -> WidgetBitmapContentProvider.fileFor("CLOCK.1." + id).exists());
        letTheRenderThreadFinish(); // an update may redraw more than once: let each redraw finish writing the file
        Uri uri = WidgetBitmapContentProvider.getUriForName(context, "CLOCK.1." + id, null);
        // The served URI must carry the app package as its authority, and its stream must decode
        // to a non-empty bitmap.
        assertEquals("com.nordafen.miclock", uri.getAuthority());
        Bitmap served = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri));
        assertTrue(served.getWidth() > 0 && served.getHeight() > 0);
    }

    /** Served icons are kept as files by their key: another icon scale is drawn anew, not served from the old file. */
    @Test
    public void aServedAlarmIconIsDrawnAgainAtANewScale() throws Exception {
        WidgetBitmapContentProvider.maxBitmapBytes = 0;
        // An alarm one day ahead (86400000 ms) makes the next-alarm icon show. Style 401 places
        // that icon in its own image view.
        setNextAlarm(System.currentTimeMillis() + 86400000L);
        int id = shadowOf(manager).createWidget(MiClock4x4.class, R.layout.widget_image);
        configured(id).putInt("styleId", 401).commit();
        ClockWidget.updateWidget(context, id);
        awaitView(id, R.id.nextAlarmIcon);
        // The width at scale 1 is the baseline. After the scale is stored as 2, the redraw runs
        // asynchronously, so runUntil polls until the icon is wider.
        int width = iconWidth(id);
        letTheRenderThreadFinish();

        configured(id).putFloat("nextAlarmIconScale", 2).commit();
        ClockWidget.updateWidget(context, id);
        runUntil(() -> iconWidth(id) > width);
        assertTrue(iconWidth(id) + " after " + width, iconWidth(id) > width);
    }

    /**
     * Returns -1 while no icon is shown, so a poll against a positive baseline keeps waiting.
     */
    int iconWidth(int id) {
        View icon = shownImage(id, R.id.nextAlarmIcon);
        return icon == null ? -1 : ((ImageView) icon).getDrawable().getIntrinsicWidth();
    }

    @Test
    public void aStoredFontNameThatDoesNotParseStillLetsTheClockDraw() throws Exception {
        int id = shadowOf(manager).createWidget(MiClock4x4.class, R.layout.widget_image);
        // "x" is not a parseable font name. The update must still build the time view rather than
        // fail.
        configured(id).putString("font1", "x").commit();
        ClockWidget.updateWidget(context, id);
        runUntil(() -> shadowOf(manager).getViewFor(id).findViewById(R.id.time) != null);
        assertNotNull(shadowOf(manager).getViewFor(id).findViewById(R.id.time));
    }

    @Test
    public void theMinuteTimerIsArmedAndRedrawsOnItsAlarm() throws Exception {
        int id = placeAndUpdate(MiClock4x4.class);
        assertNotNull(awaitView(id, R.id.asImage));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        assertNotNull(next);
        // The trigger falls on a whole minute in the future. For example, at 14:07:23 the next
        // alarm is at 14:08:00, and 14:08:00 % 60000 is 0.
        assertEquals(0, next.getTriggerAtMs() % 60000);
        assertTrue(next.getTriggerAtMs() > System.currentTimeMillis());

        // Clearing the shown image means awaitView can only succeed once the ACTION_TIMER
        // broadcast has redrawn the clock.
        forgetShownImage(id);
        context.sendBroadcast(new Intent("com.nordafen.miwidgets.clock.ACTION_TIMER")
                .setComponent(new ComponentName(context, ClockWidget.class)));
        assertNotNull("the timer redraws the clock", awaitView(id, R.id.asImage));
    }

    @Test
    public void aReplacedPackageWithAnOlderStoredVersionPostsTheUpgradeNotice() {
        // The stored appVersion is older than the installed one, so the replaced-package broadcast
        // posts notification 123. Launching ClockMainActivity later must cancel it.
        context.getSharedPreferences("main", Context.MODE_PRIVATE).edit().putInt("appVersion", 199000).commit();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        context.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED)
                .setComponent(new ComponentName(context, ClockWidget.class)));
        // The broadcast is handled on the main looper, and idle delivers it before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(notifications).getNotification(123));

        org.robolectric.Robolectric.buildActivity(com.nordafen.miwidgets.clock.ClockMainActivity.class).setup();
        assertNull("starting the app cancels it", shadowOf(notifications).getNotification(123));
    }

    @Test
    public void bootReArmsTheWatchdogWhileWidgetsExist() throws Exception {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int id = placeAndUpdate(MiClock2x2.class);
        assertNotNull(awaitView(id, R.id.asImage));
        // Every alarm is cancelled first, so any alarm found afterwards was armed by the boot
        // broadcast. The watchdog is the one repeating every 5 minutes (300000 ms).
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation);
        }
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)
                .setComponent(new ComponentName(context, ClockWidget.class)));
        shadowOf(Looper.getMainLooper()).idle();
        boolean watchdog = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            watchdog |= alarm.getIntervalMs() == 5 * 60 * 1000;
        }
        assertTrue(watchdog);
    }

    @Test
    public void aTapOpensTheAlarmsOnlyWhileClockOnClickIsSet() throws Exception {
        int id = placeAndUpdate(MiClock4x3.class);
        assertNotNull(awaitView(id, R.id.asImage));
        // By default a tap on root starts ACTION_SHOW_ALARMS. getNextStartedActivity consumes the
        // intent it returns, so after clockOnClick is false and the widget is redrawn, a second
        // tap must start nothing new.
        shadowOf(manager).getViewFor(id).findViewById(R.id.root).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, opened.getAction());

        configured(id).putBoolean("clockOnClick", false).commit();
        forgetShownImage(id);
        ClockWidget.updateWidget(context, id);
        assertNotNull(awaitView(id, R.id.asImage));
        shadowOf(manager).getViewFor(id).findViewById(R.id.root).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void enablingArmsTheWatchdogAndTimerDisablingCancelsThemAndTheWatchdogReArmsTheTimer() throws Exception {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent enabled = new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(new ComponentName(context, MiClock.class));
        context.sendBroadcast(enabled);
        shadowOf(Looper.getMainLooper()).idle();
        // Enabling with no widget placed arms only the watchdog, and disabling cancels everything.
        assertEquals("with no widget only the watchdog runs", 1, shadowOf(alarmManager).getScheduledAlarms().size());
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(new ComponentName(context, MiClock.class)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(alarmManager).getScheduledAlarms().isEmpty());

        assertNotNull(awaitView(placeAndUpdate(MiClock.class), R.id.asImage));
        context.sendBroadcast(enabled);
        shadowOf(Looper.getMainLooper()).idle();
        // With a widget placed, enabling arms two alarms: the repeating watchdog and the one-shot
        // timer with interval 0. The test cancels the timer, and the watchdog broadcast must arm
        // it again.
        assertEquals(2, shadowOf(alarmManager).getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (alarm.getIntervalMs() == 0) alarmManager.cancel(alarm.operation);
        }
        context.sendBroadcast(new Intent("com.nordafen.miwidgets.clock.ACTION_WATCHDOG").setComponent(new ComponentName(context, ClockWidget.class)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the watchdog re-arms the timer", 2, shadowOf(alarmManager).getScheduledAlarms().size());
    }

    @Test
    public void newOptionsForOneWidgetKeepItsSizeAndRedrawIt() throws Exception {
        int id = placeAndUpdate(MiClock3x2.class);
        assertNotNull(awaitView(id, R.id.asImage));
        forgetShownImage(id);
        Bundle options = new Bundle();
        // The new bounds must be stored in the widget's store under the "" prefix (maxWidth 250,
        // minHeight 110), and the widget must be drawn again.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 180);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 250);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 110);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 160);
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .setComponent(new ComponentName(context, MiClock3x2.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
        assertNotNull("redrawn", awaitView(id, R.id.asImage));
        assertEquals(250, store(id, "").getInt("maxWidth", 0));
        assertEquals(110, store(id, "").getInt("minHeight", 0));
    }

    /** The overlapped style keeps its texts as views: the placed widget shows them with their colours and shapes. */
    @Test
    public void aTextStyleArrivesAsViewsWithItsTextsColoursAndShapes() throws Exception {
        int id = shadowOf(manager).createWidget(MiClock4x4.class, R.layout.widget_image);
        // color3 colours the hours and color6 the day of week. Style 401 keeps them as text views
        // instead of folding them into one bitmap.
        configured(id).putInt("styleId", 401)
                .putInt("color3", 0xff00ff00).putInt("color6", 0xff0000ff).commit();
        ClockWidget.updateWidget(context, id);
        runUntil(() -> shadowOf(manager).getViewFor(id).findViewById(R.id.timeHours) != null);
        View widget = shadowOf(manager).getViewFor(id);
        TextView hours = widget.findViewById(R.id.timeHours);
        TextView dayOfWeek = widget.findViewById(R.id.dayOfWeek);
        // The update renders the current time, so the expected texts are formatted from now:
        // two-digit 12-hour hours and the lowercased full weekday.
        assertEquals(new java.text.SimpleDateFormat("hh").format(new java.util.Date()), hours.getText().toString());
        assertEquals(0xff00ff00, hours.getCurrentTextColor());
        assertEquals(new java.text.SimpleDateFormat("EEEE").format(new java.util.Date()).toLowerCase(), dayOfWeek.getText().toString());
        assertEquals(0xff0000ff, dayOfWeek.getCurrentTextColor());
        assertNotNull("the separator is drawn as a shape", ((ImageView) widget.findViewById(R.id.separator)).getDrawable());
    }
}
