/*
 * Drives the clock widget settings screen: it builds a ClockWidgetSettings for the widget, a
 * preview manager named "edit", and a pager whose pages depend on the current style. The pager
 * adapter rebuilds its list from the style's flag bits: six fixed pages, then one page per element
 * the style shows. A preference listener registered in onSettingsReady reloads the pager whenever
 * styleId changes and is removed in onSettingsClosed. Pausing the screen pushes an update to the
 * placed widget.
 */
package com.nordafen.miwidgets.clock;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.view.ViewGroup;

import com.nordafen.miclock.R;
import com.nordafen.miwidgets.widgets.WidgetPreview;
import com.nordafen.miwidgets.widgets.WidgetPreviewManager;
import com.nordafen.miwidgets.widgets.WidgetSettings;
import com.nordafen.miwidgets.widgets.WidgetSettingsFragment;
import com.nordafen.miwidgets.widgets.WidgetStyle;

import java.util.ArrayList;
import java.util.List;

public class ClockWidgetSettingsFragment extends WidgetSettingsFragment  {

    @Override
    public WidgetPreview createPreview(ViewGroup container) {
        // Fixed values are passed here as style id and flags.
        return new ClockWidgetPreview((ClockWidgetSettings) widgetConfig, container, -1, 52);
    }

    @Override
    protected WidgetSettings createWidgetConfig(Context context, int widgetId, String nameSuffix) {
        return new ClockWidgetSettings(context, widgetId, nameSuffix);
    }

    /**
     * Keeps its own page list rather than fixed positions, so the set of pages can change whenever
     * the style does.
     */
    private class SettingsPagerAdapter extends android.support.v4.app.FragmentPagerAdapter
    {
        private class PageEntry {

            public final Class fragmentClass;
            public final CharSequence title;
            public final int id;
            public android.support.v4.app.Fragment fragment;

            public PageEntry(Class fragmentClass, CharSequence title, int id ) {
                this.fragmentClass = fragmentClass;
                this.title = title;
                this.id = id;
            }

            /**
             * Creates the fragment lazily through its no-argument constructor and caches it in
             * this entry; a failed creation returns null and is tried again on the next call.
             */
            public android.support.v4.app.Fragment getFragment() {
                if (fragment == null) {
                    try {
                        fragment = (android.support.v4.app.Fragment) fragmentClass.newInstance();
                    } catch (Throwable th) {
                        // fragment stays null when it cannot be created
                    }
                }
                return fragment;
            }
        }

        private List<PageEntry> pages = null;

        public SettingsPagerAdapter(android.support.v4.app.FragmentManager fm)
        {
            super(fm);
        }

        private void addPage(ArrayList<PageEntry> pages, Class fragmentClass, int id, int titleId ) {
            String title = ClockWidgetSettingsFragment.this.getContext().getString(titleId).toUpperCase();
            // Negative ids mark the fixed pages, which keep a plain uppercase title. Element pages
            // are italic, and alternate elements (ids above 15) get a superscript star at 75%
            // size, so id 1 shows "TIME" and id 16 shows "TIME*".
            if (id >= 0) {
                SpannableStringBuilder builder = new SpannableStringBuilder(title);
                if (id > 15) {
                    builder.append("*");
                    // Both of these spans cover only the appended star.
                    builder.setSpan(new SuperscriptSpan(), builder.length() - 1, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new RelativeSizeSpan(.75f), builder.length() - 1, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                builder.setSpan(new StyleSpan(Typeface.ITALIC), 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                pages.add(new PageEntry(fragmentClass, builder, id));
            } else {
                pages.add(new PageEntry(fragmentClass, title, id));
            }
        }

        private ArrayList<PageEntry> buildPages() {
            ArrayList<PageEntry> pages = new ArrayList<>();

            // The fixed pages come first, in this order, with ids -1 to -6.
            addPage(pages, WhitelistFragment.class, -1, R.string.settingsFragmentTitleMain);
            addPage(pages, ClockWidgetStyleFragment.class, -2, R.string.settingsFragmentTitleStyle);
            addPage(pages, AppearanceFragment.class, -3, R.string.settingsFragmentTitleAppearance);
            addPage(pages, BackgroundFragment.class, -4, R.string.settingsFragmentTitleBackground);

            addPage(pages, AlignmentFragment.class, -5, R.string.settingsFragmentTitleAlignment);

            addPage(pages, ClockWidgetSettingsFragmentAllElements.class, -6, R.string.settingsFragmentTitleAllElements);

            WidgetStyle ts = widgetConfig.getStyle();
            // Each main element bit (1 to 1024) maps to an id from 1 to 11, and its alternate bit
            // (16384 to 16777216) to the same id plus 15. For example, bit 4 gives Hours with id 3
            // and bit 65536 gives AlternateHours with id 18. Pages follow this listing order, not
            // bit order.
            if (ts.hasFlags(1L)) {
                addPage(pages, ElementsBaseFragment.TimeFragment.class, 1, R.string.prefTimeTitle);
            }
            if (ts.hasFlags(16384L)) {
                addPage(pages, ElementsBaseFragment.AlternateTimeFragment.class, 16, R.string.prefTimeTitle);
            }
            if (ts.hasFlags(4L)) {
                addPage(pages, ElementsBaseFragment.HoursFragment.class, 3, R.string.prefHoursTitle);
            }
            if (ts.hasFlags(65536L)) {
                addPage(pages, ElementsBaseFragment.AlternateHoursFragment.class, 18, R.string.prefHoursTitle);
            }
            if (ts.hasFlags(8L)) {
                addPage(pages, ElementsBaseFragment.MinutesFragment.class, 4, R.string.prefMinutesTitle);
            }
            if (ts.hasFlags(131072L)) {
                addPage(pages, ElementsBaseFragment.AlternateMinutesFragment.class, 19, R.string.prefMinutesTitle);
            }
            if (ts.hasFlags(512L)) {
                addPage(pages, ElementsBaseFragment.AmPmFragment.class, 10, R.string.prefAmPmTitle);
            }

            if (ts.hasFlags(8388608L)) {
                addPage(pages, ElementsBaseFragment.AlternateAmPmFragment.class, 25, R.string.prefAmPmTitle);
            }

            if (ts.hasFlags(2L)) {
                addPage(pages, ElementsBaseFragment.DateFragment.class, 2, R.string.prefDateTitle);
            }
            if (ts.hasFlags(32768L)) {
                addPage(pages, ElementsBaseFragment.AlternateDateFragment.class, 17, R.string.prefDateTitle);
            }
            if (ts.hasFlags(16L)) {
                addPage(pages, ElementsBaseFragment.DayFragment.class, 5, R.string.prefDayTitle);
            }
            if (ts.hasFlags(262144L)) {
                addPage(pages, ElementsBaseFragment.AlternateDayFragment.class, 20, R.string.prefDayTitle);
            }
            if (ts.hasFlags(32L)) {
                addPage(pages, ElementsBaseFragment.DayOfWeekFragment.class, 6, R.string.prefDayOfWeekTitle);
            }
            if (ts.hasFlags(524288L)) {
                addPage(pages, ElementsBaseFragment.AlternateDayOfWeekFragment.class, 21, R.string.prefDayOfWeekTitle);
            }
            if (ts.hasFlags(64L)) {
                addPage(pages, ElementsBaseFragment.MonthFragment.class, 7, R.string.prefMonthTitle);
            }
            if (ts.hasFlags(1048576L)) {
                addPage(pages, ElementsBaseFragment.AlternateMonthFragment.class, 22, R.string.prefMonthTitle);
            }
            if (ts.hasFlags(128L)) {
                addPage(pages, ElementsBaseFragment.YearFragment.class, 8, R.string.prefYearTitle);
            }
            if (ts.hasFlags(2097152L)) {
                addPage(pages, ElementsBaseFragment.AlternateYearFragment.class, 23, R.string.prefYearTitle);
            }
            if (ts.hasFlags(256L)) {
                addPage(pages, ElementsBaseFragment.NextAlarmFragment.class, 9, R.string.prefNextAlarmTitle);
            }
            if (ts.hasFlags(4194304L)) {
                addPage(pages, ElementsBaseFragment.AlternateNextAlarmFragment.class, 24, R.string.prefNextAlarmTitle);
            }

            if (ts.hasFlags(1024L)) {
                addPage(pages, ElementsBaseFragment.DecorationsFragment.class, 11, R.string.prefDecorationsTitle);
            }
            if (ts.hasFlags(16777216L)) {
                addPage(pages, ElementsBaseFragment.AlternateDecorationsFragment.class, 26, R.string.prefDecorationsTitle);
            }
            return pages;
        }

        /**
         * Rebuilds the whole page list from the current style before calling notifyDataSetChanged().
         */
        private void reload() {
            // A fresh list also means fresh PageEntry objects with no cached fragments.
            pages = buildPages();
            notifyDataSetChanged();
        }

        /**
         * Matches by fragment class, so each class may appear only once. Returns POSITION_NONE when
         * no page holds that class.
         */
        @Override
        public int getItemPosition(Object object)
        {
            for (int i=0; i < pages.size(); i++)
            {
                if (pages.get(i).fragmentClass.equals(object.getClass())) {
                    return i;
                }
            }

            return POSITION_NONE;
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position)
        {
            // Returns null when the page's fragment could not be created.
            return pages.get(position).getFragment();
        }

        @Override
        public int getCount()
        {
            return pages.size();
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter tags the fragments it creates with this id, so page ids must
            // stay unique; they are -1 to -6 and 1 to 26.
            return pages.get(position).id;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return pages.get(position).title;
        }
    }


    protected SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(final  SharedPreferences sharedPreferences, String key)
        {
            // Only a style change alters which pages exist, so other keys are ignored.
            if ("styleId".equals(key)) {
                ((SettingsPagerAdapter) (preferencesPager.getAdapter())).reload();
            }
        }

    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Pages are built before the adapter is attached; until reload runs, pages is null and getCount()
        // would throw.
        SettingsPagerAdapter pagerAdapter = new SettingsPagerAdapter(getChildFragmentManager());
        pagerAdapter.reload();

        preferencesPager.setAdapter(pagerAdapter);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public WidgetPreviewManager getPreviewController() {
        return previewController;
    }

    @Override
    public WidgetPreviewManager createPreviewController() {
        // The name "edit" becomes the name suffix of each ClockWidgetSettings this manager
        // creates.
        return new ClockWidgetPreviewManager("edit");
    }

    @Override
    protected boolean widgetExists(int widgetId) {
        // Linear scan over the ids of every placed clock widget.
        for (int id : ClockWidget.getAllWidgetIds(getActivity())) {
            if (id == widgetId) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onSettingsReady() {
        // Must be balanced by onSettingsClosed on the same preferences object, or the listener
        // keeps reloading the pager.
        widgetConfig.getPreferences().registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    protected void onSettingsClosed() {
        widgetConfig.getPreferences().unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    protected void onPauseSettings() {
        // Sends the edited settings to the placed widget whenever the screen pauses, not only when
        // it closes.
        ClockWidget.updateWidget(getContext(), widgetId);
    }
}
