/*
 * Stores and migrates one clock widget's preferences, keyed by the clock prefix and the widget id.
 * Construction upgrades older data first: a legacy per-widget preferences file is converted into
 * current keys, or version-1 keys are rewritten to version 2, and any failure resets the settings.
 * The clear methods remove numbered color, font, text-style, text-format and scale keys, both for
 * a slot and for the same slot plus 15. setStyleId, resetStyle and clearAlignment combine these
 * clears. The format methods build time patterns from the 24-hour choice, one feature bit and the
 * current locale.
 */
package com.nordafen.miwidgets.clock;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.nordafen.miclock.R;
import com.nordafen.miwidgets.BaseActivity;
import com.nordafen.miwidgets.clock.impl.datetime.DateFormats;
import com.nordafen.miwidgets.widgets.Widget;
import com.nordafen.miwidgets.widgets.WidgetSettings;
import com.nordafen.miwidgets.widgets.WidgetStyle;
import com.nordafen.util.Utils;
import com.nordafen.util.log.Logger;

public class ClockWidgetSettings extends WidgetSettings {

    private static final Logger LOG = new Logger("ClockWidgetSettings");

    /**
     * Legacy color remap table, read in triples: a base value, an inclusive span, and a target
     * color resource. upgradeFromVersion takes the first triple whose range base..base+span holds
     * an old stored color, so order matters; a span of 0 matches the base alone.
     */
    private int[] colorPalette = {
            R.color.purple_400, 14, R.color.red_100,
            R.color.deep_orange_50, 14, R.color.deep_purple_100,
            R.color.lightDetailsForegroundTint, 14, R.color.light_blue_100,
            R.color.design_fab_stroke_top_inner_color, 14, R.color.green_100,

            R.color.teal_500, 14, R.color.yellow_100,
            R.color.darkDetailsForegroundDim, 14, R.color.deep_orange_100,
            R.color.blue_A700, 10, R.color.blue_grey_100,
            R.color.orange_400, 14, R.color.pink_100,

            R.color.grey_50, 14, R.color.indigo_100,
            R.color.cardview_shadow_start_color, 14, R.color.cyan_100,
            R.color.light_blue_500, 14, R.color.light_green_100,
            R.color.accent_material_light, 14, R.color.amber_100,

            R.color.bright_foreground_material_light, 10, R.color.brown_100,
            R.color.preference_fallback_accent_color, 14, R.color.purple_100,
            R.color.black, 14, R.color.blue_100,
            R.color.ripple_material_light, 14, R.color.teal_100,

            R.color.light_green_500, 14, R.color.lime_100,
            R.color.material_deep_teal_200, 14, R.color.orange_100,
            R.color.green_50, 10, R.color.grey_100,
            R.color.background_material_light, 0, R.color.black,

            R.color.green_50, 0, R.color.white,

    };

    private Dialog dialog;

    public static String getPrefix() {
        return "CLOCK.1.";
    }

    public ClockWidgetSettings(Context context, int widgetId, String nameSuffix) {
        super(context, getPrefix(), Widget.WidgetType.CLOCK, widgetId, nameSuffix);

        try {
            // The legacy path runs only while isConfigured is unset; because it then writes
            // isConfigured true, later constructions take the version branch and the conversion
            // happens once.
            if (!preferences.getBoolean("isConfigured", false)) {
                // Legacy settings lived in a preferences file named by the bare widget id, so
                // widget 42 reads the file "42".
                SharedPreferences sPref = context.getSharedPreferences("" + widgetId, Context.MODE_PRIVATE);
                if (sPref.contains("style")) {
                    LOG.debug("Upgrading widget settings for " + widgetId + " from ORIGINAL to 2");
                    SharedPreferences.Editor editor = getEditor();
                    // A legacy "black" style becomes style id 1; any other value, or a missing
                    // one, becomes 2.
                    int sid = sPref.getString("style", "white").equals("black")? 1: 2;

                    editor.putInt("styleId", sid);
                    editor.putBoolean("clockOnClick", sPref.getBoolean("clock_on_click", true));
                    editor.putBoolean("clockAuto24H", sPref.getBoolean("auto_ampm", true));
                    editor.putBoolean("clockUse24H", sPref.getBoolean("ampm", true));

                    // Features are copied from the chosen style with the low three bits cleared
                    // (~7), and flags with bit 256 cleared.
                    editor.putLong("features", findStyle(sid).features & ~7);
                    editor.putLong("flags", findStyle(sid).flags & ~256);
                    editor.putInt("version", 2);
                    editor.putBoolean("isConfigured", true);
                    // commit writes synchronously, so the new keys are stored before the legacy
                    // file is emptied; emptying it stops contains("style") from matching again.
                    editor.commit();
                    sPref.edit().clear().commit();


                }
            } else {
                // A configured widget with no version key counts as version 1.
                int version = preferences.getInt("version", 1);
                if (version < 2) {
                    LOG.debug("Upgrading widget settings for " + widgetId + " from " + version + " to 2");
                    upgradeFromVersion(version, 2);
                }
            }

        } catch (Throwable t) {
            // An exception or error in either upgrade path ends in resetSettings, so the widget
            // does not keep half-migrated values.
            LOG.warn("Cannot upgrade widget settings for " + widgetId + ": " + t);
            resetSettings();
        }
    }

    private void upgradeFromVersion(int from, int to) {

        // Only the 1 to 2 step is handled; any other pair writes nothing, not even the version.
        if (from == 1 && to == 2) {
            //copy features and flags to new location
            SharedPreferences.Editor editor = preferences.edit();
            // Version 1 kept features and flags as ints. They are read as ints, removed, and
            // written back as longs converted by ClockWidget against the current style's defaults;
            // -1 stands for an absent value.
            long f = preferences.getInt("features", -1);
            editor.remove("features");
            long oldFlags = preferences.getInt("flags", -1);
            editor.remove("flags");

            editor.putLong("features", ClockWidget.toWidgetFlags(f, oldFlags, getStyle().features));
            editor.putLong("flags", ClockWidget.toNewFlags(f, oldFlags, getStyle().flags));

            //update colors
            final SparseArray<Integer> colorList = new SparseArray<>();
            // Legacy color slots 0 to 13 move to new indices through mapLegacyColorIndex. Every
            // old key is removed, and -1 marks a slot that was never set and is not carried over.
            for (int i = 0; i <= 13; i++) {
                String name = "color" + i;
                int c = preferences.getInt(name, -1);
                editor.remove(name);
                if (c != -1) {
                    colorList.put(ClockWidget.mapLegacyColorIndex(i), c);
                }
            }
            final int cnt = colorList.size();
            for (int i = 0; i < cnt; i++) {
                int c = colorList.valueAt(i);
                for (int li = 0; li < colorPalette.length; li += 3) {
                    // Both ends of the range are inclusive. For example, a stored value of base +
                    // 3 in a triple with span 14 matches and becomes target + 3, which is resolved
                    // to a color through the resources; a value outside every range gets no new
                    // key.
                    if (c >= colorPalette[li] && c <= (colorPalette[li] + colorPalette[li + 1])) {
                        int bias = c - colorPalette[li];
                        int newColor = colorPalette[li + 2] + bias;
                        editor.putInt("color" + colorList.keyAt(i), context.getResources().getColor(newColor));
                        break;
                    }
                }
            }

            //update fonts
            final SparseArray<String> fontList = new SparseArray<>();
            // Fonts 1 to 13 are remapped the same way through mapLegacyFontIndex, and null marks
            // an unset slot.
            for (int i = 1; i <= 13; i++) {
                String name = "font" + i;
                String c = preferences.getString(name, null);
                editor.remove(name);
                if (c != null) {
                    fontList.put(ClockWidget.mapLegacyFontIndex(i), c);
                }
            }

            for (int i = 0; i < fontList.size(); i++) {
                editor.putString("font" + fontList.keyAt(i), fontList.valueAt(i));
            }

            int textFlags = preferences.getInt("textFlags", -1);
            editor.remove("textFlags");
            // One packed int is split into textStyle1 to textStyle10 with extractField; without a
            // packed value, no textStyle keys are written.
            if (textFlags != -1) {
                for (int i = 1; i <= 10; i++) {
                    editor.putInt("textStyle" + i,  ClockWidget.extractField(textFlags, i));
                }
            }

            final float deltaBarrel = 0.54f;
            final float barrelBias = -0.40f;
            float barrel = preferences.getFloat("barrelFactor", 0);
            editor.remove("barrelFactor");
            if (barrel != 0) {
                // Rescales the old range [-0.40, 0.40] onto [-0.27, 0.27]: -0.40 gives -0.27, 0.40
                // gives 0.27, and 0.20 gives -0.27 + 0.54 * 0.6 / 0.8 = 0.135. Zero means unset
                // and is dropped; the formula would also map it to 0.
                barrel = -(deltaBarrel/2) + deltaBarrel * (barrel - barrelBias) / (-2 * barrelBias);
                editor.putFloat("barrelFactor", barrel);
            }

            editor.putInt("version", 2);
            // apply stores asynchronously, unlike the commit in the legacy path.
            editor.apply();
        }
    }

    @Override
    public LoadResult configure(BaseActivity activity, ResultCallback callback) {
        WidgetStyle style = getStyle();
        isCustomizable(style);
        boolean needsPay = false;
        LOG.debug("Needs paying: " + needsPay);
        if (needsPay) {
            return LoadResult.PENDING;
        }

        return LoadResult.OK;
    }

    public WidgetSettings clearColors(boolean noDefault) {
        SharedPreferences.Editor editor = getEditor();
        // With noDefault, slots 0 and 15 are kept; otherwise they are removed along with 1 to 14
        // and 16 to 29.
        for (int i = noDefault?1:0; i <= 14; i++) {
            editor.remove("color" + i);
            editor.remove("color" + (15 + i));
        }
        return this;
    }

    @Override
    public WidgetStyle findStyle(int styleId) {
        // Styles come from the shared clock style store, looked up by id.
        return (WidgetStyle) ClockWidget.getStore(context).getStyles().get(styleId);
    }

    public String formatTime(WidgetStyle style, boolean noDefault) {
        // Feature bit 268435456 (0x10000000) is passed to DateFormats together with the 24-hour
        // choice and the locale; setStyleId always takes this bit from the new style.
        return DateFormats.getHourPattern(is24HourFormat(context), hasFeatures(style, 268435456L, noDefault), context.getResources().getConfiguration().locale);
    }

    public String formatTimeWithPattern(String pattern, WidgetStyle style, boolean noDefault) {
        // Same inputs as formatTime, applied to a pattern the caller supplies.
        return  DateFormats.buildTimePattern(pattern, is24HourFormat(context), hasFeatures(style, 268435456L, noDefault), context.getResources().getConfiguration().locale);
    }

    @Override
    public void onBind(BaseActivity activity) {
        // Drops any dialog still held, so a rebind starts without one.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public boolean supports(int fromStyleId, int toStyleId) {
        // Two style ids count as different families when their hundreds differ: 105 and 199 share
        // family 1 and give false, while 105 and 201 give true. setStyleId clears customisations
        // only when this is true.
        return fromStyleId/100 != toStyleId/100;
    }


    public boolean is24HourFormat(Context context){
        // In automatic mode the system 24-hour setting decides; otherwise the stored clockUse24H
        // choice applies, which defaults to true.
        if(is24HourAuto()){
            return android.text.format.DateFormat.is24HourFormat(context);
        }else {
            return  isUse24Hour();
        }
    }




    @Override
    protected boolean isCustomizable(WidgetStyle style) {
        // Besides the base check, the settings count as customised when a per-element value
        // differs between the noDefault true and false lookups, when any font is set, or when an
        // icon or barrel float differs from its default.
        if (super.isCustomizable(style)) {
            return true;
        }

        // Colors are compared for slots 1 to 14 and 16 to 29; slots 0 and 15 are not checked.
        for (int i=1; i <= 14; i++) {
            if (getColor(i, style, true) !=  getColor(i, style, false)) {
                return true;
            }
            if (getColor(i + 15, style, true) !=  getColor(i + 15, style, false)) {
                return true;
            }
        }

        // For fonts, any non-null name in slots 1 to 10 or 16 to 25 counts.
        for (int i=1; i <= 10; i++) {
            if (getFontName(i, style, false) != null) {
                return true;
            }
            if (getFontName(i + 15, style, false) != null) {
                return true;
            }
        }

        for (int i=1; i <= 10; i++) {
            if (getTextStyle(i, style, true) !=  getTextStyle(i, style, false)) {
                return true;
            }

            if (getTextStyle(i + 15, style, true) !=  getTextStyle(i + 15, style, false)) {
                return true;
            }
        }

        for (int i=1; i <= 10; i++) {
            if (!Utils.equalsSafe(getTextFormat(i, style, true), getTextFormat(i, style, false))) {
                return true;
            }

            if (!Utils.equalsSafe(getTextFormat(i + 15, style, true), getTextFormat(i + 15, style, false))) {
                return true;
            }
        }

        // These defaults must match those in getAlarmIconWeight, getAlarmIconScale and the barrel
        // upgrade, or an untouched widget would report as customised.
        if (1 !=  preferences.getFloat("nextAlarmIconWeight", 1)) {
            return true;
        }

        if (1 != preferences.getFloat("nextAlarmIconScale", 1)) {
            return true;
        }

        if (0 != preferences.getFloat("barrelFactor", 0)) {
            return true;
        }

        return false;
    }

    @Override
    public WidgetSettings setStyleId(int styleId) {
        WidgetStyle oldStyle = getStyle();
        WidgetStyle newStyle = findStyle(styleId);
        // An unknown style id changes nothing, not even styleId.
        if (newStyle != null) {
            SharedPreferences.Editor editor = getEditor();
            editor.putInt("styleId", styleId);
            // A move within the same hundred keeps every per-element customisation; only a move to
            // another family clears them and merges the bit sets.
            if (supports(getStyleId(), styleId)) {
                clearColors(false);
                clearFonts(false);
                clearTextStyles(false);
                clearTextFormats(false);
                clearScales(false);
                editor.remove("barrelFactor").remove("horizontalOverlap").remove("verticalOverlap")
                        .remove("nextAlarmIconWeight").remove("nextAlarmIconScale");
                // keep the bits both styles share, take the others from the new style
                if (preferences.contains("flags")) {
                    long flags = preferences.getLong("flags", -1L);
                    long shared = oldStyle.flags & newStyle.flags;
                    // Example with old style flags 0b0110 and new style flags 0b0011: shared is
                    // 0b0010. Stored flags of 0b0000 give 0b0000&0b0010 | 0b0011&~0b0010 = 0b0001,
                    // so the stored value wins on the shared bit and the other bits take the new
                    // style's values.
                    editor.putLong("flags", flags & shared | newStyle.flags & ~shared);
                }
                if (preferences.contains("features")) {
                    long features = preferences.getLong("features", -1L);
                    // Bit 0x10000000 is removed from the shared mask, so that feature always
                    // follows the new style.
                    long shared = oldStyle.features & newStyle.features & ~0x10000000L;
                    editor.putLong("features", features & shared | newStyle.features & ~shared);
                }
            }
        }
        return this;
    }

    public WidgetSettings clearFonts(boolean noDefault) {
        SharedPreferences.Editor editor = getEditor();
        for (int i=1; i <= 10; i++) {
            editor.remove("font" + i);
            editor.remove("font" + (15 + i));
        }
        return this;
    }

    public String formatDate(WidgetStyle style, boolean noDefault) {
        // Same inputs as formatTime, but returns the hour skeleton instead of a pattern.
        return DateFormats.getHourSkeleton(is24HourFormat(context), hasFeatures(style, 268435456L, noDefault), context.getResources().getConfiguration().locale);
    }

    @Override
    public void markConfigured() {
        // Writing version 2 first keeps a later construction from running upgradeFromVersion on a
        // newly configured widget; updateWidget then redraws the placed widget.
        preferences.edit().putInt("version", 2).apply();
        super.markConfigured();
        ClockWidget.updateWidget(context, widgetId);
    }


    @Override
    public WidgetSettings clearAlignment() {
        // The clears use noDefault true, so color slots 0 and 15 survive and scales are untouched,
        // because clearScales does nothing in that case. The overlap keys are also kept, unlike in
        // resetStyle.
        super.clearAlignment();
        clearColors(true);
        clearFonts(true);
        clearTextStyles(true);
        clearTextFormats(true);
        clearScales(true);
        getEditor().remove("barrelFactor").remove("nextAlarmIconWeight").remove("nextAlarmIconScale");
        return this;
    }

    public WidgetSettings clearTextStyles(boolean noDefault) {
        SharedPreferences.Editor editor = getEditor();
        for (int i=1; i <= 10; i++) {
            editor.remove("textStyle" + i);
            editor.remove("textStyle" + (15 + i));
        }
        return this;
    }


    public String formatDefault(WidgetStyle style, boolean noDefault) {
        return DateFormats.getMinutePattern(context.getResources().getConfiguration().locale);
    }


    @Override
    public WidgetSettings resetStyle() {
        // A full reset: every per-element slot, including color slots 0 and 15 and all scales,
        // plus the 24-hour, click, barrel, overlap and alarm-icon keys.
        super.resetStyle();
        clearColors(false);
        clearFonts(false);
        clearTextStyles(false);
        clearTextFormats(false);
        clearScales(false);

        getEditor()
                .remove("clockAuto24H")
                .remove("clockUse24H")
                .remove("clockOnClick")
                .remove("barrelFactor")
                .remove("horizontalOverlap")
                .remove("verticalOverlap")
                .remove("nextAlarmIconWeight")
                .remove("nextAlarmIconScale");

        return this;
    }

    public WidgetSettings clearTextFormats(boolean noDefault) {
        SharedPreferences.Editor editor = getEditor();
        for (int i=1; i <= 10; i++) {
            editor.remove("textFormat" + i);
            editor.remove("textFormat" + (15 + i));
        }
        return this;
    }

    @Override
    public int getDefaultStyleId() {
        // The first id the store lists serves as the default style.
        return ClockWidget.getStore(context).getStyleIds()[0];
    }


    public WidgetSettings clearScales(boolean noDefault) {
        // Scales are removed only when noDefault is false, in slots 1 to 14 and 16 to 29.
        if (!noDefault) {
            SharedPreferences.Editor editor = getEditor();
            for (int i = 1; i <= 14; i++) {
                editor.remove("scale" + i);
                editor.remove("scale" + (15 + i));
            }
        }
        return this;
    }

    public boolean is24HourAuto() {
        // clockAuto24H, clockUse24H and clockOnClick all default to true when unset.
        return preferences.getBoolean("clockAuto24H", true);
    }

    public boolean isUse24Hour() {
        return preferences.getBoolean("clockUse24H", true);
    }

    public boolean isClockOnClick() {
        return preferences.getBoolean("clockOnClick", true);
    }

    public float getAlarmIconWeight() {
        return preferences.getFloat("nextAlarmIconWeight", 1);
    }

    public float getAlarmIconScale() {
        return preferences.getFloat("nextAlarmIconScale", 1);
    }
}
