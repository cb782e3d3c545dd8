/*
 * Tints its views through setColorFilter during pass 0, after setting their visibility from the
 * condition flag; every other pass is ignored.
 */
package com.nordafen.miwidgets.elements;

import com.nordafen.miwidgets.widgets.WidgetRenderer;
import com.nordafen.util.DebugLog;

public class ColorFilterElement extends BaseElement {

    public final int     colorAttr;
    /**
     * When true and the condition fails, the filter color becomes 0 instead of the configured
     * color.
     */
    public final boolean clearWhenUnmatched;

    public ColorFilterElement(long conditionId, int[] viewIds, int[] visibilityTriples, int colorAttr, boolean clearWhenUnmatched){
        super(conditionId, viewIds, visibilityTriples);
        this.colorAttr= colorAttr;
        this.clearWhenUnmatched = clearWhenUnmatched;
    }

    @Override
    public void render(WidgetRenderer.RenderContext ctx, int pass){
        if (pass == 0) {
            boolean rv = matches(ctx);

            applyVisibility(ctx, rv);

            int color;
            // If the condition fails and clearWhenUnmatched is set, the color is 0; if it fails
            // without the flag, the views keep the configured color and only their visibility
            // changes.
            if (!rv && clearWhenUnmatched) {
                color = 0;
            }
            else {
                color = ctx.colorAt(colorAttr);
            }

            // Loops over viewIds even when visibilityTriples drove visibility, so viewIds must be
            // non-null here.
            for (int viewId : viewIds) {
                ctx.views.remoteViews.setInt(viewId, "setColorFilter", color);
            }

            DebugLog.debug("WidgetColorFilterElement.render(#"+Integer.toHexString(color)+")");
        }
    }

    @Override
    protected boolean matches(WidgetRenderer.RenderContext ctx){
        return ctx.hasFlag(conditionId);
    }
}
