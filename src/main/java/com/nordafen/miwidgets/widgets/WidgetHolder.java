/*
 * Ties one widget's ids, style and preview flags to a WidgetPreviewManager and creates at most one
 * preview at a time through it. attach builds the preview and registers it with the manager, and
 * detach unregisters it and drops it. Subclasses supply the settings fragment.
 */
package com.nordafen.miwidgets.widgets;

import android.content.Context;
import android.view.ViewGroup;

import com.nordafen.miwidgets.BaseActivity;

import java.util.Collection;

public abstract class WidgetHolder {

    public interface WidgetListener {
        public void onLoaded(Context context, Collection<WidgetHolder> widgetHolders);
    }

    public final Widget.WidgetType widgetInfo;
    public final int widgetId;
    public final int styleId;
    public final int previewFlags;
    protected WidgetPreview preview;
    public final WidgetPreviewManager manager;

    public WidgetHolder(final Widget.WidgetType type, final int widgetId, final int styleId, final int previewFlags, final WidgetPreviewManager manager) {
        this.widgetInfo = type;
        this.widgetId = widgetId;
        this.styleId = styleId;
        this.previewFlags = previewFlags;
        this.manager = manager;
    }

    public abstract WidgetSettingsFragment createSettingsFragment(BaseActivity activity);

    /**
     * A second attach while a preview exists does nothing, even with a different container.
     * addPreview brings the new preview up to the manager's current lifecycle state.
     */
    public void attach(final ViewGroup container) {
        if (preview == null) {
            preview = manager.createPreview(container.getContext(), widgetId, container, styleId, previewFlags);
            manager.addPreview(preview);
        }
    }

    public boolean isAttached() {
        return preview != null;
    }

    public WidgetPreview getPreview() {
        return preview;
    }

    /**
     * removePreview runs the preview's teardown callbacks. Clearing the field lets the next attach
     * build a fresh preview.
     */
    public void detach() {
        if (preview != null) {
            manager.removePreview(preview);
            preview = null;
        }
    }
}
