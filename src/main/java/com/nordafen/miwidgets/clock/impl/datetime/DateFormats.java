/*
 * Builds TextProvider objects that turn the render context's current Date into widget text for
 * hours, minutes, time, date, day, month, weekday, AM/PM and the next alarm. Most providers read a
 * date pattern from a numbered text-format slot of the context and format ctx.extra, which must be
 * a Date, with Android's DateFormat. They then wrap the result in an optional String.format
 * annotation through applyPattern. The hour, time and AM/PM providers cast the context to
 * ClockRenderer.LayoutState to read the 12/24-hour mode. Next-alarm text comes from AlarmManager
 * or a system setting; the choice depends on a stored preference and a cached MIUI probe.
 */
package com.nordafen.miwidgets.clock.impl.datetime;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.format.DateFormat;

import com.nordafen.miwidgets.clock.ClockWidgetSettings;
import com.nordafen.miwidgets.clock.impl.renderer.ClockRenderer;
import com.nordafen.miwidgets.render.TextProvider;
import com.nordafen.miwidgets.widgets.WidgetRenderer;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class DateFormats {

    /** 00-59 */
    public static final String[] minutePatterns = new String[] { "mm" };

    /** e.g. "MAR 18" */
    public static final String[] datePatterns = new String[] { "MMM d", "MMMM d",
        "EEE, MMM d", "EEE, MMMM d"
            , "EEEE, MMM d", "EEEE, MMMM d" };

    /** 1-31 */
    public static final String[] dayPatterns = new String[] { "d" };

    /** e.g. "MAR", "MARCH" */
    public static final String[] monthPatterns = new String[] { "MMM", "MMMM" };

    /** e.g. "2001" */
    public static final String[] yearPatterns = new String[] { "YYY", "YYYY" };

    /** e.g. "TUE", "TUESDAY" */
    public static final String[] weekdayPatterns = new String[] { "EEE", "EEEE" };

    /** e.g. "AM" */
    public static final String[] amPmPatterns = new String[] { "a" };

    /** e.g. "THU" */
    public static final String[] shortWeekdayPatterns = new String[] { "EEE" };

    public static final String[] weekdayOptions = {"", "EEE", "EEEE"};

    /**
     * Creates a provider with no alias map, so the slot's format string is used directly as the
     * date skeleton.
     */
    public static TextProvider createPatternFormat(int patternId, String annotatePattern) {
        return new PatternFormat(patternId, annotatePattern, null);
    }

    /**
     * patternIndex selects the context's text-format slot. pattern is the optional String.format
     * annotation that receives the formatted text as its only argument. aliases, when present,
     * maps slot values to real skeletons.
     */
    private static class PatternFormat implements TextProvider {
        public final int patternIndex;
        public final String pattern;
        public final Map<String, String> aliases;

        public PatternFormat(int patternIndex, String annotatePattern, Map<String, String> aliases) {
            this.patternIndex = patternIndex;
            this.pattern = annotatePattern;
            this.aliases = aliases;
        }

        @Override
        public CharSequence describe(WidgetRenderer.RenderContext ctx) {
            // The pipeline runs: slot value, then alias lookup, then a locale-best pattern, then
            // DateFormat on ctx.extra, then annotation. For example, an annotation of "[%s]"
            // around "Mar 18" yields "[Mar 18]".
            String pattern = lookupPattern(ctx.textFormatAt(patternIndex));
            CharSequence result = formatDate(getBestPattern(pattern, ctx.locale),
                    (Date) ctx.extra);
            return applyPattern(this.pattern, result, ctx.locale);
        }

        protected String lookupPattern(String pattern) {
            // With an alias map, an unknown slot value yields null. getBestPattern and formatDate
            // then turn that null into an empty pattern and empty text.
            return ((aliases != null) ? aliases.get(pattern) : pattern);
        }
    }

    public static TextProvider createHourFormat(final String annotatedPattern) {
        return new TextProvider() {
            @Override
            public CharSequence describe(WidgetRenderer.RenderContext ctx) {
                boolean hasSeconds =
                        ctx.hasFeature(268435456L);
                // The cast throws ClassCastException for any context that is not a
                // ClockRenderer.LayoutState.
                ClockRenderer.LayoutState state = (ClockRenderer.LayoutState) ctx;

                // The hour skeleton is used without getBestPattern, so locale has no effect. At
                // 13:05, the 24-hour form "k" gives "13" and the 12-hour form "h" gives "1".
                String hourPattern = getHourSkeleton(state.show24Hours,
                        hasSeconds, ctx.locale);

                CharSequence result = formatDate(hourPattern, (Date) ctx.extra);
                return applyPattern(annotatedPattern, result, ctx.locale);
            }
        };
    }

    public static TextProvider createMinuteFormat(final String annotatedPattern) {
        return new TextProvider() {
            @Override
            public CharSequence describe(WidgetRenderer.RenderContext ctx) {
                // The pattern is always "mm", so 9:05 renders as "05" in every locale.
                String minutePattern = getMinutePattern(ctx.locale);
                CharSequence result = formatDate(minutePattern, (Date) ctx.extra);
                return applyPattern(annotatedPattern, result, ctx.locale);
            }
        };
    }

    public static TextProvider createTimeFormat(final String annotatedPattern) {
        return new TextProvider() {
            @Override
            public CharSequence describe(WidgetRenderer.RenderContext ctx) {
                boolean hasSeconds = ctx.hasFeature(268435456L);
                ClockRenderer.LayoutState state = (ClockRenderer.LayoutState) ctx;

                // The pattern carries no AM/PM marker; that comes from the separate
                // createAmPmFormat provider. At 13:05, "h:mm" gives "1:05" and "k:mm" gives
                // "13:05".
                String timePattern = getHourPattern(state.show24Hours, hasSeconds, ctx.locale);

                CharSequence result = formatDate(timePattern, (Date) ctx.extra);
                return applyPattern(annotatedPattern, result, ctx.locale);
            }
        };
    }

    public static TextProvider createDateFormat(String pattern) {
        // The date, day, month and weekday providers differ only in the text-format slot that
        // supplies their skeleton.
        return new PatternFormat(2, pattern, null);
    }

    public static TextProvider createDayFormat(String pattern) {
        return new PatternFormat(5, pattern, null);
    }

    public static TextProvider createMonthFormat(String pattern) {
        return new PatternFormat(7, pattern, null);
    }

    public static TextProvider createDayOfWeekFormat(String annotatePattern) {
        return new PatternFormat(6, annotatePattern, null);
    }

    /**
     * Caches the MIUI probe result; null means the property has not been read yet.
     */
    private static Boolean miuiAvailable;

    /**
     * A negative id, which is the preference default of -1, means auto-detect: a non-empty
     * ro.miui.ui.version.code property counts as MIUI, and any reflection failure counts as not
     * MIUI. Otherwise only id 1 selects the MIUI method, so 0 or 2 return false.
     */
    public static boolean isMiuiNextAlarmMethod(int methodId) {

        if (methodId < 0) {
            if (miuiAvailable == null) {
                try {
                    Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
                    Method getMethod = SystemProperties.getMethod("get", String.class);
                    // get is static, so invoke ignores the receiver object passed here.
                    String v = (String) getMethod.invoke(SystemProperties, "ro.miui.ui.version.code");
                    miuiAvailable = (v != null) && !v.isEmpty();
                } catch(Exception e) {
                    miuiAvailable = false;
                }
            }
            return miuiAvailable;
        } else {
            return methodId == 1;
        }
    }

    public static boolean hasNextAlarm(WidgetRenderer.RenderContext ctx) {
        // Before Lollipop, or when the MIUI method is chosen, an alarm exists only if the
        // formatted system setting is non-empty. Otherwise AlarmManager's next alarm clock
        // decides.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ||
                isMiuiNextAlarmMethod(ctx.settings.getPreferences().getInt("nextAlarmMethod", -1))) {
            String text = Settings.System.getString(ctx.context.getContentResolver(),
                    Settings.System.NEXT_ALARM_FORMATTED);
            return ! (text == null || text.isEmpty());
        } else {
            return ((AlarmManager) ctx.context.getSystemService(Context.ALARM_SERVICE)).getNextAlarmClock() != null;
        }
    }

    private static class NextAlarmFormat extends PatternFormat {

        public NextAlarmFormat(int patternIndex, String annotatedPattern,
                               Map<String, String> aliases) {
            super(patternIndex, annotatedPattern, aliases);
        }

        private String nextAlarmText(WidgetRenderer.RenderContext ctx) {
            String next = Settings.System.getString(ctx.context.getContentResolver(),
                    Settings.System.NEXT_ALARM_FORMATTED);
            // A missing setting becomes empty so the length check in describe never sees null.
            if (next == null) next = "";

            return next;
        }

        @Override
        public CharSequence describe(WidgetRenderer.RenderContext ctx) {
            CharSequence result;
            int nextAlarmMethod = ctx.settings.getPreferences().getInt("nextAlarmMethod", -1);
            // The MIUI check comes first, so it overrides AlarmManager even on Lollipop and later.
            if (isMiuiNextAlarmMethod(nextAlarmMethod)) {
                result = nextAlarmText(ctx);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AlarmManager.AlarmClockInfo alarm = ((AlarmManager) ctx.context.getSystemService(Context.ALARM_SERVICE)).getNextAlarmClock();

                if (alarm != null) {
                    String pattern = lookupPattern(ctx.textFormatAt(patternIndex));

                    // The slot pattern goes through the settings' formatTimeWithPattern. Its
                    // output is then used as the DateFormat pattern applied to the alarm's trigger
                    // time, given in epoch milliseconds.
                    String nextAlarmClockText = ((ClockWidgetSettings) ctx.settings).formatTimeWithPattern(pattern,
                            ctx.template, ctx.forPreview);
                    Date nextAlarmCLockDate = new Date(alarm.getTriggerTime());

                    result = formatDate(nextAlarmClockText, nextAlarmCLockDate);
                } else {
                    result = "";
                }
            } else {
                result = nextAlarmText(ctx);
            }

            // Empty text is returned unannotated, so an annotation such as "(%s)" does not show
            // "()" when no alarm is set. Here pattern is the annotation field, because the local
            // variable of that name exists only inside the alarm branch.
            if (result.length() > 0) {
                return applyPattern(pattern, result, ctx.locale);
            } else {
                return result;
            }
        }
    }

    private static class SuppressibleFormat extends PatternFormat {

        public SuppressibleFormat(int patternIndex, String annotatedPattern,
                                  Map<String, String> aliases) {
            super(patternIndex, annotatedPattern, aliases);
        }

        @Override
        public CharSequence describe(WidgetRenderer.RenderContext ctx) {
            ClockRenderer.LayoutState st = (ClockRenderer.LayoutState) ctx;

            // In 24-hour mode the AM/PM text disappears entirely. In 12-hour mode the slot pattern
            // is formatted directly, without getBestPattern, unlike plain PatternFormat.
            if (st.show24Hours) {
                return "";
            } else {
                String pattern = lookupPattern(ctx.textFormatAt(patternIndex));
                CharSequence result = formatDate(pattern, (Date) ctx.extra);
                return applyPattern(this.pattern, result, ctx.locale);
            }
        }
    }

    public static TextProvider createAmPmFormat(String annotatePattern) {
        return new SuppressibleFormat(10, annotatePattern, null);
    }

    public static TextProvider createNextAlarmFormat(String annotatePattern) {
        return new NextAlarmFormat(9, annotatePattern, null);
    }

    /**
     * The data is the sole argument to String.format with the given locale. An annotation with
     * extra specifiers would throw, and a null annotation returns the data unchanged. Example:
     * "%s!" with "Tue" gives "Tue!".
     */
    private static CharSequence applyPattern(String annotatePattern, CharSequence data,
                                             Locale locale) {
        if (annotatePattern != null) {
            return String.format(locale, annotatePattern, data);
        } else {
            return data;
        }
    }

    public static CharSequence formatDate(CharSequence pattern, Date date) {
        // A null pattern formats as empty text instead of failing.
        return DateFormat.format((pattern == null) ? "" : pattern, date);
    }

    // -----------------------------------------------------------------
    // Utilities for dealing with different Locale and 12/24-Hour mode.
    // ----------------------------------------------------------------

    private static Map<String, String> skeletonCache;
    private static Map<String, String> bestPatternCache;

    /**
     * From API 18, the platform reorders the skeleton for the locale; for example, "MMMMd" in US
     * English becomes "MMMM d". Older releases return the skeleton unchanged.
     */
    public static String getBestPattern(String skeleton, Locale rootLocale) {
        if (skeleton == null) skeleton = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return android.text.format.DateFormat.getBestDateTimePattern(rootLocale, skeleton);
        } else {
            return skeleton;
        }
    }

    /**
     * The result joins the localized date part, a space only if that part is non-empty, the hour
     * pattern, and " a" in 12-hour mode. With a null date pattern, 12-hour mode and no seconds, it
     * is "h:mm a".
     */
    public static String buildTimePattern(String datePattern, boolean show24Hours, boolean showSeconds,
                                          Locale rootLocale) {
        String skeleton = ((datePattern != null) ? datePattern : "");

        String bestDatePattern =
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) ?
                        DateFormat.getBestDateTimePattern(rootLocale, skeleton) :
                        skeleton;

        return bestDatePattern + (bestDatePattern.isEmpty() ? "" : " ") +
                getHourPattern(show24Hours, showSeconds, rootLocale) +
                (show24Hours ? "" : " a");
    }

    /**
     * Locale is ignored; minutes are always two digits.
     */
    public static String getMinutePattern(Locale rootLocale) {
        return "mm";
    }

    /**
     * showSeconds only chooses two-digit hours ("kk"/"hh") over unpadded ones ("k"/"h"); every
     * result holds hour and minute fields only. At 13:05, "hh:mm" gives "01:05".
     */
    public static String getHourPattern(boolean show24Hours, boolean showSeconds, Locale rootLocale) {
        if (showSeconds) {
            return (show24Hours) ? "kk:mm" : "hh:mm";
        } else {
            return (show24Hours) ? "k:mm" : "h:mm";
        }
    }

    /**
     * Same choice as getHourPattern, minus the minutes, with locale ignored. At 9:00, "hh" gives
     * "09" and "h" gives "9".
     */
    public static String getHourSkeleton(boolean show24Hours, boolean showSeconds, Locale rootLocale) {
        if (showSeconds) {
            return (show24Hours) ? "kk" : "hh";
        } else {
            return (show24Hours) ? "k" : "h";
        }
    }
}
