package com.nordafen.miwidgets.widgets;

import android.content.Context;

import com.nordafen.miwidgets.elements.Element;

/**
 * Fixed description of one style. Only the loaded flag changes after construction.
 */
public class WidgetStyle {
    public enum ThemeVariant {LIGHT, DARK}
    public final long features;
    public final long flags;
    public final long lockedFeatures;
    public final long lockedFlags;
    public final long defaultFlags;
    public final int styleId;
    public final int layoutId;
    public final int[] colors;
    public final int[] textStyles;
    public final int[] sizes;
    public final float textScale;
    public final float iconScale;
    public final Element[] fonts;
    public final String[] textFormats;
    private boolean loaded = false;
    public final WidgetRenderer loader;
    public final ThemeVariant variant;

    public WidgetStyle(int styleId, ThemeVariant variant, int layoutId, float textScale, float iconScale,
                       long features, long flags, long lockedFeatures, long lockedFlags, long defaultFlags,
                       Element[] fonts, WidgetRenderer loader, int[] colors, int[] textStyles,
                       String[] textFormats, int[] sizes) {

        this.styleId = styleId;
        this.variant = variant;
        this.layoutId = layoutId;
        this.textScale = textScale;
        this.iconScale = iconScale;
        this.features = features;
        this.flags = flags;
        this.lockedFeatures = lockedFeatures;
        this.lockedFlags = lockedFlags;
        this.defaultFlags = defaultFlags;
        this.fonts = fonts;
        this.loader = loader;
        this.colors = colors;
        this.textStyles = textStyles;
        this.textFormats = textFormats;
        this.sizes = sizes;
    }

    public void loadOnce(Context context) {
        if (!this.loaded) {
            // The flag is set before onPrepare runs, so onPrepare is never called twice, even if
            // it throws.
            this.loaded = true;
            this.loader.onPrepare(context, this);
        }
    }

    /**
     * True only when every requested bit is set, and always false for 0. Example: with flags
     * 0b0110, hasFlags(0b0010) is true and hasFlags(0b0011) is false.
     */
    public boolean hasFlags(long flags) {
        return (flags != 0) ? ((this.flags & flags) == flags) : false;
    }
}
