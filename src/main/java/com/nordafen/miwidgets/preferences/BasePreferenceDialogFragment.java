/*
 * Shared abstract base for the preference dialog fragments; it declares no members itself.
 */
package com.nordafen.miwidgets.preferences;

public abstract class BasePreferenceDialogFragment extends android.support.v7.preference.PreferenceDialogFragmentCompat
{
}
