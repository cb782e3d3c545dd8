/*
 * Shows the clock appearance preferences and hides four of them when the current widget style
 * lacks the matching flag. After the view is created, the fragment registers for shared-preference
 * changes and runs a visibility pass. A change to the "styleId" key runs the pass again, and
 * onDestroyView removes the listener. Hidden preferences are parked in a map by key, so a later
 * pass can put the same object back when the new style has the flag.
 */
package com.nordafen.miwidgets.clock;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordafen.miclock.R;
import com.nordafen.miwidgets.widgets.WidgetPreferenceFragment;
import com.nordafen.miwidgets.widgets.WidgetStyle;

import java.util.HashMap;
import java.util.Map;

public class AppearanceFragment extends WidgetPreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Preferences taken off the screen, by key; an entry sits here only while its preference is
     * off the screen.
     */
    private Map<String, Preference> preferences = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            updatePreferenceVisibility(getPreferenceScreen(), widgetConfig.getStyle());
        }

        return view;
    }

    @Override
    protected void onWidgetChanged() {
        addPreferencesFromResource(R.xml.clock_prefs_appearance);
    }

    @Override
    public void onDestroyView() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroyView();
    }

    private void updatePreferenceVisibility(PreferenceScreen preferenceScreen, WidgetStyle style) {
        setPreferenceVisibility(preferenceScreen, style, "alternateAmPm", 4294967296L, null);
        setPreferenceVisibility(preferenceScreen, style, "swapDayAndDayOfWeek", 274877906944L, null);
        // The two overlap entries get a default of 0.25 when shown; the other two get null.
        setPreferenceVisibility(preferenceScreen, style, "horizontalOverlap", 536870912L, 0.25f);
        setPreferenceVisibility(preferenceScreen, style, "verticalOverlap", 1073741824L, 0.25f);
    }

    private void setPreferenceVisibility(PreferenceScreen preferenceScreen, WidgetStyle style, String pref, long flag, Object defaultValue) {
        Preference preference = preferenceScreen.findPreference(pref);
        boolean newPreference = false;

        if (preference == null) {
            // Previously removed from the screen
            preference = preferences.remove(pref);
            newPreference = true;
        }

        // When the key is neither on the screen nor parked, remove returned null and nothing
        // happens.
        if (preference != null) {
            if (!style.hasFlags(flag)) {
                // Remove preference
                if (!newPreference) {
                    preferenceScreen.removePreference(preference);
                }
                // Putting it back also covers a parked preference that was taken out of the map
                // above but must stay hidden.
                preferences.put(pref, preference);
                return;
            } else {
                // A parked preference is re-added only after its default is set.
                preference.setDefaultValue(defaultValue);
                if (newPreference) {
                    preferenceScreen.addPreference(preference);
                }
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Other keys leave the style, and so the visibility, unchanged.
        if ("styleId".equals(key)) {
            updatePreferenceVisibility(getPreferenceScreen(), widgetConfig.getStyle());
        }
    }
}
