/*
 * Loads a widget's preference pages and answers value lookups for them. On view creation it takes
 * the WidgetSettings from a parent fragment that implements WidgetSettingsHost. If that object
 * differs from the one it holds, it points the preference manager at that widget's
 * shared-preferences file, clears the screen and lets the subclass load one through
 * onWidgetChanged. Each screen passed to setPreferenceScreen is walked recursively, and every
 * PreferenceSourceListener in it is attached to this fragment, so getValue serves those
 * preferences from the current style. Color, font and text-style preferences open their own dialog
 * fragments, which target this fragment.
 */
package com.nordafen.miwidgets.widgets;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordafen.miwidgets.preferences.ColorPreference;
import com.nordafen.miwidgets.preferences.ColorPreferenceDialogFragment;
import com.nordafen.miwidgets.preferences.FontPreference;
import com.nordafen.miwidgets.preferences.FontPreferenceDialogFragment;
import com.nordafen.miwidgets.preferences.PreferenceSourceListener;
import com.nordafen.miwidgets.preferences.PreferenceValueSource;
import com.nordafen.miwidgets.preferences.TextStylePreference;
import com.nordafen.miwidgets.preferences.TextStylePreferenceDialogFragment;
import com.nordafen.util.log.Logger;

/**
 * This class represents an XML-styled settings screen for widget styling
 */
public abstract class WidgetPreferenceFragment extends PreferenceFragmentCompat implements PreferenceValueSource {

    private static final Logger LOG = new Logger("WidgetSettingsFragmentPrefs");
    /**
     * Borrowed from the host and never released here. It is null before the first view is created
     * and after onDestroyView, and while it is null getValue returns only the caller's defaults.
     */
    protected WidgetSettings widgetConfig;

    @Override
    public void onDestroyView() {
        this.widgetConfig = null;
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // Settings come from the host only when it implements WidgetSettingsHost. The preference
        // XML is loaded and onWidgetChanged runs only when the settings object changed.
        // onDestroyView clears the field, so every recreated view reloads, from an empty screen.
        if (this.getParentFragment() instanceof WidgetSettingsHost) {
            WidgetSettings config = ((WidgetSettingsHost) this.getParentFragment()).getWidgetConfig();
            if (config != this.widgetConfig) {
                this.widgetConfig = config;
                // The file name has to be switched before the subclass inflates a screen, so the
                // new preferences read and write this widget's own file.
                getPreferenceManager().setSharedPreferencesName(this.widgetConfig.preferencesName);
                // Goes through the override below. bindPreferenceGroup ignores null, so this only
                // clears the screen before onWidgetChanged supplies a new one.
                setPreferenceScreen(null);
                this.onWidgetChanged();
            }
        }

        // The superclass builds the list from whatever screen onWidgetChanged has set by now.
        return super.onCreateView(inflater, container, savedState);
    }

    abstract protected void onWidgetChanged();

    @Override
    public void onCreatePreferences(Bundle savedState, String settingsId) {
    }

    @Override
    public Object getValue(String key, Object defaultValue) {
        if (this.widgetConfig != null) {
            if ("features".equals(key)) {
                WidgetStyle style = this.widgetConfig.getStyle();
                return (style != null) ? this.widgetConfig.getFeatures(style, true) : defaultValue;
            } else if ("flags".equals(key)) {
                WidgetStyle style = this.widgetConfig.getStyle();
                return (style != null) ? this.widgetConfig.getFlags(style, true) : defaultValue;
            } else if (key != null && key.startsWith("color")) {
                WidgetStyle style = this.widgetConfig.getStyle();
                int index = Integer.valueOf(key.substring("color".length()));
                if (style != null && index >= 0 && index < style.colors.length)
                    return this.widgetConfig.getColor(index, style, true);
            } else if (key != null && key.startsWith("textStyle")) {
                WidgetStyle style = this.widgetConfig.getStyle();
                int index = Integer.valueOf(key.substring("textStyle".length()));
                if (style != null && index >= 0 && index < style.textStyles.length)
                    return this.widgetConfig.getTextStyle(index, style, true);
            } else if (key != null && key.startsWith("textFormat")) {
                WidgetStyle style = this.widgetConfig.getStyle();
                int index = Integer.valueOf(key.substring("textFormat".length()));
                if (style != null && index >= 0 && index < style.textFormats.length)
                    return this.widgetConfig.getTextFormat(index, style, true);
            } else if ("scale".equals(key))
                return 1.0F;
        }
        return defaultValue;
    }

    @Override
    public void setPreferenceScreen(PreferenceScreen preferenceRoot) {
        super.setPreferenceScreen(preferenceRoot);
        // Binding runs after super, so the preferences now on the screen are the ones that get
        // attached.
        this.bindPreferences(preferenceRoot);
    }

    /**
     * Recurses into nested groups. Because of the else-if, a group is itself never attached, even
     * if it implements PreferenceSourceListener.
     */
    private void bindPreferenceGroup(PreferenceGroup preferences) {
        if (preferences != null) {
            for (int i = 0; i < preferences.getPreferenceCount(); i++) {
                Preference preference = preferences.getPreference(i);
                if (preference instanceof PreferenceGroup)
                    this.bindPreferenceGroup((PreferenceGroup) preference);
                else if (preference instanceof PreferenceSourceListener)
                    ((PreferenceSourceListener) preference).attachSource(this);
            }
        }
    }

    private void bindPreferences(PreferenceScreen preferences) {
        this.bindPreferenceGroup(preferences);
    }

    /**
     * The three custom types get their own dialogs, created from the preference, with this
     * fragment as target so results can come back here. They are tagged with the dialog's class
     * name. Any other preference falls back to the superclass dialog.
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        DialogFragment dialogFragment = null;

        if (preference instanceof ColorPreference) {
            dialogFragment =
                    ColorPreferenceDialogFragment.newInstance(
                            (ColorPreference)preference);
        } else if (preference instanceof FontPreference) {
            dialogFragment =
                    FontPreferenceDialogFragment.newInstance(
                            (FontPreference)preference);
        } else if (preference instanceof TextStylePreference) {
            dialogFragment =
                    TextStylePreferenceDialogFragment.newInstance(
                            (TextStylePreference)preference);
        }

        if (dialogFragment != null) {
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(this.getFragmentManager(), dialogFragment.getClass().getName());
        } else
            super.onDisplayPreferenceDialog(preference);
    }

    /**
     * Returns null while no settings are bound.
     */
    @Override
    public WidgetSettings getWidgetContext() {
        return this.widgetConfig;
    }
}
