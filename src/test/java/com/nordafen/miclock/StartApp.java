package com.nordafen.miclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordafen.miwidgets.clock.ClockWidgetBitmapContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * Starts the app here, as a phone's launcher would: it places one widget of each provider
 * through the AppWidgetManager, opens the launcher activity and writes what the screen and each
 * widget show to target/start (a text file and a PNG each). Run it with the command in README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
public class StartApp {
    static final String[] PROVIDERS = {"MiClock2x1", "MiClock2x2", "MiClock3x1", "MiClock3x2", "MiClock3x3",
            "MiClock4x1", "MiClock", "MiClock4x3", "MiClock4x4"};
    final File out = new File("target/start");

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        out.mkdirs();
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(ClockWidgetBitmapContentProvider.class, "com.nordafen.miclock");
        AppTest.installFontProvider(context);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = new int[PROVIDERS.length];
        for (int i = 0; i < PROVIDERS.length; i++) {
            Class<?> provider = Class.forName("com.nordafen.miclock." + PROVIDERS[i]);
            ids[i] = shadowOf(manager).createWidget((Class<? extends AppWidgetProvider>) provider, R.layout.widget_image);
            context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .setComponent(new ComponentName(context, provider))
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{ids[i]}));
        }
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        AppTest.settle(10000);
        View screen = activity.getWindow().getDecorView();
        write("screen", screen, screen.getWidth(), screen.getHeight());
        for (int i = 0; i < PROVIDERS.length; i++) {
            write(PROVIDERS[i], shadowOf(manager).getViewFor(ids[i]), 720, 480);
        }
        System.out.println("Wrote the screen and " + PROVIDERS.length + " widgets to " + out.getAbsolutePath());
    }

    void write(String name, View view, int width, int height) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(out, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        try (PrintWriter text = new PrintWriter(new File(out, name + ".txt"), "UTF-8")) {
            describe(view, "", text);
        }
    }

    static void describe(View view, String indent, PrintWriter text) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String shown = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        text.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + shown
                + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent + "  ", text);
            }
        }
    }
}
