/*
 * Builds the per-element clock settings screens in code: each nested subclass picks an element
 * index and a bit flag and calls addElementPreferences, or addStylePreferences for the two dial
 * sets. refreshPreferences records the current style id, creates a fresh screen, installs it and
 * lets bindPreferences fill it. onWidgetChanged, a "styleId" change, and onCreateView with a stale
 * recorded id all rebuild through it. The change listener lives from onCreateView to
 * onDestroyView. Every entry goes through addPreference, and dependent entries are keyed to their
 * set's color preference.
 */
package com.nordafen.miwidgets.clock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.PreferenceScreen;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordafen.miclock.R;
import com.nordafen.miwidgets.preferences.ColorPreference;
import com.nordafen.miwidgets.preferences.FontPreference;
import com.nordafen.miwidgets.preferences.PreferenceSourceListener;
import com.nordafen.miwidgets.preferences.SliderPreference;
import com.nordafen.miwidgets.preferences.TextStylePreference;
import com.nordafen.miwidgets.widgets.WidgetPreferenceFragment;
import com.nordafen.miwidgets.widgets.WidgetScaleMapper;
import com.nordafen.miwidgets.widgets.WidgetSettings;
import com.nordafen.util.log.Logger;

public abstract class ElementsBaseFragment extends WidgetPreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final Logger LOG = new Logger("ClockWidgetSettingsFragmentElement");
    /**
     * Style id the current screen was built for; -1 until the first build.
     */
    private int style = -1;

    /**
     * Each element subclass pairs an index, used in keys such as "color1" and "scale1", with one
     * style bit; for indices 1 to 10 the flag is 2 to the power (index - 1), e.g. index 1 gives 1
     * and index 10 gives 512.
     */
    public static class TimeFragment extends ElementsBaseFragment {

        @Override
        protected void bindPreferences(PreferenceScreen screen) {
            addElementPreferences(widgetConfig, screen, 1, 1);
        }
    }

    public static class DateFragment extends ElementsBaseFragment {

        @Override
        protected void bindPreferences(PreferenceScreen screen) {
            addElementPreferences(widgetConfig, screen, 2, 2);
        }
    }

    public static class HoursFragment extends ElementsBaseFragment {

        @Override
        protected void bindPreferences(PreferenceScreen screen) {
            addElementPreferences(widgetConfig, screen, 3, 4);
        }
    }

    public static class MinutesFragment extends ElementsBaseFragment {

        @Override
        protected void bindPreferences(PreferenceScreen screen) {
            addElementPreferences(widgetConfig, screen, 4, 8);
        }
    }

    public static class DayFragment extends ElementsBaseFragment {

        @Override
        protected void bindPreferences(PreferenceScreen screen) {
            addElementPreferences(widgetConfig, screen, 5, 16);
        }
    }

    public static class DayOfWeekFragment extends ElementsBaseFragment {

        @Override
        protected void bindPreferences(PreferenceScreen screen) {
            addElementPreferences(widgetConfig, screen, 6, 32);
        }
    }

    public static class MonthFragment extends ElementsBaseFragment {

        @Override
        protected void bindPreferences(PreferenceScreen screen) {
            addElementPreferences(widgetConfig, screen, 7, 64);
        }
    }

    public static class YearFragment extends ElementsBaseFragment {

        @Override
        protected void bindPreferences(PreferenceScreen screen) {
            addElementPreferences(widgetConfig, screen, 8, 128);
        }
    }

    public static class NextAlarmFragment extends ElementsBaseFragment {

        @Override
        protected void bindPreferences(PreferenceScreen screen) {
            addElementPreferences(widgetConfig, screen, 9, 256);

            // Icon weight slider from 0.2 to 1.8, default 1, showing the stored weight; it shares
            // the "nextAlarmIconWeight" key with the alternate next-alarm screen.
            SliderPreference nextAlarmIconSize = new SliderPreference(getContext(), true, 0.2f, 1.8f, new WidgetScaleMapper(), R.array.prefNextAlarmIconWeightOrScaleSummaries);
            nextAlarmIconSize.setTitle(R.string.prefNextAlarmIconWeightTitle);
            nextAlarmIconSize.setKey("nextAlarmIconWeight");
            nextAlarmIconSize.setWidgetLayoutResource(R.layout.pref_slider_widget);
            nextAlarmIconSize.setDefaultValue(1f);
            nextAlarmIconSize.setValue(((ClockWidgetSettings) widgetConfig).getAlarmIconWeight());
            addPreference(screen, nextAlarmIconSize);

            // Set after addPreference so "color9", the color entry added for index 9 just above,
            // can be found in the hierarchy; the slider is disabled whenever that entry disables
            // its dependents.
            nextAlarmIconSize.setDependency("color9");


            // The variable is reused for a second slider with the same range, for the icon scale.
            nextAlarmIconSize = new SliderPreference(getContext(), true, 0.2f, 1.8f, new WidgetScaleMapper(), R.array.prefNextAlarmIconWeightOrScaleSummaries);
            nextAlarmIconSize.setTitle(R.string.prefNextAlarmIconScaleTitle);
            nextAlarmIconSize.setKey("nextAlarmIconScale");
            nextAlarmIconSize.setWidgetLayoutResource(R.layout.pref_slider_widget);
            nextAlarmIconSize.setDefaultValue(1f);
            nextAlarmIconSize.setValue(((ClockWidgetSettings) widgetConfig).getAlarmIconScale());
            addPreference(screen, nextAlarmIconSize);

            nextAlarmIconSize.setDependency("color9");

        }
    }

    public static class AmPmFragment extends ElementsBaseFragment {

        @Override
        protected void bindPreferences(PreferenceScreen screen) {
            addElementPreferences(widgetConfig, screen, 10, 512);
        }
    }

    public static class DecorationsFragment extends ElementsBaseFragment {

        @Override
        protected void bindPreferences(PreferenceScreen screen) {
            // Builds the lower set, index 11 with flag 1024. AlternateDecorationsFragment builds the
            // top set from index 26.
            addStylePreferences(widgetConfig, screen, false);
        }
    }

    /**
     * Alternate indices run 16 to 25 with flags of 2 to the power (index - 2), e.g. 16 gives 16384
     * and 25 gives 8388608; all of them fall inside the mask that puts them in their own category.
     */
    public static class AlternateTimeFragment extends ElementsBaseFragment {

        @Override
        protected void bindPreferences(PreferenceScreen screen) {
            addElementPreferences(widgetConfig, screen, 16, 16384);
        }
    }

    public static class AlternateDateFragment extends ElementsBaseFragment {

        @Override
        protected void bindPreferences(PreferenceScreen screen) {
            addElementPreferences(widgetConfig, screen, 17, 32768);
        }
    }

    public static class AlternateHoursFragment extends ElementsBaseFragment {

        @Override
        protected void bindPreferences(PreferenceScreen screen) {
            addElementPreferences(widgetConfig, screen, 18, 65536);
        }
    }

    public static class AlternateMinutesFragment extends ElementsBaseFragment {

        @Override
        protected void bindPreferences(PreferenceScreen screen) {
            addElementPreferences(widgetConfig, screen, 19, 131072);
        }
    }

    public static class AlternateDayFragment extends ElementsBaseFragment {

        @Override
        protected void bindPreferences(PreferenceScreen screen) {
            addElementPreferences(widgetConfig, screen, 20, 262144);
        }
    }

    public static class AlternateDayOfWeekFragment extends ElementsBaseFragment {

        @Override
        protected void bindPreferences(PreferenceScreen screen) {
            addElementPreferences(widgetConfig, screen, 21, 524288);
        }
    }

    public static class AlternateMonthFragment extends ElementsBaseFragment {

        @Override
        protected void bindPreferences(PreferenceScreen screen) {
            addElementPreferences(widgetConfig, screen, 22, 1048576);
        }
    }

    public static class AlternateYearFragment extends ElementsBaseFragment {

        @Override
        protected void bindPreferences(PreferenceScreen screen) {
            addElementPreferences(widgetConfig, screen, 23, 2097152);
        }
    }

    public static class AlternateNextAlarmFragment extends ElementsBaseFragment {

        @Override
        protected void bindPreferences(PreferenceScreen screen) {
            // Unlike the main next-alarm screen, only the weight slider is added here and it gets
            // no dependency on "color24".
            addElementPreferences(widgetConfig, screen, 24, 4194304);

            SliderPreference nextAlarmIconSize = new SliderPreference(getContext(), true, 0.2f, 1.8f, new WidgetScaleMapper(), R.array.prefNextAlarmIconWeightOrScaleSummaries);
            nextAlarmIconSize.setTitle(R.string.prefNextAlarmIconWeightTitle);
            nextAlarmIconSize.setKey("nextAlarmIconWeight");
            nextAlarmIconSize.setWidgetLayoutResource(R.layout.pref_slider_widget);
            nextAlarmIconSize.setDefaultValue(1f);
            nextAlarmIconSize.setValue(((ClockWidgetSettings) widgetConfig).getAlarmIconWeight());
            addPreference(screen, nextAlarmIconSize);

        }
    }

    public static class AlternateAmPmFragment extends ElementsBaseFragment {

        @Override
        protected void bindPreferences(PreferenceScreen screen) {
            addElementPreferences(widgetConfig, screen, 25, 8388608);
        }
    }

    public static class AlternateDecorationsFragment extends ElementsBaseFragment {

        @Override
        protected void bindPreferences(PreferenceScreen screen) {
            // Top set: index 26, flag 16777216, arc colors at keys color27 to color29.
            addStylePreferences(widgetConfig, screen, true);
        }
    }

    /**
     * Android recreates fragments through a public no-argument constructor.
     */
    public ElementsBaseFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            // style still holds -1 when no build has run, so a first view creation rebuilds unless
            // getStyleId() itself returns -1.
            if (style != widgetConfig.getStyleId()) {
                refreshPreferences();
            }
            // Registered on every view creation and removed again in onDestroyView().
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        return view;
    }

    @Override
    protected void onWidgetChanged() {
        refreshPreferences();
    }

    private void refreshPreferences() {
        // The style is recorded before building, so onCreateView() can later tell whether this screen is out
        // of date.
        this.style = widgetConfig.getStyleId();
        // A new screen object each time, so entries from an earlier build are dropped rather than
        // updated; values are read again from widgetConfig while binding.
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(widgetConfig.context);

        LOG.debug("Created preferences screen " + screen + ", for style " + this.style);
        setPreferenceScreen(screen);

        // bindPreferences fills the same screen object after it has been passed to setPreferenceScreen().
        bindPreferences(screen);
    }

    /**
     * Subclasses add their entries here; the screen is already installed on this fragment when
     * this is called.
     */
    protected abstract void bindPreferences(PreferenceScreen screen);

    @Override
    public void onDestroyView() {
        // Removing the listener here keeps a "styleId" change from rebuilding the screen while the
        // fragment has no view.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroyView();
    }

    /**
     * Adds to the group first, then hands this fragment to entries that implement
     * PreferenceSourceListener.
     */
    protected void addPreference(PreferenceGroup group, Preference preference) {
        group.addPreference(preference);

        if (preference instanceof PreferenceSourceListener) {
            ((PreferenceSourceListener) preference).attachSource(this);
        }
    }

    /**
     * Builds one element's set of color, scale, font and text style, keyed by index; for index 3
     * the keys are color3, scale3, font3 and textStyle3 (with textFormat3), and the last three
     * depend on color3.
     */
    public void addElementPreferences(WidgetSettings widgetConfig, PreferenceGroup group, int index, long flag) {
        Context context = new ContextThemeWrapper(widgetConfig.context, R.style.PreferenceThemeOverlay_v14_Material);
        PreferenceGroup group2 = group;

        // Alternate elements get their own category
        if ((flag & 0xfffc000L) != 0L) {
            // Mask 0xfffc000 covers bits 14 to 27. AlternateTimeFragment's 16384 (bit 14) gets a category,
            // while AmPmFragment's 512 (bit 9) is added straight to the group.
            PreferenceCategory category = new PreferenceCategory(context, null);
            category.setLayoutResource(R.layout.pref_category_layout);
            category.setSummary(R.string.prefAlternateSummary);
            group2.addPreference(category);
            // Later entries go into the new category instead of the given group.
            group2 = category;
        }

        // When the style lets this element's visibility be toggled, the color entry is tied to the
        // "flags" key and gets the titles that mention visibility; otherwise it gets null and the
        // no-visibility titles.
        boolean enableVisibility = (widgetConfig.getStyle().visibilityFlags & flag) != 0;

        Preference preference = new ColorPreference(context, true, enableVisibility ? "flags" : null, flag, flag, false, null);
        if (enableVisibility) {
            preference.setTitle(R.string.prefElementColorTitle);
            preference.setSummary(R.string.prefElementColorSummary);
        } else {
            preference.setTitle(R.string.prefElementColorTitleNoVisibility);
            preference.setSummary(R.string.prefElementColorSummaryNoVisibility);
        }
        // The other three entries depend on this key, and so do the next-alarm sliders for index
        // 9.
        preference.setKey("color" + index);
        preference.setWidgetLayoutResource(R.layout.pref_color_widget);
        addPreference(group2, preference);

        SliderPreference scalePreference;
        // Scale slider from 0.25 to 4, default 1, showing getScaleAt for this index and the
        // current style.
        scalePreference = new SliderPreference(context, false, 0.25f, 4f, new WidgetScaleMapper(), R.array.prefScaleSummaries);
        scalePreference.setTitle(R.string.prefElementScaleTitle);
        scalePreference.setKey("scale" + index);
        scalePreference.setWidgetLayoutResource(R.layout.pref_slider_widget);
        scalePreference.setDefaultValue(1f);
        scalePreference.setValue(widgetConfig.getScaleAt(index, widgetConfig.getStyle(), false));
        addPreference(group2, scalePreference);

        Preference fontPreference = new FontPreference(context, true, null);
        fontPreference.setTitle(R.string.prefElementFontTitle);
        fontPreference.setSummary(R.string.def);
        fontPreference.setKey("font" + index);
        addPreference(group2, fontPreference);

        // createFormat builds the sample format for this index; the cast requires widgetConfig to
        // be a ClockWidgetSettings, or a ClassCastException is thrown.
        Preference textStylePreference = new TextStylePreference(context, true, "textStyle" + index, "textFormat" + index, ClockWidgetSampleProviders.createFormat((ClockWidgetSettings) widgetConfig, index), null);
        textStylePreference.setKey("textStyle" + index);
        textStylePreference.setTitle(R.string.prefElementTextStyleTitle);
        textStylePreference.setSummary(R.string.prefElementTextStyleSummary);
        addPreference(group2, textStylePreference);

        // Dependencies are set only after all four entries are in the group, so the color key can
        // be found in the hierarchy.
        fontPreference.setDependency(preference.getKey());
        scalePreference.setDependency(preference.getKey());
        textStylePreference.setDependency(preference.getKey());
    }

    /**
     * Builds one dial set: a color, a scale, up to three arc colors and the barrel factor, each
     * included or left out by style flags. Entries after the color one get its getKey() value only when
     * that color preference was created.
     */
    public void addStylePreferences(WidgetSettings widgetConfig, PreferenceGroup group, boolean top) {
        Context context = new ContextThemeWrapper(widgetConfig.context, R.style.PreferenceThemeOverlay_v14_Material);
        long flag;
        String dependency = null;
        int index;

        // Top elements use indices offset by 15
        if (top) {
            // Lower set keys run from color11 and scale11 to color14; top set keys from color26
            // and scale26 to color29.
            index = 26;
            flag = 16777216L;
        } else {
            index = 11;
            flag = 1024L;
        }

        // The color entry is skipped when the style has flag 137438953472; dependency then stays
        // null and no entry below gets a dependency.
        if (!widgetConfig.getStyle().hasFlags(137438953472L)) {
            boolean enableVisibility = (widgetConfig.getStyle().visibilityFlags & flag) != 0;

            Preference preference = new ColorPreference(context, true, enableVisibility ? "flags" : null, flag, flag, true, null);
            if (enableVisibility) {
                preference.setTitle(R.string.prefElementColorTitle);
                preference.setSummary(R.string.prefElementColorSummary);
            } else {
                preference.setTitle(R.string.prefElementColorTitleNoVisibility);
                preference.setSummary(R.string.prefElementColorSummaryNoVisibility);
            }
            preference.setKey("color" + index);
            preference.setWidgetLayoutResource(R.layout.pref_color_widget);
            addPreference(group, preference);

            dependency = preference.getKey();
        }

        // The scale slider follows the same rule with flag 68719476736.
        if (!widgetConfig.getStyle().hasFlags(68719476736L)) {
            SliderPreference scalePreference;
            scalePreference = new SliderPreference(context, true, 0.25f, 4f, new WidgetScaleMapper(), R.array.prefScaleSummaries);
            scalePreference.setTitle(R.string.prefElementScaleTitle);
            scalePreference.setKey("scale" + index);
            scalePreference.setWidgetLayoutResource(R.layout.pref_slider_widget);
            scalePreference.setDefaultValue(1f);
            scalePreference.setValue(widgetConfig.getScaleAt(index, widgetConfig.getStyle(), false));
            addPreference(group, scalePreference);

            if (dependency != null) {
                scalePreference.setDependency(dependency);
            }
        }

        // Each arc color appears only when its style flag is set: 2048, 4096 and 8192 for the
        // lower set, 33554432, 67108864 and 134217728 for the top set; that same flag is also
        // passed to ColorPreference.
        if (widgetConfig.getStyle().hasFlags(top ? 33554432L : 2048L)) {
            Preference preference;
            preference = new ColorPreference(context, true, "flags",
                    top ? 33554432L : 2048L,
                    top ? 33554432L : 2048L,
                    false, null);
            preference.setTitle(R.string.prefColorArcFullLabel);
            preference.setSummary(R.string.prefColorArcFullSummary);
            preference.setKey("color" + (index + 1));
            preference.setWidgetLayoutResource(R.layout.pref_color_widget);
            addPreference(group, preference);

            if (dependency != null) {
                preference.setDependency(dependency);
            }
        }

        if (widgetConfig.getStyle().hasFlags(top ? 134217728L : 8192L)) {
            Preference preference;
            preference = new ColorPreference(context, true, "flags",
                    top ? 134217728L : 8192L,
                    top ? 134217728L : 8192L,
                    false, null);
            preference.setTitle(R.string.prefColorArcHoursLabel);
            preference.setSummary(R.string.prefColorArcHoursSummary);
            // The hours arc is added before the minutes arc but takes the higher key, index + 3,
            // while minutes uses index + 2; for the lower set that gives color14 and color13.
            preference.setKey("color" + (index + 3));
            preference.setWidgetLayoutResource(R.layout.pref_color_widget);
            addPreference(group, preference);

            if (dependency != null) {
                preference.setDependency(dependency);
            }
        }

        if (widgetConfig.getStyle().hasFlags(top ? 67108864L : 4096L)) {
            Preference preference;
            preference = new ColorPreference(context, true, "flags",
                    top ? 67108864L : 4096L,
                    top ? 67108864L : 4096L,
                    false, null);
            preference.setTitle(R.string.prefColorArcMinutesLabel);
            preference.setSummary(R.string.prefColorArcMinutesSummary);
            preference.setKey("color" + (index + 2));
            preference.setWidgetLayoutResource(R.layout.pref_color_widget);
            addPreference(group, preference);

            if (dependency != null) {
                preference.setDependency(dependency);
            }
        }

        // The barrel factor has one key and one flag for both sets, so when that flag is set it
        // appears on the lower and the top screen alike.
        if (widgetConfig.getStyle().hasFlags(268435456L)) {
            SliderPreference preference;
            // Spans -0.27 to 0.27 with no scale mapper and a default of 0, showing the stored
            // value, or 0 when none is stored.
            preference = new SliderPreference(context, true, -0.27f, 0.27f, null, R.array.prefBarrelFactorSummaries);
            preference.setTitle(R.string.prefBarrelFactorLabel);
            preference.setKey("barrelFactor");
            preference.setWidgetLayoutResource(R.layout.pref_slider_widget);
            preference.setDefaultValue(0f);
            preference.setValue(widgetConfig.getPreferences().getFloat("barrelFactor", 0f));
            addPreference(group, preference);

            if (dependency != null) {
                preference.setDependency(dependency);
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A style change can alter which entries exist, so the whole screen is rebuilt rather than
        // updated.
        if ("styleId".equals(key)) {
            refreshPreferences();
        }
    }
}
