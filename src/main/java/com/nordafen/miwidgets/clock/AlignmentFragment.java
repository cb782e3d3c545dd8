/*
 * Loads the clock alignment preferences from their XML resource in onWidgetChanged.
 */
package com.nordafen.miwidgets.clock;

import com.nordafen.miclock.R;
import com.nordafen.miwidgets.widgets.WidgetPreferenceFragment;

public class AlignmentFragment extends WidgetPreferenceFragment {
    @Override
    protected void onWidgetChanged() {
        addPreferencesFromResource(R.xml.clock_prefs_alignment);
    }
}
