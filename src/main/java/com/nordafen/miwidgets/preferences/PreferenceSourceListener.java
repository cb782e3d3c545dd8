/*
 * Callback for objects that accept a PreferenceValueSource to read values from.
 */
package com.nordafen.miwidgets.preferences;

public interface PreferenceSourceListener
{
    public void attachSource(PreferenceValueSource source);
}
