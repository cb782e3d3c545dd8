package com.nordafen.miwidgets.render;

import com.nordafen.miwidgets.widgets.WidgetRenderer;

/**
 * Supplies the text describing a render context.
 */
public interface TextProvider {
    public CharSequence describe(WidgetRenderer.RenderContext c);
}
