package com.nordafen.miclock;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.nordafen.miwidgets.clock.ClockWidgetBitmapContentProvider;
import com.nordafen.util.Utils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** What every test of the app needs: the host's side of placing widgets, and a looper to wait on. */
abstract class AppTest {
    final Context context = RuntimeEnvironment.getApplication();
    final AppWidgetManager manager = AppWidgetManager.getInstance(context);

    /** Places a widget of the provider, as a launcher does, and sends it APPWIDGET_UPDATE. */
    @SuppressWarnings("unchecked")
    int placeAndUpdate(Class<?> provider) {
        int id = shadowOf(manager).createWidget((Class<? extends AppWidgetProvider>) provider, R.layout.widget_image);
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(context, provider))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id});
        context.sendBroadcast(update);
        return id;
    }

    /** Runs the main looper, for five seconds at most, until done holds; rendering runs on its own thread. */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Lets the main looper and the render thread run for the given time. */
    static void settle(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Lays the view out at the width, as tall as its content wants. */
    static <V extends View> V laidOut(V view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, width, view.getMeasuredHeight());
        return view;
    }

    /** Taps the preference's row, as a user does, and returns the dialog it opens. */
    static android.support.v4.app.DialogFragment openDialog(android.support.v7.preference.PreferenceFragmentCompat page,
                                                             String key) throws InterruptedException {
        page.findPreference(key).performClick();
        settle(200);
        for (android.support.v4.app.Fragment f : page.getFragmentManager().getFragments()) {
            if (f instanceof android.support.v7.preference.PreferenceDialogFragmentCompat
                    && ((android.support.v4.app.DialogFragment) f).getDialog().isShowing()) {
                return (android.support.v4.app.DialogFragment) f;
            }
        }
        throw new AssertionError("no dialog for " + key);
    }

    /** The image view with the id once the widget shows a picture in it, else null. */
    View awaitView(int widgetId, int viewId) throws InterruptedException {
        runUntil(() -> shownImage(widgetId, viewId) != null);
        return shownImage(widgetId, viewId);
    }

    View shownImage(int widgetId, int viewId) {
        View view = shadowOf(manager).getViewFor(widgetId);
        View found = view == null ? null : view.findViewById(viewId);
        return found instanceof ImageView && ((ImageView) found).getDrawable() != null ? found : null;
    }

    /**
     * Robolectric quits every looper but the main one after a test: the app's render thread starts
     * anew. The system creates the bitmap provider before the app runs.
     */
    @Before
    public void startRenderThreadAnew() throws Exception {
        for (String name : new String[]{"backgroundThread", "backgroundHandler", "mainHandler"}) {
            Field field = Utils.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Robolectric.setupContentProvider(ClockWidgetBitmapContentProvider.class, "com.nordafen.miclock");
        // The app targets SDK 28, where clear() calls no preference listener with a null key;
        // SDK 35 turns that change on for every target unless told otherwise.
        android.compat.Compatibility.setBehaviorChangeDelegate(new android.compat.Compatibility.BehaviorChangeDelegate() {
            @Override
            public boolean isChangeEnabled(long changeId) {
                return changeId != 119147584L;
            }
        });
    }

}
