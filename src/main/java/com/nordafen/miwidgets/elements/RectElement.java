/*
 * Renders a solid-color rectangle bitmap into its views during pass 0. The size comes from either
 * fixed width and height or a Sizer asked on each render, and is then optionally scaled by the
 * context value at dimensionAttr. The configured provider's bitmap is either set on the views at
 * once when the context asks for a direct update, or left to the bitmap collector.
 */
package com.nordafen.miwidgets.elements;

import android.graphics.Bitmap;

import com.nordafen.miwidgets.render.RectBitmapProvider;
import com.nordafen.miwidgets.widgets.WidgetRenderer;
import com.nordafen.util.DebugLog;

/**
 * Element describing simple colored rectangles
 */
public class RectElement extends BaseElement {

    /**
     * Lets the size follow the render context; used by the second constructor, which sets width
     * and height to -1.
     */
    public interface Sizer {
        float getWidth(WidgetRenderer.RenderContext ctx);
        float getHeight(WidgetRenderer.RenderContext ctx);
    }

    public final int       colorAttr;
    public final Sizer     sizer;
    public final float     width;
    public final float     height;
    public final int       scaleFlags;
    public final int       dimensionAttr;

    private RectBitmapProvider renderer= new RectBitmapProvider();

    public RectElement(long conditionId, int[] viewIds, int[]  visibilityTriples, int colorAttributeIdx, int dimIdx, int scaleFlags, float width, float height){
        super(conditionId, viewIds, visibilityTriples);

        this.colorAttr = colorAttributeIdx;
        this.dimensionAttr = dimIdx;
        this.width = width;
        this.height = height;
        this.scaleFlags = scaleFlags;
        this.sizer = null;
    }

    public RectElement(long conditionId, int[] viewIds, int[]  visibilityTriples, int colorAttributeIdx, int dimIdx, int scaleFlags, Sizer sizer){
        super(conditionId, viewIds, visibilityTriples);

        this.colorAttr = colorAttributeIdx;
        this.dimensionAttr = dimIdx;
        // -1 is never read here, because render uses sizer whenever it is non-null.
        this.width = -1;
        this.height = -1;
        this.scaleFlags = scaleFlags;
        this.sizer = sizer;
    }

    @Override
    public void render(WidgetRenderer.RenderContext ctx, int pass){
        if (pass == 0) {
        applyVisibility(ctx, matches(ctx));

        float w, h;
        if (sizer != null){
            w = sizer.getWidth(ctx);
            h = sizer.getHeight(ctx);
        }
        else {
            w = width;
            h = height;
        }

        float scale = ctx.scaleAt(dimensionAttr);

        // bit 0x01 scales the width, bit 0x02 the height
        if ((scaleFlags & 0x01) != 0){
            w *= scale;
        }
        if ((scaleFlags & 0x02) != 0){
            h *= scale;
        }

        renderer.configure("RECT", w, h, ctx.colorAt(colorAttr));

        // With a direct update the bitmap is rendered now and the same instance is set on every
        // view; otherwise rendering is deferred through the collector, as in PathElement.
        if (ctx.directUpdate) {
            Bitmap bmp = renderer.render(ctx);
            for (int viewId : viewIds) {
                ctx.views.remoteViews.setImageViewBitmap(viewId, bmp);
            }
        } else {
            // collect bitmap updates
            ctx.getBitmapCollector(true).addFromCache(ctx.views.remoteViews, renderer, viewIds, null);
        }

        DebugLog.debug("WidgetRectElement.render()");
    }
    }

    @Override
    protected boolean matches(WidgetRenderer.RenderContext ctx){
        return ctx.hasFlag(conditionId);
    }
}
