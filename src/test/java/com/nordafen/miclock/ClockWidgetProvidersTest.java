package com.nordafen.miclock;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class ClockWidgetProvidersTest {
    static final Class<?>[] PROVIDERS = {MiClock2x1.class, MiClock2x2.class, MiClock3x1.class, MiClock3x2.class,
            MiClock3x3.class, MiClock4x1.class, MiClock.class, MiClock4x3.class, MiClock4x4.class};

    private final Context context = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(context);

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

    /** Runs the main looper until the widget shows a view with the id, while rendering runs on its own thread. */
    View awaitView(int widgetId, int viewId) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View view = shadowOf(manager).getViewFor(widgetId);
            View found = view == null ? null : view.findViewById(viewId);
            if (found instanceof ImageView && ((ImageView) found).getDrawable() != null) {
                return found;
            }
            Thread.sleep(10);
        }
        return null;
    }

    /** The default style draws its clock font, so the clock arrives as one bitmap. */
    @Test
    public void eachProviderShowsItsClockAfterAnUpdate() throws Exception {
        for (Class<?> provider : PROVIDERS) {
            int id = placeAndUpdate(provider);
            ImageView clock = (ImageView) awaitView(id, R.id.asImage);
            assertNotNull(provider.getSimpleName() + " shows no clock", clock);
            assertTrue(((BitmapDrawable) clock.getDrawable()).getBitmap().getWidth() > 0);
        }
    }
}
