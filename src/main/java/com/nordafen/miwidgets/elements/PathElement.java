/*
 * Draws a Path into a bitmap for its views. In pass 0 it sets visibility from the condition flag,
 * configures its PathBitmapProvider with name, stroke width, color, style, opacity and a scale
 * from the context, and then hands the provider and viewIds to the context's bitmap collector
 * instead of setting bitmaps itself.
 */
package com.nordafen.miwidgets.elements;

import android.graphics.Paint;
import android.graphics.Path;

import com.nordafen.miwidgets.render.PathBitmapProvider;
import com.nordafen.miwidgets.widgets.WidgetRenderer;
import com.nordafen.util.DebugLog;
import com.nordafen.util.log.Logger;

/**
 * Widget element drawing a path
 */
public class PathElement extends BaseElement {

    private static final Logger  log = new Logger("WidgetPathElement");

    public final int       colorAttr;
    public final int       widthAttr;
    public final Path      path;
    public final String    name;
    public final float     strokeWidth;
    public final Paint.Style style;
    public final float     opacity;

    /**
     * One provider per element, built from path in the constructor and reconfigured on every pass
     * 0.
     */
    protected PathBitmapProvider renderer;

    public PathElement(long conditionId, int[] viewIds, int[] visibilityTriples, int colorAttr, int widthAttr, Path path, String name, float strokeWidth, Paint.Style style, float opacity){
        super(conditionId, viewIds, visibilityTriples);

        this.colorAttr = colorAttr;
        this.widthAttr = widthAttr;
        this.path = path;
        this.name = name;
        this.strokeWidth = strokeWidth;
        this.style = style;
        this.opacity = opacity;

        renderer = new PathBitmapProvider(path);
    }

    @Override
    public void render(WidgetRenderer.RenderContext ctx, int pass){
        if (pass == 0) {
        boolean rv = matches(ctx);

        applyVisibility(ctx, rv);

        // draw receives the match result but configures the provider the same way in both cases,
        // so only visibility differs.
        draw(ctx, rv);

        // collect bitmap updates
        ctx.getBitmapCollector(true).addFromCache(ctx.views.remoteViews, renderer, viewIds, null);

        DebugLog.debug("WidgetPathElement.render()");
    }
    }

    /**
     * colorAttr and widthAttr are indices resolved through the context on each call, so changed
     * context values show on the next render.
     */
    protected void draw(WidgetRenderer.RenderContext ctx, boolean visible){
        renderer.configure(name, strokeWidth, ctx.colorAt(colorAttr), style, opacity, ctx.scaleAt(widthAttr));
    }
}
