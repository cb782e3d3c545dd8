/*
 * Maps a numeric clock style id to a WidgetStyle for one of six layout families: Simple (1, 2),
 * Round (101, 102), Divided (201, 202), Vertical Overlapped (301, 302), Horizontal Overlapped
 * (401, 402) and Flip (501, 502). Each family block creates a renderer, an element tree that ties
 * text formats and visibility rules to view ids, parallel flagMasks and formats arrays, a palette
 * and three layout ids, then returns from a switch on the id. Six theme colors sit in static
 * fields that are filled on the first call and reused after that. An id outside the twelve passes
 * every block and ends at return null.
 */
package com.nordafen.miwidgets.clock.impl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;

import com.nordafen.miclock.R;
import com.nordafen.miwidgets.clock.impl.alarm.AlarmClockElement;
import com.nordafen.miwidgets.clock.impl.datetime.DateFormats;
import com.nordafen.miwidgets.clock.impl.renderer.DividedRenderer;
import com.nordafen.miwidgets.clock.impl.renderer.FlipRenderer;
import com.nordafen.miwidgets.clock.impl.renderer.HorizontalOverlapRenderer;
import com.nordafen.miwidgets.clock.impl.renderer.RoundRenderer;
import com.nordafen.miwidgets.clock.impl.renderer.SimpleRenderer;
import com.nordafen.miwidgets.clock.impl.renderer.VerticalOverlapRenderer;
import com.nordafen.miwidgets.elements.ColorFilterElement;
import com.nordafen.miwidgets.elements.CompositeElement;
import com.nordafen.miwidgets.elements.ConditionalElement;
import com.nordafen.miwidgets.elements.Element;
import com.nordafen.miwidgets.elements.RectElement;
import com.nordafen.miwidgets.elements.TextElement;
import com.nordafen.miwidgets.widgets.WidgetStyle;
import com.nordafen.miwidgets.widgets.WidgetRenderer.RenderContext;

/**
 * Builds the clock widget style for a given style id, or returns null for an unknown id.
 */
public class ClockWidgetFactory {
  /**
   * Guards the one-time color load in createStyle. It never goes back to false, so the six fields
   * below keep the values read from the Resources of the first call, even when a later call passes
   * a different res.
   */
  private static boolean colorsLoaded = false;
  /**
   * Goes at index 0 of every dark palette.
   */
  private static int darkBackgroundDim;
  /**
   * Fills the dark palette slots that take the text color, such as the date and am/pm slots.
   */
  private static int darkForeground;
  /**
   * Passed as the shadow color argument of every dark WidgetStyle.
   */
  private static int darkShadow;
  /**
   * Goes at index 0 of every light palette.
   */
  private static int lightBackgroundDim;
  /**
   * Fills the light palette slots that take the text color.
   */
  private static int lightForeground;
  /**
   * Passed as the shadow color argument of every light WidgetStyle.
   */
  private static int lightShadow;

  /**
   * Returns a new style for ids 1, 2, 101, 102, 201, 202, 301, 302, 401, 402, 501 and 502, and
   * null for any other id. In each pair the odd id is the dark theme and the even id is the light
   * theme. Every call builds fresh elements and a fresh renderer; only the theme colors are cached
   * across calls. shadowRadius and shadowOffset go to WidgetStyle unchanged. Theme colors are
   * read from res, while element sizes are read from context's resources.
   */
  public static WidgetStyle createStyle(final int style,
                                        final Context context,
                                        final Resources res,
                                        final float shadowRadius,
                                        final float shadowOffset) {
    // The reads run only while the flag is false, so once per loaded class; any later call goes
    // straight to the family checks.
    if (!colorsLoaded) {
      // The flag is raised before the reads. If a getColor call throws, later calls do not retry,
      // and any color not yet read keeps its default of 0.
      colorsLoaded = true;

      // Light theme colors, used only by the even ids 2, 102, 202, 302, 402 and 502.
      lightForeground = res.getColor(R.color.lightForeground);
      lightBackgroundDim = res.getColor(R.color.lightBackgroundDim);
      lightShadow = res.getColor(R.color.lightShadow);

      // Dark theme colors, used only by the odd ids 1, 101, 201, 301, 401 and 501.
      darkForeground = res.getColor(R.color.darkForeground);
      darkBackgroundDim = res.getColor(R.color.darkBackgroundDim);
      darkShadow = res.getColor(R.color.darkShadow);
    }

    // Simple
    if (style == 1 || style == 2) {
      // A new renderer on each call, so two styles built for the same id share no renderer
      // instance.
      SimpleRenderer widgetRenderer = new SimpleRenderer();

      // Each rule array is a flat list of triples: a view id followed by its visibility when the
      // element shows and when it is hidden. Keep the length a multiple of three when editing.
      int[] rule1;
      // rule1 and rule2 are the visibility rules for the two am/pm variants in the
      // ConditionalElement below. rule1 drives ampm2 and its aligner and rule2 drives ampm. Each
      // one sets the other variant's views to GONE in both states, so at most one am/pm placement
      // is visible.
      int[] rule2;

      // Build.VERSION_CODES.M is API level 23. From that level on, both rules also cover
      // topSpacer1: rule1 keeps it GONE in both states, and rule2 shows it together with ampm.
      // Below 23 neither rule touches topSpacer1, which then keeps the visibility the layout gives
      // it.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // Traced for the shown state: ampm2 VISIBLE; ampm2Aligner INVISIBLE, so it keeps its space
        // without drawing; ampm GONE; topSpacer1 GONE. That is twelve entries, or four triples. In
        // the hidden state all four views are GONE.
        rule1 = new int[] { R.id.ampm2, View.VISIBLE, View.GONE,
            R.id.ampm2Aligner, View.INVISIBLE, View.GONE,
            R.id.ampm, View.GONE, View.GONE,
            R.id.topSpacer1, View.GONE, View.GONE };

        // Shown state: ampm and topSpacer1 VISIBLE, ampm2 and ampm2Aligner GONE. Hidden state: all
        // four GONE.
        rule2 = new int[] { R.id.ampm, View.VISIBLE, View.GONE,
            R.id.topSpacer1, View.VISIBLE, View.GONE,
            R.id.ampm2, View.GONE, View.GONE,
            R.id.ampm2Aligner, View.GONE, View.GONE };
      } else {
        // Same as the API 23 rule1 without the topSpacer1 triple: nine entries, three triples.
        rule1 = new int[] { R.id.ampm2, View.VISIBLE, View.GONE,
            R.id.ampm2Aligner, View.INVISIBLE, View.GONE,
            R.id.ampm, View.GONE, View.GONE };

        // Same as the API 23 rule2 without the topSpacer1 triple, leaving topSpacer1 to the
        // layout.
        rule2 = new int[] { R.id.ampm, View.VISIBLE, View.GONE,
            R.id.ampm2, View.GONE, View.GONE,
            R.id.ampm2Aligner, View.GONE, View.GONE };
      }

      // Simple tree: the full time written to time and timeHidden, the date, the flag-chosen am/pm
      // variant, the alarm icon with next-alarm text, and a separator rectangle sized from two
      // pixel dimensions read now. The repeated int arguments line up with slots of flagMasks,
      // formats and the palette. Slot 2 is the date, with formats[2] = "EEEE, MMMM d". Slot 10 is
      // am/pm, with formats[10] = "a". Slot 9 is the next alarm, and slot 11 is the separator,
      // whose color is at palette index 11. The separator rule shows and hides bottomSpacer2
      // together with it. Only this family passes "%s" to createNextAlarmFormat.
      Element[] elems = new Element[] {
          new TextElement(
              DateFormats.createTimeFormat(null),
              1L,
              new int[] { R.id.time, R.id.timeHidden },
              new int[] { R.id.time, View.VISIBLE, View.GONE },
              null,
              new int[] { R.id.time, R.id.timeHidden, R.id.topSpacer2 },
              1, 1, 1, 1,
              false),

          new TextElement(
              DateFormats.createDateFormat(null),
              2L,
              new int[] { R.id.date },
              null,
              null,
              null,
              2, 2, 2, 2,
              false),

          new ConditionalElement(
              new TextElement(
                  DateFormats.createAmPmFormat(null),
                  512L,
                  new int[] { R.id.ampm2, R.id.ampm2Aligner },
                  rule1,
                  null,
                  null,
                  10, 10, 10, 10,
                  false),
              new TextElement(
                  DateFormats.createAmPmFormat(null),
                  512L,
                  new int[] { R.id.ampm },
                  rule2,
                  null,
                  new int[] { R.id.ampm, R.id.topSpacer1 },
                  10, 10, 10, 10,
                  false),
              new ConditionalElement.Condition() {
                // The choice between the two am/pm variants depends only on this flag in the
                // RenderContext handed to test. Nothing set while the style is built takes part in
                // it.
                @Override
                public boolean test(RenderContext renderContext) {
                  return renderContext.hasFlag(8589934592L);
                }
              }),

          new CompositeElement(
              new AlarmClockElement(
                  context,
                  new int[] { R.id.nextAlarmIcon },
                  new int[] {},
                  9,
                  9,
                  context.getResources().getDimension(
                      R.dimen.clockSimpleNextAlarmIconSize),
                  Paint.Style.STROKE,
                  context.getResources().getDimension(
                      R.dimen.clockSimpleNextAlarmIconStrokeWidth)),
              new TextElement(
                  DateFormats.createNextAlarmFormat("%s"),
                  256L,
                  new int[] { R.id.nextAlarm },
                  new int[] { R.id.nextAlarmContainer, View.VISIBLE, View.GONE },
                  null,
                  null,
                  9, 9, 9, 9,
                  false)),

          new RectElement(
              1024L,
              new int[] { R.id.separator },
              new int[] { R.id.separator, View.VISIBLE, View.GONE, R.id.bottomSpacer2, View.VISIBLE, View.GONE },
              11,
              11,
              1,
              context.getResources().getDimensionPixelSize(
                  R.dimen.clockSimpleSeparatorWidth),
              context.getResources().getDimensionPixelSize(
                  R.dimen.clockSimpleSeparatorHeight))
      };

      // per-field format flags
      int[] flagMasks = new int[] {
          0, 65792, 196625, 0, 0, 0, 0, 0, 0, 196625, 196625 };

      // per-field date patterns
      String[] formats = new String[] {
          null, null, "EEEE, MMMM d", null, null, null, null, null, null, "EEEE", "a" };

      // Both cases share elems, widgetRenderer, flagMasks, formats and the five long arguments.
      // They differ only in theme, shadow color, palette and layouts. The palette has 12 entries
      // against 11 in flagMasks and formats. Index 0 is the dim background; 1, 2, 9 and 10 are the
      // foreground; 11 is the separator color, read from res on each call instead of being cached.
      switch (style) {
        // The three layout ids are ordered as the plain, outline and shadow variants, and every
        // family keeps that order.
        case 1:
          // The style id is passed through as the first argument, followed by the theme, the
          // cached shadow color and then the radius and offset exactly as the caller gave them.
          return new WidgetStyle(style, WidgetStyle.Theme.DARK, darkShadow, shadowRadius, shadowOffset,
              5L, 4294969091L, 4294969091L, 4294969091L, 4294968067L,
              elems, widgetRenderer,
              new int[] {
                  darkBackgroundDim, darkForeground, darkForeground, 0, 0, 0, 0, 0, 0,
                  darkForeground, darkForeground, res.getColor(R.color.darkSimpleSeparator) },
              flagMasks, formats,
              new int[] {
                  R.layout.clock_widget_dark_simple,
                  R.layout.clock_widget_dark_simple_outline,
                  R.layout.clock_widget_dark_simple_shadow });
        // Light twin of case 1, using the light palette, the light separator color and the light
        // layouts.
        case 2:
          return new WidgetStyle(style, WidgetStyle.Theme.LIGHT, lightShadow, shadowRadius, shadowOffset,
              5L, 4294969091L, 4294969091L, 4294969091L, 4294968067L,
              elems, widgetRenderer,
              new int[] {
                  lightBackgroundDim, lightForeground, lightForeground, 0, 0, 0, 0, 0, 0,
                  lightForeground, lightForeground, res.getColor(R.color.lightSimpleSeparator) },
              flagMasks, formats,
              new int[] {
                  R.layout.clock_widget_light_simple,
                  R.layout.clock_widget_light_simple_outline,
                  R.layout.clock_widget_light_simple_shadow });
        default:
          break;
      }
    }

    // Divided
    if (style == 201 || style == 202) {
      // Divided writes hours and minutes into separate views instead of one time view, so it has
      // no slot 1 entry.
      DividedRenderer widgetRenderer = new DividedRenderer();

      // Divided tree: hours (slot 3), minutes (slot 4), am/pm (slot 10), a divider rectangle whose
      // size comes from a Sizer at render time, and a ConditionalElement that fills the date and
      // next-alarm rows. The date and next-alarm rules here use INVISIBLE for the hidden state, so
      // those rows keep their height when empty. Simple uses GONE instead. The alarm icon also
      // targets dateAlignNextAlarmIcon so both views are drawn the same way.
      Element[] elems = new Element[] {
          new TextElement(
              DateFormats.createHourFormat(null),
              4L,
              new int[] { R.id.timeHours },
              null,
              null,
              null,
              3, 3, 3, 3,
              false),

          new TextElement(
              DateFormats.createMinuteFormat(null),
              8L,
              new int[] { R.id.timeMinutes },
              null,
              null,
              null,
              4, 4, 4, 4,
              false),

          new TextElement(
              DateFormats.createAmPmFormat(null),
              512L,
              new int[] { R.id.ampm },
              new int[] { R.id.ampm, View.VISIBLE, View.GONE },
              null,
              null,
              10, 10, 10, 10,
              false),

          new RectElement(
              1024L,
              new int[] { R.id.divider },
              null,
              11,
              11,
              2,
              new RectElement.Sizer() {
                // -1 means not yet computed. Any result of 0 or more is kept, so a dimension that
                // resolves to 0 is still cached and never read again.
                private int cachedHeight = -1;
                private int cachedWidth = -1;

                // Each Sizer instance belongs to one createStyle call. After the first computation
                // it returns the same value for any renderContext passed later.
                @Override
                public float getHeight(RenderContext renderContext) {
                  // Worked example: with an additional height of 8 px, a time font of 64 px and a
                  // date font of 16 px, cachedHeight becomes 88, and this and every later call
                  // return 88.0f.
                  if (cachedHeight < 0) {
                    // The resources come from the render context, not from the createStyle
                    // context, so whichever render calls first decides the cached size.
                    final Resources resources = renderContext.context.getResources();
                    cachedHeight =
                        resources.getDimensionPixelSize(
                            R.dimen.clockDividedSeparatorAdditionalHeight) +
                        resources.getDimensionPixelSize(
                            R.dimen.clockDividedTimeFontSize) +
                        resources.getDimensionPixelSize(
                            R.dimen.clockDividedDateFontSize);
                  }
                  // The int cache widens to float on return, so the value is always a whole number
                  // of pixels.
                  return cachedHeight;
                }

                @Override
                public float getWidth(RenderContext renderContext) {
                  // The width is only the separator width dimension, cached on first use in the
                  // same way as the height.
                  if (cachedWidth < 0) {
                    cachedWidth =
                        renderContext.context.getResources().getDimensionPixelSize(R.dimen.clockDividedSeparatorWidth);
                  }
                  return cachedWidth;
                }
              }),

          new ConditionalElement(
              new CompositeElement(
                  new TextElement(
                      DateFormats.createDateFormat(null),
                      2L,
                      new int[] { R.id.date },
                      new int[] { R.id.date, View.VISIBLE, View.INVISIBLE },
                      null,
                      null,
                      2, 2, 2, 2,
                      false),

                  new AlarmClockElement(
                      context,
                      new int[] { R.id.nextAlarmIcon, R.id.dateAlignNextAlarmIcon },
                      new int[] {},
                      9,
                      9,
                      context.getResources().getDimension(
                          R.dimen.clockDividedNextAlarmIconSize),
                      Paint.Style.STROKE,
                      context.getResources().getDimension(
                          R.dimen.clockDividedNextAlarmIconStrokeWidth)),

                  new TextElement(
                      DateFormats.createNextAlarmFormat(null),
                      256L,
                      new int[] { R.id.nextAlarm },
                      new int[] { R.id.nextAlarmContainer, View.VISIBLE, View.INVISIBLE },
                      null,
                      null,
                      9, 9, 9, 9,
                      false)),

              new CompositeElement(
                  new TextElement(
                      DateFormats.createPatternFormat(21, null),
                      524288L,
                      new int[] { R.id.date },
                      new int[] { R.id.date, View.VISIBLE, View.INVISIBLE },
                      null,
                      null,
                      21, 21, 21, 21,
                      false),

                  new TextElement(
                      DateFormats.createPatternFormat(17, null),
                      32768L,
                      new int[] { R.id.nextAlarm },
                      new int[] { R.id.nextAlarmContainer, View.VISIBLE, View.INVISIBLE, R.id.nextAlarmIcon, View.GONE, View.GONE },
                      null,
                      null,
                      17, 17, 17, 17,
                      false)),

              new ConditionalElement.Condition() {
                // The choice between the two composites depends only on DateFormats.hasNextAlarm
                // for the render context. The second composite writes into the same date and
                // nextAlarm views through pattern slots: field 21 lines up with formats[21] =
                // "EEEE" and field 17 with formats[17] = "MMMM d". Its rule sets nextAlarmIcon to
                // GONE in both states, so no alarm icon shows with that composite.
                @Override
                public boolean test(RenderContext renderContext) {
                  return DateFormats.hasNextAlarm(renderContext);
                }
              })
      };

      // per-field format flags
      int[] flagMasks = new int[] {
          0, 0, 196624, 65537, 65536, 0, 0, 0, 0, 196624, 196608, 0, 0,
          0, 0, 0, 0, 196624, 0, 0, 0, 196624, 0, 0, 0, 0 };

      // per-field date patterns
      String[] formats = new String[] {
          null, null, "EEE, MMMM d", null, null, null, null, null, null, "EEEE", "a", null, null,
          null, null, null, null, "MMMM d", null, null, null, "EEEE", null, null, null, "a" };

      // Divided uses 26 slots in flagMasks and formats and 30 in the palette. Slots 17, 21 and 25
      // add a second pattern set next to 2, 9 and 10. The palette has the dim background at 0 and
      // the foreground at 2 to 4, 9 to 11, 17, 21 and 24 to 26. Every other entry is 0.
      switch (style) {
        case 201:
          // The five long arguments are the same in both Divided cases, so changing one means
          // changing both.
          return new WidgetStyle(style, WidgetStyle.Theme.DARK, darkShadow, shadowRadius, shadowOffset,
              5L, 558862L, 558850L, 558862L, 557838L,
              elems, widgetRenderer,
              new int[] {
                  darkBackgroundDim, 0, darkForeground, darkForeground, darkForeground, 0, 0, 0, 0,
                  darkForeground, darkForeground, darkForeground, 0, 0, 0, 0, 0, darkForeground, 0, 0, 0,
                  darkForeground, 0, 0, darkForeground, darkForeground, darkForeground, 0, 0, 0 },
              flagMasks, formats,
              new int[] {
                  R.layout.clock_widget_dark_divided,
                  R.layout.clock_widget_dark_divided_outline,
                  R.layout.clock_widget_dark_divided_shadow });
        // Light twin of case 201, differing only in theme, shadow color, palette and layouts.
        case 202:
          return new WidgetStyle(style, WidgetStyle.Theme.LIGHT, lightShadow, shadowRadius, shadowOffset,
              5L, 558862L, 558850L, 558862L, 557838L,
              elems, widgetRenderer,
              new int[] {
                  lightBackgroundDim, 0, lightForeground, lightForeground, lightForeground, 0, 0, 0, 0,
                  lightForeground, lightForeground, lightForeground, 0, 0, 0, 0, 0, lightForeground, 0, 0, 0,
                  lightForeground, 0, 0, lightForeground, lightForeground, lightForeground, 0, 0, 0 },
              flagMasks, formats,
              new int[] {
                  R.layout.clock_widget_light_divided,
                  R.layout.clock_widget_light_divided_outline,
                  R.layout.clock_widget_light_divided_shadow });
        default:
          break;
      }
    }

    // Horizontal Overlapped
    if (style == 401 || style == 402) {
      // The horizontal and vertical overlap families build nearly the same tree, but each has its
      // own renderer class and its own resources.
      HorizontalOverlapRenderer widgetRenderer = new HorizontalOverlapRenderer();

      // Horizontal tree: hours and minutes each pass the same id list twice, with spacer views
      // such as timeVSpacer and minutesAligner. A flag-driven ConditionalElement writes either the
      // paired date and dayOfWeek views or their Single copies. Each branch's rules set the other
      // branch's views to GONE in both states, so only one set shows. Am/pm writes text into ampm
      // and ampm2, but only ampm becomes visible. ampm2 stays INVISIBLE and keeps its space. The
      // date uses slot 2 and the day of week slot 6.
      Element[] elems = new Element[] {
          new TextElement(
              DateFormats.createHourFormat(null),
              4L,
              new int[] { R.id.timeHours },
              null,
              new int[] { R.id.timeHours, R.id.timeVSpacer },
              new int[] { R.id.timeHours, R.id.timeVSpacer },
              3, 3, 3, 3,
              false),

          new TextElement(
              DateFormats.createMinuteFormat(null),
              8L,
              new int[] { R.id.timeMinutes },
              null,
              new int[] { R.id.timeMinutes, R.id.minutesAligner, R.id.timeVSpacer },
              new int[] { R.id.timeMinutes, R.id.minutesAligner, R.id.timeVSpacer },
              4, 4, 4, 4,
              false),

          new ConditionalElement(
              new CompositeElement(
                  new TextElement(
                      DateFormats.createDateFormat(null),
                      2L,
                      new int[] { R.id.date },
                      new int[] { R.id.date, View.VISIBLE, View.GONE, R.id.dateSingle, View.GONE, View.GONE },
                      null,
                      null,
                      2, 2, 2, 2,
                      false),

                  new TextElement(
                      DateFormats.createDayOfWeekFormat(null),
                      32L,
                      new int[] { R.id.dayOfWeek },
                      new int[] { R.id.dayOfWeek, View.VISIBLE, View.GONE, R.id.dayOfWeekSingle, View.GONE, View.GONE },
                      null,
                      null,
                      6, 6, 6, 6,
                      false)),

              new CompositeElement(
                  new TextElement(
                      DateFormats.createDateFormat(null),
                      2L,
                      new int[] { R.id.dateSingle },
                      new int[] { R.id.dateSingle, View.VISIBLE, View.GONE, R.id.date, View.GONE, View.GONE },
                      null,
                      null,
                      2, 2, 2, 2,
                      false),

                  new TextElement(
                      DateFormats.createDayOfWeekFormat(null),
                      32L,
                      new int[] { R.id.dayOfWeekSingle },
                      new int[] { R.id.dayOfWeekSingle, View.VISIBLE, View.GONE, R.id.dayOfWeek, View.GONE, View.GONE },
                      null,
                      null,
                      6, 6, 6, 6,
                      false)),

              new ConditionalElement.Condition() {
                @Override
                public boolean test(RenderContext renderContext) {
                  // This flag test in the RenderContext is the only thing that selects between the
                  // paired views and the Single views.
                  return renderContext.hasFlag(34L);
                }
              }),

          new TextElement(
              DateFormats.createAmPmFormat(null),
              512L,
              new int[] { R.id.ampm, R.id.ampm2 },
              new int[] { R.id.ampm, View.VISIBLE, View.GONE, R.id.ampm2, View.INVISIBLE, View.GONE },
              null,
              null,
              10, 10, 10, 10,
              false),

          new CompositeElement(
              new AlarmClockElement(
                  context,
                  new int[] { R.id.nextAlarmIcon },
                  new int[] {},
                  9,
                  9,
                  context.getResources().getDimension(
                      R.dimen.clockHOverlappedNextAlarmIconSize),
                  Paint.Style.STROKE,
                  context.getResources().getDimension(
                      R.dimen.clockHOverlappedNextAlarmIconStrokeWidth)),
              new TextElement(
                  DateFormats.createNextAlarmFormat(null),
                  256L,
                  new int[] { R.id.nextAlarm },
                  new int[] { R.id.nextAlarmContainer, View.VISIBLE, View.GONE },
                  null,
                  null,
                  9, 9, 9, 9,
                  false)),

          new RectElement(
              1024L,
              new int[] { R.id.separator },
              new int[] { R.id.separator, View.VISIBLE, View.GONE },
              11,
              11,
              1,
              context.getResources().getDimensionPixelSize(
                  R.dimen.clockHOverlappedSeparatorWidth),
              context.getResources().getDimensionPixelSize(
                  R.dimen.clockHOverlappedSeparatorHeight))
      };

      // per-field format flags
      int[] flagMasks = new int[] {
          0, 0, 196624, 65536, 65536, 0, 196625, 0, 0, 196624, 196608 };

      // per-field date patterns
      String[] formats = new String[] {
          null, null, "MMMM d", null, null, null, "EEEE", null, null, "EEE", "a" };

      // The palette has 12 entries. Index 4, the slot the minutes element passes, takes red_900 in
      // both themes, read from res on each call. Index 0 is the dim background, and 2, 3, 6, 9, 10
      // and 11 are the foreground. In formats, slot 2 is "MMMM d", slot 6 is "EEEE", slot 9 is
      // "EEE" and slot 10 is "a".
      switch (style) {
        case 401:
          // The five long arguments are the same for 401 and 402. The second one differs from the
          // vertical family's second value, and the last one differs too.
          return new WidgetStyle(style, WidgetStyle.Theme.DARK, darkShadow, shadowRadius, shadowOffset,
              268435461L, 536872750L, 1826L, 1838L, 814L,
              elems, widgetRenderer,
              new int[] {
                  darkBackgroundDim, 0, darkForeground, darkForeground, res.getColor(R.color.red_900), 0,
                  darkForeground, 0, 0, darkForeground, darkForeground, darkForeground },
              flagMasks, formats,
              new int[] {
                  R.layout.clock_widget_dark_h_overlapped,
                  R.layout.clock_widget_dark_h_overlapped_outline,
                  R.layout.clock_widget_dark_h_overlapped_shadow });
        case 402:
          // Light twin of case 401, differing only in theme, shadow color, palette and layouts.
          return new WidgetStyle(style, WidgetStyle.Theme.LIGHT, lightShadow, shadowRadius, shadowOffset,
              268435461L, 536872750L, 1826L, 1838L, 814L,
              elems, widgetRenderer,
              new int[] {
                  lightBackgroundDim, 0, lightForeground, lightForeground, res.getColor(R.color.red_900), 0,
                  lightForeground, 0, 0, lightForeground, lightForeground, lightForeground },
              flagMasks, formats,
              new int[] {
                  R.layout.clock_widget_light_h_overlapped,
                  R.layout.clock_widget_light_h_overlapped_outline,
                  R.layout.clock_widget_light_h_overlapped_shadow });
        default:
          break;
      }
    }

    // Vertical Overlapped
    if (style == 301 || style == 302) {
      // Vertical overlap reuses the horizontal element pattern with its own renderer and dimension
      // resources.
      VerticalOverlapRenderer widgetRenderer = new VerticalOverlapRenderer();

      // Differs from the horizontal tree in three places. The hours element passes no spacer
      // lists. The minutes element keeps the minutesAligner and timeVSpacer lists. Am/pm writes
      // ampm1 and ampm2 with three rule triples: ampm1 INVISIBLE, ampm2 VISIBLE and ampmSpacer
      // INVISIBLE when shown, and all three GONE when hidden.
      Element[] elems = new Element[] {
          new TextElement(
              DateFormats.createHourFormat(null),
              4L,
              new int[] { R.id.timeHours },
              null,
              null,
              null,
              3, 3, 3, 3,
              false),

          new TextElement(
              DateFormats.createMinuteFormat(null),
              8L,
              new int[] { R.id.timeMinutes },
              null,
              new int[] { R.id.timeMinutes, R.id.minutesAligner, R.id.timeVSpacer },
              new int[] { R.id.timeMinutes, R.id.minutesAligner, R.id.timeVSpacer },
              4, 4, 4, 4,
              false),

          new ConditionalElement(
              new CompositeElement(
                  new TextElement(
                      DateFormats.createDateFormat(null),
                      2L,
                      new int[] { R.id.date },
                      new int[] { R.id.date, View.VISIBLE, View.GONE, R.id.dateSingle, View.GONE, View.GONE },
                      null,
                      null,
                      2, 2, 2, 2,
                      false),

                  new TextElement(
                      DateFormats.createDayOfWeekFormat(null),
                      32L,
                      new int[] { R.id.dayOfWeek },
                      new int[] { R.id.dayOfWeek, View.VISIBLE, View.GONE, R.id.dayOfWeekSingle, View.GONE, View.GONE },
                      null,
                      null,
                      6, 6, 6, 6,
                      false)),

              new CompositeElement(
                  new TextElement(
                      DateFormats.createDateFormat(null),
                      2L,
                      new int[] { R.id.dateSingle },
                      new int[] { R.id.dateSingle, View.VISIBLE, View.GONE, R.id.date, View.GONE, View.GONE },
                      null,
                      null,
                      2, 2, 2, 2,
                      false),

                  new TextElement(
                      DateFormats.createDayOfWeekFormat(null),
                      32L,
                      new int[] { R.id.dayOfWeekSingle },
                      new int[] { R.id.dayOfWeekSingle, View.VISIBLE, View.GONE, R.id.dayOfWeek, View.GONE, View.GONE },
                      null,
                      null,
                      6, 6, 6, 6,
                      false)),

              new ConditionalElement.Condition() {
                @Override
                public boolean test(RenderContext renderContext) {
                  // Same flag test as the horizontal family, choosing between the paired views and
                  // the Single views.
                  return renderContext.hasFlag(34L);
                }
              }),

          new TextElement(
              DateFormats.createAmPmFormat(null),
              512L,
              new int[] { R.id.ampm1, R.id.ampm2 },
              new int[] { R.id.ampm1, View.INVISIBLE, View.GONE, R.id.ampm2, View.VISIBLE, View.GONE, R.id.ampmSpacer, View.INVISIBLE, View.GONE },
              null,
              null,
              10, 10, 10, 10,
              false),

          new CompositeElement(
              new AlarmClockElement(
                  context,
                  new int[] { R.id.nextAlarmIcon },
                  new int[] {},
                  9,
                  9,
                  context.getResources().getDimension(
                      R.dimen.clockVOverlappedNextAlarmIconSize),
                  Paint.Style.STROKE,
                  context.getResources().getDimension(
                      R.dimen.clockVOverlappedNextAlarmIconStrokeWidth)),
              new TextElement(
                  DateFormats.createNextAlarmFormat(null),
                  256L,
                  new int[] { R.id.nextAlarm },
                  new int[] { R.id.nextAlarmContainer, View.VISIBLE, View.GONE },
                  null,
                  null,
                  9, 9, 9, 9,
                  false)),

          new RectElement(
              1024L,
              new int[] { R.id.separator },
              new int[] { R.id.separator, View.VISIBLE, View.GONE },
              11,
              11,
              1,
              context.getResources().getDimensionPixelSize(
                  R.dimen.clockVOverlappedSeparatorWidth),
              context.getResources().getDimensionPixelSize(
                  R.dimen.clockVOverlappedSeparatorHeight))
      };

      // per-field format flags
      int[] flagMasks = new int[] {
          0, 0, 196624, 196608, 196608, 0, 196625, 0, 0, 196624, 196608 };

      // per-field date patterns
      String[] formats = new String[] {
          null, null, "MMM d", null, null, null, "EEE", null, null, "EEE", "a" };

      // Patterns are shorter than the horizontal ones: slot 2 is "MMM d" and slot 6 is "EEE",
      // where horizontal uses "MMMM d" and "EEEE". The slot 3 and 4 masks are 196608 here against
      // 65536 there. The palette has the same layout as horizontal, with red_900 at index 4.
      switch (style) {
        case 301:
          // The long arguments match across 301 and 302. The last two are both 1838L, while
          // horizontal uses 1838L and 814L.
          return new WidgetStyle(style, WidgetStyle.Theme.DARK, darkShadow, shadowRadius, shadowOffset,
              268435461L, 1073743662L, 1826L, 1838L, 1838L,
              elems, widgetRenderer,
              new int[] {
                  darkBackgroundDim, 0, darkForeground, darkForeground, res.getColor(R.color.red_900), 0,
                  darkForeground, 0, 0, darkForeground, darkForeground, darkForeground },
              flagMasks, formats,
              new int[] {
                  R.layout.clock_widget_dark_v_overlapped,
                  R.layout.clock_widget_dark_v_overlapped_outline,
                  R.layout.clock_widget_dark_v_overlapped_shadow });
        case 302:
          // Light twin of case 301, differing only in theme, shadow color, palette and layouts.
          return new WidgetStyle(style, WidgetStyle.Theme.LIGHT, lightShadow, shadowRadius, shadowOffset,
              268435461L, 1073743662L, 1826L, 1838L, 1838L,
              elems, widgetRenderer,
              new int[] {
                  lightBackgroundDim, 0, lightForeground, lightForeground, res.getColor(R.color.red_900), 0,
                  lightForeground, 0, 0, lightForeground, lightForeground, lightForeground },
              flagMasks, formats,
              new int[] {
                  R.layout.clock_widget_light_v_overlapped,
                  R.layout.clock_widget_light_v_overlapped_outline,
                  R.layout.clock_widget_light_v_overlapped_shadow });
        default:
          break;
      }
    }

    // Flip
    if (style == 501 || style == 502) {
      // Flip lays each value on its own card, and the ColorFilterElement at the end tints the card
      // backgrounds.
      FlipRenderer widgetRenderer = new FlipRenderer();

      // Flip tree: hours and minutes also write into the divider spacer views and toggle their
      // containers. A flag-driven ConditionalElement orders the day and day-of-week cards. The
      // month uses slot 7, with formats[7] = "MMMM". Am/pm writes four views but rules only ampm,
      // which becomes INVISIBLE when hidden. The ColorFilterElement targets the six background
      // views with slot 11, and its 36-entry rule shows or hides twelve background and overlay
      // views together.
      Element[] elems = new Element[] {
          new TextElement(
              DateFormats.createHourFormat(null),
              4L,
              new int[] { R.id.timeHours, R.id.dividerHoursSpacer },
              new int[] { R.id.timeHoursContainer, View.VISIBLE, View.GONE },
              null,
              null,
              3, 3, 3, 3,
              false),

          new TextElement(
              DateFormats.createMinuteFormat(null),
              8L,
              new int[] { R.id.timeMinutes, R.id.dividerMinutesSpacer },
              new int[] { R.id.timeMinutesContainer, View.VISIBLE, View.GONE },
              null,
              null,
              4, 4, 4, 4,
              false),

          new ConditionalElement(
              new CompositeElement(
                  new TextElement(
                      DateFormats.createDayOfWeekFormat(null),
                      32L,
                      new int[] { R.id.day },
                      new int[] { R.id.dayContainer, View.VISIBLE, View.GONE },
                      new int[] {
                          R.id.day,
                          R.id.dayVSpacer1,
                          R.id.dayVSpacer2,
                          R.id.dayHSpacer1,
                          R.id.dayHSpacer2,
                          R.id.dayHMinWidth
                      },
                      new int[] {
                          R.id.day,
                          R.id.dayVSpacer1,
                          R.id.dayVSpacer2,
                          R.id.dayHSpacer1,
                          R.id.dayHSpacer2,
                          R.id.dayHMinWidth
                      },
                      6, 6, 6, 6,
                      false),

                  new TextElement(
                      DateFormats.createDayFormat(null),
                      16L,
                      new int[] { R.id.dayOfWeek },
                      new int[] { R.id.dayOfWeekContainer, View.VISIBLE, View.GONE },
                      new int[] {
                          R.id.dayOfWeek,
                          R.id.dayOfWeekVSpacer1,
                          R.id.dayOfWeekVSpacer2,
                          R.id.dayOfWeekHSpacer1,
                          R.id.dayOfWeekHSpacer2,
                          R.id.dayOfWeekHMinWidth
                      },
                      new int[] {
                          R.id.dayOfWeek,
                          R.id.dayOfWeekVSpacer1,
                          R.id.dayOfWeekVSpacer2,
                          R.id.dayOfWeekHSpacer1,
                          R.id.dayOfWeekHSpacer2,
                          R.id.dayOfWeekHMinWidth
                      },
                      5, 5, 5, 5,
                      false)),

              new CompositeElement(
                  new TextElement(
                      DateFormats.createDayOfWeekFormat(null),
                      32L,
                      new int[] { R.id.dayOfWeek },
                      new int[] { R.id.dayOfWeekContainer, View.VISIBLE, View.GONE },
                      new int[] {
                          R.id.dayOfWeek,
                          R.id.dayOfWeekVSpacer1,
                          R.id.dayOfWeekVSpacer2,
                          R.id.dayOfWeekHSpacer1,
                          R.id.dayOfWeekHSpacer2,
                          R.id.dayOfWeekHMinWidth
                      },
                      new int[] {
                          R.id.dayOfWeek,
                          R.id.dayOfWeekVSpacer1,
                          R.id.dayOfWeekVSpacer2,
                          R.id.dayOfWeekHSpacer1,
                          R.id.dayOfWeekHSpacer2,
                          R.id.dayOfWeekHMinWidth
                      },
                      6, 6, 6, 6,
                      false),

                  new TextElement(
                      DateFormats.createDayFormat(null),
                      16L,
                      new int[] { R.id.day },
                      new int[] { R.id.dayContainer, View.VISIBLE, View.GONE },
                      new int[] {
                          R.id.day,
                          R.id.dayVSpacer1,
                          R.id.dayVSpacer2,
                          R.id.dayHSpacer1,
                          R.id.dayHSpacer2,
                          R.id.dayHMinWidth
                      },
                      new int[] {
                          R.id.day,
                          R.id.dayVSpacer1,
                          R.id.dayVSpacer2,
                          R.id.dayHSpacer1,
                          R.id.dayHSpacer2,
                          R.id.dayHMinWidth
                      },
                      5, 5, 5, 5,
                      false)),

              new ConditionalElement.Condition() {
                @Override
                public boolean test(RenderContext renderContext) {
                  // Selects between two composites that swap roles. In the first, R.id.day gets
                  // the day-of-week format (slot 6, formats[6] = "EEE") and R.id.dayOfWeek gets
                  // the day format (slot 5, formats[5] = "d"). In the second, each view gets the
                  // format that matches its id.
                  return renderContext.hasFlag(549755813888L);
                }
              }),

          new TextElement(
              DateFormats.createMonthFormat(null),
              64L,
              new int[] { R.id.month },
              new int[] { R.id.monthContainer, View.VISIBLE, View.GONE },
              new int[] { R.id.month, R.id.monthVSpacer1, R.id.monthVSpacer2 },
              new int[] { R.id.month, R.id.monthVSpacer1, R.id.monthVSpacer2 },
              7, 7, 7, 7,
              false),

          new TextElement(
              DateFormats.createAmPmFormat(null),
              512L,
              new int[] { R.id.ampm, R.id.ampmAligner, R.id.ampm2, R.id.ampmAligner2 },
              new int[] { R.id.ampm, View.VISIBLE, View.INVISIBLE },
              null,
              null,
              10, 10, 10, 10,
              false),

          new CompositeElement(
              new AlarmClockElement(
                  context,
                  new int[] { R.id.nextAlarmIcon },
                  new int[] {},
                  9,
                  9,
                  context.getResources().getDimension(
                      R.dimen.clockFlipNextAlarmIconSize),
                  Paint.Style.STROKE,
                  context.getResources().getDimension(
                      R.dimen.clockFlipNextAlarmIconStrokeWidth)),
              new TextElement(
                  DateFormats.createNextAlarmFormat(null),
                  256L,
                  new int[] { R.id.nextAlarm },
                  new int[] { R.id.nextAlarmContainer, View.VISIBLE, View.GONE },
                  new int[] { R.id.nextAlarm, R.id.nextAlarmVSpacer1, R.id.nextAlarmVSpacer2 },
                  new int[] { R.id.nextAlarm, R.id.nextAlarmVSpacer1, R.id.nextAlarmVSpacer2 },
                  9, 9, 9, 9,
                  false)),

          new ColorFilterElement(
              1024L,
              new int[] {
                  R.id.timeHoursBackground,
                  R.id.timeMinutesBackground,
                  R.id.dayBackground,
                  R.id.dayOfWeekBackground,
                  R.id.monthBackground,
                  R.id.nextAlarmBackground
              },
              new int[] {
                  R.id.timeHoursBackground, View.VISIBLE, View.GONE,
                  R.id.timeHoursOverlay, View.VISIBLE, View.GONE,
                  R.id.timeMinutesBackground, View.VISIBLE, View.GONE,
                  R.id.timeMinutesOverlay, View.VISIBLE, View.GONE,
                  R.id.monthBackground, View.VISIBLE, View.GONE,
                  R.id.monthOverlay, View.VISIBLE, View.GONE,
                  R.id.dayBackground, View.VISIBLE, View.GONE,
                  R.id.dayOverlay, View.VISIBLE, View.GONE,
                  R.id.dayOfWeekBackground, View.VISIBLE, View.GONE,
                  R.id.dayOfWeekOverlay, View.VISIBLE, View.GONE,
                  R.id.nextAlarmBackground, View.VISIBLE, View.GONE,
                  R.id.nextAlarmOverlay, View.VISIBLE, View.GONE
              },
              11,
              false)
      };

      // per-field format flags
      int[] flagMasks = new int[] {
          0, 0, 0, 65537, 65537, 196625, 196625, 196625, 0, 196625, 196625 };

      // per-field date patterns
      String[] formats = new String[] {
          null, null, null, null, null, "d", "EEE", "MMMM", null, "EEEE", "a" };

      // Flip has no date element, so formats[2] is null. The palette has the dim background at 0,
      // zeros at 1, 2 and 8, the foreground at 3 to 7, 9 and 10, and the card background at 11.
      // The card background is read from res on each call and lines up with the
      // ColorFilterElement's slot 11.
      switch (style) {
        case 501:
          // The long arguments are the same for 501 and 502 and differ from every other family.
          return new WidgetStyle(style, WidgetStyle.Theme.DARK, darkShadow, shadowRadius, shadowOffset,
              268435457L, 343597385596L, 880L, 892L, 892L,
              elems, widgetRenderer,
              new int[] {
                  darkBackgroundDim, 0, 0, darkForeground, darkForeground, darkForeground, darkForeground,
                  darkForeground, 0, darkForeground, darkForeground, res.getColor(R.color.darkFlipBackground) },
              flagMasks, formats,
              new int[] {
                  R.layout.clock_widget_dark_flip,
                  R.layout.clock_widget_dark_flip_outline,
                  R.layout.clock_widget_dark_flip_shadow });
        case 502:
          // Light twin of case 501, using lightFlipBackground for the cards.
          return new WidgetStyle(style, WidgetStyle.Theme.LIGHT, lightShadow, shadowRadius, shadowOffset,
              268435457L, 343597385596L, 880L, 892L, 892L,
              elems, widgetRenderer,
              new int[] {
                  lightBackgroundDim, 0, 0, lightForeground, lightForeground, lightForeground, lightForeground,
                  lightForeground, 0, lightForeground, lightForeground, res.getColor(R.color.lightFlipBackground) },
              flagMasks, formats,
              new int[] {
                  R.layout.clock_widget_light_flip,
                  R.layout.clock_widget_light_flip_outline,
                  R.layout.clock_widget_light_flip_shadow });
        default:
          break;
      }
    }

    // Round
    if (style == 101 || style == 102) {
      // Round shares its conditional date and next-alarm structure with Divided but shows the full
      // time in one view.
      RoundRenderer widgetRenderer = new RoundRenderer();

      // Round tree: the full time in slot 1, sized with timeMinWidth. Am/pm writes ampm1 and ampm2
      // and rules both: ampm1 INVISIBLE and ampm2 VISIBLE when shown. The hasNextAlarm choice is
      // built as in Divided, with the alarm icon also targeting dateAlignNextAlarmIcon and
      // INVISIBLE hidden states keeping the date and next-alarm rows in place.
      Element[] elems = new Element[] {
          new TextElement(
              DateFormats.createTimeFormat(null),
              1L,
              new int[] { R.id.time },
              null,
              new int[] { R.id.time, R.id.timeMinWidth },
              new int[] { R.id.time, R.id.timeMinWidth },
              1, 1, 1, 1,
              false),

          new TextElement(
              DateFormats.createAmPmFormat(null),
              512L,
              new int[] { R.id.ampm1, R.id.ampm2 },
              new int[] { R.id.ampm1, View.INVISIBLE, View.GONE, R.id.ampm2, View.VISIBLE, View.GONE },
              null,
              null,
              10, 10, 10, 10,
              false),

          new ConditionalElement(
              new CompositeElement(
                  new TextElement(
                      DateFormats.createDateFormat(null),
                      2L,
                      new int[] { R.id.date },
                      new int[] { R.id.date, View.VISIBLE, View.INVISIBLE },
                      null,
                      null,
                      2, 2, 2, 2,
                      false),

                  new AlarmClockElement(
                      context,
                      new int[] { R.id.nextAlarmIcon, R.id.dateAlignNextAlarmIcon },
                      new int[] {},
                      9,
                      9,
                      context.getResources().getDimension(
                          R.dimen.clockRoundNextAlarmIconSize),
                      Paint.Style.STROKE,
                      context.getResources().getDimension(
                          R.dimen.clockRoundNextAlarmIconStrokeWidth)),

                  new TextElement(
                      DateFormats.createNextAlarmFormat(null),
                      256L,
                      new int[] { R.id.nextAlarm },
                      new int[] { R.id.nextAlarmContainer, View.VISIBLE, View.INVISIBLE },
                      null,
                      null,
                      9, 9, 9, 9,
                      false)),

              new CompositeElement(
                  new TextElement(
                      DateFormats.createPatternFormat(21, null),
                      524288L,
                      new int[] { R.id.date },
                      new int[] { R.id.date, View.VISIBLE, View.INVISIBLE },
                      null,
                      null,
                      21, 21, 21, 21,
                      false),

                  new TextElement(
                      DateFormats.createPatternFormat(17, null),
                      32768L,
                      new int[] { R.id.nextAlarm },
                      new int[] { R.id.nextAlarmContainer, View.VISIBLE, View.INVISIBLE, R.id.nextAlarmIcon, View.GONE, View.GONE },
                      null,
                      null,
                      17, 17, 17, 17,
                      false)),

              new ConditionalElement.Condition() {
                @Override
                public boolean test(RenderContext renderContext) {
                  // Same choice as in Divided. The no-alarm composite fills date with slot 21
                  // ("EEEE") and nextAlarm with slot 17 ("MMMM d"), and sets nextAlarmIcon to
                  // GONE.
                  return DateFormats.hasNextAlarm(renderContext);
                }
              })
      };

      // per-field format flags
      int[] flagMasks = new int[] {
          0, 65536, 196624, 0, 0, 0, 0, 0, 0, 196624, 196608, 0, 0, 0, 0, 0, 0, 196624, 0, 0, 0, 196624,
          0, 0, 0, 0 };

      // per-field date patterns
      String[] formats = new String[] {
          null, null, "EEE, MMMM d", null, null, null, null, null, null, "EEEE", "a", null, null, null,
          null, null, null, "MMMM d", null, null, null, "EEEE", null, null, null, "a" };

      // flagMasks matches Divided except at slots 1, 3 and 4, the time slots each family uses, and
      // formats matches Divided exactly. The palette has 30 entries. Index 11 is 0, unlike Simple.
      // Indices 12 to 14 take grey_800, blue_400 and green_400, which are the same in both themes
      // and are read from res on each call.
      switch (style) {
        case 101:
          // The long arguments match across 101 and 102, and the second one is larger than any
          // other family's second value.
          return new WidgetStyle(style, WidgetStyle.Theme.DARK, darkShadow, shadowRadius, shadowOffset,
              5L, 137707962115L, 558851L, 557827L, 557827L,
              elems, widgetRenderer,
              new int[] {
                  darkBackgroundDim, darkForeground, darkForeground, 0, 0, 0, 0, 0, 0,
                  darkForeground, darkForeground, 0,
                  res.getColor(R.color.grey_800),
                  res.getColor(R.color.blue_400),
                  res.getColor(R.color.green_400),
                  0, 0, darkForeground, 0, 0, 0, darkForeground, 0, 0,
                  darkForeground, darkForeground, darkForeground, 0, 0, 0 },
              flagMasks, formats,
              new int[] {
                  R.layout.clock_widget_dark_round,
                  R.layout.clock_widget_dark_round_outline,
                  R.layout.clock_widget_dark_round_shadow });
        case 102:
          // Light twin of case 101. It keeps the same three fixed colors at 12 to 14 and uses the
          // light foreground elsewhere.
          return new WidgetStyle(style, WidgetStyle.Theme.LIGHT, lightShadow, shadowRadius, shadowOffset,
              5L, 137707962115L, 558851L, 557827L, 557827L,
              elems, widgetRenderer,
              new int[] {
                  lightBackgroundDim, lightForeground, lightForeground, 0, 0, 0, 0, 0, 0,
                  lightForeground, lightForeground, 0,
                  res.getColor(R.color.grey_800),
                  res.getColor(R.color.blue_400),
                  res.getColor(R.color.green_400),
                  0, 0, lightForeground, 0, 0, 0, lightForeground, 0, 0,
                  lightForeground, lightForeground, lightForeground, 0, 0, 0 },
              flagMasks, formats,
              new int[] {
                  R.layout.clock_widget_light_round,
                  R.layout.clock_widget_light_round_outline,
                  R.layout.clock_widget_light_round_shadow });
        default:
          break;
      }
    }

    // Any id other than the twelve handled above reaches this line. Callers get null instead of an
    // exception, so a null check is their only sign of an unknown id.
    return null;
  }
}
