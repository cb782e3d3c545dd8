/*
 * Backs the preference screen that sets one color or font for every clock element at once.
 * getValue supplies the screen's current values from the widget style. The two persister classes
 * write a chosen color or font to each per-element key enabled in the style's mask, or remove
 * those keys. Both persisters do nothing when the preference has no widget settings, and each
 * method commits its edits in a single apply.
 */
package com.nordafen.miwidgets.clock;

import android.content.SharedPreferences;

import com.nordafen.miclock.R;
import com.nordafen.miwidgets.preferences.ColorPreference;
import com.nordafen.miwidgets.preferences.FontPreference;
import com.nordafen.miwidgets.widgets.WidgetPreferenceFragment;
import com.nordafen.miwidgets.widgets.WidgetStyle;

public class ClockWidgetSettingsFragmentAllElements extends WidgetPreferenceFragment {
    @Override
    public Object getValue(String key, Object defVal) {
        if (widgetConfig != null) {
            if ("colorAll".equals(key)) {
                return widgetConfig.getStyle().colors[0];
            }
            else if ("fontAll".equals(key)) {
                return null;
            }
        }
        return defVal;
    }

    @Override
    protected void onWidgetChanged() {
        addPreferencesFromResource(R.xml.clock_prefs_all_elements);
    }

    /**
     * One chosen color fans out to the per-element keys color1 to color26 instead of being kept
     * under a single key.
     */
    public static class ColorPersister implements ColorPreference.ColorPersister {
        @Override
        public void clearPersisted(ColorPreference colorPreference) {
            ClockWidgetSettings config = (ClockWidgetSettings) colorPreference.getWidget();
            // Without widget settings there is no style to read, so nothing is removed or written.
            if (config != null) {
                SharedPreferences p = colorPreference.getSharedPreferences();
                SharedPreferences.Editor editor = p.edit();

                WidgetStyle sv = config.getStyle();
                // Each bit is ANDed with colorMask first, so a bit missing from the mask reaches
                // hasFlags as 0. Bits 0 to 10 map to color1 to color11, and bits 14 to 24 map to
                // color16 to color26; no bit here touches color12 to color15. With colorMask
                // 0x4001, only color1 and color16 are candidates.
                if (sv.hasFlags(1L & sv.colorMask)) editor.remove("color1");
                if (sv.hasFlags(2L & sv.colorMask)) editor.remove("color2");
                if (sv.hasFlags(4L & sv.colorMask)) editor.remove("color3");
                if (sv.hasFlags(8L & sv.colorMask)) editor.remove("color4");
                if (sv.hasFlags(0x10L & sv.colorMask)) editor.remove("color5");
                if (sv.hasFlags(0x20L & sv.colorMask)) editor.remove("color6");
                if (sv.hasFlags(0x40L & sv.colorMask)) editor.remove("color7");
                if (sv.hasFlags(0x80L & sv.colorMask)) editor.remove("color8");
                if (sv.hasFlags(0x100L & sv.colorMask)) editor.remove("color9");
                if (sv.hasFlags(0x200L & sv.colorMask)) editor.remove("color10");
                if (sv.hasFlags(0x400L & sv.colorMask)) editor.remove("color11");
                if (sv.hasFlags(0x4000L & sv.colorMask)) editor.remove("color16");
                if (sv.hasFlags(0x8000L & sv.colorMask)) editor.remove("color17");
                if (sv.hasFlags(0x10000L & sv.colorMask)) editor.remove("color18");
                if (sv.hasFlags(0x20000L & sv.colorMask)) editor.remove("color19");
                if (sv.hasFlags(0x40000L & sv.colorMask)) editor.remove("color20");
                if (sv.hasFlags(0x80000L & sv.colorMask)) editor.remove("color21");
                if (sv.hasFlags(0x100000L & sv.colorMask)) editor.remove("color22");
                if (sv.hasFlags(0x200000L & sv.colorMask)) editor.remove("color23");
                if (sv.hasFlags(0x400000L & sv.colorMask)) editor.remove("color24");
                if (sv.hasFlags(0x800000L & sv.colorMask)) editor.remove("color25");
                if (sv.hasFlags(0x1000000L & sv.colorMask)) editor.remove("color26");

                // The removals are committed together in one apply, which updates the in-memory
                // preferences at once and writes to disk in the background.
                editor.apply();
            }
        }

        @Override
        public void persistColor(ColorPreference colorPreference, int i) {
            ClockWidgetSettings config = (ClockWidgetSettings) colorPreference.getWidget();
            if (config != null) {
                SharedPreferences p = colorPreference.getSharedPreferences();
                SharedPreferences.Editor editor = p.edit();

                WidgetStyle sv = config.getStyle();
                if (sv.hasFlags(1L & sv.colorMask)) editor.putInt("color1", i);
                if (sv.hasFlags(2L & sv.colorMask)) editor.putInt("color2", i);
                if (sv.hasFlags(4L & sv.colorMask)) editor.putInt("color3", i);
                if (sv.hasFlags(8L & sv.colorMask)) editor.putInt("color4", i);
                if (sv.hasFlags(0x10L & sv.colorMask)) editor.putInt("color5", i);
                if (sv.hasFlags(0x20L & sv.colorMask)) editor.putInt("color6", i);
                if (sv.hasFlags(0x40L & sv.colorMask)) editor.putInt("color7", i);
                if (sv.hasFlags(0x80L & sv.colorMask)) editor.putInt("color8", i);
                if (sv.hasFlags(0x100L & sv.colorMask)) editor.putInt("color9", i);
                if (sv.hasFlags(0x200L & sv.colorMask)) editor.putInt("color10", i);
                if (sv.hasFlags(0x400L & sv.colorMask)) editor.putInt("color11", i);
                if (sv.hasFlags(0x4000L & sv.colorMask)) editor.putInt("color16", i);
                if (sv.hasFlags(0x8000L & sv.colorMask)) editor.putInt("color17", i);
                if (sv.hasFlags(0x10000L & sv.colorMask)) editor.putInt("color18", i);
                if (sv.hasFlags(0x20000L & sv.colorMask)) editor.putInt("color19", i);
                if (sv.hasFlags(0x40000L & sv.colorMask)) editor.putInt("color20", i);
                if (sv.hasFlags(0x80000L & sv.colorMask)) editor.putInt("color21", i);
                if (sv.hasFlags(0x100000L & sv.colorMask)) editor.putInt("color22", i);
                if (sv.hasFlags(0x200000L & sv.colorMask)) editor.putInt("color23", i);
                if (sv.hasFlags(0x400000L & sv.colorMask)) editor.putInt("color24", i);
                if (sv.hasFlags(0x800000L & sv.colorMask)) editor.putInt("color25", i);
                if (sv.hasFlags(0x1000000L & sv.colorMask)) editor.putInt("color26", i);

                editor.apply();
            }
        }
    }

    /**
     * Font counterpart of ColorPersister: one font string is stored under each per-element key
     * enabled in fontMask.
     */
    public static class FontPersister implements FontPreference.FontPersister {
        @Override
        public void clearPersisted(FontPreference fontPreference) {
            ClockWidgetSettings config = (ClockWidgetSettings) fontPreference.getWidget();
            if (config != null) {
                SharedPreferences p = fontPreference.getSharedPreferences();
                SharedPreferences.Editor editor = p.edit();

                WidgetStyle sv = config.getStyle();
                if (sv.hasFlags(1L & sv.fontMask)) editor.remove("font1");
                if (sv.hasFlags(2L & sv.fontMask)) editor.remove("font2");
                if (sv.hasFlags(4L & sv.fontMask)) editor.remove("font3");
                if (sv.hasFlags(8L & sv.fontMask)) editor.remove("font4");
                if (sv.hasFlags(0x10L & sv.fontMask)) editor.remove("font5");
                if (sv.hasFlags(0x20L & sv.fontMask)) editor.remove("font6");
                if (sv.hasFlags(0x40L & sv.fontMask)) editor.remove("font7");
                if (sv.hasFlags(0x80L & sv.fontMask)) editor.remove("font8");
                if (sv.hasFlags(0x100L & sv.fontMask)) editor.remove("font9");
                if (sv.hasFlags(0x200L & sv.fontMask)) editor.remove("font10");
                if (sv.hasFlags(0x4000L & sv.fontMask)) editor.remove("font16");
                if (sv.hasFlags(0x8000L & sv.fontMask)) editor.remove("font17");
                if (sv.hasFlags(0x10000L & sv.fontMask)) editor.remove("font18");
                if (sv.hasFlags(0x20000L & sv.fontMask)) editor.remove("font19");
                if (sv.hasFlags(0x40000L & sv.fontMask)) editor.remove("font20");
                if (sv.hasFlags(0x80000L & sv.fontMask)) editor.remove("font21");
                if (sv.hasFlags(0x100000L & sv.fontMask)) editor.remove("font22");
                if (sv.hasFlags(0x200000L & sv.fontMask)) editor.remove("font23");
                if (sv.hasFlags(0x400000L & sv.fontMask)) editor.remove("font24");
                if (sv.hasFlags(0x800000L & sv.fontMask)) editor.remove("font25");

                editor.apply();
            }
        }

        @Override
        public void persistFont(FontPreference fontPreference, String font) {
            ClockWidgetSettings config = (ClockWidgetSettings) fontPreference.getWidget();
            if (config != null) {
                SharedPreferences p = fontPreference.getSharedPreferences();
                SharedPreferences.Editor editor = p.edit();

                WidgetStyle sv = config.getStyle();
                if (sv.hasFlags(1L & sv.fontMask)) editor.putString("font1", font);
                if (sv.hasFlags(2L & sv.fontMask)) editor.putString("font2", font);
                if (sv.hasFlags(4L & sv.fontMask)) editor.putString("font3", font);
                if (sv.hasFlags(8L & sv.fontMask)) editor.putString("font4", font);
                if (sv.hasFlags(0x10L & sv.fontMask)) editor.putString("font5", font);
                if (sv.hasFlags(0x20L & sv.fontMask)) editor.putString("font6", font);
                if (sv.hasFlags(0x40L & sv.fontMask)) editor.putString("font7", font);
                if (sv.hasFlags(0x80L & sv.fontMask)) editor.putString("font8", font);
                if (sv.hasFlags(0x100L & sv.fontMask)) editor.putString("font9", font);
                if (sv.hasFlags(0x200L & sv.fontMask)) editor.putString("font10", font);
                if (sv.hasFlags(0x4000L & sv.fontMask)) editor.putString("font16", font);
                if (sv.hasFlags(0x8000L & sv.fontMask)) editor.putString("font17", font);
                if (sv.hasFlags(0x10000L & sv.fontMask)) editor.putString("font18", font);
                if (sv.hasFlags(0x20000L & sv.fontMask)) editor.putString("font19", font);
                if (sv.hasFlags(0x40000L & sv.fontMask)) editor.putString("font20", font);
                if (sv.hasFlags(0x80000L & sv.fontMask)) editor.putString("font21", font);
                if (sv.hasFlags(0x100000L & sv.fontMask)) editor.putString("font22", font);
                if (sv.hasFlags(0x200000L & sv.fontMask)) editor.putString("font23", font);
                if (sv.hasFlags(0x400000L & sv.fontMask)) editor.putString("font24", font);
                if (sv.hasFlags(0x800000L & sv.fontMask)) editor.putString("font25", font);

                editor.apply();
            }
        }
    }
}
