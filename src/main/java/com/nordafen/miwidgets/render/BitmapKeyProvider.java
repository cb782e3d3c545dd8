package com.nordafen.miwidgets.render;

import android.graphics.Bitmap;

import com.nordafen.miwidgets.widgets.WidgetRenderer;

/**
 * Pairs rendering a bitmap for a context with a string key naming that bitmap's inputs.
 */
public interface BitmapKeyProvider {
   	public Bitmap render(WidgetRenderer.RenderContext c);

    public String cacheKey(WidgetRenderer.RenderContext c);
}
