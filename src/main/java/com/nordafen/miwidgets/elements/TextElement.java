/*
 * Sets the text, visibility, color, size and font of its views over two passes. Pass 0 scales
 * entries in the shared text-size map, gets the text from its TextProvider, decides visibility,
 * writes text and color into the RemoteViews, and stores the font name and style flags in fields.
 * Pass -1 reads those fields back to put a typeface on the TextViews in the views' container, and
 * asks for a bitmap if any view took it. Pass 0 must therefore run before pass -1 on the same
 * instance.
 */
package com.nordafen.miwidgets.elements;

import android.graphics.Typeface;
import android.widget.TextView;

import com.nordafen.fonts.FontLoader;
import com.nordafen.miwidgets.render.TextProvider;
import com.nordafen.miwidgets.widgets.WidgetRenderer;
import com.nordafen.util.DebugLog;
import com.nordafen.util.log.Logger;

import java.util.Map;

/**
 * Represents displayed text
 */
public class TextElement extends BaseElement {

    public final TextProvider text;
    public final int[] fontViewIds;
    public final int[] sizeViewIds;
    public final int colorAttr;
    public final int fontAttr;
    public final int styleAttr;
    public final int sizeAttr;

    /**
     * When true, the views stay visible with null or empty text, as long as the condition flag
     * matches.
     */
    public final boolean alwaysShow;
    /**
     * Written in pass 0 and read in pass -1; this field and flags carry state between the two
     * passes.
     */
    private String fontName;
    /**
     * Style flags from the context; bit 0x100 asks for the default typeface when no named font was
     * found.
     */
    private int flags;

    private static Logger log = new Logger("WidgetTextElement");

    public TextElement(TextProvider text, long conditionId, int[] viewIds, int[] visibilityTriples,
                       int[] fontViewIds,
                       int[] sizeViewIds, int colorAttributeIdx, int fontAttributeIdx, int styleAttributeIdx, int sizeAttributeIdx, boolean alwaysShow){
        super(conditionId, viewIds, visibilityTriples);
        this.text = text;
        this.fontViewIds = fontViewIds;
        this.sizeViewIds = sizeViewIds;
        this.colorAttr = colorAttributeIdx;
        this.fontAttr = fontAttributeIdx;
        this.styleAttr = styleAttributeIdx;
        this.sizeAttr = sizeAttributeIdx;
        this.alwaysShow= alwaysShow;
    }

    @Override
    public void render(WidgetRenderer.RenderContext ctx, int pass){

        if (pass == 0) {
            // Cleared first so a font found on an earlier render does not reach this render's pass
            // -1.
            fontName = null;

            Map<Integer, Float> textSizes = ctx.views.getTextSizes();

            int[] sizeViews = null;

            // Size view ids, when given, replace viewIds for size scaling.
            if (sizeViewIds != null) {
                sizeViews = sizeViewIds;
            } else {
                sizeViews = viewIds;
            }

            if (sizeViews != null) {
                for (int wid : sizeViews) {
                    // apply text size changes
                    Float size = textSizes.get(wid);
                    if (size != null) {
                        // Sizes are multiplied into the map: an existing 12 with scale 1.5 becomes
                        // 18, and a missing entry is stored as 1.5. This happens whether or not
                        // the text is shown.
                        textSizes.put(wid, size * ctx.scaleAt(sizeAttr));
                    } else {
                        textSizes.put(wid, ctx.scaleAt(sizeAttr));
                    }
                }
            }

            CharSequence t = text.describe(ctx);

            // Shown only if the condition flag matches and either alwaysShow is set or the text is
            // non-empty.
            boolean rv = shouldShow(ctx, t);

            applyVisibility(ctx, rv);

            log.debug("render(): should show: " + rv + "/" + matches(ctx) + ", text: '" + t + "'");

            // A negative styleAttr means no styling, so flags stays 0.
            flags = styleAttr >= 0 ? ctx.textStyleAt(styleAttr) : 0;

            if (viewIds != null) {
                if (flags != 0) {
                    t = ctx.styleText(t, flags);
                }

                // Text is written even to hidden views, but color is set only when shown and
                // colorAttr is non-negative.
                for (int viewId : viewIds) {
                    ctx.views.remoteViews.setTextViewText(viewId, t);
                }

                if (rv) {
                    if (colorAttr >= 0) {
                        int color = ctx.colorAt(colorAttr);

                        for (int viewId : viewIds) {
                            ctx.views.remoteViews.setTextColor(viewId, color);
                        }
                    }
                }
            }

            // fonts
            if (fontAttr >= 0) {
                // Font views fall back to viewIds; a font is requested only when views exist and
                // the context gives a name.
                int[] fontViews = fontViewIds != null ? fontViewIds : viewIds;

                if (fontViews != null) {
                    fontName = ctx.fontNameAt(fontAttr);

                    if (fontName != null) {
                        ctx.requestFont(fontName);
                    }
                }
            }

            if (fontName == null) {
                // No named font but bit 0x100 set: the context is told fonts are needed, and pass
                // -1 applies the default typeface.
                if ((flags & 0x100) != 0) {
                    ctx.setFontsNeeded(true);
                }
            }

            DebugLog.debug("WidgetTextElement.render(): done: '" + t + "'");
        }
        else if (pass == -1){
            // Pass -1 works on the inflated container views, not on RemoteViews.
            Typeface typeface = null;

            if (fontName != null){
                typeface = ctx.getFont(fontName);
            }
            else if ((flags & 0x100) != 0) {
                typeface = FontLoader.getDefaultTypeface();
            }

            if (typeface != null){
                boolean rendered = false;

                int[] fontViews = fontViewIds != null ? fontViewIds : viewIds;
                for (int viewId : fontViews) {
                    TextView textView = ctx.views.getContainer().findViewById(viewId);
                    if (textView != null) {
                        textView.setTypeface(typeface);
                        rendered = true;
                    }
                }

                // A bitmap is requested only if at least one view was found and received the
                // typeface.
                if (rendered){
                    ctx.setBitmapNeeded(true);
                }
            }

            DebugLog.debug("WidgetTextElement.render(): render font "+fontName+"/"+typeface);
        }
    }

    /**
     * Null and empty text count as nothing to show unless alwaysShow is set.
     */
    protected boolean shouldShow(WidgetRenderer.RenderContext ctx, CharSequence text){
        return matches(ctx) && (alwaysShow || (text != null && text.length() > 0));
    }
}
