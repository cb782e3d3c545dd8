/*
 * A checkbox whose checked state is one bit, named by the XML value attribute, inside a long that
 * FlagHelper stores. The XML default state is kept from onGetDefaultValue and passed to the helper
 * on each read and write. The base class's initial-value step is skipped. attachSource sets the
 * checked state once the source is known and registers for changes, so a change to the helper's
 * store key made elsewhere updates the checkbox.
 */
package com.nordafen.miwidgets.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;

import com.nordafen.miclock.R;

public class FlagsPreference extends CheckBoxPreference implements
  SharedPreferences.OnSharedPreferenceChangeListener,
  PreferenceSourceListener
{
  private FlagHelper               helper;
  /**
   * XML default checked state, set during the base constructor before init runs; it stays false
   * when no default is given.
   */
  private boolean                  value;
  private PreferenceValueSource    source;
  /**
   * Bit mask of this checkbox, read as a float attribute and truncated to a long.
   */
  private long                     mask;


  public FlagsPreference(
    Context context,
    AttributeSet attrs,
    int defStyleAttr,
    int defStyleRes)
  {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context, attrs, defStyleAttr, defStyleRes);
  }


  public FlagsPreference(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs, defStyleAttr, 0);
  }


  public FlagsPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs, 0, 0);
  }


  public FlagsPreference(Context context) {
    super(context);
    init(context, null, 0, 0);
  }


  private void init(
    Context context,
    AttributeSet attrs,
    int defStyleAttr,
    int defStyleRes)
  {
    TypedArray array = context.obtainStyledAttributes(
      attrs,
      R.styleable.FlagsPreference,
      defStyleAttr,
      defStyleRes);
    try {
      mask = new Float(array.getFloat(
        R.styleable.FlagsPreference_value,
        0))
        .longValue();
    }
    finally {
      array.recycle();
    }
    helper = new FlagHelper(context, attrs, defStyleAttr, defStyleRes);
  }


  @Override
  protected Object onGetDefaultValue(TypedArray array, int index) {
    value = (boolean) super.onGetDefaultValue(array, index);
    return value;
  }


  @Override
  public void onSharedPreferenceChanged(
    SharedPreferences sharedPreferences,
    String key)
  {
    if (key.equals(helper.storeKey)) {
      setChecked(getPersistedBoolean(value));
    }
  }


  @Override
  public void onBindViewHolder(PreferenceViewHolder holder) {
    super.onBindViewHolder(holder);
    helper.bindProBadge(this, holder);
  }


  @Override
  public void attachSource(PreferenceValueSource source) {
    this.source = source;

    getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    setChecked(getPersistedBoolean(value));
  }


  @Override
  protected boolean persistBoolean(boolean value) {
    if (shouldPersist()) {
      // The parameter shadows the field: this.value is the XML default and value is the new state.
      // Only a change is written, so checking a box whose bit is already set writes nothing.
      boolean storedValue = getPersistedBoolean(this.value);
      if (value != storedValue) {
        helper.saveValue(getSharedPreferences(), source, mask, this.value, value);
      }
      return true;
    }
    else {
      return false;
    }
  }


  @Override
  protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
  }


  @Override
  protected boolean getPersistedBoolean(boolean defaultReturnValue) {
    if (!shouldPersist()) {
      return defaultReturnValue;
    }

    return helper.readFlag(getSharedPreferences(), source, mask, this.value);
  }
}
