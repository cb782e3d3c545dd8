/*
 * Groups several elements into one, passing each render pass to every child in array order.
 */
package com.nordafen.miwidgets.elements;

import com.nordafen.miwidgets.widgets.WidgetRenderer;

public class CompositeElement implements Element {

    private Element[] elements;

    public CompositeElement(Element... elements){
        this.elements = elements;
    }

    @Override
    public void render(WidgetRenderer.RenderContext ctx, int pass){
        // Children run in constructor order, so if two children write the same view, the later
        // one's value is what remains.
        for (Element e : elements){
            e.render(ctx, pass);
        }
    }

}
