package com.nordafen.miwidgets;

import com.nordafen.miclock.R;

/**
 * Resource ids by kind, as constants of the generated R.
 */
public final class AppResources {
    public static final class Anim {
        public static final int enter = R.anim.enter;
        public static final int exit = R.anim.exit;
    }

    public static final class Array {
        public static final int aboutLibrariesBodies = R.array.aboutLibrariesBodies;
        public static final int aboutLibrariesTitles = R.array.aboutLibrariesTitles;
        public static final int com_google_android_gms_fonts_certs = R.array.com_google_android_gms_fonts_certs;
    }

    public static final class ArrayIds {
        public static final int colorSections = R.array.colorSections;
        public static final int colorSectionsHeaders = R.array.colorSectionsHeaders;
        public static final int colorsInvisible = R.array.colorsInvisible;
        public static final int fontPreviews = R.array.fontPreviews;
        public static final int fontSectionNames = R.array.fontSectionNames;
        public static final int fontSections = R.array.fontSections;
    }

    public static final class Color {
        public static final int tapTargetOuter = R.color.tapTargetOuter;
    }

    public static final class ColorIds {
        public static final int primary = R.color.primary;
        public static final int primaryDark = R.color.primaryDark;
        public static final int transparent = R.color.transparent;
    }

    public static final class Dimen {
        public static final int recyclerViewSectionHeadingOffset = R.dimen.recyclerViewSectionHeadingOffset;
    }

    public static final class Drawable {
        public static final int ic_back = R.drawable.ic_back;
        public static final int ic_launcher = R.drawable.ic_launcher;
    }

    public static final class DrawableIds {
        public static final int ic_back = R.drawable.ic_back;
        public static final int ic_proceed = R.drawable.ic_proceed;
        public static final int pro_badge = R.drawable.pro_badge;
    }

    public static final class LayoutIds {
        public static final int main_activity = R.layout.main_activity;
        public static final int main_fragment_about = R.layout.main_fragment_about;
        public static final int main_fragment_about_library_item = R.layout.main_fragment_about_library_item;
        public static final int main_fragment_widgets = R.layout.main_fragment_widgets;
        public static final int pending_dialog = R.layout.pending_dialog;
        public static final int pref_color_dialog = R.layout.pref_color_dialog;
        public static final int pref_color_dialog_section_header = R.layout.pref_color_dialog_section_header;
        public static final int pref_color_item = R.layout.pref_color_item;
        public static final int pref_font_dialog = R.layout.pref_font_dialog;
        public static final int pref_text_style_dialog = R.layout.pref_text_style_dialog;
        public static final int recycler_view_font_item_downloadable = R.layout.recycler_view_font_item_downloadable;
        public static final int recycler_view_font_item_system = R.layout.recycler_view_font_item_system;
        public static final int recycler_view_font_section = R.layout.recycler_view_font_section;
        public static final int recycler_view_text_style_item = R.layout.recycler_view_text_style_item;
        public static final int recycler_view_text_style_section = R.layout.recycler_view_text_style_section;
        public static final int widget_image = R.layout.widget_image;
        public static final int widget_image_no_scaling = R.layout.widget_image_no_scaling;
        public static final int widget_settings_fragment = R.layout.widget_settings_fragment;
        public static final int widget_settings_fragment_style = R.layout.widget_settings_fragment_style;
    }

    public static final class MenuIds {
        public static final int widget_main = R.menu.widget_main;
        public static final int widget_settings = R.menu.widget_settings;
    }

    public static final class StringIds {
        public static final int actionBarTitleAbout = R.string.actionBarTitleAbout;
        public static final int actionBarTitleMain = R.string.actionBarTitleMain;
        public static final int actionBarTitleSettings = R.string.actionBarTitleSettings;
        public static final int cancel = R.string.cancel;
        public static final int clockFonts = R.string.clockFonts;
        public static final int def = R.string.def;
        public static final int fontRequestFailed = R.string.fontRequestFailed;
        public static final int fontRequestFailedNoMessage = R.string.fontRequestFailedNoMessage;
        public static final int noWidget = R.string.noWidget;
        public static final int noWidgets = R.string.noWidgets;
        public static final int proceed = R.string.proceed;
        public static final int removeCustomizations = R.string.removeCustomizations;
        public static final int selectStyle = R.string.selectStyle;
        public static final int snackBarPressBackToCancelEdits = R.string.snackBarPressBackToCancelEdits;
        public static final int systemFonts = R.string.systemFonts;
        public static final int tapTargetBackgroundBody = R.string.tapTargetBackgroundBody;
        public static final int tapTargetBackgroundTitle = R.string.tapTargetBackgroundTitle;
        public static final int tapTargetProceedBody = R.string.tapTargetProceedBody;
        public static final int tapTargetProceedTitle = R.string.tapTargetProceedTitle;
        public static final int tapTargetResetBody = R.string.tapTargetResetBody;
        public static final int tapTargetResetTitle = R.string.tapTargetResetTitle;
        public static final int tapTargetWidgetsBody = R.string.tapTargetWidgetsBody;
        public static final int tapTargetWidgetsTitle = R.string.tapTargetWidgetsTitle;
        public static final int use_default = R.string.use_default;
        public static final int yes = R.string.yes;
    }

    public static final class StyleIds {
        public static final int MiWidgetsPreferenceDialog = R.style.MiWidgetsPreferenceDialog;
        public static final int PreferenceThemeOverlay_v14_Material = R.style.PreferenceThemeOverlay_v14_Material;
    }

    public static final class StyleableIds {
        public static final int[] ColorPreference = R.styleable.ColorPreference;
        public static final int ColorPreference_colorPersisterClass = R.styleable.ColorPreference_colorPersisterClass;
        public static final int ColorPreference_hasInvisible = R.styleable.ColorPreference_hasInvisible;
        public static final int ColorPreference_value = R.styleable.ColorPreference_value;
        public static final int[] FlagsPreference = R.styleable.FlagsPreference;
        public static final int FlagsPreference_invert = R.styleable.FlagsPreference_invert;
        public static final int FlagsPreference_mask = R.styleable.FlagsPreference_mask;
        public static final int FlagsPreference_shift = R.styleable.FlagsPreference_shift;
        public static final int FlagsPreference_store = R.styleable.FlagsPreference_store;
        public static final int FlagsPreference_value = R.styleable.FlagsPreference_value;
        public static final int[] FontPreference = R.styleable.FontPreference;
        public static final int FontPreference_fontPersisterClass = R.styleable.FontPreference_fontPersisterClass;
        public static final int[] Preference = R.styleable.Preference;
        public static final int Preference_isPro = R.styleable.Preference_isPro;
        public static final int[] SliderPreference = R.styleable.SliderPreference;
        public static final int SliderPreference_mapperClass = R.styleable.SliderPreference_mapperClass;
        public static final int SliderPreference_maxValue = R.styleable.SliderPreference_maxValue;
        public static final int SliderPreference_minValue = R.styleable.SliderPreference_minValue;
        public static final int SliderPreference_summaries = R.styleable.SliderPreference_summaries;
        public static final int[] TextStylePreference = R.styleable.TextStylePreference;
        public static final int TextStylePreference_sampleProviderClass = R.styleable.TextStylePreference_sampleProviderClass;
        public static final int TextStylePreference_textFormatKey = R.styleable.TextStylePreference_textFormatKey;
        public static final int TextStylePreference_textStyleKey = R.styleable.TextStylePreference_textStyleKey;
        public static final int TextStylePreference_textStylePersisterClass = R.styleable.TextStylePreference_textStylePersisterClass;
    }

    public static final class Transition {
        public static final int enter = R.transition.enter;
        public static final int exit = R.transition.exit;
    }

    public static final class ViewIds {
        public static final int appBarLayout = R.id.appBarLayout;
        public static final int asImage = R.id.asImage;
        public static final int background = R.id.background;
        public static final int body = R.id.body;
        public static final int checkbox = R.id.checkbox;
        public static final int collapsingToolbarLayout = R.id.collapsingToolbarLayout;
        public static final int color = R.id.color;
        public static final int colors = R.id.colors;
        public static final int content = R.id.content;
        public static final int frame = R.id.frame;
        public static final int invisible = R.id.invisible;
        public static final int libraries = R.id.libraries;
        public static final int name = R.id.name;
        public static final int noWidget = R.id.noWidget;
        public static final int noWidgetContainer = R.id.noWidgetContainer;
        public static final int noWidgets = R.id.noWidgets;
        public static final int noWidgetsContainer = R.id.noWidgetsContainer;
        public static final int preferences = R.id.preferences;
        public static final int preferencesContainer = R.id.preferencesContainer;
        public static final int preferencesTabs = R.id.preferencesTabs;
        public static final int preview = R.id.preview;
        public static final int previewContainer = R.id.previewContainer;
        public static final int reset = R.id.reset;
        public static final int root = R.id.root;
        public static final int sliderPreferenceSeekbar = R.id.sliderPreferenceSeekbar;
        public static final int title = R.id.title;
        public static final int toolbar = R.id.toolbar;
        public static final int widgets = R.id.widgets;
    }
}
