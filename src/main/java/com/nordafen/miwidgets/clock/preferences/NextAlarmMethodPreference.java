/*
 * Saves the chosen list entry as an int rather than a string, and turns the stored int back into
 * its decimal string when the list reads it.
 */
package com.nordafen.miwidgets.clock.preferences;

import android.content.Context;
import android.support.v7.preference.ListPreference;
import android.util.AttributeSet;

public class NextAlarmMethodPreference extends ListPreference {

  public NextAlarmMethodPreference(Context context) {
    super(context);
  }

  public NextAlarmMethodPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected boolean persistString(String value) {
    if (value == null) {
      return false;
    }
    // Integer.valueOf throws NumberFormatException for a non-numeric string, so every entry value
    // must be a decimal integer.
    int method = Integer.valueOf(value);
    return persistInt(method);
  }

  @Override
  protected String getPersistedString(String defaultReturnValue) {
    // The contains check lets a missing key fall back to the list's own default, not to the 0
    // passed below.
    if (getSharedPreferences().contains(getKey())) {
      return String.valueOf(getPersistedInt(0));
    }
    else {
      return defaultReturnValue;
    }
  }
}
