/*
 * Renders what a first start of the app shows: each widget provider gets one widget, the launcher
 * activity is started, and after the app settles the screen and each widget are drawn to a PNG,
 * with a text outline of the view tree beside each one. write forces a view to a fixed size before
 * drawing it, and describe walks the tree depth first, indenting each level by two more spaces.
 */
package com.nordafen.miclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
public class StartApp extends AppTest {
    final File out = new File("target/start");

    @Test
    public void start() throws Exception {
        out.mkdirs();
        Class<?>[] providers = ClockWidgetProvidersTest.PROVIDERS;
        int[] ids = new int[providers.length];
        for (int i = 0; i < providers.length; i++) {
            ids[i] = placeAndUpdate(providers[i]);
        }
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        settle(10000);
        View screen = activity.getWindow().getDecorView();
        write("screen", screen, screen.getWidth(), screen.getHeight());
        for (int i = 0; i < providers.length; i++) {
            // Widget views come from the shadowed AppWidgetManager and are drawn at a fixed 720 by
            // 480 pixels, while the screen keeps the size its window was laid out at.
            write(providers[i].getSimpleName(), shadowOf(manager).getViewFor(ids[i]), 720, 480);
        }
        System.out.println("Wrote the screen and " + providers.length + " widgets to " + out.getAbsolutePath());
    }

    void write(String name, View view, int width, int height) throws Exception {
        // Both measure specs are EXACTLY, so the view takes the given size whatever its layout
        // parameters ask for; layout then places it at the origin.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(out, name + ".png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        try (PrintWriter text = new PrintWriter(new File(out, name + ".txt"), "UTF-8")) {
            describe(view, "", text);
        }
    }

    static void describe(View view, String indent, PrintWriter text) {
        // An invisible or gone view is left out together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only positive ids are looked up, so View.NO_ID, which is -1, gets no name.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String shown = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // A line reads like TextView #label "Hi" 120x40: the class, the id if there is one, the
        // text of a TextView, and then the laid-out size.
        text.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + shown
                + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent + "  ", text);
            }
        }
    }
}
