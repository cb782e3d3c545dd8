/*
 * A preference group whose two-argument constructor takes its default style from the theme rather
 * than from a fixed value.
 */
package com.nordafen.miwidgets.preferences;

import android.content.Context;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.R;
import android.util.AttributeSet;

import com.nordafen.util.Utils;

public class ExpandablePreferenceGroup extends PreferenceGroup
{
  public ExpandablePreferenceGroup(Context context, AttributeSet attrs)
  {
    // Passes both the support library's preferenceStyle attribute and the platform's to
    // resolveThemeAttr, whose result becomes defStyleAttr.
    this(context, attrs, Utils.resolveThemeAttr(
      context,
      R.attr.preferenceStyle,
      android.R.attr.preferenceStyle));
  }


  public ExpandablePreferenceGroup(
    Context context,
    AttributeSet attrs,
    int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }
}
