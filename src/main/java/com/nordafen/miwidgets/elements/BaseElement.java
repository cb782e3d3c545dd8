/*
 * Base for widget elements tied to a condition flag: matches asks the render context whether
 * conditionId is set, and applyVisibility turns that result into view visibilities on the
 * RemoteViews. When both arrays are given, visibilityTriples wins over viewIds.
 */
package com.nordafen.miwidgets.elements;

import android.view.View;

import com.nordafen.miwidgets.widgets.WidgetRenderer;

abstract public class BaseElement implements Element {

    public final long conditionId;

    public final int[] viewIds;

    /**
     * Flat groups of three: view id, visibility when shown, visibility when hidden. For example
     * {id, VISIBLE, INVISIBLE} hides that view without collapsing it. The length must be a
     * multiple of three.
     */
    public final int[] visibilityTriples;

    protected BaseElement(long conditionId, int[] viewIds, int[] visibilityTriples){
        this.conditionId = conditionId;
        this.viewIds = viewIds;
        this.visibilityTriples = visibilityTriples;
    }

    protected boolean matches(WidgetRenderer.RenderContext ctx){
        return ctx.hasFlag(conditionId);
    }

    protected void applyVisibility(WidgetRenderer.RenderContext ctx, boolean rv){
        if (visibilityTriples != null){
            if (rv){
                for (int j = 0; j < visibilityTriples.length; j+=3){
                    // triplets: view id, visibility when shown, visibility when hidden
                    ctx.views.remoteViews.setViewVisibility(visibilityTriples[j], visibilityTriples[j+1]);
                }
            }
            else {
                for (int j = 0; j < visibilityTriples.length; j+=3){
                    // triplets: view id, visibility when shown, visibility when hidden
                    ctx.views.remoteViews.setViewVisibility(visibilityTriples[j], visibilityTriples[j+2]);
                }
            }
        }
        else if (viewIds != null){
            if (rv){
                for (int v : viewIds) {
                    ctx.views.remoteViews.setViewVisibility(v, View.VISIBLE);
                }
            }
            else {
                for (int v : viewIds) {
                    ctx.views.remoteViews.setViewVisibility(v, View.GONE);
                }
            }
        }
    }
}
