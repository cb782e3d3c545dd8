/*
 * Describes one widget style: its id, theme variant, shadow, bit masks, per-index tables of
 * colors, text styles, formats and sizes, and the elements drawn. The fields are set once in the
 * constructor. The renderer passed as loader prepares the style lazily, at most once per instance,
 * through loadOnce.
 */
package com.nordafen.miwidgets.widgets;

import android.content.Context;

import com.nordafen.miwidgets.elements.Element;

public class WidgetStyle {
    public enum Theme {LIGHT, DARK}
    public final long features;
    public final long flags;
    public final long visibilityFlags;
    public final long colorMask;
    public final long fontMask;
    public final int styleId;
    public final int shadowColor;
    public final int[] colors;
    public final int[] textStyles;
    public final int[] sizes;
    public final float shadowRadius;
    public final float shadowOffset;
    public final Element[] elements;
    public final String[] textFormats;
    /**
     * Set before onPrepare is called, so a throwing onPrepare is not retried and a re-entrant call
     * returns immediately.
     */
    private boolean loaded = false;
    public final WidgetRenderer loader;
    public final Theme variant;

    public WidgetStyle(int styleId, Theme variant, int shadowColor, float shadowRadius, float shadowOffset,
                       long features, long flags, long visibilityFlags, long colorMask, long fontMask,
                       Element[] elements, WidgetRenderer loader, int[] colors, int[] textStyles,
                       String[] textFormats, int[] sizes) {

        this.styleId = styleId;
        this.variant = variant;
        this.shadowColor = shadowColor;
        this.shadowRadius = shadowRadius;
        this.shadowOffset = shadowOffset;
        this.features = features;
        this.flags = flags;
        this.visibilityFlags = visibilityFlags;
        this.colorMask = colorMask;
        this.fontMask = fontMask;
        this.elements = elements;
        this.loader = loader;
        this.colors = colors;
        this.textStyles = textStyles;
        this.textFormats = textFormats;
        this.sizes = sizes;
    }

    public void loadOnce(Context context) {
        if (!this.loaded) {
            this.loaded = true;
            this.loader.onPrepare(context, this);
        }
    }

    /**
     * True only when every bit of the argument is set in this style's flags, and false for zero.
     * For example, with flags 0b0110, hasFlags(0b0100) is true and hasFlags(0b0101) is false.
     */
    public boolean hasFlags(long flags) {
        return (flags != 0) ? ((this.flags & flags) == flags) : false;
    }
}
