package com.nordafen.miwidgets.clock;

import android.content.Context;

import com.nordafen.miwidgets.widgets.WidgetHolder;

import java.util.Collection;

/**
 * Adds one entry for every clock widget currently placed. All entries share this factory's preview
 * flags and preview manager.
 */
public class ClockWidgetFactory implements WidgetHolder.WidgetListener {

    public final ClockWidgetPreviewManager previewManager;
    public final int previewFlags;

    public ClockWidgetFactory(ClockWidgetPreviewManager previewManager, int previewFlags) {
        this.previewManager = previewManager;
        this.previewFlags = previewFlags;
    }

    /**
     * Previews hand their result back through the main thread's looper, so binding one never
     * blocks the main thread.
     */
    public static boolean runPreviewsOnMainThread() {
        return true;
    }

    /**
     * Appends to the given collection without checking for entries that are already there.
     */
    @Override
    public void onLoaded(Context context, Collection<WidgetHolder> widgets) {
        for (int id : ClockWidget.getAllWidgetIds(context)) {
            widgets.add(new ClockWidgetEntry(id, -1, previewFlags, previewManager));
        }
    }
}
