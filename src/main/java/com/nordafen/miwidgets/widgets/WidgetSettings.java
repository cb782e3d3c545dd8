/*
 * Per-widget preferences that override style defaults: each getter reads a keyed value with the
 * style's value as the fallback, while preview reads skip stored values and return style defaults
 * or fixed ones. Setters stage changes on the editor from getEditor and return this for chaining.
 * RenderContext reads colors, features, flags, alignment, scale, text and font values through
 * these getters, and subclasses supply the style lookup and the support checks.
 */
package com.nordafen.miwidgets.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;

import com.nordafen.miwidgets.BaseActivity;
import com.nordafen.util.PreferenceStore;
import com.nordafen.util.log.Logger;

import java.util.Map;

public abstract class WidgetSettings extends PreferenceStore {
    private static final Logger log = new Logger("WidgetSettings");

    public final Widget.WidgetType owner;
    public final int widgetId;

    public enum LoadResult {
        OK,
        FAILED,
        PENDING
    }

    public interface ResultCallback {
        void onResult (LoadResult result);
    }


    /**
     * The store name joins prefix, id and suffix. Example: "CLOCK.1.", 12, "edit" gives
     * "CLOCK.1.12edit".
     */
    protected WidgetSettings(Context context, String preferencesPrefix, Widget.WidgetType owner, int id, String nameSuffix) {
        super(context, preferencesPrefix + id + nameSuffix);
        this.owner = owner;
        this.widgetId = id;
    }

    /**
     * The default reports OK at once and never calls the callback.
     */
    public LoadResult configure (BaseActivity activity, ResultCallback callback) {
        return LoadResult.OK;
    }

    /**
     * An index outside the style's color array gives 0; outside preview a stored "color<index>"
     * value overrides the style color.
     */
    public int getColor(int index, WidgetStyle template, boolean forPreview) {
        if (index < 0 || index >= template.colors.length) {
            return 0;
        } else {
            return forPreview ? template.colors[index] : preferences.getInt("color" + index, template.colors[index]);
        }
    }

    public float getBackgroundOpacity(boolean forPreview) {
        return forPreview ? 0.5f : preferences.getFloat("backgroundOpacity", 0.5f);
    }

    public void onBind(BaseActivity activity) {
    }

    public WidgetSettings setStyleId(int id) {
        getEditor().putInt("styleId", id);
        return this;
    }

    /**
     * The limits are in dp and are read by onEndRendering; limits that were never set read back as
     * -1.
     */
    public WidgetSettings setSizeLimits(int minWidth, int maxWidth, int minHeight, int maxHeight) {
        getEditor().putInt("minWidth", minWidth).putInt("maxWidth", maxWidth).putInt("minHeight", minHeight).putInt("maxHeight", maxHeight);
        return this;
    }

    /**
     * Uses its own editor and applies at once, unlike the chained setters that stage changes
     * through getEditor().
     */
    public void markConfigured() {
        preferences.edit().putBoolean("isConfigured", true).apply();
    }

    public boolean isConfigured() {
        return preferences.getBoolean("isConfigured", false);
    }

    public int getStyleId() {
        return preferences.getInt("styleId", getDefaultStyleId());
    }

    public WidgetStyle getStyle() {
        return findStyle(getStyleId());
    }

    public int getMinWidth() {
        return preferences.getInt("minWidth", -1);
    }

    public int getMaxWidth() {
        return preferences.getInt("maxWidth", -1);
    }

    public int getMinHeight() {
        return preferences.getInt("minHeight", -1);
    }

    public int getMaxHeight() {
        return preferences.getInt("maxHeight", -1);
    }

    protected boolean isCustomizable(WidgetStyle style) {
        return false;
    }

    public long getFeatures(WidgetStyle style, boolean forPreview) {
        return forPreview ? style.features : preferences.getLong("features", style.features);
    }

    public long getFlags(WidgetStyle style, boolean forPreview) {
        return forPreview ? style.flags : preferences.getLong("flags", style.flags);
    }

    /**
     * All requested bits must be set. Example: stored features 4|4096 give true for 4 and false
     * for 4|8.
     */
    public boolean hasFeatures(WidgetStyle style, long features, boolean forPreview) {
        getFeatures(style, forPreview);
        long value = getFeatures(style, forPreview);
        return (value & features) == features;
    }

    public boolean hasFlags(WidgetStyle style, long flags, boolean forPreview) {
        long value = getFlags(style, forPreview);
        return (value & flags) == flags;
    }

    public int getDefaultStyleId() {
        return 2;
    }

    /**
     * Keeps the RGB of color 0 and replaces its alpha with the opacity. Example: opacity 0.5 gives
     * Math.round(127.5) = 128, so 0xFF336699 becomes 0x80336699.
     */
    public int getBackgroundColor (WidgetStyle style, boolean forPreview) {
        int backgroundColor = getColor(0, style, forPreview);
        float backgroundOpacity = getBackgroundOpacity(forPreview);
        int alpha = Math.round(backgroundOpacity * 255f);
        int r = Color.red(backgroundColor);
        int g = Color.green(backgroundColor);
        int b = Color.blue(backgroundColor);
        return Color.argb(alpha, r, g, b);
    }

    /**
     * With deleteTarget the editor is cleared before copying; each source value is written through
     * putValue, the editor is then applied, and with deleteSource the source store is cleared
     * afterwards.
     */
    public void copyFrom(WidgetSettings source, boolean deleteSource, boolean deleteTarget) {
        SharedPreferences.Editor editor = getEditor();
        if (deleteTarget) {
            editor.clear();
        }
        Map<String, ?> all = source.preferences.getAll();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            putValue(entry.getKey(), entry.getValue());
        }
        editor.apply();
        if (deleteSource) {
            source.getEditor().clear().apply();
        }

    }

    /**
     * RenderContext uses only the sign: negative means left or top, positive right or bottom, zero
     * centered; preview always centers.
     */
    public float getHAlignment(boolean forPreview) {
        return forPreview ? 0 : preferences.getFloat("hAlignment", 0);
    }

    public float getVAlignment(boolean forPreview) {
        return forPreview ? 0 : preferences.getFloat("vAlignment", 0);
    }

    public WidgetSettings clearAlignment() {
        getEditor().remove("hAlignment").remove("vAlignment");
        return this;
    }

    /**
     * Removing these keys makes their getters fall back to style values; colors, text styles,
     * formats, fonts and per-index scales are kept.
     */
    public WidgetSettings resetStyle() {
        getEditor().remove("flags").remove("features").remove("scale").remove("hAlignment").remove("vAlignment").remove("backgroundOpacity");
        return this;
    }

    public float getScale(boolean forPreview) {
        return forPreview ? 1 : preferences.getFloat("scale", 1.0f);
    }

    /**
     * An index out of range gives Typeface.NORMAL.
     */
    public int getTextStyle(int index, WidgetStyle style, boolean forPreview) {
        if (index < 0 || index >= style.textStyles.length) {
            return Typeface.NORMAL;
        } else {
            return forPreview ? style.textStyles[index] : preferences.getInt("textStyle" + index, style.textStyles[index]);
        }
    }

    /**
     * An index out of range gives an empty string.
     */
    public String getTextFormat(int index, WidgetStyle style, boolean forPreview) {
        if (index < 0 || index >= style.textFormats.length) {
            return "";
        } else {
            return forPreview ? style.textFormats[index] : preferences.getString("textFormat" + index, style.textFormats[index]);
        }
    }

    /**
     * There is no style default: the result is null in preview and when nothing is stored.
     */
    public String getFontName(int index, WidgetStyle style, boolean forPreview) {
        if (forPreview) {
            return null;
        }
        return preferences.getString("font" + index, null);
    }

    /**
     * Preview and an unset "scale<index>" both give 1.
     */
    public float getScaleAt(int index, WidgetStyle style, boolean forPreview) {
        if (forPreview) {
            return 1;
        }
        return preferences.getFloat("scale" + index, 1.0f);
    }

    public abstract WidgetStyle findStyle (int id);

    public abstract boolean supports(int feature, int styleId);
}
