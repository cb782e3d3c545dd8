/*
 * Builds the sample texts that the style picker shows for each clock text element. createFormat
 * maps an element type to a provider. Base.buildOptions fills parallel lists of labels and
 * TextStyle rows from the provider's format patterns, and renderSample formats a java.util.Date
 * with a chosen style before passing it through Widget.applyStyle. Subclasses change the pattern
 * list, the way a sample is formatted, or both. Several of them cast the config to
 * ClockWidgetSettings, so the config passed in must be of that type.
 */
package com.nordafen.miwidgets.clock;

import android.text.format.DateFormat;

import com.nordafen.miwidgets.clock.impl.datetime.DateFormats;
import com.nordafen.miwidgets.preferences.TextStylePreference.TextStyle;
import com.nordafen.miwidgets.preferences.TextStylePreference.TextStyleSampleProvider;
import com.nordafen.miwidgets.widgets.Widget;
import com.nordafen.miwidgets.widgets.WidgetSettings;
import com.nordafen.miwidgets.widgets.WidgetStyle;

import java.util.ArrayList;

public class ClockWidgetSampleProviders {
    public static class Base implements TextStyleSampleProvider {
        public final String key;
        public final String[] options;

        public Base(String key, String[] options) {
            this.key = key;
            this.options = options;
        }

        /**
         * Appends rows in a fixed order, one per flag value: 0 alone when neither option is set;
         * 0, 32, 16 with only allowCustom; 0 to 3 with only extended; and 0 to 3, 32 to 35, then
         * 16 to 19 with both. The last case gives 12 rows, so five patterns yield 60 styles.
         */
        @Override
        public void buildOptions(WidgetSettings config, ArrayList<String> readables, ArrayList<TextStyle[]> options, boolean extended, boolean allowCustom) {
            addEntries(config, readables, options, 0);
            if (extended) {
                addEntries(config, readables, options, 1);
                addEntries(config, readables, options, 2);
                addEntries(config, readables, options, 3);

                if (allowCustom) {
                    addEntries(config, readables, options, 32);
                    addEntries(config, readables, options, 33);
                    addEntries(config, readables, options, 34);
                    addEntries(config, readables, options, 35);

                    addEntries(config, readables, options, 16);
                    addEntries(config, readables, options, 17);
                    addEntries(config, readables, options, 18);
                    addEntries(config, readables, options, 19);
                }
            }
            else if (allowCustom) {
                addEntries(config, readables, options, 32);
                addEntries(config, readables, options, 16);
            }
        }

        /**
         * getFormatOptions is called again for every row, so an override that reads preferences
         * returns its current list. Each call adds one empty label and one style array together,
         * which keeps index i in readables matched to index i in options. Hours and Time pass a
         * one-element array holding null, which gives one style per row with a null format.
         */
        private void addEntries(WidgetSettings config, ArrayList<String> readables, ArrayList<TextStyle[]> options, int flags) {
            String[] formats = getFormatOptions(config);
            TextStyle[] entries = new TextStyle[formats.length];
            int i = 0;
            for (String pattern : formats) {
                entries[i++] = new TextStyle(flags, pattern);
            }
            readables.add("");
            options.add(entries);
        }

        /**
         * The stored pattern is first turned into the best pattern for the configuration locale
         * and then applied to obj, which must be a java.util.Date. The full name is needed because
         * the nested Date class shadows java.util.Date inside this class.
         */
        @Override
        public CharSequence renderSample(WidgetSettings config, WidgetStyle style, TextStyle ts, Object obj) {
            return Widget.applyStyle(
                    DateFormats.formatDate(
                            DateFormats.getBestPattern(
                                    ts.format, config.context.getResources().getConfiguration().locale)
                            , (java.util.Date) obj),
                    ts.flags, config.context.getResources().getConfiguration().locale
            );
        }

        protected String[] getFormatOptions(WidgetSettings config) {
            return options;
        }
    }

    public static class NextAlarm extends Base {
        public NextAlarm(ClockWidgetSettings config) {
            // Passes null options because getFormatOptions is overridden below, so Base never
            // reads the field for this provider.
            super("textFormat3", null);
        }

        @Override
        public CharSequence renderSample(WidgetSettings config, WidgetStyle style, TextStyle ts, Object obj) {
            final String format;
            // nextAlarmMethod defaults to -1 when unset. For a method accepted by
            // isMiuiNextAlarmMethod, ts.format is ignored in favour of a fixed weekday-and-time
            // pattern: 24-hour kk or 12-hour hh with am/pm, following the device setting.
            // Otherwise the pattern comes from formatTimeWithPattern.
            int method = config.getPreferences().getInt("nextAlarmMethod", -1);
            if ( DateFormats.isMiuiNextAlarmMethod(method) ) {
                format = DateFormat.is24HourFormat(config.context) ? "EEE kk:mm" : "EEE hh:mm a";
            } else {
                format = ((ClockWidgetSettings) config).formatTimeWithPattern(ts.format, style, false);
            }

            return Widget.applyStyle(
                    DateFormats.formatDate(format, (java.util.Date) obj),
                    ts.flags, config.context.getResources().getConfiguration().locale
            );
        }

        @Override
        protected String[] getFormatOptions(WidgetSettings config) {
            // Reads the same preference as renderSample, so the offered patterns match how samples
            // are drawn.
            int method = config.getPreferences().getInt("nextAlarmMethod", -1);
            return DateFormats.isMiuiNextAlarmMethod(method) ? DateFormats.shortWeekdayPatterns : DateFormats.weekdayOptions;
        }
    }

    public static class AmPm extends Base {
        public AmPm() {
            super("textFormat10", DateFormats.amPmPatterns);
        }

        /**
         * Unlike Base, this skips getBestPattern, so ts.format is used exactly as stored.
         */
        @Override
        public CharSequence renderSample(WidgetSettings config, WidgetStyle style, TextStyle ts, Object obj) {
            return Widget.applyStyle(
                    DateFormats.formatDate(ts.format, (java.util.Date) obj),
                    ts.flags, config.context.getResources().getConfiguration().locale
            );
        }
    }

    public static class DayOfWeek extends Base {
        public DayOfWeek() { super("textFormat6", DateFormats.weekdayPatterns); }
    }

    public static class Year extends Base {
        public Year() { super("textFormat8", DateFormats.yearPatterns);}
    }

    public static class Month extends Base {
        public Month() { super("textFormat7", DateFormats.monthPatterns); }
    }

    public static class Day extends Base {
        public Day() {super("textFormat5", DateFormats.dayPatterns); }
    }

    public static class Date extends Base {
        public Date() {super("textFormat2", DateFormats.datePatterns); }
    }

    public static class Minutes extends Base {
        public Minutes() { super("textFormat4", DateFormats.minutePatterns); }

        /**
         * Ignores ts.format and takes the pattern from formatDefault for the current style, so
         * every row renders the same text apart from ts.flags.
         */
        @Override
        public CharSequence renderSample(WidgetSettings config, WidgetStyle style, TextStyle ts, Object obj) {
            return Widget.applyStyle(
                    DateFormats.formatDate(((ClockWidgetSettings) config).formatDefault(style, false), (java.util.Date) obj),
                    ts.flags, config.context.getResources().getConfiguration().locale
            );
        }
    }

    public static class Hours extends Base {
        public Hours() { super("textFormat3", new String[] { null }); }

        /**
         * Ignores ts.format, which is null for its single option, and takes the pattern from
         * formatDate instead.
         */
        @Override
        public CharSequence renderSample(WidgetSettings config, WidgetStyle style, TextStyle ts, Object obj) {
            return Widget.applyStyle(
                    DateFormats.formatDate(((ClockWidgetSettings) config).formatDate(style, false), (java.util.Date) obj),
                    ts.flags, config.context.getResources().getConfiguration().locale
            );
        }
    }

    public static class Time extends Base {
        public Time() { super("textFormat1", new String[] { null }); }

        /**
         * Same scheme, with formatTime as the pattern source.
         */
        @Override
        public CharSequence renderSample(WidgetSettings config, WidgetStyle style, TextStyle ts, Object obj) {
            return Widget.applyStyle(
                    DateFormats.formatDate(((ClockWidgetSettings) config).formatTime(style, false), (java.util.Date) obj),
                    ts.flags, config.context.getResources().getConfiguration().locale
            );
        }
    }

    // element types 16 to 25 share the providers of types 1 to 10
    public static TextStyleSampleProvider createFormat(ClockWidgetSettings config, int type) {
        // Returns a new provider on each call. Any type outside 1 to 10 and 16 to 25 gives null,
        // so callers must check. Only NextAlarm receives config.
        switch (type) {
            case 1:
            case 16:
                return new Time();

            case 2:
            case 17:
                return new Date();

            case 3:
            case 18:
                return new Hours();

            case 4:
            case 19:
                return new Minutes();

            case 5:
            case 20:
                return new Day();

            case 6:
            case 21:
                return new DayOfWeek();

            case 7:
            case 22:
                return new Month();

            case 8:
            case 23:
                return new Year();

            case 9:
            case 24:
                return new NextAlarm(config);

            case 10:
            case 25:
                return new AmPm();

            default:
                return null;
        }
    }
}
