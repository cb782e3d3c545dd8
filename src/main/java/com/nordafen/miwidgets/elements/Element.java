/*
 * Contract for widget parts written into a render context in numbered passes.
 */
package com.nordafen.miwidgets.elements;

import com.nordafen.miwidgets.widgets.WidgetRenderer;

public interface Element {
    void render(WidgetRenderer.RenderContext ctx, int pass);
}
