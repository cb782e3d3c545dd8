/*
 * Picks one of two elements at render time with a caller-supplied test, run anew on each pass, so
 * different passes can take different branches.
 */
package com.nordafen.miwidgets.elements;

import com.nordafen.miwidgets.widgets.WidgetRenderer;

public class ConditionalElement implements Element {

    public interface Condition {
        boolean test(WidgetRenderer.RenderContext ctx);
    }

    public final Element ifTrue;
    public final Element ifFalse;
    public final Condition condition;

    /**
     * Neither branch is null-checked when rendering, so both must be non-null.
     */
    public ConditionalElement(Element ifTrue, Element ifFalse, Condition condition){
        this.ifTrue = ifTrue;
        this.ifFalse = ifFalse;
        this.condition = condition;
    }

    @Override
    public void render(WidgetRenderer.RenderContext ctx, int pass){
        if (condition.test(ctx)){
            ifTrue.render(ctx, pass);
        }
        else {
            ifFalse.render(ctx, pass);
        }
    }
}
